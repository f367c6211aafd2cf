package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's overlay: something BaiduMap.addOverlay put on the map.
public class Overlay {
	private int zIndex;

	Overlay() {
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
}
