/*
 * Confirmation panel for removing one friend from the list held by the main controller. A friend
 * cell fills in the target name, friend id and list index, then shows this panel over the main
 * controller's mask. No hides the panel and the mask. Yes starts a background POST carrying the
 * user key and the friend id, and hides both views at once without waiting for the reply. When the
 * reply holds the success marker, the task removes the stored index from the friend list,
 * refreshes the adapter and lowers the total shown in the third header.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.PersonItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PSNDeleteFriendConfirmController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private final static String TAG = "PSNDeleteFriendConfirmController";
	private PSNMainController psnMainController;
	private TextView targetNameView;
	private Button noBtn;
	private Button yesBtn;
	private String friendId;
	private int index;

	public PSNDeleteFriendConfirmController(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_delete_friend_confirm_controller, this, true);
		// Every later step reads the mask, the friend list and the header through this reference,
		// which setPsnMainController can replace.
		psnMainController = (PSNMainController) findViewById(R.id.psn_delete_friend_confirm_controller_psn_main_controller);
		targetNameView = (TextView) findViewById(R.id.psn_delete_friend_confirm_controller_target_name_view);
		noBtn = (Button) findViewById(R.id.psn_delete_friend_confirm_controller_no_btn);
		yesBtn = (Button) findViewById(R.id.psn_delete_friend_confirm_controller_yes_btn);

		// Each button gets both listeners: onTouch only dims the background and returns false, so
		// the click listener still runs.
		noBtn.setOnTouchListener(this);
		noBtn.setOnClickListener(this);
		yesBtn.setOnTouchListener(this);
		yesBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only noBtn and yesBtn register this listener, so any view that is not noBtn is handled
		// as Yes.
		Button thisBtn = (Button) view;

		if (thisBtn == noBtn) {
			this.setVisibility(INVISIBLE);
			psnMainController.getMaskBtn().setVisibility(INVISIBLE);
		} else {
			// send delete friend request
			DeleteFriendTask task = new DeleteFriendTask();
			// Index and id are copied into the task at click time, so a later setIndex or
			// setFriendId from another cell cannot change a request that is already running.
			task.index = index;
			task.friendId = friendId;
			// doInBackground ignores its parameters; the empty string only satisfies the varargs
			// signature.
			task.execute(new String[] { "" });

			// The views are hidden before the server answers; the list changes only later, in
			// onPostExecute.
			psnMainController.getMaskBtn().setVisibility(INVISIBLE);
			psnMainController.getPsnDeleteFriendConfirmController().setVisibility(INVISIBLE);

		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// ACTION_DOWN dims the button to alpha 150, and every other action (move, up, cancel)
		// restores 250, so the button looks pressed only while the finger is down.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(150);
			break;

		default:
			view.getBackground().setAlpha(250);
			break;
		}
		view.invalidate();

		return false;
	}

	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

	public TextView getTargetNameView() {
		return targetNameView;
	}

	public void setTargetNameView(TextView targetNameView) {
		this.targetNameView = targetNameView;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	private class DeleteFriendTask extends AsyncTask<String, Integer, String> {
		private int index = 0;
		private String friendId = "";

		@Override
		protected String doInBackground(String... params) {
			// When requests are disabled the empty result reaches onPostExecute, which treats it
			// as failure and leaves the list untouched.
			if (!SymeZaUtil.canSendRequest) {
				return "";
			}

			String httpResponseStr = "";

			DefaultHttpClient httpclient = null;
			try {
				HttpPost httppost = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/deleteUserFriend.do");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				nvps.add(new BasicNameValuePair("friendID", friendId));

				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				HttpParams httpParams = new BasicHttpParams();
				// Connect and read timeouts are each 30000 ms, so a stalled server ends the task
				// after at most about 30 s per phase.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				httpclient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpclient.execute(httppost);

				// Only a 200 response keeps its body; any other status leaves the empty string,
				// which counts as failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					httpResponseStr = EntityUtils.toString(entity);
				}

			} catch (Exception e) {
				// The exception is logged and swallowed, and the result stays empty.
				Log.e(TAG, "send delete friend error", e);

			} finally {
				if (httpclient != null) {
					// Shutting down in finally releases the connection whether execute returned or
					// threw.
					httpclient.getConnectionManager().shutdown();
				}
			}

			return httpResponseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "send delete friend result " + result);
			}

			// The marker must appear after the first character, because indexOf must be greater
			// than 0. The bound and id checks guard against a list that changed after the click:
			// if index 3 now holds another user, the ids differ and nothing is removed.
			if ((!StringUtil.isEmpty(result)) && (result.indexOf("global.success") > 0)
					&& (psnMainController.getFriendArrayList() != null) && (index < psnMainController.getFriendArrayList().size()) 
					&& friendId.equals(((PersonItem) psnMainController.getFriendArrayList().get(index)).getUserId())) {
				// remove and refresh
				psnMainController.getFriendArrayList().remove(index);
				// The adapter rebuilds every cell from its new position, so rows after the removed
				// one get indexes shifted down by one.
				psnMainController.getFriendListAdapter().notifyDataSetChanged();

				// update total friends count
				psnMainController.setTotalFriendsCount(psnMainController.getTotalFriendsCount() - 1);
				// The header shows loaded/total: for example, 5 loaded of 12 becomes "(4/11)"
				// after one removal.
				psnMainController.getThirdHeader()
						.getTitleTextView()
						.setText(
								getResources().getString(R.string.psn_list_header_three_title) + "("
										+ psnMainController.getFriendArrayList().size() + "/"
										+ psnMainController.getTotalFriendsCount() + ")");
			}
		}

	}
}
