/*
 * Shows two points on a map: a target position read from StaticUtil and the user's own position.
 * Buttons switch between the two points, and a phone button calls the target's owner. onCreate
 * reads the name, note, phone and owner id from the launching intent and builds a
 * ShowPositionOverlay holding both points. It also attaches a GPSAnnotation view, which the focus
 * listener moves onto whichever marker gains focus. Calling first sends a call record to the
 * server on an AsyncTask and dials only after the response reports success.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.GPSAnnotation;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderOverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.net.URLEncoder;

public class ShowPositionActivity extends MapActivity implements View.OnClickListener{
	private static final String TAG = "ShowPositionActivity";
	
	/**
	 * Intent extra keys read in onCreate; callers put the name, note, phone and owner id under
	 * them.
	 */
	public static final String SHOWPOSITIONNAME = "showpositionname";
	public static final String SHOWPOSITIONNOTE = "showpositionnote";
	public static final String SHOWPOSITIONPHONE = "showpositionphone";
	public static final String SHOWPOSITIONOWNERID = "showpositionownerid";
	
	private MapView mapView;
	
	private Button backBtn;
	private Button rightBtn;
	private Button myPositionBtn;
	private Button otherPositionBtn;
	private ImageButton phoneimgbtn;
	private TextView name ;
	private TextView note ;
	
	private GPSAnnotation annotation ;
	private String phone ;
	private String ownerid ;
	
	/**
	 * Phone number saved by addCallToTarget so onPostExecute can dial it once the request returns.
	 */
	private String targetPhone ;
	
	
	/**
	 * Initial zoom level applied in onCreate.
	 */
	private int defaultMapSize = 15 ;
	
	/**
	 * Decoded background bitmaps for the two position buttons; each is recycled before it is
	 * decoded again.
	 */
	private Bitmap yellowBitmap;
	private Bitmap blueBitmap;
	
	private ShowPositionOverlay overlay;
	
	/**
	 * Microdegree points built in onCreate; otherPoint is rebuilt when the other-position button
	 * is pressed.
	 */
	private GeoPoint otherPoint ;
	private GeoPoint selfPoint ;

	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.show_position_view);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Binds the map activity to the application's shared map manager, which onPause stops
			// and onResume starts.
			super.initMapActivity(((SymeZaApplication) this.getApplication()).getmBMapMager());
			// showType picks the header title: values 1 to 4 each set a title, 3 also hides
			// show_position_view_layout, and any other value keeps the layout's default title.
			if(StaticUtil.showType == 1){
				TextView headTitle =(TextView)findViewById(R.id.header_item_title_text);
				headTitle.setText(R.string.arround_service_instead_drive_title_vale);
			}else if(StaticUtil.showType == 2){
				TextView headTitle =(TextView)findViewById(R.id.header_item_title_text);
				headTitle.setText(R.string.arround_service_parking_title);
			}else if(StaticUtil.showType == 3){
				findViewById(R.id.show_position_view_layout).setVisibility(View.GONE);
				TextView headTitle =(TextView)findViewById(R.id.header_item_title_text);
				headTitle.setText(R.string.event_position_title);
			}else if(StaticUtil.showType == 4){
				TextView headTitle =(TextView)findViewById(R.id.header_item_title_text);
				headTitle.setText(R.string.arround_service_new_rentcar_title);
			}
			
			backBtn = (Button)findViewById(R.id.header_item_left_btn);
			backBtn.setVisibility(View.VISIBLE);
			rightBtn = (Button)findViewById(R.id.header_item_right_btn);
			rightBtn.setVisibility(View.INVISIBLE);
			
			myPositionBtn = (Button)findViewById(R.id.show_position_me_btn);
			otherPositionBtn = (Button)findViewById(R.id.show_position_other_btn);
			phoneimgbtn = (ImageButton)findViewById(R.id.show_position_view_phone);
			mapView = (MapView) findViewById(R.id.show_position_map_view);
			mapView.getController().setZoom(defaultMapSize);
			mapView.setBuiltInZoomControls(true);
			
			name = (TextView)findViewById(R.id.show_position_view_name);
			note = (TextView)findViewById(R.id.show_position_view_note);

			name.setText(getIntent().getStringExtra(SHOWPOSITIONNAME));
			note.setText(getIntent().getStringExtra(SHOWPOSITIONNOTE));
			 
			 phone = getIntent().getStringExtra(SHOWPOSITIONPHONE);
			 ownerid = getIntent().getStringExtra(SHOWPOSITIONOWNERID);
			 // Hides the phone button when the logged-in user's id equals the owner id; with no
			 // user model the button stays visible.
			 if(SymeZaUtil.userModel != null  && 
					 SymeZaUtil.userModel.getUserId().equals(ownerid)){
				 phoneimgbtn.setVisibility(View.INVISIBLE);
			 }
			
			
			backBtn.setOnClickListener(this);
			myPositionBtn.setOnClickListener(this);
			otherPositionBtn.setOnClickListener(this);
			phoneimgbtn.setOnClickListener(this);
			
			// Fills the shared pin cache that SelectPointOverlay also draws from.
			if(StaticUtil.bitmapPin == null){
				StaticUtil.bitmapPin = BitmapFactory.decodeResource(getResources(), R.drawable.mark_red);
			}
			
			// The overlay's resources must be set before popu(), because its second item reads a
			// string from them.
			overlay = new ShowPositionOverlay(
					getResources().getDrawable(R.drawable.point_alpha_0));
			overlay.setResources(getResources());
			annotation = new GPSAnnotation(getApplicationContext(),null);
			
			try{
				Double meLa =0.0 ;
				Double meLo = 0.0 ;
				// The own position comes from the user model when a user is logged in, otherwise
				// from the last GPS values in StaticUtil; the same values go to the overlay for
				// its second item.
				if(SymeZaUtil.userModel != null) {
					//自己
					 meLa = SymeZaUtil.userModel.getMyLatitude() * 1E6;
					 meLo = SymeZaUtil.userModel.getMyLongitude()* 1E6;
					 
					 overlay.setMyLat(SymeZaUtil.userModel.getMyLatitude());
					 overlay.setMyLng(SymeZaUtil.userModel.getMyLongitude());
				} else {
					 meLa = StaticUtil.gpsLatitude * 1E6;
					 meLo = StaticUtil.gpsLongitude* 1E6;
					 
					 overlay.setMyLat(StaticUtil.gpsLatitude);
					 overlay.setMyLng(StaticUtil.gpsLongitude);
				}
				//别人家地址
				Double otherLa = StaticUtil.showPositionLatitude * 1E6;
				Double otherLo = StaticUtil.showPositionLongitude * 1E6;
				// Multiplying by 1E6 and truncating gives microdegrees, e.g. latitude 31.5 becomes
				// 31500000.
				selfPoint = new GeoPoint(meLa.intValue(), meLo.intValue());
				otherPoint = new GeoPoint(otherLa.intValue(), otherLo.intValue());
				mapView.getController().setCenter(otherPoint);
				mapView.getController().animateTo(otherPoint);
				
				// Starts with the other-position button highlighted, matching the map centred on
				// the target.
				selectOtherButton();
				
				// The listener is set before setFocus below, so focusing item 0 fires it and
				// places the annotation.
				overlay.setOnFocusChangeListener(onFocusChangeListener);
				
				// populate must run before getItem(0) below, since it creates both items.
				overlay.popu();
				mapView.getOverlays().add(overlay);
				mapView.addView(annotation, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.BOTTOM_CENTER));
			
				mapView.invalidate();
				// Focusing item 0 fires onFocusChangeListener, which titles the annotation and
				// moves it onto the target marker.
				overlay.setFocus(overlay.getItem(0));
				
			}catch(Exception e){
				
			}
		}
		
		
		@Override
		protected void onPause() {
			// Stops the shared map manager while the activity is hidden, and drops the
			// keep-screen-on flag set in onCreate.
			if (((SymeZaApplication) this.getApplication()).getmBMapMager() != null){
				((SymeZaApplication) this.getApplication()).getmBMapMager().stop();
			}

			super.onPause();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		
		@Override
		protected void onResume() {
			
			// Restarts the map manager stopped in onPause, before the base class resumes.
			if (((SymeZaApplication) this.getApplication()).getmBMapMager() != null){
				((SymeZaApplication) this.getApplication()).getmBMapMager().start();
			}

			super.onResume();
		}

		
		
		
		@Override
		public void onClick(View v) {
			// Dispatches by view type: the phone button is an ImageButton, while the back and
			// position buttons are Buttons.
			if (v instanceof ImageButton){
				
				ImageButton ib =(ImageButton)v;
				if(phoneimgbtn == ib){
					// Without a logged-in user or a phone number, opens JoinInFirstActivity instead
					// of placing a call.
					if(SymeZaUtil.userModel == null || StringUtil.isEmpty(phone)){
						Intent intent = new Intent(getApplicationContext(),JoinInFirstActivity.class);
						startActivity(intent);
					}else{
						// userModel is known to be non-null here, which addCallToTarget needs
						// because it reads the user's key.
						addCallToTarget(ownerid,phone);
					}		
				}
			}else if (v instanceof Button){
				if(v == backBtn){
					this.finish();
				}else if(v == myPositionBtn){
					// Shows the own position: sets the annotation title, focuses item 1 (the own
					// point) and pans to selfPoint.
					selectMyButton();
					annotation.getTitleView().setText(R.string.show_position_me);
					overlay.setFocus(overlay.getItem(1));
					overlay.setDrawFocusedItem(false);
					
					mapView.getController().animateTo(selfPoint);
				  //已经显示好佐标，不需要进行佐标转换

				}else if(v == otherPositionBtn){
					selectOtherButton();
					annotation.getTitleView().setText(StaticUtil.showPositionOtherTitle);
					overlay.setFocus(overlay.getItem(0));
					overlay.setDrawFocusedItem(false);
				
				    // Recomputes otherPoint from the current StaticUtil coordinates instead of
				    // reusing the one built in onCreate.
				    Double otherLa = StaticUtil.showPositionLatitude * 1E6;
				    Double otherLo = StaticUtil.showPositionLongitude * 1E6;
				    otherPoint = new GeoPoint(otherLa.intValue(), otherLo.intValue());
					mapView.getController().animateTo(otherPoint);
				
				}
			}
		}
		
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
		//切换两个位置按钮的选中背景
		private void selectMyButton() {
			// Frees the old yellow bitmap's pixels before getYellowBitmap decodes a fresh one; the
			// other button's background is cleared.
			if (yellowBitmap != null) {
				yellowBitmap.recycle();
			}
			myPositionBtn.setBackgroundDrawable(getYellowBitmap());
			otherPositionBtn.setBackgroundDrawable(null);
		}

		/**
		 * Mirror of selectMyButton: highlights the other-position button with the blue bitmap and
		 * clears the own-position button's background.
		 */
		private void selectOtherButton() {
			if (blueBitmap != null) {
				blueBitmap.recycle();
			}
			myPositionBtn.setBackgroundDrawable(null);
			otherPositionBtn.setBackgroundDrawable(getBlueBitmap());
			
		}
		
		/**
		 * Keeps the decoded bitmap in yellowBitmap so the next selectMyButton can recycle it.
		 */
		private BitmapDrawable getYellowBitmap() {
			yellowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.gotowork_yellow_btn);
			return new BitmapDrawable(yellowBitmap);
		}

		private BitmapDrawable getBlueBitmap() {
			blueBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.backhome_blue_btn);
			return new BitmapDrawable(blueBitmap);
		}
		
		
		
		/**
		 * Records the call on the server before dialing: the user's key is URL-encoded into the
		 * GET URL, and AddCallTask dials phone only if the response reports success.
		 * SymeZaUtil.userModel must be non-null.
		 */
		public void addCallToTarget(String ownId, String phone) {
			
			targetPhone = phone;
			
			String key = URLEncoder.encode(SymeZaUtil.userModel.getKey());
			String url = String.format(SymeZaUtil.appUrl+"/mobileapp/addParkingSpaceCall.do?key=%s&ownerID=%s",
					key, ownId);

			AddCallTask autoCompleteTask = new AddCallTask();
			autoCompleteTask.execute(url);

		}
		
		/**
		 * Sends the GET request off the UI thread and handles the response back on it.
		 */
		private class AddCallTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(final String... params) {

				// An empty result means failure: it is returned when params are missing or the
				// request fails, and onPostExecute shows the failure toast for it.
				String result = ""; //$NON-NLS-1$

				if (params != null && params[0] != null) {

					HttpResult httpResult = HttpProxy.sendRequestByGetMethod(params[0]);

					if (httpResult.isRequestSuccess()) {

						result = httpResult.getResultString();

					}
				}

				return result;
			}

			/**
			 * 请求成功时拨打对方电话，否则提示失败
			 */
			@Override
			protected void onPostExecute(String result) {

				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "add call result : " + result);
				}

				if (StringUtil.isEmpty(result)) {
					
					Toast toast = Toast.makeText(getApplicationContext(), R.string.add_call_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {

					// When LoginUtil.isLogined rejects the response, this code shows nothing.
					if (LoginUtil.isLogined(result)) {
						// Dials only when the success marker is found at an index above zero,
						// otherwise shows the failure toast; ACTION_CALL places the call directly
						// and needs the CALL_PHONE permission.
						if (result.indexOf("global.success") > 0) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"+targetPhone));
							startActivity(intent);
						} else {
							Toast toast = Toast.makeText(getApplicationContext(), R.string.add_call_fail, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				}

			}
		}
		/**
		 * Keeps the annotation on the focused marker. The item index, stamped by
		 * ShowPositionOverlay.draw, chooses the title: 0 gets the target's title and any other
		 * index gets the own-position string.
		 */
		public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

			@Override
			public void onFocusChanged(ItemizedOverlay itemizedOverlay,
					OverlayItem newFocus) {
				// A null focus, as when focus is cleared, leaves the annotation where it is.
				if (newFocus != null) {
					RiderOverlayItem focusItem = (RiderOverlayItem) newFocus;
               if(focusItem.index == 0){
            	   annotation.getTitleView().setText(StaticUtil.showPositionOtherTitle);
               }else{
            	   annotation.getTitleView().setText(R.string.show_position_me);
               }
					
					MapView.LayoutParams geoLP = (MapView.LayoutParams) annotation.getLayoutParams();
					Point point = new Point();
					mapView.getProjection().toPixels(focusItem.getPoint(),
							point);
					
					point.y = point.y ;
					
					// The projected point is turned back into a GeoPoint and set as the
					// annotation's anchor, then updateViewLayout moves the view there.
					geoLP.point = mapView.getProjection().fromPixels(point.x, point.y);
					mapView.updateViewLayout(annotation, geoLP);
		
				}
			}
		};

		
		
		
		
}
