// Stand-in for the Baidu Map SDK's ItemizedOverlay: an overlay of items with one focused item.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int focusedIndex = -1;
	private int lastFocusedIndex = -1;
	private OnFocusChangeListener onFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Builds the items from createItem and clears the focus. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
		focusedIndex = -1;
		lastFocusedIndex = -1;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focusedIndex >= 0 && focusedIndex < items.size() ? items.get(focusedIndex) : null;
	}

	/** Focuses an item of this overlay (or clears the focus with null) and tells the listener at once. */
	public void setFocus(Item item) {
		if (item == null) {
			if (focusedIndex == -1) {
				return;
			}
			focusedIndex = -1;
			if (onFocusChangeListener != null) {
				onFocusChangeListener.onFocusChanged(this, null);
			}
			return;
		}
		int index = items.indexOf(item);
		if (index < 0 || index == focusedIndex) {
			return;
		}
		focusedIndex = index;
		lastFocusedIndex = index;
		if (onFocusChangeListener != null) {
			onFocusChangeListener.onFocusChanged(this, item);
		}
	}

	public final int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	/** The focused item is drawn like the others. */
	public void setDrawFocusedItem(boolean draw) {
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		onFocusChangeListener = l;
	}

	/** Paints the default marker with its bottom centre on each item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		int w = defaultMarker.getIntrinsicWidth();
		int h = defaultMarker.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			defaultMarker.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			defaultMarker.draw(canvas);
		}
	}

	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}
}
