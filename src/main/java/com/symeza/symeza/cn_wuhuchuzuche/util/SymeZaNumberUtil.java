/*
 * stringToDouble returns 0 and logs the message when parsing fails, for example on null or abc.
 * doubleToInt truncates toward zero, so -2.7 gives -2.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.util.Log;

public class SymeZaNumberUtil {

    private static final String TAG = "NumberUtil";

    /**
     * string to double
     */
    public static double stringToDouble(String stringDouble) {
        double doubleValue = 0;
        try {
            doubleValue = Double.valueOf(stringDouble);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return doubleValue;
    }

    /**
     * convert double to int
     */
    public static int doubleToInt(double doubleValue) {
        return (int) doubleValue;
    }
}
