/*
 * Mutable value object for one person on the map: a current and an end position as doubles, a
 * space value as a float, and text fields for login status, commuter type, leave time, encoded
 * email, photo URL, credit score, name, phone, gender, verification type, requirement id, vehicle
 * type and marker title and subtitle. RiderOverlay reads the current position to place the marker,
 * title and subtitle as the marker texts, userId to find the user's own pin, and vehicleType to
 * pick the taxi pin.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

/**
 * One person on the ride map, a task counterpart or a PSN friend. Text fields start as "".
 */
public class PersonItem {

	/**
	 * RiderOverlay.draw compares this id with the logged-in user's id; the matching item gets the
	 * user's own pin instead of the red or taxi pin.
	 */
	private String userId = "";
	/**
	 * Degrees as doubles; RiderOverlay multiplies each by 1E6 and truncates to int for a GeoPoint,
	 * so 31.5 becomes 31500000. The numeric fields default to 0, which puts an unset person at
	 * 0,0.
	 */
	private double latitude;
	private double longitude;
	private double endLatitude;
	private double endLongitude;
	private float space;
	private String logonStatus = "";
	private String commuterType = "";
	private String leaveTime = "";
	private String emailEncoded = "";
	private String photoUrl = "";
	/**
	 * The credit score is text, while RiderDetailController.changeScore takes an int, so it has to
	 * be parsed before it can pick a star image.
	 */
	private String totalCreditScores = "";
	private String firstName = "";
	private String lastName = "";
	private String phoneNumber = "";
	private String gender = "";
	private String verifyType = "";
	private String requirementId = "";
	/**
	 * "7" is the only vehicle type RiderOverlay singles out: it gets the taxi pin unless the
	 * person is the user.
	 */
	private String vehicleType = "";
	/**
	 * title and subtitle become the overlay item's title and snippet in RiderOverlay.createItem.
	 */
	private String title = "";
	private String subtitle = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	public float getSpace() {
		return space;
	}

	public void setSpace(float space) {
		this.space = space;
	}

	public String getLogonStatus() {
		return logonStatus;
	}

	public void setLogonStatus(String logonStatus) {
		this.logonStatus = logonStatus;
	}

	public String getCommuterType() {
		return commuterType;
	}

	public void setCommuterType(String commuterType) {
		this.commuterType = commuterType;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getEmailEncoded() {
		return emailEncoded;
	}

	public void setEmailEncoded(String emailEncoded) {
		this.emailEncoded = emailEncoded;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getTotalCreditScores() {
		return totalCreditScores;
	}

	public void setTotalCreditScores(String totalCreditScores) {
		this.totalCreditScores = totalCreditScores;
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(String requirementId) {
		this.requirementId = requirementId;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
