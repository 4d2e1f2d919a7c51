/*
 * Shows the join-us screen with a back button and a send button. Back closes the screen. Send acts
 * only when the user model already holds an encoded email, which it then decrypts.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 加入我们
 * 
 *
 */
public class MoreBuildBusinessForTaxiActivity extends  BaseActivity implements View.OnClickListener{
	private Button backbtn;
	private TextView titletext;
	private Button sendbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_build_business);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		// BaseActivity provides the touch listener used here and on the send button.
		backbtn.setOnTouchListener(this);
		
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.more_taxi_setting_build_business_mes);
		sendbtn =(Button) findViewById(R.id.more_build_business_send_button);
		sendbtn.setOnClickListener(this);
		sendbtn.setOnTouchListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			Button btn = (Button)v;
			if(backbtn==btn){
				finish();
			}else if(sendbtn==btn){
				// If the stored encoded email is empty, pressing send does nothing.
				if(!StringUtil.isEmpty(SymeZaUtil.userModel.getEmailEncoded())){//之前获取过邮箱
					// Decrypts the stored value into plain text before it is used.
					String addr = SymeZaUtil
							.decrypt(SymeZaUtil.userModel.getEmailEncoded());
					addr.indexOf("temp.carpool.example");
				}
			}
		}
		
	}

}
