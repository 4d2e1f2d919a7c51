/*
 * Turns the history list held by a HistoryDetailController into list rows, and picks the row kind
 * from the controller's current model value. Values 0 to 5 build a new cell view on every call.
 * Values 6 and 7 inflate a layout once and reuse it through a view holder stored in the view's
 * tag. The controller must be set through setHistoryDetailController before the list asks for
 * rows, because getCount, getView and onClick all read it. In modes 6 and 7 the call buttons carry
 * their row position and send clicks back to onClick, which asks the controller to phone the
 * driver or the rider for that row.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

public class HistoryDetailListAdapter extends BaseAdapter implements View.OnClickListener
{
	private static final String TAG = "HistoryDetailListAdapter";
	/**
	 * Supplies the list, the current model value, resources, the layout inflater and the call
	 * action, and is handed on to every cell controller this adapter creates.
	 */
	private HistoryDetailController historyDetailController;

	public HistoryDetailListAdapter()
	{
		super();
	}

	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows until the controller has a list.
		return historyDetailController.getHistoryList() != null ? historyDetailController.getHistoryList().size() : 0;
	}

	public Object getItem(int position)
	{
		// Rows are not exposed through getItem; getView and onClick read the controller's list by
		// position instead.
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Branches on getCurrentModel(); any value outside 0 to 7 matches no branch, so the incoming
	 * convertView, which may be null, is returned as it is.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HistoryDetailRiderCellController hdrcc;
		HistoryDetailCargoRiderCellController hdcrcc;
		HistoryDetailDriverCellController hddcc;
		HistoryDetailCargoDriverCellController hdcdcc;
		HistoryModel model;
		// models 4 and 5 both list call records
		if (historyDetailController.getCurrentModel() == 4 || historyDetailController.getCurrentModel() == 5)
		{
			// A new cell is built whatever convertView holds, so recycled views are dropped in
			// modes 0 to 5.
			HistoryCallCellController cell = new HistoryCallCellController(
					historyDetailController.getApplicationContext(), null);
			model = (HistoryModel) historyDetailController.getHistoryList().get(position);
			// When the model is null or has an empty friend id, the cell is returned with its
			// layout's own text and no friend id.
			if (model != null && !StringUtil.isEmpty(model.getFriendId()))
			{
				cell.setFriendId(model.getFriendId());
				cell.getTimeTextView().setText(model.getStartTime());
				cell.getNameTextView().setText(model.getCallName());
			}
			cell.setHistoryDetailController(historyDetailController);
			convertView = (View) cell;
		}
		else if (historyDetailController.getCurrentModel() == 0)
		{
			hdrcc = new HistoryDetailRiderCellController(historyDetailController.getApplicationContext(), null);
			model = (HistoryModel) historyDetailController.getHistoryList().get(position);
			if (model != null && !StringUtil.isEmpty(model.getFriendId()))
			{
				hdrcc.setFriendId(model.getFriendId());
				// Falls back to index 0 when the currency text does not parse. For example, "2"
				// selects entry 2 of currency_array, while "abc" is logged and selects entry 0.
				int curren = 0;
				try
				{
					curren = Integer.valueOf(model.getCurrency());
				}
				catch (Exception e)
				{
					Log.e(TAG, "parse currency error", e);
				}
				hdrcc.getNameTextView().setText(
						new StringBuilder(String.valueOf(model.getDriverFirstName())).append(" ")
								.append(model.getDriverLastName()).toString());
				// The currency entry is followed directly by the intention price with no
				// separator. For example, currency "1" with price "30" shows entry 1 followed by
				// "30".
				hdrcc.getMoneyTextView().setText(
						new StringBuilder(String.valueOf(historyDetailController.getResources().getStringArray(
								R.array.currency_array)[curren])).append(model.getIntentionPrice()).toString());
				hdrcc.getGotoTextView().setText(model.getDestination());
				hdrcc.getPersonCountTextView().setText(model.getPassengers());
				hdrcc.getTimeTextView().setText(model.getStartTime());
			}
			hdrcc.setHistoryDetailController(historyDetailController);
			convertView = (View) hdrcc;
		}
		else if (historyDetailController.getCurrentModel() == 1)
		{
			// Driver rows show no money field, so this branch parses no currency.
			hddcc = new HistoryDetailDriverCellController(historyDetailController.getApplicationContext(), null);
			model = (HistoryModel) historyDetailController.getHistoryList().get(position);
			if (model != null && !StringUtil.isEmpty(model.getFriendId()))
			{
				hddcc.setFriendId(model.getFriendId());
				hddcc.getNameTextView().setText(
						new StringBuilder(String.valueOf(model.getDriverFirstName())).append(" ")
								.append(model.getDriverLastName()).toString());
				hddcc.getGotoTextView().setText(model.getDestination());
				hddcc.getPersonCountTextView().setText(model.getPassengers());
				hddcc.getTimeTextView().setText(model.getStartTime());
			}
			hddcc.setHistoryDetailController(historyDetailController);
			convertView = (View) hddcc;
		}
		else if (historyDetailController.getCurrentModel() == 2)
		{
			// Same steps as mode 0, except that the items text view shows cargo type and volume in
			// place of the passenger count.
			hdcrcc = new HistoryDetailCargoRiderCellController(historyDetailController.getApplicationContext(),
					null);
			model = (HistoryModel) historyDetailController.getHistoryList().get(position);
			if (model != null && !StringUtil.isEmpty(model.getFriendId()))
			{
				hdcrcc.setFriendId(model.getFriendId());
				int curren = 0;
				try
				{
					curren = Integer.valueOf(model.getCurrency());
				}
				catch (Exception e)
				{
					Log.e(TAG, "parse currency error", e);
				}
				hdcrcc.getNameTextView().setText(
						new StringBuilder(String.valueOf(model.getDriverFirstName())).append(" ")
								.append(model.getDriverLastName()).toString());
				hdcrcc.getMoneyTextView().setText(
						new StringBuilder(String.valueOf(historyDetailController.getResources().getStringArray(
								R.array.currency_array)[curren])).append(model.getIntentionPrice()).toString());
				hdcrcc.getGotoTextView().setText(model.getDestination());
				hdcrcc.getItemsTextView().setText(model.getCargoTypeAndVolume());
				hdcrcc.getTimeTextView().setText(model.getStartTime());
			}
			hdcrcc.setHistoryDetailController(historyDetailController);
			convertView = (View) hdcrcc;
		}
		else if (historyDetailController.getCurrentModel() == 3)
		{
			// Fills the same fields as mode 2, but on the cargo driver cell.
			hdcdcc = new HistoryDetailCargoDriverCellController(historyDetailController.getApplicationContext(),
					null);
			model = (HistoryModel) historyDetailController.getHistoryList().get(position);
			if (model != null && !StringUtil.isEmpty(model.getFriendId()))
			{
				hdcdcc.setFriendId(model.getFriendId());
				int curren = 0;
				try
				{
					curren = Integer.valueOf(model.getCurrency());
				}
				catch (Exception e)
				{
					Log.e(TAG, "parse currency error", e);
				}
				hdcdcc.getNameTextView().setText(
						new StringBuilder(String.valueOf(model.getDriverFirstName())).append(" ")
								.append(model.getDriverLastName()).toString());
				hdcdcc.getMoneyTextView().setText(
						new StringBuilder(String.valueOf(historyDetailController.getResources().getStringArray(
								R.array.currency_array)[curren])).append(model.getIntentionPrice()).toString());
				hdcdcc.getGotoTextView().setText(model.getDestination());
				hdcdcc.getItemsTextView().setText(model.getCargoTypeAndVolume());
				hdcdcc.getTimeTextView().setText(model.getStartTime());
			}
			hdcdcc.setHistoryDetailController(historyDetailController);
			convertView = (View) hdcdcc;
		}
		else if (historyDetailController.getCurrentModel() == 6)
		{
			// The cast further down assumes any convertView passed in was built by this branch and
			// carries an OrderTaxiPublishedOrderHolder tag.
			OrderTaxiPublishedOrderHolder viewHolder;
			// First use of a row: inflate it and look up its child views once, then keep them in
			// the tag so later binds skip findViewById.
			if (convertView == null)
			{
				convertView = historyDetailController.getLayoutInflater().inflate(
						R.layout.history_detail_published_order, null);
				viewHolder = new OrderTaxiPublishedOrderHolder();

				viewHolder.callBtn = (Button) convertView
						.findViewById(R.id.history_detail_published_order_call_btn);

				viewHolder.driverName = (TextView) convertView
						.findViewById(R.id.history_detail_published_order_driver);

				viewHolder.from = (TextView) convertView.findViewById(R.id.history_detail_published_order_from);

				viewHolder.to = (TextView) convertView.findViewById(R.id.history_detail_published_order_to);

				viewHolder.price = (TextView) convertView.findViewById(R.id.history_detail_published_order_price);

				viewHolder.status = (TextView) convertView.findViewById(R.id.history_detail_published_order_status);

				viewHolder.time = (TextView) convertView.findViewById(R.id.history_detail_published_order_time);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (OrderTaxiPublishedOrderHolder) convertView.getTag();
			}

			model = (HistoryModel) historyDetailController.getHistoryList().get(position);

			if (model != null)
			{
				// Reset to visible on every bind, because a recycled row may have had the button
				// hidden by an earlier "0" status.
				viewHolder.callBtn.setVisibility(View.VISIBLE);
				// Status "4" shows cancelled and hides the driver name. Status "0" shows out of
				// date and hides both the call button and the driver name. Any other value, null
				// included, shows finished with the driver name visible.
				if ("4".equals(model.getStatus()))
				{
					viewHolder.status.setText(R.string.history_grabed_order_have_canceled_status_text);
					viewHolder.status.setTextColor(historyDetailController.getResources().getColor(
							R.color.order_taxi_history_statuc_cancel_color));
					viewHolder.driverName.setVisibility(View.GONE);
				}
				else if ("0".equals(model.getStatus()))
				{
					viewHolder.status.setText(R.string.history_grabed_order_have_outofdate_status_text);
					viewHolder.status.setTextColor(historyDetailController.getResources().getColor(
							R.color.order_taxi_history_statuc_outofdate_color));
					viewHolder.callBtn.setVisibility(View.INVISIBLE);
					viewHolder.driverName.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.status.setText(R.string.history_grabed_order_have_finished_status_text);
					viewHolder.status.setTextColor(historyDetailController.getResources().getColor(
							R.color.order_taxi_history_statuc_finish_color));
					viewHolder.driverName.setVisibility(View.VISIBLE);
				}

				viewHolder.from.setText(historyDetailController.getResources().getString(
						R.string.history_order_taxi_from_address_format, model.getFromAddress()));

				viewHolder.to.setText(historyDetailController.getResources().getString(
						R.string.history_order_taxi_to_address_format, model.getToAddress()));

				viewHolder.time.setText(historyDetailController.getResources().getString(
						R.string.arround_order_start_time_formatter, model.getStartTime()));

				// The price is read as a double and cut to an int, so "25.9" is shown as 25.
				String money = String.valueOf((int) SymeZaUtil.stringToDouble(model.getIntentionPrice()));
				viewHolder.price.setText(historyDetailController.getResources().getString(
						R.string.arround_order_price_formatter, money));

				// The driver name is filled even when the status branch above hid it, so it is
				// ready if the row is reused for a finished order.
				viewHolder.driverName.setText(new StringBuilder(String.valueOf(model.getDriverFirstName())).append(" ")
						.append(model.getDriverLastName()).toString());
				// The position tag lets the shared onClick find this row's model; the listener is
				// this adapter.
				viewHolder.callBtn.setTag(Integer.valueOf(position));
				viewHolder.callBtn.setOnClickListener(this);
			}
			else
			{
				// A null model clears every field and hides the call button, so a recycled row
				// shows nothing from its earlier item.
				viewHolder.callBtn.setVisibility(View.INVISIBLE);
				viewHolder.driverName.setText("");
				viewHolder.from.setText("");
				viewHolder.to.setText("");
				viewHolder.price.setText("");
				viewHolder.time.setText("");
				viewHolder.status.setText("");
			}
		}
		else if (historyDetailController.getCurrentModel() == 7)
		{
			// Reuses inflated rows through the OrderTaxiGrabedOrderHolder tag, in the same way as
			// mode 6, but has no price field.
			OrderTaxiGrabedOrderHolder viewHolder;
			if (convertView == null)
			{
				convertView = historyDetailController.getLayoutInflater().inflate(
						R.layout.history_detail_grabed_order_cell, null);
				viewHolder = new OrderTaxiGrabedOrderHolder();

				viewHolder.callBtn = (Button) convertView.findViewById(R.id.history_detail_grabed_order_call_btn);

				viewHolder.from = (TextView) convertView.findViewById(R.id.history_detail_grabed_order_from);

				viewHolder.to = (TextView) convertView.findViewById(R.id.history_detail_grabed_order_to);

				viewHolder.name = (TextView) convertView.findViewById(R.id.history_detail_grabed_order_name);

				viewHolder.status = (TextView) convertView.findViewById(R.id.history_detail_grabed_order_status);

				viewHolder.time = (TextView) convertView.findViewById(R.id.history_detail_grabed_order_time);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (OrderTaxiGrabedOrderHolder) convertView.getTag();
			}

			model = (HistoryModel) historyDetailController.getHistoryList().get(position);

			if (model != null)
			{
				viewHolder.callBtn.setVisibility(View.VISIBLE);
				// Only two outcomes here: "4" shows cancelled in the out-of-date colour, and
				// anything else shows finished. The call button stays visible and no field is
				// hidden.
				if ("4".equals(model.getStatus()))
				{
					viewHolder.status.setText(R.string.history_grabed_order_have_canceled_status_text);
					viewHolder.status.setTextColor(historyDetailController.getResources().getColor(
							R.color.order_taxi_history_statuc_outofdate_color));
				}
				else
				{
					viewHolder.status.setText(R.string.history_grabed_order_have_finished_status_text);
					viewHolder.status.setTextColor(historyDetailController.getResources().getColor(
							R.color.order_taxi_history_statuc_finish_color));
				}

				viewHolder.from.setText(historyDetailController.getResources().getString(
						R.string.history_order_taxi_from_address_format, model.getFromAddress()));

				viewHolder.to.setText(historyDetailController.getResources().getString(
						R.string.history_order_taxi_to_address_format, model.getToAddress()));

				viewHolder.time.setText(historyDetailController.getResources().getString(
						R.string.arround_order_start_time_formatter, model.getStartTime()));

				// Grabbed orders show the rider's name, where published orders show the driver's.
				viewHolder.name.setText(new StringBuilder(String.valueOf(model.getRiderFirstName())).append(" ")
						.append(model.getRiderLastName()).toString());
				viewHolder.callBtn.setTag(Integer.valueOf(position));
				viewHolder.callBtn.setOnClickListener(this);
			}
			else
			{
				viewHolder.callBtn.setVisibility(View.INVISIBLE);
				viewHolder.name.setText("");
				viewHolder.from.setText("");
				viewHolder.to.setText("");
				viewHolder.time.setText("");
				viewHolder.status.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Child views of a mode 6 row, kept in the row's tag between binds.
	 */
	static class OrderTaxiPublishedOrderHolder
	{
		Button callBtn;
		TextView driverName;
		TextView from;
		TextView to;
		TextView price;
		TextView time;
		TextView status;
	}

	/**
	 * Child views of a mode 7 row, kept in the row's tag between binds.
	 */
	static class OrderTaxiGrabedOrderHolder
	{
		Button callBtn;
		TextView from;
		TextView to;
		TextView name;
		TextView time;
		TextView status;
	}

	static class ViewHolder1
	{
		HistoryCallCellController cell;
	}

	static class ViewHolder2
	{
		HistoryDetailRiderCellController hdrcc;
	}

	static class ViewHolder3
	{
		HistoryDetailDriverCellController hddcc;
	}

	static class ViewHolder4
	{
		HistoryDetailCargoRiderCellController hdcrcc;
	}

	static class ViewHolder5
	{
		HistoryDetailCargoDriverCellController hdcdcc;
	}

	public HistoryDetailController getHistoryDetailController()
	{
		return historyDetailController;
	}

	/**
	 * Must be called before the adapter is attached to a list.
	 */
	public void setHistoryDetailController(HistoryDetailController historyDetailController)
	{
		this.historyDetailController = historyDetailController;
	}

	/**
	 * Only the mode 6 and mode 7 call buttons register this listener; cells in modes 0 to 5 handle
	 * their own clicks.
	 */
	public void onClick(View v)
	{
		if (v instanceof Button)
		{
			Button b = (Button) v;
			// the call button carries its row position as tag
			int index = (Integer) b.getTag();
			// Checks the stored position against the list's current size, since the list may have
			// shrunk after the row was bound.
			if (index < historyDetailController.getHistoryList().size())
			{
				HistoryModel model = (HistoryModel) historyDetailController.getHistoryList().get(index);
				if (model != null)
				{
					// Mode 6 phones the driver and mode 7 phones the rider; any other mode does
					// nothing.
					if (historyDetailController.getCurrentModel() == 6)
					{
						String phone = model.getDriverPhone();
						historyDetailController.callToTarget(phone);
					}
					else if (historyDetailController.getCurrentModel() == 7)
					{
						String phone = model.getRiderPhone();
						historyDetailController.callToTarget(phone);
					}
				}
			}
		}
	}

}
