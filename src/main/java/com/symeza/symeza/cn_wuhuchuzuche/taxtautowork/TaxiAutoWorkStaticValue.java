/*
 * Process-wide static holders for the auto-work user credentials, which start blank, and the
 * computed work-time window.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import java.util.Date;

public class TaxiAutoWorkStaticValue {
    public static String userEmail;
    public static String userM;
    static {
        userEmail = "";
        userM = "";
    }
    
    public static Date startTime;
    public static Date endTime;
    
}
