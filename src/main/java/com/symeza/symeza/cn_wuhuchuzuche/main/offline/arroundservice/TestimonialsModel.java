/*
 * Holds one nearby testimonial entry; every field is a String with no initializer, so each getter
 * returns null until its setter runs.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

/**
 * 周边心得(见证)列表中的一条，来自Diary节点
 */
public class TestimonialsModel {
	private String diaryID;
	private String userID;
	/** 审核状态 */
	private String status;
	private String diaryTime;
	private String content;
	/** 见证人昵称 */
	private String nickName;

	public void setDiaryID(String diaryID) {
		this.diaryID = diaryID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * diaryTime is text exactly as set, with no date parsing here.
	 */
	public String getDiaryTime() {
		return diaryTime;
	}

	public void setDiaryTime(String diaryTime) {
		this.diaryTime = diaryTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
