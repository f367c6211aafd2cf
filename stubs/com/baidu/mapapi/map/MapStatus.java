package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's map status: where the map is centred and how far it is zoomed.
public class MapStatus {
	public final LatLng target;
	public final float zoom;

	public MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
