/*
 * Shows the outcome of a top-up from three string extras: the success flag, the trade status and
 * the product price. Both "true" and "9000" are required to count as success. On success, the
 * price is added to the cached account balance, and the new sum is shown and stored back in the
 * shared user model. Otherwise a failure icon and text are shown.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 充值结果界面
 */
public class MoreChargeResultActivity extends BaseActivity implements View.OnClickListener{
	
	private Button backBtn;//返回按钮
	private TextView titletext;
	private TextView resulttext;
	private TextView resulttiptext;
	private ImageView resulttypeimage;
	
	private String issuccess;//是否支付成功
	private String tradestatus;//交易状态码
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_charge_result);
		findViewById(R.id.header_item_right_btn).setVisibility(Button.INVISIBLE);
		backBtn = (Button)findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(Button.VISIBLE);
		backBtn.setOnClickListener(this);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.more_charge_result_title);
		resulttext = (TextView) findViewById(R.id.more_charge_result_textview);
		resulttiptext = (TextView) findViewById(R.id.more_charge_result_tip_textview);
		resulttypeimage = (ImageView) findViewById(R.id.more_charge_result_image);
		//判断支付结果
		Intent intent = getIntent();
		issuccess = intent.getStringExtra("issuccesstype");
		tradestatus = intent.getStringExtra("tradestatustype");
		price = intent.getStringExtra("productpricetype");
		// Both values must match exactly; for example, a success flag of "true" with any status
		// but "9000" is shown as a failure.
		if("true".equals(issuccess)&&"9000".equals(tradestatus)){//充值成功
			resulttypeimage.setImageResource(R.drawable.v2_selected_gou);
			resulttext.setText(R.string.more_charge_result_success);
			String remainsum = SymeZaUtil.userModel.getRemainsum();
			try {
				// Adds the two as doubles: a balance of "10.5" and a price of "20" become "30.5".
				double s = Double.parseDouble(remainsum)+Double.parseDouble(price);
				remainsum = String.valueOf(s);
				resulttiptext.setText(String.format(getResources().getString(R.string.more_charge_result_account_tip), remainsum));
				SymeZaUtil.userModel.setRemainsum(remainsum);
			} catch (Exception e) {
				
			}
		}else{//充值失败
			resulttypeimage.setImageResource(R.drawable.v2_select_cha);
			resulttext.setText(R.string.more_charge_result_fail);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button button = (Button) v;
			if (backBtn == button) {
				finish();
			}
		}
	}

}
