/*
 * Feeds the driver's order screen with one of two layouts: a single card for the driver's current
 * task, or one row per open order. The choice is made from the activity's hasTask flag every time
 * the flag is read. getCount, getItemViewType, getView and onClick all read hasTask, orderList and
 * taskModel straight from listActivity, so listActivity must be assigned before the list asks for
 * rows. Each button's tag carries an integer: encoded action and position on the task card, a bare
 * position on an order row. onClick reads that tag back to pick an activity callback, and onTouch
 * dims a button's background while it is pressed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverOrderModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.SymeZaNumberUtil;

/**
 * 
 * 司机端接单页面适配器
 * 
 */
public class OrderTaxiForDriverOrderListAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * 
	 * 接单列表里的viewHolder
	 * 
	 */
	static class ViewHolderForOrder {
		/** 乘客姓名 */
		TextView name;
		/** 订单金额 */
		TextView price;
		/** 出发时间 */
		TextView startTime;
		/** 起点地址 */
		TextView fromAddress;
		/** 目的地地址 */
		TextView toAddress;
		/** 订单发布时间 */
		TextView publishTime;
		/** 接单按钮 */
		Button getOrderBtn;

		// 下一站
		ImageView toImageView;
	}

	/**
	 * 
	 * 接单成功后view holder
	 * 
	 */
	static class ViewHolderForGrabedOrder {
		/** 确定接单按钮 */
		Button confirmBtn;
		/** 取消订单按钮 */
		Button cancelBtn;
		/** 已打乘客 */
		Button callRider;
		/** 重呼乘客 */
		Button recallBtn;
		/** 号码错误 */
		Button wrongNumberBtn;
		/** 信息错误 */
		Button wrongInfoBtn;
		/** 取消确认单 */
		Button cancelConfirmedOrderBtn;

		/** 乘客姓名 */
		TextView name;
		/** 订单金额 */
		TextView price;
		/** 出发时间 */
		TextView startTime;
		/** 起点地址 */
		TextView fromAddress;
		/** 目的地地址 */
		TextView toAddress;

		// 下一站
		ImageView toImageView;
	}

	/**
	 * Two types give the ListView two separate recycle pools, one per layout; getItemViewType must
	 * only return values below this count, which the constants 0 and 1 satisfy.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on the activity flag, not on position, so every row has the same
		// type at any moment; this dereferences listActivity without the null check getCount
		// makes.
		if (listActivity.hasTask) {
			return TASK_LIST_TYPE;
		} else {
			return ORDER_LIST_TYPE;
		}
	}

	/**
	 * With a task there is exactly one row even if taskModel is null, since getView then shows an
	 * empty card; without a task the row count follows orderList, and a null activity or list
	 * yields 0 rows.
	 */
	@Override
	public int getCount() {

		if (listActivity != null) {
			if (listActivity.hasTask) {
				return 1;
			} else {
				if (listActivity.orderList != null) {
					return listActivity.orderList.size();
				} else {
					return 0;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * No item objects or ids are exposed; getView reads its data directly from listActivity
	 * instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取View
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 根据有无任务显示不同的页面
		if (listActivity.hasTask) {

			ViewHolderForGrabedOrder v = null;

			// A recycled convertView only comes back for the same view type, so the cast of its
			// tag at the else branch matches the holder created here.
			if (convertView == null) {
				v = new ViewHolderForGrabedOrder();
				convertView = listActivity.getLayoutInflater().inflate(
						R.layout.order_taxi_for_driver_grabed_order_cell, null);
				v.confirmBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_confirm_btn);
				v.cancelBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_cancel_btn);
				v.recallBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_recall_btn);
				v.wrongNumberBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_wrong_number_btn);
				v.wrongInfoBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_wrong_info_btn);
				v.callRider = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_call_btn);
				v.cancelConfirmedOrderBtn = (Button) convertView.findViewById(R.id.order_taxi_for_driver_grabed_cancel_confirmed_btn);
				v.name = (TextView) convertView.findViewById(R.id.order_taxi_for_driver_order_name_label);
				v.price = (TextView) convertView.findViewById(R.id.order_taxi_for_driver_order_price_label);
				v.startTime = (TextView) convertView.findViewById(R.id.order_taxi_for_driver_order_start_time_label);
				v.fromAddress = (TextView) convertView.findViewById(R.id.order_taxi_for_driver_order_from_address);
				v.toAddress = (TextView) convertView.findViewById(R.id.order_taxi_for_driver_order_to_address);

				// Keeping the holder in the tag lets later binds of a recycled card skip every
				// findViewById lookup.
				convertView.setTag(v);

			} else {
				v = (ViewHolderForGrabedOrder) convertView.getTag();
			}

			// 添加点击监听器 200以上是取消接单
			v.cancelBtn.setTag(Integer.valueOf(position + CANCEL_BTN
					* BTN_GAP_VALUE));
			// The tag set above is position + code * 100; the task card is the only row, so
			// position is 0 and tags are 100 confirm, 200 cancel, 300 recall, 400 wrong number,
			// 500 wrong info, 600 call, 700 cancel confirmed. onClick divides by 100 to get the
			// code back. Listeners are reattached on every bind, and the adapter itself serves as
			// each button's listener.
			v.cancelBtn.setOnClickListener(this);
			v.cancelBtn.setOnTouchListener(this);

			// 接单
			v.confirmBtn.setTag(Integer.valueOf(position + CONFIRM_BTN
					* BTN_GAP_VALUE));
			v.confirmBtn.setOnClickListener(this);
			v.confirmBtn.setOnTouchListener(this);

			// 重呼乘客
			v.recallBtn.setTag(Integer.valueOf(position + RECALL_BTN
					* BTN_GAP_VALUE));
			v.recallBtn.setOnClickListener(this);
			v.recallBtn.setOnTouchListener(this);

			// 信息错误
			v.wrongInfoBtn.setTag(Integer.valueOf(position + WRONG_INFO_BTN
					* BTN_GAP_VALUE));
			v.wrongInfoBtn.setOnClickListener(this);
			v.wrongInfoBtn.setOnTouchListener(this);

			// 号码错误
			v.wrongNumberBtn.setTag(Integer.valueOf(position + WRONG_NUMBER_BTN
					* BTN_GAP_VALUE));
			v.wrongNumberBtn.setOnClickListener(this);
			v.wrongNumberBtn.setOnTouchListener(this);

			// 已打乘客
			v.callRider.setTag(Integer.valueOf(position + CALL_BTN
					* BTN_GAP_VALUE));
			v.callRider.setOnClickListener(this);
			v.callRider.setOnTouchListener(this);

			// 取消确认单
			v.cancelConfirmedOrderBtn.setTag(Integer.valueOf(position
					+ CANCEL_CONFIRM_ORDER_BTN * BTN_GAP_VALUE));
			v.cancelConfirmedOrderBtn.setOnClickListener(this);
			v.cancelConfirmedOrderBtn.setOnTouchListener(this);

			// Task details are bound only when a task model with a non-empty id exists; otherwise
			// the else branch hides the buttons and blanks the texts so a recycled card shows
			// nothing stale.
			if (listActivity.taskModel != null
					&& !StringUtil.isEmpty(listActivity.taskModel.getTaskID())) {
				String taskStatus = listActivity.taskModel.getTaskStatus();

				// 已经确认接单成功
				if ("1".equals(taskStatus)) {

					// Status "1" shows only the call and cancel-confirmed buttons; status "0"
					// shows the five buttons used before confirming; any other status leaves each
					// button's visibility as the previous bind or the layout left it.
					v.callRider.setVisibility(View.VISIBLE);
					v.cancelConfirmedOrderBtn.setVisibility(View.VISIBLE);

					v.cancelBtn.setVisibility(View.GONE);
					v.confirmBtn.setVisibility(View.GONE);
					v.wrongInfoBtn.setVisibility(View.GONE);
					v.wrongNumberBtn.setVisibility(View.GONE);
					v.recallBtn.setVisibility(View.GONE);
				} else if ("0".equals(taskStatus)) {// 等待司机确认接单

					v.callRider.setVisibility(View.GONE);
					v.cancelConfirmedOrderBtn.setVisibility(View.GONE);

					v.cancelBtn.setVisibility(View.VISIBLE);
					v.confirmBtn.setVisibility(View.VISIBLE);
					v.wrongInfoBtn.setVisibility(View.VISIBLE);
					v.wrongNumberBtn.setVisibility(View.VISIBLE);
					v.recallBtn.setVisibility(View.VISIBLE);
				}

				v.name.setText(listActivity.taskModel.getRiderFirstName() + " "
						+ listActivity.taskModel.getRiderLastName());

				// The price string passes through stringToDouble and then doubleToInt before it is
				// placed into the price format resource.
				String price = String.valueOf(SymeZaNumberUtil
						.doubleToInt(SymeZaNumberUtil
								.stringToDouble(listActivity.taskModel
										.getReserveTaxiIntentionPrice())));

				// 金额
				v.price.setText(listActivity.getResources().getString(
						R.string.arround_order_price_formatter, price));

				// 预约时间
				v.startTime
						.setText(listActivity.getResources()
								.getString(
										R.string.arround_order_start_time_formatter,
										listActivity.taskModel
												.getReserveTaxiReserveTime()));

				// 起点地址
				v.fromAddress.setText(listActivity.taskModel
						.getReserveTaxiFromAddress());

				// 终点地址
				v.toAddress.setText(listActivity.taskModel
						.getReserveTaxiToAddress());

			} else {
				// 取消接单
				v.cancelBtn.setVisibility(View.GONE);
				// 已打乘客
				v.callRider.setVisibility(View.GONE);
				// 接单
				v.confirmBtn.setVisibility(View.GONE);
				// 信息错误
				v.wrongInfoBtn.setVisibility(View.GONE);
				// 号码错误
				v.wrongNumberBtn.setVisibility(View.GONE);
				// 重呼乘客
				v.recallBtn.setVisibility(View.GONE);

				// Blank strings overwrite whatever a previous task left in this recycled card.
				v.fromAddress.setText("");
				v.toAddress.setText("");
				v.price.setText("");
				v.name.setText("");
				v.startTime.setText("");

			}

		} else {
			// 0是未接单
			ViewHolderForOrder v = null;

			// Order rows use the same inflate-once, reuse-the-holder pattern as the task card,
			// with their own layout and holder class.
			if (convertView == null) {
				convertView = listActivity.getLayoutInflater().inflate(
						R.layout.order_taxi_for_driver_order_cell,
						null);
				v = new ViewHolderForOrder();

				// 乘客姓名
				v.name = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_name_label);
				// 订单金额
				v.price = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_price_label);
				// 乘客出发时间
				v.startTime = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_start_time_label);
				// 订单起点
				v.fromAddress = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_from_address);
				// 订单终点
				v.toAddress = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_to_address);
				// 订单发布时间
				v.publishTime = (TextView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_publish_time);

				// 接单按钮
				v.getOrderBtn = (Button) convertView
						.findViewById(R.id.order_taxi_for_driver_order_grab_btn);

				// 下一站图标
				v.toImageView = (ImageView) convertView
						.findViewById(R.id.order_taxi_for_driver_order_to_image);

				convertView.setTag(v);
			} else {
				v = (ViewHolderForOrder) convertView.getTag();
			}

			// getCount bounds position by orderList's size, so this index is in range as long as
			// the list does not shrink before the ListView is notified.
			OrderTaxiForDriverOrderModel order = listActivity.orderList
					.get(position);

			// A null entry renders a blank row with the grab button INVISIBLE, which keeps its
			// layout space but blocks taps.
			if (order != null) {
				// The button is made visible again here because a recycled row may still carry
				// INVISIBLE from an earlier null or failed bind.
				v.getOrderBtn.setVisibility(View.VISIBLE);
				// Any exception while binding this order blanks the whole row, hides the grab
				// button and logs the exception's message.
				try {
					// 乘客名字
					v.name.setText(order.getRiderFirstName() + " "
							+ order.getRiderLastName());

					// 乘客意向金额
					String price = String.valueOf(SymeZaNumberUtil
							.doubleToInt(SymeZaNumberUtil.stringToDouble(order
									.getIntentionPrice())));

					v.price.setText(listActivity.getResources().getString(
							R.string.arround_order_price_formatter, price));

					// 预约时间
					v.startTime
							.setText(listActivity.getResources().getString(
									R.string.arround_order_start_time_formatter,
									order.getReserveTime()));

					v.fromAddress.setText(order.getFromAddress());

					v.toAddress.setText(order.getToAddress());

					// 发布时间
					v.publishTime
							.setText(listActivity.getResources()
									.getString(
											R.string.arround_order_publish_time_formatter,
											order.getPublishTime()));

					// 设置接单按钮的tag为当前position
					v.getOrderBtn.setTag(position);
					// The grab button's tag is the bare position, not position + code * 100;
					// onClick passes it unchanged to clickWantGrab when no task is active.
					v.getOrderBtn.setOnClickListener(this);
					v.getOrderBtn.setOnTouchListener(this);

				} catch (Exception e) {
					// 乘客名字
					v.name.setText("");

					v.price.setText("");

					// 预约时间
					v.startTime.setText("");

					v.fromAddress.setText("");

					v.toAddress.setText("");

					// 发布时间
					v.publishTime.setText("");

					// 设置接单按钮不显示
					v.getOrderBtn.setVisibility(View.INVISIBLE);

					Log.e(TAG, e.getMessage());

				}

			} else {

				// 乘客名字
				v.name.setText("");

				v.price.setText("");

				// 预约时间
				v.startTime.setText("");

				v.fromAddress.setText("");

				v.toAddress.setText("");

				// 发布时间
				v.publishTime.setText("");

				// 设置接单按钮不显示
				v.getOrderBtn.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * ACTION_DOWN sets background alpha to 150 (of 255); every other action, including move, up
	 * and cancel, restores 250. Returning false leaves the event unconsumed, so the click listener
	 * still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v instanceof Button) {
			Button btn = (Button) v;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn.getBackground().setAlpha(150);
			} else {
				btn.getBackground().setAlpha(250);
			}

			btn.invalidate();

		}

		return false;
	}

	@Override
	public void onClick(View v) {

		if (v instanceof Button) {

			// Every button the adapter registers gets an Integer tag in getView, so this unboxing
			// expects that tag to be present.
			int tagInt = (Integer) v.getTag();

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "" + tagInt);
			}

			// The branch follows hasTask at the moment of the click, not the value it had when the
			// tag was set.
			if (listActivity.hasTask) {

				// 1是确定接单 2是取消接单
				switch (tagInt / BTN_GAP_VALUE) {
				// Example: tag 300 / 100 = 3, RECALL_BTN, which dials the rider. Recall and call
				// both dial taskModel's rider phone. A code with no matching case does nothing.
				case CANCEL_BTN:// 取消接单
					listActivity.clickCancelOrderBtn();
					break;
				case CONFIRM_BTN:// 确定接单
					listActivity.clickConfirmOrder();
					break;
				case RECALL_BTN:// 重呼乘客
					listActivity.callToTarget(listActivity.taskModel
							.getRiderPhone());
					break;
				case WRONG_INFO_BTN:// 信息错误
					listActivity.clickWrongInfo();
					break;
				case WRONG_NUMBER_BTN:// 号码错误
					listActivity.clickWrongNumber();
					break;
				case CALL_BTN:// 已打乘客
					listActivity.callToTarget(listActivity.taskModel
							.getRiderPhone());
					break;
				case CANCEL_CONFIRM_ORDER_BTN:// 取消确认订单
					listActivity.clickCancelConfirmedOrder();
					break;
				}

			} else {// 点击order某个位置的接单

				// 按列表位置接单
				listActivity.clickWantGrab(tagInt);

			}

		}

	}

	/**
	 * Set from outside the adapter; getView, getItemViewType and onClick use it without a null
	 * check, so it must be assigned before the list is shown.
	 */
	public OrderTaxiForDriverOrderListActivity listActivity;

	/**
	 * Must equal the number of distinct values getItemViewType can return: ORDER_LIST_TYPE and
	 * TASK_LIST_TYPE.
	 */
	private static final int TYPE_MAX_COUNT = 2;

	private static final int ORDER_LIST_TYPE = 0;
	private static final int TASK_LIST_TYPE = 1;

	private static final String TAG = "OrderTaxiForDriverOrderListAdapter";

	/** 按钮tag的间隔值 */
	private static final int BTN_GAP_VALUE = 100;

	/** 确定接单 */
	private static final int CONFIRM_BTN = 1;
	/** 取消接单 */
	private static final int CANCEL_BTN = 2;
	/** 重呼乘客 */
	private static final int RECALL_BTN = 3;
	/** 号码错误 */
	private static final int WRONG_NUMBER_BTN = 4;
	/** 信息错误 */
	private static final int WRONG_INFO_BTN = 5;
	/** 已打号码 */
	private static final int CALL_BTN = 6;
	/** 取消确认订单 */
	private static final int CANCEL_CONFIRM_ORDER_BTN = 7;

}
