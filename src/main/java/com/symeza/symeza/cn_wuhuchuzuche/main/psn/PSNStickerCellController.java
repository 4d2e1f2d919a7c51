/*
 * A list cell that shows one sticker and opens its detail view when tapped. The caller sets the
 * model and stickerId through the setters; until both are present, taps are ignored. A tap makes
 * the detail controller held by PSNMainController visible with its progress bar shown and its list
 * hidden. It then seeds that controller's list with this cell's model, asks it to load details for
 * stickerId, and passes it the model's phone number.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PSNStickerCellController extends LinearLayout implements View.OnClickListener {

	private TextView titleTextView;
	private TextView replyCount;
	private TextView fromValue;
	private TextView toValue;
	private TextView timeValue;
	private TextView contentTextView;
	private ImageButton bgBtn;
	private String stickerId;
	private StickerModel model;
	private String phoneNumber;
	private PSNMainController psnMainController;
	public PSNStickerCellController(final Context context, final AttributeSet attrs){
		super(context, attrs);
		final LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.psn_sticker_cell_controller, this, true);
		titleTextView = (TextView) findViewById(R.id.psn_sticker_cell_controller_title_text_view);
		replyCount = (TextView) findViewById(R.id.psn_sticker_cell_controller_reply_count);
		fromValue = (TextView) findViewById(R.id.psn_sticker_cell_controller_from_value);
		toValue = (TextView) findViewById(R.id.psn_sticker_cell_controller_to_value);
		timeValue = (TextView) findViewById(R.id.psn_sticker_cell_controller_time_value);
		contentTextView = (TextView) findViewById(R.id.psn_sticker_cell_controller_content_text_view);
		bgBtn = (ImageButton) findViewById(R.id.psn_sticker_cell_controller_bg_btn);
		// The main controller is looked up inside this cell's own inflated layout;
		// setPsnMainController can replace it.
		psnMainController = (PSNMainController) findViewById(R.id.psn_sticker_cell_controller_psn_main_controller);

		bgBtn.setOnClickListener(this);

	}
	@Override
	public void onClick(final View v) {
		// A click needs a non-null model and a non-empty stickerId. The same id check is repeated
		// on the inner if, so it always passes there.
		if(this.model != null && !StringUtil.isEmpty(this.stickerId)){
			psnMainController.getPsnStickerDetailController().setVisibility(View.VISIBLE);
			psnMainController.getPsnStickerDetailController().getProgressBar().setVisibility(View.VISIBLE);
			psnMainController.getPsnStickerDetailController().getDetailListView().setVisibility(View.INVISIBLE);
			if(!StringUtil.isEmpty(this.stickerId)){
				// The detail list starts with a single entry holding this cell's own model, before
				// the detail request is sent.
				final List<StickerModel> list = new ArrayList<StickerModel>();
				list.add(model);
				psnMainController.getPsnStickerDetailController().setStickerArrayList(list);
				psnMainController.getPsnStickerDetailController().sendGetStickerDetailRequest(this.stickerId);
				// The phone number comes from the model, not from this cell's phoneNumber field.
				psnMainController.getPsnStickerDetailController().setPhoneNumber(this.model.getPhone());
			}
		}
		
	}
	public PSNMainController getPsnMainController() {
		return psnMainController;
	}
	public void setPsnMainController(final PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}
	public ImageButton getBgBtn() {
		return bgBtn;
	}
	public void setBgBtn(final ImageButton bgBtn) {
		this.bgBtn = bgBtn;
	}
	public TextView getTitleTextView() {
		return titleTextView;
	}
	public void setTitleTextView(final TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
	public TextView getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(final TextView replyCount) {
		this.replyCount = replyCount;
	}
	public TextView getFromValue() {
		return fromValue;
	}
	public void setFromValue(final TextView fromValue) {
		this.fromValue = fromValue;
	}
	public TextView getToValue() {
		return toValue;
	}
	public void setToValue(final TextView toValue) {
		this.toValue = toValue;
	}
	public TextView getTimeValue() {
		return timeValue;
	}
	public void setTimeValue(final TextView timeValue) {
		this.timeValue = timeValue;
	}
	public TextView getContentTextView() {
		return contentTextView;
	}
	public void setContentTextView(final TextView contentTextView) {
		this.contentTextView = contentTextView;
	}
	public String getStickerId() {
		return stickerId;
	}
	public void setStickerId(final String stickerId) {
		this.stickerId = stickerId;
	}
	public StickerModel getModel() {
		return model;
	}
	public void setModel(final StickerModel model) {
		this.model = model;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
