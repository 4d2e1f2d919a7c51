/*
 * A Service with no work of its own; onBind returns null, so it can be started but never bound.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * 后台service，由SymeZa启动，不可绑定
 */
public class BackgroundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
