package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

/**
 * Logs reach android.util.Log only while SymeZaUtil.isDebug is true; otherwise they are dropped.
 */
public class SymeZaLog {

    public static void i(String tag, String msg) {
        if (SymeZaUtil.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (SymeZaUtil.isDebug) {
            Log.e(tag, msg);
        }
    }
}
