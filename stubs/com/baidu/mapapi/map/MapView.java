package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the Baidu map SDK (a renderer, not available here): a plain view that holds a
// BaiduMap recording what the app asks of it, and draws no tiles.
public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Ends the view's life with its screen's; there is no renderer here to release. */
	public void onDestroy() {
	}
}
