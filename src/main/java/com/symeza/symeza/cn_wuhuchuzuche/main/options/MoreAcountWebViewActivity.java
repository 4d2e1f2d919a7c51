/*
 * Shows the driver's account bill page in a WebView. onCreate sets up the header and installs a
 * client that keeps link clicks inside this view, then webHtml builds the page URL from the server
 * path and the current user's key and loads it. The back button closes the screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 账户信息根据webview来加载
 * 
 */
public class MoreAcountWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backbtn;
	private TextView titletext;
	private WebView webView; 
	private Button rightbtn; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view);

		// 显示页面内容
		webView = (WebView) findViewById(R.id.register_agreement_webview);
		// 在当前WebView中打开链接，不添加则单击链接后默认在系统自带的浏览器打开网页
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setOnClickListener(this);
		backbtn.setVisibility(View.VISIBLE);
		rightbtn = (Button) findViewById(R.id.header_item_right_btn);
		// Hidden but still taking up layout space, so the header keeps its shape.
		rightbtn.setVisibility(View.INVISIBLE);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		
		titletext.setText(R.string.more_account_info_title);
		
		webHtml();
	}

	private void webHtml() {
		try{
			// The path has no query string, so the key is appended as the first parameter with
			// "?".
			String url=SymeZaUtil.getFullUrl("/mobileapp/queryDriverBillInfo.do");
			url+="?key="+SymeZaUtil.userModel.getKey();
			webView.loadUrl(url);
		}catch (Exception e) {
			Log.e(TAG, "fail : ", e);
		}
	}
   
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; other views do nothing.
		if(v instanceof Button){
			Button btn = (Button)v;
			if(backbtn==btn){
				finish();
			}
		}
	}
}
