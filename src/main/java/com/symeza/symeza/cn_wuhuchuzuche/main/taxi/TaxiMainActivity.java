/*
 * Hosts the taxi side's four-tab screen and keeps the background CoreService running while it is
 * in use. onCreate records taxi as the last login type, builds the tabs from a fixed list of
 * intents, starts the service, registers a receiver for the task-canceled broadcast, and,
 * depending on the user model's task type and status, immediately opens one of the real-time
 * activities. onResume and onPause pair up around a wake lock, the mask button's visibility, and a
 * Timer that stops the service some time after the screen is left. The mask button, the tab host
 * and the timer are the state shared across these callbacks.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreMainViewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiOnRoadActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiRatingActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiTaskPersonActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaxiMainActivity extends BaseTabActivity implements TabHost.OnTabChangeListener, View.OnClickListener{

	/**
	 * These indices serve three roles: tab spec ids (through String.valueOf), positions in
	 * mItemIntentes, and child positions in the tab widget. The order in initItemIntentes must
	 * therefore match them.
	 */
	private static final int TAB_ARROUND_SERVICE = 0;
	private static final int TAB_REAL_TIME = 1;
	private static final int TAB_ORDER_TAXI = 2;
	private static final int TAB_MORE = 3;
	
	private TabHost mTabHost;
	/**
	 * Built once on first use. Index i holds the content intent for tab i.
	 */
	private List<Intent> mItemIntentes;
	/**
	 * Null until the first pause. After that, each pause replaces it with a new Timer.
	 */
	private Timer disconnectSocketTimer;
	/**
	 * Shown while the user model carries a task type, with one exception (type "2" with status
	 * "5"). A click on it always forces the real-time tab.
	 */
	private Button mMaskBtn;
	
	private SocketEventReceiver mSocketEventReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        
		setContentView(R.layout.taxi_main_view);
		
		mMaskBtn = (Button)findViewById(R.id.taxi_main_view_mask_btn);
		mMaskBtn.setOnClickListener(this);
		
		// Mode 0 is the private mode. commit writes synchronously, and a failure is only logged,
		// so creation goes on either way.
		SharedPreferences sp = getSharedPreferences("lastlogintypefile", 0);
		try {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("lastlogintypekey", "lastloginbytaxikey");
			edit.commit();
		} catch (Exception e) {
			Log.e(TAG, "sp edit putstring");
		}
        // The tab host must be fetched before initTabSpec adds tabs to it. The listener is
        // attached afterwards, so the setCurrentTab call inside initTabSpec does not reach
        // onTabChanged; that is why tab 1 is styled by hand there.
        mTabHost = getTabHost();
        initTabSpec();
        mTabHost.setOnTabChangedListener(this);
        
        // Runs on every creation. Starting a service that is already running delivers another
        // start command rather than a second instance.
        startCoreService();
        
        //接受socket事件
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled");
		mSocketEventReceiver = new SocketEventReceiver();
		// Only senders holding Content.SOCKET_EVENT_PERMISSION can reach this receiver. It is
		// unregistered in onDestroy.
		registerReceiver(mSocketEventReceiver, intentFilter, Content.SOCKET_EVENT_PERMISSION, null);
		
        // Redirection happens only for type "1" with a non-empty status. Status "0" opens OnRoad
        // with "01" if an arrive-start-point time is set and "00" otherwise. Status "1" opens
        // TaskPerson, and "5" opens Rating. Any other status, or any other type, leaves the user
        // on the tabs.
        if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus()) && "1".equals(SymeZaUtil.userModel.getV2TaskType())) {
			if("0".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
				if(!StringUtil.isEmpty(SymeZaUtil.userModel.getArriveStartPointTime())) {
					Intent i = new Intent(getApplicationContext(), RealTimeForTaxiOnRoadActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("", "01");
					i.putExtra("has_model_string", false);
					startActivity(i);
				}
				else {
					Intent i = new Intent(getApplicationContext(), RealTimeForTaxiOnRoadActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("", "00");
					i.putExtra("has_model_string", false);
					startActivity(i);
				}
					
			}	
			else if("2".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
				Log.e(TAG, "have error, should not goto this activity");
			}
			else if("1".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
				Intent i = new Intent(getApplicationContext(), RealTimeForTaxiTaskPersonActivity.class); 
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("", "1");
				i.putExtra("has_model_string", false);
				startActivity(i);
			}
			else if("5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
				Intent i = new Intent(getApplicationContext(), RealTimeForTaxiRatingActivity.class); 
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("", "2");
				i.putExtra("has_model_string", false);
				startActivity(i);
			}
		}
		
	}

	private void startCoreService() {
		if(SymeZaUtil.isDebug) {
			Log.i(TAG, "startCoreService");
		}
		Intent i = new Intent(getApplicationContext(),CoreService.class);
    	startService(i);
	}
	private void stopCoreService() {
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent i = new Intent(getApplicationContext(), CoreService.class);
		stopService(i);
	}
	
	/**
	 * Timer(false) runs on a non-daemon thread, which hands stopCoreService to the UI thread, since
	 * it changes the window's flags. The int product overflows past about 35,791 minutes.
	 */
	private void disconnectSocketAfterSeveralMin(int minutes) {
		// Cancelling first guarantees that at most one stop is ever pending, however many times
		// the screen pauses.
		stopDisconnectSocketTimer();
		disconnectSocketTimer = new Timer(false);
		disconnectSocketTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						stopCoreService();
					}
				});
			}
		}, minutes*60*1000);
	}
	
	/**
	 * The field is not reset to null. A later call therefore cancels an already-cancelled Timer,
	 * which Timer accepts without error.
	 */
	private void stopDisconnectSocketTimer() {
		if(disconnectSocketTimer!=null) {
			disconnectSocketTimer.cancel();
			disconnectSocketTimer.purge();
		}
	}
	
	@Override
	protected void onResume() {
		
		
		super.onResume();
		// This wake lock is acquired even when the check below finishes the activity. It is
		// released again in onPause and onDestroy.
		acquireWakeLock();
		if(!SymeZaUtil.isAuthenticationTaxi()) {
			finish();
		}
		else {
			// Every notification posted by the app is cleared on each resume.
			NotificationManager nomanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nomanager.cancelAll();
			
			if(SymeZaUtil.isLogined()) {
				// This cancels the stop scheduled by the last onPause, so CoreService keeps
				// running.
				stopDisconnectSocketTimer();
				//判断是否显示黑色蒙版
				if(StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskType())) {
					mMaskBtn.setVisibility(View.INVISIBLE);
				}
				else if("2".equals(SymeZaUtil.userModel.getV2TaskType())) {
					if(!"5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
						mMaskBtn.setVisibility(View.VISIBLE);
					}
					else {
						mMaskBtn.setVisibility(View.INVISIBLE);
					}
				}
				else {
					mMaskBtn.setVisibility(View.VISIBLE);
				}
			}
			else {
				finish();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
		// 8*60 = 480 minutes, so the core service is stopped 480*60*1000 = 28,800,000 ms (eight
		// hours) after leaving the screen unless onResume cancels the timer first. Each pause
		// replaces a pending Timer with a new one, and onDestroy cancels the one left.
		disconnectSocketAfterSeveralMin(8*60);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is non-null whenever onCreate got past its registration.
		if(mSocketEventReceiver != null) {
			unregisterReceiver(mSocketEventReceiver);
		}
		releaseWakeLock();
		// The screen-on flag is also cleared here, because stopCoreService only runs if the timer
		// fires.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopDisconnectSocketTimer();
	}

	/** 
	 * 加载所有tab
	 */
	private void initTabSpec() {
		// The intents must exist before the loop reads mItemIntentes.get(i). The string array may
		// therefore hold at most four names, one per intent.
		initItemIntentes();
		
		// The tab count is taken from the length of the string array, not from the size of the
		// intent list.
		final int count = getTabItemCount();
		String tabName[] = getResources().getStringArray(R.array.v2_taxi_tabbar_item);
		for(int i = 0; i < count; i++) {
			View tabItem = this.getLayoutInflater().inflate(R.layout.taxi_tab_host_item, null);
			TextView label = (TextView) tabItem.findViewById(R.id.taxi_tab_host_item_label);
			label.setText(tabName[i]);
			
			ImageView yellowImage = (ImageView)tabItem.findViewById(R.id.taxi_tab_host_item_selected_image);
			ImageView img = (ImageView) tabItem.findViewById(R.id.taxi_tab_host_item_img);
			
			// Tab 1 starts selected. Its label keeps the layout's default color, because only
			// setFocusTabItem sets label colors.
			if(i == 1) {
				setImgForTabbar(img, i, true);
				RelativeLayout bg = (RelativeLayout)tabItem.findViewById(R.id.taxi_tab_host_item_bg);
				bg.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_black_color));
				yellowImage.setVisibility(View.VISIBLE);
			}
			else {
				setImgForTabbar(img, i, false);
				yellowImage.setVisibility(View.INVISIBLE);
			}
			
			// The tab id is the index as text. onTabChanged parses it back into an int.
			String tabIcateId = String.valueOf(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabIcateId);
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(mItemIntentes.get(i));
			mTabHost.addTab(tabSpec);
		}
		
		mTabHost.setCurrentTab(TAB_REAL_TIME);
	}
	
	private void initItemIntentes() {
		if (mItemIntentes == null) {
			// The order is around-service, real-time, order-taxi, more, matching
			// TAB_ARROUND_SERVICE through TAB_MORE.
			mItemIntentes = new ArrayList();
			Intent intent = new Intent(getApplicationContext(), ArroundServiceMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mItemIntentes.add(intent);
			
			Intent realIntent = new Intent(getApplicationContext(), RealTimeForTaxiMainActivity.class);
			realIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mItemIntentes.add(realIntent);
			
			Intent realIntent2 = new Intent(getApplicationContext(), OrderTaxiForDriverListActivity.class);
			realIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mItemIntentes.add(realIntent2);
			
			Intent realIntent3 = new Intent(getApplicationContext(), MoreMainViewActivity.class);
			realIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mItemIntentes.add(realIntent3);
		}
	}
	private int getTabItemCount() {
		String tabName[] = getResources().getStringArray(R.array.v2_taxi_tabbar_item);
		final int count = tabName.length;
		return count;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// initTabSpec only produces ids "0" to "count-1". Values 0 to 3 restyle the matching tab,
		// and anything else does nothing.
		int currentTabId = Integer.valueOf(tabId);
		switch (currentTabId) {
			case TAB_ARROUND_SERVICE:
				setFocusTabItem(TAB_ARROUND_SERVICE);
				break;
			case TAB_REAL_TIME:
				
				setFocusTabItem(TAB_REAL_TIME);
				break;
			case TAB_ORDER_TAXI:
				setFocusTabItem(TAB_ORDER_TAXI);
				break;
			case TAB_MORE:
				setFocusTabItem(TAB_MORE);
				break;
			default:
		}
	}
	private void setFocusTabItem(int tabId) {
		// Every indicator is restyled: the selected index gets the black background, white label,
		// visible marker and pressed icon, and all others get gray with the normal icon.
		final int count = mTabHost.getTabWidget().getChildCount();
		for(int x = 0 ; x < count; x++) {
			View v = mTabHost.getTabWidget().getChildTabViewAt(x);
			if(x==tabId) {
				RelativeLayout bg = (RelativeLayout)v.findViewById(R.id.taxi_tab_host_item_bg);
				bg.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_black_color));
				TextView label = (TextView)v.findViewById(R.id.taxi_tab_host_item_label);
				label.setTextColor(getResources().getColor(R.color.tab_host_text_white_color));
				ImageView yellowImage = (ImageView)v.findViewById(R.id.taxi_tab_host_item_selected_image);
				yellowImage.setVisibility(View.VISIBLE);
				
				ImageView img = (ImageView) v.findViewById(R.id.taxi_tab_host_item_img);
				setImgForTabbar(img,x,true);
			}
			else {
				RelativeLayout bg = (RelativeLayout)v.findViewById(R.id.taxi_tab_host_item_bg);
				bg.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_gray_color));
				TextView label = (TextView)v.findViewById(R.id.taxi_tab_host_item_label);
				label.setTextColor(getResources().getColor(R.color.tab_host_text_gray_color));
				ImageView yellowImage = (ImageView)v.findViewById(R.id.taxi_tab_host_item_selected_image);
				yellowImage.setVisibility(View.INVISIBLE);
				
				ImageView img = (ImageView) v.findViewById(R.id.taxi_tab_host_item_img);
				setImgForTabbar(img,x,false);
			}
		}
	}
	/**
	 * 切换到订单tab，供其他界面调用
	 */
	public void setOrderTab() {
		// Styling comes before switching. The switch then fires onTabChanged, which repeats the
		// same styling.
		setFocusTabItem(TAB_ORDER_TAXI);
		mTabHost.setCurrentTab(TAB_ORDER_TAXI);
	}
	//根据当前tab显示选定图片
	private void setImgForTabbar(ImageView img, int tabId, boolean isActive) {
		// Starts at -1 so that any tabId outside 0 to 3 ends in the small_mask image.
		int id = -1;
		switch (tabId) {
			case TAB_ARROUND_SERVICE:
				if(isActive) {
					id = R.drawable.v2_arround_pressed;
				}
				else {
					id = R.drawable.v2_arround_normal;
				}
				break;
			case TAB_REAL_TIME:
				if(isActive) {
					id = R.drawable.v2_real_pressed;
				}
				else {
					id = R.drawable.v2_real_normal;
				}
				break;
			case TAB_ORDER_TAXI:
				if(isActive) {
					id = R.drawable.v2_order_pressed;
				}
				else {
					id = R.drawable.v2_order_normal;
				}
				break;
			case TAB_MORE:
				if(isActive) {
					id = R.drawable.v2_more_press;
				}
				else {
					id = R.drawable.v2_more_normal;
				}
				break;
			default:
		}
		// Generated resource ids are positive, so id > 0 means one of the four cases matched.
		if(id>0) {
			img.setImageBitmap(ImageUtil.getBitmapById(this, id)); 
		}
		else {
			img.setImageBitmap(ImageUtil.getBitmapById(this, R.drawable.small_mask));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is consumed by returning true. Only the first key-down, with repeat
		// count 0, launches the home screen, so this activity is never finished by back.
		boolean result = true;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0) {
				if(SymeZaUtil.isDebug) {
					Log.i(TAG, "dispatchKeyEvent");
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.addCategory(Intent.CATEGORY_HOME);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
			}
		}
		else {
			// All keys other than back go through normal dispatch.
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if(v instanceof Button) {
			Button b = (Button) v;
			// The mask button is the only button that registers this listener.
			if(b==mMaskBtn) {
				showMessage(R.string.real_time_taxi_have_task_tip, Toast.LENGTH_SHORT);
				setFocusTabItem(TAB_REAL_TIME);
				mTabHost.setCurrentTab(TAB_REAL_TIME);
			}
		}
	}
	
	// 处理sockect事件
	private class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String actionStr = intent.getAction();

				if ("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled".equals(actionStr)) {
					// Only the mask is hidden here. The user model's task fields are not changed,
					// so the next onResume decides the mask's visibility again from them.
					mMaskBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
