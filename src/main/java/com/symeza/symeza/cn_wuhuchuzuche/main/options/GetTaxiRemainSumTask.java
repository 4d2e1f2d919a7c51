/*
 * Balance query request that hands its URL, parameters, event name and gzip flag unchanged to the
 * default string task.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 查询余额的请求任务
 * 
 *
 */
public class GetTaxiRemainSumTask extends DefaultStringRequestTask {
    /**
     * Event name that callers can pass as requestEvent.
     */
    public static final String REQUEST_EVENT = "GetTaxiRemainSumTask";

    public GetTaxiRemainSumTask(String url, Map<String, String> requestParams,
            String requestEvent, boolean isGzip) {
        super(url, requestParams, requestEvent, isGzip);
    }
}
