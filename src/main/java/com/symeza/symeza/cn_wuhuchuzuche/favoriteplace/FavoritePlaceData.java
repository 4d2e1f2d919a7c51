/*
 * ORMLite entity for the favoriteplace table. Each row is one saved place with its name,
 * coordinates, type and time of last use.
 */
package com.symeza.symeza.cn_wuhuchuzuche.favoriteplace;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 常用乘车地，表结构见 res/raw/favoriteplace_db_config.txt
 */
@DatabaseTable(tableName = "favoriteplace")
public class FavoritePlaceData {
	/**
	 * ORMLite fills this in when a row is created; callers never set it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	public String placeName;
	@DatabaseField
	public double latitude;
	@DatabaseField
	public double longitude;
	@DatabaseField
	public String type;
	// 最后使用时间
	@DatabaseField
	public Date gmtUpdate;

	/**
	 * ORMLite needs this no-argument constructor to build objects when it reads rows.
	 */
	public FavoritePlaceData() {
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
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

	public void setType(String type) {
		this.type = type;
	}
}
