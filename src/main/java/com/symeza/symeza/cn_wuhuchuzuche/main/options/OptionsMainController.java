/*
 * A LinearLayout that inflates its own layout into itself and hands out the role and e-mail text
 * views so the owner can fill them. Its button opens MoreMainViewActivity, started from the
 * Content activity passed in through setContent. Until setContent is called, taps on the button do
 * nothing.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

/**
 * The options panel of tab 5 in Content: the user's role title and e-mail, and a button that
 * opens the options screen.
 */
public class OptionsMainController extends LinearLayout implements View.OnClickListener {
	private Content content;
	private TextView userTypeTextView;
	private TextView emailTextView;
	private Button moreButton;

	public OptionsMainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below find them.
		li.inflate(R.layout.options_main_controller, this, true);
		userTypeTextView = (TextView) findViewById(R.id.options_main_user_type_textview);
		emailTextView = (TextView) findViewById(R.id.options_main_email_textview);
		moreButton = (Button) findViewById(R.id.options_main_more_btn);
		moreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// content stays null until setContent, and without it there is no activity to start the
		// screen from.
		if (v == moreButton && content != null) {
			content.startActivity(new Intent(content, MoreMainViewActivity.class));
		}
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * The view itself is returned so that the owner sets the text; this class never fills it.
	 */
	public TextView getEmailTextView() {
		return emailTextView;
	}

	public TextView getUserTypeTextView() {
		return userTypeTextView;
	}
}
