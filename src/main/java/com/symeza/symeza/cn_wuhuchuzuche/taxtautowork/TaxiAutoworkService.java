/*
 * Decides, on each start, whether to trigger an automatic login for the saved account inside a
 * configured daily work window. startService runs its checks in order. It stops on location-loop
 * activity within the last two minutes. It then needs credentials from SymeZaDaoHelper and a
 * "czcawf" settings file that belongs to this user, is under a day old and is marked valid. A
 * stale or foreign file sends an update-setting broadcast instead. Otherwise the window goes into
 * TaxiAutoWorkStaticValue, and if now falls inside it, the pre-auto-login broadcast is sent.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogRequestService;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class TaxiAutoworkService extends Service{
    private String TAG = TaxiAutoworkService.class.getSimpleName();

    /**
     * Returned by onBind. Its getService is package-private, so only classes in this package can
     * reach the service instance through it.
     */
    private TaxiAutoworkServiceBinder myBinder = new TaxiAutoworkServiceBinder();
    
    /**
     * These public static flags are only read in this class. While either one is true, no new
     * pre-auto-login broadcast is sent.
     */
    public static boolean isPreAutoLogin = false;
    public static boolean isRealAutoLogin = false;
    
    /**
     * While true, a settings update that is due sends no broadcast, yet the check still ends
     * without a login attempt.
     */
    public static boolean isGetTaxiSetting = false;
    public SymeZaDaoHelper dao;

    @Override
    public void onCreate() {
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "TaxiAutoworkService onCreate");
        }
        // This field helper is closed in endService. startService opens and closes its own
        // separate local helper.
        dao = new SymeZaDaoHelper(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        this.endService();
        if (SymeZaUtil.isDebug) {
            Log.v(TAG, "TaxiAutoworkService onDestroy");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startService();
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // unused here, so a redelivered null intent does no harm.
        return START_STICKY;
    }

    public void startService() {
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "TaxiAutoworkService startService");
        }
        
        // Two-minute guard: if the background location loop ran within the last 120000 ms, for
        // example 90 s ago, the auto-work check is skipped.
        long backgroundLastTime = StaticUtil.lastTimeOfUpdateLocationLoopExecute;
        if (120000L >= new Date().getTime() - backgroundLastTime) {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "have background work");
            }
            LogRequestService.sendLogRequest("TaxiAutoworkService have background work");
            return;
        }
        
        // The same 120000 ms guard, applied to the autowork location loop.
        long autoworkLastTime = StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute;
        if (120000L >= new Date().getTime() - autoworkLastTime) {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "have autowork work");
            }
            LogRequestService.sendLogRequest("TaxiAutoworkService have autowork work");
            return;
        }
        
        SharedPreferences sharedPre = this.getApplicationContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);

        String isAutologin = sharedPre.getString("isAutologin", "n");
        // The default "1" parses to 1 ms after the epoch, which is before any window start, so a
        // missing logout time counts as outside the window.
        String lastLogoutTimeStr = sharedPre.getString("lastlogouttime", "1");

        boolean isGotoFileUpdate = true;

        // This local shadows the dao field and is closed right after the user info is read.
        SymeZaDaoHelper dao = new SymeZaDaoHelper(this.getApplicationContext());
        Map<String, String> userAuth = dao.getUserInfo();

        if (userAuth == null || StringUtil.isEmpty(userAuth.get("userName"))
                || StringUtil.isEmpty(userAuth.get("password"))) {
            isGotoFileUpdate = false;
        }

        dao.close();
        
        if (!isGotoFileUpdate) {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "no user email on device");
            }
            LogRequestService.sendLogRequest("TaxiAutoworkService no user email on device");
            return;
        }

        String username = userAuth.get("userName");
        String pw = userAuth.get("password");
        
        SharedPreferences sharedPreForTaxiAutoWork = this.getApplicationContext().getSharedPreferences("czcawf", Context.MODE_PRIVATE);
        if (sharedPreForTaxiAutoWork == null) {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "no TAXI_AUTO_WORK_FILE_KEY file");
            }
            LogRequestService.sendLogRequest("TaxiAutoworkService no TAXI_AUTO_WORK_FILE_KEY file");
            return;
        }
        
        // The default "1" fails the match below for any other user name, so a missing file owner
        // forces an update.
        String usernameForWorkFile = sharedPreForTaxiAutoWork.getString("username", "1");
        // The credentials are published before the file checks, so they are set even when an
        // update broadcast follows.
        TaxiAutoWorkStaticValue.userEmail = username;
        TaxiAutoWorkStaticValue.userM = pw;
        // From here on the variable means "settings file needs update".
        isGotoFileUpdate = false;
        
        if (username.equals(usernameForWorkFile)) {
            String lastUpdateFileTime = sharedPreForTaxiAutoWork.getString("itemupdatetime", "1");
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "setting file update time : " + lastUpdateFileTime);
            }
            if (StringUtil.isEmpty(lastUpdateFileTime)) {
                isGotoFileUpdate = true;
            } else {
                try {
                    long lastUpdateFileTimeLong = Long.valueOf(lastUpdateFileTime);
                    // 24 * 60 * 60 * 1000 = 86400000 ms. A file updated 25 hours ago is stale, and
                    // so is the default "1", read as 1 ms.
                    if (new Date().getTime() - lastUpdateFileTimeLong >= 24 * 60 * 60 * 1000) {
                        isGotoFileUpdate = true;
                        if (SymeZaUtil.isDebug) {
                            Log.e(TAG, "setting file wi ll update");
                        }
                    } else {
                        // A fresh file whose itemvalidate is not "true" returns with neither an
                        // update broadcast nor a login.
                        String isValidate = sharedPreForTaxiAutoWork.getString("itemvalidate", "1");
                        if (!"true".equals(isValidate)) {
                            return;
                        }

                        String startTimeStr = sharedPreForTaxiAutoWork.getString("items", "08:00");
                        String endTimeStr = sharedPreForTaxiAutoWork.getString("iteme", "16:00");
                        
                        if (SymeZaUtil.isDebug) {
                            // Debug builds always use 18:00 as the end time, whatever is stored.
                            endTimeStr = "18:00";
                        }
                        
                        if (StringUtil.isEmpty(startTimeStr) || StringUtil.isEmpty(endTimeStr)) {
                            isGotoFileUpdate = true;
                        } else {
                            // Parsing gives a date in 1970, and only its hour and minute are used.
                            // A malformed string throws, which the catch below turns into an
                            // update request.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date startTime = sdf.parse(startTimeStr);
                            Date endTime = sdf.parse(endTimeStr);

                            int startHour = startTime.getHours();
                            int startMin = startTime.getMinutes();
                            int endHour = endTime.getHours();
                            int endMin = endTime.getMinutes();

                            // a work time ending at or before its start hour runs into the next day
                            boolean isCrossDay = startHour >= endHour;

                            // Only hour and minute are set, so seconds and milliseconds come from
                            // the current time. Example: 22:00–06:00 gives start today 22:00 and
                            // end tomorrow 06:00, or before 06:00 start yesterday 22:00 and end
                            // today 06:00.
                            Calendar cal = Calendar.getInstance();
                            // Equal hours also count as crossing the day: 08:00–08:30 gives
                            // isCrossDay true.
                            Calendar rightNowCal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, startHour);
                            cal.set(Calendar.MINUTE, startMin);
                            TaxiAutoWorkStaticValue.startTime = cal.getTime();

                            if (isCrossDay) {
                                rightNowCal.set(Calendar.HOUR_OF_DAY, endHour);
                                rightNowCal.set(Calendar.MINUTE, endMin);
                                // If now is already at or past today's end time, the end moves to
                                // tomorrow even before today's start. For example, 22:00–06:00 at
                                // 12:00 gives start today 22:00, end tomorrow 06:00, so now is
                                // outside.
                                if (rightNowCal.after(Calendar.getInstance())) {
                                    cal.add(Calendar.DATE, -1);
                                    TaxiAutoWorkStaticValue.startTime = cal.getTime();
                                } else {
                                    rightNowCal.add(Calendar.DATE, 1);
                                }
                            } else {
                                // Same-day window, for example 08:00–16:00 both today. At 17:00
                                // the window has already passed.
                                rightNowCal.set(Calendar.HOUR_OF_DAY, endHour);
                                rightNowCal.set(Calendar.MINUTE, endMin);
                            }
                            TaxiAutoWorkStaticValue.endTime = rightNowCal.getTime();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "will get taxi auto work setting file. For : " + e.getMessage());
                    // Any failure while parsing the update time or the work times falls back to
                    // requesting a fresh settings file.
                    isGotoFileUpdate = true;
                }
            }
        } else {
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "file is not for this user");
            }
            // The file belongs to another user name, so it must be fetched again.
            isGotoFileUpdate = true;
        }

        if (isGotoFileUpdate) {
            // The method returns whether or not the broadcast is sent, so no login is tried until
            // the settings are fresh.
            if (!TaxiAutoworkService.isGetTaxiSetting) {
                if (SymeZaUtil.isDebug) {
                    Log.e(TAG, "send update file broadcase");
                }
                Intent tmpIntent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.taxiupdatesetting.action");
                this.sendBroadcast(tmpIntent);
                LogRequestService.sendLogRequest("TaxiAutoworkService send update file broadcase");
            }
            return;
        }

        if (TaxiAutoWorkStaticValue.startTime  != null
                && TaxiAutoWorkStaticValue.endTime != null) {

            // Stays true when autologin is "y", so the logout time is then ignored. For example,
            // with a 08:00–16:00 window, a logout at 10:00 sets it false and blocks the login.
            boolean isTodayLogout = true;

            if (!"y".equals(isAutologin)) {
                if (StringUtil.isEmpty(lastLogoutTimeStr)) {
                    isTodayLogout = true;
                } else {
                    try {
                        // An unparseable stored value lands in the catch and counts as outside the
                        // window.
                        long milliSecond = Long.valueOf(lastLogoutTimeStr);
                        Date logoutTime = new Date(milliSecond);
                        if (logoutTime == null){
                            isTodayLogout = true;
                        } else {
                            if (logoutTime.after(TaxiAutoWorkStaticValue.startTime)
                                    && logoutTime.before(TaxiAutoWorkStaticValue.endTime)){
                                isTodayLogout = false;
                                if (SymeZaUtil.isDebug) {
                                    Log.e(TAG, "logout time in work time");
                                }
                                LogRequestService.sendLogRequest("TaxiAutoworkService logout time in work time");
                            } else {
                                isTodayLogout = true;
                            }
                        }
                    } catch (Exception e) {
                        isTodayLogout = true;
                    }
                }
            }

            // False means the user logged out inside today's window, so the outcome is only
            // logged.
            if (!isTodayLogout) {
                if (SymeZaUtil.isDebug) {
                    Log.e(TAG, "logout today");
                }
                LogRequestService.sendLogRequest("TaxiAutoworkService logout today");
            } else {
                boolean isTimeInLimit = false;
                Calendar c = Calendar.getInstance();
                Date nowTime = c.getTime();
                // Now must be strictly after the start and strictly before the end; both edges
                // count as outside.
                if (nowTime.after(TaxiAutoWorkStaticValue.startTime)){
                    if(nowTime.before(TaxiAutoWorkStaticValue.endTime)){
                        isTimeInLimit = true;
                    }else{
                        Log.e(TAG, "time outline");
                    }
                }else{
                    Log.e(TAG, "time outline");
                }

                if(isTimeInLimit){
                    if(!isPreAutoLogin && !isRealAutoLogin){
                        if (SymeZaUtil.isDebug) {
                            Log.e(TAG, "send auto login broadcase");
                        }
                        Intent tmpIntent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.taxipreautologin.action");
                        // The intent carries FLAG_ACTIVITY_NEW_TASK only on API levels above 7.
                        if (Build.VERSION.SDK_INT > 7) {
                            tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        this.sendBroadcast(tmpIntent);
                        LogRequestService.sendLogRequest("TaxiAutoworkService send auto login broadcase");
                    } else {
                        LogRequestService.sendLogRequest("TaxiAutoworkService isPreAutoLogin now");
                    }
                } else {
                    LogRequestService.sendLogRequest("TaxiAutoworkService time outline");
                }
            }
        } else {

            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "no start time or end time");
            }

            LogRequestService.sendLogRequest("TaxiAutoworkService no start time or end time");
        }
    }

    /**
     * Called from onDestroy. Nulling dao after closing it makes a second call do nothing.
     */
    public void endService(){
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "TaxiAutoworkService endService");
        }
        if (this.dao != null) {
            this.dao.close();
            this.dao = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.myBinder;
    }

    public class TaxiAutoworkServiceBinder extends Binder {
        TaxiAutoworkService getService() {
          return TaxiAutoworkService.this;
        }
    }

}
