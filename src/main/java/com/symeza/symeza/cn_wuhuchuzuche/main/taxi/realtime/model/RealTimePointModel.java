package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model;

/**
 * One point drawn by RealTimeTaxiOverlay. userId stays "" unless set, so the overlay never
 * compares a null id.
 */
public class RealTimePointModel {

	/**
	 * Both coordinates stay 0.0 until set, so a point whose position was never set is drawn at
	 * 0,0.
	 */
	private double latitude;
	private double longitude;
	private String userId = "";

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

}
