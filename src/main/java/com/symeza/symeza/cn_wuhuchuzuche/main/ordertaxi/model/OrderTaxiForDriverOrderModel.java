/*
 * Mutable record of one open reservation: its ids, reservation and publish times, pickup and
 * drop-off addresses with their coordinates, an offered price, a status, and the rider's name,
 * phone, photo and notes. Every value is a String stored as given by a setter, so nothing is
 * parsed or validated here and any field never set stays null.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model;

/**
 * One open reservation of the driver's nearby list (one ReserveTaxi element). Values are kept as the server's text.
 */
public class OrderTaxiForDriverOrderModel {

	/**
	 * These fields have no defaults, unlike the PSN models that start at "", so code that
	 * concatenates or compares them must allow for null.
	 */
	private String reserveId;
	private String riderID;
	private String reserveTime;
	private String fromAddress;
	private String toAddress;
	/**
	 * Start and end coordinates are text; a map consumer has to convert them to numbers itself,
	 * and a malformed value fails there, not here.
	 */
	private String startLongitude;
	private String startLatitude;
	private String endLongitude;
	private String endLatitude;
	/**
	 * The offered price is text as well, so no rounding, number format or currency handling
	 * happens in this class.
	 */
	private String intentionPrice;
	/**
	 * Status is an uninterpreted string; this class gives no meaning to any of its values.
	 */
	private String status;
	private String riderFirstName;
	private String riderLastName;
	private String riderPhone;
	private String riderPhoto;
	private String publishTime;
	private String riderNotes;

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public void setRiderID(String riderID) {
		this.riderID = riderID;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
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

	public String getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(String endLongitude) {
		this.endLongitude = endLongitude;
	}

	public String getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(String endLatitude) {
		this.endLatitude = endLatitude;
	}

	public String getIntentionPrice() {
		return intentionPrice;
	}

	public void setIntentionPrice(String intentionPrice) {
		this.intentionPrice = intentionPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public void setRiderPhoto(String riderPhoto) {
		this.riderPhoto = riderPhoto;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getRiderNotes() {
		return riderNotes;
	}

	public void setRiderNotes(String riderNotes) {
		this.riderNotes = riderNotes;
	}
}
