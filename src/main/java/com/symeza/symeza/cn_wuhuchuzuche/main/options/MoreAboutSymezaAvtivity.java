/*
 * Shows the about screen: a header with a visible back button and a formatted title, and five
 * action buttons. onClick tells the buttons apart by reference comparison. Back closes the screen.
 * Advice and help open other screens, and help also passes a type extra. The two text buttons both
 * open OwnTextActivity and differ only in their INTENT_TYPE extra. Check-update resets two stored
 * timestamps and then starts a new version check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.about.AboutLeaderController;
import com.symeza.symeza.cn_wuhuchuzuche.about.OwnTextActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.VersionControlService;

/**
 * 关于芜湖出租车Activity
 * 
 * 
 */
public class MoreAboutSymezaAvtivity extends BaseActivity implements
		View.OnClickListener {
	public static final String UNION_MESSAGE = "unionmessage";
	private Button backbtn;
	private TextView titletext;
	private Button advicebtn;
	/**
	 * A new instance is created on each check-update click and replaces the previous one.
	 */
	private VersionControlService versionControlService;
	private Button helpbtn;
	private Button userprotocalbtn;
	private Button checkupdatebtn;
	private Button canclepolicybtn;
	/**
	 * Sent as the INTENT_TYPE extra when the user protocol button opens OwnTextActivity.
	 */
	public static final String USER_PROTOCAL_MORE = "userprotocalmore";
	/**
	 * Sent under the "type" extra when the help button opens AboutLeaderController.
	 */
	public static final String ALL_HELP = "ALL_HELP";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_symeza);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
	
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		// BaseActivity supplies the touch listener, so the back button gets both touch and click
		// handling.
		backbtn.setOnTouchListener(this);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		// Fills the placeholder in the title string resource with a fixed app name.
		titletext.setText(String.format(getResources().getString(R.string.more_about_symeza_title_text),"\u829c\u6e56\u51fa\u79df\u8f66"));
		// INVISIBLE rather than GONE, so the right button still takes up its space in the header
		// layout.
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		
		
		advicebtn = (Button) findViewById(R.id.more_about_symeza_advice_button);
		helpbtn = (Button) findViewById(R.id.more_about_symeza_help_button);
		checkupdatebtn = (Button) findViewById(R.id.more_about_symeza_check_update_button);
		canclepolicybtn = (Button) findViewById(R.id.more_about_symeza_cancle_policy_button);
		userprotocalbtn = (Button) findViewById(R.id.more_about_symeza_user_protocal_button);
		advicebtn.setOnClickListener(this);
		helpbtn.setOnClickListener(this);
		checkupdatebtn.setOnClickListener(this);
		canclepolicybtn.setOnClickListener(this);
		userprotocalbtn.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		// Views that are not Buttons are ignored, and each branch matches a field by identity, not
		// by id.
		if(v instanceof Button){
			Button btn = (Button)v;
			if(backbtn==btn){
				finish();
			}else if(advicebtn ==btn){
				Intent intent =new Intent(getApplicationContext(),MoreFeedbackActivity.class);
    					startActivity(intent);
			}else if(helpbtn ==btn){
				Intent intent =new Intent(getApplicationContext(),AboutLeaderController.class);
				intent.putExtra("type", ALL_HELP);
				startActivity(intent);
			}else if(checkupdatebtn ==btn){
				//清除上次检测时间和上次显示时间
				try { 
					// Writes both keys as the string "0". commit() writes synchronously, so the
					// values are stored before checkVersion runs below.
					SharedPreferences settings = this.getApplicationContext().getSharedPreferences("version_control_service_file", MODE_PRIVATE); 
					SharedPreferences.Editor editor = settings.edit();
					
					editor.putString("last_check_key", "0");
					editor.putString("last_show_key", "0");
					editor.commit();
	            } 
				catch (Exception e) {  
	               Log.e(TAG, e.getMessage());
	            };
				
				// The activity reference is assigned before checkVersion is called, so the service
				// already holds it when the check runs.
				versionControlService = new VersionControlService();
				versionControlService.activity=this;
				versionControlService.checkVersion();
				
			}else if(canclepolicybtn ==btn){
				  Intent intent = new Intent(getApplicationContext(), OwnTextActivity.class);
				  // Uses a literal type string here, while the user protocol branch uses the class
				  // constant.
				  intent.putExtra("INTENT_TYPE", "ABOUT_CANCLE_TYPE");
				  startActivity(intent);  
			}else if(userprotocalbtn ==btn){
				  Intent intent = new Intent(getApplicationContext(), OwnTextActivity.class);
				  intent.putExtra("INTENT_TYPE", MoreAboutSymezaAvtivity.USER_PROTOCAL_MORE);
				  startActivity(intent);  
			}
		}
		
		
	}

}
