package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's marker image: it only keeps the drawable resource id.
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
