/*
 * Keeps favourite places in a local SQLite database through ORMLite, with at most twenty rows per
 * type. savePlace refreshes a row that has the same trimmed name, latitude and longitude, or
 * otherwise inserts a new row; once a type reaches the limit, it first deletes the least recently
 * updated row of that type. getAllPlace and getPlaceHaveGPSInfo return rows newest first. Every
 * operation goes through a lazily built runtime DAO with its object cache turned off, and close()
 * discards that DAO so the next call builds a new one.
 */
package com.symeza.symeza.cn_wuhuchuzuche.favoriteplace;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritePlaceDaoHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = FavoritePlaceDaoHelper.class
            .getSimpleName();
    private static final String DATABASE_NAME = "favoriteplace.db";
    private static final int DATABASE_VERSION = 1;
    public static final String DEFAULT_TYPE = "1";
    /**
     * Row limit that savePlace applies to whatever type is being saved: with 19 rows of a type, a
     * new place is inserted directly; with 20, the oldest row of that type is deleted first.
     */
    private static final int MAX_FAVORITE_PLACE_COUNT_DEFAULT_TYPE = 20;

    private Dao<FavoritePlaceData, Integer> favoriteDao = null;
    /**
     * Built on first use by getFavoritePlaceDataDao and set back to null by close.
     */
    private RuntimeExceptionDao<FavoritePlaceData, Integer> favoritePlaceRuntimeDao = null;

    public FavoritePlaceDaoHelper(Context context) {
        // The raw resource gives ORMLite its table configuration, so it does not have to scan
        // annotations at runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION,
                R.raw.favoriteplace_db_config);
    }

    // 调用此函数保存常用乘车地
    public void savePlace(FavoritePlaceData place) {
        // Places without a name or a type are dropped without any log.
        if (place == null || StringUtil.isEmpty(place.placeName)
                || StringUtil.isEmpty(place.type)) {
            return;
        }

        if ("试用".equals(place.placeName)) {
            return;
        }
        if(getFavoritePlaceDataDao() == null){
            return;
        }
       
        try {
            // 1.先判断有没有一样的记录
            Map< String, Object > checkExists = new HashMap< String, Object >();
            // The match uses exact coordinate values, so the same name at a slightly different
            // position counts as a new place.
            checkExists.put("placeName", place.placeName.trim());
            checkExists.put("latitude", place.latitude);
            checkExists.put("longitude", place.longitude);
            try{
                getFavoritePlaceDataDao().queryForFieldValues(checkExists);
            }catch( Exception e){
                Log.e(TAG, "get same favorite place error : " + e.getMessage());
            }           
            // An exception here skips the rest of the save; the outer catch only logs it.
            List< FavoritePlaceData > existsResultList = getFavoritePlaceDataDao().queryForFieldValues(checkExists);
            if (existsResultList == null || existsResultList.isEmpty()){
                QueryBuilder<FavoritePlaceData, Integer> builder = getFavoritePlaceDataDao().queryBuilder();
                Where< FavoritePlaceData , Integer > where = builder.where();
                where.eq("type", place.type); // 只针对这个类型的
                // Newest first, so the last element of the result is the oldest row of this type.
                builder.orderBy("gmtUpdate", false);
                PreparedQuery<FavoritePlaceData> preparedQuery = builder.prepare();
                List< FavoritePlaceData > resultList = null;
                try {
                    resultList = getFavoritePlaceDataDao().query(preparedQuery);
                } catch (Exception e) {
                    Log.e(TAG, "get target type all result error:" + e.getMessage());
                }

                // If the type query failed, resultList is null and the place is still inserted
                // without any limit check.
                if (resultList == null || resultList.size()  < MAX_FAVORITE_PLACE_COUNT_DEFAULT_TYPE )
                {
                    // 2.起点编辑地址是否超过了最大的个数
                    // 如果没有，插入
                    place.gmtUpdate = new Date();
                    getFavoritePlaceDataDao().create(place);
                }
                else
                {
                    // 如果超过了，删除最旧的记录后再插入
                    try
                    {
                        // Example: with 20 rows, index 19 is the oldest; deleting it and creating
                        // one keeps the count at 20. Only one row is removed, so a count already
                        // above 20 does not go down.
                        int totalCount = resultList.size();
                        int index = totalCount - 1;
                        FavoritePlaceData updateFavoritePlaceData = resultList.get(index);
                        if (updateFavoritePlaceData != null) 
                        {
                            getFavoritePlaceDataDao().delete(updateFavoritePlaceData);
                            place.gmtUpdate = new Date();
                            getFavoritePlaceDataDao().create(place);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "insert favoriteplace error : " + e.getMessage());
                    }
                }
            }
            else
            {
                if (SymeZaUtil.isDebug)
                {
                    Log.e(TAG, "has same favorite data");
                }
                // Only the first match is refreshed; the new gmtUpdate moves it to the front of
                // both read methods.
                FavoritePlaceData sameData = existsResultList.get(0);
                sameData.gmtUpdate = new Date();
                sameData.placeName = place.placeName.trim();
                sameData.latitude = place.latitude;
                sameData.longitude = place.longitude;
                sameData.type = place.type;
                getFavoritePlaceDataDao().update(sameData);
            }
        } catch (Exception ex) {
            // No failure reaches the caller, which cannot tell whether anything was saved.
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Rows whose latitude and longitude are both non-zero, newest first, or null if the DAO is
     * missing or the query throws.
     */
    public List<FavoritePlaceData> getPlaceHaveGPSInfo() {
        List<FavoritePlaceData> resultList = null;
        if(getFavoritePlaceDataDao()!=null){
            try {
                QueryBuilder<FavoritePlaceData, Integer> builder = getFavoritePlaceDataDao()
                        .queryBuilder();
                Where<FavoritePlaceData, Integer> where = builder.where();
                where.ne("latitude", 0);
                where.and();
                where.ne("longitude", 0);
                builder.orderBy("gmtUpdate", false);
                PreparedQuery<FavoritePlaceData> preparedQuery = where
                        .prepare();
                resultList = getFavoritePlaceDataDao().query(preparedQuery);
            } catch (Exception e) {
                Log.e(TAG, "getPlaceHaveGPSInfo error : " + e.getMessage());
            }
        }else{
            Log.e(TAG, "getFavoritePlaceDataDao is null!");
        }
        

        return resultList;
    };

    /**
     * Every row, newest first; the result is null, not an empty list, when the query fails.
     */
    public List<FavoritePlaceData> getAllPlace() {
        List<FavoritePlaceData> resultList = null;
        if(getFavoritePlaceDataDao()!=null){
            try {
                QueryBuilder<FavoritePlaceData, Integer> builder = getFavoritePlaceDataDao().queryBuilder();
                builder.orderBy("gmtUpdate", false);
                PreparedQuery<FavoritePlaceData> preparedQuery = builder.prepare();
                resultList = getFavoritePlaceDataDao().query(preparedQuery);
            } catch (Exception e) {
                Log.e(TAG, "getAllPlace error : " + e.getMessage());
            }
        }else{
            Log.e(TAG, "getFavoritePlaceDataDao is null!");
        }
        return resultList;
    };

    @Override
    public void onCreate(SQLiteDatabase database,
            ConnectionSource connectionSource) {
        try {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "oncreate");
            }
            // Uses the helper's own connectionSource field rather than the parameter.
            TableUtils.createTable(this.connectionSource, FavoritePlaceData.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // Rethrown unchecked so a failed table creation does not leave the app running without
            // a table.
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty: raising DATABASE_VERSION would call this and leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Checked-exception DAO, cached separately and not cleared by close.
     */
    public Dao<FavoritePlaceData, Integer> getDao() throws SQLException {
        if (favoriteDao == null) {
            favoriteDao = getDao(FavoritePlaceData.class);
        }
        return favoriteDao;
    }

    public RuntimeExceptionDao<FavoritePlaceData, Integer> getFavoritePlaceDataDao() {
        if (favoritePlaceRuntimeDao == null) {
            favoritePlaceRuntimeDao = getRuntimeExceptionDao(FavoritePlaceData.class);
            // With no object cache, each query builds fresh objects, so an instance a caller holds
            // is not shared with later results.
            favoritePlaceRuntimeDao.setObjectCache(false);

        }
        return favoritePlaceRuntimeDao;
    }

    /**
     * Close the database connections and drop the cached runtime DAO.
     */
    @Override
    public void close() {
        super.close();
        // Clearing it makes the next getFavoritePlaceDataDao call build a DAO on the new
        // connection.
        favoritePlaceRuntimeDao = null;
    }
    
}
