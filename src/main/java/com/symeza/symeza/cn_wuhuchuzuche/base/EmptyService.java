/*
 * A started Android service with no behaviour; its onBind returns null, so clients cannot bind to
 * it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * 空代码service，没有内容
 */

public class EmptyService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
