/*
 * Shows the two names of a ride call with a yes and a no button, and posts the chosen answer to
 * the server. Yes runs AppointTask and no runs NotAppointTask; each sends callID, a confirm status
 * of "1" or "0", and the user key, to the driver endpoint for user type 2 and to the rider
 * endpoint otherwise. Each task parses the XML reply on the UI thread and switches the panels
 * owned by RideController (fail, success, wait, or a fresh requirement-status fetch). The
 * dataReturned flag and SymeZaUtil.canSendRequest together gate the buttons, and setRideController
 * must be called before either button is clicked.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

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

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CalledConfirmController extends LinearLayout{
    private TextView selfName;
    
    private TextView otherName;
    
    private Button noButton;
    
    private Button yesButton;
    
    private RideController rideController;
    
    private static final String TAG = "CalledConfirmController";
    
    /**
     * Click guard, true when no confirm request is in flight. It is set false by a click or a
     * resend and set true again only in each task's onPostExecute, so a second tap while a request
     * runs does nothing.
     */
    private boolean dataReturned = true;
    
    public TextView getSelfName() {
        return selfName;
    }

    /**
     * Only the field is replaced; the TextView inflated into this layout stays on screen, so a
     * view passed here is not shown unless it is already part of the hierarchy.
     */
    public void setSelfName(TextView selfName) {
        this.selfName = selfName;
    }

    public TextView getOtherName() {
        return otherName;
    }

    public void setOtherName(TextView otherName) {
        this.otherName = otherName;
    }

    /**
     * This two-argument constructor is the one Android calls when the view is declared in an XML
     * layout. Inflating with attachToRoot true makes the layout's children children of this
     * LinearLayout, which is why the findViewById calls below can find them.
     */
    public CalledConfirmController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.called_confirm_controller, this, true);
        selfName = (TextView) findViewById(R.id.called_confirm_controller_self_name);
        otherName = (TextView) findViewById(R.id.called_confirm_controller_other_name);
        noButton = (Button) findViewById(R.id.called_confirm_controller_no_button);
        yesButton = (Button) findViewById(R.id.called_confirm_controller_yes_button);
        
        noButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            public void onClick(View v) {
                // Both conditions must hold: dataReturned blocks a repeat while a task runs, and
                // canSendRequest blocks requests altogether. rideController is dereferenced here,
                // so it must already be set.
                if(dataReturned && SymeZaUtil.canSendRequest) {
                    // The confirm panel is hidden before the request starts, so the user cannot
                    // press either button again until a reply leads to a new panel.
                    rideController.getCalledConfirmController().setVisibility(View.INVISIBLE);
                    dataReturned = false;
                    NotAppointTask task = new NotAppointTask();
                    // The single empty string is never read; doInBackground takes all its inputs
                    // from SymeZaUtil and rideController.
                    task.execute(new String[]{""});
                }
            }
            
        });
        
        yesButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            public void onClick(View v) {               
                if(dataReturned && SymeZaUtil.canSendRequest) {
                    rideController.getCalledConfirmController().setVisibility(View.INVISIBLE);
                    dataReturned = false;
                    AppointTask task = new AppointTask();
                    task.execute(new String[]{""});
                }
               
            }
        });
        
        // Gives press feedback by dimming the button background to alpha 150 on ACTION_DOWN and
        // restoring it to 250 on any other action, including moves, up and cancel.
        noButton.setOnTouchListener(new OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setAlpha(150);
                        break;
    
                    default:
                        v.getBackground().setAlpha(250);
                        break;
                }
                v.invalidate();
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs and the click listener fires; returning true would suppress onClick.
                return false;
            }
        });
        
        yesButton.setOnTouchListener(new OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setAlpha(150);
                        break;

                    default:
                        v.getBackground().setAlpha(250);
                        break;
                }
                v.invalidate();
                return false;
            }
        });
    }

    public RideController getRideController() {
        return rideController;
    }

    /**
     * Must be called before the user can click, because both click handlers and both tasks read
     * the call id and panels from this controller.
     */
    public void setRideController(RideController rideController) {
        this.rideController = rideController;
    }
    
    /**
     * Sends a yes (status "1") for the current call and, from the XML reply, shows the success,
     * wait or fail panel. An empty reply only hides the mask and refetches the requirement status.
     */
    private class AppointTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            // canSendRequest is checked again because it may have turned false between the click
            // and the task starting; the empty result then leads onPostExecute to skip the
            // refetch.
            if(!SymeZaUtil.canSendRequest) {
                return result;
            }
            HttpClient httpClient = null;
            try{
                HttpPost post = new HttpPost();
                List<NameValuePair> params;
                // User type 2 selects driverConfirm.do with driverConfirmStatus; every other type
                // goes to riderConfirm.do with riderConfirmStatus. The other two form fields are
                // the same in both branches.
                if(2 == SymeZaUtil.userModel.getUserType()) {
                    post.setURI(new URI(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("/mobileapp/driverConfirm.do").toString()));
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("callID",rideController.getCallId()));
                    params.add(new BasicNameValuePair("driverConfirmStatus","1"));
                    params.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
                    // The parameters are sent as an application/x-www-form-urlencoded body encoded
                    // in UTF-8.
                    post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));    
                } else {
                    post.setURI(new URI(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("/mobileapp/riderConfirm.do").toString()));
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("callID",rideController.getCallId()));
                    params.add(new BasicNameValuePair("riderConfirmStatus","1"));
                    params.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
                    post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                }
                
                
                HttpParams httpParams = new BasicHttpParams();
                // The connect and read timeouts are set, at 15000 ms (15 s).
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                // A new client is built for each request, so no connection or cookie state carries
                // over between confirmations.
                httpClient = new DefaultHttpClient(httpParams);
                
                HttpResponse response = httpClient.execute(post);
                // Only status 200 fills result; any other status leaves it empty, which
                // onPostExecute handles the same as a network error.
                if(response.getStatusLine().getStatusCode() == 200) {                   
                    result = EntityUtils.toString(response.getEntity());                   
                }
            } catch(Exception e) {
                Log.e(TAG, "AppointTask request error : ",e);
            } finally {
                if(httpClient != null) {
                        // Shutting down the connection manager releases the connection whether the
                        // request succeeded or threw.
                        httpClient.getConnectionManager().shutdown();
                }
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so this is where the click guard is released.
            dataReturned = true;
            if(SymeZaUtil.isDebug) Log.e(TAG, "appoint call result : " + result);
            // An empty result comes from a non-200 status, an exception, or canSendRequest being
            // false. It is not resent: while requests are allowed, the mask is hidden and the
            // requirement status fetched again, so a call still open comes back to be confirmed.
            if(StringUtil.isEmpty(result)){
                if(SymeZaUtil.canSendRequest) {
                    rideController.getMaskButton().setVisibility(View.INVISIBLE);
                    rideController.getRequirementStatus();
                }
            } else {
                // returnSuccess does not mean success: it marks a failed reply and stops the parse
                // loop. isSuccess is set by a PrimaryKey root, and isAppointed by a message of
                // type "success".
                boolean returnSuccess = false;
                boolean isFirst = false;
                boolean isSuccess = false;
                boolean isAppointed = false;
                String taskId = "";
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                    // The loop ends at END_DOCUMENT or as soon as returnSuccess is set, so tags
                    // after a failing one are never looked at.
                    for(int eventCode = parser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT && !returnSuccess; eventCode = parser.next()){
                        switch (eventCode) {   
                            case XmlPullParser.START_TAG:
                                String name = parser.getName();
                                // The first start tag decides the kind of reply: PrimaryKey means
                                // a task was created, Messages means message tags follow, and any
                                // other root fails at once.
                                if(!isFirst) {
                                    if("PrimaryKey".equals(name)) {
                                        isSuccess = true;
                                    } else if(!"Messages".equals(name)) {
                                        returnSuccess = true;
                                    }
                                    isFirst = true;
                                } else {
                                    // Any message whose type attribute is not "success", including
                                    // one with no type, fails the reply and stops the parse.
                                    if("message".equals(name)) {
                                        String type = parser.getAttributeValue(null, "type");
                                        if("success".equals(type)) {
                                            isAppointed = true;
                                        } else {
                                            returnSuccess = true;
                                        }
                                    } else if("value".equals(name)) {
                                        // nextText reads the element's text and moves the parser
                                        // to its end tag; an empty value keeps the previous
                                        // taskId.
                                        String value = parser.nextText();
                                        if(!StringUtil.isEmpty(value)) {
                                            taskId = value;
                                        }
                                       
                                    }
                                }
                                break;
                                
                            default:
                                break;
                        }
                    }
                } catch(Exception e) {
                    // A malformed reply is treated as a failure and goes to the fail panel, not to
                    // a resend.
                    returnSuccess = true;
                    Log.e(TAG, "parse appoint result xml error : ",e);
                }
                
                // Failure clears the call and the selected user so that a later confirm cannot
                // reuse them, then shows the fail panel.
                if(returnSuccess) {
                    rideController.setCallId("");
                    rideController.setSelectedUserId("");
                    rideController.setSelectedUserEmailAddress("");
                    rideController.getDoubleCheckFailController().setVisibility(View.VISIBLE);
                    
                }  else {
                    // Both a PrimaryKey root and a non-empty value are needed. For example
                    // <PrimaryKey><value>abc</value></PrimaryKey> stores "abc" as the task id,
                    // whereas a PrimaryKey with no value text falls through to the checks below
                    // and, with isAppointed false, ends on the fail panel.
                    if(isSuccess && !StringUtil.isEmpty(taskId)) {
                        SymeZaUtil.userModel.setTaskID(taskId);
                        // Only the call id is cleared here; the selected user id is kept because
                        // saveTaskInfo on the next line reads it.
                        rideController.setCallId("");
                        // Records the task locally with the target name, selected user and the
                        // user type and subtype as strings.
                        rideController.getContent().getDao().saveTaskInfo(taskId,rideController.getTaskTargetName(),rideController.getSelectedUserId(), String.valueOf(SymeZaUtil.userModel.getUserType()),String.valueOf(SymeZaUtil.userModel.getSubUserType()));
                        if(2 == SymeZaUtil.userModel.getUserType()) {
                            rideController.getDriverDoubleCheckSuccessController().setVisibility(View.VISIBLE);
                        }else {
                            rideController.getRiderDoubleCheckSuccessController().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A Messages reply with a success message but no created task means the
                        // other party has not confirmed yet, so the wait panel is shown and its
                        // counter started.
                        if(isAppointed) {
                            rideController.getDoubleCheckWaitController().setVisibility(View.VISIBLE);
                            rideController.getDoubleCheckWaitController().startCount();
                        } else {
                            // Neither a created task nor a success message, such as a Messages
                            // root with no message tags, ends the same way as a failed reply.
                            rideController.setCallId("");
                            rideController.setSelectedUserId("");
                            rideController.setSelectedUserEmailAddress("");
                            rideController.getDoubleCheckFailController().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Sends a decline of the current call. An answer that is not a message is resent until
     * canSendRequest turns false; no answer is not.
     */
    private class NotAppointTask extends AsyncTask<String, Integer, String> {

        /**
         * Same request as AppointTask's doInBackground except that the confirm status is "0", and
         * it yields an empty string in the same cases.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            if(!SymeZaUtil.canSendRequest) {
                return result;
            }
            HttpClient httpClient = null;
            try{
                HttpPost post = new HttpPost();

                List<NameValuePair> params;
                if(2 == SymeZaUtil.userModel.getUserType()) {
                    post.setURI(new URI(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("/mobileapp/driverConfirm.do").toString()));
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("callID",rideController.getCallId()));
                    params.add(new BasicNameValuePair("driverConfirmStatus","0"));
                    params.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
                    post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                } else {
                    post.setURI(new URI(new StringBuilder(String.valueOf(SymeZaUtil.appUrl)).append("/mobileapp/riderConfirm.do").toString()));
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("callID",rideController.getCallId()));
                    params.add(new BasicNameValuePair("riderConfirmStatus","0"));
                    params.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
                    post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                }
                
                
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                httpClient = new DefaultHttpClient(httpParams);
                
                HttpResponse response = httpClient.execute(post);
                if(response.getStatusLine().getStatusCode() == 200) {                   
                    result = EntityUtils.toString(response.getEntity());                
                }
            } catch(Exception e) {
                Log.e(TAG, "not appoint request error : ",e);
                
            } finally {
                if(httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Released before the reply is handled, then set false again below if the request is
            // resent.
            dataReturned = true;
            if(SymeZaUtil.isDebug) Log.e(TAG, "caller not appoit result : " + result);
            if(StringUtil.isEmpty(result)) {
                // No answer, or a status other than 200: not resent, as after a refusal.
                if(SymeZaUtil.canSendRequest) {
                    rideController.getMaskButton().setVisibility(View.INVISIBLE);
                    rideController.getRequirementStatus();
                }
            } else {
                // Unlike in AppointTask, returnSuccess here only stops the loop; the outcome is
                // chosen from isSuccess and isRejected.
                boolean returnSuccess = false;
                boolean isFirst = false;
                boolean isSuccess = false;
                boolean isRejected = false;
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                    for(int eventCode = parser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT && !returnSuccess; eventCode = parser.next()){
                        switch (eventCode) {     
                            case XmlPullParser.START_TAG:
                                String name = parser.getName();
                                // A root other than Messages stops the parse with neither outcome
                                // flag set, which leads to a resend below.
                                if(!isFirst) {
                                    if("Messages".equals(name)) {
                                        isFirst = true;
                                    } else {
                                        returnSuccess = true;
                                    }
                                } else {
                                    if("message".equals(name)) {
                                        // Here the message key is the element's text, not a type
                                        // attribute as in AppointTask's reply.
                                        String msgKey = parser.nextText();
                                        // A cancelled call counts the same as a successful
                                        // decline. Any other message key stops the parse and
                                        // is taken as a final answer, so it is not resent.
                                        if("global.success".equals(msgKey) || "ridecall.canceled".equals(msgKey)) {
                                            isSuccess = true;
                                        } else {
                                            isRejected = true;
                                            returnSuccess = true;
                                        }
                                    }
                                }
                                break;
                                
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // The outcome flags stay as they were when parsing failed, so an error before
                    // any message tag leads to a resend.
                    Log.e(TAG, "caller not appoint parse xml error:",e);
                }
                
                // isSuccess is tested first, so a reply with global.success followed by another
                // message key counts as success even though isRejected is also set.
                if(isSuccess) {
                    rideController.getMaskButton().setVisibility(View.INVISIBLE);
                    rideController.setCallId("");
                    rideController.setSelectedUserId("");
                    rideController.setSelectedUserEmailAddress("");
                    if(2 == SymeZaUtil.userModel.getUserType()) {
                        rideController.getRequirementStatus();
                    } else {
                        rideController.getRequirementStatus();
                    }
                    
                } else if(isRejected) {
                    rideController.getMaskButton().setVisibility(View.INVISIBLE);
                    rideController.getRequirementStatus();
                } else {
                    // Reached when neither flag is set, for example for a reply of
                    // <Messages></Messages>. dataReturned is set false before execute so the
                    // buttons stay blocked while the resend runs.
                    if(SymeZaUtil.canSendRequest) {
                        NotAppointTask task = new NotAppointTask();
                        dataReturned = false;
                        task.execute(new String[]{""});
                    }
                }
            }
            
        }
        
    }
}
