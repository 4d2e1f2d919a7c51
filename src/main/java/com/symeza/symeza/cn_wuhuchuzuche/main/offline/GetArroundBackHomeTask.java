/*
 * doInBackground posts the user's key and page number through HttpProxy's gzip POST and passes the
 * reply text to onPostExecute, which runs on the UI thread. With only normalCarpoolController set,
 * the reply is dropped after the pending flag and the progress bar are reset. With
 * carpoolController set, page numbers are stored on that controller and the XML is read into
 * NormalCarpoolModel items, one per Commuter element. The list is replaced unless the first
 * element is something other than Commuters, and only when the controller's current type is above
 * zero.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads one page of commuters going home, parses the XML reply and refreshes the back-home list.
 * carpoolController, or for OfflineCarpoolNormalCarpoolController normalCarpoolController, must be
 * set before execute.
 */
public class GetArroundBackHomeTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetArroundBackHomeTask";
	/**
	 * Used only when carpoolController is null.
	 */
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;
	/**
	 * When set, this controller takes precedence and receives the page numbers and the parsed
	 * list.
	 */
	private OfflineCarpoolController carpoolController;

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		String urlstr = SymeZaUtil.appUrl
				+ "/mobileapp/queryCommuterListForGoHomeGZip.do";

		Map<String, String> parameters = new HashMap<String, String>();
		String currentPage = "1";
		if (params != null && params.length >= 1) {
			currentPage = params[0];
		}

		parameters.put("key", SymeZaUtil.userModel.getKey());
		parameters.put("currentPage", currentPage);

		HttpResult httpResult = HttpProxy.sendRequestByPostMethodWithGZip(
				urlstr, parameters);
		if (httpResult.isRequestSuccess()) {
			result = httpResult.getResultString();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// OfflineCarpoolNormalCarpoolController has no adapter for these rows, so for it only the
		// request ends.
		if (carpoolController == null) {
			normalCarpoolController.setBackHomeDataReturned(true);
			normalCarpoolController.getProgressBar().setVisibility(View.INVISIBLE);
			return;
		}

		// Done before the early return below, so an empty or failed reply still clears the pending
		// state and hides the dialog.
		carpoolController.setBackHomeDataReturned(true);
		carpoolController.hiddenProgressDialog();

		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "back home result : " + result);
		}

		if (StringUtil.isEmpty(result)) {
			return;
		}

		XmlPullParser parser = Xml.newPullParser();

		// hasError is set only when the first start tag is not Commuters, and it ends the loop;
		// find records that the root has been seen.
		boolean hasError = false;
		boolean find = false;

		List<NormalCarpoolModel> commuters = new ArrayList<NormalCarpoolModel>();
		NormalCarpoolModel item = null;
		try {
			parser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = parser.getEventType();
			String tagname = "";
			while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
				// The name is read before the switch so the END_TAG branch can compare it. For
				// text events getName returns null, which matches no tag.
				tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (!find) {
						if ("Commuters".equals(tagname)) {
							find = true;
						} else {
							hasError = true;
							break;
						}
					} else {
						if ("currentPage".equals(tagname)) {
							String currentPageStr = parser.nextText();
							int page = SymeZaUtil.stringToInt(currentPageStr);
							// Page values of zero or less, for example 0 or -3, are stored as 1,
							// and the same holds for maxPage.
							carpoolController
									.setCurrentBackHomePage((page <= 0) ? 1
											: page);
						} else if ("maxPage".equals(tagname)) {
							String maxPageStr = parser.nextText();
							int page = SymeZaUtil.stringToInt(maxPageStr);
							carpoolController.setMaxBackHomePage((page <= 0) ? 1
									: page);
						} else if ("Commuter".equals(tagname)) {
							// Each Commuter start tag begins a new model. The field tags that
							// follow fill it, and the matching end tag adds it to commuters.
							item = new NormalCarpoolModel();
						} else if ("userID".equals(tagname)) {
							String temp = parser.nextText();
							item.setUserId(temp);
						} else if ("emailAddress".equals(tagname)) {
							String temp = parser.nextText();
							item.setEmailAddress(temp);
						} else if ("firstName".equals(tagname)) {
							String temp = parser.nextText();
							item.setFirstName(temp);
						} else if ("lastName".equals(tagname)) {
							String temp = parser.nextText();
							item.setLastName(temp);
						} else if ("phone".equals(tagname)) {
							String temp = parser.nextText();
							item.setPhone(temp);
						} else if ("fromAddress".equals(tagname)) {
							String temp = parser.nextText();
							item.setFromAddress(temp);
						} else if ("toAddress".equals(tagname)) {
							String temp = parser.nextText();
							item.setToAddress(temp);
						} else if ("leaveTime".equals(tagname)) {
							String temp = parser.nextText();
							item.setLeaveTime(temp);
						} else if ("signType".equals(tagname)) {
							String temp = parser.nextText();
							item.setSignType(temp);
						} else if ("currency".equals(tagname)) {
							String temp = parser.nextText();
							item.setCurrency(temp);
						} else if ("distance".equals(tagname)) {
							String temp = parser.nextText();
							// The distance and the four coordinate fields are converted with
							// SymeZaUtil.stringToDouble; the other fields are stored as text.
							double v = SymeZaUtil.stringToDouble(temp);
							item.setDistance(v);
						} else if ("homeLatitude".equals(tagname)) {
							String temp = parser.nextText();
							double v = SymeZaUtil.stringToDouble(temp);
							item.setHomeLatitude(v);
						} else if ("homeLongitude".equals(tagname)) {
							String temp = parser.nextText();
							double v = SymeZaUtil.stringToDouble(temp);
							item.setHomeLongitude(v);
						} else if ("officeLatitude".equals(tagname)) {
							String temp = parser.nextText();
							double v = SymeZaUtil.stringToDouble(temp);
							item.setOfficeLatitude(v);
						} else if ("officeLongitude".equals(tagname)) {
							String temp = parser.nextText();
							double v = SymeZaUtil.stringToDouble(temp);
							item.setOfficeLongitude(v);
						} else if ("gender".equals(tagname)) {
							String temp = parser.nextText();
							item.setGender(temp);
						} else if ("notes".equals(tagname)) {
							String temp = parser.nextText();
							item.setRemark(temp);
						} else if ("commonFriends".equals(tagname)) {
							String temp = parser.nextText();
							item.setCommonFriends(temp);
						} else if ("restDays".equals(tagname)) {
							String temp = parser.nextText();
							item.setRestDays(temp);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Commuter".equals(tagname)) {
						commuters.add(item);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		// 解析无误且当前类型有效时，刷新回家列表
		if (hasError == false && carpoolController.getCurrentType() > 0) {
			carpoolController.setBackHomeList(commuters);
			carpoolController.getListAdaper().notifyDataSetChanged();
			// The list is scrolled back to its first row after each replacement.
			carpoolController.getCarpolllistview().setSelection(0);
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

	public void setCarpoolController(
			OfflineCarpoolController carpoolController) {
		this.carpoolController = carpoolController;
	}

}
