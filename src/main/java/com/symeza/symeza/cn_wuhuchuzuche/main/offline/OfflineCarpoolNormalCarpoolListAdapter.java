/*
 * Feeds a ListView with carpool entries held by OfflineCarpoolController, switching between the
 * back-home and go-to-work lists according to the controller's current type. Entries are drawn as
 * OfflineCarpoolNormalCarpoolTerm cells, which are recycled through a ViewHolder kept in the view
 * tag. When the active list spans more than one page, one extra row at the end is a
 * PageCellController pager. The pager's buttons carry tags "1" to "4" and call back into this
 * adapter's onClick, which asks the controller to load another page.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.symeza.symeza.cn_wuhuchuzuche.PageCellController;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

public class OfflineCarpoolNormalCarpoolListAdapter extends BaseAdapter implements View.OnClickListener,View.OnTouchListener{
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;
	/**
	 * Supplies both lists, the page counters and the Context for every cell built here, so it must
	 * be set before the adapter is attached.
	 */
	private OfflineCarpoolController carpoolController;
	/**
	 * A current type above zero selects the back-home list, otherwise the go-to-work list. A null
	 * list gives no rows. With more than one page, one row is added for the pager: a list of 10
	 * entries with a max page of 3 yields 11 rows, and the last one is the pager.
	 */
	@Override
	public int getCount() {
		if( carpoolController.getCurrentType()>0){
			if( carpoolController.getBackHomeList() != null){
				if( carpoolController.getMaxBackHomePage()>1){
					return  carpoolController.getBackHomeList().size()+1;
				}else{
					return  carpoolController.getBackHomeList().size();
				}
			}else{
				return 0;
			}
		}else{
			if( carpoolController.getGotoWorkList() != null){
				if( carpoolController.getMaxGotoWorkPage()>1){
					return  carpoolController.getGotoWorkList().size()+1;
				}else{
					return  carpoolController.getGotoWorkList().size();
				}
			}else{
				return 0;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows past the end of the active list are the pager, which is built fresh each time rather
	 * than recycled, so convertView is ignored for it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null ;
		NormalCarpoolModel model = null ;
		if( carpoolController.getCurrentType()>0){  
			if( position>=carpoolController.getBackHomeList().size()){
				PageCellController cc = new PageCellController( carpoolController,null);
				view = cc;
				// Page 1 hides previous and first, and a page at or past the maximum hides next
				// and last. With max page 3, page 1 shows only next and last, page 2 shows all
				// four, and page 3 shows only previous and first.
				if( carpoolController.getCurrentBackHomePage()<2){
					cc.getPrePageBtn().setVisibility(View.INVISIBLE);
					cc.getFirstPageBtn().setVisibility(View.INVISIBLE);
				}else if( carpoolController.getCurrentBackHomePage()>=carpoolController.getMaxBackHomePage()){
					cc.getNextPageBtn().setVisibility(View.INVISIBLE);
					cc.getLastPageBtn().setVisibility(View.INVISIBLE);
				}
				// These tags are the keys onClick compares against: 1 is previous, 2 first, 3 next
				// and 4 last.
				cc.getPrePageBtn().setTag("1");
				cc.getFirstPageBtn().setTag("2");
				cc.getNextPageBtn().setTag("3");
				cc.getLastPageBtn().setTag("4");
				cc.getPrePageBtn().setOnClickListener(this);
				cc.getFirstPageBtn().setOnClickListener(this);
				cc.getNextPageBtn().setOnClickListener(this);
				cc.getLastPageBtn().setOnClickListener(this);
				return view;
			}
		}else{ 
			// Same pager logic as above, driven by the go-to-work page counters.
			if( position>=carpoolController.getGotoWorkList().size()){
				PageCellController cc = new PageCellController( carpoolController,null);
				view = cc;
				if( carpoolController.getCurrentGotoWorkPage()<2){
					cc.getPrePageBtn().setVisibility(View.INVISIBLE);
					cc.getFirstPageBtn().setVisibility(View.INVISIBLE);
				}else if( carpoolController.getCurrentGotoWorkPage()>=carpoolController.getMaxGotoWorkPage()){
					cc.getNextPageBtn().setVisibility(View.INVISIBLE);
					cc.getLastPageBtn().setVisibility(View.INVISIBLE);
				}
				cc.getPrePageBtn().setTag("1");
				cc.getFirstPageBtn().setTag("2");
				cc.getNextPageBtn().setTag("3");
				cc.getLastPageBtn().setTag("4");
				cc.getPrePageBtn().setOnClickListener(this);
				cc.getFirstPageBtn().setOnClickListener(this);
				cc.getNextPageBtn().setOnClickListener(this);
				cc.getLastPageBtn().setOnClickListener(this);
				return view;
			}
		}
		if (convertView == null) {
			holder = new ViewHolder();
			OfflineCarpoolNormalCarpoolTerm cell = new OfflineCarpoolNormalCarpoolTerm( carpoolController,null);
			convertView = cell;
			holder.cell = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If a recycled view's tag held no ViewHolder, holder would be null here, so a fresh cell
		// replaces it before any field is set.
		if (holder == null) {
			holder = new ViewHolder();
			OfflineCarpoolNormalCarpoolTerm cell = new OfflineCarpoolNormalCarpoolTerm( carpoolController,null);
			convertView = cell;
			holder.cell = cell;
			convertView.setTag(holder);
		}
		// A failed lookup is logged and leaves model null. The cell is then returned without any
		// of its fields being set.
		try{
			if(carpoolController.getCurrentType()>0)
				model = (NormalCarpoolModel)carpoolController.getBackHomeList().get(position);
			else 
				model = (NormalCarpoolModel)carpoolController.getGotoWorkList().get(position);
		}catch( Exception ee){
			Log.e("Offline carpool cell","error:",ee);
		}
		if( model != null){
			// A sign type of 1 shows a person icon and any other value shows a car icon. Gender
			// "0" picks man or carm, and anything else picks wonman or carw. An image loading
			// error is logged and leaves the previous icon in place.
			int ii = SymeZaUtil.stringToInt(model.getSignType());
			carpoolController.getResources().getStringArray(R.array.currency_array);
			try{
				if( 1==ii){
					if( ("0").equals(model.getGender())){
						holder.cell.getSexandcar().setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(carpoolController, R.drawable.man)));
					}else{
						holder.cell.getSexandcar().setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(carpoolController, R.drawable.wonman)));
					}
				}else{
					if( "0".equals(model.getGender())){
						holder.cell.getSexandcar().setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(carpoolController,R.drawable.carm)));
					}else{
						holder.cell.getSexandcar().setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(carpoolController,R.drawable.carw)));
					}
				}
			}catch(Exception ee ){
				Log.e("OfflineCarpoolNormalCarpoolListAdaper","",ee);
			}
			// The cell keeps these values for its own click handlers, and they are overwritten on
			// every bind because the cell is recycled.
			holder.cell.setCarpoolController(carpoolController);
			holder.cell.setUserId(model.getUserId());
			holder.cell.setSignType(model.getSignType());
			holder.cell.setPhoneNumber(model.getPhone());
			holder.cell.setName(model.getFirstName()+model.getLastName());
			holder.cell.getUsername().setText(model.getFirstName()+model.getLastName());
			// Leave time goes through amOrPm and distance through distanceToKMOrMile, then the
			// unit string chosen by mileOrKm is appended after two spaces.
			holder.cell.getTimeanddistance().setText(SymeZaUtil.amOrPm(model.getLeaveTime())+"  "+SymeZaUtil.distanceToKMOrMile(model.getDistance())+
					carpoolController.getResources().getString(SymeZaUtil.mileOrKm()));
			holder.cell.getFromaddress().setText(model.getFromAddress());
			holder.cell.getToaddress().setText(model.getToAddress());
			holder.cell.getRemark().setText(model.getRemark());
			int color = 0;
			if( carpoolController.getCurrentType()>0)
				color = carpoolController.getResources().getColor(R.color.back_home_blue);
			else
				color = carpoolController.getResources().getColor(R.color.goto_work_yellow);
			holder.cell.getLayout().setBackgroundColor(color);
			// The signed-in user's own entry hides the call, profile and common-friend buttons, so
			// their click paths cannot run for it.
			if( model.getUserId().equals(SymeZaUtil.userModel.getUserId())){
				holder.cell.getCallup().setVisibility(View.INVISIBLE);
				holder.cell.getPerinfo().setVisibility(View.INVISIBLE);
				holder.cell.getCommonfriend().setVisibility(View.INVISIBLE);
			}else{
				holder.cell.getCallup().setVisibility(View.VISIBLE);
				holder.cell.getPerinfo().setVisibility(View.VISIBLE);
				// The cell's onClick casts this position to Integer and passes it to
				// showpersondetail. It is set only on rows where the button is visible.
				holder.cell.getPerinfo().setTag(position);
				// The common-friend count appears only when it is non-empty and not "0", and it is
				// formatted into offline_carpool_same_friend_text.
				if( !StringUtil.isEmpty(model.getCommonFriends()) && !"0".equals(model.getCommonFriends())){
					holder.cell.getCommonfriend().setVisibility(View.VISIBLE);
					holder.cell.getCommonfriend().setText(String.format(carpoolController.getResources().getString(R.string.offline_carpool_same_friend_text),model.getCommonFriends()));
				}else{
					holder.cell.getCommonfriend().setVisibility(View.INVISIBLE);
				}
			}
		}
		return  convertView ;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Only pager Buttons are acted on. The tag picks the target page, which is kept between 1 and
	 * the maximum, and the matching send request for the active list loads that page.
	 */
	@Override
	public void onClick(View v) {
		if( v instanceof Button){
			Button cc = (Button)v;
			String sstr = cc.getTag().toString();
			if( "1".equals(sstr)){
				// Previous: page 3 requests page 2, and page 1 requests page 1 again.
				int currentPage =1;
				if( carpoolController.getCurrentType()>0){
					if( carpoolController.getCurrentBackHomePage()<2){
						currentPage =1;
					}else{
						currentPage = carpoolController.getCurrentBackHomePage() -1;
					}
					carpoolController.sendBackHomeListRequest(currentPage);
				}else{
					if( carpoolController.getCurrentGotoWorkPage()<2){
						currentPage =1;
					}else{
						currentPage = carpoolController.getCurrentGotoWorkPage() -1;
					}
					carpoolController.sendGotoWorkListRequest(currentPage);
				}
			}else if( "2".equals(sstr)){
				if( carpoolController.getCurrentType()>0){
					carpoolController.sendBackHomeListRequest(1);
				}else{
					carpoolController.sendGotoWorkListRequest(1);
				}
			}else if( "3".equals(sstr)){
				// Next: page 2 of 3 requests page 3, and page 3 of 3 requests page 3 again.
				int currentPage =1;
				if( carpoolController.getCurrentType()>0){
					if( carpoolController.getCurrentBackHomePage()>=carpoolController.getMaxBackHomePage()){
						currentPage = carpoolController.getMaxBackHomePage();
					}else{
						currentPage = carpoolController.getCurrentBackHomePage() +1;
					}
					carpoolController.sendBackHomeListRequest(currentPage);
				}else{
					if( carpoolController.getCurrentGotoWorkPage()>=carpoolController.getMaxGotoWorkPage()){
						currentPage = carpoolController.getMaxGotoWorkPage();
					}else{
						currentPage = carpoolController.getCurrentGotoWorkPage() +1;
					}
					carpoolController.sendGotoWorkListRequest(currentPage);
				}
			}else if( "4".equals(sstr)){
				if( carpoolController.getCurrentType()>0){
					carpoolController.sendBackHomeListRequest(carpoolController.getMaxBackHomePage());
				}else{
					carpoolController.sendGotoWorkListRequest(carpoolController.getMaxGotoWorkPage());
				}
			}
		}else if( v instanceof ImageButton){
			;
		}
	}
	
	static class ViewHolder {
		OfflineCarpoolNormalCarpoolTerm cell;
	}

	public OfflineCarpoolNormalCarpoolController getNormalCarpoolController() {
		return normalCarpoolController;
	}

	public void setNormalCarpoolController(
			OfflineCarpoolNormalCarpoolController normalCarpoolController) {
		this.normalCarpoolController = normalCarpoolController;
	}

	public OfflineCarpoolController getCarpoolController() {
		return carpoolController;
	}

	public void setCarpoolController(OfflineCarpoolController carpoolController) {
		this.carpoolController = carpoolController;
	}
}
