/*
 * Supplies the eight fixed rows of the history screen, each a HistoryMainCellController view that
 * is reused through a ViewHolder. On each bind it sets the row title from a string array, gives
 * the first and last buttons their rounded backgrounds, shows the stored count for rows 0 to 5 and
 * hides the subtitle for rows 6 and 7. It also hands the subtitle views of rows 0 to 5 to the
 * controller, so setHistoryMainController must be called before the list is shown.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class HistoryMainListAdapter extends BaseAdapter {

	private HistoryMainController historyMainController;

	/**
	 * The row count is fixed, so history_main_title_array needs at least eight entries, since
	 * getView indexes it by position.
	 */
	@Override
	public int getCount() {
		return 8; // 共8个历史记录项
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {

		HistoryMainCellController historyCellController;

		HistoryMainListAdapter.ViewHolder holder;

		// A new cell is created only when there is no view to reuse. The holder stored as the
		// view's tag lets a reused view find its cell again.
		if (convertView == null) {
			holder = new ViewHolder();

			historyCellController = new HistoryMainCellController(
					historyMainController, null);
			holder.mcc = historyCellController;
			convertView = holder.mcc;
			holder.mcc.setHistoryMainController(historyMainController);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mcc.getTitleTextview()
				.setText(
						historyMainController
								.getResources()
								.getStringArray(R.array.history_main_title_array)[index]);

		/*
		 * 第一个按钮的上半部是圆角
		 */
		if (index < 1) {
			holder.mcc
					.getDetailButton()
					.setBackgroundDrawable(
							historyMainController.getResources().getDrawable(
									R.drawable.joinin_top_bg));
			/*
			 * 最后一个按钮的下半部是圆角
			 */
		} else if (index > 6) {
			holder.mcc
					.getDetailButton()
					.setBackgroundDrawable(
							historyMainController.getResources().getDrawable(
									R.drawable.joinin_buttom_bg));
		}
		// Visibility is reset to visible first, because a reused view may come from row 6 or 7,
		// which hide the subtitle.
		holder.mcc.getSubtitleTextview().setVisibility(View.VISIBLE);
		// A recycled view may hold another row's count, so rows 0 to 5 show their own.
		if (index < 6) {
			holder.mcc.getSubtitleTextview().setText(historyMainController.getCount(index));
		}

		// Rows 0 to 5 register their current subtitle view with the controller, so a later count
		// reply writes into the view now showing that row.
		switch (index) {
		case 0: {
			historyMainController.setTextview1(holder.mcc.getSubtitleTextview());
			break;
		}

		case 1: {
			historyMainController.setTextview2(holder.mcc.getSubtitleTextview());
			break;
		}

		case 2: {
			historyMainController.setTextview3(holder.mcc.getSubtitleTextview());
			break;
		}

		case 3: {
			historyMainController.setTextview4(holder.mcc.getSubtitleTextview());
			break;
		}

		case 4: {
			historyMainController.setTextview5(holder.mcc.getSubtitleTextview());
			break;
		}

		case 5: {
			historyMainController.setTextview6(holder.mcc.getSubtitleTextview());
			break;
		}

		case 6: {
			holder.mcc.getSubtitleTextview().setVisibility(View.INVISIBLE); // 本行历史记录下面不显示数字
			break;
		}

		case 7: {
			holder.mcc.getSubtitleTextview().setVisibility(View.INVISIBLE); // 本行历史记录下面不显示数字
			break;
		}

		default:
			break;

		}

		// The index is stored on the cell at every bind, because a reused cell may now show a
		// different row.
		holder.mcc.setIndex(index);

		return convertView;
	}

	/**
	 * 用于优化指定position上的View displaying
	 */
	static class ViewHolder {
		HistoryMainCellController mcc;
	}

	public HistoryMainController getHistoryMainController() {
		return historyMainController;
	}

	public void setHistoryMainController(
			HistoryMainController historyMainController) {
		this.historyMainController = historyMainController;
	}

}
