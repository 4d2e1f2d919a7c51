/*
 * A compound row view that inflates its layout into itself. It keeps references to a label, an
 * edit field, a container and a button, which callers fill and wire through the getters. The
 * setters only swap the stored reference; they do not add or remove anything in the view tree.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class OfflineCarpoolSettingTerm extends LinearLayout{

	private TextView lefttext;
	private EditText centertext;
	private RelativeLayout layout;
	private Button hidebtn;
	
	public OfflineCarpoolSettingTerm(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the inflated views children of this row, which
		// is why the findViewById calls below can find them.
		inflater.inflate(R.layout.offline_carpool_setting_home_and_office_detail_list_term, this, true);
		lefttext = (TextView)findViewById(R.id.setting_home_and_office_detail_term_left_text);
		centertext = (EditText)findViewById(R.id.setting_home_and_office_detail_term_center_edit);
		layout = (RelativeLayout)findViewById(R.id.setting_home_and_office_detail_term_layout);
		hidebtn = (Button)findViewById(R.id.setting_home_and_office_detail_term_center_btn);
	}

	public TextView getLefttext() {
		return lefttext;
	}

	public void setLefttext(TextView lefttext) {
		this.lefttext = lefttext;
	}

	public EditText getCentertext() {
		return centertext;
	}

	public void setCentertext(EditText centertext) {
		this.centertext = centertext;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public Button getHidebtn() {
		return hidebtn;
	}

	public void setHidebtn(Button hidebtn) {
		this.hidebtn = hidebtn;
	}
	
}
