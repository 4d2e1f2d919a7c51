/*
 * Lets the user pick a place by dragging the map; the chosen place is always the point under the
 * screen centre. The starting title, name and coordinates come from the SelectPlaceByMoveMapUtil
 * statics, with the last GPS fix from StaticUtil used when both coordinates are zero. A
 * reverse-geocode lookup of the centre runs in three cases: on resume when the name field is
 * empty, after each touch on the map ends, and when the my-location button is pressed. One lazily
 * built search object and one listener, which holds this activity, serve all three. Confirm writes
 * the coordinates and name back to the statics, but only when the name is non-empty.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class SelectPlaceByMoveMapActivity extends BaseMapActivity implements View.OnClickListener, View.OnTouchListener
{
    private Button mBackBtn;

    private Button mSelfLocationBtn;

    private MKSearch mMkSearch;

    /**
     * Built together with mMkSearch the first time any of the three lookup paths runs, then reused
     * by all of them.
     */
    private SelectPlaceByMoveMapSearchListener mSelectPlaceByMoveMapSearchListener;

    private EditText mPlaceNameEdit;

    private Button   mConfirmBtn;

    /**
     * The chosen centre in degrees. It is copied to SelectPlaceByMoveMapUtil only when confirm is
     * pressed with a non-empty name.
     */
    private double latitude;

    private double longitude;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 初始化管理器
        ((SymeZaApplication) this.getApplication()).getmBMapMager().start();
        setContentView(R.layout.select_place_by_move_map);
        // The application's map manager, started just above, is handed to the base map activity
        // before the MapView in the layout is used.
        super.initMapActivity(((SymeZaApplication) this.getApplication()).getmBMapMager());
        // 按钮部分
        mSelfLocationBtn = (Button) findViewById(R.id.select_place_by_move_map_mylocation_btn);
        mSelfLocationBtn.setOnClickListener(this);
        mSelfLocationBtn.setOnTouchListener(this);

        mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnTouchListener(this);
        mBackBtn.setOnClickListener(this);

        Button nextBtn = (Button) findViewById(R.id.header_item_right_btn);
        nextBtn.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.header_item_title_text);

        // A caller may set SelectPlaceByMoveMapUtil.title before launching this screen. If
        // StringUtil reports that title empty, the default title string is shown instead.
        if (!StringUtil.isEmpty(SelectPlaceByMoveMapUtil.title))
        {
            titleView.setText(SelectPlaceByMoveMapUtil.title);
        }
        else
        {
            titleView.setText(R.string.select_place_by_move_map_title);
        }

        mapView = (MapView) findViewById(R.id.select_place_by_move_map_map);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(defaultMapSize);

        mConfirmBtn = (Button) findViewById(R.id.select_place_by_move_map_confirm_btn);
        mConfirmBtn.setOnClickListener(this);

        mPlaceNameEdit = (EditText) findViewById(R.id.select_place_by_move_map_value);
        // Prefills the field from the stored name. Because setPlaceValue ignores an empty name,
        // the field stays empty in that case, and onResume then looks the name up.
        setPlaceValue(SelectPlaceByMoveMapUtil.placeName);
        latitude = SelectPlaceByMoveMapUtil.mLatitude;
        longitude = SelectPlaceByMoveMapUtil.mLongitude;
        
        // Both coordinates being exactly zero is taken to mean no stored point, so the map starts
        // at the last GPS fix instead.
        if(latitude == 0 && longitude == 0)
        {
            latitude = StaticUtil.gpsLatitude;
            longitude = StaticUtil.gpsLongitude;
        }
        mapView.setOnTouchListener(this);

        showMessage(R.string.select_map_tips, Toast.LENGTH_LONG);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 初始化管理器
        ((SymeZaApplication) this.getApplication()).getmBMapMager().start();
        // GPSService is started on every resume and stopped in onPause, so the two lifecycle calls
        // stay paired.
        Intent intent = new Intent(getApplicationContext(), GPSService.class);
        startService(intent);
        
        
        // Degrees are scaled to the integer micro-degrees that GeoPoint takes. For example,
        // 31.3456789 becomes 31345678.9, and intValue truncates that to 31345678.
        Double la = latitude * 1E6;
        Double lo = longitude * 1E6;
        GeoPoint p = new GeoPoint(la.intValue(), lo.intValue());
        // The field keeps what onCreate, a lookup or the user put there. Only when it is empty is
        // the centre reverse-geocoded to fill the field.
        // 如果地址名称为空
        if (StringUtil.isEmpty(mPlaceNameEdit.getText().toString()))
        {
            // 初始化mSearch
            if (mMkSearch == null)
            {
                mMkSearch = new MKSearch();
                mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
                mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;

            }
            mMkSearch.init(((SymeZaApplication) this.getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);
            mMkSearch.reverseGeocode(p);
        }
        // The map is recentred whether or not a lookup was started, so the view matches latitude
        // and longitude on every resume.
        mapView.getController().animateTo(p);
        mapView.setOnTouchListener(this);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Intent intent = new Intent(getApplicationContext(), GPSService.class);
        stopService(intent);
    }

    @Override
    public void setMyAddressFromSearchListener(String myAddress)
    {

        // The base class handles the address first. The field is then refilled from it, which
        // replaces any text the user had typed.
        super.setMyAddressFromSearchListener(myAddress);

        // 设置Place Value
        setPlaceValue(myAddress);

    }

    /**
     * Keeps only the text after the first 市 character, and only when that character is not at
     * position 0. It then removes all blanks and puts the cursor at the end. For example, "A市 B区
     * C" becomes "B区C", while "市B" keeps its 市.
     */
    private void setPlaceValue(String city)
    {
        if (!StringUtil.isEmpty(city))
        {
            // 截取含有市之后的字符串
            if (city.indexOf("\u5e02") > 0)
            {
                city = city.substring(city.indexOf("\u5e02") + 1);
            }

            // 去除空格
            mPlaceNameEdit.setText(StringUtil.replaceAllBlank(city));
            
            // The cursor position is measured on the same blank-free text, so the cursor lands
            // exactly at its end.
            mPlaceNameEdit.setSelection(StringUtil.replaceAllBlank(city).length());

        }
    }

    //
    // 当地图拖动完毕，按地图中心点反查地址
    //

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The base class sees every touch first.
        super.onTouch(v, event);
        if (v instanceof MapView)
        {
            int action = event.getAction();
            // Only the finger lift is handled, so one lookup runs per gesture rather than per move
            // event. A plain tap also triggers a lookup of the unchanged centre.
            if (action == MotionEvent.ACTION_UP)
            {
                // 初始化mSearch
                if (mMkSearch == null)
                {
                    mMkSearch = new MKSearch();
                    mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
                    mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;

                }
                mMkSearch.init(((SymeZaApplication) this.getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);

                // The centre pixel, not the touch point, is converted to a map point, so the
                // result is whatever sits under the middle of the view.
                GeoPoint p = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);

                // The point is stored back in degrees. For example, 31345678 micro-degrees becomes
                // 31.345678.
                latitude = p.getLatitudeE6() / 1e6;
                longitude = p.getLongitudeE6() / 1e6;

                mMkSearch.reverseGeocode(p);

            }
        }

        // Returning false leaves every event to the MapView, so dragging and zooming keep working.
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // 点击取消按钮需要跳转
        if (v instanceof Button)
        {

            Button b = (Button) v;

            // 取消按钮
            if (b == mBackBtn)
            {
                finish();
            }
            else if (b == mConfirmBtn)
            {
                // With an empty name the screen closes and the statics are left unchanged. The
                // result intent carries no data; the place travels only through the
                // SelectPlaceByMoveMapUtil statics.
                if (!StringUtil.isEmpty(mPlaceNameEdit.getText().toString()))
                {
                    SelectPlaceByMoveMapUtil.mLatitude = latitude;
                    SelectPlaceByMoveMapUtil.mLongitude = longitude;
                    SelectPlaceByMoveMapUtil.placeName = mPlaceNameEdit.getText().toString(); // 输入的
                    Intent intent = new Intent();
                    setResult(0, intent);

                }
                finish();
            }
            // 点击我的位置
            else if (b == mSelfLocationBtn)
            {
                // A stored position that is exactly zero in either coordinate counts as unknown,
                // and the button then does nothing.
                if ((SymeZaUtil.userModel != null) && (SymeZaUtil.userModel.getMyLatitude() != 0.0) && (SymeZaUtil.userModel.getMyLongitude() != 0.0))
                {
                    mapView.getController().animateTo(
                            new GeoPoint((int) (SymeZaUtil.userModel.getMyLatitude() * 1E6), (int) (SymeZaUtil.userModel.getMyLongitude() * 1E6)));
                    // 初始化mSearch
                    if (mMkSearch == null)
                    {
                        mMkSearch = new MKSearch();
                        mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
                        mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;

                    }
                    mMkSearch.init(((SymeZaApplication) this.getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);

                    // Same micro-degree scaling as in onResume. latitude and longitude are updated
                    // at once, so a confirm made before the lookup returns uses this position with
                    // whatever name is already in the field.
                    Double la = SymeZaUtil.userModel.getMyLatitude() * 1E6;
                    Double lo = SymeZaUtil.userModel.getMyLongitude() * 1E6;
                    GeoPoint p = new GeoPoint(la.intValue(), lo.intValue());
                    latitude = SymeZaUtil.userModel.getMyLatitude();
                    longitude = SymeZaUtil.userModel.getMyLongitude();
                    mMkSearch.reverseGeocode(p);
                }

            }
        }
    }
}
