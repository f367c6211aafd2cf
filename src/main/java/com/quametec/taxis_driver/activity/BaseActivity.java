/*
 * Creates one progress dialog per screen lazily and shows it only while the screen is not
 * finishing. Hiding dismisses it, and so does onDestroy, so a dialog never outlives its screen.
 */
package com.quametec.taxis_driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A screen with a progress dialog shown while a request runs.
 */
public class BaseActivity extends Activity {
	private ProgressDialog dialog;

	public void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载中...");
		}
		if (!isFinishing()) {
			dialog.show();
		}
	}

	public void hidDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hidDialog();
		super.onDestroy();
	}
}
