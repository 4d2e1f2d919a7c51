/*
 * Lets the user place a single pin on a map and returns its position and address through the
 * SelectPointResult statics. A pin is placed in one of two ways: by the button, which drops it at
 * the view centre without an address, or by a long press. A long press is 800 ms with one finger
 * that drifts no more than GAP_MOVE_PX; it triggers a reverse-geocode whose result arrives in
 * onGetAddrResult and positions and titles the pin. The pin is drawn by SelectPointOverlay item 0,
 * and a GPSAnnotation title view is kept 35 px above it by the focus listener. A stored result
 * with a non-zero coordinate seeds the pin when the screen opens.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.GPSAnnotation;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderOverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.util.DisplayUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 类功能：选择地点
 * <p>
 */
public class SelectPointActivity extends MapActivity implements View.OnClickListener, LocationListener, View.OnTouchListener, MKSearchListener
{
    private static final String TAG                          = SelectPointActivity.class.getSimpleName();

    public static final int     SELECT_POINT_REQUEST         = 124;

    // 地图
    private MapView             mapView;

    // 搜索
    private MKSearch            mySearch;

    // 返回按钮
    private Button              backBtn;

    // 放置大头针按钮
    private Button              putPinBtn;

    // 保存已选地址按钮
    private Button              okBtn;

    // 放置Pin点
    private SelectPointOverlay  overlay;

    // 长按PinView
    private GPSAnnotation       annotation;

    // 长按计时器
    Timer                       longPressTimer;

    /**
     * The map point under the long press. It is set on the timer thread and, on a successful
     * lookup, overwritten with the geocoded point. It stays null until the first long press, and
     * onGetAddrResult treats null as no long press.
     */
    private GeoPoint            longPressPoint;

    private double              latiValue;

    private double              longValue;

    /**
     * The address shown on the pin and returned on OK. It is reset to empty whenever a new pin is
     * placed, so a pin without a lookup result returns an empty address.
     */
    private String              addrValue;

    /**
     * Down position in view pixels. The timer turns it into a map point, and ACTION_MOVE measures
     * drift against it.
     */
    private int                 longPressX;

    private int                 longPressY;

    private boolean             isMoved;

    private long                lastDownTime;

    private long                lastUpTime;

    public static final int     GAP_MOVE_DIP = 10;

    /**
     * How long, in milliseconds, a press must be held before it counts as long and starts a
     * reverse lookup.
     */
    private static final long   LONG_PRESS_TIME          = 800;

    /**
     * Drift tolerance in pixels, derived from GAP_MOVE_DIP in onCreate. It is static, so the most
     * recently created screen sets it.
     */
    private static int          GAP_MOVE_PX              = 0;

    private static int          DPI;

    private int defaultMapSize = 15;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 描述
        setContentView(R.layout.select_point_view);
        // The application's map manager is handed to the base MapActivity before the MapView in
        // the layout is configured.
        super.initMapActivity(((SymeZaApplication) this.getApplication()).getmBMapMager());
        // 地图
        mapView = (MapView) findViewById(R.id.select_point_map_view);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(defaultMapSize);
        mapView.setOnTouchListener(this);
        // 搜索辅助类
        mySearch = new MKSearch();
        // 初始化搜索辅助类
        mySearch.init(((SymeZaApplication) this.getApplication()).getmBMapMager(), (MKSearchListener) this);
        // 获取设备尺寸
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 得到最小像素差
        GAP_MOVE_PX = DisplayUtil.dip2px(getApplicationContext(), GAP_MOVE_DIP);

        backBtn = (Button) findViewById(R.id.select_point_back_btn);
        putPinBtn = (Button) findViewById(R.id.select_point_put_pin_btn);
        okBtn = (Button) findViewById(R.id.select_point_save_btn);
        // 按钮监听
        backBtn.setOnClickListener(this);
        putPinBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // Created once here. It is added to the map only when a pin first appears, either on the
        // seeded path below or through attachPin.
        annotation = new GPSAnnotation(getApplicationContext(), null);
        // The red pin drawable is cached in a static so later screens reuse it. It is loaded only
        // if nothing has filled the cache yet.
        if (StaticUtil.redPinDrawable == null)
        {
            StaticUtil.redPinDrawable = getResources().getDrawable(R.drawable.mark_red);
        }
        // 透明PinView
        overlay = new SelectPointOverlay(getResources().getDrawable(R.drawable.point_alpha_0));
        overlay.setResources(getResources());
        // 得到经纬度
        latiValue = SelectPointResult.latitude;
        longValue = SelectPointResult.longitude;
        // 得到地址
        addrValue = SelectPointResult.addName;
        // 判断是否有值
        if ((latiValue != 0) || (longValue != 0))
        {
            // 地图转跳到现住址
            Double la = new Double(latiValue * 1E6);
            Double lo = new Double(longValue * 1E6);
            // Scaled to the micro-degrees GeoPoint takes. For example, 118.4 becomes 118400000
            // after intValue truncation.
            GeoPoint p = new GeoPoint(la.intValue(), lo.intValue());
            mapView.getController().animateTo(p);// 到达中心位置
            // 设置pinview的经纬度
            overlay.setLat(latiValue);

            overlay.setLng(longValue);
            // 设置焦点
            overlay.setOnFocusChangeListener(onFocusChangeListener);

            // 给PinView设置文字上下文
            setTitleText(SelectPointResult.addName);

            // 驻点
            overlay.popu();
            // This path adds the overlay and title view directly. attachPin's contains check then
            // stops later pins from adding them a second time.
            mapView.getOverlays().add(overlay);
            // 添加大头针的title，底部居中
            mapView.addView(annotation, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));

            mapView.invalidate();
            // Focusing item 0 lets the focus listener below place the title view above the pin.
            overlay.setFocus((RiderOverlayItem) overlay.getItem(0));
        }
    }

    /**
     * Adds the overlay and the pin's title the first time a pin is placed. It must follow popu(),
     * since the overlay draws item 0.
     */
    private void attachPin()
    {
        if (!mapView.getOverlays().contains(overlay))
        {
            // 设置焦点
            overlay.setOnFocusChangeListener(onFocusChangeListener);
            mapView.getOverlays().add(overlay);
            // 添加大头针的title，底部居中
            mapView.addView(annotation, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
        }
    }

    /**
     * Stops the shared map manager while this screen is hidden; onResume restarts it. The
     * keep-screen-on flag is cleared before the base pause runs.
     */
    @Override
    protected void onPause()
    {
        // 百度地图框架中－>结束
        if (((SymeZaApplication) this.getApplication()).getmBMapMager() != null)
        {
            ((SymeZaApplication) this.getApplication()).getmBMapMager().stop();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // 百度地图框架中－>重新启动
        if (((SymeZaApplication) this.getApplication()).getmBMapMager() != null)
        {
            ((SymeZaApplication) this.getApplication()).getmBMapMager().start();
        }
        // The screen is kept on only for a user of type 2 who passes isAuthenticationTaxi. Every
        // other case, including having no user, clears the flag.
        if (SymeZaUtil.userModel == null)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            if (2 == SymeZaUtil.userModel.getUserType())
            {
                if (SymeZaUtil.isAuthenticationTaxi())
                {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        super.onResume();
    }

    /**
     * Long-press detection. ACTION_DOWN arms a one-shot timer. The timer is cancelled by a second
     * finger, by a drift beyond GAP_MOVE_PX, or by any other action such as ACTION_UP, so only a
     * still press held for LONG_PRESS_TIME reaches the timer task.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // 当页面是地图
        if (v == mapView)
        {
            // 获取事件类型
            int action = event.getAction();
            // 当按下的手指个数大于1的时候
            if (event.getPointerCount() > 1)
            {
                // 取消定时器
                stopTimer();
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                // 初始化位置
                longPressX = (int) event.getX();
                longPressY = (int) event.getY();
                lastDownTime = event.getEventTime();

                // 建立定时器
                longPressTimer = new Timer(false);
                // A new non-daemon Timer is made for each down. Its task runs on the timer's own
                // thread, not the UI thread. That thread reads the down position and the map
                // projection, and the lookup result comes back through onGetAddrResult.
                longPressTimer.schedule(new TimerTask()
                {

                    @Override
                    public void run()
                    {
                        if (SymeZaUtil.isDebug)
                        {
                            Log.e(TAG, "long press");
                        }

                        // The timer is cancelled first, so it is released after this single run.
                        stopTimer();
                        // 反地理编辑操作
                        longPressPoint = mapView.getProjection().fromPixels(longPressX, longPressY);
                        // 执行反地理编辑
                        mySearch.reverseGeocode(longPressPoint);
                    }

                }, LONG_PRESS_TIME);
            }
            // 当触屏移动的时候
            else if (action == MotionEvent.ACTION_MOVE)
            {
                int tempX = (int) event.getX();
                int tempY = (int) event.getY();

                // 判断按下和现在位置差距是否在你容忍的位置
                if ((Math.abs(tempX - longPressX) > GAP_MOVE_PX) || (Math.abs(tempY - longPressY) > GAP_MOVE_PX))
                {
                    stopTimer();
                }
            }
            else
            {
                if (SymeZaUtil.isDebug)
                {
                    Log.e(TAG, "long not press");
                }
                // ACTION_UP, ACTION_CANCEL and any other action end the press before the timer
                // fires.
                stopTimer();
            }
        }
        // Returning false leaves every touch to the MapView, so panning and zooming still work.
        return false;
    }

    //
    // 给PinView设置文字信息
    //

    private void setTitleText(String content)
    {
        // Empty content shows the confirm prompt instead of an address. The overlay's own title is
        // set to the same fixed string whatever the content is.
        if (StringUtil.isEmpty(content))
        {
            // 给PinView设置说明文字
            annotation.getTitleView().setText(R.string.select_point_confirm);
        }
        else
        {
            // 给PinView复制
            annotation.getTitleView().setText(content);
        }

        overlay.setTitleText(getResources().getString(R.string.offline_carpool_setting_gps_title_office));
    }

    //
    // 关闭定时器
    //
    private void stopTimer()
    {
        // cancel drops the pending run and purge clears it from the queue. The field is kept, so
        // calling this again on an already cancelled timer is harmless.
        if (longPressTimer != null)
        {
            longPressTimer.cancel();
            longPressTimer.purge();
        }
    }

    @Override
    public void onClick(View v)
    {
        // 只处理非ImageButton的按钮
        if ((!(v instanceof ImageButton)) && (v instanceof Button))
        {
            Button b = (Button) v;
            if (backBtn == b)
            {
                finish();
            }

            // 在地图中心放置大头针
            else if (putPinBtn == b)
            {
                // 定位地点
                int x = mapView.getWidth() / 2;
                int y = mapView.getHeight() / 2;
                int dis = (mapView.getHeight() / 2) - 35;
                // 地理编辑
                GeoPoint point1 = mapView.getProjection().fromPixels(x, y);
                // 判断是否为null
                if (point1 != null)
                {
                    // 赋经纬度
                    overlay.setLat(point1.getLatitudeE6() / 1e6);
                    overlay.setLng(point1.getLongitudeE6() / 1e6);
                    // The pin goes to the map point at the centre of the view. The address is
                    // cleared because no lookup is made for a pin placed this way.
                    addrValue = "";
                    // 驻点方法
                    overlay.popu();
                    attachPin();
                    mapView.invalidate();
                    overlay.setFocus((RiderOverlayItem) overlay.getItem(0));
                    // Passing an empty title makes setTitleText show the confirm prompt.
                    setTitleText("");
                }

            }
            else if (okBtn == b)
            {
                // Returns the overlay's current coordinates, so an untouched seeded pin gives back
                // its seed. The caller receives RESULT_OK with no intent data and reads the
                // statics.
                SelectPointResult.latitude = overlay.getLat();
                SelectPointResult.longitude = overlay.getLng();
                SelectPointResult.addName = addrValue;
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * 描述：没有地址信息的大头针
     */
    private void inputNoAddPin()
    {
        // Clears the address first. If longPressPoint is null, nothing is placed.
        addrValue = "";
        // 获取经纬度
        if (longPressPoint != null)
        {
            // 赋值
            overlay.setLat(longPressPoint.getLatitudeE6() / 1e6);
            overlay.setLng(longPressPoint.getLongitudeE6() / 1e6);
            // 驻点方法
            overlay.popu();
            attachPin();
            mapView.invalidate();
            overlay.setFocus((RiderOverlayItem) overlay.getItem(0));
            // pin页面没有文字信息
            setTitleText("");
        }
    }

    private void inputHasAddPin(MKAddrInfo res)
    {
        // Cleared first, so a null long-press point leaves the address empty.
        addrValue = "";
        // 获取经纬度
        if (longPressPoint != null)
        {
            String add = res.strAddr;
            // The text starting one character past the first match of the province string resource
            // is kept; if there is no match, the whole address is kept. For example, a
            // one-character marker at index 2 of "AB省CD" gives "CD".
            int firstIndex = add.indexOf(this.getResources().getString(R.string.select_point_province));

            if (firstIndex >= 0)
            {
                addrValue = add.substring(firstIndex + 1);
            }
            else
            {
                addrValue = res.strAddr;
            }
            // 聚点经纬度赋值
            longPressPoint.setLatitudeE6(res.geoPt.getLatitudeE6());
            // The pressed point is overwritten with the geocoded one, so the pin snaps to where
            // the address lies rather than where the finger was.
            longPressPoint.setLongitudeE6(res.geoPt.getLongitudeE6());
            // 赋值
            overlay.setLat(longPressPoint.getLatitudeE6() / 1e6);
            overlay.setLng(longPressPoint.getLongitudeE6() / 1e6);
            // 驻点方法
            overlay.popu();
            attachPin();
            mapView.invalidate();
            overlay.setFocus((RiderOverlayItem) overlay.getItem(0));
            // 给PinView设置文字信息
            setTitleText(addrValue);

        }
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // No route is drawn on this map.
        return false;
    }

    /**
     * The LocationListener callbacks are empty, so location updates change nothing on this screen.
     */
    @Override
    public void onLocationChanged(Location location)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    /**
     * Only a successful result (error below 1) with a non-null point and a non-empty address gets
     * a titled pin. Every other case falls back to inputNoAddPin, including a null longPressPoint,
     * which then only clears the address.
     */
    @Override
    public void onGetAddrResult(MKAddrInfo res, int error)
    {
        // 没有长按点
        if (longPressPoint == null)
        {
            inputNoAddPin();
        }
        // 结果集
        else if (error < 1)
        {
            // 是否有搜索的结果
            if (res != null)
            {
                // 定位地址
                GeoPoint point = res.geoPt;
                if (point != null)
                {
                    // 地址名称
                    if (StringUtil.isEmpty(res.strAddr))
                    {
                        inputNoAddPin();
                    }
                    else
                    {
                        inputHasAddPin(res);

                    }
                }
                else
                {
                    inputNoAddPin();
                }
            }
            else
            {
                inputNoAddPin();
            }
        }
        else
        {
            inputNoAddPin();
        }
    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1)
    {
        // The other search callbacks are unused here; this one only logs in debug builds.
        if (SymeZaUtil.isDebug)
        {
            Log.e(TAG, "onGetDrivingRouteResult");
        }
    }

    @Override
    public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2)
    {

    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1)
    {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1)
    {

    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
    {

    }

    @Override
    public void onGetPoiDetailSearchResult(int arg0, int arg1)
    {

    }

    @Override
    public void onGetRGCShareUrlResult(String arg0, int arg1)
    {

    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
    {

    }

    /**
     * 焦点事件捕捉
     */
    public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener()
                                                            {
                                                                @Override
                                                                public void onFocusChanged(ItemizedOverlay itemizedOverlay, OverlayItem newFocus)
                                                                {
                                                                    // Keeps the title view above the focused pin. The
                                                                    // item's map point is turned into pixels, moved 35
                                                                    // px up, turned back into a map point, and used as
                                                                    // the view's anchor. For example, a pin at pixel
                                                                    // (240, 400) anchors its title at the map point
                                                                    // under (240, 365). A null focus leaves the view
                                                                    // where it is.
                                                                    if (newFocus != null)
                                                                    {
                                                                        MapView.LayoutParams geoLP = (MapView.LayoutParams) annotation.getLayoutParams();
                                                                        // 定位当前点的地理信息点
                                                                        Point positon = new Point();

                                                                        // 根据经纬度 进行地图信息的转换
                                                                        mapView.getProjection().toPixels(newFocus.getPoint(), positon);
                                                                        // 定位聚点的y轴（提前位置）
                                                                        positon.y -= 35;
                                                                        // 定位经纬度
                                                                        geoLP.point = mapView.getProjection().fromPixels(positon.x, positon.y);

                                                                        // 聚点title View更新
                                                                        mapView.updateViewLayout(annotation, geoLP);

                                                                    }
                                                                }
                                                            };
}
