/*
 * No logic of its own: URL, headers, event name and gzip flag go to DefaultStringRequestTask, with
 * REQUEST_EVENT as this task's event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 获取打车任务信息
 * 
 *
 */
public class RealTimeRiderGetTaskInfoTask extends DefaultStringRequestTask{

    public static final String REQUEST_EVENT = "RealTimeRiderGetTaskInfoTask";
    
    public RealTimeRiderGetTaskInfoTask(String vUrl, Map<String, String> vHeader, String vRequestEvent,
            boolean isSgzipEnable) {
        super(vUrl, vHeader, vRequestEvent, isSgzipEnable);
    }
}
