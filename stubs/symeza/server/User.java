// Stand-in for the app's own backend server: one account, kept in memory.
package symeza.server;

public class User {
	public String id;
	/** user name as the app sends it (the phone, passed through the app's encrypt) */
	public String phone;
	/** password as the app sends it */
	public String password;
	public String emailAddress;
	public String phoneCountryCode = "";
	public String firstName = "";
	public String lastName = "";
	public String gender = "0";
	public String key;
	/** role of the current session: 1 rider, 2 driver */
	public String signType = "1";
	public String module = "1";
	public String registerStep = "0";
	public String vehicleType = "0";
	public String verified = "0";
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
}
