/*
 * Handles the periodic taxi auto-work alarm broadcast and decides whether to start
 * TaxiAutoworkService. Intents without the expected action are dropped. Processing also stops when
 * the in-memory user has type 1, which the log text calls a rider, or when the saved preferences
 * say autologin "n" with usertype "1". Only a stored usertype of "2" starts the service. Each
 * decision is reported through LogRequestService.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogRequestService;

public class TaxiAutoworkAlarmReceiever extends BroadcastReceiver {
    private String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "receieve taxi autowork alarm");
        }
        if (intent != null) {
            String intentAction = intent.getAction();
            if (StringUtil.isEmpty(intentAction)) {
                return;
            }
            
            Log.e(TAG, "receieve taxi autowork alarm");
            
            // The action must equal the string that TaxiReceiever puts on its repeating alarm
            // intent.
            if (!"com.symeza.symeza.cn_wuhuchuzuche.taxiautowork".equals(intentAction)) {
                return;
            }
            
            LogRequestService.sendLogRequest("TaxiAutoworkAlarmReceiever onReceive");
            
            // A logged-in user of type 1 ends processing before any preference is read.
            if (SymeZaUtil.userModel != null && SymeZaUtil.userModel.getUserType() == 1) {
                Log.e(TAG, "user model is not null");
                LogRequestService.sendLogRequest("TaxiAutoworkAlarmReceiever user model is not null and usertype is rider");
                return;
            }
            
            SharedPreferences sharedPre = context.getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
            // With no saved preferences these defaults hold: isAutologin "n" and usertype "1" are
            // not "y" and equal "1", so the check below returns.
            String isAutologin = "n";
            String usertype = String.valueOf(1);
            if (sharedPre != null) {
                isAutologin = sharedPre.getString("isAutologin", "n");
                usertype = sharedPre.getString("usertype", String.valueOf(1));
            }
            // This returns only when both conditions hold. For example, "y" with "1" passes here,
            // but it then fails the "2" test below, so no service is started.
            if (!"y".equals(isAutologin) && String.valueOf(1).equals(usertype)) {
                Log.e(TAG, "===============rider logout, then not auto login");
                LogRequestService.sendLogRequest("TaxiAutoworkAlarmReceiever rider logout, then not auto login");
                return;
            }
            
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "auto login : " + isAutologin + ", usertype : " + usertype);
            }
            
            if (StringUtil.isEmpty(usertype)) {
                return;
            }
            
            // Calling startService on a service that is already running delivers another
            // onStartCommand, so each alarm reruns the service's checks.
            if (String.valueOf(2).equals(usertype)) {
                if (SymeZaUtil.isDebug) {
                    Log.e(TAG,  "auto login : yes, usertype : " + usertype);
                }
                LogRequestService.sendLogRequest("TaxiAutoworkAlarmReceiever auto login : yes, usertype : " + usertype);
                Intent tmpIntent = new Intent(context, TaxiAutoworkService.class);
                context.startService(tmpIntent);
            }
            
        }
    }
}
