// Stand-in for the Baidu Map SDK's MKGeneralListener (engine state callbacks).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
