/*
 * Plain data holder for one map marker: a start coordinate kept as text, plus a driver's first and
 * last name, all set and read through plain accessors with no checks or conversion.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model;

/**
 * A finished trip near a reservation's start point, drawn as a marker on the driver's detail map.
 */
public class OrderTaxiForDriverCompleteTaskModel {

	/**
	 * Coordinates stay strings, so whoever places the marker must parse them first; all four
	 * fields are null until set.
	 */
	private String startLongitude;
	private String startLatitude;
	private String driverFirstName;
	private String driverLastName;

	public String getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(String startLongitude) {
		this.startLongitude = startLongitude;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(String startLatitude) {
		this.startLatitude = startLatitude;
	}

	public String getDriverFirstName() {
		return driverFirstName;
	}

	public void setDriverFirstName(String driverFirstName) {
		this.driverFirstName = driverFirstName;
	}

	public String getDriverLastName() {
		return driverLastName;
	}

	public void setDriverLastName(String driverLastName) {
		this.driverLastName = driverLastName;
	}
}
