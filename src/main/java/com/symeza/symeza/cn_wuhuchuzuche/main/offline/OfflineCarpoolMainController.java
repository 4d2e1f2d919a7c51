/*
 * Lays out the offline carpool main panel from a layout resource and routes image-button clicks to
 * other controllers. The normal-carpool branch either shows a contact-sync alert through the
 * shared Content or asks the settings controller to fetch settings from the server, depending on
 * whether the user model says home and office are already set. The setting branch always fetches
 * settings, and the around-service button shows the around-service panel. setContent must run
 * before the around-service button is clicked, because that is where the around-service controller
 * comes from, and setSettingController must run before either settings path.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainController;

/**
 * <p>Title: OfflineCarpoolMainController.java</p>
 */
public class OfflineCarpoolMainController extends LinearLayout
		implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Receives the server-fetch requests from the normal and setting branches of onClick; it is
	 * injected through setSettingController rather than built here.
	 */
	private OfflineCarpoolSettingHomeAndOfficeController settingController;
	
	/**
	 * Taken from Content in setContent rather than inflated here; it stays null until then.
	 */
	private ArroundServiceMainController arroundServiceMainController;

	private ImageButton normalBtn;
	private ImageButton onceBtn;
	private ImageButton settingBtn;	
	
	private ImageButton arroundServiceBtn;
	
	private Bitmap normalCarpoolPicHaveValue;
	private Bitmap settingPicHaveValue;		
	
	public Content content;
	
	public OfflineCarpoolMainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.offline_carpool_main_controller, this, true);
		normalBtn = (ImageButton)findViewById(R.id.offline_carpool_main_normal_btn);
		settingBtn = (ImageButton)findViewById(R.id.offline_carpool_main_setting_btn);
		arroundServiceBtn = (ImageButton)findViewById(R.id.offline_carpool_main_arround_service_btn);
		
		// The around-service button gets both listeners: the touch listener dims its background
		// while pressed and the click listener shows the around-service panel.
		arroundServiceBtn.setOnClickListener(this);
		arroundServiceBtn.setOnTouchListener(this);
		
	}
	
	public void changePicForSettingComplete() {
		if (normalCarpoolPicHaveValue != null) {
			normalCarpoolPicHaveValue.recycle();
		}	
		
		if (settingPicHaveValue != null) {
			settingPicHaveValue.recycle();
		}				
		
		normalBtn.setImageBitmap(normalCarpoolPicHaveValue);
		settingBtn.setImageBitmap(settingPicHaveValue);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Buttons are told apart by identity against the stored fields, not by view id, so a
		// button must be assigned to its field to be matched.
		if (v instanceof ImageButton) {
			ImageButton button = (ImageButton)v;
			if (button == normalBtn) {  //普通拼车
				// When the user model reports home and office already set, the sync alert is shown
				// through Content; otherwise the settings are fetched from the server first.
				if (SymeZaUtil.userModel.isSettingHomeOffice()) {
					content.getSynContactsService().showSynchroAlertForCarpool();
				}else {
					settingController.getSettingFromServer();
				}
			}else if (button == onceBtn) { //一次性约车  		    			    		
			}else if (button == settingBtn) { //设置责任路线  				
				settingController.getSettingFromServer();
			}else if (button == arroundServiceBtn) {
				arroundServiceMainController.setVisibility(VISIBLE);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		// Pressing drops the background alpha to 150 out of 255 so the button looks dimmed; moves
		// and every other action restore it to 250.
		case MotionEvent.ACTION_DOWN: {
			v.getBackground().setAlpha(150);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			v.getBackground().setAlpha(250);
			break;
		}
		default: {
			v.getBackground().setAlpha(250);
			break;
		}
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap after this visual feedback.
		return false;
	}
	
	
	public OfflineCarpoolSettingHomeAndOfficeController getSettingController() {
		return settingController;
	}
	public void setSettingController(
			OfflineCarpoolSettingHomeAndOfficeController settingController) {
		this.settingController = settingController;
	}
	public Content getContent() {
		return content;
	}
	/**
	 * Also pulls the around-service controller from the given Content, so a null Content fails
	 * here.
	 */
	public void setContent(Content content) {
		this.content = content;
		arroundServiceMainController = content.getmArroundServiceMainController();
	}
}
