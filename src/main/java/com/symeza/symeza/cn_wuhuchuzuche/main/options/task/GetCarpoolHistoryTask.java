package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreCreditAndHitoryActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreHistoryListActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取预约拼车记录（司机或乘客）的一页，解析后填入列表
 */
public class GetCarpoolHistoryTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetCarpoolHistoryTask";

	private MoreHistoryListActivity listActivity;

	private int page = 1;

	@Override
	protected String doInBackground(String... params) {
		page = SymeZaUtil.stringToInt(params[0]);
		String url = SymeZaUtil.getFullUrl("/mobileapp/queryMyReserveTaxiHistoryList.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("currentPage", params[0]);
		// 司机记录为2，乘客记录为1
		if (MoreCreditAndHitoryActivity.CARPOOL_DRIVER_TYPE.equals(MoreHistoryListActivity.type)) {
			map.put("signType", "2");
		} else {
			map.put("signType", "1");
		}
		HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, map);
		if (httpResult.isRequestSuccess()) {
			return httpResult.getResultString();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		listActivity.hiddenProgressDialog();
		if (StringUtil.isEmpty(result) || result.indexOf("HistoryList") <= 0) {
			listActivity.showTimeoutOrSystemError();
			return;
		}
		List<HistoryModel> list = new ArrayList<HistoryModel>();
		int maxPage = 1;
		HistoryModel his = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String tag = parser.getName();
				if (XmlPullParser.START_TAG == type) {
					if ("History".equals(tag)) {
						his = new HistoryModel();
					} else if ("maxPage".equals(tag)) {
						maxPage = SymeZaUtil.stringToInt(parser.nextText());
					} else if (his != null) {
						if ("taskID".equals(tag)) {
							his.setTaskID(parser.nextText());
						} else if ("reserveID".equals(tag)) {
							his.setReserveID(parser.nextText());
						} else if ("status".equals(tag)) {
							his.setStatus(parser.nextText());
						} else if ("fromAddress".equals(tag)) {
							his.setFromAddress(parser.nextText());
						} else if ("destination".equals(tag)) {
							his.setDestination(parser.nextText());
						} else if ("startTime".equals(tag)) {
							his.setStartTime(parser.nextText());
						} else if ("intentionPrice".equals(tag)) {
							his.setIntentionPrice(parser.nextText());
						} else if ("riderFirstName".equals(tag)) {
							his.setRiderFirstName(parser.nextText());
						} else if ("riderLastName".equals(tag)) {
							his.setRiderLastName(parser.nextText());
						} else if ("driverFirstName".equals(tag)) {
							his.setDriverFirstName(parser.nextText());
						} else if ("driverLastName".equals(tag)) {
							his.setDriverLastName(parser.nextText());
						}
					}
				} else if (XmlPullParser.END_TAG == type && "History".equals(tag)) {
					list.add(his);
					his = null;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "parse carpool history error", e);
		}
		MoreHistoryListActivity.currentPage = page;
		listActivity.setMaxPage(maxPage);
		listActivity.setHistorylist(list);
		// 预约记录没有未评价提示
		listActivity.getLayout().setVisibility(View.GONE);
		listActivity.getListAdapter().notifyDataSetChanged();
		listActivity.getHistorylistview().setSelection(0);
	}

	public void setListActivity(MoreHistoryListActivity listActivity) {
		this.listActivity = listActivity;
	}
}
