package com.symeza.symeza.cn_wuhuchuzuche.loading;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetPartnerTask extends DefaultStringRequestTask {
    /**
     * Event name to compare against the requestEvent a delegate receives for this task.
     */
    public static final String REQUEST_EVENT = "GetPartnerTask";

    // the partner request is always sent uncompressed, whatever isGzip says
    public GetPartnerTask(String urlValue, Map<String, String> map, String requestEvent, boolean isGzip) {
        super(urlValue, map, requestEvent, false);
    }
}
