/*
 * Fetches one page of the go-to-work commuter list with a gzip POST in the background, then on the
 * UI thread reports the result to whichever controller was set. doInBackground sends the user key
 * and a page number, and returns the reply body or an empty string. onPostExecute checks
 * carpoolController first and uses normalCarpoolController only when it is null, so one of them
 * must be set before execute. For OfflineCarpoolController it parses the XML reply into
 * NormalCarpoolModel rows and the page counters, then replaces the shown list.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetArroundGotoWorkTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetArroundGotoWorkTask";
	/**
	 * Read first in onPostExecute; when this is null, the task reports to normalCarpoolController
	 * instead.
	 */
	private OfflineCarpoolController carpoolController;
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;

	@Override
	protected String doInBackground(String... params) {
		String url = SymeZaUtil.appUrl
				+ "/mobileapp/queryCommuterListForGoToWorkGZip.do";
		Map<String, String> map = new HashMap<String, String>();
		// With no arguments the first page is asked for; params[0] is sent as given, without
		// checking.
		String currentpage = "1";
		if (params != null && params.length >= 1) {
			currentpage = params[0];
		}
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("currentPage", currentpage);
		HttpResult result = HttpProxy
				.sendRequestByPostMethodWithGZip(url, map);
		if (result.isRequestSuccess()) {
			return result.getResultString();
		}
		// A failed request returns "", which onPostExecute treats as nothing to parse, so the list
		// stays as it was while the returned flag is still set.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// OfflineCarpoolNormalCarpoolController has no adapter for these rows, so for it only the
		// request ends.
		if (this.carpoolController == null) {
			this.normalCarpoolController.setGotoWorkDataReturned(true);
			this.normalCarpoolController.getProgressBar().setVisibility(View.INVISIBLE);
			return;
		}
		// The flag is set and the dialog hidden before parsing, so both happen even for an empty
		// or malformed reply.
		this.carpoolController.setGotoWorkDataReturned(true);
		this.carpoolController.hiddenProgressDialog();
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "back home result : " + result);
		}
		if (!StringUtil.isEmpty(result)) {
			// 解析xml
			XmlPullParser parser = Xml.newPullParser();
			// Set only when the first start tag is not Commuters; it ends the loop and keeps the
			// list from being replaced.
			boolean isError = false;
			List<NormalCarpoolModel> carpoolList = new ArrayList<NormalCarpoolModel>();
			// <Commuters>
			// <maxPage>2</maxPage><currentPage>2</currentPage>
			// <Commuter>
			// <lastName>9630</lastName>
			// <distance>56.7</distance>
			// <homeLatitude>30.527663</homeLatitude>
			// <leaveTime>10.45</leaveTime>
			// <toAddress>安徽省巢湖市沈巷乡政府</toAddress>
			// <phone>xxxxxxxxxxx</phone>
			// <gender>男</gender>
			// <officeLatitude>31.33622</officeLatitude>
			// <distanceUnit>km</distanceUnit>
			// <notes>某人某人某人</notes>
			// <homeLongitude>117.877397</homeLongitude>
			// <signType>您或朋友用签上点签过</signType>
			// <toggleSet><allowedRides>1</allowedRides><currentRidesAsDriver>0</currentRidesAsDriver>
			// <currentRidesAsRider>0</currentRidesAsRider></toggleSet>
			// <commonFriends>张三、李四、王五</commonFriends><firstName>9630</firstName>
			// <restDays>周六周日</restDays><officeLongitude>117.385925</officeLongitude>
			// <currency>￥</currency></Commuter>
			// </Commuters>
			NormalCarpoolModel model = null;
			try {
				String encode = "UTF-8";
				InputStream xml = new ByteArrayInputStream(result.getBytes());
				parser.setInput(xml, encode);
				boolean isEnter = false;
				int event = parser.getEventType();
				// Each pass handles one event; nextText moves the parser to the element's end tag,
				// so the next() below continues after that element.
				while (event != XmlPullParser.END_DOCUMENT && !isError) {
					// getName is null for text events, which no branch below matches.
					String name = parser.getName();
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// The root must be Commuters: a reply whose first tag is, for example,
						// <error> sets isError on its first start tag and nothing is shown.
						if (!isEnter) {
							if ("Commuters".equals(name)) {
								isEnter = true;
								break;
							}
							isError = true;
							break;
						}
						// A page value of 0 or below becomes 1, so <maxPage>0</maxPage> calls
						// setMaxGotoWorkPage(1).
						if ("currentPage".equals(name)) {
							String tmp = parser.nextText();
							int currentpage = SymeZaUtil.stringToInt(tmp);
							this.carpoolController
									.setCurrentGotoWorkPage(currentpage > 0 ? currentpage
											: 1);
						} else if ("maxPage".equals(name)) {
							String tmp = parser.nextText();
							int maxpage = SymeZaUtil.stringToInt(tmp);
							this.carpoolController
									.setMaxGotoWorkPage(maxpage > 0 ? maxpage
											: 1);
						} else if ("Commuter".equals(name)) {
							// Each Commuter start tag begins a new model, which the child tags
							// below fill until its end tag adds it to the list.
							model = new NormalCarpoolModel();
						} else if ("userID".equals(name)) {
							String userid = parser.nextText();
							model.setUserId(userid);
						} else if ("emailAddress".equals(name)) {
							String email = parser.nextText();
							model.setEmailAddress(email);
						} else if ("firstName".equals(name)) {
							String influl_name = parser.nextText();
							model.setFirstName(influl_name);
						} else if ("lastName".equals(name)) {
							String queue_name = parser.nextText();
							model.setLastName(queue_name);
						} else if ("phone".equals(name)) {
							String remark = parser.nextText();
							model.setPhone(remark);
						} else if ("fromAddress".equals(name)) {
							String fromAddress = parser.nextText();
							model.setFromAddress(fromAddress);
						} else if ("toAddress".equals(name)) {
							String toAddress = parser.nextText();
							model.setToAddress(toAddress);
						} else if ("leaveTime".equals(name)) {
							String leaveTime = parser.nextText();
							model.setLeaveTime(leaveTime);
						} else if ("signType".equals(name)) {
							String carType = parser.nextText();
							model.setSignType(carType);
						} else if ("currency".equals(name)) {
							String currency = parser.nextText();
							model.setCurrency(currency);
						} else if ("distance".equals(name)) {
							// The distance and the four coordinates are converted to numbers with
							// stringToDouble; the other fields are stored as text.
							String distance = parser.nextText();
							model.setDistance(SymeZaUtil
									.stringToDouble(distance));
						} else if ("homeLatitude".equals(name)) {
							String homeLatitude = parser.nextText();
							model.setHomeLatitude(SymeZaUtil
									.stringToDouble(homeLatitude));
						} else if ("homeLongitude".equals(name)) {
							String homeLongitude = parser.nextText();
							model.setHomeLongitude(SymeZaUtil
									.stringToDouble(homeLongitude));
						} else if ("officeLatitude".equals(name)) {
							String officeLatitude = parser.nextText();
							model.setOfficeLatitude(SymeZaUtil
									.stringToDouble(officeLatitude));
						} else if ("officeLongitude".equals(name)) {
							String officeLongitude = parser.nextText();
							model.setOfficeLongitude(SymeZaUtil
									.stringToDouble(officeLongitude));
						} else if ("gender".equals(name)) {
							String gender = parser.nextText();
							model.setGender(gender);
						} else if ("notes".equals(name)) {
							// The notes element is stored as the model's remark.
							String notes = parser.nextText();
							model.setRemark(notes);
						} else if ("commonFriends".equals(name)) {
							String commonFriends = parser.nextText();
							model.setCommonFriends(commonFriends);
						} else if ("restDays".equals(name)) {
							String restDays = parser.nextText();
							model.setRestDays(restDays);
						}
						break;
					case XmlPullParser.END_TAG:
						// The row is added only on the Commuter end tag, after all of its fields
						// have been read.
						if ("Commuter".equals(name)) {
							carpoolList.add(model);
						}
						break;
					}
					event = parser.next();
				}
			} catch (Exception ex) {
				// A parse exception is only logged; isError stays false, so rows read before it
				// can still be shown.
				Log.e(TAG, "", ex);
			}
			// The list is replaced only while getCurrentType() is below 1; then the adapter is
			// refreshed and the list scrolls back to the first row.
			if (!isError && this.carpoolController.getCurrentType() < 1) {
				this.carpoolController.setGotoWorkList(carpoolList);
				this.carpoolController.getListAdaper().notifyDataSetChanged();
				this.carpoolController.getCarpolllistview().setSelection(0);
			}
		}
	}

	public OfflineCarpoolNormalCarpoolController getNormalCarpoolController() {
		return normalCarpoolController;
	}

	public void setNormalCarpoolController(
			OfflineCarpoolNormalCarpoolController normalCarpoolController) {
		this.normalCarpoolController = normalCarpoolController;
	}

	public OfflineCarpoolController getCarpoolController() {
		return carpoolController;
	}

	/**
	 * Must be called before execute, because onPostExecute picks its branch by whether this
	 * controller is null.
	 */
	public void setCarpoolController(
			OfflineCarpoolController carpoolController) {
		this.carpoolController = carpoolController;
	}

}
