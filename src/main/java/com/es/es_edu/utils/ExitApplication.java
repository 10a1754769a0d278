/*
 * A lazily created singleton holds the registered activities. addActivity drops those already
 * finishing before adding, and closeActivity finishes the rest and empties the list.
 */
package com.es.es_edu.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序退出管理类：保存打开过的界面，需要时一起关闭
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Pruning here keeps the list from holding activities that are already finishing.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	// 关闭容器中所有的Activity
	public void closeActivity() {
		for (Activity activity : activityList) {
			// An activity added twice is skipped the second time, because by then it is already
			// finishing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
