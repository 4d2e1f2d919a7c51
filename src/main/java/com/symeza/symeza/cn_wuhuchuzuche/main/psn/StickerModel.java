/*
 * Plain holder for one posted topic or one reply: its id, scheduled time, from and to places, body
 * text, the poster's id, name, email and phone, a reply count, a reply time and a space value. The
 * same shape serves both topics and replies, so an instance may leave fields that do not apply at
 * their default.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

/**
 * One posted ride topic (sticker) or one reply to it. Text fields start as "".
 */
public class StickerModel {

	private String bbsId = "";
	private String schTime = "";
	private String fromValue = "";
	private String gotoValue = "";
	private String content = "";
	private String userId = "";
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	/**
	 * The reply count is text, not a number; code that sorts by it or adds to it must parse it,
	 * and the "" default does not parse as an integer.
	 */
	private String replyCount = "";
	private String phone = "";
	private String replyTime = "";
	/**
	 * space is kept as text here, while PersonItem holds its space as a float, so moving a value
	 * between the two needs a conversion.
	 */
	private String space = "";

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getSchTime() {
		return schTime;
	}

	public void setSchTime(String schTime) {
		this.schTime = schTime;
	}

	public String getFromValue() {
		return fromValue;
	}

	public void setFromValue(String fromValue) {
		this.fromValue = fromValue;
	}

	public String getGotoValue() {
		return gotoValue;
	}

	public void setGotoValue(String gotoValue) {
		this.gotoValue = gotoValue;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}
}
