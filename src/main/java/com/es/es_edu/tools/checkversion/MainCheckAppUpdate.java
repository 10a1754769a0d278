package com.es.es_edu.tools.checkversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.APK_Version_Entity;
import com.es.es_edu.mservice.UpdateAppService;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.CheckVersionService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.getappinfo.GetAppInfo;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 检测服务器上是否有新版本程序，结果通过 CheckVersionCallBack 回传："new" 为最新版本，"old" 需要更新，检测失败为空
 */
public class MainCheckAppUpdate {

	private Activity mContext;
	private CheckVersionCallBack checkVersionCallBack = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface CheckVersionCallBack {
		public void onCheck(String versionCode);
	}

	public MainCheckAppUpdate(Activity context) {
		this.mContext = context;
	}

	public void setCheckVersionCallBack(CheckVersionCallBack callBack) {
		this.checkVersionCallBack = callBack;
	}

	/**
	 * 在线程中向服务器查询最新版本，与本程序的版本名比较
	 */
	public void CheckNewVersion() {
		final String baseUrl = new GetUserInfo(mContext).getServerBaseURL();
		final String tokenKey = CreateLoginInfo.GetTokenKey(mContext);
		final String versionName = GetAppInfo.getVersionName(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String state = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", tokenKey);
					ClientKey.put("versionName", versionName);
					String result = NetUtils.PostDataToServer(baseUrl
							+ SysSetAndRequestUrl.CHECK_NEW_VERSION,
							"checkVersion", ClientKey, "Children");
					List<APK_Version_Entity> list = CheckVersionService
							.getClassNoticeList(result);
					state = "new";
					if (list.size() > 0) {
						APK_Version_Entity apk = list.get(0);
						if (apk.isFlag() && !apk.getVersion().equals(versionName)) {
							state = "old";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String versionState = state;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (checkVersionCallBack != null) {
							checkVersionCallBack.onCheck(versionState);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 提示有新版本，确认后由 UpdateAppService 下载并安装
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startService(new Intent(mContext, UpdateAppService.class));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
