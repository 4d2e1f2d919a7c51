/*
 * Copies the province and city from the shared address model (Content.myAddressModel) into a
 * private preferences file whenever any broadcast arrives. The intent's contents are never read.
 * Both values must be non-empty or nothing is written, so a half-known location never overwrites
 * the last saved pair.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

public class LocationUpdateBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG  = "LocationUpdateBroadcastReceiver";

    /**
     * Name of the preferences file. Code that reads the saved pair must use this name and the two
     * keys below.
     */
    public static final String  PROVINCE_AND_CITY_SHARED_PREFERENCE = "PROVINCE_AND_CITY_SHARED_PREFERENCE";

    public static final String  KEY_PROVINCE                        = "province";

    public static final String  KEY_CITY                            = "city";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String province
            = Content.myAddressModel.province;
        String city
            = Content.myAddressModel.city;

        if (SymeZaUtil.isDebug)
        {
            Log.i(TAG, "provice and city : " + province + " " + city);
        }

        // If either value is empty, the previously saved pair stays as it is.
        if (!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city))
        {
            try
            {
                SharedPreferences sp = context.getSharedPreferences(
                    PROVINCE_AND_CITY_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE);
                if (sp != null)
                {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(KEY_PROVINCE, province);
                    editor.putString(KEY_CITY, city);
                    // commit() stores both keys as one edit and writes before it returns, so no
                    // reader sees a new province paired with an old city.
                    editor.commit();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
