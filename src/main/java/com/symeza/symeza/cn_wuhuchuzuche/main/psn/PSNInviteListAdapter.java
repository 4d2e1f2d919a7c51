/*
 * Feeds the invite list. Rows and their count come straight from the PSNMainController's invite
 * model list, so the controller must be set before the list view asks for data.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PSNInviteListAdapter extends BaseAdapter {
	private PSNMainController psnMainController;
	/**
	 * A null list counts as 0 rows instead of failing.
	 */
	public int getCount() {
		if(this.psnMainController.getInviteModelList() != null){
			return this.psnMainController.getInviteModelList().size();
		}else{
			return 0;
		}
	}

	/**
	 * Returns null for every position, so callers read models from the controller's list instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh PSNInviteCellController on every call, leaving convertView unused, then binds
	 * it. A null model yields a blank row with index -1, so its tasks remove nothing. The
	 * controller is set last, replacing the one the cell found in its own layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PSNInviteCellController icc =  new PSNInviteCellController(this.psnMainController.getContext(),null);
		InviteModel im = (InviteModel) this.psnMainController.getInviteModelList().get(position);
		if(im == null){
			icc.getNameValue().setText("");
			icc.getNameValue().setTag("");
			icc.getIgnoreBtn().setTag("");
			icc.getAgreeBtn().setTag("");
			icc.setInviteId("");
			icc.setEmail("");
			icc.setIndex(-1);
		}else{
			icc.getNameValue().setText(new StringBuilder().append(im.getFriendFirstName()).append(" ").append(im.getFriendlastName()).toString());
			icc.getNameValue().setTag(im.getUserFriendID());
			icc.getIgnoreBtn().setTag(im.getUserFriendID());
			icc.getAgreeBtn().setTag(im.getUserFriendID());
			icc.setInviteId(im.getUserFriendID());
			icc.setEmail(im.getFriendEmailAddress());
			icc.setIndex(position);
		}
		icc.setPsnMainController(this.psnMainController);
		return icc;
	}

	
	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

}
