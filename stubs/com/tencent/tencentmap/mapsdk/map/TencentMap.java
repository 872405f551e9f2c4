// Stand-in for the Tencent map SDK (a map renderer, not served): centre, zoom and markers are accepted and not drawn.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class TencentMap {

	public void setCenter(LatLng center) {
	}

	public void setZoom(int zoom) {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}
}
