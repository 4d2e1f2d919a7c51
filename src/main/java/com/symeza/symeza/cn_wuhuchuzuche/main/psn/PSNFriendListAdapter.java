/*
 * Feeds the main controller's friend list into a list view. getView builds a fresh cell for every
 * position and fills it with the underlined name, title and converted distance. It also copies the
 * position, encoded email and user id that the cell's buttons and the delete task rely on later.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.PersonItem;

public class PSNFriendListAdapter extends BaseAdapter {

	private PSNMainController psnMainController;

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return (psnMainController.getFriendArrayList() != null) ? psnMainController.getFriendArrayList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new cell with its own listeners and data.
		PSNFriendCellController fcc = new PSNFriendCellController(psnMainController.getContext(), null);

		PersonItem item = (PersonItem) psnMainController.getFriendArrayList().get(position);
		if (item != null) {
			// The name is wrapped in u tags and passed through Html.fromHtml, so it renders
			// underlined.
			fcc.getNameTextView().setText(Html.fromHtml("<u>" + item.getFirstName() + " " + item.getLastName() + "</u>"));
			fcc.setName(item.getFirstName() + " " + item.getLastName());
			if (StringUtil.isEmpty(item.getTitle())) {
				fcc.getGotoTextView().setText("");
			} else {
				fcc.getGotoTextView().setText(item.getTitle());
			}
			// 0 means miles, otherwise kilometres
			if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
				// Space is divided by 1609 for miles or 1000 for km and printed with two decimals:
				// 3218 gives "2.00" miles or "3.22" km.
				fcc.getSpaceTextView().setText(
						String.format("%1$1.2f %2$s", item.getSpace() / 1609f, psnMainController.getResources().getString(R.string.mile)));

			} else {
				fcc.getSpaceTextView().setText(
						String.format("%1$1.2f %2$s", item.getSpace() / 1000f, psnMainController.getResources().getString(R.string.km)));
			}

			fcc.setIndex(position);
			fcc.setEmailEncoded(item.getEmailEncoded());
			fcc.setUserId(item.getUserId());
		}

		// This runs outside the null check, so even a row with a null item gets the controller.
		fcc.setPsnMainController(psnMainController);

		return fcc;
	}

	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

}
