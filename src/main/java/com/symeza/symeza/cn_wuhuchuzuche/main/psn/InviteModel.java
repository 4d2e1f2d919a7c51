/*
 * Holds one invitation as strings: the link record's id, the two user ids it joins, and the
 * friend's first name, last name and email, each read and written through plain accessors.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

/**
 * One pending friend invitation.
 */
public class InviteModel {

	/**
	 * Every field starts as "" rather than null, so string methods can be called on an unset
	 * value; a setter still stores null if it is handed null.
	 */
	private String userFriendID = "";
	private String userID = "";
	private String friendID = "";
	private String friendFirstName = "";
	private String friendlastName = "";
	private String friendEmailAddress = "";

	public String getUserFriendID() {
		return userFriendID;
	}

	public void setUserFriendID(String userFriendID) {
		this.userFriendID = userFriendID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getFriendID() {
		return friendID;
	}

	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}

	public String getFriendFirstName() {
		return friendFirstName;
	}

	public void setFriendFirstName(String friendFirstName) {
		this.friendFirstName = friendFirstName;
	}

	public String getFriendlastName() {
		return friendlastName;
	}

	public void setFriendlastName(String friendlastName) {
		this.friendlastName = friendlastName;
	}

	public String getFriendEmailAddress() {
		return friendEmailAddress;
	}

	public void setFriendEmailAddress(String friendEmailAddress) {
		this.friendEmailAddress = friendEmailAddress;
	}
}
