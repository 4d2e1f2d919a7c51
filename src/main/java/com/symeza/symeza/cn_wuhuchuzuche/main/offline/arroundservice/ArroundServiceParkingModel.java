package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

/**
 * One parking space from the list reply; coordinates and distance default to 0.0.
 */
public class ArroundServiceParkingModel {
	//所有者id
	public String ownerId;
	//车位名称
	public String parkName;
	//电话
	public String phone;
	//名
	public String firstName;
	//姓
	public String lastName;
	
	//备注
	public String contentValue;
	
	//纬度
	public double latitude;
	//经度
	public double longitude;
	
	//距离
	public double distance;
}
