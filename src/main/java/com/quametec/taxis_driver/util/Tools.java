package com.quametec.taxis_driver.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class Tools {
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pulls the list down as a finger would, so that its OnRefreshListener2.onPullDownToRefresh
	 * runs: a short move starts the pull, a long one passes the header, and the release refreshes.
	 */
	public static void doPullDown(PullToRefreshBase<?> view) {
		float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		long now = SystemClock.uptimeMillis();
		view.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, slop + 1, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, slop + 2, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 10000, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10000, 0));
	}
}
