/*
 * List adapter that draws each reservation in the list activity's order list as a row and sends
 * grab-button clicks back to the activity. getCount and getView read the list directly from the
 * activity on every call, so setListActivity must run before the adapter is attached. Each grab
 * button carries an integer tag that encodes both a button type and the row position. onClick
 * decodes that tag and calls clickGrabOrder with the row index.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverOrderModel;

public class OrderTaxiForDriverListAdapter extends BaseAdapter implements
		OnClickListener {

	/**
	 * Holds the row's child views so that recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView startTime;
		TextView fromAddress;
		TextView toAddress;
		Button getOrderBtn;
		TextView ridername;
		TextView hasbeengrap;
		ImageView array;
	}

	/**
	 * Button type stored in the hundreds of the tag; it must equal BTN_GAP_VALUE / BTN_GAP_VALUE
	 * for grab buttons.
	 */
	private static final int GAP_ORDER_VALUE = 1;
	private static final int BTN_GAP_VALUE = 100;

	public OrderTaxiForDriverListAdapter() {
		super();
	}

	@Override
	public int getCount() {
		if (this.getListActivity().getOrderList() == null) {
			return 0;
		} else {
			return this.getListActivity().getOrderList().size();
		}
	}

	/**
	 * The adapter does not expose items or ids; rows are read from the activity's list by
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			view = this.getListActivity().getLayoutInflater().inflate(
					R.layout.order_taxi_for_driver_list_term, null);

			holder = new ViewHolder();
			holder.fromAddress = (TextView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_from_textview);
			holder.toAddress = (TextView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_to_textview);
			holder.ridername = (TextView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_name_textview);
			holder.startTime = (TextView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_time_textview);
			holder.getOrderBtn = (Button) view
					.findViewById(R.id.order_taxi_for_driver_list_term_grap);
			holder.hasbeengrap = (TextView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_has_grap);
			holder.array = (ImageView) view
					.findViewById(R.id.order_taxi_for_driver_list_term_array);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null entry leaves the recycled row showing its previous contents.
		OrderTaxiForDriverOrderModel orderModel = (OrderTaxiForDriverOrderModel) this.getListActivity()
				.getOrderList().get(position);
		if (orderModel != null) {
			holder.startTime.setText(orderModel.getReserveTime());
			holder.fromAddress.setText(orderModel.getFromAddress());
			// First and last names are joined with no separator.
			holder.ridername.setText(orderModel.getRiderFirstName()
					+ orderModel.getRiderLastName());
			holder.toAddress.setText(orderModel.getToAddress());
			holder.getOrderBtn.setOnClickListener(this);
			holder.getOrderBtn.setOnTouchListener(this.getListActivity());
			// Row 3 gets tag 103; the decode only yields type 1 while position stays below 100.
			holder.getOrderBtn.setTag(position + BTN_GAP_VALUE);
			// Both branches set all three views, because a recycled row may still hold the other
			// state. Only a created order shows the grab button and arrow; any other status shows
			// the already-grabbed label.
			if(!OrderTaxiConst.ORDER_TAXI_STATUS_CREATED.equals(orderModel.getStatus())) {
				holder.getOrderBtn.setVisibility(View.INVISIBLE);
				holder.hasbeengrap.setVisibility(View.VISIBLE);
				holder.array.setVisibility(View.INVISIBLE);
			} else {
				holder.getOrderBtn.setVisibility(View.VISIBLE);
				holder.hasbeengrap.setVisibility(View.INVISIBLE);
				holder.array.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	public OrderTaxiForDriverListActivity getListActivity() {
		return listActivity;
	}

	public void setListActivity(OrderTaxiForDriverListActivity detailActivity) {
		this.listActivity = detailActivity;
	}

	private OrderTaxiForDriverListActivity listActivity;

	@Override
	public void onClick(View view) {
		if (view instanceof Button) {
			// A Button without an Integer tag would throw here, so only grab buttons should use
			// this listener.
			int tag = (Integer) view.getTag();

			// tag holds the button type times BTN_GAP_VALUE plus the row index
			int gap = tag / BTN_GAP_VALUE;
			int realIndex = tag % BTN_GAP_VALUE;

			if (gap == GAP_ORDER_VALUE) {
				this.getListActivity().clickGrabOrder(realIndex);
			}
		}
	}
}
