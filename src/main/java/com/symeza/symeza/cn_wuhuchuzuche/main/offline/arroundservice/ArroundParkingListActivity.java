/*
 * Lists parking-space entries page by page and lets the user show one on a map, add a new one, or
 * register a call before dialing its owner. onCreate builds the header, attaches
 * ArroundServiceParkingListAdapter and starts at page 1. onResume requests the current page
 * through GetArroundParkingTask, except right after returning from the map. Tapping an entry
 * passes its location through StaticUtil, and its name, content, phone and owner as extras, to
 * ShowPositionActivity. addCallToTarget keeps the phone number, and AddCallTask calls
 * addParkingSpaceCall.do, dialing only when the reply passes the login check and carries the
 * success marker.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * 停车位列表 提供停车位列表和新增停车位按钮。
 */
public class ArroundParkingListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView parkingtitle;
    private Button backbtn;
    private Button addparkingbtn;
    private ListView parkinglistview;
    /**
     * Null until setParkinglist is called; while it is null, item taps return without opening
     * anything.
     */
    private List<ArroundServiceParkingModel> parkinglist;
    private ArroundServiceParkingListAdapter adapter;
    /**
     * Only held for the accessors; nothing in this class reads it.
     */
    private int maxparkingpage;// 总页码
    /**
     * Starts at 1 in onCreate and is the page that onResume requests each time the list refreshes.
     */
    private int currentparkingpage;// 当前页码
    /**
     * Written by addCallToTarget and read later in AddCallTask.onPostExecute to build the tel:
     * URI.
     */
    private String targetPhone;// 拨打的电话号码

    /**
     * Raised on an item tap and cleared on every resume, so exactly one resume is skipped after an
     * entry is shown on the map.
     */
    private boolean isbackfrommap = false;// 是否从地图页面返回

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.arround_service_list_view);

        parkingtitle = (TextView) findViewById(R.id.header_item_title_text);
        parkingtitle.setText(R.string.arround_service_new_parking_title);

        backbtn = (Button) findViewById(R.id.header_item_left_btn);
        backbtn.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(this);
        backbtn.setOnTouchListener(this);

        addparkingbtn = (Button) findViewById(R.id.header_item_right_btn_2);
        addparkingbtn
                .setText(R.string.arround_service_parking_add_button_has);
        addparkingbtn.setOnClickListener(this);
        addparkingbtn.setOnTouchListener(this);
        addparkingbtn.setVisibility(View.VISIBLE);

        // Hiding the unused header button with INVISIBLE keeps its space, so the other header
        // views do not shift.
        View tempBtn = findViewById(R.id.header_item_right_btn);
        tempBtn.setVisibility(View.INVISIBLE);

        parkinglistview = (ListView) findViewById(R.id.arround_service_list_view_listview);
        parkinglistview.setOnItemClickListener(this);

        adapter = new ArroundServiceParkingListAdapter();
        adapter.setParkingActivity(this);
        LayoutInflater inflates = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter.setmInflater(inflates);
        parkinglistview.setAdapter(adapter);

        // Because isbackfrommap starts false, the first onResume loads page 1.
        currentparkingpage = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isbackfrommap) {
            sendparkinglistrequest(currentparkingpage);
        }
        isbackfrommap = false;
    }

    /**
     * Shows the loading dialog and hands the task this activity and the page number as text, so 3
     * becomes "3"; the dialog is shown without first hiding an earlier one.
     */
    public void sendparkinglistrequest(int pageNumber) {
        this.showProgressDialogWithMessage(R.string.prompt,
                R.string.arround_service_parking_get_list_mes);
        GetArroundParkingTask getarroundparkingtask = new GetArroundParkingTask();
        getarroundparkingtask.setParkingactivity(this);
        getarroundparkingtask.execute(String.valueOf(pageNumber));
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            Button b = (Button) v;
            if (backbtn == b)// 返回上一页面,不保存数据
            {
                this.finish();
            } else if (addparkingbtn == b) {
                Intent i = new Intent();
                // Logged-out users go to JoinInFirstActivity; the CLEAR_TOP flag set after the
                // branch applies to either target.
                if (!SymeZaUtil.isLogined()) {
                    i.setClass(getApplicationContext(),
                            JoinInFirstActivity.class);
                } else {
                    i.setClass(getApplicationContext(),
                            ArroundServiceAddParkingActivity.class);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Set before the null and bounds checks, so a tap that opens nothing still suppresses the
        // next refresh.
        isbackfrommap = true;
        if (parkinglist == null) {
            return;
        }
        int count = parkinglist.size();
        // A position past the end is skipped, for example 7 when seven entries are loaded.
        if (position < count) {
            ArroundServiceParkingModel model = parkinglist.get(position);
            if (model != null) {
                // ShowPositionActivity receives the point through these statics, which overwrite
                // any earlier tap; this list sets showType to 2, while the driver list uses 1.
                StaticUtil.showPositionLatitude = model.latitude;
                StaticUtil.showPositionLongitude = model.longitude;
                StaticUtil.showPositionOtherTitle = model.parkName;
                StaticUtil.showType = 2;
                Intent intent = new Intent();
                intent.putExtra("showpositionname", model.parkName);
                // The note extra is filled from contentValue, where the driver list uses remark.
                intent.putExtra("showpositionnote", model.contentValue);
                intent.putExtra("showpositionphone", model.phone);
                intent.putExtra("showpositionownerid", model.ownerId);
                intent.setClass(ArroundParkingListActivity.this,
                        ShowPositionActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 给对方打电话
     * 
     * @param ownId
     * @param phone
     */
    public void addCallToTarget(String ownId, String phone) {
        targetPhone = phone;
        // The user key goes through URLEncoder, while ownId is appended as passed.
        String url = String
                .format(SymeZaUtil.appUrl
                        + "/mobileapp/addParkingSpaceCall.do?key=%s&ownerID=%s",
                        URLEncoder.encode(SymeZaUtil.userModel.getKey()),
                        ownId);

        AddCallTask task = new AddCallTask();
        // Starting the task before showing the dialog still leaves the dialog shown before it is
        // dismissed, since onPostExecute runs on the main thread only after this method returns.
        task.execute(url);
        progressDialog.setMessage(getResources().getString(
                R.string.add_call_send_request));
        progressDialog.show();
    }

    private class AddCallTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // An empty string stands for a missing URL or an unsuccessful request, and it leads to
            // the failure toast.
            String response = "";
            if (params != null && params[0] != null) {
                HttpResult httpResult = HttpProxy.sendRequestByGetMethod(params[0]);
                if (httpResult.isRequestSuccess())
                    response = httpResult.getResultString();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any branch, so every outcome closes the request dialog.
            ArroundParkingListActivity.this.progressDialog.dismiss();
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "add call result : " + result);
            }
            if (StringUtil.isEmpty(result)) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.add_call_fail, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The login check comes before the success check, so a logged-out reply goes to
                // startSymeZa and never dials.
                if (!LoginUtil.isLogined(result)) {
                    ArroundParkingListActivity.this.startSymeZa();
                } else {
                    // Only a match after the first character counts. indexOf returns -1 when the
                    // marker is absent and 0 when the reply starts with it, and both cases show
                    // the failure toast.
                    int index = result.indexOf("global.success");
                    if (index > 0) {
                        // 添加成功
                        Intent cellIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + targetPhone));
                        ArroundParkingListActivity.this
                                .startActivity(cellIntent);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                R.string.add_call_fail, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }

        }
    }

    public TextView getParkingtitle() {
        return parkingtitle;
    }

    public void setParkingtitle(TextView parkingtitle) {
        this.parkingtitle = parkingtitle;
    }

    public Button getBackbtn() {
        return backbtn;
    }

    public void setBackbtn(Button backbtn) {
        this.backbtn = backbtn;
    }

    public Button getAddparkingbtn() {
        return addparkingbtn;
    }

    public void setAddparkingbtn(Button addparkingbtn) {
        this.addparkingbtn = addparkingbtn;
    }

    public ListView getParkinglistview() {
        return parkinglistview;
    }

    public void setParkinglistview(ListView parkinglistview) {
        this.parkinglistview = parkinglistview;
    }

    public List<ArroundServiceParkingModel> getParkinglist() {
        return parkinglist;
    }

    /**
     * Swapping the list leaves the adapter untouched here; taps index into the newly set list.
     */
    public void setParkinglist(List<ArroundServiceParkingModel> parkinglist) {
        this.parkinglist = parkinglist;
    }

    public int getMaxparkingpage() {
        return maxparkingpage;
    }

    public void setMaxparkingpage(int maxparkingpage) {
        this.maxparkingpage = maxparkingpage;
    }

    public int getCurrentparkingpage() {
        return currentparkingpage;
    }

    public void setCurrentparkingpage(int currentparkingpage) {
        this.currentparkingpage = currentparkingpage;
    }

    public ArroundServiceParkingListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ArroundServiceParkingListAdapter adapter) {
        this.adapter = adapter;
    }

}
