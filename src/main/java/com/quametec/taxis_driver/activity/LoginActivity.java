/*
 * Logs a driver in with phone number and password, sending the JPush registration id and the value
 * from AndroidUtil.getIMEI along with them. onCreate reads both ids before findView and initData.
 * That way they are ready for the automatic login initData starts when SharedPrefUtil reports
 * saved credentials. A successful reply saves the driver id, phone, password and driver type,
 * starts LocationService and opens MainActivity.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.UserBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.service.LocationService;
import com.quametec.taxis_driver.util.AndroidUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button		btnLeft, btnLogin;
	private TextView	tvTitle;
	private EditText	edTel, edPwd;
	private String		TAG	= "LoginActivity";
	/**
	 * Read once in onCreate and sent with every login request.
	 */
	private String		registrationId,driver_num;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mContext = this;
		registrationId = JPushInterface.getRegistrationID(
				getApplicationContext());
		Log.i(TAG, "极光id" + registrationId);
		driver_num=AndroidUtil.getIMEI(this);
		findView();
		initData();
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);
	}
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("登录");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		// The back button stays in the layout but is invisible, so it cannot be tapped here.
		btnLeft.setVisibility(View.INVISIBLE);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		edTel = (EditText) findViewById(R.id.edTel);
		edPwd = (EditText) findViewById(R.id.edPwd);
	}
	private void initData() {
		// Saved credentials fill the fields so the driver can see them, then login runs without a
		// tap.
		if (SharedPrefUtil.checkLogin(this)) {
			edTel.setText(SharedPrefUtil.getTel(mContext));
			edPwd.setText(SharedPrefUtil.getPwd(mContext));
			showDialog();
			Login(SharedPrefUtil.getTel(mContext),
					SharedPrefUtil.getPwd(mContext));
		}

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLogin:
			// Both fields are trimmed. An empty phone number is reported before an empty password,
			// and either one stops the request.
			String tel = edTel.getText().toString().trim();
			String pwd = edPwd.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				Tools.toast(this, "手机号码不能为空！");
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Tools.toast(this, "密码不能为空！");
				return;
			}
			Login(tel, pwd);
			break;
		case R.id.btnLeft:
			finish();
			break;
		}

	}
	/**
	 * tel and pwd are final so the response callback can save them once the server accepts them.
	 */
	private void Login(final String tel, final String pwd) {
		showDialog();
		new TaxisDriverHelper().getLogin(tel, pwd,registrationId,driver_num,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String str = new String(responseBody);
						Log.i(TAG, "登录：" + str);
						UserBean user = JSON.parseObject(str, UserBean.class);
						if (user.ok()) {
							// These values are read later by other screens; for example,
							// GrabActivity sends the saved driver id with its grab and ignore
							// requests.
							SharedPrefUtil.setDriverId(mContext,user.data.driver_id);
							SharedPrefUtil.setTel(mContext, tel);
							SharedPrefUtil.setPwd(mContext, pwd);
							SharedPrefUtil.setDriverType(mContext,user.data.type);
							startService(new Intent(LoginActivity.this, LocationService.class));	
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
						}
						else{
							// Failure messages containing the login-failure phrase are not shown;
							// any other server message is toasted.
							if(!user.msg.contains("登录失败")){
								Tools.toast(LoginActivity.this, user.msg);
							}	
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						// Network errors get a fixed connection-failure message, since there is no
						// server message to show.
						Tools.toast(LoginActivity.this, "网络连接失败");
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the JPush SDK, paired with the call in onPause below.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
