/*
 * Holds one real-time taxi task as plain public fields: rider and driver identity and contact
 * details, start, end and driver coordinates, addresses, times, payment and pricing. The class
 * itself reads none of the three key-name constants.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model;

public class RealTimeTaskModel {
	public static final String KEY_HAS_MODEL_STRING = "has_model_string";
	public static final String KEY_MODEL_STRING = "model_string";
	public static final String KEY_TASK_STATUS = "";
	
	public String  mTaskID;
	public String  mRiderID;
	public String  mDriverID;
	public String  mStatus;
	public double  mStartLatitude;
	public double  mStartLongitude;
	public String  mFromAddress;
	public String  mDestination;
	public String  mStartPointTime;
	public String  mCompletionTime;
	public double  mEndLatitude;
	public double  mEndLongitude;
	public String  mPaymentType;
	public String  mRiderPhone;
	public String  mRiderFirstName;
	public String  mRiderLastName;
	public String  mDriverPhone;
	public String  mDriverFirstName;
	public String  mDriverLastName;
	public String  mDriverPhoto;
	public double  mDriverLatitude;
	public double  mDriverLongitude;
	public String  mTaskType;
	public String  mCurrency;
	public String  mFinalPrice;
	/**
	 * Starts as "0". Every other string field starts null until it is assigned.
	 */
	public String  mCommission = "0";
	
	public String mTipValue;
	public String mAvgDriverStar;
	public String mPlateNumber;
	
}
