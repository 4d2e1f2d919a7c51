/*
 * A vertical A–Z bar, drawn straight onto the canvas, that scrolls a ListView whose adapter
 * implements SectionIndexer. setListView must be called before touches have any effect. It unwraps
 * a header adapter and keeps the header count, so positions from the indexer are shifted past the
 * headers. Touch Y picks one of 26 equal bands, and the optional TextView shows the letter while
 * the finger is down.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的 A-Z 字母条, 按下字母时列表跳到该字母的第一项
 */
public class LetterSlideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private TextView mDialogText;
	private ListView mList;
	private SectionIndexer mIndexer;
	private int mHeaderCount;
	private Paint mPaint = new Paint();

	public LetterSlideBar(Context context) {
		super(context);
	}

	public LetterSlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterSlideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView dialogText) {
		this.mDialogText = dialogText;
	}

	public void setListView(ListView list) {
		this.mList = list;
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			mHeaderCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// The adapter must already be set on the list and, once unwrapped, must implement
		// SectionIndexer, or this cast throws.
		mIndexer = (SectionIndexer) adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Example: a height of 520 gives 20 px per band; a touch at y 65 gives 65*26/520 = 3, the
		// letter D. Math.max avoids a division by zero before layout.
		int i = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		if (i < 0) {
			i = 0;
		} else if (i >= LETTERS.length) {
			i = LETTERS.length - 1;
		}
		if (mDialogText != null) {
			mDialogText.setText(String.valueOf(LETTERS[i]));
			mDialogText.setVisibility(View.VISIBLE);
		}
		if (mIndexer != null && mList != null) {
			int position = mIndexer.getPositionForSection(LETTERS[i]);
			if (position != -1) {
				// A result of -1 means no item has that letter, and the list then stays where it
				// is.
				mList.setSelection(position + mHeaderCount);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / LETTERS.length;
		mPaint.setColor(Color.GRAY);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(h * 0.8f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 0.2 of a band above the band's bottom, and the text is 0.8 of a
			// band tall.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, mPaint);
		}
	}
}
