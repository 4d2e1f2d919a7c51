/*
 * Holds a static package-size counter and a static entry point that takes one log string.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

public class LogRequestService
{
    public static int mPackageSize = 0;

    public LogRequestService()
    {
    }

    public static void sendLogRequest(String logstring)
    {
    }
}
