/*
 * Asks the user to confirm cancelling the current task and sends the cancel request to the server.
 * A yes click resets the RideController's cancel wait view and hides this view. When no
 * click-started request is outstanding, it also runs CancelTaskTask. A no click resumes task-info
 * polling and clears a pending call cancel. CancelTaskTask fetches applyCancelTask.do in the
 * background, then parses the XML reply on the UI thread. The reply shows the wait view with its
 * timer or the success view, or reverts the screen as the no button does. An empty reply or a
 * parse failure may start the request again.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 显示用户想要取消旅程的选择的画面
 *
 */
public class WantCancelTaskController extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "WantCancelTaskController";

    private RideController rideController;

    /**
     * 进行数据访问时显示的进度条
     */
    private ProgressBar proBar;

    private Button noBtn;
    private Button yesBtn;

    /**
     * False from the moment a yes click starts CancelTaskTask until onPostExecute sets it back to
     * true as its first step, so repeated yes clicks while waiting only reset the views.
     */
    private boolean dataReturned = true;

    /**
     * Inflates with attachToRoot true so the buttons are children of this view, then registers
     * this as touch and click listener on each; setRideController must be called before a click,
     * since onClick dereferences rideController.
     */
    public WantCancelTaskController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.want_cancel_task_controller, this, true);
        proBar = (ProgressBar) findViewById(R.id.want_cancel_task_controller_pro_bar);
        noBtn = (Button) findViewById(R.id.want_cancel_task_controller_no_btn);
        yesBtn = (Button) findViewById(R.id.want_cancel_task_controller_yes_btn);

        noBtn.setOnTouchListener(this);
        yesBtn.setOnTouchListener(this);
        noBtn.setOnClickListener(this);
        yesBtn.setOnClickListener(this);
    }

    /**
     * 点击取消或确定按钮时的响应
     */
    public void onClick(View view) {
        // Only noBtn and yesBtn have this listener, so any view that is not yesBtn is handled as
        // the no button.
        Button button = (Button) view;
        if (button == yesBtn) { // 确定取消
            if (dataReturned) {
                dataReturned = false;
                proBar.setVisibility(ProgressBar.VISIBLE);
                CancelTaskTask cancelTaskTask = new CancelTaskTask();
                // The string argument is ignored; doInBackground reads everything it needs from
                // SymeZaUtil.userModel.
                cancelTaskTask.execute(new String[] { "" });
            }

            // 取消完成前需要隐藏所有提交取消时显示的界面
            rideController.setShouldShowWaitController(false);
            // These resets run on every yes click, even when no new request was started because
            // one is still outstanding.
            rideController.getCancelWaitController().setVisibility(LinearLayout.INVISIBLE);
            // The time text goes back to 60 and only the time text stays visible, the same state
            // onPostExecute restores for a global.success reply.
            rideController.getCancelWaitController().getTimeTextView().setText("60");
            rideController.getCancelWaitController().getTimeTextView().setVisibility(TextView.VISIBLE);
            rideController.getCancelWaitController().getOkBtn().setVisibility(Button.INVISIBLE);
            rideController.getCancelWaitController().getDoneTextView().setVisibility(TextView.INVISIBLE);
            rideController.getCancelWaitController().getFailTextView().setVisibility(TextView.INVISIBLE);
            
            setVisibility(LinearLayout.INVISIBLE);
            
            if(SymeZaUtil.userModel.isCallCancel()){ //如果是打电话提交的取消，则不显示等待界面
                rideController.getCancelWaitController().setVisibility(LinearLayout.INVISIBLE);
            }else{ // 如果是取消系统提交的取消，则显示等待界面
                rideController.getCancelWaitController().setVisibility(LinearLayout.VISIBLE);
            }
        } else { // 取消取消
            // Declining the cancel resumes the task-info polling that TaskNotStartAnnotation
            // stopped before showing this view.
            rideController.startGetTaskInfo();
            
            // 如果是打电话提交的取消订单，则退出时立刻重置
            if(SymeZaUtil.userModel.isCallCancel()){
                SymeZaUtil.userModel.setCallCancel(false);
                // Both the in-memory flag and the DAO record keyed by user type and sub-user type
                // are reset, so a later request sends isDirectCancel as 0.
                rideController.getContent().getDao().resetCallCancel(
                        String.valueOf(SymeZaUtil.userModel.getUserType()),
                        String.valueOf(SymeZaUtil.userModel.getSubUserType()));
            }
            
            setVisibility(LinearLayout.INVISIBLE);
            rideController.getMaskButton().setVisibility(TextView.INVISIBLE);
        } 
    }

    /**
     * Sets the background alpha to 150 on ACTION_DOWN and to 250 for every other action, then
     * returns false so the button still receives the click.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            view.getBackground().setAlpha(150);
            break;
        default:
            view.getBackground().setAlpha(250);
        }
        view.invalidate();
        return false;
    }

    /**
     * 向服务器提交取消申请时访问服务器的后台进程
     */
    private class CancelTaskTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs off the UI thread and returns the raw response body, or an empty string when
         * requests are disabled, the status is not 200, or the request throws.
         */
        @Override
        protected String doInBackground(String... params) {

            String data = "";
            if (!SymeZaUtil.canSendRequest) {
                return data;
            }
            // isDirectCancel is 1 when the cancel came from the phone-call path and 0 otherwise;
            // only the key is URL-encoded.
            HttpGet httpRequest = new HttpGet(String.format(SymeZaUtil.appUrl
                    + "mobileapp/applyCancelTask.do?taskID=%s&isDirectCancel=%s&key=%s", SymeZaUtil.userModel.getTaskID(),
                    SymeZaUtil.userModel.isCallCancel() ? "1" : "0",
                    URLEncoder.encode(SymeZaUtil.userModel.getKey())));
            HttpClient httpClient = null;
            try {
                HttpParams httpParams = new BasicHttpParams();
                // This sets the connect and read timeouts, at 15000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    data = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel task request error : ", e);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request succeeded or threw.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return data;
        }

        /**
         * Runs on the UI thread, so it may change views directly; dataReturned is reset before the
         * retry check so the retry at the end can pass its guard.
         */
        @Override
        protected void onPostExecute(String result) {
            dataReturned = true;
            proBar.setVisibility(ProgressBar.INVISIBLE);
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "cancel task result : " + result);
            }

            // 返回为空时，如果允许发送请求则重新发送
            if (StringUtil.isEmpty(result)) {
                // Every failure path of doInBackground yields an empty string, so a timeout or a
                // non-200 status leads here and starts a new request, repeating while requests
                // stay allowed. With canSendRequest false nothing is retried and the views stay as
                // the click left them.
                if (SymeZaUtil.canSendRequest) {
                    CancelTaskTask cancelTaskTask = new CancelTaskTask();
                    cancelTaskTask.execute(new String[] { "" });
                }
                return;
            }

            // The expected reply is a root <Messages> element holding <message> elements. Their
            // text must be global.success or task.cancel.success. Any other root or text sets
            // rejected, and the while condition then ends parsing.
            boolean needToRetry = false;
            boolean rejected = false;
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                int eventType = parser.getEventType();
                // Set once the root Messages tag is seen; the first start tag decides whether the
                // reply is accepted at all.
                boolean hasStartedParse = false;
                while (eventType != XmlPullParser.END_DOCUMENT && !needToRetry && !rejected) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (!hasStartedParse) {
                            if (!"Messages".equals(tagName)) {
                                rejected = true;
                                // This break leaves only the switch; parser.next() still runs once
                                // and then the loop condition sees rejected and stops.
                                break;
                            }
                            hasStartedParse = true;
                        } else if ("message".equals(tagName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the following next() moves past the message.
                            String value = parser.nextText();
                            // For example, <Messages><message>global.success</message></Messages>
                            // takes this branch: the wait view and mask reappear with the time
                            // text at 60, and startTimeCount begins the count.
                            if ("global.success".equals(value)) {
                                rideController.getCancelWaitController().setVisibility(LinearLayout.VISIBLE);
                                // 因为wantcanceltaskcontroller返回后要隐藏，所以这里需要显示背景
                                rideController.getMaskButton().setVisibility(TextView.VISIBLE);
                                // 重新显示等待取消的界面
                                rideController.getCancelWaitController().getOkBtn().setVisibility(Button.INVISIBLE);
                                rideController.getCancelWaitController().getDoneTextView()
                                        .setVisibility(TextView.INVISIBLE);
                                rideController.getCancelWaitController().getFailTextView().setVisibility(
                                        TextView.INVISIBLE);
                                rideController.getCancelWaitController().getTimeTextView().setText("60");
                                rideController.getCancelWaitController().getTimeTextView().setVisibility(
                                        TextView.VISIBLE);
                                // 计时开始
                                rideController.getCancelWaitController().startTimeCount();
                            } else if ("task.cancel.success".equals(value)) {
                                // A reply of task.cancel.success shows the success view over the
                                // mask, hides both cancel views and deletes the stored task.
                                rideController.getCancelSuccessController().setVisibility(LinearLayout.VISIBLE);
                                rideController.getWantCancelTaskController().setVisibility(LinearLayout.INVISIBLE);
                                rideController.getCancelWaitController().setVisibility(LinearLayout.INVISIBLE);
                                rideController.getMaskButton().setVisibility(TextView.VISIBLE);
                                // 重置取消旅程事件
                                SymeZaUtil.userModel.setCallCancel(false);
                                // 在手机里清除该任务的信息
                                rideController.deleteTaskInfo();
                            } else {
                                rejected = true;
                                break;
                            }
                        }
                    }
                    // After the root, tags other than message and all non-tag events are passed
                    // over here.
                    eventType = parser.next();
                }
            } catch (Exception e) {
                // Only a parse exception sets needToRetry; views already changed by earlier
                // message elements stay as they are.
                needToRetry = true;
                Log.e(TAG, "parse cancel task xml error :", e);
            }
            // dataReturned was set true on entry, so a parse failure always restarts the request
            // with the progress bar showing.
            if (needToRetry && dataReturned) {
                dataReturned = false;
                proBar.setVisibility(ProgressBar.VISIBLE);
                CancelTaskTask cancelTaskTask = new CancelTaskTask();
                cancelTaskTask.execute(new String[] { "" });
            }
            // A refused cancel closes the wait view and resumes polling, as the no button does.
            if (rejected) {
                rideController.getCancelWaitController().setVisibility(LinearLayout.INVISIBLE);
                rideController.getMaskButton().setVisibility(TextView.INVISIBLE);
                rideController.startGetTaskInfo();
            }
        }
    }

    public RideController getRideController() {
        return rideController;
    }

    public void setRideController(RideController rideController) {
        this.rideController = rideController;
    }

    public Button getNoBtn() {
        return noBtn;
    }

    public void setNoBtn(Button noBtn) {
        this.noBtn = noBtn;
    }

    public Button getYesBtn() {
        return yesBtn;
    }

    public void setYesBtn(Button yesBtn) {
        this.yesBtn = yesBtn;
    }
    
}
