/*
 * Holds the offline home-trip settings as a plain mutable bean: the user and sign type, the home
 * address and coordinates, the leave time, per-day rest flags, seat counts, an intended price and
 * a currency code. Every field except priority starts with a default, so a new instance reads as
 * not yet set. Getters and setters pass values straight through with no checks, so callers must
 * validate them.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.model;

/**
 * 离线回家模式的设置数据。
 * 
 */
public class HomeModel {

	private String userId = "";// 用户ID

	private String signType = "";// 签名类型

	private String homeAddress = "";// 家庭地址

	/**
	 * Has no default, so it is null until set, unlike the other string fields, which start empty.
	 */
	private String priority;// 优先级

	private String leaveTime = "";// 离开时间

	/**
	 * Seven flags, one per day; entries 0 and 1 start true and the rest start false.
	 */
	private boolean restDays[] = { true, true, false, false, false, false,
			false };// 休息日

	/**
	 * Starts false, so code reading a new instance sees no home mode configured until
	 * setSetting(true) is called.
	 */
	private boolean isSetting = false;// 是否已设置了回家模式

	private int passengers = 1;// 乘坐人数

	private int emptySeats = 2;// 空位

	private int intentionPrice = 0;// 意向价格

	private int currency;// 币种
	
	/**
	 * Stays 0 until a location is stored, as does homeLongitude.
	 */
	private double homeLatitude = 0;// 家纬度
	
	private double homeLongitude = 0;// 家经度

	public HomeModel() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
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
	 * Returns the field itself rather than a copy, so writing into the result changes this model's
	 * rest days.
	 */
	public boolean[] getRestDays() {
		return restDays;
	}

	/**
	 * Stores the given array as it is, without checking its length or copying it.
	 */
	public void setRestDays(boolean[] restDays) {
		this.restDays = restDays;
	}

	public boolean isSetting() {
		return isSetting;
	}

	public void setSetting(boolean isSetting) {
		this.isSetting = isSetting;
	}

	public int getPassengers() {
		return passengers;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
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

	public int getEmptySeats() {
		return emptySeats;
	}

	public void setEmptySeats(int emptySeats) {
		this.emptySeats = emptySeats;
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
	
	
}
