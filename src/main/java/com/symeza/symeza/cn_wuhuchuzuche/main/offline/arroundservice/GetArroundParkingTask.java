/*
 * Fetches one page of nearby parking spaces in the background and shows them in the
 * ArroundParkingListActivity given to setParkingactivity, which must be set before execute.
 * doInBackground sends the page number plus a key and position chosen by login state, and returns
 * the response body, or an empty string on failure. onPostExecute hides the progress dialog and
 * parses the XML with a pull parser whose root must be ParkingSpaces. It reports page counters to
 * the activity as they appear and collects one ArroundServiceParkingModel per ParkingSpace
 * element. It then gives the collected list to the activity, refreshes the adapter and scrolls to
 * the top.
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
 * 获取周边停车位任务
 * 
 * 
 */
public class GetArroundParkingTask extends AsyncTask<String, Integer, String> {
    /**
     * Log tag for the debug dump of the response and the page-counter parse errors.
     */
    private static final String TAG = "GetArroundParkingTask";

    /**
     * Receiving screen; used only from onPostExecute on the UI thread, and never checked for null.
     */
    private ArroundParkingListActivity parkingactivity;

    @Override
    protected String doInBackground(String... params) {
        String url = SymeZaUtil.getFullUrl("/mobileapp/queryAroundParkingSpaceListNew.do");
        Map<String, String> parameter = new HashMap<String, String>();
        // The page defaults to "1" when execute is called with no arguments; otherwise the first
        // argument is sent as given.
        String currentPage = "1";
        if (params != null && params.length >= 1) {
            currentPage = params[0];
        }
        // A logged-in user is identified by key and the coordinates on the user model; otherwise
        // the key is empty and the global GPS fix from StaticUtil is sent.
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
        // Runs the POST synchronously on the worker thread.
        HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, parameter);
        if (httpResult.isRequestSuccess()) {
            return httpResult.getResultString();
        }
        // Failure is reported as an empty string rather than null, which makes onPostExecute skip
        // all parsing.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Closing the dialog first guarantees it disappears whatever the outcome of the parse
        // below.
        parkingactivity.hiddenProgressDialog();
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "parking result : " + result);
        }
        // With an empty result nothing else happens, so the counters and list already on screen
        // are kept.
        if (!StringUtil.isEmpty(result)) {
            XmlPullParser parser = Xml.newPullParser();
            ArrayList<ArroundServiceParkingModel> newlist = new ArrayList<ArroundServiceParkingModel>();
            ArroundServiceParkingModel infoIte = null;

            // The flag only means "wrong root element": it stops the loop and prevents the list
            // from being applied. Exceptions from the parser go to the catch below without setting
            // it.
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
                            // The first start tag must be ParkingSpaces; any other root sets the
                            // flag and the loop ends on its next check.
                            if (!isFoundFirstNode) {
                                String name = parser.getName();
                                if ("ParkingSpaces".equals(name)) {
                                    isFoundFirstNode = true;
                                } else {
                                    isXmlPullParseException = true;
                                }
                                break;
                            }

                            String name = parser.getName();
                            // nextText consumes the text up to the closing tag, which is why each
                            // matched branch breaks straight away. The counters are set on the
                            // activity while parsing, so they change even if a later error stops
                            // the loop. Unparseable numbers are only logged. Example:
                            // <maxPage>3</maxPage> calls setMaxparkingpage(3).
                            if ("currentPage".equals(name)) {
                                try {
                                    int currentPage = Integer.valueOf(parser.nextText());
                                    parkingactivity.setCurrentparkingpage(currentPage);
                                } catch (Exception e) {
                                    Log.e(TAG, "string to integer error, current page", e);
                                }
                                break;
                            }
                            if ("maxPage".equals(name)) {
                                try {
                                    int maxPage = Integer.valueOf(parser.nextText());
                                    parkingactivity.setMaxparkingpage(maxPage);
                                } catch (Exception e) {
                                    Log.e(TAG, "string to integer error, current page", e);
                                }
                                break;
                            }
                            // Each ParkingSpace opens a new model, and the field tags that follow
                            // fill that model until its end tag adds it to newlist.
                            if ("ParkingSpace".equals(name)) {
                                infoIte = new ArroundServiceParkingModel();
                                break;
                            }
                            if ("ownerID".equals(name)) {
                                String ownerId = parser.nextText();
                                infoIte.ownerId = ownerId;
                                break;
                            }
                            if ("parkingSpaceName".equals(name)) {
                                String parkName = parser.nextText();
                                infoIte.parkName = parkName;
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
                            // The server's remark element is stored in the model's contentValue
                            // field, and parkingSpaceName is stored in parkName.
                            if ("remark".equals(name)) {
                                String contentValue = parser.nextText();
                                infoIte.contentValue = contentValue;
                                break;
                            }
                            // Numeric fields that fail to parse as doubles are logged and left at
                            // the model's default.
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
                                    infoIte.distance = distance;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getSimpleName(), "String to double error", e);

                                }
                                break;
                            }
                            // Any other tag name falls through here and is ignored.
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String name = parser.getName();
                            if ("ParkingSpace".equals(name)) {
                                // The model is added only when its ParkingSpace element closes, so
                                // the list order follows the document.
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
                // A parsing error is logged and ends the loop; the flag stays false, so whatever
                // was collected before the error is still shown.
                Log.e(this.getClass().getSimpleName(), "arround parking list error : ", e);
            }
            // The list is handed over with setParkinglist, the adapter is refreshed, and the list
            // view is scrolled back to the first row.
            if (!isXmlPullParseException) {
                parkingactivity.setParkinglist(newlist);
                parkingactivity.getAdapter().notifyDataSetChanged();
                parkingactivity.getParkinglistview().setSelection(0);
            }
        }

    }

    public ArroundParkingListActivity getParkingactivity() {
        return parkingactivity;
    }

    public void setParkingactivity(ArroundParkingListActivity parkingactivity) {
        // Must be set before execute; onPostExecute uses the activity without checking it.
        this.parkingactivity = parkingactivity;
    }

}
