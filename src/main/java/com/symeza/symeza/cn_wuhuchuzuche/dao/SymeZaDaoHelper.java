/*
 * Keeps the app's login, user, call, task and setting state in a local SQLite database whose
 * tables are built from the string-array resource database_create when the database is first
 * created. Writes are UPDATE statements only and no method inserts rows, so each save changes
 * nothing unless matching rows already exist. Rows with a gmt_update column act as timed state:
 * reads that filter on gmt_update only see rows refreshed within the last hour. The "delete" and
 * logout methods therefore move gmt_update back in time rather than removing rows. Most methods
 * catch and log exceptions, returning an empty map, an empty string or nothing.
 */
package com.symeza.symeza.cn_wuhuchuzuche.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.SimpleCrypto;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SymeZaDaoHelper extends SQLiteOpenHelper {
	/**
	 * TAG for log
	 */
	private static final String TAG = "SymeZaDaoHelper";
	
	/**
	 * Database version
	 */
	public static final int CURRENT_VERSION = 1;
	
	/**
	 * Database name
	 */
	public static final String DB_NAME = "SymeZa";
	
	/**
	 * Android context
	 */
	private final Context mContext;
	
	/**
	 * Constructor
	 * @param context
	 */
	public SymeZaDaoHelper(Context context) {
		// A null cursor factory gives the default cursors, and the fixed version 1 means onUpgrade
		// runs only if CURRENT_VERSION is raised above the version already on the device.
		super(context, DB_NAME, null, CURRENT_VERSION);
		mContext = context;
	}
	
	/**
	 * getReadableDatabase opens the database if it is not open yet, so this may open it just to
	 * close it; any failure is only logged.
	 */
	public void closeDataBase() {
		try {
			getReadableDatabase().close();
		} catch (Exception e) {
			Log.e(TAG, "close database fail", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All create statements run in one transaction: if any statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back every table, and the
		// exception is only logged.
		db.beginTransaction();
		try {
			String[] sqles = mContext.getResources().getStringArray(R.array.database_create);			
			execSQLes(db, sqles);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "create db fail", e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Statements run in array order, so a statement that depends on another must come later in the
	 * resource; blank entries are skipped rather than passed to execSQL.
	 */
	private void execSQLes(SQLiteDatabase db, String[] sqles) {
		for (String sql : sqles) {
			if (!StringUtil.isEmpty(sql)) {
				db.execSQL(sql);
			}
		}
	}
	
	public void saveUserInfo(String userName, String password) {
		if ((userName == null) || (password == null))
			return;
		try {
			// There is no WHERE clause, so every row of user_info gets the same email and pw; with
			// no rows present, nothing is stored.
			String sql = "update user_info set email=?1, pw=?2;";
			String encodedPassword = "";
			// The password is encrypted with SimpleCrypto under a fixed key string before storage;
			// if encryption throws, the whole update is skipped and only logged.
			encodedPassword = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", password);
			Object[] bindArgs = {userName, encodedPassword};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "update user info fail : ", e);
		}
	}
	
	public Map<String, String> getUserInfo() {
		Map<String,String> rtn = new HashMap<String,String>();		
		try {
			String table = "user_info";
			// Only the first row is read, which matches the single-row use implied by the
			// unfiltered updates.
			Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String userName = cursor.getString(cursor.getColumnIndexOrThrow("email"));
				String password = cursor.getString(cursor.getColumnIndexOrThrow("pw"));
				// If decryption fails, the stored value is returned unchanged under "password", so
				// a caller can receive the encrypted text instead of the plain password.
				try {					
					password = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", password);
					rtn.put("password", password);
				} catch (Exception e) {
					Log.e(TAG, "get user info", e);
					rtn.put("password", password);
				}
				// A null email throws here, and the outer catch leaves the map with "password" but
				// no "userName".
				rtn.put("userName", userName.trim());				
			}
			// With no rows the map is returned empty, which callers see as no saved user.
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "get user info fail", e);
		}
		return rtn;
	}
	
	/**
	 * save call id into database
	 * @param calleeId
	 */
	public void saveCallInfo(String calleeId) {
		if (StringUtil.isEmpty(calleeId)) {
			return;
		}		
		// Stamping gmt_update with the current time makes the call id visible to getCallId for the
		// next hour.
		String sql = "update caller_info set call_id=?1, gmt_update=datetime('now');";
		Object[] bindArgs = {calleeId};
		try {			
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveCallInfo fail : ", e);
		}
	}
	
	/**
	 * Delete callinfo from database
	 */
	public void deleteCallerInfo() {		
		// The row is kept but aged two hours, past the one-hour window in getCallId, so the call
		// id reads as "" while its value stays in the table.
		String sql = "update caller_info set gmt_update=datetime('now', '-2 hours');";	
		try { getReadableDatabase().execSQL(sql); } 
		catch (Exception e) { Log.e(TAG, "saveCallInfo fail : ", e); }
	}
	
	/**
	 * Save task info into database
	 * @param taskId
	 * @param targetName
	 * @param targetId
	 * @param userType
	 * @param subUserType
	 */
	public void saveTaskInfo(String taskId, String targetName, String targetId, String userType, String subUserType) {
		// task_info rows are addressed by the pair user_type and sub_user_type; the update only
		// affects a row already present for that pair.
		String sql = "update task_info set task_id=?1, target_name=?2, target_id=?3, gmt_update=datetime('now') where user_type=?4 and sub_user_type=?5;";
		try {			
			Object[] bindArgs = {taskId, targetName, targetId, userType, subUserType};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveTaskInfo fail : ", e);
		}
	}
	
	/**
	 * Save the flag which indicate the user button has been pressed
	 * @param userType
	 * @param subUserType
	 */
	public void savePressStart(String userType, String subUserType) {
		// Sets the started flag to 'y' and refreshes gmt_update, which also restarts the row's
		// one-hour visibility in getTaskInfoUserType.
		String sql = "update task_info set is_press_started='y', gmt_update=datetime('now') where user_type=?1 and sub_user_type=?2;";
		try {			
			Object[] bindArgs = {userType, subUserType};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveTaskInfo fail : ", e);
		}
	}
	
	/**
	 * Save the flag to indicate the taks has been completed
	 * @param userType
	 * @param subUserType
	 */
	public void savePressComplete(String userType, String subUserType) {
		String sql = "update task_info set is_press_completed='y', gmt_update=datetime('now') where user_type=?1 and sub_user_type=?2;";
		try {			
			Object[] bindArgs = {userType, subUserType};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveTaskInfo fail : ", e);
		}
	}
	
	/**
	 * Save the flag which indicate the call task has been cancelled
	 * @param userType
	 * @param subUsertype
	 */
	public void saveCallCancel(String userType, String subUsertype) {
		String sql = "update task_info set is_call_cancel='y', gmt_update=datetime('now')  where user_type=?1 and sub_user_type=?2;";
		try {			
			Object[] bindArgs = {userType, subUsertype};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveTaskInfo fail : ", e);
		}
	}
	
	public void deleteTaskInfo(String userType, String subUserType) {
		// Flags return to 'n', the task id to '0' and the targets to empty, and gmt_update is aged
		// two hours so getTaskInfoUserType no longer returns this pair; getTaskInfoWithoutTimeOut
		// still matches it when asked for task id '0'.
		String sql = "update task_info set task_id='0', is_call_cancel='n', is_press_completed='n', is_press_started='n', target_name='', target_id='', gmt_update=datetime('now', '-2 hours') where user_type=?1 and sub_user_type=?2;";
		try {			
			Object[] bindArgs = {userType, subUserType};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveTaskInfo fail : ", e);
		}
	}
	
	public Map<String, String> getTaskInfoUserType(String userType, String subUserType) {
		Map<String,String> rtn = new HashMap<String,String>();		
		try {
			String table = "task_info";
			// Example: a row last updated at 10:00 is returned until 11:00, after which the map
			// comes back empty even though the row still holds its values.
			String selection = "gmt_update>datetime('now', '-1 hour') and user_type=?1 and sub_user_type=?2";
			String[] bindArgs = {userType, subUserType};
			Cursor cursor = getReadableDatabase().query(table, null, selection, bindArgs, null, null, null);			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
				String isPressStarted = cursor.getString(cursor.getColumnIndexOrThrow("is_press_started"));
				String isPressComleted = cursor.getString(cursor.getColumnIndexOrThrow("is_press_completed"));
				String isCallCancel = cursor.getString(cursor.getColumnIndexOrThrow("is_call_cancel"));
				String carType = cursor.getString(cursor.getColumnIndexOrThrow("driver_car_type"));
				String targetName = cursor.getString(cursor.getColumnIndexOrThrow("target_name"));
				String targetId = cursor.getString(cursor.getColumnIndexOrThrow("target_id"));				
				rtn.put("taskId", taskId);
				rtn.put("isPressStarted", isPressStarted);
				rtn.put("isPressComleted", isPressComleted);
				rtn.put("isCallCancel", isCallCancel);
				rtn.put("carType", carType);
				rtn.put("targetName", targetName);
				rtn.put("targetId", targetId);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "get task info error : ", e);
		}
		return rtn;
	}
	
	/**
	 * Unlike getTaskInfoUserType there is no time window here; the row must instead match the
	 * given task id, so expired or reset tasks are still found by id.
	 */
	public Map<String, String> getTaskInfoWithoutTimeOut(String userType, String subUserType, String taskID) {
		Map<String,String> rtn = new HashMap<String,String>();		
		try {
			String table = "task_info";
			String selection = "user_type=?1 and sub_user_type=?2 and task_id=?3";
			String[] bindArgs = {userType, subUserType, taskID};
			Cursor cursor = getReadableDatabase().query(table, null, selection, bindArgs, null, null, null);			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
				String isPressStarted = cursor.getString(cursor.getColumnIndexOrThrow("is_press_started"));
				String isPressComleted = cursor.getString(cursor.getColumnIndexOrThrow("is_press_completed"));
				String isCallCancel = cursor.getString(cursor.getColumnIndexOrThrow("is_call_cancel"));
				String carType = cursor.getString(cursor.getColumnIndexOrThrow("driver_car_type"));
				String targetName = cursor.getString(cursor.getColumnIndexOrThrow("target_name"));
				String targetId = cursor.getString(cursor.getColumnIndexOrThrow("target_id"));				
				rtn.put("taskId", taskId);
				rtn.put("isPressStarted", isPressStarted);
				rtn.put("isPressComleted", isPressComleted);
				rtn.put("isCallCancel", isCallCancel);
				rtn.put("carType", carType);
				rtn.put("targetName", targetName);
				rtn.put("targetId", targetId);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "get task info error : ", e);
		}
		return rtn;
	}
	
	public Map<String, String> getLoginStatus() {
		Map<String,String> rtn = new HashMap<String,String>();		
		try {
			String table = "login_info";
			// A login counts as active only while gmt_update is less than an hour old;
			// saveLoginStatusWithUserId refreshes it and logout ends it.
			String selection = "gmt_update>datetime('now', '-1 hour')";
			Cursor cursor = getReadableDatabase().query(table,
					null, selection, null, null, null, null);	
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
				String emailEncoded = cursor.getString(cursor.getColumnIndexOrThrow("email_encoded"));
				String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
				String userType = cursor.getString(cursor.getColumnIndexOrThrow("user_type"));
				String subUserType = cursor.getString(cursor.getColumnIndexOrThrow("sub_user_type"));
				rtn.put("userId", userId);
				rtn.put("emailEncoded", emailEncoded);
				rtn.put("key", key);
				rtn.put("userType", userType);
				rtn.put("subUserType", subUserType);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getLoginStatus fail : ", e);
		}
		return rtn;
	}
	
	public void saveLoginStatusWithUserId(String userId, String emailEncoded, String key, String userType, String subUserType) {
		// emailEncoded is the only value allowed to be empty; a missing id, key or type leaves the
		// previous login row untouched.
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(key) || StringUtil.isEmpty(userType) || StringUtil.isEmpty(subUserType)) {
			return;
		}
		if (SymeZaUtil.isDebug) Log.e(TAG, "saveLoginStatusWithUserId");
		String sql = "update login_info set user_id=?1, email_encoded=?2, key=?3, user_type=?4, sub_user_type=?5, gmt_update=datetime('now');";
		Object[] bindArgs = {userId, emailEncoded, key, userType, subUserType};
		try {			
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveLoginStatusWithUserId fail : ", e);
		}
	}
	
	public String getCallId() {
		String rtn = "";		
		try {
			String table = "caller_info";
			String selection = "gmt_update>datetime('now', '-1 hour')";
			Cursor cursor = getReadableDatabase().query(table,
					null, selection, null, null, null, null);	
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The result is "" when no row is within the hour, but it can be null if call_id
				// itself holds null.
				rtn = cursor.getString(cursor.getColumnIndexOrThrow("call_id"));				
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "get call id error : ", e);
		}
		return rtn;
	}
	
	public Map<String, String> getUserSetting() {
		Map<String,String> rtn = new HashMap<String,String>();		
		try {
			String table = "user_setting";
			Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String distMeasure = cursor.getString(cursor.getColumnIndexOrThrow("dist_measure"));
				String currency = cursor.getString(cursor.getColumnIndexOrThrow("currency"));
				rtn.put("distMeasure", distMeasure);
				rtn.put("currency", currency);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getUserSetting fail : ", e);
		}
		return rtn;
	}
	
	public void saveCurrency(String currency) {
		// No WHERE clause: every user_setting row gets this currency, and null is bound as SQL
		// NULL.
		String sql = "update user_setting set currency=?1;";
		Object[] bindArgs = {currency};
		try {
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveCurrency fail : ", e);
		}
	}
	
	public void saveDistMeasure(String distMeasure) {
		String sql = "update user_setting set dist_measure=?1;";
		Object[] bindArgs = {distMeasure};
		try {
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveCurrency fail : ", e);
		}
	}
	
	public void savePassword(String password) {
		String sql = "update user_info set pw=?1;";
		try {
			// Unlike saveUserInfo there is no null check first; any exception from encryption or
			// the update is caught and only logged.
			String encodedPassword = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", password);
			Object[] bindArgs = {encodedPassword};
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveCurrency fail : ", e);
		}
	}
	
	public void resetCallCancel(String userType, String subUserType) {
		// Clears only the cancel flag while refreshing gmt_update, so the task stays within the
		// one-hour window of getTaskInfoUserType.
		String sql = "update task_info set is_call_cancel='n',  gmt_update=datetime('now') where user_type=?1 and sub_user_type=?2;";
		Object[] bindArgs = {userType, subUserType};
		try {
			getReadableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Log.e(TAG, "saveCurrency fail : ", e);
		}
	}
	
	/**
	 * Reads gmt_update from the first row of test2 and parses it with the pattern below, without
	 * returning the result; the query and moveToFirst sit outside the try, so their exceptions
	 * reach the caller.
	 */
	public void getInfo() {
		String table = "test2";
		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);
		cursor.moveToFirst();
		try {
			String temp = cursor.getString(cursor.getColumnIndexOrThrow("gmt_update"));
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");
			formatter.parse(temp);
			cursor.close();
		} catch (Exception e) {
			Log.e("ABC", e.toString(), e);
		}
	}
	
	public void logout() {
		// Setting gmt_update to exactly one hour ago fails the strict "greater than" test in
		// getLoginStatus, so the login reads as expired at once while its values stay stored.
		String sql = "update login_info set gmt_update=datetime('now', '-1 hour');";
		try {
			getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, "logout fail : ", e);
		}
	}


	/**
	 * The body is empty, so raising CURRENT_VERSION changes no tables on devices that already have
	 * the database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	
}
