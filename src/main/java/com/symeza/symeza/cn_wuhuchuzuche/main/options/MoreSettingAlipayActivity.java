/*
 * Loads, saves and clears the user's Alipay account. onCreate builds the header and form, then
 * starts GetAlipayAccountTask; the save button checks the inputs before SaveAlipayAccountTask
 * runs, and the header's right button runs ClearAlipayAccountTask. All three tasks report to
 * requestFinished, which picks a branch by the event name given to each task's constructor, so
 * those strings must match. The clear button shows once a load returns an account or name, or a
 * save succeeds, and hides after a clear; userModel's binding flag follows save and clear.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.ClearAlipayAccountTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetAlipayAccountTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SaveAlipayAccountTask;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Description:支付宝支付设置界面
 */
public class MoreSettingAlipayActivity extends BaseActivity
								    implements View.OnClickListener,HttpRequestDelegate{
	private Button backBtn;
	private TextView titleText;
	private Button clearBtn;
	private EditText accountEdit;
	private EditText nameEdit;
	private Button saveBtn;
	
	/**
	 * Read from the form in onClick and sent by saveAlipayAccountRequest.
	 */
	private String account;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_set_alipay_layout);
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.header_item_title_text);
		titleText.setText(R.string.more_setting_alipay_for_taxi_mes_text);
		
		// The right header button serves as the clear button and starts INVISIBLE until an account
		// is known.
		clearBtn = (Button) findViewById(R.id.header_item_right_btn);
		clearBtn.setOnClickListener(this);
		clearBtn.setVisibility(View.INVISIBLE);
		clearBtn.setText(R.string.more_set_alipay_account_clear_button_mes);
		
		accountEdit = (EditText) findViewById(R.id.more_set_alipay_account_edittext);
		nameEdit = (EditText) findViewById(R.id.more_set_alipay_name_edittext);
		
		saveBtn = (Button) findViewById(R.id.more_set_alipay_save_button);
		saveBtn.setOnClickListener(this);
		saveBtn.setText(R.string.more_set_alipay_account_save_button_mes);
		
		// Loading starts at once, so saved values appear without user action while a progress
		// dialog covers the screen.
		getAlipayAccountRequest();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button tempBtn = (Button) v;
			if (tempBtn == backBtn) {
				finish();
				
			}else if(tempBtn == clearBtn){
				clearAlipayAccountRequest();
				
			}else if(tempBtn  == saveBtn){
				// Checks run in order: empty account, empty name, then format. The account passes
				// as an email or as 1 followed by exactly ten digits: "12345678901" fits the
				// second pattern, while "2345678901" (ten digits, leading 2) fails both and shows
				// the form error.
				name = nameEdit.getText().toString().trim();
				account = accountEdit.getText().toString().trim();
				if(StringUtil.isEmpty(account)){
					showAlertWithMessage(R.string.more_set_alipay_account_text_error);
				}else if(StringUtil.isEmpty(name)){
					showAlertWithMessage(R.string.more_set_alipay_name_text_error);
				}else{
					Pattern pattern = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
			    	Pattern pattern2 = Pattern.compile("^1[0-9]{10}$");
			    	Matcher matcher = pattern.matcher(account);
			    	Matcher matcher2 = pattern2.matcher(account);
			    	if(!matcher2.matches()&&!matcher.matches()){
			    		showAlertWithMessage(R.string.more_set_alipay_account_text_form_error);
			    	}else{
			    		saveAlipayAccountRequest();
			    	}
				}
			}
		}
	}
	
	/**
	 * Needs a non-null SymeZaUtil.userModel, whose key is the only parameter; the save and clear
	 * requests below rely on it too.
	 */
	private void getAlipayAccountRequest(){
    	
    	showProgressDialogWithMessage(R.string.prompt,R.string.more_set_alipay_account_get_progress);
    	
    	String url = SymeZaUtil.getFullUrl("/mobileapp/showAlipayAccountInfo.do");
    	
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("key", SymeZaUtil.userModel.getKey());
    	
    	GetAlipayAccountTask task = new GetAlipayAccountTask(url,map,"GetAlipayAccountTask",false);
    	task.delegate = this;
    	task.execute("");
    }
	
	private void saveAlipayAccountRequest(){
    	
    	showProgressDialogWithMessage(R.string.prompt,R.string.more_set_alipay_account_save_progress);
    	
    	String url = SymeZaUtil.getFullUrl("/mobileapp/updateAlipayAccount.do");
    	
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("key", SymeZaUtil.userModel.getKey());
    	map.put("alipayAccountName", name);
    	map.put("alipayAccount", account);
    	
    	SaveAlipayAccountTask task = new SaveAlipayAccountTask(url,map,"SaveAlipayAccountTask");
    	task.delegate = this;
    	task.execute("");
    }
	
/**
 * Sends only the user key; the form is emptied only after requestFinished confirms success.
 */
private void clearAlipayAccountRequest(){
    	
    	showProgressDialogWithMessage(R.string.prompt,R.string.more_set_alipay_account_clear_progress);
    	
    	String url = SymeZaUtil.getFullUrl("/mobileapp/deleteAlipayAccount.do");
    	
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("key", SymeZaUtil.userModel.getKey());
    	
    	ClearAlipayAccountTask task = new ClearAlipayAccountTask(url,map,"ClearAlipayAccountTask",false);
    	task.delegate = this;
    	task.execute("");
    }

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		// The raw reply is logged only when SymeZaUtil.isDebug is set.
		if(SymeZaUtil.isDebug){
            Log.e(TAG, result);
        }
		
		if("GetAlipayAccountTask".equals(requestEvent)){
			// The reply is parsed as XML only if it contains the text Alipay after its first
			// character; otherwise the generic error is shown.
			if(result.indexOf("Alipay")>0){
	            XmlPullParser xmlParser= Xml.newPullParser();
	            try {
	                xmlParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); //为Pull解释器设置要解析的XML数据
	                int evtType=xmlParser.getEventType();
	                // readable turns true at the first Alipay start tag and stays true, so account
	                // tags before it are ignored. nextText reads an element's text; an empty value
	                // leaves the edit field and the clear button unchanged.
	                boolean readable = false;
	                while(evtType != XmlPullParser.END_DOCUMENT){ 
	                    String nodeName=xmlParser.getName(); 
	                    switch(evtType){ 
	                    case XmlPullParser.START_TAG:
	                    	if("Alipay".equals(nodeName)){
	                    		readable = true;
	                    	}
	                    	if(readable&&!"userID".equals(nodeName)){
	                    		if("alipayAccount".equals(nodeName)){
		                    		String temp = xmlParser.nextText();
		                    		if(!StringUtil.isEmpty(temp)){
		                    			accountEdit.setText(temp);
		                    			clearBtn.setVisibility(View.VISIBLE);
		                    		}
		                    	}else if("alipayAccountName".equals(nodeName)){
		                    		String temp = xmlParser.nextText();
		                    		if(!StringUtil.isEmpty(temp)){
		                    			nameEdit.setText(temp);
		                    			clearBtn.setVisibility(View.VISIBLE);
		                    		}
		                    	}
	                    	}
	                    	break; 
	                    case XmlPullParser.END_TAG: 
	                        break; 
	                    } 
	                    evtType=xmlParser.next(); 
	                }
	            }catch(Exception ex){
	            }
	        }else{
	        	showTimeoutOrSystemError();
	        }
		}else if("SaveAlipayAccountTask".equals(requestEvent)){
			// A saved account is now bound, so the clear button appears and userModel's flag
			// becomes the string "true".
			if(result.indexOf("global.success")>0){
				showMessage(R.string.more_set_alipay_account_save_success,Toast.LENGTH_SHORT);
				clearBtn.setVisibility(View.VISIBLE);
				SymeZaUtil.userModel.setIsBindingAlipay("true");
			}else{
				showTimeoutOrSystemError();
			}
		}else if("ClearAlipayAccountTask".equals(requestEvent)){
			// Emptying both fields and hiding the clear button makes the screen match the deleted
			// state; the flag becomes "false".
			if(result.indexOf("global.success")>0){
				showMessage(R.string.more_set_alipay_account_clear_success,Toast.LENGTH_SHORT);
				accountEdit.setText("");
				nameEdit.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				SymeZaUtil.userModel.setIsBindingAlipay("false");
			}else{
				showTimeoutOrSystemError();
			}
		}
		
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
