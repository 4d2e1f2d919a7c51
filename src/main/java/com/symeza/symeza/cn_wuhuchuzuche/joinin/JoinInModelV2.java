package com.symeza.symeza.cn_wuhuchuzuche.joinin;

/**
 * Registration data carried between the join-in steps.
 */
public class JoinInModelV2 {
	/**
	 * Fields default to "" instead of null, so string building such as the phone label never
	 * prints "null".
	 */
	public String mUserId = "";
	public String mKey = "";
	public String mName = "";
	public String mPhone = "";
	public String mPassword = "";
	public String mConturyCode = "";
	// "0" male, "1" female
	public String mGender = "";
	public String mEmailAddress = "";
	// "2" phone step, "3" vehicle step, "5" phone step after vehicle, "0" complete
	public String mRegisterStep = "";
	public String mIsWeiboAccount = "";
}
