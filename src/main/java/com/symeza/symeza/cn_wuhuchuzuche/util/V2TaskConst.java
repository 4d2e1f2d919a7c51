/*
 * String codes for task types and order status. The two-character codes 00 and 01 split status 0
 * into not yet at the rider and at the rider. The single-character status values skip from 2 to 5.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

public class V2TaskConst {
	public final static String TASK_TYPE_SYMEZA="1";
	public final static String TASK_TYPE_NORMAL="2";
	
	// 接单完成，仍未接到乘客 （状态改变前，与STATUS_GET_ORDER状态相同）
	public final static String STATUS_GET_ORDER_NOT_REACH_RIDER = "00";
	// 已到达乘客地点 (状态改变前，与STATUS_GET_ORDER状态相同)
	public final static String STATUS_GET_ORDER_REACH_RIDER = "01";
	
	
	
	// 接单完成，仍未接到乘客 （状态改变后，已兼容老版状态）
	public final static String STATUS_GET_ORDER = "0";	
	// 乘客已上车
	public final static String STATUS_RIDER_ON_CAR = "1";
	// 已到达目的地
	public final static String STATUS_REACH_DES = "2";
	// 已核单
	public final static String STATUS_HAVE_CHECK_OUT = "5";
	
}
