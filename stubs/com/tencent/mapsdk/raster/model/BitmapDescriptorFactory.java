// Stand-in for the Tencent map SDK (a map renderer, not served): gives the default marker icon.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}
}
