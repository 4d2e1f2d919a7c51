/*
 * Holds the commute settings: home and office addresses with coordinates, leave times, rest days
 * and notes, mostly written through setters. Strings start as "" and coordinates as 0.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.model;

/**
 * 上下班拼车的家和公司设置（StaticUtil.HAOmodel）。
 * 
 */
public class HomeAndOfficeModel {

	private String homeAddress = "";// 家庭地址

	private double homeLatitude = 0;// 家纬度

	private double homeLongitude = 0;// 家经度

	private String officeAddress = "";// 公司地址

	private double officeLatitude = 0;// 公司纬度

	private double officeLongitude = 0;// 公司经度

	private String leaveHomeTime = "";// 离家时间 HH:mm

	private String leaveOfficeTime = "";// 离开公司时间 HH:mm

	private boolean restDays[];// 休息日，0为星期日

	private String notes = "";// 备注

	public HomeAndOfficeModel() {

	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public void setHomeLatitude(double homeLatitude) {
		this.homeLatitude = homeLatitude;
	}

	public void setHomeLongitude(double homeLongitude) {
		this.homeLongitude = homeLongitude;
	}

	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	public void setOfficeLatitude(double officeLatitude) {
		this.officeLatitude = officeLatitude;
	}

	public void setOfficeLongitude(double officeLongitude) {
		this.officeLongitude = officeLongitude;
	}

	public void setLeaveHomeTime(String leaveHomeTime) {
		this.leaveHomeTime = leaveHomeTime;
	}

	public void setLeaveOfficeTime(String leaveOfficeTime) {
		this.leaveOfficeTime = leaveOfficeTime;
	}

	/**
	 * Returns the stored array itself rather than a copy, so changes the caller makes alter this
	 * model; it is null until setRestDays runs.
	 */
	public boolean[] getRestDays() {
		return restDays;
	}

	/**
	 * Keeps the caller's array reference, so later writes to that array show up here too.
	 */
	public void setRestDays(boolean[] restDays) {
		this.restDays = restDays;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
