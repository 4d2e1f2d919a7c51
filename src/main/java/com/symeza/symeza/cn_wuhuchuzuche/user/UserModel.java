/*
 * Holds one user's profile, location, vehicle, ride-task, partner and account settings in a single
 * Serializable bean that other code reads and writes through get and set pairs. Most accessors
 * store and return the field as given, with no checks, copies or side effects, so state changes
 * only through explicit setter calls or clearV2Status. The exceptions are few: getVehicleType
 * substitutes a default for an empty type, getDefaultCurrency and getDefaultDistMeasure return
 * constants, setV2TaskStatus may log, and clearV2Status wipes the current task fields in one step.
 * Most String fields start as "", but a few start as null or with set text.
 */
package com.symeza.symeza.cn_wuhuchuzuche.user;

import android.graphics.Bitmap;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.HomeModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.OfficeModel;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field here, including the nested model, list and
 * Bitmap references, so adding, removing or retyping a field changes the serialized form.
 */
public class UserModel implements Serializable {
	/**
	 * A stream written under one serialVersionUID can't be read into a class that declares
	 * another; it fails with InvalidClassException, so change this only when old serialized copies
	 * may be discarded.
	 */
	private static final long serialVersionUID = 6887490378616792907L;
	/**
	 * These "" initializers mean a freshly built model returns non-null text from its getters; the
	 * setters accept null, after which the getter returns null.
	 */
	private String firstName = "";
	private String lastName = "";
	private String gender = "";
	/**
	 * userType and subUserType are plain ints that start at 0 and are never range-checked here.
	 */
	private int userType;
	private int subUserType;
	/**
	 * The old and current coordinate pairs start at 0.0 and are independent fields; nothing in
	 * this class copies the current pair into the old one, so a caller tracking movement must set
	 * both itself.
	 */
	private double myOldLatitude;
	private double myOldLongitude;
	private double myLatitude;
	private double myLongitude;
	private String key = "";
	private String userId = "";
	private String phoneCountryCode = "";
	private String emailVerified = "";
	private String phoneVerified = "";
	private String email = "";
	private String password = "";
	private String emailEncoded = "";
	private String isWeiboAccount = "";
	private String avgDriverStar = "";
	private String avgRiderStar = "";
	private String unitName = "";
	private String isOperatingVehicle = "";
	private String registerStep = "";
	private String vehicleType = "";
	private String worktype = "";
	private String syncStatus = "";

	private String vechileColor = "";
	private String vehicleMake = "";
	private String vehicleNumber = "";
	private String city = "";
	private String state = "";
	private String country = "";
	private String isShowPayment = "";
	private String totalDriverScore = "";
	private String totalRiderScore = "";
	private String ridesTaken = "";
	private String ridesGiven = "";
	private String cargoRidesTaken = "";
	private String cargoRidesGiven = "";
	private String callerYieldRate = "";
	private String cargoCallerYieldRate = "";
	private String needToDo = "";
	private String taskID = "";
	private String photo = "";
	private String phone = "";
	private String taskCallPhoneNumber = "";
	private int defaultCurrency;
	private int defaultDistMeasure;
	/**
	 * The Bitmap is held by reference; setSelfPic and getSelfPic neither copy nor recycle it.
	 */
	private Bitmap selfPic;
	private boolean isTaskStarted;
	/**
	 * Every boolean flag starts false, whether or not it carries an explicit initializer.
	 */
	private boolean isCallCancel = false;
	private boolean isCancelTaskAgree = false;
	private boolean isNeedChangePhone;
	private boolean shouldKeepApp = false;
	private String verified = "";
	private String verifyType = "";
	private String isShowReserveTaxi = "";
	/**
	 * These four v2 task strings, together with taskID and arriveStartPointTime, are the set that
	 * clearV2Status resets.
	 */
	private String v2TaskID = "";
	private String v2TaskStatus = "";
	private String v2TaskType = "";
	private String v2PayStatus = "";
	private String emergencyEmail1 = "";
	private String emergencyEmail2 = "";
	private String token = "";
	/**
	 * expires_in and isShowEvent start as the texts "0" and "false" rather than "", so an unset
	 * model already reads as zero and false to code that parses them.
	 */
	private String expires_in = "0";
	private String isShowEvent = "false";
	private String isAcceptInquire = "";
	private String isShowAcceptInquire = "";
	private String killRate = "";
	private String killSwitch = "";
	private String killProcess = "";
	private String isBindingAlipay = "";
	private String remainsum = "";
	private String partnerName = "";
	private String upgradeUrl = "";
	private String startpageproductName = "";
	private String partnerID = "";
	private String partnerCode = "";
	private String appkey = "";
	private String isopenrentcar = "";
	private String customizeType = "";
	private String clientVersionNumber = "";
	/**
	 * A new instance reports a balance of 50.00 until setAccountBalance replaces it; being a
	 * double, amounts with cents may not be exact.
	 */
	private double accountBalance = 50.00;
	private String referral = "";

	/**
	 * Assigns "" directly to the four v2 task fields, taskID and arriveStartPointTime, so
	 * setV2TaskStatus is bypassed and no debug log is written. It leaves isTaskStarted,
	 * requirementID, taskCallPhoneNumber and the cancel flags untouched; callers that end a task
	 * must reset those separately.
	 */
	public void clearV2Status() {
		v2PayStatus = "";
		v2TaskID = "";
		v2TaskStatus = "";
		v2TaskType = "";
		taskID = "";
		arriveStartPointTime = "";
	}

	/**
	 * Declared below the method that clears it, which works because field initializers run in
	 * declaration order during construction, before any method can be called.
	 */
	private String arriveStartPointTime = "";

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getSubUserType() {
		return subUserType;
	}

	public void setSubUserType(int subUserType) {
		this.subUserType = subUserType;
	}

	public double getMyOldLatitude() {
		return myOldLatitude;
	}

	public void setMyOldLatitude(double myOldLatitude) {
		this.myOldLatitude = myOldLatitude;
	}

	public double getMyOldLongitude() {
		return myOldLongitude;
	}

	public void setMyOldLongitude(double myOldLongitude) {
		this.myOldLongitude = myOldLongitude;
	}

	public double getMyLatitude() {
		return myLatitude;
	}

	public void setMyLatitude(double myLatitude) {
		this.myLatitude = myLatitude;
	}

	public double getMyLongitude() {
		return myLongitude;
	}

	public void setMyLongitude(double myLongitude) {
		this.myLongitude = myLongitude;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailEncoded() {
		return emailEncoded;
	}

	public void setEmailEncoded(String emailEncoded) {
		this.emailEncoded = emailEncoded;
	}

	/**
	 * Returns "0" whenever StringUtil.isEmpty accepts the stored type, and the stored text
	 * unchanged otherwise. The setter stores its argument as given, so the raw field and this
	 * getter can differ: after setVehicleType("") the field holds "" but this returns "0".
	 */
	public String getVehicleType() {
		if (StringUtil.isEmpty(vehicleType)) {
			return "0";
		}
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * Starts false; only setArrears changes it.
	 */
	private boolean isArrears;

	public boolean isArrears() {
		return isArrears;
	}

	public void setArrears(boolean isArrears) {
		this.isArrears = isArrears;
	}

	/**
	 * Display flags such as isShowPayment are kept as text, not booleans, and start as "", so
	 * callers decide which texts count as on.
	 */
	public String getIsShowPayment() {
		return isShowPayment;
	}

	public void setIsShowPayment(String isShowPayment) {
		this.isShowPayment = isShowPayment;
	}

	public String getTotalDriverScore() {
		return totalDriverScore;
	}

	public void setTotalDriverScore(String totalDriverScore) {
		this.totalDriverScore = totalDriverScore;
	}

	public String getTotalRiderScore() {
		return totalRiderScore;
	}

	public void setTotalRiderScore(String totalRiderScore) {
		this.totalRiderScore = totalRiderScore;
	}

	public String getRidesTaken() {
		return ridesTaken;
	}

	public void setRidesTaken(String ridesTaken) {
		this.ridesTaken = ridesTaken;
	}

	public String getRidesGiven() {
		return ridesGiven;
	}

	public void setRidesGiven(String ridesGiven) {
		this.ridesGiven = ridesGiven;
	}

	public String getCargoRidesTaken() {
		return cargoRidesTaken;
	}

	public void setCargoRidesTaken(String cargoRidesTaken) {
		this.cargoRidesTaken = cargoRidesTaken;
	}

	public String getCargoRidesGiven() {
		return cargoRidesGiven;
	}

	public void setCargoRidesGiven(String cargoRidesGiven) {
		this.cargoRidesGiven = cargoRidesGiven;
	}

	public String getCallerYieldRate() {
		return callerYieldRate;
	}

	public void setCallerYieldRate(String callerYieldRate) {
		this.callerYieldRate = callerYieldRate;
	}

	public String getCargoCallerYieldRate() {
		return cargoCallerYieldRate;
	}

	public void setCargoCallerYieldRate(String cargoCallerYieldRate) {
		this.cargoCallerYieldRate = cargoCallerYieldRate;
	}

	public String getNeedToDo() {
		return needToDo;
	}

	public void setNeedToDo(String needToDo) {
		this.needToDo = needToDo;
	}

	/**
	 * taskID is also cleared by clearV2Status, so a value set here does not survive that call.
	 */
	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	// Always the fixed value, whatever was set
	public int getDefaultCurrency() {
		return 5;
	}

	public void setDefaultCurrency(int defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	// Always the fixed value, whatever was set
	public int getDefaultDistMeasure() {
		return 1;
	}

	public void setDefaultDistMeasure(int defaultDistMeasure) {
		this.defaultDistMeasure = defaultDistMeasure;
	}

	public Bitmap getSelfPic() {
		return selfPic;
	}

	public void setSelfPic(Bitmap selfPic) {
		this.selfPic = selfPic;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isTaskStarted() {
		return isTaskStarted;
	}

	public void setTaskStarted(boolean isTaskStarted) {
		this.isTaskStarted = isTaskStarted;
	}

	public String getTaskCallPhoneNumber() {
		return taskCallPhoneNumber;
	}

	public void setTaskCallPhoneNumber(String taskCallPhoneNumber) {
		this.taskCallPhoneNumber = taskCallPhoneNumber;
	}

	public boolean isCallCancel() {
		return isCallCancel;
	}

	public void setCallCancel(boolean isCallCancel) {
		this.isCallCancel = isCallCancel;
	}

	public boolean isCancelTaskAgree() {
		return isCancelTaskAgree;
	}

	public void setCancelTaskAgree(boolean isCancelTaskAgree) {
		this.isCancelTaskAgree = isCancelTaskAgree;
	}

	public String getVechileColor() {
		return vechileColor;
	}

	public void setVechileColor(String vechileColor) {
		this.vechileColor = vechileColor;
	}

	public String getVehicleMake() {
		return vehicleMake;
	}

	public void setVehicleMake(String vehicleMake) {
		this.vehicleMake = vehicleMake;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public boolean isShouldKeepApp() {
		return shouldKeepApp;
	}

	public void setShouldKeepApp(boolean shouldKeepApp) {
		this.shouldKeepApp = shouldKeepApp;
	}

	/**
	 * Both references stay null until set, so callers must check for null before reading the home
	 * or office model.
	 */
	private HomeModel homeModel;
	private OfficeModel officeModel;

	public HomeModel getHomeModel() {
		return homeModel;
	}

	public void setHomeModel(HomeModel homeModel) {
		this.homeModel = homeModel;
	}

	public OfficeModel getOfficeModel() {
		return officeModel;
	}

	public void setOfficeModel(OfficeModel officeModel) {
		this.officeModel = officeModel;
	}

	/**
	 * Starts false and changes only through setSettingHomeOffice.
	 */
	private boolean isSettingHomeOffice;

	public boolean isSettingHomeOffice() {
		return isSettingHomeOffice;
	}

	public void setSettingHomeOffice(boolean isSettingHomeOffice) {
		this.isSettingHomeOffice = isSettingHomeOffice;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getIsShowReserveTaxi() {
		return isShowReserveTaxi;
	}

	public void setIsShowReserveTaxi(String isShowReserveTaxi) {
		this.isShowReserveTaxi = isShowReserveTaxi;
	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public String getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(String phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	public String getIsWeiboAccount() {
		return isWeiboAccount;
	}

	public void setIsWeiboAccount(String isWeiboAccount) {
		this.isWeiboAccount = isWeiboAccount;
	}

	public String getAvgDriverStar() {
		return avgDriverStar;
	}

	public void setAvgDriverStar(String avgDriverStar) {
		this.avgDriverStar = avgDriverStar;
	}

	public String getAvgRiderStar() {
		return avgRiderStar;
	}

	public void setAvgRiderStar(String avgRiderStar) {
		this.avgRiderStar = avgRiderStar;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getIsOperatingVehicle() {
		return isOperatingVehicle;
	}

	public void setIsOperatingVehicle(String isOperatingVehicle) {
		this.isOperatingVehicle = isOperatingVehicle;
	}

	public String getRegisterStep() {
		return registerStep;
	}

	public void setRegisterStep(String registerStep) {
		this.registerStep = registerStep;
	}

	public String getV2TaskID() {
		return v2TaskID;
	}

	public void setV2TaskID(String v2TaskID) {
		this.v2TaskID = v2TaskID;
	}

	/**
	 * Returns the last stored status, or "" after clearV2Status.
	 */
	public String getV2TaskStatus() {
		return v2TaskStatus;
	}

	public void setV2TaskStatus(String v2TaskStatus) {
		// The status is logged only while SymeZaUtil.isDebug is set, and it is stored either
		// way. A null status logs as the text "null".
		if (SymeZaUtil.isDebug) {
			Log.i("UserModel", "\n\n\nTask status : " + v2TaskStatus + "\n\n\n");
		}
		this.v2TaskStatus = v2TaskStatus;
	}

	public String getV2TaskType() {
		return v2TaskType;
	}

	public void setV2TaskType(String v2TaskType) {
		this.v2TaskType = v2TaskType;
	}

	public String getV2PayStatus() {
		return v2PayStatus;
	}

	public void setV2PayStatus(String v2PayStatus) {
		this.v2PayStatus = v2PayStatus;
	}

	public String getEmergencyEmail1() {
		return emergencyEmail1;
	}

	public void setEmergencyEmail1(String emergencyEmail1) {
		this.emergencyEmail1 = emergencyEmail1;
	}

	public String getEmergencyEmail2() {
		return emergencyEmail2;
	}

	public void setEmergencyEmail2(String emergencyEmail2) {
		this.emergencyEmail2 = emergencyEmail2;
	}

	/**
	 * Also reset to "" by clearV2Status.
	 */
	public String getArriveStartPointTime() {
		return arriveStartPointTime;
	}

	public void setArriveStartPointTime(String arriveStartPointTime) {
		this.arriveStartPointTime = arriveStartPointTime;
	}

	public String getWorktype() {
		return worktype;
	}

	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}

	/**
	 * Unlike most text fields, requirementID has no initializer and starts as null, and
	 * clearV2Status leaves it as it is.
	 */
	private String requirementID;

	public String getRequirementID() {
		return requirementID;
	}

	public void setRequirementID(String requirementID) {
		this.requirementID = requirementID;
	}

	public boolean isNeedChangePhone() {
		return isNeedChangePhone;
	}

	public void setNeedChangePhone(boolean isNeedChangePhone) {
		this.isNeedChangePhone = isNeedChangePhone;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getIsShowEvent() {
		return isShowEvent;
	}

	public void setIsShowEvent(String isShowEvent) {
		this.isShowEvent = isShowEvent;
	}

	public String getIsAcceptInquire() {
		return isAcceptInquire;
	}

	public void setIsAcceptInquire(String isAcceptInquire) {
		this.isAcceptInquire = isAcceptInquire;
	}

	public String getIsShowAcceptInquire() {
		return isShowAcceptInquire;
	}

	public void setIsShowAcceptInquire(String isShowAcceptInquire) {
		this.isShowAcceptInquire = isShowAcceptInquire;
	}

	public String getKillRate() {
		return killRate;
	}

	public void setKillRate(String killRate) {
		this.killRate = killRate;
	}

	public String getKillSwitch() {
		return killSwitch;
	}

	public void setKillSwitch(String killSwitch) {
		this.killSwitch = killSwitch;
	}

	public String getIsBindingAlipay() {
		return isBindingAlipay;
	}

	public void setIsBindingAlipay(String isBindingAlipay) {
		this.isBindingAlipay = isBindingAlipay;
	}

	public String getRemainsum() {
		return remainsum;
	}

	public void setRemainsum(String remainsum) {
		this.remainsum = remainsum;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	/**
	 * Reads productName, a field declared further down that starts as null; it is separate from
	 * startpageproductName, which starts as "".
	 */
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getPartnerID() {
		return partnerID;
	}

	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getIsopenrentcar() {
		return isopenrentcar;
	}

	public void setIsopenrentcar(String isopenrentcar) {
		this.isopenrentcar = isopenrentcar;
	}

	public String getStartpageproductName() {
		return startpageproductName;
	}

	public void setStartpageproductName(String startpageproductName) {
		this.startpageproductName = startpageproductName;
	}

	/**
	 * isTipSwitch has no initializer, so this returns null until setIsTipSwitch is called.
	 */
	public String getIsTipSwitch() {
		return isTipSwitch;
	}

	public void setIsTipSwitch(String isTipSwitch) {
		this.isTipSwitch = isTipSwitch;
	}

	/**
	 * Starts as the text "1" and is stored as text, not a number, so callers parse it themselves.
	 */
	public String getmCommissionValue() {
		return mCommissionValue;
	}

	public void setmCommissionValue(String mCommissionValue) {
		this.mCommissionValue = mCommissionValue;
	}

	/**
	 * Starts at 0.0 and changes only through setmTopTipe.
	 */
	public double getmTopTipe() {
		return mTopTipe;
	}

	public void setmTopTipe(double mTopTipe) {
		this.mTopTipe = mTopTipe;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
	 * every other holder of this model; it is null until setCommandlist is called.
	 */
	public List<CommandModel> getCommandlist() {
		return commandlist;
	}

	public void setCommandlist(List<CommandModel> commandlist) {
		this.commandlist = commandlist;
	}

	/**
	 * These five fields sit below their accessors; declaration order affects neither access nor
	 * initialization, and productName, isTipSwitch and commandlist start as null.
	 */
	private String productName;
	private String isTipSwitch;
	private String mCommissionValue = "1";
	private double mTopTipe = 0.0;
	private List<CommandModel> commandlist;

	public String getCustomizeType() {
		return customizeType;
	}

	public void setCustomizeType(String customizeType) {
		this.customizeType = customizeType;
	}

	public String getClientVersionNumber() {
		return clientVersionNumber;
	}

	public void setClientVersionNumber(String clientVersionNumber) {
		this.clientVersionNumber = clientVersionNumber;
	}

	/**
	 * Returns 50.00 on a new instance, as set by the field initializer.
	 */
	public double getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(double accountBalance) {
		this.accountBalance = accountBalance;
	}

	public String getKillProcess() {
		return killProcess;
	}

	public void setKillProcess(String killProcess) {
		this.killProcess = killProcess;
	}

	/**
	 * Starts at 0.0 and changes only through its setter.
	 */
	private double mTestDouble;

	public double getmTestDouble() {
		return mTestDouble;
	}

	public void setmTestDouble(double mTestDouble) {
		this.mTestDouble = mTestDouble;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The expiry is kept as text, starting at "0"; any numeric use needs parsing by the caller,
	 * which must handle text that is not a number.
	 */
	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

}
