/*
 * Keeps the user's saved addresses in a local SQLite database through ORMLite, looked up by
 * province and city. On first open the helper creates the CommonAddressData table. Query, save and
 * delete all go through one lazily built RuntimeExceptionDao with its object cache off; they log
 * failures and do not pass them on. close drops that DAO, so the next access builds a new one.
 */
package com.symeza.symeza.cn_wuhuchuzuche.commonaddress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class CommonAddressDaoHelper  extends OrmLiteSqliteOpenHelper {
	private static final String TAG = CommonAddressDaoHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "commonaddress.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// 默认类型
	public static final String DEFAULT_TYPE = "1";
	
	// 目前默认的最大保存常用地址数
	private static final int MAX_FAVORITE_PLACE_COUNT_DEFAULT_TYPE = 20;

	private Dao<CommonAddressData, Integer> commonAddressDao = null;
	private RuntimeExceptionDao<CommonAddressData, Integer> commonAddressRuntimeDao = null;

	public CommonAddressDaoHelper(Context context) {
		// The raw resource supplies ORMLite table configuration for the helper.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.commonaddress_db_config);
	}
	
	/**
	 * 获取常用地址
	 * @param province 省份
	 * @param city 城市
	 * @return 查询到的地址列表，出错时返回null
	 */
	public List<CommonAddressData> getCommonPlace(String province, String city) {
		List<CommonAddressData> list = null;
		// The first call builds and caches the runtime DAO; later calls reuse it.
		if (this.getCommonAddressDataDao() != null){
			try {
				QueryBuilder<CommonAddressData, Integer> queryBuilder = this.getCommonAddressDataDao().queryBuilder();
				// Both conditions are joined with AND. A query matching nothing returns an empty
				// list; only an exception leaves list null.
				Where<CommonAddressData, Integer> where = queryBuilder.where();
				where.eq("province", province);
				where.and();
				where.eq("city", city);
				PreparedQuery<CommonAddressData> preparedQuery = queryBuilder.prepare();
				list = this.getCommonAddressDataDao().query(preparedQuery);
			} catch (Exception e) {
				Log.e(TAG, "getCommonPlace error : " + e.getMessage());
			}
		}else{
	        Log.e(TAG,
	                "getCommonAddresssDataDao is null!");
		}
		return list;
	}

	// save place to base 保存常用地址
	public void saveCommonPlace(CommonAddressData place) {
		// Null places and those with an empty placeName are skipped without notice; create inserts
		// a new row, with no check here for an existing match.
		if (place != null && !StringUtil.isEmpty(place.placeName) && this.getCommonAddressDataDao() != null){
			try {
				this.getCommonAddressDataDao().create(place);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	// delete record by list
	public void deleteRecord(List<CommonAddressData> commonAddressDataList){
		if (this.getCommonAddressDataDao() != null && commonAddressDataList != null){
			try {
				// Each object in the list is deleted by its id; an empty list changes nothing.
				this.getCommonAddressDataDao().delete(commonAddressDataList);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "oncreate");
			}
			TableUtils.createTable(connectionSource,
					CommonAddressData.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrown so opening the database fails rather than going on without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// Do nothing at the moment
	}

	public Dao<CommonAddressData, Integer> getDao() throws SQLException {
		if (commonAddressDao == null) {
			commonAddressDao = getDao(CommonAddressData.class);
		}
		return commonAddressDao;
	}

	public RuntimeExceptionDao<CommonAddressData, Integer> getCommonAddressDataDao() {
		if (commonAddressRuntimeDao == null) {
			commonAddressRuntimeDao = getRuntimeExceptionDao(CommonAddressData.class);
			// With the cache off, each query builds new objects rather than handing back the same
			// instances.
			commonAddressRuntimeDao.setObjectCache(false);
		}
		return commonAddressRuntimeDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so getCommonAddressDataDao builds a fresh DAO after the helper is reopened.
		commonAddressRuntimeDao = null;
	}
}
