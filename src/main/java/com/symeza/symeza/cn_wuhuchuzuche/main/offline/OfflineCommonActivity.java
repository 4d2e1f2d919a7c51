/*
 * Lists the friends that the signed-in user shares with another user. onCreate wires the header
 * and the list, reads "userid" and "name" from the intent, and sends a showCommonFriendsDetail
 * request. requestFinished parses the XML reply into a fresh commonlist, then sets a subtitle
 * naming the other user and notifies the adapter. The adapter holds no data of its own and reads
 * the list back through getCommonlist, so the list must be replaced before notifyDataSetChanged is
 * called.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.CommonFriendModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OfflineCommonActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {
	
	private Button backbtn;
	private TextView titletext;
	private ListView commonlistview;
	private OfflineCommonAdapter adapter;
	private TextView subtitle;
	private List<CommonFriendModel> commonlist;
	
	private String userid;
	private String name;
	/**
	 * Set from the isDirectlyFriend tag; when true, the subtitle gets a red friend marker.
	 */
	private boolean isfriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_common_view);
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		
		titletext = (TextView)findViewById(R.id.header_item_title_text);
		titletext.setText("共同好友");
		
		View rightbtn = (View)findViewById(R.id.header_item_right_btn);
		rightbtn.setVisibility(View.INVISIBLE);
		
		subtitle = (TextView)findViewById(R.id.offline_common_subtitle);
		
		commonlistview = (ListView)findViewById(R.id.offline_common_listview);
		commonlistview.setClickable(false);
		adapter = new OfflineCommonAdapter();
		// The adapter reads its rows from this activity's commonlist and needs both the activity
		// and the inflater before the list first draws.
		adapter.setMactivity(this);
		adapter.setmInflater((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		commonlistview.setAdapter(adapter);
		
		userid = getIntent().getStringExtra("userid");
		name = getIntent().getStringExtra("name");
		sendGetCommonRequest();
	}
	
	private void sendGetCommonRequest() {
		// The dialog stays up until requestFinished or requestFail hides it.
		showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_get_same_friend);
		String url = SymeZaUtil.getFullUrl( "/mobileapp/showCommonFriendsDetail.do");
		Map<String,String> map = new HashMap<String,String>();
		map.put("key",SymeZaUtil.userModel.getKey());
		map.put("userID",userid);
		GetCommonFriendTask task = new GetCommonFriendTask(url, map,
				"GetCommonFriendTask", false);
		task.delegate = this;
		task.execute("");
	}
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if(requestEvent.equals("GetCommonFriendTask")) {
			// A reply without a Contacts marker past the first character is treated as an error.
			if (result.indexOf("Contacts") > 0) {
				
				XmlPullParser parser=Xml.newPullParser(); 
				// A new list replaces any earlier one, so repeated replies do not pile up.
				commonlist = new ArrayList<CommonFriendModel>();
				boolean havedata = false;
				boolean hasError = false;
				CommonFriendModel mfm = null;
				try{
				 parser.setInput ( new ByteArrayInputStream ( result.getBytes() ), "UTF-8" );
				 int eventType = parser.getEventType();
				 while ( eventType != XmlPullParser.END_DOCUMENT && !hasError) {  
					 String nodeName=parser.getName(); 
					 switch ( eventType ) {  
					 case XmlPullParser.START_DOCUMENT:
						 break;
					 case XmlPullParser.START_TAG:
						 // The first start tag must be Contacts; any other tag sets hasError,
						 // which stops the loop and skips the subtitle and the refresh.
						 if(!havedata) {
							 if ("Contacts".equals(parser.getName())) {
								 havedata = true;
							 } else {
								 hasError = true;
							 }
						 } else {
							 if("isDirectlyFriend".equals(nodeName)) {
								 if("true".equals(parser.nextText())) {
									 isfriend = true;
								 } else {
									 isfriend = false;
								 }
							 } else if ("contact".equals(nodeName)) {
								 // Each contact start tag begins a model that the following name
								 // and user-flag tags fill, and its end tag appends it. A name tag
								 // outside any contact throws on the null model, and the catch
								 // keeps only the contacts added so far.
								 mfm = new CommonFriendModel();
							 } else if ("firstName".equals(nodeName)) {
								 mfm.setFirstname(parser.nextText());
							 } else if ("lastName".equals(nodeName)) {
								 mfm.setLastname(parser.nextText());
							 } else if ("isSymeZaUser".equals(nodeName)) {
								 mfm.setIspickrideruser(parser.nextText());
							 }
						 }
						 break;
					 case XmlPullParser.END_TAG:
						 if ("contact".equals(nodeName)) {
							 commonlist.add(mfm);
						 }
						 break;
					 default:
						 break;
					 }
					 eventType = parser.next();
				 }  
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "common list error : ", e);
				}
				// This is also reached after an exception, so a partly parsed list is still shown.
				if(!hasError) {
					String subtext;
					if(isfriend) {
						// The subtitle is HTML so the friend marker can be red; Html.fromHtml
						// turns it into styled text.
						subtext = "您与" + name + "<font color='red'>（好友）</font>的共同好友";
					} else {
						subtext = "您与" + name + "的共同好友";
					}
					subtitle.setText(Html.fromHtml(subtext, null, null));
					adapter.notifyDataSetChanged();
				}
			} else {
				showTimeoutOrSystemError();
				return;
			}
		}
	}
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button smb = (Button) v;
			if(backbtn == smb) {
				this.finish();
			}
		}
	}
	public List<CommonFriendModel> getCommonlist() {
		return commonlist;
	}
	public void setCommonlist(List<CommonFriendModel> commonlist) {
		this.commonlist = commonlist;
	}
	
}
