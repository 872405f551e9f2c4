// Stand-in for the Tencent map SDK (a map renderer, not served): a marker that is never shown.
package com.tencent.mapsdk.raster.model;

public class Marker {

	public void showInfoWindow() {
	}
}
