/*
 * Adapts one of two event lists held by the hosting activity to a list view. The activity's
 * current type picks the list: below 1 means the work list, above 0 means the traffic list. Each
 * RealtimeEventModel becomes a row with an icon and four text lines. When the chosen list has more
 * than one page, one extra trailing row holds first/previous/next/last buttons, and this adapter
 * handles their clicks by asking the activity to request another page. Both setActivity and
 * setmInflater must be called before the list view queries the adapter, since getCount and getView
 * dereference them.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.PageCellController;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.model.RealtimeEventModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListviewAdpter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Used only to inflate event rows; the paging row is built directly from the activity.
	 */
	private LayoutInflater mInflater;
	/**
	 * Source of both lists, their current and maximum page numbers, the active type and the page
	 * requests.
	 */
	private EventListviewActivity activity;

	/**
	 * Adds one row for the paging cell only when the active list has more than one page. For
	 * example, 10 work events with a maximum page of 3 give 11 rows, and index 10 becomes the
	 * paging row. A null list for the active type yields 0 rows.
	 */
	public int getCount() {
		if (activity.getCurrenttype() < 1 && activity.getWorklist() != null) {
			if (activity.getWorkmaxpage() > 1) {
				return (activity.getWorklist().size() + 1);
			} else {
				return activity.getWorklist().size();
			}
		} else if (activity.getCurrenttype() > 0
				&& activity.getTrafficlist() != null) {
			if (activity.getTrafficmaxpage() > 1) {
				return (activity.getTrafficlist().size() + 1);
			} else {
				return activity.getTrafficlist().size();
			}
		} else {
			return 0;
		}
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the same type split as getCount, so any position at or past the list size is the
		// paging row.
		if (activity.getCurrenttype() > 0) {
			if (position >= activity.getTrafficlist().size()) {
				// The paging row is created anew on every call and never comes from convertView.
				PageCellController view = new PageCellController(activity, null);
				// Page 1 hides previous and first. Otherwise, a page at or past the maximum hides
				// next and last. For example, page 3 of 3 hides next and last. Because this row
				// exists only when the maximum exceeds 1, the first page never also needs its next
				// button hidden.
				if (activity.getTrafficcurrentpage() < 2) {
					view.getPrePageBtn().setVisibility(View.INVISIBLE);
					view.getFirstPageBtn().setVisibility(View.INVISIBLE);
				} else if (activity.getTrafficcurrentpage() >= activity
						.getTrafficmaxpage()) {
					view.getNextPageBtn().setVisibility(View.INVISIBLE);
					view.getLastPageBtn().setVisibility(View.INVISIBLE);
				}
				// onClick reads these tags: 1 is previous, 2 is first, 3 is next and 4 is last.
				view.getPrePageBtn().setTag("1");
				view.getFirstPageBtn().setTag("2");
				view.getNextPageBtn().setTag("3");
				view.getLastPageBtn().setTag("4");
				view.getPrePageBtn().setOnClickListener(this);
				view.getFirstPageBtn().setOnClickListener(this);
				view.getNextPageBtn().setOnClickListener(this);
				view.getLastPageBtn().setOnClickListener(this);
				return view;
			}
		} else {
			if (position >= activity.getWorklist().size()) {
				PageCellController view = new PageCellController(activity, null);
				if (activity.getWorkcurrentpage() < 2) {
					view.getPrePageBtn().setVisibility(View.INVISIBLE);
					view.getFirstPageBtn().setVisibility(View.INVISIBLE);
				} else if (activity.getWorkcurrentpage() >= activity
						.getWorkmaxpage()) {
					view.getNextPageBtn().setVisibility(View.INVISIBLE);
					view.getLastPageBtn().setVisibility(View.INVISIBLE);
				}
				view.getPrePageBtn().setTag("1");
				view.getFirstPageBtn().setTag("2");
				view.getNextPageBtn().setTag("3");
				view.getLastPageBtn().setTag("4");
				view.getPrePageBtn().setOnClickListener(this);
				view.getFirstPageBtn().setOnClickListener(this);
				view.getNextPageBtn().setOnClickListener(this);
				view.getLastPageBtn().setOnClickListener(this);
				return view;
			}
		}
		// The holder caches the child views so that recycled rows skip the findViewById lookups.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.event_list_adpter, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.event_list_adpter_image);
			holder.text1 = (TextView) convertView
					.findViewById(R.id.event_list_adpter_text_1);
			holder.text2 = (TextView) convertView
					.findViewById(R.id.event_list_adpter_text_2);
			holder.text3 = (TextView) convertView
					.findViewById(R.id.event_list_adpter_text_3);
			holder.text4 = (TextView) convertView
					.findViewById(R.id.event_list_adapter_praisenum);

			convertView.setTag(holder);
		} else {
			if (SymeZaUtil.isDebug) {
				Log.e(getClass().getSimpleName(), "Convert View is not null");
			}
			holder = (ViewHolder) convertView.getTag();
			// A recycled view without a ViewHolder tag cannot be filled, so a fresh row is
			// inflated instead.
			if (holder == null) {
				convertView = mInflater.inflate(
						R.layout.event_list_adpter, null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.event_list_adpter_image);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.event_list_adpter_text_1);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.event_list_adpter_text_2);
				holder.text3 = (TextView) convertView
						.findViewById(R.id.event_list_adpter_text_3);
				holder.text4 = (TextView) convertView
						.findViewById(R.id.event_list_adapter_praisenum);

				convertView.setTag(holder);
			}
		}
		// The model stays null if the active list is missing or too short. In that case the row
		// keeps whatever text and icon the recycled view already showed.
		RealtimeEventModel model = null;
		if (activity.getCurrenttype() < 1) {
			if (activity.getWorklist() != null
					&& activity.getWorklist().size() > position) {
				model = (RealtimeEventModel) activity.getWorklist().get(position);
			}
		} else {
			if (activity.getTrafficlist() != null
					&& activity.getTrafficlist().size() > position) {
				model = (RealtimeEventModel) activity.getTrafficlist().get(position);
			}
		}
		if (model != null) {
			String mes1 = "";
			String mes2 = model.getLocation();
			// Builds the relative time, a separator, the distance label and the converted distance
			// with a km suffix. getDistance must return a numeric string, because
			// Double.parseDouble throws otherwise.
			String mes3 = gettime(model.getEventTime()) + "|"
					+ activity.getResources().getString(
							R.string.event_distance_text)
					+ SymeZaUtil.distanceToKMOrMile(Double.parseDouble(model
							.getDistance())) + "km";
			String mes4 = model.getPraiseNum() + "次赞";

			// Event type codes 1 to 4 select the icon and the headline. Any other code leaves the
			// headline empty and the icon as it was in the recycled view.
			if ("1".equals(model.getEventType())) {
				holder.image.setImageResource(R.drawable.event_has_rider);
				mes1 += activity.getResources().getString(
						R.string.event_add_main_has_rider_text);
				// Taxi size codes S, M and L add a size phrase; any other value adds nothing.
				if ("S".equals(model.getTaxiRequirement())) {
					mes1 += activity.getResources().getString(
							R.string.event_taxi_need_small);
				} else if ("M".equals(model.getTaxiRequirement())) {
					mes1 += activity.getResources().getString(
							R.string.event_taxi_need_middle);
				} else if ("L".equals(model.getTaxiRequirement())) {
					mes1 += activity.getResources().getString(
							R.string.event_taxi_need_large);
				}
			} else if ("2".equals(model.getEventType())) {
				holder.image.setImageResource(R.drawable.event_road_closed);
				mes1 += activity.getResources().getString(
						R.string.event_add_main_road_closed_text)
						+ " ";
				// Only road-closed events accept ALL as a direction. Unmatched directions still
				// get the trailing direction word.
				if ("NS".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ns);
				} else if ("SN".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_sn);
				} else if ("EW".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ew);
				} else if ("WE".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_we);
				} else if ("ALL".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_all_text)
							+ " ";
				}
				mes1 += activity.getResources().getString(
						R.string.event_direction_text);
			} else if ("3".equals(model.getEventType())) {
				holder.image.setImageResource(R.drawable.event_traffic_jam);
				// Jam severity codes 1 to 3 pick a duration phrase; any other value skips it, but
				// the time and jam words are still appended.
				if ("1".equals(model.getJamsSeverity())) {
					mes1 += activity.getResources().getString(
							R.string.event_traffic_jam_time_1);
				} else if ("2".equals(model.getJamsSeverity())) {
					mes1 += activity.getResources().getString(
							R.string.event_traffic_jam_time_2);
				} else if ("3".equals(model.getJamsSeverity())) {
					mes1 += activity.getResources().getString(
							R.string.event_traffic_jam_time_3);
				}
				mes1 += activity.getResources().getString(
						R.string.event_time_text);
				mes1 += activity.getResources().getString(
						R.string.event_jam_text)
						+ " ";
				if ("NS".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ns);
				} else if ("SN".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_sn);
				} else if ("EW".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ew);
				} else if ("WE".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_we);
				}
				mes1 += activity.getResources().getString(
						R.string.event_direction_text);
			} else if ("4".equals(model.getEventType())) {
				holder.image.setImageResource(R.drawable.event_accident);
				mes1 += activity.getResources().getString(
						R.string.event_add_main_accident_text)
						+ " ";
				// For accidents, each direction phrase is followed by a space, and the lane codes
				// L, M and R come after it.
				if ("NS".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ns)
							+ " ";
				} else if ("SN".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_sn)
							+ " ";
				} else if ("EW".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_ew)
							+ " ";
				} else if ("WE".equals(model.getDirection())) {
					mes1 += activity.getResources().getString(
							R.string.event_direction_we)
							+ " ";
				}
				if ("L".equals(model.getTrafficLane())) {
					mes1 += activity.getResources().getString(
							R.string.event_road_closed_way_left);
				} else if ("M".equals(model.getTrafficLane())) {
					mes1 += activity.getResources().getString(
							R.string.event_road_closed_way_straight);
				} else if ("R".equals(model.getTrafficLane())) {
					mes1 += activity.getResources().getString(
							R.string.event_road_closed_way_right);
				}
			}
			// All four texts are set on every filled row, which overwrites recycled content.
			holder.text1.setText(mes1);
			holder.text2.setText(mes2);
			holder.text3.setText(mes3);
			holder.text4.setText(mes4);

		}
		return convertView;
	}

	/**
	 * Parses the time as yyyy-MM-dd HH:mm in the default time zone and describes its age. Under a
	 * minute gives the just-now text, under an hour gives minutes, and under a day gives hours.
	 * Anything older, or a string that fails to parse, is returned unchanged. For example, 90
	 * minutes ago gives 5,400,000 ms, which is 90 minutes and so not under 60, and then 1 hour,
	 * which is under 24, so the result is the 1-hour text. A future time gives a negative
	 * difference and also reads as just now.
	 */
	private String gettime(String time) {
		String mes = time;
		try {
			SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = form.parse(time);
			long millionSeconds = date.getTime(); // 毫秒
			long currentSeconds = System.currentTimeMillis();
			long minus = currentSeconds - millionSeconds;
			if (minus / 1000 < 60) {
				mes = "刚刚";
			} else if (minus / (1000 * 60) < 60) {
				mes = minus / (1000 * 60) + "分钟前";
			} else if (minus / (1000 * 60 * 60) < 24) {
				mes = (minus / (1000 * 60 * 60)) + "小时前";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mes;
	}

	/**
	 * The text slots hold, in order, the headline, the location, the time and distance line, and
	 * the praise count.
	 */
	static class ViewHolder {
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
	}

	public EventListviewActivity getActivity() {
		return activity;
	}

	/**
	 * Must be set before the adapter is attached, since every count, view and click reads the
	 * activity.
	 */
	public void setActivity(EventListviewActivity activity) {
		this.activity = activity;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	/**
	 * Must be set before getView inflates the first event row.
	 */
	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	/**
	 * The tag set in getView selects the action. Previous never goes below page 1, and next never
	 * goes past the maximum page. For example, next on page 3 of 3 requests page 3 again.
	 */
	public void onClick(View v) {
		Button b = (Button) v;
		String tag = b.getTag().toString();
		if (activity.getCurrenttype() < 1) {
			if ("1".equals(tag)) {
				int pageNumber = 1;
				if (activity.getWorkcurrentpage() >= 2) {
					pageNumber = activity.getWorkcurrentpage() - 1;
				}
				activity.getworkEventlistRequest(pageNumber);
			} else if ("2".equals(tag)) {

				activity.getworkEventlistRequest(1);
			} else if ("3".equals(tag)) {
				int pageNumber;
				if (activity.getWorkcurrentpage() >= activity.getWorkmaxpage()) {
					pageNumber = activity.getWorkmaxpage();
				} else {
					pageNumber = activity.getWorkcurrentpage() + 1;
				}
				activity.getworkEventlistRequest(pageNumber);
			} else if ("4".equals(tag)) {

				activity.getworkEventlistRequest(activity.getWorkmaxpage());
			}
		}
		
		// This is a separate check rather than an else, but the type tests are exclusive, so only
		// one list is requested per click.
		if (activity.getCurrenttype() > 0) {
			if ("1".equals(tag)) {
				int pageNumber = 1;
				if (activity.getTrafficcurrentpage() >= 2) {
					pageNumber = activity.getTrafficcurrentpage() - 1;
				}
				activity.gettrafficEventlistRequest(pageNumber);
			} else if ("2".equals(tag)) {

				activity.gettrafficEventlistRequest(1);
			} else if ("3".equals(tag)) {
				int pageNumber;
				if (activity.getTrafficcurrentpage() >= activity
						.getTrafficmaxpage()) {
					pageNumber = activity.getTrafficmaxpage();
				} else {
					pageNumber = activity.getTrafficcurrentpage() + 1;
				}
				activity.gettrafficEventlistRequest(pageNumber);
			} else if ("4".equals(tag)) {

				activity.gettrafficEventlistRequest(activity.getTrafficmaxpage());
			}
		}
	}
}
