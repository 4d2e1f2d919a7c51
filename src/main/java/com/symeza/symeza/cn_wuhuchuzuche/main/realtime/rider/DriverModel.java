/*
 * Holds a map position as two doubles, a user id defaulting to "", and title and detail texts.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

/**
 * 地图上的一辆出租车（或乘客自己）的位置
 */
public class DriverModel {
	/**
	 * Latitude and longitude default to 0.0, so a model whose position was never set reads as the
	 * point 0,0.
	 */
	private double latitude;
	private double longitude;
	private String userId = "";
	private String title;
	private String detail;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
