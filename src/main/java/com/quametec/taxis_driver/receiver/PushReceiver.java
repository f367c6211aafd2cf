/*
 * Acts only on JPush custom-message broadcasts. It parses the extra JSON, drops any message
 * without an order_id, and starts GrabActivity with the order's id and type.
 */
package com.quametec.taxis_driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.taxis_driver.activity.GrabActivity;

/**
 * Opens GrabActivity for the order a new-order push message names in its extra JSON.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		JSONObject extra = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		if (extra == null || extra.getString("order_id") == null) {
			return;
		}
		Intent grab = new Intent(context, GrabActivity.class);
		grab.putExtra("order_id", extra.getString("order_id"));
		grab.putExtra("order_type", extra.getString("order_type"));
		// The receiver's context is not an activity, so starting a screen from it needs a new
		// task.
		grab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(grab);
	}
}
