/*
 * Shows a grid of resource functions for the signed-in user and opens the teaching, video,
 * subject-library or address-book screen for each tap. The function list comes from the server
 * with page index 4. onCreate reads user state and attaches the grid listener, then initData
 * fetches on an AsyncTask and fills the grid in onPostExecute. Follow-up work goes through one
 * main-thread Handler: errors show toasts, RELOAD_DATA repeats initData, and RELOAD_STATUS
 * rechecks the renewal limit and asks ConfigFile whether the list changed. onResume sends
 * RELOAD_STATUS only once a first reply has arrived. The flags isLimitUse, isGuest and isNormal
 * decide which taps work and when to reload.
 */
package com.es.es_edu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.es.es_edu.adapter.FctAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.provider.ConfigFile;
import com.es.es_edu.service.Fct_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.addressbook.AddressBookActivity;
import com.es.es_edu.ui.addressbook.TchAdsBookActivity;
import com.es.es_edu.ui.addressbook.tch.ChsWchAddBkActivity;
import com.es.es_edu.ui.resource.TeachResourceActivity;
import com.es.es_edu.ui.resource.VideoResourceActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainResourceActivity extends Activity {

	private GridView gridView;

	/**
	 * Reused by each opener; it only holds the last Intent started.
	 */
	private Intent intent = null;

	private GetUserInfo userInfo = null;
	private FctAdapter adapter = null;
	private List<FctEntity> list = null;

	/**
	 * Trimmed once in initUI; the address-list tap compares it with "4" and otherwise asks
	 * UserRight whether it is a teacher role.
	 */
	private String userType = "";
	/**
	 * Set when AliPayTools reports a limit and UserRight says this user type must pay; it is
	 * recomputed in initUI and on every RELOAD_STATUS.
	 */
	private boolean isLimitUse = false;
	/**
	 * Taken from the last successful reply; combined with an item's isGuestShow of "false" it
	 * blocks the teaching, video and subject-library taps.
	 */
	private boolean isGuest = false;

	/**
	 * Stays true until the first initData reply, so onResume sends nothing before then and
	 * RELOAD_STATUS never triggers a reload on that first pass.
	 */
	private boolean isFirstRunPage = true;
	private boolean isNeedUpdate = false;
	/**
	 * Count and time are handed to ConfigFile.isNeedUpdate and replaced from its reply, so each
	 * check compares against the values from the previous check.
	 */
	private int FncCount = 0;
	private String newTime = "";
	private Map<String, String> fncMap = null;
	/**
	 * False after an empty, no-school or failing reply; onResume then queues RELOAD_DATA to retry
	 * the fetch.
	 */
	private boolean isNormal = false;
	private static final int SERVER_ERROR = 10;
	private static final int RELOAD_DATA = 11;
	private static final int RELOAD_STATUS = 123;
	private static final int NO_SCHOOL_INFO = 111;
	/**
	 * Created as a field, so it binds to the main thread's looper; onPostExecute and onResume post
	 * codes here and the work runs in queue order.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(MainResourceActivity.this, "服务器错误！", Toast.LENGTH_SHORT)
						.show();
				break;
			case RELOAD_DATA:
				initData();
				break;
			case RELOAD_STATUS:
				// The renewal limit is recomputed because payment state can change while another
				// screen is open.
				if (AliPayTools.isLimitUse(MainResourceActivity.this)) {
					if (UserRight.isUserNeedToPay(userInfo.getUserType()
							.trim(), true)) {
						isLimitUse = true;
					}
				} else {
					isLimitUse = false;
				}

				isNeedUpdate = false;
				// Passes page key "4", the same number initData sends as pageIndex, plus the last
				// stored count and time.
				fncMap = ConfigFile.isNeedUpdate(MainResourceActivity.this, "4",
						FncCount + "", newTime);
				// Only a reply holding all three keys updates state; otherwise isNeedUpdate stays
				// false and nothing reloads.
				if (fncMap != null && fncMap.containsKey("count")
						&& fncMap.containsKey("time")
						&& fncMap.containsKey("flag")) {
					newTime = fncMap.get("time");
					String tmpCount = fncMap.get("count");
					// Example: count "12" sets FncCount to 12, while an empty count resets it to
					// 0.
					if (!TextUtils.isEmpty(tmpCount)) {
						FncCount = Integer.parseInt(tmpCount);
					} else {
						FncCount = 0;
					}

					// Example: flag "true" after the first load has finished sets isNeedUpdate,
					// which queues RELOAD_DATA and so calls initData again.
					if (fncMap.get("flag").equals("true") && !isFirstRunPage) {
						isNeedUpdate = true;
					} else {
						isNeedUpdate = false;
					}
				}
				if (isNeedUpdate) {
					handler.sendEmptyMessage(RELOAD_DATA);
				}
				isFirstRunPage = false;
				break;
			case NO_SCHOOL_INFO:
				Toast.makeText(MainResourceActivity.this,
						"学校信息错误或不完善！请与管理员联系！ ", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_resource);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	/*
	 * 初始化数据
	 */
	private void initUI() {
		// The user type and renewal limit are read before the listener is attached, so every tap
		// sees them.
		userInfo = new GetUserInfo(this);
		userType = userInfo.getUserType().trim();
		list = new ArrayList<FctEntity>();
		if (AliPayTools.isLimitUse(MainResourceActivity.this)) {
			if (UserRight.isUserNeedToPay(userInfo.getUserType().trim(), true)) {
				isLimitUse = true;
			}
		} else {
			isLimitUse = false;
		}
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter built in initData; its tag picks the screen and
				// isGuestShow decides whether a guest may open it.
				FctEntity temp = (FctEntity) parent.getItemAtPosition(position);
				String tags = temp.getTags().trim();
				String isGuestShow = temp.getIsGuestShow().trim();
				if (tags.equals("teachresource")) {
					if (isGuest && isGuestShow.equals("false")) {
						Toast.makeText(MainResourceActivity.this,
								"游客无法使用该功能！", Toast.LENGTH_SHORT).show();
					} else {
						openTchRes();
					}

				} else if (tags.equals("videoresource")) {
					if (isGuest && isGuestShow.equals("false")) {
						Toast.makeText(MainResourceActivity.this,
								"游客无法使用该功能！", Toast.LENGTH_SHORT).show();

					} else {
						openVideoRes();
					}

				} else if (tags.equals("subjectlibrary")) {
					if (isGuest && isGuestShow.equals("false")) {
						Toast.makeText(MainResourceActivity.this,
								"游客无法使用该功能！", Toast.LENGTH_SHORT).show();

					} else {
						openSbjLib();
					}
				} else if (tags.equals("addresslist")) {
					// The address list has no guest check: type "4" opens the teacher book,
					// teacher roles open ChsWchAddBkActivity, and all others the general address
					// book.
					if (userType.equals("4")) {
						openTchBook();

					} else {
						if (UserRight.isTchRole(userType)) {
							openTchAddBk();
						} else {
							openAddBook();
						}
					}
				}
			}
		});
	}

	private void initData() {
		// The request runs on a background thread, and the grid and flags change only in
		// onPostExecute on the main thread.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainResourceActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("pageIndex", 4);

					String classifyName = "Children";
					String action = "getAppFunction";// 服务器端对应的调用方法
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/SysSetting/AppInfo.ashx";
					// Any exception leaves result empty, which onPostExecute reports as a server
					// error.
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("BBBB", "result:" + result);
				super.onPostExecute(result);
				try {
					// Cleared here rather than in onCreate, so status checks on resume start only
					// after a reply.
					isFirstRunPage = false;
					if (TextUtils.isEmpty(result)) {
						isNormal = false;
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// This exact reply marks a missing school and gets its own toast instead
						// of being parsed.
						if (result.equals("NO_CORRESPONDING_SCHOOL")) {
							isNormal = false;
							handler.sendEmptyMessage(NO_SCHOOL_INFO);
						} else {
							isNormal = true;
							// Each successful load builds a new adapter, so a reload redraws the
							// whole grid.
							list = Fct_Service.getHomeList(result);
							isGuest = Fct_Service.isGuest(result);
							adapter = new FctAdapter(MainResourceActivity.this, list,
									"4");
							gridView.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					// A parse failure is handled like an empty reply and leaves the page marked
					// for a retry on resume.
					e.printStackTrace();
					isNormal = false;
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	// 公共资源平台
	private void openTchRes() {
		// Shows a renewal toast instead of opening the screen while isLimitUse is set; the
		// address-book openers except openTchAddBk make the same check.
		if (isLimitUse) {
			Toast.makeText(MainResourceActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			intent = new Intent(MainResourceActivity.this,
					TeachResourceActivity.class);
			startActivity(intent);
		}

	}

	// 数字化资源库
	private void openSbjLib() {
		if (isLimitUse) {
			Toast.makeText(MainResourceActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			intent = new Intent(MainResourceActivity.this,
					DigitSubLibActivity.class);
			startActivity(intent);
		}

	}

	// 名师示范课
	private void openVideoRes() {
		if (isLimitUse) {
			Toast.makeText(MainResourceActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			intent = new Intent(MainResourceActivity.this,
					VideoResourceActivity.class);
			startActivity(intent);
		}

	}

	// 教师角色的通讯录
	private void openTchAddBk() {
		intent = new Intent(MainResourceActivity.this,
				ChsWchAddBkActivity.class);
		startActivity(intent);
	}

	// 教师通讯录
	private void openTchBook() {
		if (isLimitUse) {
			Toast.makeText(MainResourceActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			intent = new Intent(MainResourceActivity.this,
					TchAdsBookActivity.class);
			startActivity(intent);
		}
	}

	// 通讯录
	private void openAddBook() {
		if (isLimitUse) {
			Toast.makeText(MainResourceActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			intent = new Intent(MainResourceActivity.this,
					AddressBookActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Before the first reply this does nothing; afterwards RELOAD_STATUS is queued first, then
		// RELOAD_DATA if the last load failed.
		if (!isFirstRunPage) {
			handler.sendEmptyMessage(RELOAD_STATUS);
			if (!isNormal) {
				handler.sendEmptyMessage(RELOAD_DATA);
			}
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.i("BBBB", "onRestart !");
		super.onRestart();
	}
}
