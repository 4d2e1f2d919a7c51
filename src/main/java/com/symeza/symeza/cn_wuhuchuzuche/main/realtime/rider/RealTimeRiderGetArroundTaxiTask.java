/*
 * Only forwards URL, header map, event name and gzip flag to DefaultStringRequestTask;
 * REQUEST_EVENT is the event name callers can pass for this request.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 获取打车用户周边taxi信息task
 * 
 * 
 */
public class RealTimeRiderGetArroundTaxiTask extends DefaultStringRequestTask {

    public static final String REQUEST_EVENT = "RealTimeRiderGetArroundTaxiTask";
    
    public RealTimeRiderGetArroundTaxiTask(String vUrl, Map<String, String> vHeader, String vRequestEvent,
            boolean isSgzipEnable) {
        super(vUrl, vHeader, vRequestEvent, isSgzipEnable);
    }

}
