/*
 * Static holder that passes the chosen place's coordinates, name and screen title between screens.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

public class SelectPlaceByMoveMapUtil
{
    
    public static double mLatitude;
    
    public static double mLongitude;
    
    public static String placeName;
    
    public static String title;

}
