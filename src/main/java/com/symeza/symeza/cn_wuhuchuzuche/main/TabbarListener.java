/*
 * Click handler for Content's five-button tab bar. Tabs 1, 3, 4 and 5 reset every button
 * background, highlight the chosen one, show at most one of three panels (work carpool, around
 * service, options), and record the tab index on Content. Tab 2 instead launches an activity
 * chosen by user type, leaves the highlighting unchanged and records no index. setContent must be
 * called before any click or select method, since each of them dereferences content. preButton
 * makes a repeated click on the current tab a no-op.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverOrderListActivity;

import java.util.Date;

public class TabbarListener implements View.OnClickListener {
	public static final String TAG = TabbarListener.class.getSimpleName();
	/**
	 * The last button handled by onClick; it is cleared for tab 2 so that tab can launch its
	 * activity again on the next tap.
	 */
	private Button preButton;
	private Content content;
	private Bitmap pic1Over; 
	private Bitmap pic2Over; 
	private Bitmap pic3Over;
	private Bitmap pic4Over;
	private Bitmap pic5Over; 
	private Bitmap pic1;
	private Bitmap pic2;
	private Bitmap pic3;
	private Bitmap pic4;
	private Bitmap pic5;
	/**
	 * Only an in-memory flag: a new listener instance starts false, and the stored preference is
	 * not read back here.
	 */
	public boolean haveShowedTipForOfflineCarpool;
	
	public void onClick(View v) {
		Button b = (Button)v;
		// Ignores a second click on the tab that is already selected.
		if(b == preButton){
			return;
		}
		// Set before dispatch; the tab 2 branch overrides it with null.
		preButton = b;
		
		if(content.getTabbarbutton1() == b){
			content.setLastTabbarIndex(1);
			selectTabbar1();
		}
		else if(content.getTabbarbutton2() == b){
			// Tab 2 also leaves the previously selected tab highlighted and lastTabbarIndex
			// unchanged. Because preButton is now null, clicking that earlier tab again re-runs
			// its selection.
			preButton = null;
			selectTabbar2();
		}
		else if(content.getTabbarbutton3() == b){
			// The tip is raised before the tab switch; the dialog is non-blocking, so the panel
			// changes behind it.
			showTipForTab3();
			content.setLastTabbarIndex(3);
			selectTabbar3();
		}
		else if(content.getTabbarbutton4() == b){
			content.setLastTabbarIndex(4);
			selectTabbar4();
		}
		else if(content.getTabbarbutton5() == b){
			content.setLastTabbarIndex(5);
			selectTabbar5();
		}
	}
	
	private void showTipForTab3(){
		// 乘客首次进入时，提示离线拼车
		if (1 == SymeZaUtil.userModel.getUserType()) {
			if(this.haveShowedTipForOfflineCarpool)
				return;
			final AlertDialog.Builder dialog = new AlertDialog.Builder(content);
			dialog.setTitle(R.string.remind);
			dialog.setMessage(R.string.tabbar_2_tip);
			dialog.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			
			// Records the display time in milliseconds under "tab2showtime" in the private
			// preference file "tabshowedsharedfile". A failure is only logged, and the in-memory
			// flag below is set anyway.
			SharedPreferences sharedPreferences = content.getApplicationContext()
			.getSharedPreferences("tabshowedsharedfile", 0);
			try {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("tab2showtime", String.valueOf((new Date()).getTime()));
				editor.commit();
			} catch (Exception ex) {
				Log.e(TAG, "save offline carpool error : ", ex);
			}
			this.haveShowedTipForOfflineCarpool = true;
		}
	}
	
	  
    public void selectTabbar1(){
    	resetAllButton();
    	content.getTabbarbutton1().setBackgroundDrawable(new BitmapDrawable(pic1Over));
    	// Tab 1 hides all three panels, so no panel from this class is visible.
    	content.getOptionsMainController().setVisibility(View.INVISIBLE);
        content.getmWorkCarpoolMainController().setVisibility(View.INVISIBLE);
        content.getmArroundServiceMainController().setVisibility(View.INVISIBLE);
    }
    public void selectTabbar2()
    {
    	
    	// User type 2 opens the driver order list; any other value opens the appoint-call-car
    	// screen.
    	if(SymeZaUtil.userModel.getUserType() == 2)
    	{
    		Intent intent = new Intent();
    		intent.setClass(getContent(), OrderTaxiForDriverOrderListActivity.class);
    		content.startActivity(intent);
    	}
    	else
    	{
    		Intent intent = new Intent();
    		intent.setClass(getContent(), AppointCallCarActivity.class);
    		content.startActivity(intent);
    	}
    }
    public void selectTabbar3(){
    	// Reset must come first so the highlight set on the next line is not overwritten.
    	resetAllButton();
    	content.getTabbarbutton3().setBackgroundDrawable(new BitmapDrawable(pic3Over));
    	content.getmWorkCarpoolMainController().setVisibility(View.VISIBLE);
    	content.getOptionsMainController().setVisibility(View.INVISIBLE);
    	content.getmArroundServiceMainController().setVisibility(View.INVISIBLE);
    }
    public void selectTabbar4(){
    	resetAllButton();
    	content.getmWorkCarpoolMainController().setVisibility(View.INVISIBLE);
    	content.getTabbarbutton4().setBackgroundDrawable(new BitmapDrawable(pic4Over));
    	content.getmArroundServiceMainController().setVisibility(View.VISIBLE);
    	content.getOptionsMainController().setVisibility(View.INVISIBLE);
    	
    }
    public void selectTabbar5(){
    	
    	resetAllButton();
    	content.getmArroundServiceMainController().setVisibility(View.INVISIBLE);
        content.getmWorkCarpoolMainController().setVisibility(View.INVISIBLE);
    	content.getTabbarbutton5().setBackgroundDrawable(new BitmapDrawable(pic5Over));
    	content.getOptionsMainController().setVisibility(View.VISIBLE);
    	// The email and user-type label are refreshed on every selection of tab 5, so changes to
    	// userModel show up here.
    	content.getOptionsMainController().getEmailTextView().setText(SymeZaUtil.userModel.getEmail());
    	// The label is picked on two tests: user type 2 or not, then sub-user type 2 or not. For
    	// example, type 2 with sub-type 2 gives cargo driver, and type 1 with sub-type 1 gives
    	// passenger rider.
    	if(2 == SymeZaUtil.userModel.getUserType())
    	{
			if (2 == SymeZaUtil.userModel.getSubUserType()) {
				content.getOptionsMainController().getUserTypeTextView().setText(
						content.getResources().getString(R.string.options_main_title_cargo_driver));
			} else {
				content.getOptionsMainController().getUserTypeTextView().setText(
						content.getResources().getString(R.string.options_main_title_passenger_driver));
			}
    	}
    	else
    	{
			if (2 == SymeZaUtil.userModel.getSubUserType()) {
				content.getOptionsMainController().getUserTypeTextView().setText(
						content.getResources().getString(R.string.options_main_title_cargo_rider));
			} else {
				content.getOptionsMainController().getUserTypeTextView().setText(
						content.getResources().getString(R.string.options_main_title_passenger_rider));
			}
    	}
    }
    
    /**
     * Puts all five buttons back to their normal bitmaps; each select method then paints only its
     * own button with the over bitmap.
     */
    private void resetAllButton(){
    	loadPic();
    	content.getTabbarbutton1().setBackgroundDrawable(new BitmapDrawable(pic1));
    	content.getTabbarbutton2().setBackgroundDrawable(new BitmapDrawable(pic2));
    	content.getTabbarbutton3().setBackgroundDrawable(new BitmapDrawable(pic3));
    	content.getTabbarbutton4().setBackgroundDrawable(new BitmapDrawable(pic4));
    	content.getTabbarbutton5().setBackgroundDrawable(new BitmapDrawable(pic5));
    }
    
    private void loadPic() {
    	if (pic5Over != null) {
			return;
		}
    }

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
}
