/*
 * Constants shared by the socket code: numeric IDs 100 to 110 and string names for server-pushed
 * events, event and callback names for location updates and login, and the reply values that mark
 * success, failure, a logged-out user or an invalid key. Two mutable static counters hold the
 * current location-update sequence numbers, one for taxi updates and one for ordinary ones.
 */
package com.symeza.symeza.cn_wuhuchuzuche.websocket;

public class SocketEvent {

	/**
	 * ID_NEW_EVENT takes 109, so the IDs are not listed in numeric order. Together they run from
	 * 100 through 110 without gaps.
	 */
	public static final int ID_NEW_EVENT = 109;
	
	public static final int ID_NEW_RESERVE = 100;
	public static final int ID_RESERVE_TASK_CANCELED = 101;
	public static final int ID_RESERVE_TASK_CREATED = 102;
	public static final int ID_NEW_RIDE_CALL = 103;
	public static final int ID_NEW_REAL_TIME_RIDER = 104;
	public static final int ID_NEW_REAL_TIME_DRIVER = 105;
	public static final int ID_NEW_REAL_TIME_TAXI = 106;
	public static final int ID_RESERVE_TASK_GRABED = 107;
	public static final int ID_DELIVERY_TASK_ACCEPTED = 108;
	public static final int ID_SYSTEM_NOTIFY  = 110;
	// updateLocation序号范围
	public static final int UPDATELOCATION_FOR_TAXI_SEQ_DEFAULT=1000;
	/**
	 * The taxi range 1000 to 1900 and the ordinary range 0 to 900 below do not overlap.
	 */
	public static final int UPDATELOCATION_FOR_TAXI_SEQ_MAX=1900;
	
	public static final int UPDATELOCATION_SEQ_DEFAULT=0;
	public static final int UPDATELOCATION_SEQ_MAX=900;

	
	public static final String EVENT_NEW_EVENT = "NEW_EVENT";
	public static final String EVENT_NEW_RESERVE = "NEW_RESERVE";
	public static final String EVENT_RESERVE_TASK_CANCELED = "RESERVE_TASK_CANCELED";
	public static final String EVENT_RESERVE_TASK_CREATED = "RESERVE_TASK_CREATED";
	public static final String EVENT_NEW_RIDE_CALL = "NEW_RIDE_CALL";
	public static final String EVENT_NEW_REAL_TIME_RIDER = "NEW_REAL_TIME_RIDER";
	public static final String EVENT_NEW_REAL_TIME_DRIVER = "NEW_REAL_TIME_DRIVER";
	public static final String EVENT_NEW_REAL_TIME_TAXI = "NEW_REAL_TIME_TAXI";
	public static final String EVENT_NEW_DELIVERY_TASK = "NEW_DELIVERY_TASK";
	public static final String EVENT_DELIVERY_TASK_ROBBED = "DELIVERY_TASK_ROBBED";
	public static final String EVENT_DELIVERY_TASK_ACCEPTED = "DELIVERY_TASK_ACCEPTED";
	public static final String EVENT_SYSTEM_NOTIFY  = "SYSTEM_NOTIFY";
	public static final String EVENT_TASK_ARRIVED_START_POINT = "TASK_ARRIVED_START_POINT";
	public static final String EVENT_TASK_CANCELED = "TASK_CANCELED";
	public static final String EVENT_TASK_FINISHED="TASK_FINISHED";
	public static final String EVENT_TASK_RESUME_WAITING_RIDER="TASK_RESUME_WAITING_RIDER";
	public static final String EVENT_TASK_STARTED="TASK_STARTED";
	
	// updateLocationByTaxi事件
	public static final String UPDATE_LOCATION_FOR_TAXI_EVENT = "UULT";
	/**
	 * Same string as UPDATE_LOCATION_CALLBACK, so the callback name alone does not tell a taxi
	 * update reply from an ordinary one.
	 */
	public static final String UPDATE_LOCATION_FOR_TAXI_CALLBACK = "UUL_CB";

	// updateLocation事件
	public static final String UPDATE_LOCATION_EVENT = "UUL";
	public static final String UPDATE_LOCATION_CALLBACK = "UUL_CB";
	// login事件
	public static final String LOGIN = "login";
	public static final String LOGIN_CALLBACK = "loginCallBack";
	/**
	 * Same key string as MSG_KEY below.
	 */
	public static final String LOGTIN_RESULT_KEY="msg";
	public static final String LOGIN_SUCCESS_VALUE="global.success";
	public static final String LOGIN_FAIL_VALUE="0";
	public static final String UNLOGIN_VALUE="mobileapp.user.unlogon";
	public static final String INVALIDATE_KEY = "global.key.invalid";
	public static final String SUCCESS_KEY = "1";
	public static final String MSG_KEY="msg";
	
	/**
	 * Static and non-final, so these counters are shared across the whole process. Each starts at
	 * the low end of its range: 0 for ordinary updates and 1000 for taxi updates.
	 */
	public static int updatelocation_seq = UPDATELOCATION_SEQ_DEFAULT;
	public static int updatelocationtaxi_seq = UPDATELOCATION_FOR_TAXI_SEQ_DEFAULT;
}
