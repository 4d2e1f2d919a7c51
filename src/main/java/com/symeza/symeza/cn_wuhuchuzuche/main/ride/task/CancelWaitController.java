/*
 * Shows a 60-second countdown while a ride-task cancellation is pending, and polls the server for
 * its outcome. startTimeCount runs a one-second Timer that passes each remaining count to
 * ChangeLabelTask for display and, every fourth tick, starts CheckTaskCancelStatusTask. The
 * dataReturned flag keeps only one status request in flight at a time. The status reply either
 * shows the done or fail message with the OK button, or leaves the countdown running; reaching
 * zero swaps this panel for the offline cancel panel. setRideController must be called before any
 * tick or click, since every outcome switches panels through it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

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

/**
 * Inflates its own layout into itself, so it can be placed directly in an XML layout through the
 * (Context, AttributeSet) constructor.
 */
public class CancelWaitController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {

	private static final String TAG = "CancelWaitController";
	private Button okBtn;
	private TextView doneTextView;
	private TextView timeTextView;
	private TextView failTextView;

	private RideController rideController;

	/**
	 * Countdown length in ticks; with one tick per second the label runs from 60 down to 0.
	 */
	private static final int TIME = 60;
	private Timer timer;
	/**
	 * Remaining ticks; written on the timer thread and used there to decide when to poll.
	 */
	private int count;

	/**
	 * True when no status request is outstanding; cleared before a request starts and set again in
	 * its onPostExecute, so a slow reply never overlaps a second poll.
	 */
	private boolean dataReturned = true;

	public CancelWaitController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cancel_wait_controller, this, true);
		okBtn = (Button) findViewById(R.id.cancel_wait_controller_ok_btn);
		doneTextView = (TextView) findViewById(R.id.cancel_wait_controller_done_text_view);
		timeTextView = (TextView) findViewById(R.id.cancel_wait_controller_time_text_view);
		failTextView = (TextView) findViewById(R.id.cancel_wait_controller_fail_text_view);

		okBtn.setOnTouchListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * Dims the pressed button by lowering its background alpha on ACTION_DOWN and restores it on
	 * every other action; returning false lets the click still reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(150);
			break;
		default:
			view.getBackground().setAlpha(250);
		}
		view.invalidate();
		return false;
	}

	@Override
	public void onClick(View v) {
		// The status poll sets this flag to true after a status "4" reply and to false after a
		// "disAgree" reply, so OK leads to the success panel or the force-cancel panel
		// accordingly.
		if (SymeZaUtil.userModel.isCancelTaskAgree()) {
			rideController.deleteTaskInfo();

			rideController.getCancelSuccessController().setVisibility(
					View.VISIBLE);
			rideController.getCancelWaitController().setVisibility(
					View.INVISIBLE);
		} else {
			rideController.getForceCancelTaskController().setVisibility(
					View.VISIBLE);
			rideController.getCancelWaitController().setVisibility(
					View.INVISIBLE);
		}
	}

	public void startTimeCount() {

		// Cancels any earlier timer first, so a restart never leaves two countdowns ticking.
		stopTimeCount();
		count = TIME;
		// Non-daemon timer; the first tick runs at once, then one every 1000 ms.
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Trace: the first tick shows 60 and leaves count at 59; the tick that shows 0
				// stops the timer, so 61 labels are posted over about 60 seconds.
				if (count < 1) {
					stopTimeCount();

					ChangeLabelTask changeTask = new ChangeLabelTask();
					changeTask.execute(count);

					count--;

				} else {
					ChangeLabelTask changeTask = new ChangeLabelTask();
					changeTask.execute(count);

					// The poll check below uses the decremented value: count 56, 52, 48 and so on
					// make (60 - count) divisible by 4, so a request starts on every fourth tick,
					// and that tick is skipped if the previous reply has not arrived.
					count--;

					// 每隔4秒取一次任务取消信息
					if ((TIME - count) % 4 == 0 && dataReturned) {
						// canSendRequest is checked here and again in doInBackground; when it is
						// false no request starts and dataReturned stays true.
						if (SymeZaUtil.canSendRequest) {
							dataReturned = false;

							CheckTaskCancelStatusTask task = new CheckTaskCancelStatusTask();
							task.execute("");
						}
					}
				}
			}
		}, 0L, 1000L);
	}

	/**
	 * Carries a count from the timer thread to the UI thread; doInBackground only turns it into
	 * text, and onPostExecute does all the view work.
	 */
	private class ChangeLabelTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... countV) {

			return String.valueOf(countV[0]);
		}

		@Override
		protected void onPostExecute(String timeT) {

			int t = Integer.valueOf(timeT);

			// At zero the wait has run out: every item here is hidden, and the offline cancel
			// panel replaces both the wait and want-cancel panels.
			if (t < 1) {
				failTextView.setVisibility(View.INVISIBLE);
				timeTextView.setVisibility(View.INVISIBLE);
				doneTextView.setVisibility(View.INVISIBLE);
				okBtn.setVisibility(View.INVISIBLE);

				rideController.getCancelWaitController().setVisibility(
						View.INVISIBLE);
				rideController.getWantCancelTaskController().setVisibility(
						View.INVISIBLE);
				rideController.getOfflineWantCancelController().setVisibility(
						View.VISIBLE);
			}

			timeTextView.setText(timeT);
		}
	}

	/**
	 * Fetches the current task state for the user's key and task ID, then reacts to it on the UI
	 * thread.
	 */
	private class CheckTaskCancelStatusTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... vs) {
			String result = "";
			HttpGet httpGet = null;
			HttpClient client = null;

			// Returns the empty result without a request; onPostExecute ignores empty results.
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			try {
				String url = String
						.format(SymeZaUtil.appUrl
								+ "/mobileapp/showNewlyTaskInfo.do?key=%s&taskID=%s",
								URLEncoder.encode(SymeZaUtil.userModel
										.getKey()),
								SymeZaUtil.userModel.getTaskID());
				httpGet = new HttpGet(url);
				HttpParams params = new BasicHttpParams();
				// 15 seconds for connecting and for each socket read.
				int timeoutValue = 15000;
				HttpConnectionParams.setConnectionTimeout(params, timeoutValue);
				HttpConnectionParams.setSoTimeout(params, timeoutValue);

				client = new DefaultHttpClient(params);

				HttpResponse response = client.execute(httpGet);
				// check status code.
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply body is kept; other statuses and exceptions leave the result
				// empty.
				if (statusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAG, "get cancel task status error:", e);
			} finally {
				if (client != null) {
					// Shutting the connection manager down releases the connection whichever way
					// the request ended.
					client.getConnectionManager().shutdown();
					client = null;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset before any early return, so the next fourth-tick poll can start.
			dataReturned = true;

			// Once the countdown has expired and the offline panel is up, a late reply must not
			// change this panel.
			if (rideController.getOfflineWantCancelController().getVisibility() == View.VISIBLE) {
				return;
			}

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "get task cancel result : " + result);
			}

			if (StringUtil.isEmpty(result))
				return;

			// 解析XML结果
			boolean isError = false;

			String status = "";
			String cancelUserID = "";
			String isAgree = "";

			// The first start tag must be RideTask; any other sets isError, which ends the loop
			// with nothing acted on. Inside it only status, cancelUserID and isAgree are read, and
			// an empty cancelUserID or isAgree keeps its empty default.
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				xmlParser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");
				int evtType = xmlParser.getEventType();
				boolean startParse = false;
				String tagName;
				String tmpV;
				while (evtType != XmlPullParser.END_DOCUMENT) {
					if (isError) {
						break;
					}

					switch (evtType) {
					case XmlPullParser.START_TAG:
						tagName = xmlParser.getName();

						if (!startParse) {
							if ("RideTask".equals(tagName)) {
								startParse = true;
							} else {
								isError = true;
								break;
							}
						} else {
							if ("status".equals(tagName)) {
								status = xmlParser.nextText();
							} else if ("cancelUserID".equals(tagName)) {
								tmpV = xmlParser.nextText();
								if (!StringUtil.isEmpty(tmpV)) {
									cancelUserID = tmpV;
								}
							} else if ("isAgree".equals(tagName)) {
								tmpV = xmlParser.nextText();
								if (!StringUtil.isEmpty(tmpV)) {
									isAgree = tmpV;
								}
							}
						}

						break;
					default:
						break;
					}

					evtType = xmlParser.next();
				}
			} catch (Exception e) {
				// If parsing throws, values read before the failure are still acted on below.
				Log.e(TAG, "parse cancel task xml result error:", e);
			}

			if (!isError) {
				// Status "4" ends the wait: polling stops, the task info is deleted, the agree
				// flag is set, and the done message is shown with OK.
				if ("4".equals(status)) {
					stopTimeCount();

					rideController.deleteTaskInfo();
					SymeZaUtil.userModel.setCancelTaskAgree(true);

					okBtn.setVisibility(View.VISIBLE);
					doneTextView.setVisibility(View.VISIBLE);
					timeTextView.setVisibility(View.INVISIBLE);
					failTextView.setVisibility(View.INVISIBLE);
				} else if ("0".equals(status)) {
					// Status "0" ends the wait only when the reply names this user as cancelUserID
					// with isAgree "disAgree"; any other reply leaves the countdown and polling
					// running.
					if (SymeZaUtil.userModel.getUserId().equals(cancelUserID)
							&& "disAgree".equals(isAgree)) {
						stopTimeCount();

						failTextView.setVisibility(View.VISIBLE);
						okBtn.setVisibility(View.VISIBLE);
						doneTextView.setVisibility(View.INVISIBLE);
						timeTextView.setVisibility(View.INVISIBLE);

						SymeZaUtil.userModel.setCancelTaskAgree(false);
					}
				}
			}
		}
	}

	public void stopTimeCount() {
		// The timer is null before the first start; cancel and purge on an already cancelled timer
		// do no harm, so this may be called repeatedly.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be set before the countdown starts or OK is pressed.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}

	public TextView getDoneTextView() {
		return doneTextView;
	}

	public void setDoneTextView(TextView doneTextView) {
		this.doneTextView = doneTextView;
	}

	public TextView getTimeTextView() {
		return timeTextView;
	}

	public void setTimeTextView(TextView timeTextView) {
		this.timeTextView = timeTextView;
	}

	public TextView getFailTextView() {
		return failTextView;
	}

	public void setFailTextView(TextView failTextView) {
		this.failTextView = failTextView;
	}
}
