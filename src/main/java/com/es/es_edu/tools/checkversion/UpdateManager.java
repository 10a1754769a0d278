package com.es.es_edu.tools.checkversion;

import android.app.Activity;
import android.widget.Toast;

/**
 * 手动检查更新：有新版本时提示更新，否则提示已是最新版本
 */
public class UpdateManager {

	private Activity mContext;

	public UpdateManager(Activity context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		final MainCheckAppUpdate checkApp = new MainCheckAppUpdate(mContext);
		checkApp.setCheckVersionCallBack(new MainCheckAppUpdate.CheckVersionCallBack() {
			@Override
			public void onCheck(String versionCode) {
				if ("old".equals(versionCode)) {
					checkApp.showNoticeDialog();
				} else if ("new".equals(versionCode)) {
					Toast.makeText(mContext, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "检查更新失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		checkApp.CheckNewVersion();
	}
}
