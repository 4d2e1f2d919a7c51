/*
 * Reacts to screen-on and screen-off broadcasts by scheduling a repeating wake-up alarm that fires
 * the taxi auto-work broadcast checked by TaxiAutoworkAlarmReceiever. StaticUtil.amForTaxi also
 * serves as the "already scheduled" marker, so scheduling happens once per process.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class TaxiReceiever extends BroadcastReceiver {

    private static final String TAG = TaxiReceiever.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent != null) {
            String action = intent.getAction();
            // Any other action, or an empty one, is ignored.
            if (StringUtil.isEmpty(action)
                    || (!Intent.ACTION_SCREEN_OFF.equals(action)
                            && !Intent.ACTION_SCREEN_ON.equals(action))) {
                return;
            }
            
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "TaxiReceiever onReceive");
            }
            
            initAlarm(context);
        }
        
    }

    private void initAlarm(Context context) {

        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "TaxiReceiever initAlarm");
        }
        
        // The marker is never cleared here, so later screen events do not reschedule while the
        // process keeps the value.
        if (StaticUtil.amForTaxi == null) {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "TaxiReceiever initAlarm");
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            StaticUtil.amForTaxi = am;
            Intent intent1 = new Intent("com.symeza.symeza.cn_wuhuchuzuche.taxiautowork");
            // FLAG_CANCEL_CURRENT cancels any matching pending intent before creating a new one,
            // so only this sender stays active.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                    intent1, PendingIntent.FLAG_CANCEL_CURRENT);
            // With RTC_WAKEUP, 120000 is an absolute time two minutes after the epoch, already in
            // the past, so the first alarm fires at once. It then repeats every 300000 ms, that is
            // five minutes.
            am.setRepeating(AlarmManager.RTC_WAKEUP, 2 * 60 * 1000, 300000L, sender);
        }

    }
    

}
