package com.quametec.taxis_driver;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class TaxisDriverApplication extends Application {
	private List<Activity> activities = new ArrayList<Activity>();

	/** Keeps a screen, so that the app's exit can close it. */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every screen kept. */
	public void finishActivities() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
