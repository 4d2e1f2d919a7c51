/*
 * String status codes compared against server values; the driver list shows its grab button only
 * when an order's status equals ORDER_TAXI_STATUS_CREATED.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

public class OrderTaxiConst {

	public static final String ORDER_TAXI_STATUS_CREATED = "0";
	public static final String ORDER_TAXI_STATUS_CONFIRM = "2";	
	public static final String ORDER_TAXI_STATUS_FINISH = "3";
	public static final String ORDER_TAXI_STATUS_CANCEL = "4";
	
	
	public static final String DRIVER_TASK_STATUS_IN_TASK = "0";
	public static final String DRIVER_TASK_STATUS_CONFIRM = "1";
}
