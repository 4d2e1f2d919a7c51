// Stand-in for the Baidu Map SDK's MKWalkingRouteResult (a search result type; this stand-in never produces one).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
