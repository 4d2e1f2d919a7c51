package com.symeza.symeza.cn_wuhuchuzuche.base;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * Request task for the log-off call. All request behaviour is inherited unchanged from
 * DefaultStringRequestTask.
 */
public class LogOffTask extends DefaultStringRequestTask {

    /**
     * Event name that identifies this task type.
     */
    public static final String REQUEST_EVENT = "LogOffTask";

    /**
     * @param urlValue 请求地址
     * @param map 调用端构造的请求参数
     * @param requestE 调用端生成的事件号
     * @param isGzip 是否使用gzip
     */
    public LogOffTask( String urlValue, Map<String, String> map, String requestE, boolean isGzip ) {
        super(urlValue, map, requestE, isGzip);
    }

}
