/*
 * Builds one sticker summary row per entry in PSNMainController's sticker list, creating a new
 * PSNStickerCellController each time and filling name, reply count, route, content and time from
 * the StickerModel. The sticker id goes into both the background button's tag and the cell, along
 * with the phone number. The cell also receives the model and the main controller.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PSNStickerListAdapter extends BaseAdapter {

	private Context contentV;
	private PSNMainController psnMainController;
	
	public int getCount() {
		// Needs the main controller set first; a null list yields zero rows.
		return psnMainController.getStickerModelList() != null ? psnMainController.getStickerModelList().size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PSNStickerCellController scc = new PSNStickerCellController(
				psnMainController.getContext(), null);
		
		StickerModel model = (StickerModel)psnMainController.getStickerModelList().get(position);
		// A null entry still yields a row: every text and id is blanked, and the null model is
		// passed on to the cell.
		if (model == null) {
			scc.getTitleTextView().setText("");
			scc.getReplyCount().setText("");
			scc.getFromValue().setText("");
			scc.getToValue().setText("");
			scc.getContentTextView().setText("");
			scc.getTimeValue().setText("");
			scc.getBgBtn().setTag("");
			scc.setStickerId("");
			scc.setPhoneNumber("");
		} else {
			scc.getTitleTextView().setText(model.getFirstName()+" "+model.getLastName()+" "+model.getSpace());
			// A reply count of 3 is shown as "(3)".
			scc.getReplyCount().setText("("+model.getReplyCount()+")");
			scc.getFromValue().setText(model.getFromValue());
			scc.getToValue().setText(model.getGotoValue());
			scc.getContentTextView().setText(model.getContent());
			scc.getTimeValue().setText(model.getSchTime());
			scc.getBgBtn().setTag(model.getBbsId());
			scc.setStickerId(model.getBbsId());
			scc.setPhoneNumber(model.getPhone());
		}
		scc.setModel(model);
		scc.setPsnMainController(this.psnMainController);
		
		return scc;
	}

	public Context getContentV() {
		return contentV;
	}

	public void setContentV(Context contentV) {
		this.contentV = contentV;
	}

	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}
	
}
