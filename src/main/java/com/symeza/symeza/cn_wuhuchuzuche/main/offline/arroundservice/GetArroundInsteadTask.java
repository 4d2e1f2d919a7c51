/*
 * Fetches one page of nearby designated-driver service listings on a background thread and shows
 * them in the ArroundInsteadListActivity given to setInsteadActivity. That call must come before
 * execute, because onPostExecute uses the activity without a check. doInBackground posts the page
 * number and a position chosen by login state, and returns the raw response text, or an empty
 * string when the request fails. onPostExecute hides the activity's progress dialog and walks the
 * XML with a pull parser. It pushes page counters into the activity as it meets them, then hands
 * over the list of ArroundServiceInsteadDriveModel entries it built and scrolls to the top.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取周边代驾信息任务
 * 
 * 
 */
public class GetArroundInsteadTask extends AsyncTask<String, Integer, String> {
    /**
     * Log tag used only for the debug dump of the raw response.
     */
    private static final String TAG = "GetArroundInsteadTask";

    /**
     * Screen that receives the page counters and the parsed list; it is only touched in
     * onPostExecute, which runs on the UI thread.
     */
    private ArroundInsteadListActivity insteadActivity;

    @Override
    protected String doInBackground(String... params) {

        Map<String, String> parameter = new HashMap<String, String>();
        // The first execute argument is the page to fetch; with no argument, or a null array, the
        // request asks for page "1".
        String currentPage = "1";
        if (params != null && params.length >= 1) {
            currentPage = params[0];
        }
        String url = SymeZaUtil.getFullUrl("/mobileapp/queryAroundServeDriveListNew.do");
        // Logged-in users send their key and the position stored on their user model; anonymous
        // users send an empty key and the last GPS fix kept in StaticUtil.
        if (SymeZaUtil.isLogined()) {
            parameter.put("key", SymeZaUtil.userModel.getKey());
            parameter.put("latitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
            parameter.put("longitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
        } else {
            parameter.put("key", "");
            parameter.put("latitude", String.valueOf(StaticUtil.gpsLatitude));
            parameter.put("longitude", String.valueOf(StaticUtil.gpsLongitude));
        }
        parameter.put("currentPage", currentPage);
        // Blocking POST, acceptable here because doInBackground runs off the UI thread.
        HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, parameter);
        if (httpResult.isRequestSuccess()) {
            return httpResult.getResultString();
        }
        // An empty string marks a failed request, and onPostExecute then skips parsing entirely.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        // The dialog is hidden before any other check, so it also closes when the request failed
        // or the XML is rejected.
        insteadActivity.hiddenProgressDialog();
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "instead result : " + result);
        }
        // An empty or failed response leaves the activity's counters and list exactly as they
        // were.
        if (!StringUtil.isEmpty(result)) {
            XmlPullParser parser = Xml.newPullParser();
            ArrayList<ArroundServiceInsteadDriveModel> newlist = new ArrayList<ArroundServiceInsteadDriveModel>();
            ArroundServiceInsteadDriveModel infoIte = null;

            // isXmlPullParseException is set only when the first element is not the expected root;
            // it ends the loop and blocks the list from being applied. Errors thrown by the parser
            // itself are caught further down and do not set it.
            boolean isXmlPullParseException = false;
            boolean isFoundFirstNode = false;
            try {
                parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                int eventType = parser.getEventType();
                while ((eventType != XmlPullParser.END_DOCUMENT) && !isXmlPullParseException) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT: {
                            break;
                        }

                        case XmlPullParser.START_TAG: {
                            // Only the first start tag is checked here: a root named ServeDrives
                            // lets parsing go on, and any other root stops the loop at once.
                            if (!isFoundFirstNode) {
                                String name = parser.getName();
                                if ("ServeDrives".equals(name)) {
                                    isFoundFirstNode = true;
                                } else {
                                    isXmlPullParseException = true;
                                }
                                break;
                            }

                            String name = parser.getName();
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the following next() moves past the element. Page counters
                            // reach the activity immediately, before the list is finished. A
                            // non-numeric value is logged and the activity keeps its old counter.
                            // Example: <currentPage>2</currentPage><maxPage>5</maxPage> sets page
                            // 2 of 5.
                            if ("currentPage".equals(name)) {
                                try {
                                    int currentPage = Integer.valueOf(parser.nextText());
                                    insteadActivity.setCurrentinsteadpage(currentPage);
                                } catch (Exception e) {
                                    Log.e("InsteadDriveMainView", "string to integer error, current page", e);
                                }
                                break;
                            }
                            if ("maxPage".equals(name)) {
                                try {
                                    int maxPage = Integer.valueOf(parser.nextText());
                                    insteadActivity.setMaxinsteadpage(maxPage);
                                } catch (Exception e) {
                                    Log.e("InsteadDriveMainView", "string to integer error, current page", e);
                                }
                                break;
                            }
                            // Each ServeDrive start tag begins a fresh model. The child tags below
                            // write into the model most recently started, and the model joins
                            // newlist only at its end tag.
                            if ("ServeDrive".equals(name)) {
                                infoIte = new ArroundServiceInsteadDriveModel();
                                break;
                            }
                            if ("ownerID".equals(name)) {
                                String ownerId = parser.nextText();
                                infoIte.ownerId = ownerId;
                                break;
                            }
                            if ("companyName".equals(name)) {
                                String getcompanyName = parser.nextText();
                                infoIte.companyName = getcompanyName;
                                break;
                            }
                            if ("phone".equals(name)) {
                                String phone = parser.nextText();
                                infoIte.phone = phone;
                                break;
                            }
                            if ("firstName".equals(name)) {
                                String firstName = parser.nextText();
                                infoIte.firstName = firstName;
                                break;
                            }
                            if ("lastName".equals(name)) {
                                String lastName = parser.nextText();
                                infoIte.lastName = lastName;
                                break;
                            }
                            if ("remark".equals(name)) {
                                String remark = parser.nextText();
                                infoIte.remark = remark;
                                break;
                            }
                            // Latitude, longitude and distance are parsed as doubles; a value that
                            // fails to parse is logged and the field keeps the model's default.
                            if ("latitude".equals(name)) {
                                try {
                                    double latitude = Double.valueOf(parser.nextText());
                                    infoIte.latitude = latitude;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getSimpleName(), "String to double error", e);
                                }
                                break;
                            }
                            if ("longitude".equals(name)) {
                                try {
                                    double longitude = Double.valueOf(parser.nextText());
                                    infoIte.longitude = longitude;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getSimpleName(), "String to double error", e);
                                }
                                break;
                            }
                            if ("distance".equals(name)) {
                                try {
                                    double distance = Double.valueOf(parser.nextText());
                                    infoIte.distance=distance;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getSimpleName(), "String to double error", e);

                                }
                                break;
                            }
                            // Tags not matched above are skipped without reading their text.
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String name = parser.getName();
                            if ("ServeDrive".equals(name)) {
                                // Appends the model filled since the matching ServeDrive start
                                // tag, so records keep their document order.
                                newlist.add(infoIte);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                // A read or parse error is logged and ends the loop; because the root check
                // already passed, the entries collected so far are still handed to the activity
                // below.
                Log.e(this.getClass().getSimpleName(), "arround drive list error : ", e);
            }
            // The parsed page goes to the activity through setInsteadlist, then the adapter is
            // told to refresh and the list view jumps back to its first row.
            if (!isXmlPullParseException) {
                insteadActivity.setInsteadlist(newlist);
                insteadActivity.getAdapter().notifyDataSetChanged();
                insteadActivity.getInsteadlistview().setSelection(0);
            }
        }

    }

    public ArroundInsteadListActivity getInsteadActivity() {
        return insteadActivity;
    }

    /**
     * Must be called before execute, since onPostExecute dereferences this field without a null
     * check.
     */
    public void setInsteadActivity(ArroundInsteadListActivity insteadActivity) {
        this.insteadActivity = insteadActivity;
    }

}
