/*
 * Holds four public boolean flags, each initialized to true, with no behavior of its own.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

public class RequestesStatusModul {
	
	public boolean appointDataReturned = true;
	public boolean notAppointDataReturned = true;
	public boolean notConnectedDataReturned = true;
	public boolean wrongNumberDataReturned = true;

}
