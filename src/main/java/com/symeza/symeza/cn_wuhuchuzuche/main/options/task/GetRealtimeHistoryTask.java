/*
 * Loads one page of realtime ride history through HistoryListTask and adds the rating status and
 * score fields to each record. It also reads the page-level unRateTimes count. Once the list is
 * filled, it passes that count to the activity and shows the unrated tip only when the count is
 * above zero.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreCreditAndHitoryActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取实时乘车记录（司机或乘客）的一页，解析后填入列表
 */
public class GetRealtimeHistoryTask extends HistoryListTask {

	/**
	 * Starts empty and stays empty when the reply has no unRateTimes element.
	 */
	private String unRateTimes = "";

	public GetRealtimeHistoryTask() {
		super("/mobileapp/queryMyRideTaskHistoryList.do",
				MoreCreditAndHitoryActivity.REALTIME_DRIVER_TYPE);
	}

	@Override
	protected void readTag(HistoryModel his, String name, XmlPullParser parser) throws Exception {
		// This test comes before the null check so the count is read wherever it appears, inside
		// or outside a History element.
		if ("unRateTimes".equals(name)) {
			unRateTimes = parser.nextText();
		} else if (his == null) {
			return;
		} else if ("driverRateStatus".equals(name)) {
			his.setDriverRateStatus(parser.nextText());
		} else if ("riderRateStatus".equals(name)) {
			his.setRiderRateStatus(parser.nextText());
		} else if ("riderScore".equals(name)) {
			his.setRiderScore(parser.nextText());
		} else if ("driverScore".equals(name)) {
			his.setDriverScore(parser.nextText());
		}
	}

	@Override
	protected void showTip() {
		listActivity.setUnRateTimes(unRateTimes);
		// 有未评价的记录时显示提示
		if (SymeZaUtil.stringToInt(unRateTimes) > 0) {
			listActivity.getNoevaluatetimes().setText(String.format(
					listActivity.getResources().getString(R.string.more_history_list_no_evaluate), unRateTimes));
			listActivity.getLayout().setVisibility(View.VISIBLE);
		} else {
			listActivity.getLayout().setVisibility(View.GONE);
		}
	}
}
