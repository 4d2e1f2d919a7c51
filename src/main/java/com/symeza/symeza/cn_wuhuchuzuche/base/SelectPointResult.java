/*
 * Three static fields hold a latitude, longitude and name that any class can read.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

public class SelectPointResult {
	public static double latitude;
	public static double longitude;
	public static String addName;
}
