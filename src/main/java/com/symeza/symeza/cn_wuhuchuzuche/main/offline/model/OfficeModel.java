/*
 * Holds the offline office-trip settings in the same layout as the home-mode bean, with the office
 * address and coordinates in place of the home ones. Every field except priority has a default, so
 * a new instance reads as not yet set. Getters and setters pass values through with no checks.
 * Note that the user field here is named userID, so its accessors are getUserID and setUserID.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.model;

/**
 * 离线办公模式的设置数据。
 * 
 */
public class OfficeModel {

	private String userID = "";// 用户ID

	private String signType = "";// 签名类型

	private String officeAddress = "";// 公司地址

	/**
	 * Null until set, whereas the other strings start empty.
	 */
	private String priority;// 优先级

	private String leaveTime = "";// 离开时间

	/**
	 * Seven day flags; indices 0 and 1 start true and the rest start false.
	 */
	private boolean restDays[] = { true, true, false, false, false, false,
			false };// 休息日

	/**
	 * Stays false until setSetting(true) is called, marking office mode as configured.
	 */
	private boolean isSetting = false;// 是否已设置了办公模式

	private int passengers = 1;// 乘坐人数

	private int emptySeats = 2;// 空位

	private int intentionPrice = 0;// 意向价格

	/**
	 * An int field with no initializer, so it starts at 0.
	 */
	private int currency;// 币种
	
	private double officeLatitude = 0;// 公司纬度
	
	private double officeLongitude = 0;// 公司经度

	public OfficeModel() {

	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	/**
	 * Hands back the stored array itself, not a copy, so changes made by the caller affect this
	 * model.
	 */
	public boolean[] getRestDays() {
		return restDays;
	}

	/**
	 * Keeps the caller's array reference; no length check is made.
	 */
	public void setRestDays(boolean[] restDays) {
		this.restDays = restDays;
	}

	public int getPassengers() {
		return passengers;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
	}

	public int getEmptySeats() {
		return emptySeats;
	}

	public void setEmptySeats(int emptySeats) {
		this.emptySeats = emptySeats;
	}

	public int getIntentionPrice() {
		return intentionPrice;
	}

	public void setIntentionPrice(int intentionPrice) {
		this.intentionPrice = intentionPrice;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public boolean isSetting() {
		return isSetting;
	}

	public void setSetting(boolean isSetting) {
		this.isSetting = isSetting;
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
