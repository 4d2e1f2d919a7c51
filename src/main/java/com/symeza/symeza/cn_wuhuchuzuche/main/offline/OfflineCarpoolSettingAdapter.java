/*
 * Builds the rows of the offline carpool settings list, one per entry in the
 * offline_carpool_setting_left_text array. Each row is an OfflineCarpoolSettingTerm showing a
 * label, a hint and the controller's current value. Each row's hide button carries its position as
 * a tag, and onClick uses it to open the matching editor on OfflineCarpoolSettingController. The
 * controller must be set through setCarpoolSettingController before the list asks for rows.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class OfflineCarpoolSettingAdapter extends BaseAdapter implements View.OnClickListener {
	private OfflineCarpoolSettingController carpoolSettingController;
	public OfflineCarpoolSettingAdapter( Context context) {
		LayoutInflater.from( context);
	}
	/**
	 * The label array's length decides the row count, so the hint array must hold at least as many
	 * entries for the lookups in getView.
	 */
	@Override
	public int getCount() {
		String[] strlist = carpoolSettingController.getResources().getStringArray(R.array.offline_carpool_setting_left_text);
		return strlist.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			OfflineCarpoolSettingTerm cell = new OfflineCarpoolSettingTerm(carpoolSettingController);
			contentView = cell;
			holder.cell = cell;
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.cell.getLefttext().setText( carpoolSettingController.getResources().getStringArray(R.array.offline_carpool_setting_left_text)[position]);
		holder.cell.getCentertext().setHint( carpoolSettingController.getResources().getStringArray(R.array.offline_carpool_setting_edit_hint)[position]);
		// The first row gets the top background, the last row the bottom one, and all others the
		// middle one. With 6 labels, row 0 is top, row 5 is bottom and rows 1 to 4 are middle.
		if( position==0){
			holder.cell.getLayout().setBackgroundResource(R.drawable.v2topwhite);
		}else if(position== getCount()-1){
			holder.cell.getLayout().setBackgroundResource(R.drawable.v2bottomwhite);
		}else{
			holder.cell.getLayout().setBackgroundResource(R.drawable.v2middlewhite);
		}
		carpoolSettingController.setHomeLatitude( carpoolSettingController.getHomeLatitude());
		carpoolSettingController.setHomeLongitude( carpoolSettingController.getHomeLongitude());
		carpoolSettingController.setOfficeLatitude( carpoolSettingController.getOfficeLatitude());
		carpoolSettingController.setOfficeLongitude( carpoolSettingController.getOfficeLongitude());
		// Positions 0 to 5 show home address, office address, leave-home time, leave-office time,
		// rest days and notes. A row past 5 keeps whatever text its recycled cell last showed.
		switch( position){
		   case 0:{
			 holder.cell.getCentertext().setText( carpoolSettingController.getHomeaddress());
			   break;
		  }
		  case 1:{
			holder.cell.getCentertext().setText( carpoolSettingController.getOfficeaddress());
			 break;
		  }
		  case 2:{
			holder.cell.getCentertext().setText( carpoolSettingController.getLeavehometime());
			 break;
		  }
		  case 3:{
			  holder.cell.getCentertext().setText( carpoolSettingController.getLeaveofficetime());
			 break;	
		  }
		  case 4:{
			  holder.cell.getCentertext().setText( carpoolSettingController.getRestdaymes());
			 break;	
		  }
		  case 5:{
			  holder.cell.getCentertext().setText( carpoolSettingController.getNotes());
			  break;	
		  }
		}
		// The tag is rebound on every call so that a recycled cell's button reports its new
		// position to onClick.
		holder.cell.getHidebtn().setTag(position);
		holder.cell.getHidebtn().setOnClickListener(this);
		return  contentView;
	}
	/**
	 * Rows 0 and 2 set currentType to 0 and rows 1 and 3 set it to 1 before the shared getaddress
	 * or showtimedialog call, so the same call serves both the home and the office row. Rest days
	 * and notes leave currentType unchanged.
	 */
	@Override
	public void onClick(View v) {
		Button b = (Button)v;
		int idd =(Integer) b.getTag();
		switch( idd){
		  case 0:{
			  carpoolSettingController.currentType = 0;
			  carpoolSettingController.getaddress();
			   break;
		   }
		  case 1:{
			  carpoolSettingController.currentType = 1;
			  carpoolSettingController.getaddress();
			  break;
		  }
		  case 2:{
			  carpoolSettingController.currentType = 0;
			  carpoolSettingController.showtimedialog();
			  break;
		  }
		  case 3:{
			  carpoolSettingController.currentType = 1;
			  carpoolSettingController.showtimedialog();
			  break;	
		  }
		  case 4:{
			  carpoolSettingController.showrestdialog();
			  break;	
		  }
		  case 5:{
			  carpoolSettingController.getnotesintent();
			  break;	
		  }
		}
	}
	static class ViewHolder {
		OfflineCarpoolSettingTerm cell;
	}
	public OfflineCarpoolSettingController getCarpoolSettingController() {
		return carpoolSettingController;
	}
	public void setCarpoolSettingController(
			OfflineCarpoolSettingController carpoolSettingController) {
		this.carpoolSettingController = carpoolSettingController;
	}
}
