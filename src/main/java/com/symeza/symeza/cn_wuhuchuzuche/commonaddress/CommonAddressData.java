/*
 * ORMLite entity for one row of the commonaddress table: a place name with its province, city and
 * coordinates. The database generates id on insert, and id has no accessor. The public no-argument
 * constructor lets ORMLite create instances when it reads rows. placeName is public and is also
 * reachable through its getter and setter.
 */
package com.symeza.symeza.cn_wuhuchuzuche.commonaddress;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市常用地址，表结构见 res/raw/commonaddress_db_config.txt
 */
@DatabaseTable(tableName = "commonaddress")
public class CommonAddressData {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	public String placeName;
	@DatabaseField(columnName = "province")
	private String province;
	@DatabaseField(columnName = "city")
	private String city;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;

	public CommonAddressData() {
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
