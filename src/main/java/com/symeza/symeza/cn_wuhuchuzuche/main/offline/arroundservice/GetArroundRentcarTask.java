/*
 * Request task that passes its URL, parameter map, request event and gzip flag unchanged to
 * DefaultStringRequestTask, and exposes REQUEST_EVENT, which holds the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetArroundRentcarTask extends DefaultStringRequestTask {
    public static final String REQUEST_EVENT = "GetArroundRentcarTask";
    public GetArroundRentcarTask(String urlValue, Map<String, String> parameter, String requestEvent, boolean useGzip) {
        super(urlValue, parameter, requestEvent, useGzip);
    }
}
