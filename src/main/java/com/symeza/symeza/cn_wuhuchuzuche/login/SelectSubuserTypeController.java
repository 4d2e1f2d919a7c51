/*
 * A LinearLayout panel in the login flow lets a signed-in user pick one of four roles (need ride,
 * need freight, offer ride, offer freight) and then signs in again with that role. changeUserType
 * decides which role buttons show, from the chosen sub user type and from the vehicle type and
 * verified flag held in SymeZaUtil.userModel. A click starts UserTypeLoginTask, which posts the
 * credentials from the LoginController's edit texts and a signType/module pair to
 * signInForMobile.do. Its onPostExecute passes the XML reply to checkSelectSubUsertypeResult,
 * which fills the shared user model and the rider/driver fields, then saves login state and opens
 * the Content activity. setLoginController must be called before any click, and isDataReturned
 * blocks a second request until the first has finished or failed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * Acts as the click listener for all five buttons; the touch listeners set in the constructor only
 * change the look of a pressed button.
 */
public class SelectSubuserTypeController extends LinearLayout implements View.OnClickListener 
{
	private final static String TAG = "SelectSubuserTypeController";
	
	private LoginController loginController;
	private Button backButton;
	private Button needRideButton;
	private Button needFreightButton;
	private Button offerRideButton;
	private Button offerFreightButton;
	private ProgressBar progressBar;
	private TextView messageLabel;
	private TextView currentStatusTextView;
	/**
	 * True while no request is running. A role click sets it to false before starting the task,
	 * and the failure paths and each end of onPostExecute set it back to true.
	 */
	private boolean isDataReturned = true;
	
	/**
	 * Counterpart fields filled by the parser from the riderID, riderFirstName, riderLastName,
	 * driverID, driverFirstName and driverLastName tags. onPostExecute uses them to build the task
	 * target when no stored task is found. They are never cleared, so a reply without these tags
	 * leaves the values from an earlier reply.
	 */
	String riderId = "";
	String driverId = "";
	String riderFirstName = "";
	String riderLastName = "";
	String driverFirstName = "";
	String driverLaseName = "";
	String needToDo = "";
	
	public SelectSubuserTypeController(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	
		// Passing true as attachToRoot makes the inflated views children of this layout, which
		// lets the findViewById calls below find them.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.select_subuser_type_controller, this, true);
		backButton = (Button) findViewById(R.id.select_subuser_type_controller_back_button);
		needRideButton = (Button) findViewById(R.id.select_subuser_type_controller_need_ride_button);
		needFreightButton = (Button) findViewById(R.id.select_subuser_type_controller_need_freight_button);
		offerRideButton = (Button) findViewById(R.id.select_subuser_type_controller_offer_ride_button);
		offerFreightButton = (Button) findViewById(R.id.select_subuser_type_controller_offer_freight_button);
		progressBar = (ProgressBar) findViewById(R.id.select_subuser_type_controller_progress_bar);
		messageLabel = (TextView) findViewById(R.id.select_subuser_type_controller_message_label);
		currentStatusTextView = (TextView) findViewById(R.id.select_subuser_type_controller_current_status_text);
		backButton.setOnClickListener(this);
		needRideButton.setOnClickListener(this);
		needFreightButton.setOnClickListener(this);
		offerRideButton.setOnClickListener(this);
		offerFreightButton.setOnClickListener(this);
		
		// On ACTION_DOWN the background alpha drops to 150; every other action (move, up, cancel)
		// sets it to 250. Returning false leaves the event unconsumed, so onClick still fires.
		backButton.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				int what = event.getAction();
				switch(what)
				{
					case MotionEvent.ACTION_DOWN:
					{
						view.getBackground().setAlpha(150);
						break;	
					}
					default: view.getBackground().setAlpha(250);
				}
				view.invalidate();
				return false;
			}
		});
		
		// Same press feedback as the back button; the same code repeats for the other three role
		// buttons.
		needRideButton.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				int what = event.getAction();
				switch(what)
				{
					case MotionEvent.ACTION_DOWN:
					{
						view.getBackground().setAlpha(150);
						break;	
					}
					default: view.getBackground().setAlpha(250);
				}
				view.invalidate();
				return false;
			}
		});
		
		needFreightButton.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				int what = event.getAction();
				switch(what)
				{
					case MotionEvent.ACTION_DOWN:
					{
						view.getBackground().setAlpha(150);
						break;	
					}
					default: view.getBackground().setAlpha(250);
				}
				view.invalidate();
				return false;
			}
		});
		
		offerRideButton.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				int what = event.getAction();
				switch(what)
				{
					case MotionEvent.ACTION_DOWN:
					{
						view.getBackground().setAlpha(150);
						break;	
					}
					default: view.getBackground().setAlpha(250);
				}
				view.invalidate();
				return false;
			}
		});
		
		offerFreightButton.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				int what = event.getAction();
				switch(what)
				{
					case MotionEvent.ACTION_DOWN:
					{
						view.getBackground().setAlpha(150);
						break;	
					}
					default: view.getBackground().setAlpha(250);
				}
				view.invalidate();
				return false;
			}
		});
	}
	
	/**
	 * Value 1 shows the ride row, value 2 the freight row, and any other value hides the whole
	 * panel. Example: a vehicle type of "0" with value 1 first makes offerRide visible (it is not
	 * empty and not "10" or "11"), then the final check hides it again.
	 */
	public void changeUserType(int subUserType)
	{
		switch(subUserType)
		{
			// passenger
			case 1:
				offerFreightButton.setVisibility(INVISIBLE);
				needFreightButton.setVisibility(INVISIBLE);		
				offerRideButton.setVisibility(INVISIBLE);
				needRideButton.setVisibility(VISIBLE);	
				currentStatusTextView.setText(R.string.login_passenger_text);
							 
				// Offer ride is shown for any non-empty vehicle type other than "10" and "11".
				if (( !"10".equals(SymeZaUtil.userModel.getVehicleType())) && (!"11".equals(SymeZaUtil.userModel.getVehicleType())) && (!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleType())))
				{
					//for all private cars, it could be both passenger and driver
					offerRideButton.setVisibility(VISIBLE);
				}
				
				if(("7".equals(SymeZaUtil.userModel.getVehicleType()))&&("true".equals(SymeZaUtil.userModel.getVerified())))
				{
					//a verified common car (type 7) can only be a driver
					needRideButton.setVisibility(INVISIBLE);
					offerRideButton.setVisibility(VISIBLE);
				}
								
				break;
			case 2:
				// cargo
				needFreightButton.setVisibility(VISIBLE);
				offerFreightButton.setVisibility(INVISIBLE);		
				offerRideButton.setVisibility(INVISIBLE);
				needRideButton.setVisibility(INVISIBLE);
				currentStatusTextView.setText(R.string.login_cargo_text);
				
				// Offer freight is shown only for vehicle types "8", "9", "10" and "11".
				if(("8".equals(SymeZaUtil.userModel.getVehicleType())) || ("9".equals(SymeZaUtil.userModel.getVehicleType())) || ("10".equals(SymeZaUtil.userModel.getVehicleType())) || ("11".equals(SymeZaUtil.userModel.getVehicleType())))
				{
					offerFreightButton.setVisibility(VISIBLE);
				}
				
				break;
			default:
				// Hides this panel; the vehicle-type check after the switch still runs.
				this.setVisibility(INVISIBLE);
				break;
		}	
		//without a vehicle type nothing can be offered
		if((StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleType())) 
				|| ("0".equals(SymeZaUtil.userModel.getVehicleType())))
		{
			offerRideButton.setVisibility(INVISIBLE);
			offerFreightButton.setVisibility(INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the five Buttons register this listener, so the cast holds.
		Button button = (Button) v;
		
		// Clears any message left by an earlier failed attempt.
		messageLabel.setText("");
		
		// Back needs no request: it shows the LoginController's user type panel again and hides
		// this one.
		if(backButton == button)
		{
			loginController.getSelectUserTypeController().setVisibility(VISIBLE);
			this.setVisibility(INVISIBLE);
		}
		else if(button == needFreightButton)
		{		
			// The task argument encodes the button: need freight 1, need ride 2, offer freight 3,
			// offer ride 4. While a request is running, the click is ignored.
			if(this.isDataReturned)
			{
				progressBar.setVisibility(VISIBLE);
				this.isDataReturned = false;
				
				// A new task is created for each click because an AsyncTask instance can be
				// executed only once.
				UserTypeLoginTask userTypeLoginTask = new UserTypeLoginTask();
				userTypeLoginTask.execute(1);
			}
		}
		else if(button == needRideButton)
		{	
			if(this.isDataReturned)
			{
				progressBar.setVisibility(VISIBLE);
				this.isDataReturned = false;
				
				UserTypeLoginTask userTypeLoginTask = new UserTypeLoginTask();
				userTypeLoginTask.execute(2);
			}
		}
		else if(button == offerFreightButton)
		{	
			if(this.isDataReturned)
			{
				progressBar.setVisibility(VISIBLE);
				this.isDataReturned = false;
				
				UserTypeLoginTask userTypeLoginTask = new UserTypeLoginTask();
				userTypeLoginTask.execute(3);
			}
		}
		else if(button == offerRideButton)
		{	
			if(this.isDataReturned)
			{
				progressBar.setVisibility(VISIBLE);
				this.isDataReturned = false;
				
				UserTypeLoginTask userTypeLoginTask = new UserTypeLoginTask();
				userTypeLoginTask.execute(4);
			}
		}
	}
	
	/**
	 * Runs the sign-in POST off the UI thread. It returns the response body on HTTP 200 and an
	 * empty string otherwise; onPostExecute reads the empty string as failure.
	 */
	private class UserTypeLoginTask extends AsyncTask<Integer, Integer, String>
	{

		@Override
		protected String doInBackground(Integer... params) 
		{
			String responseString = "";
			
			String url = SymeZaUtil.appUrl + "/signInForMobile.do";
			HttpPost httpPost = new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Email and password are trimmed and then passed through SymeZaUtil.encrypt before
			// being sent as form fields.
			nameValuePairs.add(new BasicNameValuePair("emailAddress", SymeZaUtil.encrypt(loginController.getEmailEditText().getText().toString().trim())));
			nameValuePairs.add(new BasicNameValuePair("password", SymeZaUtil.encrypt(loginController.getPasswordEditEext().getText().toString().trim())));
			// Language, client OS and logonType are fixed; the client and OS versions come from
			// SymeZaUtil.
			nameValuePairs.add(new BasicNameValuePair("language", "zh_CN"));
			nameValuePairs.add(new BasicNameValuePair("timezone", DateUtil.getTimezoneWithGMT()));
			nameValuePairs.add(new BasicNameValuePair("clientOs", "android"));
			nameValuePairs.add(new BasicNameValuePair("clientVersion", SymeZaUtil.getClientAppVersion()));
			nameValuePairs.add(new BasicNameValuePair("clientOsVersion", SymeZaUtil.getAndroidOsVersion()));
			nameValuePairs.add(new BasicNameValuePair("logonType", "1"));
					
			//a verified common car (type 7) always signs in as driver
			if(("7".equals(SymeZaUtil.userModel.getVehicleType()))&&("true".equals(SymeZaUtil.userModel.getVerified())))
			{	
				// This pair is the same as for the offer ride button (argument 4), whichever
				// button was pressed.
				nameValuePairs.add(new BasicNameValuePair("signType", String.valueOf(2)));
				nameValuePairs.add(new BasicNameValuePair("module", String.valueOf(1)));
			}
			else 
			{
				// signType is 1 for the need buttons and 2 for the offer buttons; module is 2 for
				// freight and 1 for ride. Example: offer freight passes 3 and sends signType 2,
				// module 2. There is no default case, so any other argument sends neither field.
				switch(params[0])
				{
					case 1:
						nameValuePairs.add(new BasicNameValuePair("signType", "1"));
						nameValuePairs.add(new BasicNameValuePair("module", "2"));
						break;
					case 2:
						nameValuePairs.add(new BasicNameValuePair("signType", "1"));
						nameValuePairs.add(new BasicNameValuePair("module", "1"));
						break;
					case 3:
						nameValuePairs.add(new BasicNameValuePair("signType", "2"));
						nameValuePairs.add(new BasicNameValuePair("module", "2"));
						break;
					case 4:
						nameValuePairs.add(new BasicNameValuePair("signType", "2"));
						nameValuePairs.add(new BasicNameValuePair("module", "1"));
						break;
				}
			}
			
			
			// Declared outside the try so that finally can shut down its connection manager after
			// both success and exception.
			HttpClient httpclient = null;
			
			try
			{
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpParams httpParameters = new BasicHttpParams();			
				// Connecting and each read are bounded, at 40000 ms (40 s).
				HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);	
				HttpConnectionParams.setSoTimeout(httpParameters, 40000);
				httpclient = new DefaultHttpClient(httpParameters);

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httpPost);	
				
				// Any status other than 200 leaves responseString empty, which onPostExecute
				// handles the same way as a timeout.
				if (response.getStatusLine().getStatusCode() == 200) 
				{
					responseString = EntityUtils.toString(response.getEntity());	
				}
				
				return responseString;
			} 
			catch (Exception e) 
			{
				// Every exception, timeouts included, ends with the empty string, so the user sees
				// the timeout message.
				Log.e(TAG, "select usertype login fail : ", e);
				return responseString;
			} 
			finally
			{
				if(httpclient != null)
				{
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			if(SymeZaUtil.isDebug)
			Log.e(TAG, "Select sub user result : " + result);
			
			// An empty result shows request_timeout_string, hides the progress bar and allows a
			// new click.
			if(StringUtil.isEmpty(result))
			{
				progressBar.setVisibility(INVISIBLE);
				messageLabel.setText(R.string.request_timeout_string);
				
				isDataReturned = true;
			}
			else
			{
				// The parser sets isDataReturned back to true only on an XML error. Checking it
				// here stops the saving and navigation below after a failed parse, because the
				// parser has already shown its message.
				checkSelectSubUsertypeResult(result);
				if(isDataReturned)
				{
					return;
				}
				//save the last login's userid, email, key, usertype and subusertype
				loginController.getDao().saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(), SymeZaUtil.userModel.getEmailEncoded(),
						SymeZaUtil.userModel.getKey(), String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
				
				//save auto login preference data
				if((SymeZaUtil.userModel != null) && !StringUtil.isEmpty(SymeZaUtil.userModel.getKey()))
				{
					// The private preferences file "autologin_shared_pre" records that auto login
					// is on, along with the user type and sub user type as strings. A failure here
					// is only logged, and login continues.
					SharedPreferences sp = loginController.getApplicationContext().getSharedPreferences("autologin_shared_pre",
		   	    		 				 android.content.Context.MODE_PRIVATE);
					try
					{
						SharedPreferences.Editor spe = sp.edit();
						spe.putString("isAutologin", "y");
						spe.putString("usertype", String.valueOf(SymeZaUtil.userModel.getUserType()));
						spe.putString("subusertype", String.valueOf(SymeZaUtil.userModel.getSubUserType()));
						spe.commit();
					}
					catch(Exception e)
					{
						Log.e(TAG, "save autologin shared preferences error : ", e);
					}	
				
					//retrieve user setting data
					Map<String, String> userSettingData = loginController.getDao().getUserSetting();
					
					// Missing or empty setting values default to 0 for both distance measure and
					// currency.
					String distMeasureString = userSettingData.get("distMeasure");
					String currencyString = userSettingData.get("currency");
					
					if(StringUtil.isEmpty(distMeasureString))
					{
						SymeZaUtil.userModel.setDefaultDistMeasure(0);
					}
					else
					{
						SymeZaUtil.userModel.setDefaultDistMeasure(Integer.valueOf(distMeasureString));
					}
					
					if(StringUtil.isEmpty(currencyString))
					{
						SymeZaUtil.userModel.setDefaultCurrency(0);
					}
					else
					{
						SymeZaUtil.userModel.setDefaultCurrency(Integer.valueOf(currencyString));
					}
					
					//the task is not completed and the task ID exists
					if(("Riding".equals(SymeZaUtil.userModel.getNeedToDo()) 
						|| "Rate".equals(SymeZaUtil.userModel.getNeedToDo())
						|| "waiting".equals(SymeZaUtil.userModel.getNeedToDo()))
						&& !StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID()))
					{
						//check if is now doing a task after login 
						Map<String, String> taskInfoData = loginController.getDao().getTaskInfoWithoutTimeOut(String.valueOf(SymeZaUtil.userModel.getUserType()),
																			 String.valueOf(SymeZaUtil.userModel.getSubUserType()),
																			 SymeZaUtil.userModel.getTaskID());
						// Defaults used when no stored task exists: both press flags are "n" and
						// there is no cancel call.
						String targetId = "";
						String targetName = "";
						String isPressStarted = "n";
						String isPressComleted = "n";
						boolean isCallCancel = false;
							
						// With no stored task for this task ID, the target comes from the reply:
						// the rider when the user type is 2, the driver otherwise. Example: user
						// type 2 with rider first name "A" and last name "B" gives targetName "A
						// B". Stored tasks for this user type and sub type are deleted before the
						// new one is saved.
						if(taskInfoData == null || StringUtil.isEmpty(taskInfoData.get("taskId")))
						{
							if(2 == SymeZaUtil.userModel.getUserType())
							{
								targetId = riderId;
								targetName = riderFirstName + " " + riderLastName;
							}
							else
							{
								targetId = driverId;
								targetName = driverFirstName + " " + driverLaseName;
							}
							//delete the stored tasks of this user type
							loginController.getDao().deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
							//save the new task
							loginController.getDao().saveTaskInfo(SymeZaUtil.userModel.getTaskID(), targetName, targetId,
																					  String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
						}
						else
						{
							// A stored task supplies the target and both press flags; isCallCancel
							// is true only when the stored value is exactly "y".
							targetName = taskInfoData.get("targetName");
							targetId = taskInfoData.get("targetId");	
							isPressStarted = taskInfoData.get("isPressStarted");
							isPressComleted = taskInfoData.get("isPressComleted");
							
							if("y".equals(taskInfoData.get("isCallCancel")))
							{
								isCallCancel = true;
							}
							else
							{
								isCallCancel = false;
							}
						}	
						
						// The cancel flag is set on the shared user model, not put in the bundle.
						SymeZaUtil.userModel.setCallCancel(isCallCancel);
						Intent i = new Intent();
						Bundle data = new Bundle();
				
						// Content receives four extras: targetId, targetName, pressStart and
						// pressComplete; loginController is the context that starts it.
						data.putString("targetId", targetId);
						data.putString("targetName", targetName);	
						data.putString("pressStart", isPressStarted);	
						data.putString("pressComplete", isPressComleted);	
								
						i.putExtras(data);
						i.setClass(loginController, Content.class);
						loginController.startActivity(i);
								
						progressBar.setVisibility(INVISIBLE);
								
						isDataReturned = true;
					}
					else
					{
						// With no task to resume, the LoginController opens the content screen
						// itself.
						loginController.startContent();
						progressBar.setVisibility(INVISIBLE);
						
						isDataReturned = true;
					}
				}
				else
				{
					// A reply without a key only allows a new click; the message and the progress
					// bar are left as they are.
					isDataReturned = true;
				}
			}	
		}
	}
	
	/**
	 * Copies the sign-in response into SymeZaUtil.userModel and into the counterpart fields. On
	 * any XML or number error it shows bad_internet and re-enables the buttons; fields read before
	 * the error stay set.
	 */
	private void checkSelectSubUsertypeResult(String result)
	{
		// Set when the first start tag is not User, or when any exception escapes the loop.
		boolean isXmlError = false;
		
		try 
		{
	    	XmlPullParser xmlPullParserInstance = Xml.newPullParser(); 
	    	
			// The reply string is turned back into bytes and parsed with UTF-8 declared as the
			// input encoding.
			xmlPullParserInstance.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			
			// Only the first start tag must be User. Every later start tag, at any depth, is
			// matched by its name alone.
			boolean isFindUserTag = false;
			
			int event = xmlPullParserInstance.getEventType();		
			
			while(event != XmlPullParser.END_DOCUMENT) 
			{
				// The loop ends at END_DOCUMENT, or on the next pass after a wrong root tag set
				// the error flag.
				if(isXmlError)
				{
					break;
				}
				
				switch(event) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
					{
						if(!isFindUserTag)
						{
							if("User".equals(xmlPullParserInstance.getName()))
							{
								isFindUserTag = true;
							}
							else
							{
								isXmlError = true;
							}
						}
						else
						{
							if("userID".equals(xmlPullParserInstance.getName()))
							{
								// nextText returns the element's text and leaves the parser on its
								// END_TAG; the next() at the bottom of the loop moves past it.
								SymeZaUtil.userModel.setUserId(xmlPullParserInstance.nextText());
							}
							else if("signType".equals(xmlPullParserInstance.getName()))
							{
								String signTypeString = xmlPullParserInstance.nextText();
								
								// NumberFormat parses with the default locale and reads the
								// leading number, so "2" gives 2 and intValue cuts "2.7" down to
								// 2. Text with no number throws ParseException, which the outer
								// catch turns into an XML error.
								SymeZaUtil.userModel.setUserType(NumberFormat.getInstance().parse(signTypeString).intValue());
							}
							else if("module".equals(xmlPullParserInstance.getName()))
							{
								String moduleString = xmlPullParserInstance.nextText();

								SymeZaUtil.userModel.setSubUserType(NumberFormat.getInstance().parse(moduleString).intValue());
							}
							else if("key".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setKey(xmlPullParserInstance.nextText());
							}							
							else if("emailAddress".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setEmailEncoded(xmlPullParserInstance.nextText());
							}
							else if("isArrears".equals(xmlPullParserInstance.getName()))
							{
								// Any value other than exactly "false", including an empty one,
								// marks the user as in arrears.
								if("false".equals(xmlPullParserInstance.nextText()))
								{
									SymeZaUtil.userModel.setArrears(false);
								}
								else
								{
									SymeZaUtil.userModel.setArrears(true);
								}
							}
							else if("isShowPayment".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setIsShowPayment(xmlPullParserInstance.nextText());
							}
							else if("totalDriverScore".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setTotalDriverScore(xmlPullParserInstance.nextText());
								
							}
							else if("totalRiderScore".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setTotalRiderScore(xmlPullParserInstance.nextText());								
							}
							else if("ridesTaken".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setRidesTaken(xmlPullParserInstance.nextText());
								
							}
							else if("ridesGiven".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setRidesGiven(xmlPullParserInstance.nextText());
								
							}
							else if("cargoRidesTaken".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setCargoRidesTaken(xmlPullParserInstance.nextText());
							
							}
							else if("cargoRidesGiven".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setCargoRidesGiven(xmlPullParserInstance.nextText());
							
							}
							else if("callerYieldRate".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setCallerYieldRate(xmlPullParserInstance.nextText());
							
							}
							else if("cargoCallerYieldRate".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setCargoCallerYieldRate(xmlPullParserInstance.nextText());
							
							}
							else if("needToDo".equals(xmlPullParserInstance.getName()))
							{
								String needToDoString = xmlPullParserInstance.nextText();
								SymeZaUtil.userModel.setNeedToDo(needToDoString);
								// Also stored in the needToDo field of this panel.
								needToDo = needToDoString;
							}
							else if("taskID".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setTaskID(xmlPullParserInstance.nextText());
							
							}
							else if("firstName".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setFirstName(xmlPullParserInstance.nextText());
							}
							else if("lastName".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setLastName(xmlPullParserInstance.nextText());
							}
							else if("photo".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setPhoto(xmlPullParserInstance.nextText());
								
							}
							else if("gender".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setGender(xmlPullParserInstance.nextText());
								
							}
							else if("lastLongitude".equals(xmlPullParserInstance.getName()))
							{
								try
								{
									// Unlike signType and module, a bad coordinate does not abort
									// parsing: the catch stores 0 and the loop goes on.
									SymeZaUtil.userModel.setMyLongitude(NumberFormat.getInstance().parse(xmlPullParserInstance.nextText()).doubleValue());
								}
								catch(Exception e)
								{
									//fall back to 0 when the value can't be parsed
									SymeZaUtil.userModel.setMyLongitude(0);
									Log.e(TAG, "parse lastLongitude fail", e);
								}
							}
							else if("lastLatitude".equals(xmlPullParserInstance.getName()))
							{
								try
								{
									SymeZaUtil.userModel.setMyLatitude(NumberFormat.getInstance().parse(xmlPullParserInstance.nextText()).doubleValue());
								}
								catch(Exception e)
								{
									//fall back to 0 when the value can't be parsed
									SymeZaUtil.userModel.setMyLatitude(0);
									Log.e(TAG, "parse lastLatitude fail", e);
								}
							}
							else if("riderID".equals(xmlPullParserInstance.getName()))
							{
								// These six tags fill the counterpart fields of this panel, not
								// the user model.
								riderId = xmlPullParserInstance.nextText();
							}
							else if("riderFirstName".equals(xmlPullParserInstance.getName()))
							{
								riderFirstName = xmlPullParserInstance.nextText();
							}
							else if("riderLastName".equals(xmlPullParserInstance.getName()))
							{
								riderLastName = xmlPullParserInstance.nextText();
							}
							else if("driverID".equals(xmlPullParserInstance.getName()))
							{
								driverId = xmlPullParserInstance.nextText();
							}
							else if("driverFirstName".equals(xmlPullParserInstance.getName()))
							{
								driverFirstName = xmlPullParserInstance.nextText();
							}
							else if("driverLastName".equals(xmlPullParserInstance.getName()))
							{
								driverLaseName = xmlPullParserInstance.nextText();
							}
							else if("vehicleType".equals(xmlPullParserInstance.getName()))
							{
								// The four vehicle tags update the model only when they are
								// non-empty, so an empty tag keeps the earlier vehicle data.
								String vehicleTypeString = xmlPullParserInstance.nextText();
								if(!StringUtil.isEmpty(vehicleTypeString))
								{
									SymeZaUtil.userModel.setVehicleType(vehicleTypeString);
								}
							}
							else if("vehicleMake".equals(xmlPullParserInstance.getName()))
							{
								String vehicleMakeString = xmlPullParserInstance.nextText();
								
								if(!StringUtil.isEmpty(vehicleMakeString))
								{
									SymeZaUtil.userModel.setVehicleMake(vehicleMakeString);
								}
							}
							else if("plateNumber".equals(xmlPullParserInstance.getName()))
							{
								String plateNumberString = xmlPullParserInstance.nextText();
								
								if(!StringUtil.isEmpty(plateNumberString))
								{
									SymeZaUtil.userModel.setVehicleNumber(plateNumberString);
								}
							}
							else if("vehicleColor".equals(xmlPullParserInstance.getName()))
							{
								String vehicleColorString = xmlPullParserInstance.nextText();
								
								if(!StringUtil.isEmpty(vehicleColorString))
								{
									SymeZaUtil.userModel.setVechileColor(vehicleColorString);
								}
							}
							else if("isSettingHomeOffice".equals(xmlPullParserInstance.getName()))
							{
								String isSettingHomeOfficeString = xmlPullParserInstance.nextText();
								
								// Any value that does not equal StringUtil's true string,
								// including an empty one, stores false.
								if(StringUtil.getTrueString().equals(isSettingHomeOfficeString))
								{
									SymeZaUtil.userModel.setSettingHomeOffice(true);
								}
								else
								{
									SymeZaUtil.userModel.setSettingHomeOffice(false);
								}
							}
							else if("verified".equals(xmlPullParserInstance.getName()))
							{
								String verifiedString = xmlPullParserInstance.nextText();	
								
								if(StringUtil.isEmpty(verifiedString))
								{
									SymeZaUtil.userModel.setVerifyType("");
								}
								else
								{
									SymeZaUtil.userModel.setVerifyType(verifiedString);
								}
							}
							else if("phone".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setPhone(xmlPullParserInstance.nextText());
							}
							else if("isShowReserveTaxi".equals(xmlPullParserInstance.getName()))
							{
								SymeZaUtil.userModel.setIsShowReserveTaxi(xmlPullParserInstance.nextText());
							}
						}						 
					
						break;
					}
					case XmlPullParser.END_TAG:
						break;
				}
				// Advances to the next event; an XmlPullParserException from here ends in the
				// catch below.
				event = xmlPullParserInstance.next();
			}
		} 
		catch(Exception e) 
		{
			// Covers malformed XML, an unreadable signType or module and any other exception;
			// fields already set stay set.
			isXmlError = true;
			Log.e(TAG, "parse xml fail : ", e); 
		}
		
		// The error path shows bad_internet, hides the progress bar and allows a new click;
		// onPostExecute then returns early because the flag is true again.
		if(isXmlError)
		{
			messageLabel.setText(getResources().getString(R.string.bad_internet));
			progressBar.setVisibility(INVISIBLE);
			
			isDataReturned = true;
		}		
	}

	public LoginController getLoginController() {
		return loginController;
	}

	/**
	 * Must be set before any button is clicked, because the back button and UserTypeLoginTask both
	 * call the controller.
	 */
	public void setLoginController(LoginController loginController) {
		this.loginController = loginController;
	}

	public Button getBackButton() {
		return backButton;
	}

	public void setBackButton(Button backButton) {
		this.backButton = backButton;
	}

	public Button getNeedRideButton() {
		return needRideButton;
	}

	public void setNeedRideButton(Button needRideButton) {
		this.needRideButton = needRideButton;
	}

	public Button getNeedFreightButton() {
		return needFreightButton;
	}

	public void setNeedFreightButton(Button needFreightButton) {
		this.needFreightButton = needFreightButton;
	}

	public Button getOfferRideButton() {
		return offerRideButton;
	}

	public void setOfferRideButton(Button offerRideButton) {
		this.offerRideButton = offerRideButton;
	}

	public Button getOfferFreightButton() {
		return offerFreightButton;
	}

	public void setOfferFreightButton(Button offerFreightButton) {
		this.offerFreightButton = offerFreightButton;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getMessageLabel() {
		return messageLabel;
	}

	public void setMessageLabel(TextView messageLabel) {
		this.messageLabel = messageLabel;
	}
}
