package com.symeza.symeza.cn_wuhuchuzuche.user;

import java.io.Serializable;

/**
 * One app command from the login reply: a name and the URL it opens.
 */
public class CommandModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String url = "";

	public CommandModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
