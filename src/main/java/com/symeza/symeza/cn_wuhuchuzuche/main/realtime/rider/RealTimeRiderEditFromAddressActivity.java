/*
 * A screen where the rider refines the departure address. The caller passes latitude, longitude
 * and place name as intent extras; the place name is shown with blanks removed through StringUtil,
 * and the rider types extra detail into a text field. Confirm returns the original name joined to
 * the typed text, with the unchanged coordinates under the same keys, then closes. Back closes
 * without setting a result.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 打车编辑出发地信息界面
 * 
 *
 */
public class RealTimeRiderEditFromAddressActivity extends BaseActivity implements View.OnClickListener {
    // 最大距离
    private static final double MAX_DISTANCE = 1000;
    
    // 传入地址数据
    public static final String KEY_LATITUDE = "latitude";
    /**
     * The same keys are used both to read the incoming extras and to write the returned ones.
     */
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_PLACE_NAME = "place_name";
    
    private Button mBackBtn;
    private Button mConfirmBtn;
    
    private TextView mDefaultFromPlace;
    private EditText mValueEditText;
    
    // 传入参数，地址的纬度、经度、名称
    private double mLatitude;
    private double mLongitude;
    private String mPlaceName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.real_time_for_rider_select_from_address_view);
        
     // 设置标题
        TextView titleText = (TextView)this.findViewById(R.id.header_item_title_text);
        titleText.setText(R.string.real_time_rider_edit_from_address_title);
        
        // 初始化返回按钮
        mBackBtn = (Button)this.findViewById(R.id.header_item_left_btn);
        mBackBtn.setText(R.string.back);
        mBackBtn.setVisibility(View.VISIBLE);
        // setOnTouchListener(this) relies on touch handling supplied by BaseActivity, since this
        // class itself implements only the click listener.
        mBackBtn.setOnTouchListener(this);
        mBackBtn.setOnClickListener(this);
        
        // 初始化确认按钮
        mConfirmBtn = (Button) this.findViewById(R.id.header_item_right_btn);
        mConfirmBtn.setText(R.string.sure);
        mConfirmBtn.setOnTouchListener(this);
        mConfirmBtn.setOnClickListener(this);
        
        // 用户出发地输入框
        mValueEditText = (EditText)this.findViewById(R.id.real_time_for_rider_select_from_address_value);
        
        // 系统自动填充的地址
        mDefaultFromPlace = (TextView)this.findViewById(R.id.real_time_for_rider_select_from_address_default_from_place);
        mDefaultFromPlace.setVisibility(View.VISIBLE);
        
        Intent intent = this.getIntent();
        // A missing extra falls back to 0 for each coordinate.
        mLatitude = intent.getDoubleExtra(KEY_LATITUDE, 0);
        mLongitude = intent.getDoubleExtra(KEY_LONGITUDE, 0);
        
        mPlaceName = intent.getStringExtra(KEY_PLACE_NAME);
        // Only the displayed text has blanks stripped; mPlaceName keeps the raw value that is
        // returned on confirm.
        mDefaultFromPlace.setText(StringUtil.replaceAllBlank(mPlaceName));
    }
    
    protected void onResume() {
        super.onResume();
    }
    
    protected void onPause() {
        super.onPause();
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }
    
    public void onClick(View v) {
        if (v instanceof Button) {
            Button b = (Button) v;
            if (b == mBackBtn) {
                this.finish();
            } else if (b == mConfirmBtn) {
                // 将结果返回给打车信息设置界面
                Intent intent = new Intent();
                // The result name is the raw place name, a space, then the typed text: place A
                // with typed B gives "A B", and empty input leaves a trailing space.
                intent.putExtra(KEY_PLACE_NAME, mPlaceName + " " + mValueEditText.getText().toString());
                intent.putExtra(KEY_LATITUDE, mLatitude);
                intent.putExtra(KEY_LONGITUDE, mLongitude);
                this.setResult(0, intent);
                this.finish();
            }
        }
    }
    
}
