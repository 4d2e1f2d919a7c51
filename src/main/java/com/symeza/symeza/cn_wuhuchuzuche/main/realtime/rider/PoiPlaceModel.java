package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

/**
 * 封装优化poi功能 地图poi覆盖物数据model
 *
 */
public class PoiPlaceModel {
    public String mTitle;          // poi标题
    public String mSubTitle;       // poi子标题
    /**
     * Latitude and longitude are not range-checked, and 0 cannot be told apart from an unset
     * value.
     */
    public double mLatitude;       // poi纬度
    public double mLongitude;      // poi经度
}
