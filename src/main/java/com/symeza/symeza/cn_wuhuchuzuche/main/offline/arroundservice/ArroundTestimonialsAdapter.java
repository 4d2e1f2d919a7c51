/*
 * Binds the testimonials held by ArroundTestimonialsActivity to list rows showing nickname, time
 * and content, and adds a paging row at the end when more than one page exists. The adapter stores
 * no data: the count and the rows come from the activity's list and page fields on each call, so
 * setActivity and setmInflater must run before the adapter is attached. The paging buttons work
 * out a target page and pass it straight to sendTestimonialsRequest, leaving the activity's
 * current page as it was.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.PageCellController;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;

public class ArroundTestimonialsAdapter extends BaseAdapter implements View.OnClickListener {
	private ArroundTestimonialsActivity activity;
	private LayoutInflater mInflater;
	public int getCount() {
		// A null list gives 0 rows; otherwise the count is the list size plus one paging row when
		// there is more than one page. Example: 20 entries over 2 pages give 21 rows.
		return activity.getTestimonialslist() != null ? activity.getMaxpage() > 1 ? activity.getTestimonialslist().size() + 1 : activity.getTestimonialslist().size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View _convertView = convertView;

		// Positions at or past the list size become a new paging control, built on each call
		// instead of reused.
		if (activity.getMaxpage() > 1 && position >= activity.getTestimonialslist().size()) {
			// 分页组件
			_convertView = new PageCellController(activity, null);
			// Page 1 hides previous and first, the last page hides next and last, and middle pages
			// show all four.
			if (activity.getCurrentpage() < 2) {
				((PageCellController) _convertView).getPrePageBtn().setVisibility(View.INVISIBLE);
				((PageCellController) _convertView).getFirstPageBtn().setVisibility(View.INVISIBLE);
			} else if (activity.getCurrentpage() >= activity.getMaxpage()) {
				((PageCellController) _convertView).getNextPageBtn().setVisibility(View.INVISIBLE);
				((PageCellController) _convertView).getLastPageBtn().setVisibility(View.INVISIBLE);
			}

			((PageCellController) _convertView).getPrePageBtn().setTag("1");
			((PageCellController) _convertView).getFirstPageBtn().setTag("2");
			((PageCellController) _convertView).getNextPageBtn().setTag("3");
			((PageCellController) _convertView).getLastPageBtn().setTag("4");

			((PageCellController) _convertView).getPrePageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getFirstPageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getNextPageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getLastPageBtn().setOnClickListener(this);

		} else {
			// A new row inflates the cell layout and caches its three text views in a holder
			// stored as the view's tag.
			if (_convertView == null) {
				_convertView = mInflater.inflate(R.layout.testimonials_list_cell, null);
				holder = new ViewHolder();
				holder.title = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_title);
				holder.time = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_time);
				holder.content = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_content);
				_convertView.setTag(holder);
			} else {
				if (SymeZaUtil.isDebug)
					Log.e(getClass().getSimpleName(), "Convert View is not null");

				holder = (ViewHolder) _convertView.getTag();

				// A recycled view without a holder tag, such as an earlier paging row, is
				// discarded and a new cell is inflated.
				if (holder == null) {
					_convertView = mInflater.inflate(R.layout.testimonials_list_cell, null);
					holder = new ViewHolder();
					holder.title = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_title);
					holder.time = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_time);
					holder.content = (TextView) _convertView.findViewById(R.id.testimonials_list_cell_content);
					_convertView.setTag(holder);
				}
			}

			try {
				TestimonialsModel model = null;
				// An out-of-range position yields a null model, so the row is hidden instead of
				// throwing.
				if (activity.getTestimonialslist() != null && activity.getTestimonialslist().size() > position) {
					model = activity.getTestimonialslist().get(position);
				}

				if (model == null) {
					holder.title.setVisibility(View.INVISIBLE);
					holder.time.setVisibility(View.INVISIBLE);
					holder.content.setVisibility(View.INVISIBLE);
				} else {
					// The row shows the author's nickname, the entry time and the body text.
					holder.title.setText(model.getNickName());
					holder.time.setText(model.getDiaryTime());
					holder.content.setText(model.getContent());
				}
			} catch (Exception e) {
				// Any failure while binding hides the three text views so that one bad entry does
				// not break the list.
				Log.e(getClass().getName(), "list item view error", e);
				holder.title.setVisibility(View.INVISIBLE);
				holder.time.setVisibility(View.INVISIBLE);
				holder.content.setVisibility(View.INVISIBLE);
			}
		}
		return _convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
	@Override
	public void onClick(View v) {
		
		// Only the four paging buttons get this listener, and the tag each received in getView
		// selects the target page.
		Button b = (Button) v;
		String tag = b.getTag().toString();

		if ("1".equals(tag)) {
			int pageNumber = 1;
			// Previous stays at 1 or above: from page 4 it requests 3, and from page 1 it requests
			// 1.
			if (activity.getCurrentpage() >= 2) {
				pageNumber = activity.getCurrentpage() - 1;
			}
			// The target page goes out as the request argument; the activity's current page is not
			// set here.
			activity.sendTestimonialsRequest(pageNumber);
		} else if ("2".equals(tag)) {
			activity.sendTestimonialsRequest(1);

		} else if ("3".equals(tag)) {
			int pageNumber;
			// Next is clamped to the maximum, so on page 5 of 5 it requests page 5 again.
			if (activity.getCurrentpage() >= activity.getMaxpage()) {
				pageNumber = activity.getMaxpage();
			} else {
				pageNumber = activity.getCurrentpage() + 1;
			}
			activity.sendTestimonialsRequest(pageNumber);

		} else if ("4".equals(tag)) {
			activity.sendTestimonialsRequest(activity.getMaxpage());

		}
	
	}
	public ArroundTestimonialsActivity getActivity() {
		return activity;
	}
	public void setActivity(ArroundTestimonialsActivity activity) {
		this.activity = activity;
	}
	public LayoutInflater getmInflater() {
		return mInflater;
	}
	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

}
