// Stand-in for the app's own backend server: one account, kept in memory.
package symeza.server;

public class User {
	public String id;
	/** user name: the phone number, decrypted */
	public String phone;
	/** password, decrypted */
	public String password;
	public String emailAddress;
	public String phoneCountryCode = "";
	public String firstName = "";
	public String lastName = "";
	public String gender = "0";
	/** the photo's name once the commuter profile update sent one ("" none) */
	public String photo = "";
	public String key;
	/** role of the current session: 1 rider, 2 driver */
	public String signType = "1";
	public String module = "1";
	public String registerStep = "0";
	public String vehicleType = "0";
	public String verified = "0";
	/** vehicle from the join-in vehicle step */
	public String vehicleMake = "";
	public String plateNumber = "";
	public String vehicleColor = "";
	public String isOperatingVehicle = "0";
	public String workType = "";
	public double lastLatitude;
	public double lastLongitude;
	public String country = "";
	public String state = "";
	public String city = "";
	public int totalDriverScore;
	public int totalRiderScore;
	public int ridesTaken;
	public int ridesGiven;
	/** open real-time task and requirement, reported in the login document */
	public String taskID = "";
	public String taskStatus = "";
	public String taskType = "";
	public String requirementID = "";
	public boolean isArrears;
	public boolean isShowEvent;
	public boolean isSettingHomeOffice;
	public boolean isNeedChangePhone;
	/** options (More screen): balance, payment accounts, safety, Weibo, vehicle, taxi approval */
	public double accountBalance;
	public String alipayAccount = "";
	public String alipayAccountName = "";
	public String emergencyEmail1 = "";
	public String emergencyEmail2 = "";
	public String referral = "";
	public String weiboToken = "";
	public String weiboExpiresIn = "0";
	public String weiboExpireDate = "";
	public String weiboUserID = "";
	public String syncStatus = "";
	public String syncContacts = "0";
	/** taxi approval: "" none, "2" approved, "3" refused */
	public String approveStatus = "";
	public String approveName = "";
}
