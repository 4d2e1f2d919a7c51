/*
 * Loads one page of reservation history, using the request and parsing of HistoryListTask. It adds
 * reserveID and intentionPrice to each record and always hides the unrated-records tip.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreCreditAndHitoryActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取预约拼车记录（司机或乘客）的一页，解析后填入列表
 */
public class GetCarpoolHistoryTask extends HistoryListTask {

	public GetCarpoolHistoryTask() {
		super("/mobileapp/queryMyReserveTaxiHistoryList.do",
				MoreCreditAndHitoryActivity.CARPOOL_DRIVER_TYPE);
	}

	@Override
	protected void readTag(HistoryModel his, String name, XmlPullParser parser) throws Exception {
		// Elements outside a History element hold nothing this list uses, so they are skipped
		// instead of read into a record.
		if (his == null) {
			return;
		}
		if ("reserveID".equals(name)) {
			his.setReserveID(parser.nextText());
		} else if ("intentionPrice".equals(name)) {
			his.setIntentionPrice(parser.nextText());
		}
	}

	@Override
	protected void showTip() {
		// 预约记录没有未评价提示
		listActivity.getLayout().setVisibility(View.GONE);
	}
}
