/*
 * Request task that passes URL, parameter map, request event and gzip flag directly to
 * DefaultStringRequestTask and offers REQUEST_EVENT, set to the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetUserRentcarInfoTask extends DefaultStringRequestTask {
    public static final String REQUEST_EVENT = "GetUserRentcarInfoTask";
    public GetUserRentcarInfoTask(String urlValue, Map<String, String> parameter, String requestEvent, boolean useGzip) {
        super(urlValue, parameter, requestEvent, useGzip);
    }
}
