/*
 * Shows a list of nearby rental cars fetched from the server, opens the chosen car on a map
 * screen, and lets the user add a car or place a tracked call. Each onResume sends a list request,
 * unless the user is just returning from the map. GetArroundRentcarTask reports back through
 * requestFinished, which parses the XML reply into models, replaces rentcarlist and refreshes the
 * adapter. The adapter is handed this activity. addCallToTarget records the call on the server
 * through AddCallTask and dials the stored number only when the reply reports success.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ArroundRentcarListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, HttpRequestDelegate {
	private TextView titletext;
	private Button backBtn;
	private Button addrentcarbtn;
	private ListView rentcarlistview;
	private ArroundServiceRentcarListAdapter adapter;
	private String targetPhone;
	
	/**
	 * Sent as the currentPage parameter; requestFinished overwrites it with the currentPage value
	 * the server returns.
	 */
	private int currentrentcatpage=1;
	private int maxrentcatpage;
	
	/**
	 * Set by onItemClick and read and cleared by onResume, so exactly one resume after opening the
	 * map skips the reload.
	 */
	private boolean isbackfrommap=false;
	
	/**
	 * Replaced as a whole by each parsed reply, never appended to, so it only ever holds one page
	 * of cars.
	 */
	private List<ArroundServiceRentcarModel> rentcarlist=new ArrayList<ArroundServiceRentcarModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.arround_service_list_view);
		titletext=(TextView)findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.arround_service_new_rentcar_title);
		
		this.backBtn=(Button)this.findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		this.addrentcarbtn=(Button)this.findViewById(R.id.header_item_right_btn_2);
		this.addrentcarbtn.setText(R.string.arround_service_rentcar_add_button_has);
		this.addrentcarbtn.setOnClickListener(this);
		this.addrentcarbtn.setOnTouchListener(this);
		this.addrentcarbtn.setVisibility(View.VISIBLE);
		
		this.findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		this.rentcarlistview=(ListView)this.findViewById(R.id.arround_service_list_view_listview);
		this.rentcarlistview.setOnItemClickListener(this);
		adapter=new ArroundServiceRentcarListAdapter();
		adapter.setActivity(this);
		adapter.setmInflater((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.rentcarlistview.setAdapter(adapter);
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the list reload in onResume when coming back from the map
		this.isbackfrommap = true;
		// The bounds check keeps a click on a position past the end of the list, such as a footer,
		// from throwing.
		if(this.rentcarlist!=null){
			int count = this.rentcarlist.size();
			if ((position < count)) {
				ArroundServiceRentcarModel dmodel = this.rentcarlist.get(position);
				if(dmodel!=null){
					// Coordinates and title travel through shared static fields on StaticUtil
					// rather than the Intent, so they must be written before startActivity, and a
					// later click overwrites them.
					StaticUtil.showPositionLatitude=dmodel.getLatitude();
					StaticUtil.showPositionLongitude=dmodel.getLongitude();
					StaticUtil.showPositionOtherTitle=dmodel.getRentName();
					StaticUtil.showType = 4;
					
					Intent i=new Intent();
					i.putExtra("showpositionname", dmodel.getRentName());
					i.putExtra("showpositionnote", dmodel.getContentValue());
					i.putExtra("showpositionphone", dmodel.getPhone());
					i.putExtra("showpositionownerid", dmodel.getOwnerId());
					i.setClass(this, ShowPositionActivity.class);
					this.startActivity(i);
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			Button btn=(Button) v;
			if(this.backBtn==btn){
				this.finish();
			}else if(this.addrentcarbtn==btn){
				Intent i=new Intent();
				// A user who is not logged in is sent to JoinInFirstActivity instead of the add
				// form.
				if (SymeZaUtil.isLogined() == false) {
					// 未登录
					i.setClass(this.getApplicationContext(), JoinInFirstActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					i.setClass(this.getApplicationContext(), ArroundServiceAddRentcarActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
				}
				this.startActivity(i);
			}
			
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Example: tap a car, the map opens, press back; onResume sees true and skips the request,
		// then clears the flag so the next resume reloads.
		if(this.isbackfrommap==false){
			this.sendrentcarlistrequest();
		}
		this.isbackfrommap=false;
	}


	public void sendrentcarlistrequest() {
		// Hiding first keeps a dialog from a request still in flight from staying on screen under
		// the new one.
		this.hiddenProgressDialog();
		this.showProgressDialogWithMessage(R.string.prompt,R.string.arround_service_rentcar_get_list_mes);
		
		String requestUrl=SymeZaUtil.getFullUrl("/mobileapp/queryAroundRentCarList.do");
		Map<String,String> requestMap = new HashMap<String,String>();
		
		// A logged-in user sends their key and the position stored on userModel; otherwise an
		// empty key and the raw GPS fix from StaticUtil are sent.
		if(SymeZaUtil.isLogined()){
			requestMap.put("key",SymeZaUtil.userModel.getKey());
			requestMap.put("latitude", String.valueOf( SymeZaUtil.userModel.getMyLatitude()));
			requestMap.put("longitude",String.valueOf( SymeZaUtil.userModel.getMyLongitude()));
		}else{
			requestMap.put("key","");
			requestMap.put("latitude", String.valueOf( StaticUtil.gpsLatitude));
			requestMap.put("longitude",String.valueOf( StaticUtil.gpsLongitude));
		}
		
		
		requestMap.put("currentPage",currentrentcatpage+"");
		
		
		GetArroundRentcarTask regTask=new GetArroundRentcarTask(requestUrl,requestMap,"GetArroundRentcarTask",false);
		// The task calls back requestFinished or requestFail on this activity, identified by the
		// event name passed above.
		regTask.delegate=this;
		regTask.execute("");

	}
	@Override
	public void requestFinished(String event, String result) {
		this.hiddenProgressDialog();
		
		ArroundServiceRentcarModel rentcarModel = null;
		List<ArroundServiceRentcarModel> rentcarm = new ArrayList<ArroundServiceRentcarModel>();
		XmlPullParser parser = Xml.newPullParser(); 
		boolean iserror=false;
		boolean isRentcarlist=false;
		try {
			// If result is null, getBytes throws; the outer catch handles it and an empty list is
			// installed.
			parser.setInput(new ByteArrayInputStream(result.getBytes()),"UTF-8");
			int eventType = parser.getEventType();
			String currentTag;
			// The loop ends at the end of the document or as soon as the root element turns out to
			// be wrong.
			while (eventType != XmlPullParser.END_DOCUMENT&&!iserror) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// The first start tag must be RentCars. Example: a reply whose root is any
					// other element sets iserror, the loop stops, and the screen shows an empty
					// list.
					if(!isRentcarlist){
						if("RentCars".equals(parser.getName())){
							isRentcarlist=true;
						}else{
							iserror=true;
						}
						break;
					}
					
					currentTag = parser.getName();
					// A page number that is not a valid integer is logged and the field keeps its
					// previous value.
					if ("currentPage".equals(currentTag)) {
						try {
							currentrentcatpage = Integer.valueOf(parser.nextText());
						} catch (Exception e) {
							Log.e(TAG, "string to integer error, current page", e);
						}
					}else if ("maxPage".equals(currentTag)) {
						try {
							maxrentcatpage = Integer.valueOf(parser.nextText());
						} catch (Exception e) {
							Log.e(TAG, "string to integer error, current page", e);
						}
					}else if ("RentCar".equals(currentTag)) {
						// Each RentCar start tag begins a fresh model that the following child
						// tags fill in. A field tag before any RentCar finds rentcarModel null;
						// the resulting exception is caught below and parsing stops with the cars
						// collected so far.
						rentcarModel = new ArroundServiceRentcarModel();
					}else if ("ownerID".equals(currentTag)) {
						String ownerId = parser.nextText();
						rentcarModel.setOwnerId(ownerId);
					}else if ("rentCarName".equals(currentTag)) {
						rentcarModel.setRentName(parser.nextText());
					}else if ("phone".equals(currentTag)) {
						rentcarModel.setPhone(parser.nextText());
					}else if ("firstName".equals(currentTag)) {
						rentcarModel.setFirstName(parser.nextText());
					}else if ("lastName".equals(currentTag)) {
						rentcarModel.setLastName(parser.nextText());
					}else if ("remark".equals(currentTag)) {
						rentcarModel.setContentValue(parser.nextText());
					}else if ("address".equals(currentTag)) {
						rentcarModel.setAddress(parser.nextText());
					}else if ("latitude".equals(currentTag)) {
						try {
							// An unparseable coordinate or distance is logged and that field stays
							// at the model's default while parsing continues.
							rentcarModel.setLatitude(Double.valueOf(parser.nextText()));
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(), "String to double error", e);
						}
					}else if ("longitude".equals(currentTag)) {
						try {
							rentcarModel.setLongitude(Double.valueOf(parser.nextText()));
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(), "String to double error", e);
						}
					}else if ("distance".equals(currentTag)) {
						try {
							rentcarModel.setDistance(Double.valueOf(parser.nextText()));
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(), "String to double error", e);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					currentTag = parser.getName();
					// A model joins the list only when its closing RentCar tag is reached.
					if ("RentCar".equals(currentTag)) {
						rentcarm.add(rentcarModel);
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),"arround drive list error : ",e);
		}
		
		// The adapter is notified after the swap and the list scrolls back to the first row.
		this.rentcarlist=rentcarm;
		this.adapter.notifyDataSetChanged();
		this.rentcarlistview.setSelection(0);
	}

	@Override
	public void requestFail(String event) {
		// On failure only the dialog is hidden; the previously shown list stays as it was.
		this.hiddenProgressDialog();
		
	}
	
	/**
	 * 加电话本次数，并拨打电话
	 * 
	 * @param ownId
	 *            司机的userId
	 * @param phone
	 *            需要拨打电话
	 */
	public void addCallToTarget(String ownId, String phone) {
		// Kept in a field because the number is dialled later in AddCallTask.onPostExecute, after
		// the server reply arrives.
		this.targetPhone = phone;
		String urlFormat = SymeZaUtil.appUrl
				+ "/mobileapp/addRentCarCall.do?key=%s&ownerID=%s";
		// Reads the key from SymeZaUtil.userModel, so it must be set before this is called.
		String key = SymeZaUtil.userModel.getKey();
		// The key is URL-encoded but ownId is inserted into the query unchanged.
		String uri = String.format(urlFormat, URLEncoder.encode(key), ownId);
		AddCallTask addCallTask = new AddCallTask();
		addCallTask.execute(new String[] { uri });
		// The dialog is shown after the task starts and is dismissed in onPostExecute.
		progressDialog.setMessage(this.getResources().getString(
				R.string.add_call_send_request));
		progressDialog.show();

	}
	
	private class AddCallTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// An empty string means either no URL was given or the request failed; onPostExecute
			// treats both as failure.
			if (params != null && params[0] != null) {
				HttpResult httpResult = HttpProxy.sendRequestByGetMethod(params[0]);
				if (httpResult.isRequestSuccess()) {
					result = httpResult.getResultString();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "add call result : " + result);
			}
			// Replies are checked in order: empty gives a failure toast, a reply LoginUtil rejects
			// as not logged in calls startSymeZa, a reply containing "global.success" past its
			// first character dials, and anything else gives the failure toast. A match at index 0
			// falls to the failure toast.
			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.add_call_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!LoginUtil.isLogined(result)) {
				startSymeZa();
			} else if (result.indexOf("global.success") > 0) {
				// ACTION_CALL dials immediately rather than opening the dialer with the number
				// filled in.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + targetPhone));
				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.add_call_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}


	/**
	 * Holds the maxPage value from the last parsed reply; it is not read anywhere in this
	 * activity.
	 */
	public int getMaxrentcatpage() {
		return maxrentcatpage;
	}


	public void setMaxrentcatpage(int maxrentcatpage) {
		this.maxrentcatpage = maxrentcatpage;
	}


	public List<ArroundServiceRentcarModel> getRentcarlist() {
		return rentcarlist;
	}


	public void setRentcarlist(List<ArroundServiceRentcarModel> rentcarlist) {
		this.rentcarlist = rentcarlist;
	}


	public int getCurrentrentcatpage() {
		return currentrentcatpage;
	}


	/**
	 * Changes the page that the next sendrentcarlistrequest asks for, until a reply overwrites it.
	 */
	public void setCurrentrentcatpage(int currentrentcatpage) {
		this.currentrentcatpage = currentrentcatpage;
	}

}
