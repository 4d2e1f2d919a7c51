/*
 * Request task whose constructor forwards URL, parameter map, request event and gzip flag to
 * DefaultStringRequestTask unchanged; REQUEST_EVENT holds the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetUserInsteadInfoTask extends DefaultStringRequestTask {
    public static final String REQUEST_EVENT = "GetUserInsteadInfoTask";
    public GetUserInsteadInfoTask(String urlValue, Map<String, String> parameter, String requestEvent, boolean useGzip) {
        super(urlValue, parameter, requestEvent, useGzip);
    }
}
