/*
 * Feeds the sticker detail list from the sticker list held by PSNStickerDetailController. Position
 * 0 becomes a header cell with route, time and body, and every later position becomes a reply
 * cell. Each getView call builds a fresh cell, fills it from the StickerModel at that position,
 * and hands it the same controller, which the cells call back into. The controller must be set
 * through the setter before the list asks for a count, since getCount dereferences it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

public class PSNStickerDetailListAdater extends BaseAdapter {

	private PSNStickerDetailController psnStickerDetailController;

	/**
	 * A null list from the controller counts as zero rows, so the list shows nothing rather than
	 * failing.
	 */
	public int getCount() {

		return psnStickerDetailController.getStickerArrayList() != null ?
				psnStickerDetailController.getStickerArrayList().size() : 0;
		
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView is never reused, so a setting such as a hidden add-friend button cannot carry
	 * over from one row to another.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			PSNStickerDetailHeaderCellController sdhc =  new PSNStickerDetailHeaderCellController(psnStickerDetailController.getContext(), null);
			StickerModel model = (StickerModel)psnStickerDetailController.getStickerArrayList().get(position);
			
    		// The full name is wrapped in <u> and parsed as HTML, so a model with first name A and
    		// last name B shows an underlined "A B".
    		sdhc.getNameBtn().setText(Html.fromHtml("<u>"+model.getFirstName()+" "+model.getLastName()+"</u>")); 
    		sdhc.getFromValue().setText(model.getFromValue());
    		sdhc.getGotoValue().setText(model.getGotoValue());
    		sdhc.getTimeValue().setText(model.getSchTime());
    		sdhc.getContentValue().setText((model.getContent()));
    		sdhc.setEmailValue(model.getEmail());
    		
    		// The add-friend button is hidden on the current user's own entries. This comparison
    		// needs a non-null user id on the model and a set SymeZaUtil.userModel.
    		if (model.getUserId().equals(SymeZaUtil.userModel.getUserId())) {
    			sdhc.getAddFriendBtn().setVisibility(View.INVISIBLE);
    		}
    		sdhc.setUserId(model.getUserId());
    		sdhc.setPsnStickerDetailController(psnStickerDetailController);
    	
			
			return sdhc;
		} else {
			PSNStickerDetailOtherCellController sdhc =  new PSNStickerDetailOtherCellController(psnStickerDetailController.getContext(), null);
			StickerModel model = (StickerModel)psnStickerDetailController.getStickerArrayList().get(position);
			
    		sdhc.getNameBtn().setText(Html.fromHtml("<u>"+model.getFirstName()+" "+model.getLastName()+"</u>")); 
    		sdhc.getRepliedTime().setText(model.getReplyTime());
    		sdhc.getRepliedContent().setText(model.getContent());
    		sdhc.setEmailValue(model.getEmail());
    		sdhc.setUserId(model.getUserId());
    		sdhc.setPsnStickerDetailController(psnStickerDetailController);
    		
    		if (model.getUserId().equals(SymeZaUtil.userModel.getUserId())) {
    			sdhc.getAddFriendBtn().setVisibility(View.INVISIBLE);
    		}
			return sdhc;
		}
	}

	public PSNStickerDetailController getPsnStickerDetailController() {
		return psnStickerDetailController;
	}

	public void setPsnStickerDetailController(PSNStickerDetailController psnStickerDetailController) {
		this.psnStickerDetailController = psnStickerDetailController;
	}
	
}
