/*
 * Holds one person in the commute carpool list as a bean. Text fields start as "" and numeric ones
 * as 0, and each getter and setter touches only its own field, with no checks or conversion.
 * Contact, route, timing and preference data sit beside the home and office coordinates.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

/**
 * 上下班拼车列表中的一个人。
 * 
 */
public class NormalCarpoolModel {

	private String userId = "";// 用户ID

	private String emailAddress = "";// 邮箱

	private String firstName = "";// 名

	private String lastName = "";// 姓

	private String phone = "";// 电话

	private String fromAddress = "";// 出发地址

	private String toAddress = "";// 目的地址

	private String leaveTime = "";// 出发时间

	/**
	 * A new object has signType "", which is not "1", so an unset row counts as an owner under
	 * this rule.
	 */
	private String signType = "";// 1为乘客，其他为车主

	private String currency = "";// 币种

	/**
	 * Likewise the "" default is not "0", so an unset gender does not read as male.
	 */
	private String gender = "";// "0"为男

	private String remark = "";// 备注

	private String commonFriends = "";// 共同好友

	/**
	 * restDays is a single string here, unlike the boolean array in HomeAndOfficeModel; its format
	 * is whatever the caller stores.
	 */
	private String restDays = "";// 休息日

	private String passengers = "";// 乘坐人数

	private String intentionPrice = "";// 意向价格

	private String emptySeats = "";// 空位

	/**
	 * distance defaults to 0, so a row whose distance was never set looks the same as one at zero
	 * kilometres.
	 */
	private double distance = 0;// 距离(公里)

	/**
	 * All four coordinates default to 0, so an unset home or office reads as latitude 0, longitude
	 * 0 rather than as missing; check that both pairs were set before using them on a map.
	 */
	private double homeLatitude = 0;// 家纬度

	private double homeLongitude = 0;// 家经度

	private double officeLatitude = 0;// 公司纬度

	private double officeLongitude = 0;// 公司经度

	/**
	 * The empty constructor leaves every field at its initializer, "" or 0.
	 */
	public NormalCarpoolModel() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCommonFriends() {
		return commonFriends;
	}

	public void setCommonFriends(String commonFriends) {
		this.commonFriends = commonFriends;
	}

	public String getRestDays() {
		return restDays;
	}

	public void setRestDays(String restDays) {
		this.restDays = restDays;
	}

	public String getPassengers() {
		return passengers;
	}

	public String getIntentionPrice() {
		return intentionPrice;
	}

	public String getEmptySeats() {
		return emptySeats;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getHomeLatitude() {
		return homeLatitude;
	}

	public void setHomeLatitude(double homeLatitude) {
		this.homeLatitude = homeLatitude;
	}

	public double getHomeLongitude() {
		return homeLongitude;
	}

	public void setHomeLongitude(double homeLongitude) {
		this.homeLongitude = homeLongitude;
	}

	public double getOfficeLatitude() {
		return officeLatitude;
	}

	public void setOfficeLatitude(double officeLatitude) {
		this.officeLatitude = officeLatitude;
	}

	public double getOfficeLongitude() {
		return officeLongitude;
	}

	public void setOfficeLongitude(double officeLongitude) {
		this.officeLongitude = officeLongitude;
	}

}
