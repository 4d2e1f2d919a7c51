/*
 * Form-post task for saving vehicle details, whose REQUEST_EVENT lets requestFinished route the
 * reply; all other work is DefaultFormPostRequestTask's.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class JoininThirdUpdateVehicleTask extends DefaultFormPostRequestTask{

	public final static String REQUEST_EVENT = "JoininThirdUpdateVehicleTask";
	public JoininThirdUpdateVehicleTask(String urlValue,
			Map<String, String> map, String requestE) {
		super(urlValue, map, requestE);
	}

}
