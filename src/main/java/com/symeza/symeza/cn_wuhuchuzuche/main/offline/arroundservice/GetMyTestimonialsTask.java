/*
 * Request task that hands its URL, parameters, request event and gzip flag straight to
 * DefaultStringRequestTask, and defines REQUEST_TASK holding the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetMyTestimonialsTask extends DefaultStringRequestTask {
    public static final String REQUEST_TASK = "GetMyTestimonialsTask";
    public GetMyTestimonialsTask(String urlValue, Map<String, String> parameter, String requestEvent, boolean useGzip) {
        super(urlValue, parameter, requestEvent, useGzip);
    }
}
