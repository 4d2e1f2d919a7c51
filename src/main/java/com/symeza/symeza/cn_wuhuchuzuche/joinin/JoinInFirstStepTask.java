/*
 * Form-POST task for the first sign-up step; it only defines REQUEST_EVENT, which the activity
 * passes in and matches in requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class JoinInFirstStepTask extends DefaultFormPostRequestTask {
   public static final String REQUEST_EVENT = "JoinInFirstStepTask";
   public JoinInFirstStepTask(String urlValue, Map<String,String> map, String requestE){  
   	   super(urlValue, map, requestE);
   }
}
