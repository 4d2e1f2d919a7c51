/*
 * Loads one page of nearby ride diaries in the background and displays them in the
 * ArroundTestimonialsActivity given to setActivity before execute. doInBackground sends the page
 * and a position, adding the user's key only when a user model exists. It uses the gzip variant of
 * the POST and returns the response text, or an empty string. onPostExecute hides the progress
 * dialog, requires a Diarys root, and pushes page counters to the activity as it reads them. It
 * builds one TestimonialsModel per Diary element, then gives the list to the activity and scrolls
 * to the top.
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
 * 获取周边心得信息任务
 * 
 * 
 */
public class GetArroundTestimonialsTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "GetArroundTestimonialsTask";

    /**
     * Screen updated from onPostExecute; it must be set before the task runs.
     */
    private ArroundTestimonialsActivity activity;

    @Override
    protected String doInBackground(String... params) {
        String url = SymeZaUtil.getFullUrl("/mobileapp/queryAroundRideDiaryList.do");
        Map<String, String> parameter = new HashMap<String, String>();
        // Page number from the first execute argument, "1" when none is given.
        String currentPage = "1";
        if (params != null && params.length >= 1) {
            currentPage = params[0];
        }
        // Unlike the other nearby tasks, this one checks for a user model rather than login state.
        // When there is none, no key parameter is sent at all, only the GPS coordinates from
        // StaticUtil.
        if (SymeZaUtil.userModel != null) {
            parameter.put("key", SymeZaUtil.userModel.getKey());
            parameter.put("latitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
            parameter.put("longitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
        } else {
            parameter.put("latitude", String.valueOf(StaticUtil.gpsLatitude));
            parameter.put("longitude", String.valueOf(StaticUtil.gpsLongitude));
        }
        parameter.put("currentPage", currentPage);
        // Uses the gzip-enabled POST helper; the result is read the same way as in the plain
        // variant.
        HttpResult httpResult = HttpProxy.sendRequestByPostMethodWithGZip(url, parameter);
        if (httpResult.isRequestSuccess()) {
            return httpResult.getResultString();
        }
        // An empty string tells onPostExecute that there is nothing to parse.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // The superclass call comes first, and the dialog is hidden before the result is
        // inspected, so it closes on every outcome.
        super.onPostExecute(result);
        activity.hiddenProgressDialog();
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "testimonials result : " + result);
        }
        // Nothing beyond closing the dialog happens for an empty result.
        if (!StringUtil.isEmpty(result)) {
            XmlPullParser parser = Xml.newPullParser();
            ArrayList<TestimonialsModel> newlist = new ArrayList<TestimonialsModel>();
            TestimonialsModel infoIte = null;

            // Set only when the root element is not Diarys; it ends the loop and keeps the list
            // from being applied.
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
                            // Only the very first start tag is compared with Diarys; later tags
                            // are matched by the branches below.
                            if (!isFoundFirstNode) {
                                String name = parser.getName();
                                if ("Diarys".equals(name)) {
                                    isFoundFirstNode = true;
                                } else {
                                    isXmlPullParseException = true;
                                }
                                break;
                            }

                            String name = parser.getName();
                            // Page counters go to the activity as soon as they are read;
                            // non-numeric text is logged and ignored. Example:
                            // <currentPage>1</currentPage> calls setCurrentpage(1).
                            if ("currentPage".equals(name)) {
                                try {
                                    int currentPage = Integer.valueOf(parser.nextText());
                                    activity.setCurrentpage(currentPage);
                                } catch (Exception e) {
                                    Log.e(TAG, "string to integer error, current page", e);
                                }
                                break;
                            }
                            if ("maxPage".equals(name)) {
                                try {
                                    int maxPage = Integer.valueOf(parser.nextText());
                                    activity.setMaxpage(maxPage);
                                } catch (Exception e) {
                                    Log.e(TAG, "string to integer error, current page", e);
                                }
                                break;
                            }
                            // A Diary start tag creates the model that the following field tags
                            // fill through its setters; nextText leaves the parser on each field's
                            // end tag.
                            if ("Diary".equals(name)) {
                                infoIte = new TestimonialsModel();
                                break;
                            }
                            if ("diaryID".equals(name)) {
                                String diaryID = parser.nextText();
                                infoIte.setDiaryID(diaryID);
                                break;
                            }
                            if ("userID".equals(name)) {
                                String userID = parser.nextText();
                                infoIte.setUserID(userID);
                                break;
                            }
                            if ("status".equals(name)) {
                                String status = parser.nextText();
                                infoIte.setStatus(status);
                                break;
                            }
                            if ("diaryTime".equals(name)) {
                                String diaryTime = parser.nextText();
                                infoIte.setDiaryTime(diaryTime);
                                break;
                            }
                            if ("content".equals(name)) {
                                String content = parser.nextText();
                                infoIte.setContent(content);
                                break;
                            }
                            if ("nickName".equals(name)) {
                                String nickName = parser.nextText();
                                infoIte.setNickName(nickName);
                                break;
                            }
                            // Unrecognised tags are skipped.
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String name = parser.getName();
                            if ("Diary".equals(name)) {
                                // The finished model is added when its Diary element closes,
                                // keeping document order.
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
                // Parse errors are logged and stop the loop, but the entries already read are
                // still applied because the root check passed.
                Log.e(TAG, "arround parking list error : ", e);
            }
            // The list is handed over with setTestimonialslist, the adapter is refreshed, and the
            // list view is scrolled back to its first row.
            if (!isXmlPullParseException) {
                activity.setTestimonialslist(newlist);
                activity.getAdapter().notifyDataSetChanged();
                activity.getTestimonialslistview().setSelection(0);
            }
        }

    }

    public ArroundTestimonialsActivity getActivity() {
        return activity;
    }

    public void setActivity(ArroundTestimonialsActivity activity) {
        // Required before execute; onPostExecute uses the activity without a null check.
        this.activity = activity;
    }

}
