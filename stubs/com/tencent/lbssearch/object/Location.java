// Stand-in for the Tencent place search client (a geocoding server, not served): a point to search at.
package com.tencent.lbssearch.object;

public class Location {

	private float lat;
	private float lng;

	public Location lat(float lat) {
		this.lat = lat;
		return this;
	}

	public Location lng(float lng) {
		this.lng = lng;
		return this;
	}
}
