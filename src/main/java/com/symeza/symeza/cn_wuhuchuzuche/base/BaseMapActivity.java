/*
 * Base map screen that other activities extend to share login-session handling and common UI
 * helpers. onCreate prepares the map manager, restores the user model from a private file when
 * none is in memory, locks portrait orientation, registers a logout broadcast receiver and loads
 * the cached province and city. When a logout broadcast arrives, the receiver sets
 * mReceievedUnlogin; showLoginTimeoutAlert shows a relogin dialog at once if the screen is active,
 * or on the next onResume if it is paused. onResume and onPause set or clear keep-screen-on by
 * user type, and onPause also saves the user model to the file, at most once per 15 seconds.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressModel;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ConstUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Date;

public class BaseMapActivity extends MapActivity implements View.OnTouchListener	{

	/**
	 * Uses the runtime subclass's simple name, so log lines name the concrete screen.
	 */
	public String TAG = getClass().getSimpleName();
	public MapView mapView;
    public ProgressDialog progressDialog;
    public int defaultMapSize = 16;
	
    private SymeZaDaoHelper dao;
    
    public boolean hasPaused;
    
    /**
     * Set true in onPause and false in onResume; showLoginTimeoutAlert reads it to decide whether
     * the relogin dialog can be shown now.
     */
    private boolean isOnPaused = false;
    /**
     * Set by the logout receiver and read by showLoginTimeoutAlert.
     */
    private boolean mReceievedUnlogin = false;
    
    private LogoutSocketEventReceiever mLogoutSocketEventReceiever;
    public AlertDialog mBaseAlertDialog;
    
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * Clears the session: disconnects the shared socket, then opens a fresh DAO only to call
     * logout and close it.
     */
    private void deleteLoginStatus() {
		
		//断开socket连接
		CoreService.socketStatic.disconnect();
		
		dao = new SymeZaDaoHelper(getApplicationContext());
    	if (dao != null) {
    		dao.logout();
    		dao.close();
    		dao = null;
    	}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		((SymeZaApplication)getApplication()).initMapManager();
		
		// Reads the file only when no model is in memory, so a model already set by an earlier
		// screen is kept.
		if (null == SymeZaUtil.userModel) {
			getFileUserModel();
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Paired with removeLogoutEventReceiever in onDestroy, so the receiver lives from creation
		// to destruction.
		initLogoutEventReceiever();
		
		getMyAddressFromLocalCache();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isOnPaused = false;
		
		// Shows a relogin dialog for a logout broadcast that arrived while the screen was paused.
		showLoginTimeoutAlert();
		
         // Screen stays on only for user type 2 when SymeZaUtil.isAuthenticationTaxi() is true; no
         // user, other types and unauthenticated taxis clear the flag.
         if (null == SymeZaUtil.userModel) {
            	//无用户cache
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
            if (2 == SymeZaUtil.userModel.getUserType()) {
            	if (SymeZaUtil.isAuthenticationTaxi()) {
            		//已认证的出租车保持屏幕常亮
            		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	} else {
            		//用户未认证
            		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	}
            } else {
            	//其他用户类型
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
		
	}
	
	@Override
	protected void onPause() {
		
		isOnPaused = true;
		
		// Clears keep-screen-on for no user or type 1; other types keep it only when the taxi is
		// authenticated.
		if (null == SymeZaUtil.userModel) {
    		//无用户
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        if (1 == SymeZaUtil.userModel.getUserType()) {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	//已认证的出租车保持屏幕常亮
        	if (!SymeZaUtil.isAuthenticationTaxi()) {
        		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	}
        }
        }
		
        
        // Records when the user left the app, before the model is saved.
        SymeZaUtil.last_in_app_time = new Date().getTime();
        saveFileUserModel();
		super.onPause(); 
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		removeLogoutEventReceiever();
	}
	
	public void saveFileUserModel() {
		
		if (SymeZaUtil.isLogined()) {
			
			// Skips the save when the last one was under 15000 ms ago. Example: last save at
			// 100000, pause at 110000, difference 10000, no write. The timestamp is static, so
			// saves from every screen share the limit.
			if (new Date().getTime() - ConstUtil.SAVE_USER_FILE_LAST_TIME < 15000) {
				if (SymeZaUtil.isDebug) Log.e(TAG, "not saveFileUserModel");
			} else {
				if (SymeZaUtil.isDebug) Log.e(TAG, "saveFileUserModel");
				FileOutputStream fos;
				ObjectOutputStream oos;
				try {
					File extDir = getFilesDir();
				    // Hidden file in the app's private files dir; getFileUserModel and
				    // deleteFileUserModel build the same name.
				    String file = "." + getPackageName() + ".prum.m";
					File f = new File(extDir, file);
				    
					 // Writes only to an existing file; getFileUserModel creates it on first read.
					 if (null == f || !f.exists() || !f.canWrite()) {
						 return;
					 }
					 
					 fos = new FileOutputStream(f);
					 oos	= new ObjectOutputStream(fos);
					 oos.writeObject(SymeZaUtil.userModel);
					 // A trailing null follows the model; the reader reads only the first object.
					 oos.writeObject(null);
					 oos.flush();
					 fos.close();
					 
					 // Updated only after a write succeeds, so a failed save does not delay the
					 // next try.
					 ConstUtil.SAVE_USER_FILE_LAST_TIME = new Date().getTime();
					 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
			}
			
		}
		
	}
	
	/**
	 * Sets SymeZaUtil.userModel to the model in the file, or to null when the file is new,
	 * unreadable or holds a model with an empty key.
	 */
	public void getFileUserModel() {
		
		FileInputStream fis;
		ObjectInputStream ois;
		UserModel usermodel = null;
		try {
			File extDir = getFilesDir();
		    String file = "." + getPackageName() + ".prum.m";
		    
			File f = new File(extDir, file);
			if (null == f || !f.exists()) {
				
				// A newly created file is empty, so the ObjectInputStream constructor throws
				// EOFException, an IOException caught below, and the model stays null.
				if (f.createNewFile()) {
					if (null != f && f.exists()) {
						if (SymeZaUtil.isDebug) Log.e(TAG, "user file is created");
						
						fis = new FileInputStream(f);
						ois	= new ObjectInputStream(fis);
						usermodel = (UserModel)ois.readObject();
						
						if (usermodel == null){
						} else if (StringUtil.isEmpty(usermodel.getKey())) {
							usermodel = null;
						}
						fis.close();
					 }
				}
				
			} else {
				
				if (SymeZaUtil.isDebug) Log.e(TAG, "user file exist");
				fis = new FileInputStream(f);
				ois	= new ObjectInputStream(fis);
				
				
				usermodel = (UserModel)ois.readObject();
				// A model with an empty key counts as logged out.
				if (usermodel == null) {
				} else if (StringUtil.isEmpty(usermodel.getKey())) {
					usermodel = null;
				}
				
				fis.close();
				
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Assigned even after an exception, so a failed read leaves userModel null.
		SymeZaUtil.userModel = usermodel;
		
	}

	/**
	 * Overwrites the file with a new UserModel and a trailing null instead of deleting it, so the
	 * file still exists for saveFileUserModel. It first resets the socket URL parameters.
	 */
	public void deleteFileUserModel() {
		FileOutputStream fos;
		ObjectOutputStream oos;
		
		SymeZaUtil.resetChangeSocketUrlParams();
		
		try {
			File extDir = getFilesDir();
		    String file = "." + getPackageName() + ".prum.m";
			File f =new File(extDir, file);
			
			if (null != f && f.exists()) {
				 fos = new FileOutputStream(f);
				 oos	= new ObjectOutputStream(fos);
				 oos.writeObject(new UserModel());
				 oos.writeObject(null);
				 oos.flush();
				 fos.close(); 
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void initLogoutEventReceiever() {
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.symeza.symeza.cn_wuhuchuzuche.socket_logout");
    	mLogoutSocketEventReceiever = new LogoutSocketEventReceiever();
    	// Only senders that hold Content.SOCKET_EVENT_PERMISSION can deliver this broadcast.
    	registerReceiver(mLogoutSocketEventReceiever, intentFilter, Content.SOCKET_EVENT_PERMISSION, null);
	}
	
	private void removeLogoutEventReceiever() {
    	if (mLogoutSocketEventReceiever != null) {
    		unregisterReceiver(mLogoutSocketEventReceiever);
    		mLogoutSocketEventReceiever = null;
    	}
	}
	
	private void showLoginTimeoutAlert() {
		
		// When paused, nothing is shown here; the flag stays set for onResume.
		if (mReceievedUnlogin && !isOnPaused) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.remind);
    		builder.setMessage(R.string.unlogin_relogin_tip);
    		// Not cancelable: the only way out is to log out and return to SymeZa.
    		builder.setCancelable(false);
    		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				
    				 dialog.dismiss();
    				 
    				 // The session is cleared before the SymeZa screen is started.
    				 deleteLoginStatus();
                     startSymeZa();
    			}
    		});
    		builder.create().show();
    		
		}
	}
	
	/**
	 * Creates and acquires only when no lock is held by this field; releaseWakeLock nulls it, so a
	 * later call makes a new lock.
	 */
	public void acquireWakeLock() {
		if (mWakeLock == null) {
        	PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getSimpleName());
        	mWakeLock.acquire();
        }
	}
	
	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
	}
	
	public void startSymeZa() {
    	Intent intent = new Intent();
    	intent.setClass(getApplicationContext(), SymeZa.class);
    	// Removes any activities above an existing SymeZa instance in the task.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
	
	/**
	 * Empty hook for subclasses to override.
	 */
	public void setMyAddressFromSearchListener(String addressName) {
		
	}
	
	public void getPoiFromSearchListener(MKPoiResult result, int type, int iError) {
		
	}
	
	/**
	 * Dismisses any earlier dialog first so progressDialog references only one. The dialog is
	 * indeterminate and cancelable.
	 */
	public void showProgressDialogWithMessage(int title,int detail){
		hiddenProgressDialog();
		progressDialog=ProgressDialog.show(this, getResources().getString(title), getResources().getString(detail),true,true);
	}
	
	/**
	 * Same flags as showProgressDialogWithMessage: indeterminate and cancelable.
	 */
	public void showProgressDialogWithMessageCancelable(int title,int detail){
		hiddenProgressDialog();
		progressDialog=ProgressDialog.show(this, getResources().getString(title), getResources().getString(detail),true,true);
	}
	
	public void hiddenProgressDialog(){
		// Any exception from hide or dismiss is logged rather than thrown.
		if(progressDialog!=null){
			try{
				progressDialog.hide();
				progressDialog.dismiss();
			}catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			
		}
	}
	
	/**
	 * time is passed to Toast as its duration, such as Toast.LENGTH_SHORT.
	 */
	public void showMessage(int messageId,int time){
		
		Toast t=  Toast.makeText(getApplicationContext(), messageId, time);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	public void callToTarget(String phone){
			
		try{
			
			// ACTION_CALL places the call directly; any failure to start it is caught and logged.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(i);
			
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dims the pressed view to alpha 150 on ACTION_DOWN and sets 250 on any other action.
		// ImageButton prefers its drawable, else its background.
		if(v instanceof Button){
			Button b = (Button)v;
			if(b.getBackground()!=null){
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					b.getBackground().setAlpha(150);
				} else {
					b.getBackground().setAlpha(250);
				}
				b.invalidate();
			}
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if(ib.getDrawable()!=null){
				try{
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						ib.getDrawable().setAlpha(150);
					}else{
						ib.getDrawable().setAlpha(250);
					}
					ib.invalidate();
				}catch (Exception e) {
					Log.e(TAG, "image button press effect error : " + e.getMessage());
				}
			}else if(ib.getBackground()!=null){
				try{
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						ib.getBackground().setAlpha(150);
					}else{
						ib.getBackground().setAlpha(250);
					}
					ib.invalidate();
				}catch (Exception e) {
					Log.e(TAG, "image button press effect error : " + e.getMessage());
				}
			}
		}
	
		// Returns false so the view still handles the touch and its click.
		return false;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public boolean checkHasExpire(String result) {
    	  // True only when the marker starts after index 0, e.g. "x mobileapp.user.unlogon" gives
    	  // index 2. A null result throws NullPointerException.
    	  return result.indexOf("mobileapp.user.unlogon") > 0;
    }
	
	public void getMyAddressFromLocalCache() {
		try {
			// Missing keys yield "", so the shared address model always ends with non-null
			// strings.
			SharedPreferences sp = getSharedPreferences("PROVINCE_AND_CITY_SHARED_PREFERENCE", Context.MODE_PRIVATE);
			if (sp != null) {
				String province = sp.getString("province", "");
				String city = sp.getString("city", "");
				
				if (null == Content.myAddressModel) {
					Content.myAddressModel = new MyAddressModel();
				}
				
				Content.myAddressModel.province = province;
				Content.myAddressModel.city = city;
				
				if (SymeZaUtil.isDebug) Log.i(TAG, "Content.myAddressModel.province : " + Content.myAddressModel.province + ", Content.myAddressModel.city : " + Content.myAddressModel.city);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 显示请求超时或系统错误的对话框
	 * */
	public void showTimeoutOrSystemError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void showAlertWithMessage(int messageId) {
		// Dismisses the previous base alert so only one is open through this field.
		if (mBaseAlertDialog != null) {
			mBaseAlertDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.remind);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		mBaseAlertDialog = builder.create();
		mBaseAlertDialog.show();
	}
	
	public void showAlertWithMessage(String message) {
		if (mBaseAlertDialog != null) {
			mBaseAlertDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.remind);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		mBaseAlertDialog = builder.create();
		mBaseAlertDialog.show();
	}
	
	/**
	 * Listens for the socket logout action registered in initLogoutEventReceiever.
	 */
	private class LogoutSocketEventReceiever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent == null) {
	    		return;
	    	}
			
			String action = intent.getAction();
			
			if (SymeZaUtil.isDebug) Log.i(TAG, "LogoutSocketEventReceiever event : " + action);
			
			// 页面暂停时只记录，onResume的时候显示对话框
			
			if ("com.symeza.symeza.cn_wuhuchuzuche.socket_logout".equals(action)) {
				// The flag is set before the call, so a paused screen still shows the dialog on
				// onResume.
				mReceievedUnlogin = true;
				showLoginTimeoutAlert();
			}
			
		}
		
	}
	
}
