/*
 * Shows one kind of history list, chosen by the static currentHistoryType copied into currentModel
 * at creation. currentModel picks the title, the request task and the URL. It also indexes
 * history_main_title_array, so it must be a valid index into that array. The XML reply becomes a
 * HistoryModel list through reflection, and HistoryDetailListAdapter reads it back through
 * getHistoryList and getCurrentModel. The adapter can also call sendAddFriendRequest. On success,
 * that shows a panel that the panel's OK button hides.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.AddFriendSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * One history list: rides as rider/driver (0-3), calls received/made (4, 5), published (6) or
 * grabbed (7) taxi orders. currentHistoryType is set before the screen starts.
 */
public class HistoryDetailController extends BaseActivity implements HttpRequestDelegate, View.OnClickListener {
	private static final String TAG = "HistoryDetailController";
	private static final String GET_HISTORY_EVENT = "HistoryDetailGetHistoryTask";

	/**
	 * Read once in onCreate; changing it later does not affect a screen that is already open.
	 */
	public static int currentHistoryType = 0;

	private int currentModel;
	private List<HistoryModel> historyList;
	private ListView listView;
	private ProgressBar progressBar;
	private HistoryDetailListAdapter listAdapter;
	private Button backBtn;
	private AddFriendSuccessController addFriendSuccessController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.history_detail_view);
		currentModel = currentHistoryType;

		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.header_item_title_text)).setText(
				getResources().getStringArray(R.array.history_main_title_array)[currentModel]);
		progressBar = (ProgressBar) findViewById(R.id.history_detail_progress_bar);
		listView = (ListView) findViewById(R.id.history_detail_listview);
		addFriendSuccessController = (AddFriendSuccessController) findViewById(R.id.history_detail_add_friend_success_controller);
		addFriendSuccessController.getOkBtn().setOnClickListener(this);
		listAdapter = new HistoryDetailListAdapter();
		listAdapter.setHistoryDetailController(this);
		listView.setAdapter(listAdapter);
		getHistory();
	}

	private void getHistory() {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		DefaultStringRequestTask task;
		// Types 6 and 7 each use their own task and URL without historyType. Every other type
		// posts it; for example, type 4 sends historyType=4.
		if (currentModel == 6) {
			task = new HistoryDetailGetPublishedOrderTask(SymeZaUtil.appUrl + "/mobileapp/showMyPublishedReserveTaxiList.do",
					params, HistoryDetailGetPublishedOrderTask.REQUEST_EVENT, false);
		} else if (currentModel == 7) {
			task = new HistoryDetailGetGrabedOrderTask(SymeZaUtil.appUrl + "/mobileapp/showMyGrabedReserveTaxiList.do",
					params, HistoryDetailGetGrabedOrderTask.REQUEST_EVENT, false);
		} else {
			params.put("historyType", String.valueOf(currentModel));
			task = new DefaultStringRequestTask(SymeZaUtil.appUrl + "/mobileapp/showHistoryTaskList.do",
					params, GET_HISTORY_EVENT, false);
		}
		// The delegate must be set before execute, or the reply would not reach requestFinished.
		task.delegate = this;
		task.execute("");
	}

	@Override
	public void onClick(View v) {
		// Only backBtn and the success panel's OK button use this listener, so the else branch is
		// the OK button.
		if (v == backBtn) {
			finish();
		} else {
			addFriendSuccessController.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each History element becomes one HistoryModel; a child tag sets the property of its name.
	 */
	@Override
	public void requestFinished(String event, String result) {
		// All three request events are parsed the same way; the event name is not checked.
		progressBar.setVisibility(View.INVISIBLE);
		List<HistoryModel> list = new ArrayList<HistoryModel>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes("UTF-8")), "UTF-8");
			HistoryModel model = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Each History tag starts a new model; tags that come before the first History
					// tag are skipped because model is still null.
					if ("History".equals(tag)) {
						model = new HistoryModel();
						list.add(model);
					} else if (model != null) {
						// Maps a tag to a setter name, so a tag like "startTime" calls
						// setStartTime(String). getMethod finds only public setters that take one
						// String.
						String name = "set" + Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
						// Throws if the element has child elements. The outer catch then stops
						// parsing but keeps the models read so far.
						String value = parser.nextText();
						try {
							Method m = HistoryModel.class.getMethod(name, String.class);
							// Any failure other than a missing setter, such as an exception thrown
							// inside the setter, goes to the outer catch and ends parsing.
							m.invoke(model, value);
						} catch (NoSuchMethodException e) {
							// tags without a property are ignored
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "parse history error : ", e);
		}
		// The list is replaced even after a parse error, so the adapter shows whatever was read
		// before the error.
		historyList = list;
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestFail(String event) {
		progressBar.setVisibility(View.INVISIBLE);
		showTimeoutOrSystemError();
	}

	public void sendAddFriendRequest(String friendId) {
		// An empty id only hides the spinner and sends nothing.
		if (StringUtil.isEmpty(friendId)) {
			progressBar.setVisibility(View.INVISIBLE);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		new AddFriendTask().execute(friendId);
	}

	private class AddFriendTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("localAddDate", DateUtil.getLocalTime());
			map.put("key", SymeZaUtil.userModel.getKey());
			map.put("friendID", params[0]);
			// Uses a 15-second timeout; FormPostRequest gives "" on any failure, which
			// onPostExecute treats as an error.
			return new FormPostRequest().sendRequest(SymeZaUtil.appUrl + "/mobileapp/addUserFriend.do", map, 15000);
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);
			// Success needs "global.success" after the first character of the reply; anything else
			// shows the generic error.
			if (!StringUtil.isEmpty(result) && result.indexOf("global.success") > 0) {
				addFriendSuccessController.setVisibility(View.VISIBLE);
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	public int getCurrentModel() {
		return currentModel;
	}

	public List<HistoryModel> getHistoryList() {
		return historyList;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
