/*
 * Fetches one page of a user's history list in the background and fills MoreHistoryListActivity
 * with it on the UI thread. doInBackground posts the user key, the page number and a signType
 * chosen by comparing this task's driver type with the activity's static type. onPostExecute
 * parses the XML reply into HistoryModel records, reading the common fields itself and passing
 * every other element to the subclass's readTag. It then stores the page, maximum page and list,
 * calls showTip, and refreshes and scrolls the list. setListActivity must be called before
 * execute, because onPostExecute uses listActivity at once.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreHistoryListActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取历史记录（司机或乘客）的一页并填入列表，实时记录与预约记录共用；子类读取各自的字段
 */
abstract class HistoryListTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "HistoryListTask";

	/**
	 * A path on the server that SymeZaUtil.getFullUrl turns into a full address.
	 */
	private final String path;
	private final String driverType;

	protected MoreHistoryListActivity listActivity;

	/**
	 * Set in the background and copied to the activity only after parsing, so currentPage changes
	 * only when a reply arrives.
	 */
	private int page = 1;

	HistoryListTask(String path, String driverType) {
		this.path = path;
		this.driverType = driverType;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the page number as a string; it is sent unchanged and also kept as an int.
		page = SymeZaUtil.stringToInt(params[0]);
		String url = SymeZaUtil.getFullUrl(path);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("currentPage", params[0]);
		// 司机记录为2，乘客记录为1
		if (driverType.equals(MoreHistoryListActivity.type)) {
			map.put("signType", "2");
		} else {
			map.put("signType", "1");
		}
		HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, map);
		if (httpResult.isRequestSuccess()) {
			return httpResult.getResultString();
		}
		// A failed request yields "", which onPostExecute reports as a timeout or system error.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		listActivity.hiddenProgressDialog();
		// The reply must contain "HistoryList" after its first character; otherwise nothing is
		// parsed and the list is left as it was.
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
				String name = parser.getName();
				if (XmlPullParser.START_TAG == type) {
					if ("History".equals(name)) {
						his = new HistoryModel();
					} else if ("maxPage".equals(name)) {
						// maxPage is read wherever it appears and stays 1 when the reply has none.
						maxPage = SymeZaUtil.stringToInt(parser.nextText());
					} else if (his == null) {
						// A null record tells the subclass that the element lies outside any
						// History element.
						readTag(null, name, parser);
					} else if ("taskID".equals(name)) {
						his.setTaskID(parser.nextText());
					} else if ("status".equals(name)) {
						his.setStatus(parser.nextText());
					} else if ("fromAddress".equals(name)) {
						his.setFromAddress(parser.nextText());
					} else if ("destination".equals(name)) {
						his.setDestination(parser.nextText());
					} else if ("startTime".equals(name)) {
						his.setStartTime(parser.nextText());
					} else if ("riderFirstName".equals(name)) {
						his.setRiderFirstName(parser.nextText());
					} else if ("riderLastName".equals(name)) {
						his.setRiderLastName(parser.nextText());
					} else if ("driverFirstName".equals(name)) {
						his.setDriverFirstName(parser.nextText());
					} else if ("driverLastName".equals(name)) {
						his.setDriverLastName(parser.nextText());
					} else {
						readTag(his, name, parser);
					}
				} else if (XmlPullParser.END_TAG == type && "History".equals(name)) {
					// A record is added only at its closing tag, so a History cut short by a parse
					// error is left out.
					list.add(his);
					his = null;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			// The error is only logged; the records closed before it are still shown below.
			Log.e(TAG, "parse history error", e);
		}
		// The static currentPage is set even when parsing stopped early.
		MoreHistoryListActivity.currentPage = page;
		listActivity.setMaxPage(maxPage);
		listActivity.setHistorylist(list);
		showTip();
		listActivity.getListAdapter().notifyDataSetChanged();
		listActivity.getHistorylistview().setSelection(0);
	}

	/**
	 * 读取其他元素；his 为 null 时元素在 History 之外
	 */
	protected abstract void readTag(HistoryModel his, String name, XmlPullParser parser) throws Exception;

	/**
	 * 列表填入后显示或隐藏未评价提示
	 */
	protected abstract void showTip();

	public void setListActivity(MoreHistoryListActivity listActivity) {
		this.listActivity = listActivity;
	}
}
