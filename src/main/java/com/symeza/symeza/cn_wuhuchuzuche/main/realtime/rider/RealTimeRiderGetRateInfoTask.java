/*
 * The constructor passes its four arguments unchanged to DefaultStringRequestTask, and the class
 * adds only the REQUEST_EVENT name constant.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 获取打车费率任务
 *
 */
public class RealTimeRiderGetRateInfoTask  extends DefaultStringRequestTask {

    public static final String REQUEST_EVENT = "RealTimeRiderGetRateInfoTask";
    
    public RealTimeRiderGetRateInfoTask(String vUrl, Map<String, String> vHeader, String vRequestEvent,
            boolean isSgzipEnable) {
        super(vUrl, vHeader, vRequestEvent, isSgzipEnable);
    }

}
