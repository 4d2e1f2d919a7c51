/*
 * Fetches the people around the current user from the ride server in the background, turns the XML
 * reply into map annotations and updates the ride screen. doInBackground picks one of three
 * endpoints (one chosen friend, nearby riders or nearby drivers) from friendModel and the user
 * type. It posts form fields and returns the decoded body, or an empty string on any failure.
 * onPostExecute runs on the UI thread and parses that body with parseRider or parseDriver, which
 * build a PersonItem per User element and choose selectedPersonIndex; it then appends the user's
 * own position, stores the list on the RideController and refreshes overlays, sound and focus.
 * setRideController must be called before execute, and selectedPersonIndex and hasValidateTaxi are
 * written by the parsers and read right after by onPostExecute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.baidu.mapapi.Overlay;
import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * An AsyncTask instance runs only once, and its String params are ignored: the request is built
 * entirely from rideController and the global SymeZaUtil.userModel.
 */
public class GetArroundPersonTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetArroundPersonTask";
	/**
	 * Controller that the task reads request state from and writes results to, on both the worker
	 * and the UI thread; doInBackground dereferences it at once, so it must be set before execute.
	 */
	private RideController rideController;
	static int i = 0;
	private static final int TYPE_ALL = 0;
	private static final int TYPE_TAXI_FOR_RIDER = 1;
	private static final int TYPE_ONLINE_FOR_DRIVER = 2;
	private static final int TYPE_WORK_FOR_RIDER = 2;
	private static final int TYPE_ONLINE_FOR_RIDER = 3;
	private static final int TYPE_WORK_FOR_DRIVER = 1;
	/**
	 * List position of the person to focus after parsing, or -1 for none. Each parser resets it to
	 * -1 and then picks a value, and onPostExecute reads it; the parsers treat 0 as not chosen yet
	 * and may replace it with a priority pick.
	 */
	private int selectedPersonIndex = 0;

	/**
	 * When true, asks for one chosen friend instead of everyone nearby, and the reply is read
	 * without gzip decompression.
	 */
	private boolean friendModel = false;
	
	/**
	 * Wraps a response entity so that reading it inflates a gzip body; used only for the nearby
	 * riders and drivers replies.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper { 
	      
	    public GzipDecompressingEntity(final HttpEntity entity) { 
	        super(entity); 
	    } 
	  
	    @Override
	    public InputStream getContent() 
	        throws IOException, IllegalStateException 
	    { 
	        // the wrapped entity's getContent() decides about repeatability 
	        InputStream wrappedin = wrappedEntity.getContent(); 
	          
	        // GZIPInputStream reads the gzip header as it is built, so a body that is not gzip
	        // throws IOException here, which doInBackground catches and turns into an empty
	        // result.
	        return new GZIPInputStream(wrappedin); 
	    } 
	      
	    public long getContentLength() { 
	        // length of ungzipped content is not known 
	        return -1; 
	    } 
	} 
	
	@Override
	protected String doInBackground(String... params) {
		// The empty string is the failure value: onPostExecute treats it as no data and clears the
		// map focus.
		String arroundPersonXml = "";
		HttpPost httpPost = null;
		// Clears any pending call id and marks the data as not yet returned before the network
		// call; onPostExecute sets the returned flag back to true.
		if(!StringUtil.isEmpty(rideController.getCallId())) {
			rideController.setCallId("");
		}
		rideController.setArroundPersonDataReturned(false);
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();		
		if(friendModel) {
			httpPost = new HttpPost(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("mobileapp/showSpecialFriendInMap.do").toString());
			httpPost.setHeader("Cache-Control", "no-cache");

			// isCalculateQuota is 1 only until the first friend reply arrives, because
			// onPostExecute sets the calculated flag after any friend reply; later requests send
			// 0.
			if(rideController.isFriendsModelCalculated()) {
				nvps.add(new BasicNameValuePair("isCalculateQuota","0"));
			} else {
				nvps.add(new BasicNameValuePair("isCalculateQuota","1"));
			}
			nvps.add(new BasicNameValuePair("targetUserEmailAddress",rideController.getSelectedUserEmailAddress()));
			
			nvps.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));//key
			nvps.add(new BasicNameValuePair("localTime", DateUtil.getLocalTime()));//localTime
			nvps.add(new BasicNameValuePair("timezone", DateUtil.getTimezoneWithGMT()));//timezone
		} else {
			// Filter codes default to A. In the riders view filter 1 becomes C and 2 becomes D; in
			// the drivers view 1 becomes B, 2 becomes C and 3 becomes D. Any other filter value
			// keeps A.
			String filterType = "A";
			// User type 2 gets nearby riders; every other user type gets nearby drivers.
			if(2 == SymeZaUtil.userModel.getUserType()) {
				httpPost = new HttpPost(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("mobileapp/showNewAroundRidersForGZip.do").toString());
				httpPost.setHeader("Cache-Control", "no-cache");
				if(SymeZaUtil.isDebug) {
					Log.e(TAG, "SHOW arround riders");
				}

				switch(rideController.getFilterType()) {
				case 1:
					filterType = "C";
					break;
				case 2:
					filterType = "D";
					break;
				}
			} else {
				httpPost = new HttpPost(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("mobileapp/showNewAroundDriversForGZip.do").toString());
				httpPost.setHeader("Cache-Control", "no-cache");
				if(SymeZaUtil.isDebug) {
					Log.e(TAG, "SHOW arround drivers");
				}
				
				switch(rideController.getFilterType()) {
				case 1:
					filterType = "B";
					break;
				case 2:
					filterType = "C";
					break;
				case 3:
					filterType = "D";
					break;
				}
			}
			nvps.add(new BasicNameValuePair("filterType",filterType));
			nvps.add(new BasicNameValuePair("lastLatitude", SymeZaUtil.userModel.getMyLatitude() + ""));
			nvps.add(new BasicNameValuePair("lastLongitude", SymeZaUtil.userModel.getMyLongitude() + ""));
			nvps.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));//key
		}

		
		HttpClient httpClient = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			// Both the connect and read timeouts are 15 * 1000 = 15000 ms, so a stalled server
			// ends in the catch below with an empty result.
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			
			httpClient = new DefaultHttpClient(httpParams);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			// A status other than 200 leaves the result empty and writes no log.
			if (statusCode == HttpStatus.SC_OK) {
				if(friendModel) {
					arroundPersonXml = EntityUtils.toString(httpResponse.getEntity());
				} else {
					// Nearby replies are inflated from gzip and decoded as UTF-8; the friend reply
					// is read as plain text using EntityUtils' default charset handling.
					arroundPersonXml = EntityUtils.toString(new GzipDecompressingEntity(httpResponse.getEntity()), "UTF-8");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "get arround person fail", e);
		} finally {
			// A new client is built for every run, and shutting down its connection manager
			// releases its connections even after an exception.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return arroundPersonXml;
	}

	@Override
	protected void onPostExecute(String resultXml) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, resultXml);
		}
		
		// The quota flag is set after every friend reply, even an empty one.
		if(friendModel) {
			if(!rideController.isFriendsModelCalculated()) {
				rideController.setFriendsModelCalculated(true);
			}
		}
		
		rideController.setArroundPersonDataReturned(true);
		
		// When overlays are present, the other-person focus index is reset to -1 before the new
		// data is applied.
		List<Overlay> overlayList = rideController.getMapView().getOverlays();
		if(overlayList != null && !overlayList.isEmpty()) {
			rideController.overlay.setLastFocusedIndexForOther(-1);
		}
		
		// An empty body, returned on any error or non-200 status, clears the focus and leaves the
		// stored rider and driver arrays unchanged.
		if(StringUtil.isEmpty(resultXml)) {
			rideController.overlay.setFocus(null);
			rideController.overlay.setLastFocusedIndexForOther(-1);
		} else {
			List<PersonItem> personItemList = null;
			PersonItem myPersonItem = null;
			// The parser is chosen by user type only, in friend mode too: type 2 parses riders and
			// every other type parses drivers. The user's own position is appended last, so the
			// list is never empty.
			if(SymeZaUtil.userModel.getUserType() == 2) {
				personItemList = parseRider(resultXml);
				myPersonItem = new PersonItem();
				myPersonItem.setUserId(SymeZaUtil.userModel.getUserId());
				myPersonItem.setLongitude(SymeZaUtil.userModel.getMyLongitude());
				myPersonItem.setLatitude(SymeZaUtil.userModel.getMyLatitude());
				personItemList.add(myPersonItem);
				rideController.setRiderArray(personItemList);
			} else {
				personItemList = parseDriver(resultXml);
				myPersonItem = new PersonItem();
				myPersonItem.setUserId(SymeZaUtil.userModel.getUserId());
				myPersonItem.setLongitude(SymeZaUtil.userModel.getMyLongitude());
				myPersonItem.setLatitude(SymeZaUtil.userModel.getMyLatitude());
				personItemList.add(myPersonItem);
				rideController.setDriverArray(personItemList);
				// parseDriver sets hasValidateTaxi when any User had vehicleType 7, including one
				// later dropped for lacking coordinates.
				if (hasValidateTaxi) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "hasValidateTaxi");
					}
					
					rideController.startRiderShouldCallAlertCount();
				}
			}		
			
			// Subtracts the appended self item: a reply with 3 kept users gives a list of 4 and a
			// count of 3.
			int arroundPersonCount = personItemList.size() - 1;
						
			rideController.setArroundPersonCount(arroundPersonCount);
			// With nobody else around, the call button is hidden; nothing in this method makes it
			// visible again.
			if(arroundPersonCount < 1) {
				rideController.getUserInfo().getCallToOtherBtn().setVisibility(View.INVISIBLE);
			}
			//只有一个的时候，让判断fouced的方法给赋空
			if(arroundPersonCount < 2){
				rideController.overlay.setFocus(null);
			}
			
			// The arrival sound plays only while getGetArroundPersonCount() is above 1, only while
			// the played flag is unset, and only when the count goes from zero to some. For
			// example, last count 0 and new count 2 plays; last count 1 and new count 3 does not.
			if(rideController.getGetArroundPersonCount() > 1) {
				if(!rideController.isHasPlaySoundForUserOn()) {
					if(arroundPersonCount > 0 && rideController.getLastPersonCount() < 1) {
						rideController.setHasPlaySoundForUserOn(true);
						rideController.getContent().playSoundForHaveOthers();
					}
				}
			}
			// Stored after the check, so the next run compares against this count.
			rideController.setLastPersonCount(arroundPersonCount);
			
			rideController.overlay.popu();
			//刷新图层
			rideController.getMapView().invalidate();
			
			// A non-negative index from the parser focuses that person; -1 centers the map on the
			// user instead, unless RideController.showSelfed is set.
			if (selectedPersonIndex > -1) {
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "have selected person, index is " + selectedPersonIndex);
				}
				// If showArroundPersonForMyPerson is set, this run skips focusing and only clears
				// the flag. Otherwise the first result auto-focuses once through hasAutoFocused,
				// and later results refocus only while hasTouchOnMapview is false.
				if(!rideController.isShowArroundPersonForMyPerson()) {
					if(!rideController.hasAutoFocused) {
						rideController.getOverlay_2().focusSelectedAnnotation(selectedPersonIndex);
						rideController.hasAutoFocused = true;
					} else {
						if(!rideController.hasTouchOnMapview) {
							rideController.getOverlay_2().focusSelectedAnnotation(selectedPersonIndex);
						}
					}
				} else {
					rideController.setShowArroundPersonForMyPerson(false);
				}
			} else {
				if (SymeZaUtil.isDebug){
					Log.e(TAG, "not have selected person.");
				}
				if(!RideController.showSelfed){
					rideController.moveToSelf();	
				}
			}
		}
	}
	
	/**
	 * Reset at the start of each parseDriver call and set when a User's vehicleType is 7;
	 * onPostExecute reads it right after parsing.
	 */
	private boolean hasValidateTaxi = false;
	
	/**
	 * Pull-parses a Users document into PersonItems for the drivers view and chooses
	 * selectedPersonIndex. Vehicle and trip values for each User are held in locals until the User
	 * end tag, where the title and subtitle are built. The item is kept only if its longitude or
	 * latitude is nonzero. Any exception ends parsing, writes a log and returns the users kept so
	 * far.
	 */
	private List<PersonItem> parseDriver(String xml) {
		List<PersonItem> personItemList = new ArrayList<PersonItem>();
		hasValidateTaxi = false;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new ByteArrayInputStream(xml.getBytes()),"UTF-8");
			int eventType = pullParser.getEventType();
			boolean invalid = false;
			boolean start = false;
			PersonItem personItem = null;
			NumberFormat format = NumberFormat.getInstance();
			
			String destination = "";
			String emptySeats = "";
			String capacity = "";
			int vehicleType = 0;
			String vehicleMake = "";
			String vehiclePlateNumber = "";

			// Reset before parsing; a match on the controller's selected user id sets it below.
			selectedPersonIndex = -1;

			// Set at each userID tag and kept until the next one, so a User without a userID
			// reuses the previous index.
			int curindex = -1;
			
			//有出租车的情况下，优先展示出租车
			int indexOfFirstValidTaxi = -1;
			// First kept index of an online non-taxi user and of an offline one; virtual users are
			// recorded in neither.
			int indexOfFirstValidOnline = -1;
			int indexOfFirstValidOffline = -1;
			boolean isOffline = false;
			boolean isVirtual = false;
			
			// The first START_TAG must be Users; any other root sets invalid, and the loop stops
			// with an empty list.
			while (eventType != XmlPullParser.END_DOCUMENT && !invalid) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if (!start) {
						if ("Users".equals(name)) {
							start = true;
						} else {
							invalid = true;
						}
					} else {
						// isArrears updates the global user model, not the current item: the text
						// false clears the flag and any other text sets it.
						if("isArrears".equals(name)) {
							if("false".equals(pullParser.nextText())) {
								SymeZaUtil.userModel.setArrears(false);
							} else {
								SymeZaUtil.userModel.setArrears(true);
							}
						}
						
						// Each User opens a new item; a field tag met before the first User would
						// dereference a null item, which the outer catch turns into an early
						// return.
						if ("User".equals(name)) {
							personItem = new PersonItem();
						} 
						if ("userID".equals(name)) {
							// curindex is the list position this user takes if it is kept.
							curindex = personItemList.size();
							String appUserId = pullParser.nextText();
							personItem.setUserId(appUserId);

							// Matching the controller's selected user records its future position
							// in the list; if that user is then dropped, the index is cleared at
							// the User end.
							if (appUserId.equals(rideController
									.getSelectedUserId())) {
								selectedPersonIndex = curindex;
							}
						} else if ("logonStatus".equals(name)) {
							String logonStatus = pullParser.nextText();
							
							// In debug builds on an emulator, the status is forced to virtual, the
							// commuter type to goHome and the leave time to 20:02, so every user
							// takes the virtual title branch.
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									logonStatus = "virtual";
								}
							}
							
							if (!StringUtil.isEmpty(logonStatus)) {
								personItem.setLogonStatus(logonStatus);
							} else {
								personItem.setLogonStatus("");
							}
						}
						else if ("commuterType".equals(name)) {
							String commuterType = pullParser.nextText();
							
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									commuterType = "goHome";
								}
							}
							
							if (!StringUtil.isEmpty(commuterType)) {
								personItem.setCommuterType(commuterType);
							} else {
								personItem.setCommuterType("");
							}
						} else if ("leaveTime".equals(name)) {
							String leaveTime = pullParser.nextText();
							
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									leaveTime = "20:02";
								}
							}
							
							if (!StringUtil.isEmpty(leaveTime)) {
								personItem.setLeaveTime(leaveTime);
							} else {
								personItem.setLeaveTime("");
							}
						} else if ("endLongitude".equals(name)) {
							String endLongitude = pullParser.nextText();
							if (!StringUtil.isEmpty(endLongitude)) {
								// End coordinates go through SymeZaUtil.stringToDouble, while the
								// current coordinates below go through NumberFormat.
								personItem.setEndLongitude(SymeZaUtil
										.stringToDouble(endLongitude));
							}
						} else if ("endLatitude".equals(name)) {
							String endLatitude = pullParser.nextText();
							if (!StringUtil.isEmpty(endLatitude)) {
								personItem.setEndLatitude(SymeZaUtil
										.stringToDouble(endLatitude));
							}
						}
						if ("emailAddress".equals(name)) {
							personItem.setEmailEncoded(pullParser.nextText());
						}
						if ("photo".equals(name)) {
							String photoUrl = pullParser.nextText();
							// Only a value that starts with http is kept as the photo URL;
							// anything else is stored as empty.
							if (!StringUtil.isEmpty(photoUrl)
									&& photoUrl.startsWith("http")) {
								personItem.setPhotoUrl(photoUrl);
							} else {
								personItem.setPhotoUrl("");
							}
						} 
						if ("totalDriverScore".equals(name)) {
							personItem.setTotalCreditScores(pullParser.nextText());
						}
						
						if ("firstName".equals(name)) {
							personItem.setFirstName(pullParser.nextText());
						}
						if ("lastName".equals(name)) {
							personItem.setLastName(pullParser.nextText());
						}
						if ("phone".equals(name)) {
							personItem.setPhoneNumber(pullParser.nextText());
						}
						if ("gender".equals(name)) {
							personItem.setGender(pullParser.nextText());
						}
						// space is parsed with the default-locale NumberFormat; a ParseException
						// stores 0.
						if ("space".equals(name)) {
							try {
								personItem.setSpace(format.parse(pullParser.nextText()).floatValue());
							} catch (ParseException e) {
								personItem.setSpace(0);
								Log.e(TAG, "parse space error", e);
							}
						} else if ("verified".equals(name)) {
							String verified = pullParser.nextText();
							
							if (StringUtil.isEmpty(verified)) {
								personItem.setVerifyType("");
							} else {
								personItem.setVerifyType(verified);
							}
						}
						if ("requirementID".equals(name)) {
							personItem.setRequirementId(pullParser.nextText());
						}
						// These values are held in locals rather than on the item because they
						// only feed the title and subtitle built at the User end tag, after which
						// they are reset.
						if ("destination".equals(name)) {
							String destinationTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(destinationTmp)) {
								destination = destinationTmp;
							} else {
								destination = "";
							}
						}
						if ("emptySeats".equals(name)) {
							String emptySeatsTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(emptySeatsTmp)) {
								emptySeats = emptySeatsTmp;
							}
						}
						if ("capacity".equals(name)) {
							String capacityTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(capacityTmp)) {
								capacity = capacityTmp;
							}
						}
						// An empty or unparsable vehicleType becomes 1, while a User without the
						// tag keeps the reset value 0; the value later indexes getTypes() when the
						// title is built.
						if ("vehicleType".equals(name)) {
							String vehicleTypeTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(vehicleTypeTmp)) {
								try {
									vehicleType = format.parse(vehicleTypeTmp).intValue();
								} catch (ParseException e) {
									vehicleType = 1;
									Log.e(TAG, "parse vehicle type error", e);
								}
							} else {
								vehicleType = 1;
							}
						}
						if ("vehicleMake".equals(name)) {
							String vehicleMakeTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(vehicleMakeTmp)) {
								vehicleMake = vehicleMakeTmp;
							}
						}
						if ("plateNumber".equals(name)) {
							String vehiclePlateNumberTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(vehiclePlateNumberTmp)) {
								vehiclePlateNumber = vehiclePlateNumberTmp;
							}
						}
						if ("vehicleColor".equals(name)) {
							String vehicleColorTmp = pullParser.nextText();
							if (!StringUtil.isEmpty(vehicleColorTmp)) {
								try {
									format.parse(vehicleColorTmp).intValue();
								} catch (ParseException e) {
									Log.e(TAG, "parse vehicle type error", e);
								}
							} 
						}
						
						// A coordinate that fails to parse is logged and left unset; an item whose
						// longitude and latitude are both 0 is dropped at the User end.
						if ("lastLongitude".equals(name)) {
							String lastLongitude = pullParser.nextText();
							if (!StringUtil.isEmpty(lastLongitude)) {
								try {
									double longitude = format.parse(lastLongitude).doubleValue();
									personItem.setLongitude(longitude);
								} catch (ParseException e) {
									Log.e(TAG, "parse longitude error", e);
								}
							}
						}
						if ("lastLatitude".equals(name)) {
							String lastLatitude = pullParser.nextText();
							if (!StringUtil.isEmpty(lastLatitude)) {
								try {
									double latitude = format.parse(lastLatitude).doubleValue();
									personItem.setLatitude(latitude);
								} catch (ParseException e) {
									Log.e(TAG, "parse latitude error", e);
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					// At the User end, builds the annotation text from the collected values,
					// resets the per-user locals and then decides whether to keep the item.
					if("User".equals(name)) {
						isOffline = false;
						isVirtual = false;
						
						String driverInfoText = "";
						String driverSubInfoText = "";
						// Sub user type 1 uses the passenger strings with an offline or virtual
						// prefix; other types use the cargo strings, which take capacity instead
						// of empty seats and carry no prefix.
						if (1 == SymeZaUtil.userModel.getSubUserType()) {
							String offlineText = "";
							if ("offline".equals(personItem.getLogonStatus())) {
								isOffline = true;
							} else if("virtual".equals(personItem.getLogonStatus())) {
								isVirtual = true;
							}

							// Offline users get the offline prefix. Virtual users get the to-work
							// prefix when commuterType is toWork and the back-home prefix
							// otherwise, both filled with the leave time. Online users get no
							// prefix.
							if (isOffline || isVirtual) {
								if(isOffline) {
									offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_offline_title_prefix);
								} else {
									if ("toWork".equals(personItem.getCommuterType())) {
										offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_gotowork_title_prefix, personItem.getLeaveTime());
									} else {
										offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_backhome_title_prefix, personItem.getLeaveTime());
									}
								}
							}

							// The title shows vehicleMake when emptySeats is empty and the seat
							// count otherwise. The vehicle type label comes from
							// getTypes()[vehicleType], and an index outside that array throws into
							// the outer catch.
							if (StringUtil.isEmpty(emptySeats)) {
								// 未填座位数
								driverInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_passenger_title_1), offlineText, rideController.getContent().getTypes()[vehicleType], vehicleMake);
							} else {
								// 已填座位数
								driverInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_passenger_title_2), offlineText, rideController.getContent().getTypes()[vehicleType], emptySeats);
							}
							// The subtitle shows the plate number when no destination was given
							// and the destination otherwise.
							if (StringUtil.isEmpty(destination)) {
								driverSubInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_passenger_subtitle_1), vehiclePlateNumber);
							} else {
								driverSubInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_passenger_subtitle_2), destination);
							}
						} else {
							if (StringUtil.isEmpty(capacity)) {
								driverInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_cargo_title_1), rideController.getContent().getTypes()[vehicleType], vehicleMake);
							} else {
								driverInfoText = rideController.getResources().getString(R.string.ride_mapview_annotation_driver_cargo_title_2, rideController.getContent().getTypes()[vehicleType], capacity);
							}
							
							if (StringUtil.isEmpty(destination)) {
								driverSubInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_cargo_subtitle_1), vehiclePlateNumber);
							} else {
								driverSubInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_driver_cargo_subtitle_2), destination);
							}
						}
						personItem.setVehicleType(String.valueOf(vehicleType));
						personItem.setTitle(driverInfoText);
						personItem.setSubtitle(driverSubInfoText);

						// Reset so that values from one User do not carry into the next one that
						// lacks those tags.
						destination = "";
						emptySeats = "";
						capacity = "";
						vehicleType = 0;
						vehicleMake = "";
						vehiclePlateNumber = "";
						
						// Checked before the coordinate test, so a taxi without a position still
						// sets the flag.
						if("7".equals(personItem.getVehicleType())) {
							hasValidateTaxi = true;
						}
						
						// Among kept users, the first taxi (vehicleType 7) is recorded; until one
						// is found, the first online user and the first offline user are recorded
						// as well.
						if(0 != personItem.getLongitude() || 0 != personItem.getLatitude()) {
							personItemList.add(personItem);

							if(indexOfFirstValidTaxi < 0) {
								if("7".equals(personItem.getVehicleType())) {
									indexOfFirstValidTaxi = curindex;
								} else if(indexOfFirstValidOnline < 0){
									if(isOffline || isVirtual) {
										if(isOffline && indexOfFirstValidOffline < 0) {
											indexOfFirstValidOffline = curindex;
										}
									} else {
										indexOfFirstValidOnline = curindex;
									}
								}
							}
							
							// The first kept user, at index 0, sets the selection to 0, which the
							// fallback after the loop treats as not chosen.
							if(curindex < 1) {
								selectedPersonIndex = curindex;
							}
						} else if (selectedPersonIndex == curindex) {
							selectedPersonIndex = -1;
						}
					}
					break;
				}
				eventType = pullParser.next();
			}
			// Fallback when no user after index 0 matched: first taxi, else first online user,
			// else first offline user; if none exists, the value stays 0 or -1. Example: offline A
			// at 0, online B at 1, taxi C at 2 and no match gives 2, while a match on B keeps 1.
			if(selectedPersonIndex <= 0) {
				if(indexOfFirstValidTaxi > -1) {
					selectedPersonIndex = indexOfFirstValidTaxi;
				} else if(indexOfFirstValidOnline > -1){
					selectedPersonIndex = indexOfFirstValidOnline;
				} else if(indexOfFirstValidOffline > -1){
					selectedPersonIndex = indexOfFirstValidOffline;
				}
			}
		} catch (Exception e) {
			// Any exception, including a malformed document, returns the items added so far, and
			// selectedPersonIndex keeps whatever value it held at that moment.
			Log.e(TAG, "parse driver string error", e);
		}

		return personItemList;
	}

	/**
	 * Same pull-parse scheme as parseDriver for the riders view, without taxi handling. Passenger,
	 * destination, price, currency and cargo values are held in locals until the User end tag; the
	 * currency value is used as an index into R.array.currency_array.
	 */
	private List<PersonItem> parseRider(String xml) {
		List<PersonItem> personItemList = new ArrayList<PersonItem>();
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new ByteArrayInputStream(xml.getBytes()),"UTF-8");
			int eventType = pullParser.getEventType();
			boolean invalid = false;
			boolean start = false;
			PersonItem personItem = null;
			NumberFormat format = NumberFormat.getInstance();
			
			String destination = "";
			String passinfo = "";
			String referRate = "";
			int passtype = 0;
			String cargoTypeAndVolume = "";
			selectedPersonIndex = -1;
			
			int curindex = -1;
			//乘客中没有出租车，优先展示在线的
			int indexOfFirstValidOnline = -1;
			int indexOfFirstValidOffline = -1;
			boolean isOffline = false;
			boolean isVirtual = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !invalid) {
				// The name is read before the switch for every event, and it is null at the
				// document start.
				String name = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!start) {
						if ("Users".equals(name)) {
							start = true;
						} else {
							invalid = true;
						}
					} else {
						if("isArrears".equals(pullParser.getName())) {
							if("false".equals(pullParser.nextText())) {
								SymeZaUtil.userModel.setArrears(false);
							} else {
								SymeZaUtil.userModel.setArrears(true);
							}
						}
						if ("User".equals(name)) {
							personItem = new PersonItem();
						}
						if ("userID".equals(name)) {
							curindex = personItemList.size();
							
							String appUserId = pullParser.nextText();
							personItem.setUserId(appUserId);

							if (appUserId.equals(rideController.getSelectedUserId())) {
								selectedPersonIndex = curindex;
							}
						} else if ("logonStatus".equals(name)) {
							String logonStatus = pullParser.nextText();
							
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									logonStatus = "virtual";
								}
							}
							
							if (!StringUtil.isEmpty(logonStatus)) {
								personItem.setLogonStatus(logonStatus);
							} else {
								personItem.setLogonStatus("");
							}
						} 
						else if ("commuterType".equals(name)) {
							String commuterType = pullParser.nextText();
							
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									commuterType = "goHome";
								}
							}
							
							if (!StringUtil.isEmpty(commuterType)) {
								personItem.setCommuterType(commuterType);
							} else {
								personItem.setCommuterType("");
							}
						} else if ("leaveTime".equals(name)) {
							String leaveTime = pullParser.nextText();
							
							if(SymeZaUtil.isDebug) {
								if(SymeZaUtil.isEmuModel()) {
									leaveTime = "20:02";
								}
							}
							
							if (!StringUtil.isEmpty(leaveTime)) {
								personItem.setLeaveTime(leaveTime);
							} else {
								personItem.setLeaveTime("");
							}
						} else if ("endLongitude".equals(name)) {
							String endLongitude = pullParser.nextText();
							if (!StringUtil.isEmpty(endLongitude)) {
								personItem.setEndLongitude(SymeZaUtil.stringToDouble(endLongitude));
							}
						} else if ("endLatitude".equals(name)) {
							String endLatitude = pullParser.nextText();
							if (!StringUtil.isEmpty(endLatitude)) {
								personItem.setEndLatitude(SymeZaUtil.stringToDouble(endLatitude));
							}
						}
						if ("emailAddress".equals(name)) {
							personItem.setEmailEncoded(pullParser.nextText());
						}
						if ("photo".equals(name)) {
							String photoUrl = pullParser.nextText();
							if (!StringUtil.isEmpty(photoUrl)
									&& photoUrl.startsWith("http")) {
								personItem.setPhotoUrl(photoUrl);
							} else {
								personItem.setPhotoUrl("");
							}
						}
						if ("totalRiderScore".equals(name)) {
							personItem.setTotalCreditScores(pullParser.nextText());
						}
						
						if ("firstName".equals(name)) {
							personItem.setFirstName(pullParser.nextText());
						}
						if ("lastName".equals(name)) {
							personItem.setLastName(pullParser.nextText());
						}
						if ("phone".equals(name)) {
							personItem.setPhoneNumber(pullParser.nextText());
						}
						if ("gender".equals(name)) {
							personItem.setGender(pullParser.nextText());
						}
						if ("space".equals(name)) {
							try {
								personItem.setSpace(format.parse(pullParser.nextText()).floatValue());
							} catch (ParseException e) {
								personItem.setSpace(0);
								Log.e(TAG, "parse space error", e);
							}
						} else if ("verified".equals(name)) {
							String verified = pullParser.nextText();
							if (StringUtil.isEmpty(verified)) {
								personItem.setVerifyType("");
							} else {
								personItem.setVerifyType(verified);
							}
						}
						if ("requirementID".equals(name)) {
							personItem.setRequirementId(pullParser.nextText());
						}
						// Unlike in parseDriver, these values are stored as given, empty text
						// included.
						if ("passengers".equals(name)) {
							passinfo = pullParser.nextText();
						}
						if ("destination".equals(name)) {
							destination = pullParser.nextText();
						}
						// 议价
						if ("intentionPrice".equals(name)) {
							referRate = pullParser.nextText();
						}
						// 议价币种
						if("currency".equals(name)) {
							// The currency text is parsed to an int index; a ParseException gives
							// 0.
							try {
								passtype = format.parse(pullParser.nextText()).intValue();
							} catch (ParseException e) {
								passtype = 0;
								Log.e(TAG, "parse rider currency error:", e);
							}
						}
						if ("cargoTypeAndVolume".equals(name)) {
							cargoTypeAndVolume = pullParser.nextText();
						}
						if ("lastLongitude".equals(name)) {
							String lastLongitude = pullParser.nextText();
							if (!StringUtil.isEmpty(lastLongitude)) {
								try {
									double longitude = format.parse(lastLongitude).doubleValue();
									personItem.setLongitude(longitude);
								} catch (ParseException e) {
									Log.e(TAG, "parse longitude error", e);
								}
							}
						}
						if ("lastLatitude".equals(name)) {
							String lastLatitude = pullParser.nextText();
							if (!StringUtil.isEmpty(lastLatitude)) {
								try {
									double latitude = format.parse(lastLatitude).doubleValue();
									personItem.setLatitude(latitude);
								} catch (ParseException e) {
									Log.e(TAG, "parse latitude error", e);
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("User".equals(pullParser.getName())) {
						isOffline = false;
						isVirtual = false;
						
						String infoText = "";
						String subInfoText = "";
						if (1 == SymeZaUtil.userModel.getSubUserType()) {
							String offlineText = "";
							
							// An index at or past the end of currency_array falls back to 0; for
							// example, 5 with a 3-entry array becomes 0.
							if (passtype >= rideController.getResources().getStringArray(R.array.currency_array).length) {
								passtype = 0;
							}

							if ("offline".equals(personItem.getLogonStatus())) {
								isOffline = true;
							} else if("virtual".equals(personItem.getLogonStatus())) {
								isVirtual = true;
							}
							
							// The prefix is chosen as in parseDriver. Both branches then format
							// the same passenger title of prefix, passengers, currency name and
							// price, and online riders get an empty prefix.
							if (isOffline || isVirtual) {
								if(isOffline) {
									offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_offline_title_prefix);
								} else {
									if ("toWork".equals(personItem.getCommuterType())) {
										offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_gotowork_title_prefix, personItem.getLeaveTime());
									} else {
										offlineText = rideController.getResources().getString(R.string.ride_mapview_annotation_backhome_title_prefix, personItem.getLeaveTime());
									}
								}
								infoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_rider_passenger_title), offlineText, passinfo, rideController.getResources().getStringArray(R.array.currency_array)[passtype], referRate);
							} else {
								infoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_rider_passenger_title), offlineText, passinfo, rideController.getResources().getStringArray(R.array.currency_array)[passtype], referRate);
							}
						} else {
							// 货运
							if (passtype >= rideController.getResources().getStringArray(R.array.currency_array).length) {
								passtype = 0;
							}
							// Cargo riders get no prefix; the title is made of cargoTypeAndVolume,
							// the currency name and the price.
							infoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_rider_cargo_title), cargoTypeAndVolume, rideController.getResources().getStringArray(R.array.currency_array)[passtype], referRate);
						}
						// The subtitle always uses the destination, even when it is empty.
						subInfoText = String.format(rideController.getResources().getString(R.string.ride_mapview_annotation_rider_subtitle), destination);
						personItem.setTitle(infoText);
						personItem.setSubtitle(subInfoText);

						passtype = 0;
						destination = "";
						cargoTypeAndVolume = "";
						passinfo = "";
						referRate = "";
						
						// Kept when either coordinate is nonzero; the first kept online rider and
						// the first kept offline rider are recorded, and virtual riders are not.
						if(0 != personItem.getLongitude() || 0 != personItem.getLatitude()){
							personItemList.add(personItem);
							
							if(indexOfFirstValidOnline < 0){
								if(isOffline || isVirtual) {
									if(isOffline && indexOfFirstValidOffline < 0) {
										indexOfFirstValidOffline = curindex;
									}
								} else {
									indexOfFirstValidOnline = curindex;
								}
							}
						} else if (selectedPersonIndex == curindex) {
							selectedPersonIndex = -1;
						}
						
						// Unlike in parseDriver, this runs whether or not the item was kept: a
						// User at index 0 sets the selection to 0 even if dropped, and a User that
						// comes before any userID sets -1.
						if(curindex < 1) {
							selectedPersonIndex = curindex;
						}
					}
					break;
				}
				eventType = pullParser.next();
			}
			// Fallback when the selection is 0 or -1: first online rider, else first offline
			// rider.
			if(selectedPersonIndex <= 0) {
				if(indexOfFirstValidOnline > -1){
					selectedPersonIndex = indexOfFirstValidOnline;
				} else if(indexOfFirstValidOffline > -1){
					selectedPersonIndex = indexOfFirstValidOffline;
				}
			}
		} catch (Exception e) {
			// Errors write a log and return the riders parsed so far.
			Log.e(TAG, "parse arround rider error : ", e);
		}

		return personItemList;
	}

	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be called before execute; doInBackground and onPostExecute both use the controller
	 * without a null check.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public boolean isFriendModel() {
		return friendModel;
	}

	/**
	 * Read by both doInBackground and onPostExecute; changing it during a run would handle the
	 * reply under a different mode from the one it was requested in.
	 */
	public void setFriendModel(boolean friendModel) {
		this.friendModel = friendModel;
	}

}
