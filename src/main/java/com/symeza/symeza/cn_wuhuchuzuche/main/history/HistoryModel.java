/*
 * Holds one history entry as a plain bean in which every field is a String starting as "". A
 * getter therefore returns "" rather than null until its setter runs, and returns null only if a
 * setter was handed null. Nothing here checks or converts values: times, prices, counts and scores
 * stay as text, and any parsing or formatting is left to whoever reads the row. Each getter and
 * setter works on one field, and no field depends on another.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

/**
 * One row of a ride, call or order history. Text fields start as "".
 */
public class HistoryModel {

	/**
	 * taskID, reserveID and friendId are independent identifiers; setting one leaves the others
	 * untouched, so a row can carry any mix of them, each left at "" when not given.
	 */
	private String taskID = "";
	private String reserveID = "";
	private String friendId = "";
	/**
	 * status is raw text with no set of allowed values defined here, so comparisons must match the
	 * exact string the row was given.
	 */
	private String status = "";
	/**
	 * startTime is kept exactly as supplied; comparing two rows by it compares characters, not
	 * times, unless the caller parses it first.
	 */
	private String startTime = "";
	private String fromAddress = "";
	private String toAddress = "";
	/**
	 * destination is stored apart from fromAddress and toAddress and is not derived from them;
	 * setting toAddress does not change it.
	 */
	private String destination = "";
	/**
	 * Driver and rider each get their own first name, last name and phone, so one row can describe
	 * both sides of a trip; nothing here joins first and last names.
	 */
	private String driverFirstName = "";
	private String driverLastName = "";
	private String driverPhone = "";
	private String riderFirstName = "";
	private String riderLastName = "";
	private String riderPhone = "";
	private String callName = "";
	/**
	 * The price and its currency are kept in two fields, so both must be read to show an amount;
	 * the price is text, so arithmetic needs the caller to parse it and handle "".
	 */
	private String intentionPrice = "";
	private String currency = "";
	/**
	 * passengers and cargoTypeAndVolume are text with no numeric check; a caller that needs a
	 * count must parse passengers and handle "" or non-digits itself.
	 */
	private String passengers = "";
	private String cargoTypeAndVolume = "";
	/**
	 * Rate status and score exist once for the driver and once for the rider, each set on its own,
	 * so a score may be filled while the matching status is still "", or the reverse.
	 */
	private String driverRateStatus = "";
	private String riderRateStatus = "";
	private String riderScore = "";
	private String driverScore = "";

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getReserveID() {
		return reserveID;
	}

	public void setReserveID(String reserveID) {
		this.reserveID = reserveID;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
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

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getRiderFirstName() {
		return riderFirstName;
	}

	public void setRiderFirstName(String riderFirstName) {
		this.riderFirstName = riderFirstName;
	}

	public String getRiderLastName() {
		return riderLastName;
	}

	public void setRiderLastName(String riderLastName) {
		this.riderLastName = riderLastName;
	}

	public String getRiderPhone() {
		return riderPhone;
	}

	public void setRiderPhone(String riderPhone) {
		this.riderPhone = riderPhone;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public String getIntentionPrice() {
		return intentionPrice;
	}

	public void setIntentionPrice(String intentionPrice) {
		this.intentionPrice = intentionPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPassengers() {
		return passengers;
	}

	public void setPassengers(String passengers) {
		this.passengers = passengers;
	}

	public String getCargoTypeAndVolume() {
		return cargoTypeAndVolume;
	}

	public void setCargoTypeAndVolume(String cargoTypeAndVolume) {
		this.cargoTypeAndVolume = cargoTypeAndVolume;
	}

	public String getDriverRateStatus() {
		return driverRateStatus;
	}

	public void setDriverRateStatus(String driverRateStatus) {
		this.driverRateStatus = driverRateStatus;
	}

	public String getRiderRateStatus() {
		return riderRateStatus;
	}

	public void setRiderRateStatus(String riderRateStatus) {
		this.riderRateStatus = riderRateStatus;
	}

	public String getRiderScore() {
		return riderScore;
	}

	public void setRiderScore(String riderScore) {
		this.riderScore = riderScore;
	}

	public String getDriverScore() {
		return driverScore;
	}

	public void setDriverScore(String driverScore) {
		this.driverScore = driverScore;
	}
}
