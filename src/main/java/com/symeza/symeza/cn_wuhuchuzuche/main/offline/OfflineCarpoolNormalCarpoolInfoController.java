/*
 * Inflates the info panel layout into this LinearLayout and handles its close button. Closing
 * hides the panel, then hides the shared mask only when neither detail panel is still visible. The
 * owning controller must be injected through setNormalCarpoolController before the first click,
 * because onClick dereferences it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class OfflineCarpoolNormalCarpoolInfoController extends LinearLayout
		implements View.OnClickListener, View.OnTouchListener {
	private Button closeBtn;
	private TextView tipTextView;
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;

	/**
	 * Inflation attaches the layout to this view, so the close button can be found right after.
	 */
	public OfflineCarpoolNormalCarpoolInfoController(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.offline_carpool_normal_carpool_info_controller, this, true);
		closeBtn = (Button) findViewById(R.id.offline_carpool_normal_carpool_info_close_btn);
		closeBtn.setOnClickListener(this);
		closeBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides this panel first, then checks both detail panels before removing their shared
		// backdrop.
		this.setVisibility(INVISIBLE);
		if (normalCarpoolController.getRiderDetailController()
				.getVisibility() != VISIBLE
				&& normalCarpoolController.getDriverDetailController()
						.getVisibility() != VISIBLE) {
			normalCarpoolController.getMaskBtn().setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cast assumes a Button, which holds because this listener is registered only on
		// closeBtn.
		Button b = (Button) v;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			b.getBackground().setAlpha(150);
		} else {
			b.getBackground().setAlpha(250);
		}
		b.invalidate();
		// Returns false so the click still reaches onClick after the alpha change.
		return false;
	}

	public OfflineCarpoolNormalCarpoolController getNormalCarpoolController() {
		return normalCarpoolController;
	}

	public void setNormalCarpoolController(
			OfflineCarpoolNormalCarpoolController normalCarpoolController) {
		this.normalCarpoolController = normalCarpoolController;
	}
}
