/*
 * AsyncTask with Object type parameters that holds a public HttpRequestDelegate.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.os.AsyncTask;

public abstract class BaseTask  extends AsyncTask<Object, Object, Object>{
	public HttpRequestDelegate delegate;
}
