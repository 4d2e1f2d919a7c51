/*
 * Base TabActivity that locks tab screens to portrait and bundles helpers for dialogs, toasts,
 * phone calls, a wake lock and cached province and city. Its lifecycle callbacks write the static
 * CONTENT_STATUS (2 after create or resume, 1 after pause, 0 after destroy). Because that field is
 * shared by every instance, the last callback of any subclass wins. The keep-screen-on window flag
 * is set on resume only for user type 2 when SymeZaUtil.isAuthenticationTaxi() is true, and is
 * cleared in the other resume cases. Pause and destroy clear it unless the user type is not 1 and
 * isAuthenticationTaxi() is true.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressModel;

public class BaseTabActivity extends TabActivity{

	public String TAG = getClass().getSimpleName();
	
	public boolean hasPaused;
	// 进度条
	public ProgressDialog progressDialog;
	// 点亮屏幕WakeLock
	private WakeLock mWakeLock;
	
	public static int CONTENT_STATUS = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CONTENT_STATUS = 2;
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	protected void onPause() {
		if(SymeZaUtil.userModel == null){
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			if(1 == SymeZaUtil.userModel.getUserType()){
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				// 正在抢单的时候，设置屏幕常亮
				if(!SymeZaUtil.isAuthenticationTaxi()){
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
		
		super.onPause();
		CONTENT_STATUS = 1;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (SymeZaUtil.userModel == null) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			if(2 == SymeZaUtil.userModel.getUserType()){
				if(SymeZaUtil.isAuthenticationTaxi()){
					this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}else{
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		
		CONTENT_STATUS = 2;
		
	}

	@Override
	protected void onDestroy() {
		
		if(SymeZaUtil.userModel == null){
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			if(1 == SymeZaUtil.userModel.getUserType()){
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				if(!SymeZaUtil.isAuthenticationTaxi()){
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
		
		super.onDestroy();
		
		CONTENT_STATUS = 0;
		
	}
	
	public void startSymeZa(){
		
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), SymeZa.class);
		// CLEAR_TOP finishes any activities that sit above an existing SymeZa in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		
	}
	
	/**
	 * 获取点亮屏幕的锁
	 */
	public void acquireWakeLock() {
		// Creates and acquires the lock only while mWakeLock is null, so repeated calls do not
		// stack. SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, until releaseWakeLock.
		if (mWakeLock == null) { 
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					this.getClass().getSimpleName());
			mWakeLock.acquire();
		}
	}
	
	public void releaseWakeLock() {
		// Nulling the field after release lets the next acquireWakeLock create a fresh lock.
		if (mWakeLock != null && mWakeLock.isHeld()) { 
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	/**
	 * 显示进度条
	 * 
	 * @param title
	 * @param message
	 */
	public void showProgressDialogWithMessage(int title, int message) {
		
		// Indeterminate and cancelable are both true, so Back dismisses it; the field holds only
		// the newest dialog, which is the one hiddenProgressDialog closes.
		progressDialog = ProgressDialog.show(this, getResources().getString(title),
				getResources().getString(message), true, true);
	}
	
	/**
	 * 显示可取消进度条
	 * 
	 * @param title
	 * @param message
	 */
	public void showProgressDialogWithMessageCancelable(int title, int message) {
		
		// Same arguments as showProgressDialogWithMessage, so the two behave alike.
		progressDialog = ProgressDialog.show(this, getResources().getString(title),
				getResources().getString(message), true, true);
		
	}
	
	/**
	 * 隐藏进度条
	 */
	public void hiddenProgressDialog() {
		
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 显示提示信息
	 * 
	 * @param message
	 * @param time
	 */
	public void showMessage(int message, int time) {
		// message is a string resource id and time a Toast duration such as Toast.LENGTH_SHORT;
		// the toast is centred on screen.
		Toast toast = Toast.makeText(this.getApplicationContext(), message, time);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// 打电话
		public void callToTarget(String target) {
			try {
				// ACTION_CALL places the call at once instead of opening the dialer and needs the
				// CALL_PHONE permission; NEW_TASK starts the call screen in its own task. Failures
				// such as a missing permission are logged, not rethrown.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ target));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		public boolean checkHasExpire(String result){
			
			// Looks for the server's not-logged-on marker at an index above 0, so for
			// "<r>mobileapp.user.unlogon" it returns true (index 3); result must be non-null.
			if(result.indexOf("mobileapp.user.unlogon")>0){
				return true;
			}
			
			return false;
			
		}
		
		public void getMyAddressFromLocalCache(){
			try {
				// Reads province and city from private preferences, each defaulting to an empty
				// string. It copies them into the shared Content.myAddressModel, creating it if
				// absent. Exceptions are only logged.
				SharedPreferences sharedPreferences = this.getSharedPreferences("PROVINCE_AND_CITY_SHARED_PREFERENCE", Context.MODE_PRIVATE);
				if (sharedPreferences != null) {
					String province,city;
					province = sharedPreferences.getString("province", "");
					city = sharedPreferences.getString("city", "");
					if (Content.myAddressModel == null) {
						Content.myAddressModel = new MyAddressModel();
					}
					Content.myAddressModel.province = province;
					Content.myAddressModel.city = city;
					if(SymeZaUtil.isDebug){
						Log.i(TAG, "Content.myAddressModel.province : "+Content.myAddressModel.province+", Content.myAddressModel.city : "+Content.myAddressModel.city);
					}
				}
			}catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		/****
		 * 网络请求超时或者系统错误显示
		 */
		public void showTimeoutOrSystemError(){
			// Builds a dialog with a title, a message and a single OK button that only dismisses
			// it; showAlertWithMessage does the same with a caller-supplied message resource.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.remind);
			builder.setMessage(R.string.request_time_out_or_system_error);
			builder.setPositiveButton(R.string.sure, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}
		
		public void showAlertWithMessage(int message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.remind);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.sure, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
		}
		
		
	
}
