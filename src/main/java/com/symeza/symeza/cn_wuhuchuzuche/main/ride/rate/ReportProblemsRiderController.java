/*
 * Shows a panel of nine problem checkboxes for rating a rider and hands the chosen codes to a
 * RateMainController. Each image button carries a numeric tag from 1 to 9. onClick turns that tag
 * into an index, flips the matching entry of problemValues and swaps the check image at the same
 * position in imageViewList. The done button joins the names of all entries marked "y" into a
 * comma-terminated string for the rate controller. Cancel clears every mark and sends an empty
 * string, and both then hide the panel. onTouch only dims the two text buttons while pressed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as both touch and click listener, so it handles the press effect and the
 * selection logic for all its buttons.
 */
public class ReportProblemsRiderController extends LinearLayout implements
        View.OnTouchListener, View.OnClickListener {
	private static final String TAG = "ReportProblemsRiderController";
	/**
	 * Found inside the inflated layout by id and replaceable through the setter; every save or
	 * cancel writes its result here.
	 */
	private RateMainController rateMainController;
	private Button cancelBtn;// 取消
	private Button doneBtn;// 完成

	private ImageButton btn01;
	private ImageButton btn02;
	private ImageButton btn03;
	private ImageButton btn04;
	private ImageButton btn05;
	private ImageButton btn06;
	private ImageButton btn07;
	private ImageButton btn08;
	private ImageButton btn09;

	private ImageView imageView01;
	private ImageView imageView02;
	private ImageView imageView03;
	private ImageView imageView04;
	private ImageView imageView05;
	private ImageView imageView06;
	private ImageView imageView07;
	private ImageView imageView08;
	private ImageView imageView09;
	
	private LinearLayout p17Layout;
	private LinearLayout p18Layout;

	// 每个按钮对应的属性标示
	private String[] problemNames = new String[] { "P17",
		"P18", "P1", "P2", "P3",
		"P4", "P5", "P6", "P7" };
	// y 表示选中，n 表示未选中，点选按钮时切换 y n 值。保存时只把为 y 的
	// problemNames 中的属性放入字符串中
	private String[] problemValues = new String[] { "n", "n", "n", "n", "n",
		"n", "n", "n", "n" };
	// 每个属性前面对应的勾勾图片
	private List<ImageView> imageViewList = new ArrayList<ImageView>();

	public ReportProblemsRiderController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes this view the parent of the layout, so the
		// findViewById calls below search the newly added children.
		inflater.inflate(R.layout.report_problems_rider_controller, this, true);
		rateMainController = (RateMainController) findViewById(R.id.report_problems_rider_controller_rate_main_controller);
		cancelBtn = (Button) findViewById(R.id.report_problems_rider_controller_cancel_btn);
		doneBtn = (Button) findViewById(R.id.report_problems_rider_controller_done_btn);
		btn01 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn01);
		btn02 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn02);
		btn03 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn03);
		btn04 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn04);
		btn05 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn05);
		btn06 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn06);
		btn07 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn07);
		btn08 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn08);
		btn09 = (ImageButton) findViewById(R.id.report_problems_rider_controller_btn09);
		imageView01 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view01);
		imageView02 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view02);
		imageView03 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view03);
		imageView04 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view04);
		imageView05 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view05);
		imageView06 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view06);
		imageView07 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view07);
		imageView08 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view08);
		imageView09 = (ImageView) findViewById(R.id.report_problems_rider_controller_image_view09);
		p17Layout = (LinearLayout) findViewById(R.id.report_problems_rider_controller_p17_layout);
		p18Layout = (LinearLayout) findViewById(R.id.report_problems_rider_controller_p18_layout);

		// This order must match problemNames and problemValues: position i is the check image for
		// the button whose tag is i + 1. Reset walks the list with the length of problemValues, so
		// all three need nine entries.
		this.imageViewList.add(imageView01);
		this.imageViewList.add(imageView02);
		this.imageViewList.add(imageView03);
		this.imageViewList.add(imageView04);
		this.imageViewList.add(imageView05);
		this.imageViewList.add(imageView06);
		this.imageViewList.add(imageView07);
		this.imageViewList.add(imageView08);
		this.imageViewList.add(imageView09);
		// Only the cancel and done buttons get the touch listener for the press effect; the nine
		// image buttons get just the click listener.
		cancelBtn.setOnTouchListener(this);
		doneBtn.setOnTouchListener(this);
		cancelBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		btn01.setOnClickListener(this);
		btn02.setOnClickListener(this);
		btn03.setOnClickListener(this);
		btn04.setOnClickListener(this);
		btn05.setOnClickListener(this);
		btn06.setOnClickListener(this);
		btn07.setOnClickListener(this);
		btn08.setOnClickListener(this);
		btn09.setOnClickListener(this);
	}

	/**
	 * Cancel and done are handled first and return; any other view reaching the cast below is
	 * treated as a problem image button.
	 */
	public void onClick(View v) {
		if (v instanceof Button) {
			// 如果点击的是取消或确认按钮
			Button btn = (Button) v;
			if (btn == cancelBtn) {
				this.resetProblemValues();
				return;
			} else if (btn == doneBtn) {
				this.saveProblemValues();
				return;
			}
		}
		ImageButton btn = (ImageButton) v;
		// The tag comes from the layout and is read as a number. For example, tag "3" gives index
		// 3 and touches problemValues[2], the entry named P1.
		String p = btn.getTag().toString();
		int index = 0;
		try {
			index = Integer.valueOf(p);

		} catch (Exception e) {
			// A tag that is not a number leaves index at 0, which the range check below ignores,
			// so the tap only logs.
			Log.e(TAG, "rider tag to int error:", e);
		}
		// Valid indexes are 1 to 9, one above the array position. Each tap toggles between the
		// plain and the selected check image and between the matching n and y values.
		if (index > 0 && index < 10) {
			if ("y".equals(problemValues[index - 1])) {
				this.imageViewList.get(index - 1).setImageDrawable(
						this.getResources().getDrawable(R.drawable.check));
				this.problemValues[index - 1] = "n";
			} else {
				this.imageViewList.get(index - 1).setImageDrawable(
						this.getResources().getDrawable(R.drawable.check_select));
				this.problemValues[index - 1] = "y";
			}
		}
	}

	/**
	 * Public so other code can clear the panel too. It first tells the rate controller there are
	 * no problems and hides the panel, then sets every value back to n and every image back to the
	 * plain check.
	 */
	public void resetProblemValues() {
		int len = this.problemValues.length;
		rateMainController.setProblmes("");
		this.setVisibility(View.INVISIBLE);
		for (int i = 0; i < len; i++) {
			this.problemValues[i] = "n";
			this.imageViewList.get(i).setImageDrawable(this.getResources().getDrawable(R.drawable.check));

		}
	}

	/**
	 * Builds the result in problemNames order, appending a comma after each selected name. With
	 * the first and fifth buttons marked the string is "P17,P3,"; with nothing marked it sends an
	 * empty string, the same as cancel.
	 */
	private void saveProblemValues() {
		int len = this.problemValues.length;
		String str = "";
		for (int i = 0; i < len; i++) {
			if ("y".equals(this.problemValues[i])) {
				str += this.problemNames[i] + ",";
			}
		}
		rateMainController.setProblmes(str);
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Drops the background alpha to 150 on ACTION_DOWN and sets it to 250 on any other action,
	 * such as up, move or cancel, then invalidates to redraw. Returning false leaves the event
	 * unconsumed, so the click listener still fires.
	 */
	public boolean onTouch(View btn, MotionEvent event) {
		int action = event.getAction();
		// 触摸按钮有一个透明的过渡效果
		switch (action) {
			case MotionEvent.ACTION_DOWN: {// 按下
				btn.getBackground().setAlpha(150);
				break;
			}
			default: {
				btn.getBackground().setAlpha(250);
				break;
			}
		}
		btn.invalidate();

		return false;
	}

	public RateMainController getRateMainController() {
		return rateMainController;
	}

	public void setRateMainController(RateMainController rateMainController) {
		this.rateMainController = rateMainController;
	}

	/**
	 * These setters only replace the field; the listeners and imageViewList entries set up in the
	 * constructor stay on the original views.
	 */
	public Button getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public Button getDoneBtn() {
		return doneBtn;
	}

	public void setDoneBtn(Button doneBtn) {
		this.doneBtn = doneBtn;
	}

	public ImageButton getBtn01() {
		return btn01;
	}

	public void setBtn01(ImageButton btn01) {
		this.btn01 = btn01;
	}

	public ImageButton getBtn02() {
		return btn02;
	}

	public void setBtn02(ImageButton btn02) {
		this.btn02 = btn02;
	}

	public ImageButton getBtn03() {
		return btn03;
	}

	public void setBtn03(ImageButton btn03) {
		this.btn03 = btn03;
	}

	public ImageButton getBtn04() {
		return btn04;
	}

	public void setBtn04(ImageButton btn04) {
		this.btn04 = btn04;
	}

	public ImageButton getBtn05() {
		return btn05;
	}

	public void setBtn05(ImageButton btn05) {
		this.btn05 = btn05;
	}

	public ImageButton getBtn06() {
		return btn06;
	}

	public void setBtn06(ImageButton btn06) {
		this.btn06 = btn06;
	}

	public ImageButton getBtn07() {
		return btn07;
	}

	public void setBtn07(ImageButton btn07) {
		this.btn07 = btn07;
	}

	public ImageButton getBtn08() {
		return btn08;
	}

	public void setBtn08(ImageButton btn08) {
		this.btn08 = btn08;
	}

	public ImageButton getBtn09() {
		return btn09;
	}

	public void setBtn09(ImageButton btn09) {
		this.btn09 = btn09;
	}

	public ImageView getImageView01() {
		return imageView01;
	}

	public void setImageView01(ImageView imageView01) {
		this.imageView01 = imageView01;
	}

	public ImageView getImageView02() {
		return imageView02;
	}

	public void setImageView02(ImageView imageView02) {
		this.imageView02 = imageView02;
	}

	public ImageView getImageView03() {
		return imageView03;
	}

	public void setImageView03(ImageView imageView03) {
		this.imageView03 = imageView03;
	}

	public ImageView getImageView04() {
		return imageView04;
	}

	public void setImageView04(ImageView imageView04) {
		this.imageView04 = imageView04;
	}

	public ImageView getImageView05() {
		return imageView05;
	}

	public void setImageView05(ImageView imageView05) {
		this.imageView05 = imageView05;
	}

	public ImageView getImageView06() {
		return imageView06;
	}

	public void setImageView06(ImageView imageView06) {
		this.imageView06 = imageView06;
	}

	public ImageView getImageView07() {
		return imageView07;
	}

	public void setImageView07(ImageView imageView07) {
		this.imageView07 = imageView07;
	}

	public ImageView getImageView08() {
		return imageView08;
	}

	public void setImageView08(ImageView imageView08) {
		this.imageView08 = imageView08;
	}

	public ImageView getImageView09() {
		return imageView09;
	}

	public void setImageView09(ImageView imageView09) {
		this.imageView09 = imageView09;
	}

	public List<ImageView> getImageViewList() {
		return imageViewList;
	}

	/**
	 * onClick and resetProblemValues read the replacement list at positions 0 to 8, so it needs at
	 * least nine image views in button order.
	 */
	public void setImageViewList(List<ImageView> imageViewList) {
		this.imageViewList = imageViewList;
	}

	public LinearLayout getP17Layout() {
		return p17Layout;
	}

	public void setP17Layout(LinearLayout p17Layout) {
		this.p17Layout = p17Layout;
	}

	public LinearLayout getP18Layout() {
		return p18Layout;
	}

	public void setP18Layout(LinearLayout p18Layout) {
		this.p18Layout = p18Layout;
	}
	
}
