/*
 * Fetches a user's profile from the server on a background thread and fills the views of a
 * DriverDetailController from the XML reply. doInBackground chooses one of three POST requests,
 * each carrying the key from SymeZaUtil.userModel: an offline lookup by encrypted email when
 * offlineModel is set, the caller's own profile when the first parameter is empty, or another
 * user's profile by plain email otherwise. onPostExecute runs on the UI thread and hides the
 * progress bar. It stops early if checkUserArrears flags the reply, clears old problem data, then
 * walks the XML with a pull parser and writes each recognised tag into its view. The controller
 * and the offline flag must both be set before execute, since the run reads both.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Takes one String parameter, an email or an empty string, and passes the raw response body to
 * onPostExecute; that body is an empty string after any exception or a non-200 status.
 */
public class GetDriverDetailTask extends AsyncTask<String, Integer, String> {
	
	private static final String TAG = "GetDriverDetailTask";
	
	/**
	 * Target of every view update in onPostExecute; it is dereferenced on the first line there, so
	 * it must be non-null by then.
	 */
	private DriverDetailController driverDetailController;
	
	/**
	 * When true, the first branch of doInBackground is taken regardless of the parameter; defaults
	 * to false.
	 */
	private boolean offlineModel = false;
	
	@Override
	protected String doInBackground(String... params) {
		// Starts empty so that every failure path still hands onPostExecute a non-null string.
		String responseText = "";

		// Declared outside the try so the finally block can shut down whichever branch's client
		// was created.
		HttpClient client = null;
		try {
			
			if(this.offlineModel){
				String offlineEmail = params[0];
				
				List <NameValuePair> formNameValuePairs = 
					new ArrayList <NameValuePair> ();
				
				HttpPost post = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/showUserDetailForOffline.do");
				post.setHeader("Cache-Control", "no-cache");
				formNameValuePairs.add (new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				// Both branches send the encrypted email and signType 2; only module differs, for
				// example subUserType 1 sends module 1 and any other value sends module 2.
				if(1 == SymeZaUtil.userModel.getSubUserType()){
					formNameValuePairs.add(new BasicNameValuePair("friendEmailAddress",SymeZaUtil.encrypt(offlineEmail)));
					formNameValuePairs.add(new BasicNameValuePair("signType","2"));
					formNameValuePairs.add(new BasicNameValuePair("module","1"));
				}else{
					formNameValuePairs.add(new BasicNameValuePair("friendEmailAddress",SymeZaUtil.encrypt(offlineEmail)));
					formNameValuePairs.add(new BasicNameValuePair("signType","2"));
					formNameValuePairs.add(new BasicNameValuePair("module","2"));
				}
				
				post.setEntity (new UrlEncodedFormEntity(formNameValuePairs, "UTF-8"));
				
				// Connection and socket timeouts are 15000 ms each; a timeout throws, is logged
				// below, and leaves the result empty.
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				
				client = new DefaultHttpClient(httpParameters);
				
				HttpResponse response = null;
				response = client.execute (post);
				// Only status 200 reads the body; any other status keeps responseText empty.
				if (response.getStatusLine ().getStatusCode () == 200) {
					responseText = EntityUtils.toString (response.getEntity ());
				}
				
			}else if (StringUtil.isEmpty(params[0])) {//search my profile
				
				// Own-profile request sends nothing but the key.
				HttpPost post = new HttpPost(SymeZaUtil.appUrl + "mobileapp/showMyProfileDetail.do");
				post.setHeader("Cache-Control", "no-cache");
				
				List <NameValuePair> formNameValuePairs = 
					new ArrayList <NameValuePair> ();
				formNameValuePairs.add (new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				post.setEntity (new UrlEncodedFormEntity(formNameValuePairs, "UTF-8"));
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				
				client = new DefaultHttpClient(httpParameters);
				
				HttpResponse response = null;
				response = client.execute (post);
				if (response.getStatusLine ().getStatusCode () == 200) {
					responseText = EntityUtils.toString (response.getEntity ());
				}		
				
			}else{
				String friendEmail = params[0];
				
				HttpPost post = new HttpPost(SymeZaUtil.appUrl + "mobileapp/showUserDetail.do");
				post.setHeader("Cache-Control", "no-cache");
				
				List <NameValuePair> formNameValuePairs = 
					new ArrayList <NameValuePair> ();
				
				formNameValuePairs.add (new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				// Unlike the offline branch, the target email is sent without SymeZaUtil.encrypt.
				formNameValuePairs.add(new BasicNameValuePair("targetUserEmailAddress",friendEmail));
				post.setEntity (new UrlEncodedFormEntity(formNameValuePairs, "UTF-8"));
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				
				client = new DefaultHttpClient(httpParameters);
				
				HttpResponse response = null;
				response = client.execute (post);
				if (response.getStatusLine ().getStatusCode () == 200) {
					responseText = EntityUtils.toString (response.getEntity ());
				}
			}
			
		}catch (Exception e) {
			Log.e(TAG,
				"Get driver detail error",
				e);
		}finally {
			// Each run builds its own client, so shutting down its connection manager here
			// releases connections on both success and failure.
			if (client != null) {
				client.getConnectionManager ().shutdown ();
			}
		}
		
		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {
		// Hidden before the arrears check so the spinner does not stay visible when processing
		// stops early.
		this.driverDetailController.getProgressBar().setVisibility(View.INVISIBLE);
		
		// A true result ends processing; apart from the progress bar, no view is changed.
		if(SymeZaUtil.checkUserArrears(result)){
			return;
		}
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "Driver detail : " + result);
		}
		
		//clean old data
		driverDetailController.resetProblems();
			
		try {				
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput (new ByteArrayInputStream(result.getBytes ()), "UTF-8");
			
			// The first start tag must be User; any other first tag sets parseError, which ends
			// the loop before any view is touched.
			boolean parsedStart = false;
			boolean parseError = false;
			// problemName and problemPercent hold the latest values read until a closing problem
			// tag pairs them.
			String problemName=""; 
			String problemPercent = "";
			String name = "";
			// Counts group tags seen; the first three fill the three slots, and the count at the
			// closing groups tag decides which slots are visible.
			int emailGroupIndex = 0;
			for (int eventType = parser.getEventType (); eventType != XmlPullParser.END_DOCUMENT && !parseError; eventType = parser.next ()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!parsedStart) {
						if ("User".equals(parser.getName())) {
							parsedStart = true;
						} else {
							parseError = true;
						}
						// In a for loop, continue still runs parser.next(), so the User tag is
						// consumed without other handling.
						continue;
					}
								
					String startTag = parser.getName ();
					// firstName is only stored; lastName appends with a space and sets the view,
					// so firstName must come first, for example "Ann" then "Lee" shows "Ann Lee".
					if("firstName".equals(startTag)){
						name = parser.nextText ();
					}
					if("lastName".equals(startTag)){
						name = name+" "+parser.nextText ();
						driverDetailController.getName().setText(name);
					}
					if("gender".equals(startTag)){
						// Text "0" shows the male string; any other text, including empty, shows
						// the female string.
						if("0".equals(parser.nextText())){
							driverDetailController.getGender().setText(driverDetailController.getResources().getString(R.string.male));
						}else{
							driverDetailController.getGender().setText(driverDetailController.getResources().getString(R.string.female));
						}						
					}
					if("totalDriverScore".equals(startTag)){
						
						// Text that fails to parse is logged and the score falls back to 0, which
						// is still passed to changeScore.
						int totalDriverScore = 0;
						try{
							String scoreStr = parser.nextText ();
							totalDriverScore = Integer.valueOf(scoreStr);
						}catch(Exception e){
							Log.e("GetRiderDetail", "totalDriverScore error : ", e);
						}
						
						driverDetailController.changeScore(totalDriverScore);
					}
					// subUserType selects which tag family feeds the shared views: type 2 reads
					// cargoRidesGiven and cargoCallerYieldRate, type 1 reads ridesGiven and
					// callerYieldRate, and the other family's tags are passed over.
					if("cargoRidesGiven".equals(startTag) && 2 ==  SymeZaUtil.userModel.getSubUserType()) {
						String ridesGiven = parser.nextText();
						if(StringUtil.isEmpty(ridesGiven)){
							driverDetailController.getRidesGiven().setText("0");
						}else{
							driverDetailController.getRidesGiven().setText(ridesGiven);
						}
					}
					if("ridesGiven".equals(startTag) && 1 ==  SymeZaUtil.userModel.getSubUserType()) {
						String ridesGiven = parser.nextText();
						if(StringUtil.isEmpty(ridesGiven)){
							driverDetailController.getRidesGiven().setText("0");
						}else{
							driverDetailController.getRidesGiven().setText(ridesGiven);
						}
					}
					if("callerYieldRate".equals(startTag) && 1 ==  SymeZaUtil.userModel.getSubUserType()) {
						String callerYieldRate = parser.nextText();
						// An empty rate shows "0%"; otherwise the server text is shown as sent.
						if(StringUtil.isEmpty(callerYieldRate)){
							driverDetailController.getCallerYieldRate().setText("0%");
						}else{
							driverDetailController.getCallerYieldRate().setText(callerYieldRate);
						}
					}
					if("cargoCallerYieldRate".equals(startTag) && 2 ==  SymeZaUtil.userModel.getSubUserType()) {
						String cargoCallYieldRate = parser.nextText();
						if(StringUtil.isEmpty(cargoCallYieldRate)){
							driverDetailController.getCallerYieldRate().setText("0%");
						}else{
							driverDetailController.getCallerYieldRate().setText(cargoCallYieldRate);
						}
					}
					// Each rating shows "0" when its text is empty.
					if("courtesy".equals(startTag)){
						String courtesy = parser.nextText ();
						driverDetailController.getManner().setText(StringUtil.isEmpty(courtesy)?"0":courtesy);
					}
					if("cleanness".equals(startTag)){
						String cleanness = parser.nextText ();
						driverDetailController.getCleanness().setText(StringUtil.isEmpty(cleanness)?"0":cleanness);
					}
					if("credibility".equals(startTag)){
						String credibility = parser.nextText ();
						driverDetailController.getCredibility().setText(StringUtil.isEmpty(credibility)?"0":credibility);
					}
					if("safety".equals(startTag)){
						String safety = parser.nextText ();
						driverDetailController.getSafety().setText(StringUtil.isEmpty(safety)?"0":safety);
					}
					// The capability value is written to the economy view.
					if("capability".equals(startTag)){
						String capability = parser.nextText ();
						driverDetailController.getEconomy().setText(StringUtil.isEmpty(capability)?"0":capability);
					}
					if("vehicleType".equals(startTag)){
						String type =  parser.nextText ();
						// Out-of-range numbers become 1, while text that fails to parse leaves 0;
						// with a five-entry array, "3" shows entry 3, "7" or "0" shows entry 1,
						// and "abc" shows entry 0.
						int index = 0;
						try{
							index = Integer.valueOf(type);
							if(index < 1 || index >= driverDetailController.getResources().getStringArray(R.array.vehicle_type_array).length){
								index = 1;
							}
						}catch(Exception e){
							Log.e("GetDriverDetailTask", "type string to number error , type is:"+type, e);
						}
						
						driverDetailController.getVehicleType().setText(driverDetailController.getResources().getStringArray(R.array.vehicle_type_array)[index]);
					}
					if("vehicleMake".equals(startTag)){
						driverDetailController.getVehicleMake().setText (parser.nextText ());								
					}
					if("plateNumber".equals(startTag)){
						driverDetailController.getVehiclePlateNumber().setText (parser.nextText ());
					}
					// Same index rule as vehicleType, applied to the colour array.
					if("vehicleColor".equals(startTag)){
						String color = parser.nextText ();
						int index = 0;
						try{	
							index = Integer.valueOf(color);
							if(index < 1 || index >= driverDetailController.getResources().getStringArray(R.array.vehicle_color_array).length){
								index = 1;
							}
						}catch(Exception e){
							Log.e("GetDriverDetailTask", "type string to number error , type is:"+color, e);
						}
						driverDetailController.getVehicleColor().setText(driverDetailController.getResources().getStringArray(R.array.vehicle_color_array)[index]);
					}
					if("group".equals(startTag)){
						String groupName = parser.nextText();
						
						// No default case, so a fourth or later group name is discarded but still
						// counted.
						switch(emailGroupIndex){
						case 0: driverDetailController.getEmailGroup1().setText(groupName); break;
						case 1: driverDetailController.getEmailGroup2().setText(groupName); break;
						case 2: driverDetailController.getEmailGroup3().setText(groupName); break;
						}
						
						emailGroupIndex++;
					}
					if("problemName".equals(startTag)){
						problemName = parser.nextText ();
					}
					if("percent".equals(startTag)){
						problemPercent = parser.nextText ();
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName ();
					// Visibility follows the count: 0 shows slot one holding the None string, 1 to
					// 3 show that many slots, for example 2 shows slots one and two and hides
					// three; a count above 3 matches no case and leaves visibility unchanged.
					if("groups".equals(endTag)){
						switch(emailGroupIndex){
						case 0: 
							driverDetailController.getEmailGroup1().setText(driverDetailController.getResources().getString(R.string.None));
							driverDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(View.GONE);
							driverDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 1: 
							driverDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(View.GONE);
							driverDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 2: 
							driverDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 3: 
							driverDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(View.VISIBLE);
							driverDetailController.getEmailGroup3().setVisibility(View.VISIBLE);
							break;
						}
					}
					// The closing problem tag applies the last name and percent read; since
					// neither is reset, a problem lacking one of them reuses the previous
					// problem's value.
					if("problem".equals(endTag)){
						TextView textView = this.getProblemResultTextViewWithName(problemName);
						if(null != textView){
							textView.setText(problemPercent);
						}
					}
					break;
				}
			}
		}catch (Exception e) {
			// Any parse failure ends the walk; views already filled keep their new values.
			Log.e( TAG,
				"parse xml error ",
				e);	
		}
		
	}
	
	/**
	 * Maps a problem name through SymeZaUtil.getDriverProblemIndexByName; only indexes 1 to 9
	 * select a view, and anything else returns null, which the caller skips.
	 */
	private TextView getProblemResultTextViewWithName(String problemName){
		
		TextView textView = null;
		int index = SymeZaUtil.getDriverProblemIndexByName(problemName);
		if(index > 0 && index < 10) {
			switch(index){
			case 1: textView = this.driverDetailController.getProblem1(); break;
			case 2: textView = this.driverDetailController.getProblem2(); break;
			case 3: textView = this.driverDetailController.getProblem3(); break;
			case 4: textView = this.driverDetailController.getProblem4(); break;
			case 5: textView = this.driverDetailController.getProblem5(); break;
			case 6: textView = this.driverDetailController.getProblem6(); break;
			case 7: textView = this.driverDetailController.getProblem7(); break;
			case 8: textView = this.driverDetailController.getProblem8(); break;
			case 9: textView = this.driverDetailController.getProblem9(); break;
			}
		}
		
		return textView;
	}


	public DriverDetailController getDriverDetailController() {
		return driverDetailController;
	}


	public void setDriverDetailController(
			DriverDetailController driverDetailController) {
		this.driverDetailController = driverDetailController;
	}


	public boolean isOfflineModel() {
		return offlineModel;
	}


	/**
	 * Read in doInBackground, so changing it after execute has started has no effect on that run.
	 */
	public void setOfflineModel(boolean offlineModel) {
		this.offlineModel = offlineModel;
	}

}
