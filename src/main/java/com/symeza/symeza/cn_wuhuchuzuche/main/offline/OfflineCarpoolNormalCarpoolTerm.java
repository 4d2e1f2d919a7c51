/*
 * Row view for one carpool entry: it inflates offline_carpool_normal_carpool_listview_term into
 * itself, caches the child views, and handles taps on the profile, call and common-friend buttons.
 * The list adapter writes the entry's text into the exposed views. Before the row can be tapped,
 * it also sets userId, signType, phoneNumber, name and the controller. The click handlers read
 * only those fields and the profile button's position tag.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class OfflineCarpoolNormalCarpoolTerm extends LinearLayout implements View.OnClickListener,View.OnTouchListener {
	private ImageButton perinfo;
	private ImageButton callup; 
	private TextView  username;
	private TextView  timeanddistance; 
	private TextView  fromaddress;
	private TextView  toaddress;
	private TextView  remark;
	/**
	 * Per-entry values, set by the adapter on each bind and read only by onClick; a recycled row
	 * holds the latest entry's values.
	 */
	private String userId;
	private String signType;
	private String phoneNumber;
	/**
	 * The constructor's Context is used only for inflation, and clicks go through this field, so
	 * it must be set before any tap.
	 */
	private OfflineCarpoolController carpoolController;
	private RelativeLayout layout;
	private ImageView sexandcar;
	private String name;
	private Button commonfriend;
	public OfflineCarpoolNormalCarpoolTerm(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the layout's views children of this
		// LinearLayout, so the findViewById calls below resolve them.
		inflater.inflate(R.layout.offline_carpool_normal_carpool_listview_term, this, true);
		sexandcar = (ImageView) findViewById(R.id.carpool_listview_sex_image_view);
		layout = (RelativeLayout)findViewById(R.id.offline_carpool_list_term_layout_item);
		perinfo = (ImageButton) findViewById(R.id.carpool_listview_userinfo);
		callup = (ImageButton) findViewById(R.id.carpool_listview_call);
		username = (TextView) findViewById(R.id.carpool_name);
		timeanddistance = (TextView) findViewById(R.id.carpool_time_and_distance);
		fromaddress = (TextView) findViewById(R.id.carpool_from_address_text);
		toaddress = (TextView) findViewById(R.id.carpool_to_address_text);
		remark =(TextView) findViewById(R.id.carpool_remark_text);
		commonfriend = (Button)findViewById(R.id.offline_carpool_list_term_same_friend);
		perinfo.setOnClickListener(this);
		callup.setOnClickListener(this);
		commonfriend.setOnClickListener(this);
	}

	/**
	 * Common friend opens OfflineCommonActivity with the extras "userid" and "name". Profile sends
	 * userId, signType, its position tag and phone to showpersondetail. Call runs
	 * OfflineCarpoolAddCallTask with the phone and name, passing userId as the single execute
	 * argument.
	 */
	@Override
	public void onClick(View v) {
		if( v instanceof Button){
			Button b = (Button)v;
			if( commonfriend == b){
				Intent iintent = new Intent(carpoolController, OfflineCommonActivity.class);
				iintent.putExtra( "userid", userId);
				iintent.putExtra("name", name);
                carpoolController.startActivity(iintent);
			}
		}else if( v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if( perinfo == ib){
				// Requires the Integer position tag that the adapter sets on every row where this
				// button is visible.
				int idd = (Integer)perinfo.getTag();
				carpoolController.showpersondetail(userId,signType,idd,phoneNumber);
			}else if( callup == ib){				
				OfflineCarpoolAddCallTask task = new OfflineCarpoolAddCallTask();
				task.setInactivity(carpoolController);
				task.setInphone(phoneNumber);
				task.setName( name);
				task.execute( new String[]{ userId});
			}
		}
	}
	/**
	 * Dims the button background to alpha 50 while pressed and restores it to 250 on any other
	 * action. Returning false lets the click still be delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = event.getAction();
		if( v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if( x==MotionEvent.ACTION_DOWN){
				ib.getBackground().setAlpha(50);
			}else{
				ib.getBackground().setAlpha(250);
			}
			ib.invalidate();
		}
		return false;
	}
	public void changeColor( int type){
	}
	
	public ImageButton getPerinfo() {
		return perinfo;
	}
	public void setPerinfo(ImageButton perinfo) {
		this.perinfo = perinfo;
	}
	public ImageButton getCallup() {
		return callup;
	}
	public void setCallup(ImageButton callup) {
		this.callup = callup;
	}
	public TextView getUsername() {
		return username;
	}
	public void setUsername(TextView username) {
		this.username = username;
	}
	public TextView getTimeanddistance() {
		return timeanddistance;
	}
	public void setTimeanddistance(TextView timeanddistance) {
		this.timeanddistance = timeanddistance;
	}
	public TextView getFromaddress() {
		return fromaddress;
	}
	public void setFromaddress(TextView fromaddress) {
		this.fromaddress = fromaddress;
	}
	public TextView getToaddress() {
		return toaddress;
	}
	public void setToaddress(TextView toaddress) {
		this.toaddress = toaddress;
	}
	public TextView getRemark() {
		return remark;
	}
	public void setRemark(TextView remark) {
		this.remark = remark;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public OfflineCarpoolController getCarpoolController() {
		return carpoolController;
	}

	public void setCarpoolController(OfflineCarpoolController carpoolController) {
		this.carpoolController = carpoolController;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public ImageView getSexandcar() {
		return sexandcar;
	}

	public void setSexandcar(ImageView sexandcar) {
		this.sexandcar = sexandcar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Button getCommonfriend() {
		return commonfriend;
	}

	public void setCommonfriend(Button commonfriend) {
		this.commonfriend = commonfriend;
	}
}
