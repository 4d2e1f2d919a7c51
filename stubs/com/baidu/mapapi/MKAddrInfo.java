// Stand-in for the Baidu Map SDK's MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}
