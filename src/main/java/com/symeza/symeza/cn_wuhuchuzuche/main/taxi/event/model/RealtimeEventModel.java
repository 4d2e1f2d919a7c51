/*
 * Plain data holder for one reported event, filled through setters and read through getters. It
 * does no checking or conversion of its own.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.model;

/**
 * A road or business event reported by a driver. distance is metres from the asking driver, as text.
 */
public class RealtimeEventModel {

	/**
	 * String fields stay null until set, so their getters return null for anything the filler
	 * skipped.
	 */
	private String eventID;
	private String category;
	private String userID;
	private String eventType;
	/**
	 * The time is kept as text, and no format is checked.
	 */
	private String eventTime;
	private String location;
	private String direction;
	private String jamsSeverity;
	private String trafficLane;
	private String taxiRequirement;
	private String notes;
	private String distance;
	private String username;
	private String photo;
	/**
	 * Starts at 0 until setPraiseNum is called.
	 */
	private int praiseNum;
	/**
	 * Latitude and longitude default to 0.0, so an unset position reads the same as the point 0,0.
	 */
	private double latitude;
	private double longitude;

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getJamsSeverity() {
		return jamsSeverity;
	}

	public void setJamsSeverity(String jamsSeverity) {
		this.jamsSeverity = jamsSeverity;
	}

	public String getTrafficLane() {
		return trafficLane;
	}

	public void setTrafficLane(String trafficLane) {
		this.trafficLane = trafficLane;
	}

	public String getTaxiRequirement() {
		return taxiRequirement;
	}

	public void setTaxiRequirement(String taxiRequirement) {
		this.taxiRequirement = taxiRequirement;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	/**
	 * No bounds are applied; any int, negative values included, is stored as given.
	 */
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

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
}
