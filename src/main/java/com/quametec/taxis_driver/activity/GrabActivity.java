/*
 * Shows one incoming order for the driver to grab, and gives the driver a two-minute window to
 * grab or ignore it. The order id and type come from the starting Intent. onCreate uses the id to
 * fetch the order's addresses and time, then starts the MyCount timer. The timer's ticks ask the
 * server every 20 seconds whether another driver took the order, and when it ends it ignores the
 * order automatically. Grabbing sends a type "1" order on to PickActivity and a type "2" order to
 * MyOrderActivity. Each driver-triggered request shows the base class dialog and hides it in both
 * callbacks.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.bean.OrderBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.DateUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class GrabActivity extends BaseActivity implements View.OnClickListener{
	private TextView				tvTitle, tvStartAddr, tvEndAddr, tvOrderStatus, tvTime,
			tvOrderTime;
	private Button					btnLeft, btnGrab, btnOrderCancel;
	private LinearLayout			llGrab;
	private String					TAG	= "GrabActivity";
	/**
	 * Two-minute countdown, started in onCreate and cancelled in onDestroy or when polling finds
	 * the order already taken.
	 */
	private MyCount					myCount;
	/**
	 * Both come from the starting Intent extras. order_type "1" is treated as real-time and "2" as
	 * booked, which decides the status label and where a successful grab leads.
	 */
	private String					order_id,order_type;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_order);
		mContext=this;
		order_id=getIntent().getStringExtra("order_id");
		order_type=getIntent().getStringExtra("order_type");
		findView();
		// The grab panel starts visible and is hidden only when the order lookup returns a not-ok
		// reply.
		llGrab.setVisibility(View.VISIBLE);
		getNewOrder(order_id);
		// 1000*60*2 = 120000 ms with a tick every 1000 ms, so the displayed countdown runs from
		// about 119 s down, and the order is ignored automatically at zero.
		myCount = new MyCount(1000*60*2, 1000);
        myCount.start();
        ((TaxisDriverApplication) getApplicationContext()).addActivity(this);
	}
	private void findView() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("抢订单");
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		btnGrab=(Button)findViewById(R.id.btnGrab);
		btnGrab.setOnClickListener(this);
		btnOrderCancel=(Button)findViewById(R.id.btnOrderCancel);
		btnOrderCancel.setOnClickListener(this);
		
		tvStartAddr=(TextView)findViewById(R.id.tvStartAddr);
		tvEndAddr=(TextView)findViewById(R.id.tvEndAddr);
		tvOrderStatus=(TextView)findViewById(R.id.tvOrderStatus);
		llGrab=(LinearLayout)findViewById(R.id.llGrab);
		tvTime=(TextView)findViewById(R.id.tvTime);
		tvOrderTime=(TextView)findViewById(R.id.tvOrderTime);
		// Any value other than "1" gets the booked label. order_type must be non-null here, since
		// findView runs after it is read in onCreate.
		if(order_type.equals("1")){
			tvOrderStatus.setText("实时");
		}
		else{
			tvOrderStatus.setText("预约");
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnGrab:
			getOrder(order_id);
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnOrderCancel:
			getIgnoreOrder(order_id);
			break;
		}
	}
	// 抢单   获取信息
		private void getNewOrder(String order_id) {
			showDialog();
			new TaxisDriverHelper().getNewOrder(order_id,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					hidDialog();
					// The body is decoded with the platform default charset before fastjson parses
					// it.
					String str = new String(responseBody);
					Log.i(TAG, "newOrder:"+str);
					OrderBean orderBean= JSON.parseObject(str,OrderBean.class);
					// On a not-ok reply the grab panel is hidden, but the server message is still
					// toasted below in both cases.
					if(orderBean.ok()){
						initData(orderBean);
					}
					else{
						llGrab.setVisibility(View.GONE);
					}
					Tools.toast(mContext, orderBean.msg);	
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A network failure leaves the panel as it was and shows no message.
					hidDialog();
				}
			});
		}
		private void initData(OrderBean orderBean) {
			tvStartAddr.setText("从："+orderBean.data.start_address);
			tvEndAddr.setText("到："+orderBean.data.end_address);	
			// subscribe_time is parsed as a long for DateUtil.millToDate, so it must be a numeric
			// string or Long.parseLong throws NumberFormatException.
			tvOrderTime.setText(DateUtil.millToDate(Long.parseLong(orderBean.data.subscribe_time)));
		}
		private void intentData() {
			Intent intent=new Intent(mContext,PickActivity.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
			// Finishing drops the grab screen from the back stack, so leaving PickActivity does
			// not return to it.
			finish();
		}
		// 抢单
		private void getOrder(String order_id) {
			showDialog();
			// Sends the order id together with the driver id saved at login through
			// SharedPrefUtil.
			new TaxisDriverHelper().getOrder(order_id,SharedPrefUtil.getDriverId(mContext),new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					hidDialog();
					stopVibrator();
					String str = new String(responseBody);
					Log.i(TAG, "getorder:"+str);
					CommonBean commonBean = JSON.parseObject(str,CommonBean.class);
					if(commonBean.ok()){
						
						// A successful grab branches on type: "1" opens PickActivity, "2" opens
						// MyOrderActivity, and any other type stays here. A not-ok reply closes
						// the screen, and the server message is toasted afterwards in every case.
						if(order_type.equals("1")){
							intentData();
						}
						else if(order_type.equals("2")){
							Tools.toast(mContext, "您接的是预约订单，请到时间的时候联系客户执行");
							Intent intent=new Intent(mContext,MyOrderActivity.class);
							startActivity(intent);
							finish();
						}			
					}else{
						finish();
					}
					Tools.toast(mContext, commonBean.msg);	
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					hidDialog();
					stopVibrator();
				}
			});
		}
		private void stopVibrator() {
		}
		// 忽略订单
		private void getIgnoreOrder(final String order_id) {
			showDialog();
			new TaxisDriverHelper().getIgnoreOrder(order_id,SharedPrefUtil.getDriverId(mContext),new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					hidDialog();
					stopVibrator();
					String str = new String(responseBody);
					Log.i(TAG, "getIgnoreOrder:"+str);
					CommonBean commonBean = JSON.parseObject(str,CommonBean.class);
					// On an ok reply the order is requested again before the screen closes. The
					// screen finishes whether or not the ignore succeeded.
					if(commonBean.ok()){
						getNewOrder(order_id);				
					}
					finish();
					Tools.toast(mContext, commonBean.msg);	
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					hidDialog();
					stopVibrator();
				}
			});
		}
		// 是否接单
		private void getIsAcceptOrder() {
			// No dialog is shown for this request because it runs from the timer ticks rather than
			// a tap.
			new TaxisDriverHelper().getIsAcceptOrder(order_id,new AsyncHttpResponseHandler() {		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					Log.i(TAG, "getIsAcceptOrder"+str);
					CommonBean commonBean = JSON.parseObject(str,CommonBean.class);
					// An ok reply means another driver has the order. The screen closes and the
					// timer is cancelled, which stops further polls and the automatic ignore in
					// onFinish.
					if (commonBean.ok()) {
						Tools.toast(mContext, "该订单已被其它司机接了！");
						stopVibrator();
						finish();
						if(myCount!=null){
							myCount.cancel();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					
				}			
			});
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancelling stops ticks and onFinish from touching views or sending requests after
			// the activity is gone.
			myCount.cancel();
		}
		/* 定义一个倒计时的内部类 */
	    private class MyCount extends CountDownTimer {
	        public MyCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture,countDownInterval);
	        }
	        @Override
	        public void onFinish() {//计时完毕时触发
	        	// When the countdown ends, the back button works again and the order is ignored on
	        	// the driver's behalf.
	        	tvTime.setText("倒计时      0s" );
	        	btnLeft.setClickable(true);
	        	getIgnoreOrder(order_id);
	        }
	        @Override
	        public void onTick(long millisUntilFinished){//计时过程显示
	        	tvTime.setText("倒计时      "+millisUntilFinished / 1000 +"s");
	        	// The back button stays unclickable for the whole countdown, so the driver leaves
	        	// only by grabbing, ignoring or waiting out the timer.
	        	btnLeft.setClickable(false);
	        	Log.i(TAG, "onTick"+millisUntilFinished / 1000);
	        	// A poll fires when the whole seconds left divide by 20, such as 100, 80 or 60.
	        	// For example, 80400 ms gives 80 and polls, while 79400 ms gives 79 and does not.
	        	if(millisUntilFinished / 1000%20==0){
	        		getIsAcceptOrder();
	        	}    	
	        }
	    }
}
