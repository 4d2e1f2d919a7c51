/*
 * Shows the replies to one topic in a list and lets the user post a reply or add a reply's author
 * as a friend, all inside one layout inflated into this LinearLayout. sendGetStickerDetailRequest
 * records the topic id and starts a GET request. Its XML answer is parsed into StickerModel
 * objects that are appended to stickerArrayList before the adapter is notified. Replying and
 * adding a friend are POST requests run on AsyncTasks, and their onPostExecute methods show or
 * hide overlays such as the mask button, the edit box and the success panel. stickerArrayList is
 * never created here, so it must be set through setStickerArrayList before a detail or reply
 * response arrives.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.AddFriendSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.DriverDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderDetailController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own click and touch listener for every wired button, and onClick tells the buttons
 * apart by reference.
 */
public class PSNStickerDetailController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "PSNStickerDetailController";

	private Button closeBtn;
	private Button replyBtn;
	private Button realReplyBtn;
	private Button cancelBtn;
	private Button backBtn;
	/**
	 * Shown behind each overlay (reply editor, user detail panels, add-friend success panel) and
	 * hidden when that overlay closes; no click listener is attached to it here.
	 */
	private Button maskBtn;
	
	private EditText contentEditView;
	
	private ListView detailListView;
	
	private TextView messageLabel;
	
	private RiderDetailController riderDetailController;
	private DriverDetailController driverDetailController;
	private AddFriendSuccessController addFriendSuccessController;

	private ProgressBar progressBar;
	
	/**
	 * Server replies and the user's own posted replies are appended here before the adapter is
	 * notified; it stays null until setStickerArrayList is called.
	 */
	private List<StickerModel> stickerArrayList;
	private PSNStickerDetailListAdater psnStickerDetailListAdater;
	private PSNMainController psnMainController;
	
	/**
	 * Set by sendGetStickerDetailRequest and read by both the detail task and the reply task, so a
	 * newer detail request also sends any later reply to the new topic.
	 */
	private String currentStickerId;
	
	/**
	 * Number dialled by callToTarget; nothing is dialled while it is empty according to
	 * StringUtil.isEmpty.
	 */
	private String phoneNumber;

	public PSNStickerDetailController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_sticker_detail_controller, this, true);
		closeBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_close_btn);
		replyBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_reply_btn);
		realReplyBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_real_reply_btn);
		cancelBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_cancel_btn);
		backBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_back_btn);
		maskBtn = (Button) findViewById(R.id.psn_sticker_detail_controller_mask_btn);
		contentEditView = (EditText) findViewById(R.id.psn_sticker_detail_controller_content_edit_view);
		detailListView = (ListView) findViewById(R.id.psn_sticker_detail_controller_detail_list_view);
		messageLabel = (TextView) findViewById(R.id.psn_sticker_detail_controller_message_label);
		riderDetailController = (RiderDetailController) findViewById(R.id.psn_sticker_detail_controller_rider_detail_controller);
		driverDetailController = (DriverDetailController) findViewById(R.id.psn_sticker_detail_controller_driver_detail_controller);
		addFriendSuccessController = (AddFriendSuccessController) findViewById(R.id.psn_sticker_detail_controller_add_friend_success_controller);
		progressBar = (ProgressBar) findViewById(R.id.psn_sticker_detail_controller_progress_bar);
		psnMainController = (PSNMainController) findViewById(R.id.psn_sticker_detail_controller_psn_main_controller);
		// The adapter gets a back reference to this controller before it is attached to the list.
		psnStickerDetailListAdater = new PSNStickerDetailListAdater();
		psnStickerDetailListAdater.setPsnStickerDetailController(this);
		detailListView.setAdapter(psnStickerDetailListAdater);

		

		closeBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		replyBtn.setOnClickListener(this);
		realReplyBtn.setOnClickListener(this);
		// The success panel's OK button is routed into this onClick so that the panel and the mask
		// close together.
		addFriendSuccessController.getOkBtn().setOnClickListener(this);
		
		// Touch dimming is attached only to these five buttons; the mask and OK buttons keep their
		// normal look.
		cancelBtn.setOnTouchListener(this);
		realReplyBtn.setOnTouchListener(this);
		closeBtn.setOnTouchListener(this);
		backBtn.setOnTouchListener(this);
		replyBtn.setOnTouchListener(this);

	}
	
	/**
	 * ACTION_CALL places the call directly through the activity context taken from
	 * psnMainController; any exception from starting it is caught and dropped, so a failure shows
	 * nothing to the user.
	 */
	public void callToTarget() {
		if (!StringUtil.isEmpty(phoneNumber)) {
			try {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				psnMainController.getContent().startActivity(phoneIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only Buttons are handled, and each branch opens or closes one overlay: closeBtn hides the
	 * user detail panels, replyBtn and cancelBtn open and close the reply editor, and backBtn
	 * hides this whole view.
	 */
	public void onClick(View view) {
		if (view instanceof Button) {
			Button btn = (Button) view;
			if (btn == closeBtn) {
				closeBtn.setVisibility(View.INVISIBLE);
				maskBtn.setVisibility(View.INVISIBLE);
				riderDetailController.setVisibility(View.INVISIBLE);
				driverDetailController.setVisibility(View.INVISIBLE);
			} else if (btn == cancelBtn) {
				SymeZaUtil.hiddenKeyBoard(psnMainController.getContent());
				maskBtn.setVisibility(View.INVISIBLE);
				contentEditView.setVisibility(View.INVISIBLE);
				realReplyBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
				messageLabel.setVisibility(View.INVISIBLE);
			} else if (btn == backBtn) {
				this.setVisibility(View.INVISIBLE);
			} else if (btn == replyBtn) {
				maskBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				realReplyBtn.setVisibility(View.VISIBLE);
				contentEditView.setVisibility(View.VISIBLE);
				messageLabel.setVisibility(View.VISIBLE);
				
			} else if (btn == realReplyBtn) {
				if (!StringUtil.isEmpty(contentEditView.getText().toString())) {
					// The progress bar stays up until SendReplyStickerTask's onPostExecute hides
					// it, whatever the result.
					progressBar.setVisibility(View.VISIBLE);
					SendReplyStickerTask sendReplyStickerTask = new SendReplyStickerTask();
					sendReplyStickerTask.execute(contentEditView.getText().toString().trim());
				}
			} else if (btn == addFriendSuccessController.getOkBtn()) {
				maskBtn.setVisibility(View.INVISIBLE);
				addFriendSuccessController.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	/**
	 * Called from a header cell with the author's user id; an empty id sends no request.
	 */
	public void sendAddFriendTask(String userId) {
		if (!StringUtil.isEmpty(userId)) {
			progressBar.setVisibility(View.VISIBLE);
			AddFriendTask addFriendTask = new AddFriendTask();
			addFriendTask.execute(userId);
		}
	}
	
	// Dims the button background while it is pressed.
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
			break;
		}
		v.invalidate();
		// Returning false lets the click listener still receive the tap after the dimming.
		return false;
	}

	/**
	 * The id is recorded before the task starts, so a newer call makes older in-flight responses
	 * fail the id check in onPostExecute; doInBackground does not use the empty-string argument.
	 */
	public void sendGetStickerDetailRequest(String stickerId) {
		currentStickerId = stickerId;
		GetStickerDetailTask getStickerDetailTask = new GetStickerDetailTask();
		getStickerDetailTask.execute("");
	}
	
	private class GetStickerDetailTask extends AsyncTask<String, Integer, String> {
		
		// Sticker id this request was made for, to drop stale responses.
		private String taskStickerId = null;

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// When SymeZaUtil.canSendRequest is false, the empty result makes onPostExecute skip
			// parsing entirely.
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			String requestUrl = "";
			HttpClient client = null;
			try {
				// The key is URL-encoded, but the topic id is inserted exactly as given.
				requestUrl = String.format(SymeZaUtil.appUrl + "/mobileapp/queryTopicReplyListByTopicID.do?key=%s&topicID=%s", URLEncoder
						.encode(SymeZaUtil.userModel.getKey()), currentStickerId);
				// Captured on the worker thread once the URL is built, and compared with
				// currentStickerId when the response arrives.
				taskStickerId = currentStickerId;
				HttpGet httpPost = new HttpGet(requestUrl);
				HttpParams httpParams = new BasicHttpParams();
				// The connect and read timeouts are set here: 15 * 1000 = 15000 ms.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
				client = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = client.execute(httpPost);
				// Any status other than 200 leaves the result empty, which onPostExecute treats
				// the same as no data.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				Log.e(TAG, "send get sticker detail request error : ", e);
			} finally {
				if (client != null) {
					// Shutting down the connection manager releases the connection whether the
					// request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);
			if (SymeZaUtil.isDebug) {
				Log.e("PSNStickerDetailController", "sticker detail : " + result);
			}
			if (!StringUtil.isEmpty(result) && currentStickerId.equals(taskStickerId)) {
				boolean hasError = false;
				boolean hasRoot = false;
				StickerModel stickerModel = null;
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = parser.getEventType();
					String paramName = null;
					// Walks the pull events until the document ends or the root check fails. The
					// first start tag must be Replys; any other root sets hasError and leaves the
					// list untouched. Each reply start tag begins a new model, its child tags fill
					// it through nextText, and the reply end tag appends it; unknown tags are
					// skipped. Example:
					// <Replys><reply><replyContent>hi</replyContent></reply></Replys> appends one
					// model whose content is hi.
					while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
						switch (eventType) {
						case XmlPullParser.START_TAG: {
							paramName = parser.getName();
							if (!hasRoot) {
								if ("Replys".equals(paramName)) {
									hasRoot = true;
								} else {
									hasError = true;
								}
							} else {
								if ("reply".equals(paramName)) {
									stickerModel = new StickerModel();
								} else if ("localReplyTime".equals(paramName)) {
									// A field tag that appears before any reply tag finds
									// stickerModel null; the resulting exception ends the loop and
									// is logged below.
									stickerModel.setReplyTime(parser.nextText());
								} else if ("replyContent".equals(paramName)) {
									stickerModel.setContent(parser.nextText());
								} else if ("replyUserID".equals(paramName)) {
									stickerModel.setUserId(parser.nextText());
								} else if ("replyFirstName".equals(paramName)) {
									stickerModel.setFirstName(parser.nextText());
								} else if ("replyLastName".equals(paramName)) {
									stickerModel.setLastName(parser.nextText());
								} else if ("replyEmailAddress".equals(paramName)) {
									stickerModel.setEmail(parser.nextText());
								}
							} 

							break;
						}
						case XmlPullParser.END_TAG: {
							String endTagName = parser.getName();
							if ("reply".equals(endTagName)) {
								if (stickerModel != null) {
									stickerArrayList.add(stickerModel);
								}
							} 
							break;
						}
						}
						// After nextText the parser already sits on the field's end tag, so next()
						// moves past it and that end tag never reaches the END_TAG case.
						eventType = parser.next();
					}
					
					
				} catch (Exception e) {
					Log.e(TAG, "parse sticker xml error : ", e);
				}
				
				// hasError is set only by a wrong root tag, so after a parse exception the list is
				// still refreshed and shown with the replies added before the exception.
				if (!hasError) {
					psnStickerDetailListAdater.notifyDataSetChanged();
					detailListView.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	private class SendReplyStickerTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			try {
				// Sent as a form POST through FormPostRequest with a 15 * 1000 = 15000 ms timeout;
				// the trimmed reply text arrives as params[0] from onClick.
				String serverUrl = SymeZaUtil.appUrl + "/mobileapp/replyRideTopic.do";
				Map<String, String> parasMap = new HashMap<String, String>();
				parasMap.put("replyContent", params[0]);
				parasMap.put("topicID", currentStickerId);
				parasMap.put("key", SymeZaUtil.userModel.getKey());
				parasMap.put("localReplyTime", DateUtil.getLocalTime());
				parasMap.put("timezone", DateUtil.getTimezoneWithGMT());

				FormPostRequest formPostRequest = new FormPostRequest();
				result = formPostRequest.sendRequest(serverUrl, parasMap, 15 * 1000);

			} catch (Exception e) {
				Log.e(TAG, "send reply request error : ", e);
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);
			// An empty result covers a request blocked by canSendRequest, an exception caught
			// above, and an empty answer from FormPostRequest; in each case the editor stays open
			// and shows the timeout text.
			if (StringUtil.isEmpty(result)) {
				messageLabel.setText(R.string.request_timeout_string);
			} else if (result.indexOf("global.success") > 0) {
				maskBtn.setVisibility(View.INVISIBLE);
				contentEditView.setVisibility(View.INVISIBLE);
				messageLabel.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
				realReplyBtn.setVisibility(View.INVISIBLE);
				
				// Show the new reply locally without reloading the list.
				StickerModel myStickerModel = new StickerModel();
				myStickerModel.setEmail(SymeZaUtil.userModel.getEmail());
				myStickerModel.setBbsId(currentStickerId);
				// The text is read back from the edit box, which is hidden but not cleared, so it
				// matches what was sent unless it changed in between.
				myStickerModel.setContent(contentEditView.getText().toString().trim());
				myStickerModel.setUserId(SymeZaUtil.userModel.getUserId());
				// The local time is read again here, so it can differ slightly from the
				// localReplyTime that was sent to the server.
				myStickerModel.setReplyTime(DateUtil.getLocalTime());
				myStickerModel.setFirstName(SymeZaUtil.userModel.getFirstName());
				myStickerModel.setLastName(SymeZaUtil.userModel.getLastName());
				
				stickerArrayList.add(myStickerModel);
				psnStickerDetailListAdater.notifyDataSetChanged();
				

				SymeZaUtil.hiddenKeyBoard(psnMainController.getContent());
			}
		}
	}
	
	private class AddFriendTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			String requestUrl = "";
			HttpClient client = null;
			try {
				// Posts localAddDate, key and friendID as a UTF-8 form body; friendID is the user
				// id passed to sendAddFriendTask.
				requestUrl = SymeZaUtil.appUrl + "/mobileapp/addUserFriend.do";

				HttpPost httpPost = new HttpPost(requestUrl);
				List<NameValuePair> parameterList = new ArrayList<NameValuePair>();

				parameterList.add(new BasicNameValuePair("localAddDate", DateUtil.getLocalTime()));
				parameterList.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				parameterList.add(new BasicNameValuePair("friendID", params[0]));
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "TIME : " + DateUtil.getLocalTime());
				}
				httpPost.setEntity(new UrlEncodedFormEntity(parameterList, "UTF-8"));
				HttpParams httpParams = new BasicHttpParams();
				// The connect and read timeouts are set: 15000 ms.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
				client = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				Log.e(TAG, "add friends error : ", e);
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "add friend result : " + result);
			}
			
			progressBar.setVisibility(View.INVISIBLE);
			// On success the success panel and the mask appear, and its OK button, routed into
			// onClick, hides both; any other result only hides the progress bar.
			if (!StringUtil.isEmpty(result) && result.indexOf("global.success") > 0) {
				addFriendSuccessController.setVisibility(View.VISIBLE);
				maskBtn.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * The header cells use these accessors to open overlays on this view and to reach its detail
	 * panels.
	 */
	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

	public Button getBackBtn() {
		return backBtn;
	}

	public void setBackBtn(Button backBtn) {
		this.backBtn = backBtn;
	}

	public Button getReplyBtn() {
		return replyBtn;
	}

	public void setReplyBtn(Button replyBtn) {
		this.replyBtn = replyBtn;
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public Button getRealReplyBtn() {
		return realReplyBtn;
	}

	public void setRealReplyBtn(Button realReplyBtn) {
		this.realReplyBtn = realReplyBtn;
	}

	public EditText getContentEditView() {
		return contentEditView;
	}

	public void setContentEditView(EditText contentEditView) {
		this.contentEditView = contentEditView;
	}

	public Button getCloseBtn() {
		return closeBtn;
	}

	public void setCloseBtn(Button closeBtn) {
		this.closeBtn = closeBtn;
	}

	public ListView getDetailListView() {
		return detailListView;
	}

	public void setDetailListView(ListView detailListView) {
		this.detailListView = detailListView;
	}

	public TextView getMessageLabel() {
		return messageLabel;
	}

	public void setMessageLabel(TextView messageLabel) {
		this.messageLabel = messageLabel;
	}

	public RiderDetailController getRiderDetailController() {
		return riderDetailController;
	}

	public void setRiderDetailController(RiderDetailController riderDetailController) {
		this.riderDetailController = riderDetailController;
	}

	public DriverDetailController getDriverDetailController() {
		return driverDetailController;
	}

	public void setDriverDetailController(DriverDetailController driverDetailController) {
		this.driverDetailController = driverDetailController;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public Button getMaskBtn() {
		return maskBtn;
	}

	public void setMaskBtn(Button maskBtn) {
		this.maskBtn = maskBtn;
	}

	public String getCurrentStickerId() {
		return currentStickerId;
	}

	public void setCurrentStickerId(String currentStickerId) {
		this.currentStickerId = currentStickerId;
	}

	public List<StickerModel> getStickerArrayList() {
		return stickerArrayList;
	}

	/**
	 * Must be given a non-null list before any detail response or successful reply, because both
	 * append to it.
	 */
	public void setStickerArrayList(List<StickerModel> stickerArrayList) {
		this.stickerArrayList = stickerArrayList;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * callToTarget uses only this value; a header cell keeps its own separate phoneNumber.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
}
