/*
 * Immutable row data for the country list; letter is used as a whole string for grouping and by
 * its first char for sections.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

/**
 * 国家列表的一项: 名称, 拼音首字母, 区号
 */
public class LetterSlideBarContent {
	private String name;
	private String letter;
	private String code;

	public LetterSlideBarContent(String name, String letter, String code) {
		this.name = name;
		this.letter = letter;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}

	public String getCode() {
		return code;
	}
}
