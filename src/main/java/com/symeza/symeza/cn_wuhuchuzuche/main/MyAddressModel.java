/*
 * Plain holder for address parts; every field starts as an empty string rather than null.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

public class MyAddressModel {
	
	/**
	 * 省份信息
	 */
	public String province ="";
	
	/**
	 * 城市信息
	 */
	public String city = "";
	
	/**
	  * 区县信息
	  */
	 public String district = "";
	 
	 /**
	  * 街道信息
	  */
	 public String street = "";
	 
	 /**
	  * 街道号码
	  */
	public String streetNumber = "";
}
