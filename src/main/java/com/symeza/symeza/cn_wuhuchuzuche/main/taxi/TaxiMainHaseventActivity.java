/*
 * Hosts five tab screens in a TabHost for a logged-in driver, records the driver login type in
 * shared preferences, starts CoreService, and on creation may open a task screen chosen from the
 * user model's task type and status. Every tab restyle goes through setFocusTabItem, which walks
 * all tab indicators and picks each icon through setImgForTabbar; onTabChanged, setEventTab,
 * setOrderTab and the mask button all call it. A mask button is shown by onResume while a task is
 * active, and a task-cancel broadcast hides it. onPause schedules a timer that stops CoreService
 * later, and onDestroy cancels that timer, as does onResume when the user is logged in.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreMainViewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventListviewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiOnRoadActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiRatingActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiTaskPersonActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 约车和事件tab主界面
 */
public class TaxiMainHaseventActivity extends BaseTabActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    /* Tab 常量标识 */
    private static final int TAB_EVENT = 0;
    /**
     * Each index matches the tab's position in mItemIntentes and its tag string, because
     * initTabSpec adds tabs in list order and tags each one with its loop index.
     */
    private static final int TAB_ARROUND_SERVICE = 1;
    private static final int TAB_REAL_TIME = 2;
    private static final int TAB_ORDER_TAXI = 3;
    private static final int TAB_MORE = 4;

    /* 事件类型广播标识 */
    public static final String EVENT_ACTION = "event_action";

    private TabHost mTabHost;// TabHost

    /**
     * Holds five intents in tab order (event, around service, real time, order, more); the list is
     * built once and initTabSpec reads it by tab index.
     */
    private List<Intent> mItemIntentes;// 选项卡关联的视图

    /**
     * Clicking it shows a tip and jumps to the real-time tab; onResume sets its visibility from
     * the current task.
     */
    private Button mMaskBtn;// 遮罩(压在RealTimeTaxi Tabbar上)

    /**
     * Switches to the event tab when an EVENT_ACTION broadcast arrives; it is registered in
     * registerBoradcastReceiver without a permission and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(EVENT_ACTION)) {// 事件
                setEventTab();
            }
        }
    };

    /**
     * Registered with Content.SOCKET_EVENT_PERMISSION, so only senders holding that permission
     * reach it; it stays null until registerBoradcastReceiver runs.
     */
    private SocketEventReceiver mSocketEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_main_view);

        // 初始化遮罩按钮
        mMaskBtn = (Button) findViewById(R.id.taxi_main_view_mask_btn);
        mMaskBtn.setOnClickListener(this);

        // 进入此界面表明车主已经登陆 设置登陆类型为车主
        SharedPreferences sharedPreferences = getSharedPreferences("lastlogintypefile", Context.MODE_PRIVATE);
        // commit writes synchronously; a failure is only logged and creation continues.
        try {
            SharedPreferences.Editor typeEditor = sharedPreferences.edit();
            typeEditor.putString("lastlogintypekey", "lastloginbytaxikey");
            typeEditor.commit();
        } catch (Exception ex) {
            Log.e(TAG, "sp edit putstring");
        }

        // The TabHost must be fetched before initTabSpec, which adds every tab to it.
        mTabHost = getTabHost();
        initTabSpec();
        // The listener is attached after initTabSpec, so its setCurrentTab call does not reach
        // onTabChanged; initTabSpec styles the real-time tab itself for that reason.
        mTabHost.setOnTabChangedListener(this);

        // Runs on every creation of this activity; stopCoreService is reached only through the
        // disconnect timer.
        startCoreService();

        // 注册广播
        registerBoradcastReceiver();

        // Redirects only when the task status is non-empty and the task type is "1"; status "0"
        // splits on arrival time, "1" opens the person screen, "5" opens rating, "2" only logs,
        // and any other status stays on the tabs.
        if (!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus()) && "1".equals(SymeZaUtil.userModel.getV2TaskType())) {

            if ("0".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                // A non-empty arrival time sends "01"; an empty one sends "00", for example when
                // the driver has not yet reached the start point.
                if (!StringUtil.isEmpty(SymeZaUtil.userModel.getArriveStartPointTime())) {
                    // 已经到达起点设置任务类型为到达
                    Intent intent = new Intent(this.getApplicationContext(), RealTimeForTaxiOnRoadActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of
                    // the target instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("", "01");
                    intent.putExtra("has_model_string", false);
                    startActivity(intent);
                } else {
                    // 还在路上设置任务类型为出发
                    Intent intent = new Intent(this.getApplicationContext(), RealTimeForTaxiOnRoadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("", "00");
                    intent.putExtra("has_model_string", false);
                    startActivity(intent);
                }
            } else if ("2".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                // 有问题 理论走不到这里
                Log.e(TAG, "have error, should not goto this activity");
            } else if ("1".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                Intent intent = new Intent(this.getApplicationContext(), RealTimeForTaxiTaskPersonActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("", "1");
                intent.putExtra("has_model_string", false);
                startActivity(intent);
            } else if ("5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                Intent intent = new Intent(this.getApplicationContext(), RealTimeForTaxiRatingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("", "2");
                intent.putExtra("has_model_string", false);
                startActivity(intent);
            }
        }
    }

    private void startCoreService() {
        if (SymeZaUtil.isDebug) {
            Log.i(TAG, "startCoreService");
        }
        Intent serviceIntent = new Intent(this.getApplicationContext(), CoreService.class);
        startService(serviceIntent);
    }

    private void stopCoreService() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent serviceIntent = new Intent(this.getApplicationContext(), CoreService.class);
        stopService(serviceIntent);
    }

    /**
     * Null until the first onPause; after a cancel the field still holds the cancelled timer,
     * which is harmless because Timer.cancel may be called more than once.
     */
    private Timer disconnectSocketTimer;

    /**
     * The delay is min minutes converted to milliseconds. An int holds the product for values up
     * to about 35,791 minutes. The timer thread is not a daemon, and its task stops CoreService,
     * which drops the socket, on the UI thread, since the stop changes the window's flags. A pending
     * stop is replaced by the new one.
     */
    private void disconnectSocketAfterSeveralMin(int min) {
        // 如果指定分钟内没有操作 那么断开SOCKET
        // 定时器
        // 断开SOCKET
        stopDisconnectSocketTimer();
        disconnectSocketTimer = new Timer(false);
        disconnectSocketTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        stopCoreService();
                    }
                });
            }
        }, min * 60 * 1000);
    }

    /**
     * cancel drops the pending stop and ends the timer thread once it is idle; purge then clears
     * cancelled tasks from the queue.
     */
    private void stopDisconnectSocketTimer() {
        if (disconnectSocketTimer != null) {
            disconnectSocketTimer.cancel();
            disconnectSocketTimer.purge();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();

        // Unauthenticated users leave at once, so the mask and timer logic below never runs for
        // them.
        if (!SymeZaUtil.isAuthenticationTaxi()) {
            finish();
        } else {
            // 清除所有通知栏
            NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, so resuming clears any
            // pending task alerts.
            notiManager.cancelAll();

            if (SymeZaUtil.isLogined()) {
                // Returning before the delay ends keeps the socket service running, because the
                // pending stop is dropped here.
                stopDisconnectSocketTimer();
                // Empty task type hides the mask; type "2" shows it unless status is "5"; any
                // other non-empty type shows it regardless of status, so type "1" with status "5"
                // still shows it.
                if (StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskType())) {// 没有任务
                    mMaskBtn.setVisibility(View.INVISIBLE);
                } else if ("2".equals(SymeZaUtil.userModel.getV2TaskType())) {// 约车任务未结束时显示遮罩
                    if (!"5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                        mMaskBtn.setVisibility(View.VISIBLE);
                    } else {
                        mMaskBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mMaskBtn.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Registers both receivers; each call creates a new SocketEventReceiver, so it must be paired
     * with the unregister calls in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(EVENT_ACTION);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // 任务取消监听广播
        IntentFilter socketEventIntentFilter = new IntentFilter();
        socketEventIntentFilter.addAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled");
        mSocketEventReceiver = new SocketEventReceiver();
        // A null scheduler makes onReceive run on the main thread, which is required because it
        // changes mMaskBtn.
        registerReceiver(mSocketEventReceiver, socketEventIntentFilter, Content.SOCKET_EVENT_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        // Schedules the service stop 480 minutes after leaving: 480 * 60 * 1000 = 28,800,000 ms,
        // which is eight hours. onDestroy cancels the one left.
        disconnectSocketAfterSeveralMin(480);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mBroadcastReceiver);
        // Guards against unregistering a receiver that was never created, which would throw.
        if (mSocketEventReceiver != null) {
            unregisterReceiver(mSocketEventReceiver);
        }
        releaseWakeLock();
        // 防止长时间亮屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancels any pending stop so the timer does not stop CoreService after this activity is
        // destroyed.
        stopDisconnectSocketTimer();

    }

    /**
     * The tab count comes from the label array, so that array must have no more entries than the
     * five intents in mItemIntentes, or get(i) fails.
     */
    private void initTabSpec() {
        initItemIntentes();// 一定要先初始化Intent（内部View初始化一次）
        // 实现TabSpec Tab
        int i = 0;
        int count = getTabItemCount();
        while (i < count) {
            // Tab按钮添加文字和图片
            View view = getLayoutInflater().inflate(R.layout.taxi_tab_host_item, null);
            // 设置label
            TextView label = (TextView) view.findViewById(R.id.taxi_tab_host_item_label);
            // Label i is read from the same array that sets the count, so labels and tabs stay
            // aligned by index.
            label.setText(getResources().getStringArray(R.array.v2_taxi_tabbar_hasevent_item)[i]);
            // 选中时的黄条提示
            ImageView slectedImg = (ImageView) view.findViewById(R.id.taxi_tab_host_item_selected_image);
            // 设置icon
            ImageView img = (ImageView) view.findViewById(R.id.taxi_tab_host_item_img);
            // Only the real-time tab gets the selected background, marker and pressed icon here,
            // matching the tab selected at the end of this method.
            if (i == TAB_REAL_TIME) {
                setImgForTabbar(img, i, true);
                RelativeLayout bgRelativeLayout = (RelativeLayout) view.findViewById(R.id.taxi_tab_host_item_bg);
                bgRelativeLayout.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_black_color));
                slectedImg.setVisibility(View.VISIBLE);
            } else {
                setImgForTabbar(img, i, false);
                slectedImg.setVisibility(View.INVISIBLE);
            }
            // TabHost.TabSpec
            String sonTabTagLabel = String.valueOf(i);
            // The tag is the decimal index ("0" to "4"), which onTabChanged parses back to an int.
            TabHost.TabSpec spec = mTabHost.newTabSpec(sonTabTagLabel);
            // 实现Tab按钮效果
            spec.setIndicator(view);
            // 设置Tab按钮对应的视图内容
            spec.setContent(mItemIntentes.get(i));
            mTabHost.addTab(spec);
            i++;
        }
        mTabHost.setCurrentTab(TAB_REAL_TIME);
    }

    /**
     * The null check makes a second call a no-op, so the intents and the views they host are
     * created only once.
     */
    private void initItemIntentes() {
        if (mItemIntentes == null) {
            mItemIntentes = new ArrayList<Intent>();
            Intent item0Intent = new Intent(this.getApplicationContext(), EventListviewActivity.class);
            item0Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mItemIntentes.add(item0Intent);

            Intent item1Intent = new Intent(this.getApplicationContext(), ArroundServiceMainActivity.class);
            item1Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mItemIntentes.add(item1Intent);

            Intent item2Intent = new Intent(this.getApplicationContext(), RealTimeForTaxiMainActivity.class);
            item2Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mItemIntentes.add(item2Intent);

            Intent item3Intent = new Intent(this.getApplicationContext(), OrderTaxiForDriverListActivity.class);
            item3Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mItemIntentes.add(item3Intent);

            Intent item4Intent = new Intent(this.getApplicationContext(), MoreMainViewActivity.class);
            item4Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mItemIntentes.add(item4Intent);
        }
    }

    /**
     * 获取条目数目
     */
    private int getTabItemCount() {
        int length = getResources().getStringArray(R.array.v2_taxi_tabbar_hasevent_item).length;
        return length;
    }

    /**
     * 设置事件Tab为当前Tab项
     */
    public void setEventTab() {
        // setCurrentTab(0) is the same tab as TAB_EVENT; styling is applied here and again by
        // onTabChanged if the tab actually changes.
        setFocusTabItem(TAB_EVENT);
        mTabHost.setCurrentTab(0);
    }

    /**
     * 设置约车Tab为当前Tab项
     */
    public void setOrderTab() {
        setFocusTabItem(TAB_ORDER_TAXI);
        mTabHost.setCurrentTab(TAB_ORDER_TAXI);
    }

    /**
     * Tab改变
     */
    public void onTabChanged(String tagLabel) {
        // Tags are always "0" to "4", so each case styles the tab with the same index; any other
        // number falls to default and changes nothing.
        int curIndex = Integer.valueOf(tagLabel);
        switch (curIndex) {
            case TAB_EVENT:
                setFocusTabItem(TAB_EVENT);
                break;
            case TAB_ARROUND_SERVICE:
                setFocusTabItem(TAB_ARROUND_SERVICE);
                break;
            case TAB_REAL_TIME:
                setFocusTabItem(TAB_REAL_TIME);
                break;
            case TAB_ORDER_TAXI:
                setFocusTabItem(TAB_ORDER_TAXI);
                break;
            case TAB_MORE:
                setFocusTabItem(TAB_MORE);
                break;
            default:
                break;
        }

    }

    /**
     * 设置焦点Tab项
     */
    private void setFocusTabItem(int index) {
        // Restyles every indicator, not just the two involved in the change: the chosen index gets
        // the black background, white label, visible marker and pressed icon, and all others get
        // the gray look and normal icon.
        int i = 0;
        int count = mTabHost.getTabWidget().getChildCount();
        while (i < count) {
            View view = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (i == index) {
                RelativeLayout bgRelativeLayout = (RelativeLayout) view.findViewById(R.id.taxi_tab_host_item_bg);
                bgRelativeLayout.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_black_color));
                TextView label = (TextView) view.findViewById(R.id.taxi_tab_host_item_label);
                label.setTextColor(getResources().getColor(R.color.tab_host_text_white_color));
                ImageView img = (ImageView) view.findViewById(R.id.taxi_tab_host_item_selected_image);
                img.setVisibility(View.VISIBLE);
                ImageView tabimg = (ImageView) view.findViewById(R.id.taxi_tab_host_item_img);
                setImgForTabbar(tabimg, i, true);
            } else {
                RelativeLayout bgRelativeLayout = (RelativeLayout) view.findViewById(R.id.taxi_tab_host_item_bg);
                bgRelativeLayout.setBackgroundColor(getResources().getColor(R.color.tab_host_bg_gray_color));
                TextView label = (TextView) view.findViewById(R.id.taxi_tab_host_item_label);
                label.setTextColor(getResources().getColor(R.color.tab_host_text_gray_color));
                ImageView img = (ImageView) view.findViewById(R.id.taxi_tab_host_item_selected_image);
                img.setVisibility(View.INVISIBLE);
                ImageView tabimg = (ImageView) view.findViewById(R.id.taxi_tab_host_item_img);
                setImgForTabbar(tabimg, i, false);
            }
            i++;
        }
    }

    /**
     * 根据选中不选中设置图标
     */
    private void setImgForTabbar(ImageView img, int index, boolean isFocusTab) {
        // Resource ids are positive, so -1 stays only for an index outside 0 to 4; for example,
        // index 5 falls through and shows small_mask.
        int imgid = -1;
        switch (index) {
            case TAB_EVENT:
                if (isFocusTab) {
                    imgid = R.drawable.v2_event_press;
                } else {
                    imgid = R.drawable.v2_event_normal;
                }
                break;
            case TAB_ARROUND_SERVICE:
                if (isFocusTab) {
                    imgid = R.drawable.v2_arround_pressed;
                } else {
                    imgid = R.drawable.v2_arround_normal;
                }
                break;
            case TAB_REAL_TIME:
                if (isFocusTab) {
                    imgid = R.drawable.v2_real_pressed;
                } else {
                    imgid = R.drawable.v2_real_normal;
                }
                break;
            case TAB_ORDER_TAXI:
                if (isFocusTab) {
                    imgid = R.drawable.v2_order_pressed;
                } else {
                    imgid = R.drawable.v2_order_normal;
                }
                break;
            case TAB_MORE:
                if (isFocusTab) {
                    imgid = R.drawable.v2_more_press;
                } else {
                    imgid = R.drawable.v2_more_normal;
                }
                break;
            default:
                break;
        }
        if (imgid > 0) {
            // A new bitmap is decoded on every call, which happens for each tab on every restyle.
            Bitmap src = ImageUtil.getBitmapById(this, imgid);
            img.setImageBitmap(src);
        } else {
            Bitmap src = ImageUtil.getBitmapById(this, R.drawable.small_mask);
            img.setImageBitmap(src);
        }
    }

    /**
     * Only the first back key press launches the home screen, so this activity goes to the
     * background instead of finishing; every back event, including the release and repeats,
     * returns true, so default back handling never runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (SymeZaUtil.isDebug) {
                    Log.i(TAG, "dispatchKeyEvent");
                }
                Intent intentHome = new Intent(Intent.ACTION_MAIN);
                intentHome.addCategory(Intent.CATEGORY_HOME);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intentHome);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onClick(View v) {
        if (v instanceof Button) {
            Button button = (Button) v;

            // The mask is the only button with this listener; other buttons fall through with no
            // effect.
            if (button == mMaskBtn) {
                showMessage(R.string.real_time_taxi_have_task_tip, Toast.LENGTH_SHORT);
                // Styling is set explicitly because setCurrentTab does not call onTabChanged when
                // the real-time tab is already current.
                setFocusTabItem(TAB_REAL_TIME);
                mTabHost.setCurrentTab(TAB_REAL_TIME);
            }
        }
    }

    /**
     * Hides the mask when a task-cancel broadcast arrives but does not touch the user model, so
     * the next onResume recomputes visibility from the task fields and may show it again.
     */
    private class SocketEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled".equals(action)) {
                    mMaskBtn.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
