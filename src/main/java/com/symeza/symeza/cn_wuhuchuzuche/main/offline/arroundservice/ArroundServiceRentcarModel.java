package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

/**
 * 周边租车列表中的一条，来自RentCar节点；坐标和距离缺省为0
 */
public class ArroundServiceRentcarModel {
	//所有者id
	private String ownerId;
	//租车名称
	private String rentName;
	//电话
	private String phone;
	//名
	private String firstName;
	//姓
	private String lastName;
	//备注
	private String contentValue;
	//地址
	private String address;
	//纬度
	private double latitude;
	//经度
	private double longitude;
	//距离
	private double distance;

	/**
	 * The String fields have no initializer, so unlike most models here they stay null until set;
	 * getters such as this one can return null.
	 */
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getRentName() {
		return rentName;
	}

	public void setRentName(String rentName) {
		this.rentName = rentName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getContentValue() {
		return contentValue;
	}

	public void setContentValue(String contentValue) {
		this.contentValue = contentValue;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Latitude, longitude and distance default to 0, so an entry whose coordinates were never set
	 * reads as 0, 0 and cannot be told apart from a real position there.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Distance is stored as given; nothing here computes it from the coordinates.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
