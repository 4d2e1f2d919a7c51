// Stand-in for the Baidu Map SDK's MKTransitRouteResult (a search result type; this stand-in never produces one).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
