/*
 * Home screen for the driver: a map centred on a one-shot location fix, with nearby drivers drawn
 * as markers, and a left sliding menu that shows the driver's profile and message badges. onCreate
 * builds the title and the menu first, because the later network callbacks write straight into the
 * menu's views. It then starts the location client and fires the profile and reminder requests.
 * When a usable fix arrives, MyLocationListener stores it in lng and lat and recentres the map,
 * and two seconds later it asks the server for the driver list, whose reply clears the overlays
 * and draws fresh markers. Menu rows open other screens, while logout and the Back-key dialog both
 * end the app.
 */
package com.quametec.taxis_driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.bean.DriverListBean;
import com.quametec.taxis_driver.bean.MsgBean;
import com.quametec.taxis_driver.bean.UserBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.AndroidUtil;
import com.quametec.taxis_driver.util.ImageUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.quametec.taxis_driver.view.RoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 首页
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	private TextView tvTitle;
	private Button btnLeft;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;

	// 定位相关
	private LocationClient mLocClient = null;
	/**
	 * Created with the activity so the same instance can be registered in initMap and unregistered
	 * in onDestroy.
	 */
	private MyLocationListener myListener = new MyLocationListener();
	private MyLocationData locData;
	/**
	 * The last usable fix, stored as float, which keeps about seven significant digits. The
	 * delayed driver query in the listener reads these fields when it runs, not when it is posted.
	 */
	private float lng;
	private float lat;
	private LatLng ll;
	boolean isFirstLoc = true;
	/**
	 * Icon and options are overwritten for each driver drawn, so only the last ones stay
	 * referenced.
	 */
	private BitmapDescriptor bd1;
	private OverlayOptions option;
	private SlidingMenu slidingMenu = null;
	private Context context = null;
	private View menuView = null;
	private RoundImageView ivIcon;
	private TextView tvName;
	private TextView tvNumber;
	private RatingBar ratingBar;
	private TextView tvStatus;
	private TextView tvOrderMsg;
	private TextView tvNoticeMsg;
	private TextView tvAppointMsg;
	private RelativeLayout rlAccount;
	private RelativeLayout llMyOrder;
	private RelativeLayout llAppoint;
	private RelativeLayout llBudan;
	private RelativeLayout llSet;
	private RelativeLayout llNotice;
	private RelativeLayout llGrab;
	private RelativeLayout llExit;
	/**
	 * Reused as the loop variable in initDriverOverLay, so after drawing it holds the last entry
	 * of the list.
	 */
	private DriverListBean.data driverBean = null;
	private Dialog dialog;
	private Bitmap bitmap;
	/**
	 * Order matters: findView and initMenu must run before getDriverInfo and getRemind, because
	 * their async callbacks write into the title and menu views. initMap starts the location
	 * client whose listener later triggers the driver query. The update check is set to run on any
	 * network, not only Wi-Fi.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		findView();
		initMenu();
		initMap();
		getDriverInfo();
		getRemind();
		// 友盟：是否只在WiFi环境下检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context);
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);

	}

	/**
	 * Binds the title bar; the left button toggles the sliding menu through onClick.
	 */
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("示例出行");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.menu_left);
	}

	/**
	 * 初始化侧滑栏
	 */
	private void initMenu() {
		// Inflated without a parent; SlidingMenu takes the view through setMenu below.
		menuView = LayoutInflater.from(context).inflate(R.layout.menu_left1,
				null);
		slidingMenu = new SlidingMenu(context);
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置左滑菜单（左滑右滑都可以）
		// With no touch mode above, swiping the content does not open the menu; it opens from
		// btnLeft.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 设置触摸屏幕的模式
		slidingMenu.setShadowWidthRes(R.dimen.size_of_15);// 设置阴影图片的宽度
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);// 设置阴影图片
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// // SlidingMenu划出时主页面显示的剩余宽度
		slidingMenu.setFadeEnabled(true);// 菜单侧滑时（弹开或隐藏）,主页面是否有渐变消失效果
		slidingMenu.setFadeDegree(0.4f);// 设置淡入淡出的比例
		slidingMenu.setBehindScrollScale(0.1f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menuView);
		// Must run after menuView is inflated, because every row and header view is looked up
		// inside the menu layout, not the activity layout.
		initMenuData();
	}

	/**
	 * 初始化菜单
	 */
	private void initMenuData() {
		rlAccount = (RelativeLayout) menuView.findViewById(R.id.rlAccount);
		rlAccount.setOnClickListener(this);
		llMyOrder = (RelativeLayout) menuView.findViewById(R.id.llMyOrder);
		llMyOrder.setOnClickListener(this);
		llAppoint = (RelativeLayout) menuView.findViewById(R.id.llAppoint);
		llAppoint.setOnClickListener(this);
		llBudan = (RelativeLayout) menuView.findViewById(R.id.llBudan);
		llBudan.setOnClickListener(this);
		llSet = (RelativeLayout) menuView.findViewById(R.id.llSet);
		llSet.setOnClickListener(this);
		llNotice = (RelativeLayout) menuView.findViewById(R.id.llNotice);
		llNotice.setOnClickListener(this);
		llGrab = (RelativeLayout) menuView.findViewById(R.id.llGrab);
		llGrab.setOnClickListener(this);
		// The grab row is hidden, so its onClick case fires only if the row is made visible again.
		llGrab.setVisibility(View.GONE);
		llExit = (RelativeLayout) menuView.findViewById(R.id.llExit);
		llExit.setOnClickListener(this);
		ivIcon = (RoundImageView) menuView.findViewById(R.id.ivIcon);
		tvName = (TextView) menuView.findViewById(R.id.tvName);
		tvNumber = (TextView) menuView.findViewById(R.id.tvNumber);
		ratingBar = (RatingBar) menuView.findViewById(R.id.ratingbar);
		tvStatus = (TextView) menuView.findViewById(R.id.tvStatus);
		tvOrderMsg = (TextView) menuView.findViewById(R.id.tvOrderMsg);
		tvAppointMsg = (TextView) menuView.findViewById(R.id.tvAppointMsg);
		tvNoticeMsg = (TextView) menuView.findViewById(R.id.tvNoticeMsg);

	}

	@Override
	public void onClick(View v) {
		// A row opens its screen without closing the menu first; only btnLeft toggles the menu,
		// and a null menu is ignored.
		switch (v.getId()) {
		case R.id.btnLeft:
			if (slidingMenu != null) {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.closeMenu();
				} else {
					slidingMenu.openMenu();
				}
			}
			break;
		case R.id.llGrab:
			Intent intentGrab = new Intent(MainActivity.this,
					GrabActivity.class);
			startActivity(intentGrab);
			break;
		case R.id.rlAccount: // 我的账户
			Intent intent = new Intent(MainActivity.this,
					MyAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.llMyOrder: // 我的订单
			Intent intentOrder = new Intent(MainActivity.this,
					MyOrderActivity.class);
			startActivity(intentOrder);
			break;
		case R.id.llAppoint: // 预约订单
			Intent intentAppoint = new Intent(MainActivity.this,
					AppointActivity.class);
			startActivity(intentAppoint);
			break;
		case R.id.llBudan: // 补单
			Intent intentBudan = new Intent(MainActivity.this,
					CreateOrderActivity.class);
			startActivity(intentBudan);
			break;
		case R.id.llSet: // 设置
			Intent intentSet = new Intent(MainActivity.this, SetActivity.class);
			startActivity(intentSet);
			break;
		case R.id.llNotice: // 通知
			Intent intentInfo = new Intent(MainActivity.this,
					NoticeActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.llExit: // 退出
			// Unlike logout on the account screen, this path exits the whole app and does not
			// clear the stored credentials.
			getLoginOut();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Built on the application context rather than the activity; it is still stopped and
		// unregistered in onDestroy.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the map's own system, so the fix can be drawn and centred
		// without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置interval=0，表示只会进行一次定位
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start(); // 调用此方法开始定位
		// 创建地图缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		// 定位起来，地图缩放到合适的级别
		if (mMapView != null) {
			// The zoom is set before any fix arrives; the listener later only pans, so level 17 is
			// kept.
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 根据经纬度获取范围内司机列表
	 * 
	 * @param loc_x
	 * @param loc_y
	 */
	private void getDriverList(String loc_x, String loc_y) {
		// loc_x carries longitude and loc_y latitude, which matches how initDriverOverLay reads
		// them back. Failures and non-ok replies are ignored, and the existing markers stay on the
		// map.
		new TaxisDriverHelper().getDriverList(loc_x, loc_y,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decoded with the platform default charset and parsed as a
						// DriverListBean.
						String result = new String(responseBody);
						DriverListBean driverListBean = JSON.parseObject(
								result, DriverListBean.class);
						if (driverListBean.ok()) { // 如果连接成功
							initDriverOverLay(driverListBean.data);

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 在地图上显示出司机范围
	 * 
	 * @param data
	 */
	public void initDriverOverLay(List<DriverListBean.data> data) {

		if (mMapView != null) {
			// Clearing first removes the markers of any earlier reply, so only the current list is
			// shown.
			mBaiduMap.clear();
			for (int i = 0; i < data.size(); i++) {
				driverBean = data.get(i);
				// Entries without loc_y are skipped. LatLng takes latitude first, so loc_y goes in
				// the first argument.
				if (driverBean.loc_y != null) {
					LatLng latLng = new LatLng(Double
							.parseDouble(driverBean.loc_y), Double
							.parseDouble(driverBean.loc_x));

					bd1 = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_dri_pop);
					// 在地图上添加Marker，并显示
					option = new MarkerOptions().position(latLng).icon(bd1);

					final Marker marker = (Marker) mBaiduMap
							.addOverlay(option);
					// The list index becomes the z-index, so later entries draw above earlier ones
					// where markers overlap.
					marker.setZIndex(i);
				}
			}
		}

	}

	/**
	 * 初始化侧滑栏头部数据。如姓名、车牌
	 */
	private void getDriverInfo() {
		// Fills the menu header for the stored driver id; a non-ok reply returns early and leaves
		// the header untouched.
		new TaxisDriverHelper().getDriverInfo(
				SharedPrefUtil.getDriverId(context),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						Log.i(TAG, "getDriverInfo" + result);
						UserBean userBean = JSON.parseObject(result,
								UserBean.class);
						if (!userBean.ok())
							return;
						// The rating is only set when pingfen is non-empty, and it is then made an
						// indicator so the driver cannot change the shown score.
						if (!TextUtils.isEmpty(userBean.data.pingfen)) {
							ratingBar.setRating(Float
									.valueOf(userBean.data.pingfen));

							ratingBar.setFocusable(false);
							ratingBar.setIsIndicator(true);
						}
						tvName.setText(userBean.data.driver_name);
						tvNumber.setText(userBean.data.plate_number);
						String work_status = userBean.data.work_status;
						// "1" shows the idle label and "2" the busy label; any other value, null
						// included, shows offline.
						if ("1".equals(work_status)) {
							tvStatus.setText("空闲");
						} else if ("2".equals(work_status)) {
							tvStatus.setText("忙碌");
						} else {
							tvStatus.setText("离线");
						}
						// Errors while loading the avatar are swallowed, leaving ivIcon as it was.
						if (!TextUtils.isEmpty(userBean.data.images)) {
							try {

								ImageUtil.loadNetImg(userBean.data.images,
										ivIcon);
							} catch (Exception e) {

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	private void getLoginOut() {
		// The app exits only on an ok reply. A network failure or a non-ok reply leaves the driver
		// on this screen with no message.
		new TaxisDriverHelper().getLogout(SharedPrefUtil.getDriverId(context),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						Log.i(TAG, result);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						if (commonBean.ok()) {
							Tools.toast(context, commonBean.msg);

							AndroidUtil.exitApp(context);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 消息提醒
	 */
	private void getRemind() {
		// Drives the notice and current-order badges in the menu. An empty field hides its badge
		// with GONE, so the row takes no space; a non-ok reply changes nothing.
		new TaxisDriverHelper().getRemind(SharedPrefUtil.getDriverId(context),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						MsgBean msgBean = JSON.parseObject(result,
								MsgBean.class);
						if (!msgBean.ok())
							return;
						if (!TextUtils.isEmpty(msgBean.data.notice)) {
							tvNoticeMsg.setVisibility(View.VISIBLE);
							tvNoticeMsg.setText(msgBean.data.notice);
						} else {
							tvNoticeMsg.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(msgBean.data.cur)) {
							tvOrderMsg.setVisibility(View.VISIBLE);
							tvOrderMsg.setText(msgBean.data.cur);
						} else {
							tvOrderMsg.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 重写按键事件- 返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is intercepted. It shows a confirm dialog and returns without
		// calling super, so the default Back handling does not run for that press. Confirming
		// exits the whole app; cancelling only closes the dialog.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.msg);
			ab.setMessage(R.string.logout);
			ab.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AndroidUtil.exitApp(context);
						}
					});
			ab.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = ab.create();
			alert.show();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Location is stopped and the listener removed before the map is destroyed, so a late fix
		// cannot reach a destroyed map.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			Log.i(TAG, "定位经纬度：" + location.getLatitude()
					+ location.getLongitude());
			// A longitude of 0 or Double.MIN_VALUE is treated as no valid fix. In that case no
			// driver query is made and the map stays as it is.
			if (location.getLongitude() != 0
					&& location.getLongitude() != Double.MIN_VALUE) {

				// Stored before posting, so the delayed query reads this fix.
				lng = (float) location.getLongitude();
				lat = (float) location.getLatitude();

				// The Handler binds to the looper of the thread that delivers the fix. The driver
				// query runs 2000 ms later, and any exception it throws is printed instead of
				// escaping the runnable.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {

							getDriverList(String.valueOf(lng),
									String.valueOf(lat));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				handler.postDelayed(runnable, 2000);// 两秒后执行一次runnable

			} else {
				return;
			}

			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100 degrees, and the accuracy circle comes from the fix
			// radius.
			locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			isFirstLoc = false;
			// Pans only, with no zoom change, so the level 17 set in initMap is kept.
			ll = new LatLng(location.getLatitude(), location.getLongitude());

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
