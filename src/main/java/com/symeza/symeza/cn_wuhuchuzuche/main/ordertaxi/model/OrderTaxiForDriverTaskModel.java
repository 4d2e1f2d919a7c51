/*
 * Holds the driver's current task as plain String fields: the task id and status, driver details,
 * rider details and the reservation it came from. The setters store values as given with no
 * parsing or checks, and the fields are package-private, so other code in this package can also
 * set them directly. In this document the list adapter is its reader. A non-empty taskID means the
 * task card is filled, taskStatus "1" or "0" selects which buttons show, and the rider name,
 * phone, reserve time, addresses and intention price fill the card.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model;

/**
 * 
 * 司机端存储正在执行的任务的model
 * 
 */
public class OrderTaxiForDriverTaskModel {

	/** 正在执行的订单id */
	String taskID;
	/** 正在执行的订单状态(1是已经和乘客确定，0是还未和乘客确定) */
	String taskStatus;

	// 司机相关的信息
	String driverID;
	/**
	 * These driver fields are only stored and returned here; the adapter shown reads none of them.
	 */
	String driverFirstName;
	String driverLastName;
	String driverPhone;
	String vehicleType;
	String plateNumber;
	String driverVerfied;

	// 乘客信息
	String riderID;
	/**
	 * The adapter joins the first and last name with a single space to build the displayed rider
	 * name.
	 */
	String riderFirstName;
	String riderLastName;
	String riderPhone;

	// reserveTaxi信息
	String reserveTaxiReserveID;
	/**
	 * This rider id is held separately from riderID; no code here keeps the two in agreement.
	 */
	String reserveTaxiRiderID;
	String reserveTaxiReserveTime;
	String reserveTaxiFromAddress;
	String reserveTaxiToAddress;
	/**
	 * Coordinates stay strings, so any numeric use needs parsing first and must handle null or
	 * malformed text.
	 */
	String reserveTaxiStartLongitude;
	String reserveTaxiStartLatitude;
	String reserveTaxiEndLongitude;
	String reserveTaxiEndLatitude;
	String reserveTaxiIntentionPrice;
	String reserveTaxiStatus;
	String reserveTaxiNotes;

	/**
	 * The adapter treats a task as present only when this id is non-empty, and blanks the card
	 * otherwise.
	 */
	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	/**
	 * Holds "1" once the task is confirmed with the rider and "0" while it is not yet confirmed;
	 * the adapter compares it with equals, so any other value, including null, matches neither
	 * case.
	 */
	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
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

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getDriverVerfied() {
		return driverVerfied;
	}

	public void setDriverVerfied(String driverVerfied) {
		this.driverVerfied = driverVerfied;
	}

	public String getRiderID() {
		return riderID;
	}

	public void setRiderID(String riderID) {
		this.riderID = riderID;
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

	/**
	 * Both the recall and the call buttons pass this number to the activity's callToTarget.
	 */
	public String getRiderPhone() {
		return riderPhone;
	}

	public void setRiderPhone(String riderPhone) {
		this.riderPhone = riderPhone;
	}

	public String getReserveTaxiReserveID() {
		return reserveTaxiReserveID;
	}

	public void setReserveTaxiReserveID(String reserveTaxiReserveID) {
		this.reserveTaxiReserveID = reserveTaxiReserveID;
	}

	public String getReserveTaxiRiderID() {
		return reserveTaxiRiderID;
	}

	public void setReserveTaxiRiderID(String reserveTaxiRiderID) {
		this.reserveTaxiRiderID = reserveTaxiRiderID;
	}

	/**
	 * Inserted as-is into the start time format resource, so it must already be display-ready
	 * text.
	 */
	public String getReserveTaxiReserveTime() {
		return reserveTaxiReserveTime;
	}

	public void setReserveTaxiReserveTime(String reserveTaxiReserveTime) {
		this.reserveTaxiReserveTime = reserveTaxiReserveTime;
	}

	public String getReserveTaxiFromAddress() {
		return reserveTaxiFromAddress;
	}

	public void setReserveTaxiFromAddress(String reserveTaxiFromAddress) {
		this.reserveTaxiFromAddress = reserveTaxiFromAddress;
	}

	public String getReserveTaxiToAddress() {
		return reserveTaxiToAddress;
	}

	public void setReserveTaxiToAddress(String reserveTaxiToAddress) {
		this.reserveTaxiToAddress = reserveTaxiToAddress;
	}

	public String getReserveTaxiStartLongitude() {
		return reserveTaxiStartLongitude;
	}

	public void setReserveTaxiStartLongitude(String reserveTaxiStartLongitude) {
		this.reserveTaxiStartLongitude = reserveTaxiStartLongitude;
	}

	public String getReserveTaxiStartLatitude() {
		return reserveTaxiStartLatitude;
	}

	public void setReserveTaxiStartLatitude(String reserveTaxiStartLatitude) {
		this.reserveTaxiStartLatitude = reserveTaxiStartLatitude;
	}

	public String getReserveTaxiEndLongitude() {
		return reserveTaxiEndLongitude;
	}

	public void setReserveTaxiEndLongitude(String reserveTaxiEndLongitude) {
		this.reserveTaxiEndLongitude = reserveTaxiEndLongitude;
	}

	public String getReserveTaxiEndLatitude() {
		return reserveTaxiEndLatitude;
	}

	public void setReserveTaxiEndLatitude(String reserveTaxiEndLatitude) {
		this.reserveTaxiEndLatitude = reserveTaxiEndLatitude;
	}

	/**
	 * Stored as text; the adapter converts it with SymeZaNumberUtil.stringToDouble and then
	 * doubleToInt before display.
	 */
	public String getReserveTaxiIntentionPrice() {
		return reserveTaxiIntentionPrice;
	}

	public void setReserveTaxiIntentionPrice(String reserveTaxiIntentionPrice) {
		this.reserveTaxiIntentionPrice = reserveTaxiIntentionPrice;
	}

	public String getReserveTaxiStatus() {
		return reserveTaxiStatus;
	}

	public void setReserveTaxiStatus(String reserveTaxiStatus) {
		this.reserveTaxiStatus = reserveTaxiStatus;
	}

	/**
	 * Notes are only held here; the adapter does not show them.
	 */
	public String getReserveTaxiNotes() {
		return reserveTaxiNotes;
	}

	public void setReserveTaxiNotes(String reserveTaxiNotes) {
		this.reserveTaxiNotes = reserveTaxiNotes;
	}

}
