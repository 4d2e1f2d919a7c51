/*
 * Shows a fixed list of history categories and fetches each category's count from the server in
 * the background, writing each count into the subtitle view of its row. The adapter binds rows,
 * hands the subtitle TextViews of rows 0 to 5 back through the setTextview methods, and reads
 * stored counts through getCount. GetHistoryCountTask fills counts and those views, then asks the
 * adapter to bind again. historyDataReturned lets only one count request run at a time, and
 * getHistoryDetail opens the detail screen for a chosen type.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class HistoryMainController extends BaseActivity {

	private static final String TAG = "HistoryMainController";

	/**
	 * True while no count request is pending. getHistory clears it when it starts a request and
	 * onPostExecute sets it again, so calls made in between start nothing.
	 */
	private boolean historyDataReturned = true;
	private HistoryMainListAdapter listAdapter;

	private Content content;
	private ListView listView;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview5;
	private TextView textview6;
	/** The count text of adapter rows 0 to 5, which the adapter shows again on each bind. */
	private String[] counts = new String[6];

	private ProgressBar progressBar;

	/**
	 * The adapter and the progress bar are set up before the first request, because the task's
	 * result handler uses both of them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.history_main_view);

		progressBar = (ProgressBar) findViewById(R.id.history_main_progress_bar);
		progressBar.setVisibility(View.INVISIBLE); // 隐藏进度条

		listAdapter = new HistoryMainListAdapter();
		listAdapter.setHistoryMainController(this);
		listView = (ListView) findViewById(R.id.history_main_listview);
		listView.setAdapter(listAdapter);

		// Set here so that the first getHistory call always starts a request.
		historyDataReturned = true;
		getHistory();
	}

	public HistoryMainController() {

	}

	/**
	 * 获取历史记录detail
	 */
	public void getHistoryDetail(int historyType) {
		HistoryDetailController.currentHistoryType = historyType;
		Intent historyDetailIntent = new Intent();
		historyDetailIntent.setClass(getApplicationContext(),
				HistoryDetailController.class);
		HistoryMainController.this.startActivity(historyDetailIntent);
	}

	/**
	 * 获取历史记录
	 */
	public void getHistory() {
		if (historyDataReturned) {
			historyDataReturned = false;
			progressBar.setVisibility(View.VISIBLE);
			GetHistoryCountTask task = new GetHistoryCountTask();
			task.execute("");
		}
	}

	private class GetHistoryCountTask extends AsyncTask<String, Integer, String> {

		/**
		 * Sends a GET with the user's key URL-encoded into the query and returns the body only on
		 * HTTP 200. Any other status, or any exception, gives an empty string.
		 */
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = null;

			try {
				String serverUrl = SymeZaUtil.appUrl
						+ "/mobileapp/showHistoryTaskStatInfo.do?key="
						+ URLEncoder.encode(SymeZaUtil.userModel.getKey());
				HttpGet httpGet = new HttpGet(serverUrl);
				HttpParams params1 = new BasicHttpParams();
				// The connection and read timeouts are set, to 15000 ms (15 seconds).
				HttpConnectionParams.setConnectionTimeout(params1, 15000);
				HttpConnectionParams.setSoTimeout(params1, 15000);
				httpClient = new DefaultHttpClient(params1);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					result = strResult;
				}

			} catch (Exception e) {
				Log.e(TAG, "send showHistoryTaskStatInfo error", e);
			} finally {
				// The client is shut down in every outcome, so its connections are released even
				// after a failure.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread. The guard flag and the progress bar are reset before the empty
		 * check, so a failed or empty reply still lets a later getHistory start a new request.
		 */
		protected void onPostExecute(String result) {
			historyDataReturned = true;
			progressBar.setVisibility(View.INVISIBLE);

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "showHistoryTaskStatInfo.do result : " + result);
			}

			// hasError stops the loop as soon as the first element is not StatTask; foundYu
			// records that the StatTask root has been seen.
			boolean hasError = false;
			boolean foundYu = false;

			if (StringUtil.isEmpty(result)) {
				return;
			}

			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(
						new ByteArrayInputStream(result.getBytes()), "UTF-8");
				String tagname = "";

				int eventType = parser.getEventType();

				// Only start tags are acted on; every other event just advances the parser. A
				// parse exception is logged, and any counts already read stay in place.
				while ((eventType != XmlPullParser.END_DOCUMENT) && !hasError) {
					switch (eventType) {
					// 数据开始标志
					case XmlPullParser.START_TAG: {
						tagname = parser.getName();

						if (!foundYu) {
							if ("StatTask".equals(tagname)) {
								foundYu = true;

							} else {
								hasError = true;
								break;
							}
						} else {
							// Tags map in order to textview1..6 (adapter rows 0 to 5) and counts.
							// Each value is shown in parentheses, so "3" becomes "(3)". Unknown
							// tags are ignored.
							if ("riderTimes".equals(tagname)) {
								String str = parser.nextText();
								textview1.setText(counts[0] = "(" + str + ")");
							} else if ("driverTimes".equals(tagname)) {
								String str = parser.nextText();
								textview2.setText(counts[1] = "(" + str + ")");
							} else if ("cargoRiderTimes".equals(tagname)) {
								String str = parser.nextText();
								textview3.setText(counts[2] = "(" + str + ")");
							} else if ("cargoDriverTimes".equals(tagname)) {
								String str = parser.nextText();
								textview4.setText(counts[3] = "(" + str + ")");
							} else if ("dialInTimes".equals(tagname)) {
								String str = parser.nextText();
								textview5.setText(counts[4] = "(" + str + ")");
							} else if ("dialOutTimes".equals(tagname)) {
								String str = parser.nextText();
								textview6.setText(counts[5] = "(" + str + ")");
							}
						}
						break;
					}
					default:
						break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {
				Log.e(TAG, "parse history count xml error : ", e);
			}
			// A row view may have been bound to another row since it was handed over, so the rows
			// are bound again with their own counts.
			listAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Returns null for a row whose count has not arrived yet. index must be 0 to 5, the size of
	 * counts.
	 */
	public String getCount(int index) {
		return counts[index];
	}

	public TextView getTextview1() {
		return textview1;
	}

	/**
	 * The adapter calls these setters on every bind of rows 0 to 5, so each field points at the
	 * view that last showed that row.
	 */
	public void setTextview1(TextView textview1) {
		this.textview1 = textview1;
	}

	public TextView getTextview2() {
		return textview2;
	}

	public void setTextview2(TextView textview2) {
		this.textview2 = textview2;
	}

	public TextView getTextview3() {
		return textview3;
	}

	public void setTextview3(TextView textview3) {
		this.textview3 = textview3;
	}

	public TextView getTextview4() {
		return textview4;
	}

	public void setTextview4(TextView textview4) {
		this.textview4 = textview4;
	}

	public TextView getTextview5() {
		return textview5;
	}

	public void setTextview5(TextView textview5) {
		this.textview5 = textview5;
	}

	public TextView getTextview6() {
		return textview6;
	}

	public void setTextview6(TextView textview6) {
		this.textview6 = textview6;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

}
