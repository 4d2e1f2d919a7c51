/*
 * Holds one service entry parsed from the server's ServeDrive XML element; coordinates and
 * distance default to 0.0 if not parsed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

public class ArroundServiceInsteadDriveModel {
	
	public String ownerId;
	public String companyName;
	public String phone;
	public String firstName;
	public String lastName;
	public String remark;
	public double latitude;
	public double longitude;
	public double distance;
	
}
