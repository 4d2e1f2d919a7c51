/*
 * Holds one shared contact: first name, last name and a membership flag. All three are Strings
 * starting as "", so getters never return null unless null was set.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.model;

/**
 * 共同好友（联系人）。
 * 
 */
public class CommonFriendModel {

	private String firstname = "";// 名

	private String lastname = "";// 姓

	private String ispickrideruser = "";// 是否本应用用户，"0"为否

	public CommonFriendModel() {

	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * Only "0" is given a meaning, so the "" default is not read as "not a user" under that rule.
	 */
	public String getIspickrideruser() {
		return ispickrideruser;
	}

	public void setIspickrideruser(String ispickrideruser) {
		this.ispickrideruser = ispickrideruser;
	}

}
