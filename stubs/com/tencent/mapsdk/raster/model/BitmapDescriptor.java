// Stand-in for the Tencent map SDK (a map renderer, not served): a marker icon with no image.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
