/*
 * A holder for one reservation's fields, each kept as the string it was set to, with no parsing,
 * checking or defaults. Every field is null until its setter runs, and every setter stores the
 * reference it is given. Prices, times, counts and star averages are strings too, so callers have
 * to convert them before comparing or doing arithmetic. Some fields have a setter and no getter,
 * so this class gives no way to read them back.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model;

/**
 * The rider's reservation (and, once a driver holds it, the driver) as the reserve-taxi fetch returns it. Coordinates are decimal strings.
 */
public class AppointCallCarTaskModel {

	/**
	 * The minimum fare, as a string with no unit or format fixed here.
	 */
	private String minTaxiCost;
	private String reserveID;
	private String riderID;
	/**
	 * The reservation time, stored as received; no date format is applied here.
	 */
	private String reserveTime;
	private String fromAddress;
	private String toAddress;
	/**
	 * Start and end points are kept as separate longitude and latitude strings; both parts of a
	 * pair are needed to place a point.
	 */
	private String startLongitude;
	private String startLatitude;
	private String endLongitude;
	private String endLatitude;
	/**
	 * The price the rider offered, kept as text; a caller must parse it before comparing it with
	 * minTaxiCost.
	 */
	private String intentionPrice;
	private String status;
	private String isWrongNumber;
	private String isWrongInfo;
	/**
	 * These driver fields stay null until a driver's data is set on the model.
	 */
	private String driverFirstName;
	private String driverLastName;
	private String driverPhone;
	private String vehicleType;
	private String plateNumber;
	private String driverVerfied;
	private String taskID;
	private String reserveType;
	private String notes;
	private String driverID;
	private String driverPhoto;
	/**
	 * The driver's average star rating, as text; a caller converts it before drawing stars or
	 * doing math.
	 */
	private String avgDriverStar;
	private String operatingVehicleNumber;
	/**
	 * The count of reservations, as text; a caller converts it before doing math.
	 */
	private String reserveTaxiTimes;

	public String getMinTaxiCost() {
		return minTaxiCost;
	}

	public void setMinTaxiCost(String minTaxiCost) {
		this.minTaxiCost = minTaxiCost;
	}

	public String getReserveID() {
		return reserveID;
	}

	/**
	 * Stored as given, with no trimming and no null check, like every setter here.
	 */
	public void setReserveID(String reserveID) {
		this.reserveID = reserveID;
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

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsWrongNumber(String isWrongNumber) {
		this.isWrongNumber = isWrongNumber;
	}

	public void setIsWrongInfo(String isWrongInfo) {
		this.isWrongInfo = isWrongInfo;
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

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setDriverVerfied(String driverVerfied) {
		this.driverVerfied = driverVerfied;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getReserveType() {
		return reserveType;
	}

	public void setReserveType(String reserveType) {
		this.reserveType = reserveType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDriverID() {
		return driverID;
	}

	public void setDriverID(String driverID) {
		this.driverID = driverID;
	}

	public String getDriverPhoto() {
		return driverPhoto;
	}

	public void setDriverPhoto(String driverPhoto) {
		this.driverPhoto = driverPhoto;
	}

	public String getAvgDriverStar() {
		return avgDriverStar;
	}

	public void setAvgDriverStar(String avgDriverStar) {
		this.avgDriverStar = avgDriverStar;
	}

	public String getOperatingVehicleNumber() {
		return operatingVehicleNumber;
	}

	public void setOperatingVehicleNumber(String operatingVehicleNumber) {
		this.operatingVehicleNumber = operatingVehicleNumber;
	}

	public String getReserveTaxiTimes() {
		return reserveTaxiTimes;
	}

	public void setReserveTaxiTimes(String reserveTaxiTimes) {
		this.reserveTaxiTimes = reserveTaxiTimes;
	}
}
