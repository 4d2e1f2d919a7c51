/*
 * Request task for the rider's rating of a driver; it passes its arguments to
 * DefaultStringRequestTask, and REQUEST_EVENT is the event name the rating activity matches on
 * reply.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/*
 * 乘客对司机进行评价
 * */
public class RealTimeRiderRateForDriverTask extends DefaultStringRequestTask {

	public RealTimeRiderRateForDriverTask(String urlValue,
			Map<String, String> paramMap, String requestE, boolean isgzip) {
		super(urlValue, paramMap, requestE, isgzip);
	}

	public static final String REQUEST_EVENT = "RealTimeRiderRateForDriverTask";
}
