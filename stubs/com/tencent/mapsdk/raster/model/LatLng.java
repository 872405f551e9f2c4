// Stand-in for the Tencent map SDK (a map renderer, not served): a map point.
package com.tencent.mapsdk.raster.model;

public class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
