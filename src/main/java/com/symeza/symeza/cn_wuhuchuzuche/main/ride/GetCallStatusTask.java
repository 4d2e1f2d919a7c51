/*
 * Polls the server once for a call aimed at the current user and, when one arrives, switches the
 * ride screen into its incoming-call state. doInBackground sends a GET with the user's key and
 * returns the XML body, or an empty string on any failure. onPostExecute then runs on the UI
 * thread and parses a document rooted at Caller. It drops the reply if there is no call or the
 * call is the user's own. Otherwise it stops location and polling work, fills the caller panel,
 * and passes the callerUser fragment to setRiderDetail or setDriverDetail. All reads and writes go
 * through the RideController, which must be set before execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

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

/**
 * As an AsyncTask, each instance can be executed only once, so every poll needs a new task with
 * setRideController called on it first.
 */
public class GetCallStatusTask extends AsyncTask<String, Integer, String> {
  private static final String TAG = "GetCallStatusTask";
  /**
   * Source of every view and flag this task touches; onPostExecute and both detail parsers use it
   * without a null check.
   */
  private RideController rideController;

  /**
   * Runs off the UI thread and touches no views. The result is the raw XML text of a 200 response;
   * a failed connection, timeout, non-200 status or any exception all yield the empty string,
   * which onPostExecute treats as "nothing to do".
   */
  @Override
  protected String doInBackground(String... params) {
    String xmlResult = "";
    HttpClient client = null;
    try {
      // The user key is URL-encoded so characters such as '+' or '&' in it do not break the query
      // string.
      HttpGet httpGet = new HttpGet(SymeZaUtil.appUrl
          + "/mobileapp/checkNewlyCallInfo.do?key="
          + URLEncoder.encode(SymeZaUtil.userModel.getKey()));
      // 设置HTTP参数
      HttpParams httpParameters = new BasicHttpParams();
      // 设置连接超时,15秒没反应则认为超时
      HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
      // The read timeout uses the same 15 seconds, so a stalled reply ends the request.
      HttpConnectionParams.setSoTimeout(httpParameters, 15000);
      // A new client is made on every run with the 15-second limits above, so one poll can block
      // for up to about 30 seconds in total before it gives up.
      client = new DefaultHttpClient(httpParameters);
      HttpResponse response = client.execute(httpGet);
      // Bodies of other statuses are never read, so an error page from the server reaches
      // onPostExecute as an empty string, not as XML.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        xmlResult = EntityUtils.toString(response.getEntity());
      }
    } catch (Exception e) {
      // Exceptions are only logged; xmlResult keeps its empty initial value, so the caller sees a
      // failed poll as "no call".
      Log.e(TAG, "get call status error", e);
    } finally {
      // Shutting down the connection manager releases the sockets of this per-run client; client
      // is null only when building the request threw before it was created.
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
    return xmlResult;
  }

  /**
   * Runs on the UI thread with the result of doInBackground. A call is shown only if the XML
   * parses cleanly, starts with Caller, has a non-empty callID, and has a callerUserID different
   * from the current user's id.
   */
  @Override
  protected void onPostExecute(String xmlResult) {
    // Set first, before any early return, so the controller learns that this poll has finished
    // even when the reply is empty, malformed or holds no call.
    rideController.setCalledFromOtherReturned(true);
    // An empty result means the request failed or returned nothing, so no parsing is tried and the
    // screen stays as it was.
    if (StringUtil.isEmpty(xmlResult)) {
      return;
    }
    if (SymeZaUtil.isDebug) {
      Log.e(TAG, "call result : " + xmlResult);
    }
    // Defaults of "" stay in place for any tag the reply omits; an empty callId later means "no
    // call" and ends the method.
    boolean hasError = false;
    String callId = "";
    String callerId = "";
    String callerFirstName = "";
    String callerLastName = "";
    String space = "";
    String gender = "";
    String photoUrl = "";
    String calledId = "";
    String calledFirstName = "";
    String calledLastName = "";
    try {
      XmlPullParser pullParser = Xml.newPullParser();
      ByteArrayInputStream inputstream = new ByteArrayInputStream(xmlResult.getBytes());
      pullParser.setInput(inputstream, "UTF-8");
      int eventType = pullParser.getEventType();
      boolean isIncalling = false;
      boolean isStartDoc = false;
      boolean isHaveException = false;
      // The loop also stops as soon as hasError is set, so a wrong root tag ends parsing after the
      // first start tag.
      while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
        String nodeName = "";
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;

          case XmlPullParser.START_TAG:
            nodeName = pullParser.getName();
            // Only the first start tag is checked here; if it is anything but Caller, hasError
            // makes the method return without touching the UI.
            if (!isStartDoc) {
              // 第一个开始标签
              if ("Caller".equals(nodeName)) {
                isStartDoc = true;
              } else {
                hasError = true;
              }
              break;
            }

            // nextText consumes the element's text and leaves the parser on its end tag, so the
            // later if-chain sees the same nodeName but matches none of its names.
            if ("isInCalling".equals(nodeName)) {
              String value = pullParser.nextText();
              if ("true".equals(value)) {
                isIncalling = true;
              }
            }
            // The exception flag is read only while isIncalling is still false, so this check
            // depends on isInCalling coming earlier in the document.
            if (!isIncalling && "isHaveExceptionCallEnd".equals(nodeName)) {
              String value = pullParser.nextText();
              if ("true".equals(value)) {
                isHaveException = true;
              }
            }
            // Tags are matched by name at any depth, so a name that occurs more than once (for
            // example firstName inside a nested user element) keeps the last non-empty value read.
            if ("callID".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                callId = value;
              }
            } else if ("callerUserID".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                callerId = value;
              }
            } else if ("calledUserID".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                calledId = value;
              }
            } else if ("calledFirstName".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                calledFirstName = value;
              }
            } else if ("calledLastName".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                calledLastName = value;
              }
            } else if ("firstName".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                callerFirstName = value;
              }
            } else if ("lastName".equals(nodeName)) {
              String value = pullParser.nextText();
              if (!StringUtil.isEmpty(value)) {
                callerLastName = value;
              }
            } else if ("space".equals(nodeName)) {
              // Unlike the fields above, space, gender and photo take the text as it is, even when
              // it is empty, overwriting any earlier value.
              space = pullParser.nextText();
            } else if ("gender".equals(nodeName)) {
              gender = pullParser.nextText();
            } else if ("photo".equals(nodeName)) {
              photoUrl = pullParser.nextText();
            }
            break;

          case XmlPullParser.END_TAG:
            break;
        }
        // Advances past the end tag that nextText left the parser on, or to the next event for
        // tags that were not read.
        eventType = pullParser.next();
      }
    } catch (Exception e) {
      // Any parser or I/O failure counts as malformed XML, and the check below returns before any
      // UI change.
      Log.e(TAG, "parse xml error : ", e);
      hasError = true;
    }

    // Both a wrong root tag and a parse exception end here, so a partly read reply never fills the
    // panel.
    if (hasError) {
      // xml错误
      return;
    }

    // A well-formed Caller document without a callID means there is currently no call for this
    // user.
    if (StringUtil.isEmpty(callId)) {
      // 没有call
      return;
    }

    // The poll can return a call this user placed, which must not be shown to them as incoming.
    if (callerId.equals(SymeZaUtil.userModel.getUserId())) {
      // 属于自己发出的call
      return;
    }

    // 停止定位
    rideController.getContent().stopGetLocation();
    // Location, call polling and nearby-person updates are all stopped before the panel opens, so
    // background results do not redraw the screen while the call is being answered.
    rideController.getContent().stopUpdateLocation();
    // 停止检查新的叫车信息
    rideController.stopCheckCallStatus();
    // 停止获取周边的人信息
    rideController.stopGetArroundPerson();
    // 显示遮罩
    rideController.getContent().getButtomMaskButton().setVisibility(View.VISIBLE);
    // The masks and the receive panel are shown, and hiddenDivForReceieveCall then hides the views
    // that must not appear during an incoming call.
    rideController.getMaskButton().setVisibility(View.VISIBLE);
    rideController.getCallReceieveDivController().setVisibility(View.VISIBLE);
    rideController.hiddenDivForReceieveCall();

    // 填充信息
    rideController.getUserInfo().getName().setText(callerFirstName + " " + callerLastName);
    // The caller is calling this user, so the button for placing a call to them is hidden.
    rideController.getUserInfo().getCallToOtherBtn().setVisibility(View.INVISIBLE);
    // If space is missing or not a number, parsing fails, dis stays 0 and the distance shows as
    // 0.00.
    float dis = 0;
    try {
      dis = Float.valueOf(space);
    } catch (Exception e) {
      Log.e("Getcall status", "space format error : ", e);
    }
    // space is read as metres: with space "2500" the km branch shows 2500/1000 = "2.50" plus the
    // km string, and any other measure setting shows 2500/1609 ≈ "1.55" plus the mile string.
    String format = "%.2f %s";
    if (1 == SymeZaUtil.userModel.getDefaultDistMeasure()) {
      rideController.getUserInfo().getDistanceValue().setText(
          String.format(format, (dis / 1000), rideController.getResources().getString(R.string.km)));
    } else {
      rideController.getUserInfo().getDistanceValue().setText(
          String.format(format, (dis / 1609f), rideController.getResources().getString(R.string.mile)));

    }
    // Only "0" maps to male; any other value, including empty, shows female.
    if ("0".equals(gender)) {
      rideController.getUserInfo().getGenderValue().setText(
          rideController.getResources().getString(R.string.male));
    } else {
      rideController.getUserInfo().getGenderValue().setText(
          rideController.getResources().getString(R.string.female));
    }

    // These flags and the call id are what the controller later uses to accept or refuse this
    // call, so they are set before the countdown starts.
    rideController.setSelectedUserId(callerId); // 设置被选择的用户
    rideController.setMaybeReceieveCall(true); // 可能接听call
    rideController.setCallId(callId);
    rideController.getCallReceieveDivController().startCount();

    // 设置标题
    format = rideController.getResources().getString(R.string.ride_call_receieve_title);
    // The title reuses the distance label's text, so it must be built after that label is set
    // above; otherwise it would show the previous value.
    rideController.getCallReceieveDivController().getTitle().setText(
        String.format(format, callerFirstName + " " + callerLastName,
            rideController.getUserInfo().getDistanceValue().getText()));

    // With user type 2 the caller is shown in the rider detail view, and with any other type in
    // the driver detail view.
    if (2 == SymeZaUtil.userModel.getUserType()) {
      // 获取呼叫者的乘客详细
      int indexStart = xmlResult.indexOf("<callerUser>");
      // The fragment is cut straight from the raw text, so the tags must appear exactly as
      // "<callerUser>" and "</callerUser>".
      int indexEnd = xmlResult.indexOf("</callerUser>");
      try {
        // A missing start tag gives indexStart -1 and substring throws, which the catch logs and
        // skips the detail view. The tags are renamed to User because setRiderDetail only accepts
        // a document whose first tag is User.
        String tempXml = xmlResult.substring(indexStart, indexEnd + "</callerUser>".length());
        tempXml = tempXml.replaceFirst("<callerUser>", "<User>");
        tempXml = tempXml.replaceFirst("</callerUser>", "</User>");
        setRiderDetail(tempXml);
      } catch (Exception e) {
        Log.e(TAG, "user detail error : ", e);
      }


    } else {
      // 获取呼叫者的司机详细
      int indexStart = xmlResult.indexOf("<callerUser>");
      // Same extraction as the rider branch above; only the detail parser that receives the
      // fragment differs.
      int indexEnd = xmlResult.indexOf("</callerUser>");
      try {
        // The User root is again required, here by setDriverDetail's first-tag check.
        String tempXml = xmlResult.substring(indexStart, indexEnd + "</callerUser>".length());
        tempXml = tempXml.replaceFirst("<callerUser>", "<User>");
        tempXml = tempXml.replaceFirst("</callerUser>", "</User>");
        setDriverDetail(tempXml);
      } catch (Exception e) {
        Log.e(TAG, "user detail error : ", e);
      }
    }

    // 声音提示
    rideController.getContent().playSoundForTip();

    // 加载图片
    if (StringUtil.isEmpty(photoUrl) || !photoUrl.startsWith("http")) {
      // An empty photo value, or one not starting with "http", shows the built-in unknown image in
      // the self picture view and hides the other picture view.
      rideController.getUserInfo().getOtherPic().setVisibility(View.INVISIBLE);// 使用systemPic
      rideController.getUserInfo().getSelfPic().setVisibility(View.VISIBLE);
      rideController.getUserInfo().getSelfPic().setImageDrawable(
          rideController.getResources().getDrawable(R.drawable.unknown));
    } else {
      rideController.getUserInfo().getOtherPic().setVisibility(View.VISIBLE);
      rideController.getUserInfo().getSelfPic().setVisibility(View.INVISIBLE);
      // The image fills the page height with zero body margins so the photo fills the view; "@" is
      // the placeholder for the URL.
      String html =
          "<html><head></head><body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"><img height=\"100%\" src=\"@\" /></body></html>";
      // htmlEncode escapes quotes, angle brackets and ampersands, so a URL with those characters
      // cannot end the src attribute or add markup.
      html = html.replace("@", TextUtils.htmlEncode(photoUrl));
      // With no base URL the page resolves nothing relative, which is why only absolute http URLs
      // reach this branch.
      rideController.getUserInfo().getOtherPic().loadDataWithBaseURL(null, html, "text/html",
          "utf-8", null);
    }


  }

  /**
   * Fills the driver detail view from an XML fragment whose root must be User. Each known tag sets
   * its label as it is read, so labels set before a parse error stay filled. Group and problem
   * results are applied on their closing tags.
   */
  public void setDriverDetail(String xml) {
    rideController.getDriverDetail().getProgressBar().setVisibility(View.INVISIBLE);
    // Runs before parsing so problem results from an earlier caller are cleared before new ones
    // are written.
    rideController.getDriverDetail().resetProblems();

    try {
      XmlPullParser pullParser = Xml.newPullParser();
      ByteArrayInputStream inputstream = new ByteArrayInputStream(xml.getBytes());
      pullParser.setInput(inputstream, "UTF-8");
      int eventType = pullParser.getEventType();
      boolean hasError = false;
      boolean isStartDoc = false;
      String name = "";
      String problemName = "";
      String problemPercent = "";
      int groupIndex = 0;
      while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
        String nodeName = "";
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;

          case XmlPullParser.START_TAG:
            nodeName = pullParser.getName();
            // If the first start tag is not User, hasError stops the loop with nothing filled
            // beyond the progress bar and the reset.
            if (!isStartDoc) {
              // 第一个开始标签
              if ("User".equals(nodeName)) {
                isStartDoc = true;
              } else {
                hasError = true;
              }
              break;
            }

            nodeName = pullParser.getName();
            // The name label is written only when lastName arrives, joined with the firstName read
            // before it; a lastName with no firstName before it shows a leading space.
            if ("firstName".equals(nodeName)) {
              name = pullParser.nextText();
            }
            if ("lastName".equals(nodeName)) {
              name = name + " " + pullParser.nextText();
              rideController.getDriverDetail().getName().setText(name);
            }
            if ("gender".equals(nodeName)) {
              String gender = pullParser.nextText();
              if ("0".equals(gender)) {
                rideController.getDriverDetail().getGender().setText(
                    rideController.getDriverDetail().getResources().getString(R.string.male));
              } else {
                rideController.getDriverDetail().getGender().setText(
                    rideController.getDriverDetail().getResources().getString(R.string.female));
              }
            }
            // An empty or non-numeric score is logged and passed on as 0.
            if ("totalDriverScore".equals(nodeName)) {
              int scoreInt = 0;
              try {
                scoreInt = Integer.valueOf(pullParser.nextText());
              } catch (Exception e) {
                Log.e("GetRiderDetail", "totalDriverScore error : ", e);
              }
              rideController.getDriverDetail().changeScore(scoreInt);
            }

            // Sub user type 2 reads the cargo counter and type 1 the plain one; both fill the same
            // label, so only the tag that matches the current user's sub type is shown. An empty
            // value shows "0".
            if ("cargoRidesGiven".equals(nodeName)
                && 2 == SymeZaUtil.userModel.getSubUserType()) {
              String ridestoken = pullParser.nextText();
              if (StringUtil.isEmpty(ridestoken)) {
                rideController.getDriverDetail().getRidesGiven().setText("0");
              } else {
                rideController.getDriverDetail().getRidesGiven().setText(ridestoken);
              }
            }

            if ("ridesGiven".equals(nodeName)
                && 1 == SymeZaUtil.userModel.getSubUserType()) {
              String ridestoken = pullParser.nextText();
              if (StringUtil.isEmpty(ridestoken)) {
                rideController.getDriverDetail().getRidesGiven().setText("0");
              } else {
                rideController.getDriverDetail().getRidesGiven().setText(ridestoken);
              }
            }

            // Same choice by sub user type as the rides counts; an empty rate shows "0%".
            if ("callerYieldRate".equals(nodeName)
                && 1 == SymeZaUtil.userModel.getSubUserType()) {
              String callerYieldRate = pullParser.nextText();
              if (StringUtil.isEmpty(callerYieldRate)) {
                rideController.getDriverDetail().getCallerYieldRate().setText("0%");
              } else {
                rideController.getDriverDetail().getCallerYieldRate().setText(callerYieldRate);
              }
            }
            
            if ("cargoCallerYieldRate".equals(nodeName)
                && 2 == SymeZaUtil.userModel.getSubUserType()) {
              String callerYieldRate = pullParser.nextText();
              if (StringUtil.isEmpty(callerYieldRate)) {
                rideController.getDriverDetail().getCallerYieldRate().setText("0%");
              } else {
                rideController.getDriverDetail().getCallerYieldRate().setText(callerYieldRate);
              }
            }

            // Each rating label shows "0" when its tag is empty.
            if ("courtesy".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getDriverDetail().getManner().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("cleanness".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getDriverDetail().getCleanness().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("credibility".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getDriverDetail().getCredibility().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("safety".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getDriverDetail().getSafety().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            // The capability value goes to the economy label.
            if ("capability".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getDriverDetail().getEconomy().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }

            // Codes outside 1 to array length minus 1 become 1. With an array of 5 entries, "3"
            // shows entry 3 and "7" shows entry 1; a non-numeric value skips the clamp, leaves
            // typeInt 0 and shows entry 0.
            if ("vehicleType".equals(nodeName)) {
              String type = pullParser.nextText();
              int typeInt = 0;
              try {
                typeInt = Integer.valueOf(type);
                if (typeInt < 1
                    || typeInt >= rideController.getDriverDetail().getResources()
                        .getStringArray(R.array.vehicle_type_array).length) {
                  typeInt = 1;
                }

              } catch (Exception e) {
                Log.e(TAG, "type string to number error , type is:" + type, e);
              }
              rideController.getDriverDetail().getVehicleType().setText(
                  rideController.getDriverDetail().getResources().getStringArray(
                      R.array.vehicle_type_array)[typeInt]);
            }

            if ("vehicleMake".equals(nodeName)) {
              rideController.getDriverDetail().getVehicleMake().setText(pullParser.nextText());
            }

            if ("plateNumber".equals(nodeName)) {
              rideController.getDriverDetail().getVehiclePlateNumber().setText(pullParser.nextText());
            }

            // Same clamping as vehicleType, against the colour array: out-of-range codes show
            // entry 1, and unparseable text shows entry 0.
            if ("vehicleColor".equals(nodeName)) {
              String color = pullParser.nextText();
              int colorInt = 0;
              try {
                colorInt = Integer.valueOf(color);
                if (colorInt < 1
                    || colorInt >= rideController.getDriverDetail().getResources()
                        .getStringArray(R.array.vehicle_color_array).length) {
                  colorInt = 1;
                }
              } catch (Exception e) {
                Log.e(TAG, "type string to number error , type is:" + color, e);
              }

              rideController.getDriverDetail().getVehicleColor().setText(
                  rideController.getDriverDetail().getResources().getStringArray(
                      R.array.vehicle_color_array)[colorInt]);
            }

            // Up to three group names fill the three group labels in order; groupIndex keeps
            // counting past three, but later names are not shown.
            if ("group".equals(nodeName)) {
              String groupName = pullParser.nextText();
              switch (groupIndex) {
                case 0:
                  rideController.getDriverDetail().getEmailGroup1().setText(groupName);
                  break;
                case 1:
                  rideController.getDriverDetail().getEmailGroup2().setText(groupName);
                  break;
                case 2:
                  rideController.getDriverDetail().getEmailGroup3().setText(groupName);
                  break;
              }
              groupIndex++;
            }

            // Name and percent are held until the closing problem tag, where they are written
            // together.
            if ("problemName".equals(nodeName)) {
              problemName = pullParser.nextText();
            }
            if ("percent".equals(nodeName)) {
              problemPercent = pullParser.nextText();
            }

            break;

          case XmlPullParser.END_TAG:
            nodeName = pullParser.getName();
            // On the closing groups tag the count decides which labels are visible: 0 shows the
            // first with the None string, 1 to 3 show that many. A count above 3 matches no case
            // and leaves visibility as it was.
            if ("groups".equals(nodeName)) {
              switch (groupIndex) {
                case 0:
                  rideController.getDriverDetail().getEmailGroup1().setText(
                      rideController.getDriverDetail().getResources().getString(R.string.None));
                  rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup2().setVisibility(View.GONE);
                  rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 1:
                  rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup2().setVisibility(View.GONE);
                  rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 2:
                  rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup2().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 3:
                  rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup2().setVisibility(View.VISIBLE);
                  rideController.getDriverDetail().getEmailGroup3().setVisibility(View.VISIBLE);
                  break;
              }
            }
            // The percent goes to the label matched by the problem name; names with no matching
            // slot are skipped.
            if ("problem".equals(nodeName)) {
              TextView resultTextView = getProblemResultTextViewWithNameForDriver(problemName);
              if (null != resultTextView) {
                resultTextView.setText(problemPercent);
              }
            }

            break;
        }
        eventType = pullParser.next();
      }
    } catch (Exception e) {
      // Errors are only logged; labels filled before the failure keep their new values.
      Log.e(TAG, "parse xml error ", e);
    }
  }

  /**
   * Rider version of setDriverDetail: same User root check, name, gender, ratings, groups and
   * problems, but with rider score and ride-taken tags and no vehicle fields.
   */
  public void setRiderDetail(String xml) {
    rideController.getRiderDetail().getProgressBar().setVisibility(View.INVISIBLE);
    // Clears old problem results before any new ones are written.
    rideController.getRiderDetail().resetProblems();

    try {
      XmlPullParser pullParser = Xml.newPullParser();
      ByteArrayInputStream inputstream = new ByteArrayInputStream(xml.getBytes());
      pullParser.setInput(inputstream, "UTF-8");
      int eventType = pullParser.getEventType();
      boolean hasError = false;
      boolean isStartDoc = false;
      String name = "";
      String problemName = "";
      String problemPercent = "";
      int groupIndex = 0;
      while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
        String nodeName = "";
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;

          case XmlPullParser.START_TAG:
            nodeName = pullParser.getName();
            if (!isStartDoc) {
              // 第一个开始标签
              if ("User".equals(nodeName)) {
                isStartDoc = true;
              } else {
                hasError = true;
              }
              break;
            }

            nodeName = pullParser.getName();
            if ("firstName".equals(nodeName)) {
              name = pullParser.nextText();
            }
            if ("lastName".equals(nodeName)) {
              name = name + " " + pullParser.nextText();
              rideController.getRiderDetail().getName().setText(name);
            }
            if ("gender".equals(nodeName)) {
              String gender = pullParser.nextText();
              if ("0".equals(gender)) {
                rideController.getRiderDetail().getGender().setText(
                    rideController.getRiderDetail().getResources().getString(R.string.male));
              } else {
                rideController.getRiderDetail().getGender().setText(
                    rideController.getRiderDetail().getResources().getString(R.string.female));
              }
            }

            // A missing or non-numeric totalRiderScore is logged and applied as 0.
            if ("totalRiderScore".equals(nodeName)) {
              int scoreInt = 0;
              try {
                scoreInt = Integer.valueOf(pullParser.nextText());
              } catch (Exception e) {
                Log.e("GetRiderDetail", "totalRiderScore error : ", e);
              }
              rideController.getRiderDetail().changeScore(scoreInt);
            }

            // Sub user type 2 reads cargoRidesTaken and type 1 reads ridesTaken; both fill the
            // same rides label, and an empty value shows "0".
            if ("cargoRidesTaken".equals(nodeName)
                && 2 == SymeZaUtil.userModel.getSubUserType()) {
              String ridestoken = pullParser.nextText();
              if (StringUtil.isEmpty(ridestoken)) {
                rideController.getRiderDetail().getRidesToken().setText("0");
              } else {
                rideController.getRiderDetail().getRidesToken().setText(ridestoken);
              }
            }
            
            if ("ridesTaken".equals(nodeName)
                && 1 == SymeZaUtil.userModel.getSubUserType()) {
              String ridestoken = pullParser.nextText();
              if (StringUtil.isEmpty(ridestoken)) {
                rideController.getRiderDetail().getRidesToken().setText("0");
              } else {
                rideController.getRiderDetail().getRidesToken().setText(ridestoken);
              }
            }

            // The yield rate is chosen by sub user type like the rides count; an empty value shows
            // "0%".
            if ("callerYieldRate".equals(nodeName)
                && 1 == SymeZaUtil.userModel.getSubUserType()) {
              String callerYieldRate = pullParser.nextText();
              if (StringUtil.isEmpty(callerYieldRate)) {
                rideController.getRiderDetail().getCallerYieldRate().setText("0%");
              } else {
                rideController.getRiderDetail().getCallerYieldRate().setText(callerYieldRate);
              }
            }
            
            if ("cargoCallerYieldRate".equals(nodeName)
                && 2 == SymeZaUtil.userModel.getSubUserType()) {
              String callerYieldRate = pullParser.nextText();
              if (StringUtil.isEmpty(callerYieldRate)) {
                rideController.getRiderDetail().getCallerYieldRate().setText("0%");
              } else {
                rideController.getRiderDetail().getCallerYieldRate().setText(callerYieldRate);
              }
            }

            if ("courtesy".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getRiderDetail().getManner().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("cleanness".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getRiderDetail().getCleanness().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("credibility".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getRiderDetail().getCredibility().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("safety".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getRiderDetail().getSafety().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }
            if ("capability".equals(nodeName)) {
              String value = pullParser.nextText();
              rideController.getRiderDetail().getEconomy().setText(
                  StringUtil.isEmpty(value) ? "0" : value);
            }

            // Only the first three group names are written; groupIndex still counts every group
            // tag, which decides visibility when groups closes.
            if ("group".equals(nodeName)) {
              String groupName = pullParser.nextText();
              switch (groupIndex) {
                case 0:
                  rideController.getRiderDetail().getEmailGroup1().setText(groupName);
                  break;
                case 1:
                  rideController.getRiderDetail().getEmailGroup2().setText(groupName);
                  break;
                case 2:
                  rideController.getRiderDetail().getEmailGroup3().setText(groupName);
                  break;
              }
              groupIndex++;
            }

            if ("problemName".equals(nodeName)) {
              problemName = pullParser.nextText();
            }
            if ("percent".equals(nodeName)) {
              problemPercent = pullParser.nextText();
            }

            break;

          case XmlPullParser.END_TAG:
            nodeName = pullParser.getName();
            // Visibility follows the number of groups read: none shows the None string in the
            // first label, and more than three leaves visibility unchanged.
            if ("groups".equals(nodeName)) {
              switch (groupIndex) {
                case 0:
                  rideController.getRiderDetail().getEmailGroup1().setText(
                      rideController.getRiderDetail().getResources().getString(R.string.None));
                  rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup2().setVisibility(View.GONE);
                  rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 1:
                  rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup2().setVisibility(View.GONE);
                  rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 2:
                  rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup2().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
                  break;
                case 3:
                  rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup2().setVisibility(View.VISIBLE);
                  rideController.getRiderDetail().getEmailGroup3().setVisibility(View.VISIBLE);
                  break;
              }
            }
            // The last problemName and percent read before this closing tag are written into the
            // matched rider problem label.
            if ("problem".equals(nodeName)) {
              TextView resultTextView = getProblemResultTextViewWithNameForRider(problemName);
              if (null != resultTextView) {
                resultTextView.setText(problemPercent);
              }
            }

            break;
        }
        eventType = pullParser.next();
      }
    } catch (Exception e) {
      Log.e("GetRiderDetailTask", "parse xml error : ", e);
    }
  }

  /**
   * Maps a problem name to one of the nine rider problem labels through SymeZaUtil's index lookup.
   * Index 1 to 9 selects problem1 to problem9, and anything else returns null, which the caller
   * skips.
   */
  private TextView getProblemResultTextViewWithNameForRider(String name) {
    int index = SymeZaUtil.getRiderProblemIndexByName(name);
    // Keeps the switch to indexes 1 through 9, so an unknown name never picks a label.
    if (index <= 0 || index >= 10) {
      return null;
    }
    TextView textView = null;
    switch (index) {
      case 1:
        textView = rideController.getRiderDetail().getProblem1();
        break;
      case 2:
        textView = rideController.getRiderDetail().getProblem2();
        break;
      case 3:
        textView = rideController.getRiderDetail().getProblem3();
        break;
      case 4:
        textView = rideController.getRiderDetail().getProblem4();
        break;
      case 5:
        textView = rideController.getRiderDetail().getProblem5();
        break;
      case 6:
        textView = rideController.getRiderDetail().getProblem6();
        break;
      case 7:
        textView = rideController.getRiderDetail().getProblem7();
        break;
      case 8:
        textView = rideController.getRiderDetail().getProblem8();
        break;
      case 9:
        textView = rideController.getRiderDetail().getProblem9();
        break;
    }
    return textView;
  }

  /**
   * Driver version of the lookup above, using the driver problem index and the nine driver problem
   * labels.
   */
  private TextView getProblemResultTextViewWithNameForDriver(String name) {
    int index = SymeZaUtil.getDriverProblemIndexByName(name);
    // Out-of-range indexes return null, so the problem result is dropped, not written to a wrong
    // label.
    if (index <= 0 || index >= 10) {
      return null;
    }
    TextView textView = null;
    switch (index) {
      case 1:
        textView = rideController.getDriverDetail().getProblem1();
        break;
      case 2:
        textView = rideController.getDriverDetail().getProblem2();
        break;
      case 3:
        textView = rideController.getDriverDetail().getProblem3();
        break;
      case 4:
        textView = rideController.getDriverDetail().getProblem4();
        break;
      case 5:
        textView = rideController.getDriverDetail().getProblem5();
        break;
      case 6:
        textView = rideController.getDriverDetail().getProblem6();
        break;
      case 7:
        textView = rideController.getDriverDetail().getProblem7();
        break;
      case 8:
        textView = rideController.getDriverDetail().getProblem8();
        break;
      case 9:
        textView = rideController.getDriverDetail().getProblem9();
        break;
    }
    return textView;
  }

  /**
   * Returns the controller set through setRideController, or null if it was never set.
   */
  public RideController getRideController() {
    return rideController;
  }

  /**
   * Must be called before execute, because onPostExecute and both detail parsers use the
   * controller without checking it.
   */
  public void setRideController(RideController rideController) {
    this.rideController = rideController;
  }



}
