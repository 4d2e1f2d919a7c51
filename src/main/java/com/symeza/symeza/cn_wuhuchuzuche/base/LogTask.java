/*
 * A request task tagged with the LogTask event name. It passes the URL, parameters, event number
 * and gzip flag to DefaultStringRequestTask without change.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class LogTask extends DefaultStringRequestTask
{
    public static final String LOGTASK_REQUESTEVENT = "LogTask";

    public LogTask(String urlValue, Map<String, String> map, String requestE, boolean isGzip)
    {
        super(urlValue, map, requestE, isGzip);
    }
}
