/*
 * Keeps one process-wide list of activities so they can all be finished in a single call; callers
 * get the single instance, add each activity as it opens, then call closeAllActivity.
 */
package com.cm.Util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，以便一次全部关闭
 */
public class ActivityManagerUtil {

	private static ActivityManagerUtil instance;

	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManagerUtil() {
	}

	public static synchronized ActivityManagerUtil getInstance() {
		if (instance == null) {
			instance = new ActivityManagerUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void closeAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after the loop drops every reference, so finished activities are neither held
		// nor finished again.
		activities.clear();
	}
}
