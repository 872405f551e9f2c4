// Stand-in for the Tencent map SDK (a map renderer, not served): gesture settings, accepted and ignored.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
