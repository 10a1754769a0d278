package com.es.es_edu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.R;
import com.es.es_edu.tools.checkversion.MainCheckAppUpdate;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;
import com.es.es_edu.utils.ExitApplication;

@SuppressWarnings("deprecation")
public class MainFrameActivity extends TabActivity {
	
	/* 有网络 */
	private static final int GOOD_NETWORK = 22;
	/* 无网络 */
	private static final int NO_NETWORK = 11;
	/* 需要升级程序 */
	private static final int NEED_UPDATE = 77;
	/* 是最新的程序 */
	private static final int IS_NEWEST_APP = 66;
	/* 需要检测是否有新版本程序可以升级 */
	private static final int CHECK_APP = 88;

	private static final long checkAppTime = 60 * 60 * 1000;

	public static int reCeiveCount = 0;
	public static boolean isNoNetWork = true;

	public static boolean isNewestApp = true;

	private NetState netStateReceiver = null;
	private IntentFilter filter = null;// 设置过滤器

	private TabHost tabHost;
	private TabHost.TabSpec spec;
	private Intent intent = null;

	private TextView txtHomeUnDread;// 首页未读消息数
	private TextView txtMsgUnread;// 应用未读消息数
	private TextView txtStudyUndread;// 学习未读消息数
	private TextView txtResUnread;// 资源未读消息数
	private TextView txtMeUnread;// 我的未读消息数
	private LinearLayout llayoutNoNetwork;
	private LinearLayout llayoutUpdateApp;
	private Button btnMainUpdateApp;

	/* 检测程序是否更新的类 */
	private MainCheckAppUpdate mCheckApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_frame);

		// 应用程序加入统一的管理类和容器当中
		ExitApplication.getInstance().addActivity(this);

		mCheckApp = new MainCheckAppUpdate(this);

		mCheckApp
				.setCheckVersionCallBack(new MainCheckAppUpdate.CheckVersionCallBack() {

					@Override
					public void onCheck(String versionCode) {
						// 返回值为new，代表版本为最新，不要更新程序。返回值为old则需要执行更新程序

						if (!TextUtils.isEmpty(versionCode)) {
							if (versionCode.equals("new")) {
								handler.sendEmptyMessage(IS_NEWEST_APP);
							} else if (versionCode.equals("old")) {

								handler.sendEmptyMessage(NEED_UPDATE);

							}
						}
					}
				});

		initUI();

		/** 获取未读消息数 */
		registGetHomeMsg();

		/** 网络状态检测 */
		CheckNet();

		/** 应用更新检测 */

		chekApp();
		
		registPayTip();
	}
	
	private void showTip(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);//设置通知框标题
		builder.setMessage(R.string.dure_tip);//设置通知框显示内容
		builder.setPositiveButton(R.string.now_pay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//销毁对话框
				openPay();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//销毁对话框
			}
		});
			
		Dialog noticeDialog = builder.create();
		noticeDialog.show();//显示对话框
	}
	
	private void openPay(){
		intent = new Intent(this, PayStatusActivity.class);
		this.startActivity(intent);
	}

	/** 获取消息未读数目 */
	private void registGetHomeMsg() {
     	IntentFilter filter = new IntentFilter("com.es.broadcast.totailcount");
		registerAppReceiver(homeMsgReceiver, filter);
	}
	
	/** 获取支付提示 */
	private void registPayTip() {
     	IntentFilter filter = new IntentFilter("com.es.bc.pay.tip");
		registerAppReceiver(payTipReceiver, filter);
	}

	/** From API 33 the app's own broadcasts need a not-exported receiver (as in MainHomeActivity). */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private BroadcastReceiver homeMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String unreadCount = intent.getExtras().getString("home_unread_count");
			if (!TextUtils.isEmpty(unreadCount) && !unreadCount.equals("0")) {
				try {
					int count = Integer.parseInt(unreadCount);
					count = count > 99 ? 99 : count;
					txtHomeUnDread.setVisibility(View.VISIBLE);
					txtHomeUnDread.setText(count + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				txtHomeUnDread.setVisibility(View.GONE);
			}

		}
	};
	
	private BroadcastReceiver payTipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("home_unread_count");
			showTip();

		}
	};

	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 当前网络信息
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 移动网络的状态
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// wifi的状态
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// 设备可能不支持某种网络，此时对应的信息为null
			boolean gprsConnected = gprs != null && gprs.isConnected();
			boolean wifiConnected = wifi != null && wifi.isConnected();
			
			if (!gprsConnected && !wifiConnected) {

				handler.sendEmptyMessage(NO_NETWORK);

			}else{
				
				handler.sendEmptyMessage(GOOD_NETWORK);
			}
		}
	}

	/** 消息处理函数 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case NO_NETWORK:
				// 当网络状态变为断开时
				Toast.makeText(MainFrameActivity.this, "网络连接已断开！",
						Toast.LENGTH_LONG).show();
				llayoutNoNetwork.setVisibility(View.VISIBLE);
				btnMainUpdateApp.setEnabled(false);
				break;
			case GOOD_NETWORK:
				// 当网络状态变为连接状态时
				llayoutNoNetwork.setVisibility(View.GONE);
				if (llayoutUpdateApp.isShown()) {
					btnMainUpdateApp.setEnabled(true);
				}
				break;
			case CHECK_APP:
				// 在检测程序的线程中，循环发送这条消息
				mCheckApp.CheckNewVersion();
				break;
			case NEED_UPDATE:
				// 当检测到需要更新程序时
				llayoutUpdateApp.setVisibility(View.VISIBLE);
				btnMainUpdateApp.setVisibility(View.VISIBLE);
				btnMainUpdateApp.setEnabled(true);
				break;

			case IS_NEWEST_APP:
				// 当检测到是最新的程序，需要将更新程序条隐藏
				llayoutUpdateApp.setVisibility(View.GONE);
				btnMainUpdateApp.setVisibility(View.GONE);
				btnMainUpdateApp.setEnabled(false);
				break;
			case 1:
				String unreadCount = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(unreadCount) && !unreadCount.equals("0")) {
					try {
						int count = Integer.parseInt(unreadCount);
						count = count > 99 ? 99 : count;
						txtHomeUnDread.setVisibility(View.VISIBLE);
						txtHomeUnDread.setText(count + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					txtHomeUnDread.setVisibility(View.GONE);
				}
				break;
			}
			return false;
		}
	});

	/** 初始化网络检测模块 */
	private void CheckNet() {
		netStateReceiver = new NetState(); // 创建BroadcastReceiver
		filter = new IntentFilter();// 创建IntentFilter对象

		// 注册广播接收
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, filter);

		// 注册时，先运行一次网络状态
		netStateReceiver.onReceive(this, null);
	}

	/** 初始化界面 */
	private void initUI() {

		/* 初始化View */
		llayoutNoNetwork = (LinearLayout) findViewById(R.id.llayoutNoNetwork);
		llayoutUpdateApp = (LinearLayout) findViewById(R.id.llayoutUpdateApp);
		btnMainUpdateApp = (Button) findViewById(R.id.btnMainUpdateApp);
		txtHomeUnDread = (TextView) findViewById(R.id.txt_home_unread);
		txtMsgUnread = (TextView) findViewById(R.id.txt_msg_unread);
		txtStudyUndread = (TextView) findViewById(R.id.txt_study_unread);
		txtResUnread = (TextView) findViewById(R.id.txt_res_unread);
		txtMeUnread = (TextView) findViewById(R.id.txt_me_unread);

		/* 初始化网络状态和更新程序状态隐藏起来 */
		llayoutNoNetwork.setVisibility(View.GONE);
		llayoutUpdateApp.setVisibility(View.GONE);
		btnMainUpdateApp.setVisibility(View.GONE);
		txtHomeUnDread.setVisibility(View.GONE);
		btnMainUpdateApp.setEnabled(false);

		/* 初始化选项卡控件 */
		tabHost = this.getTabHost();

		intent = new Intent(this, MainHomeActivity.class);
		spec = tabHost.newTabSpec("main_home").setIndicator("main_home")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, MainMessageActivity.class);
		spec = tabHost.newTabSpec("main_msg").setIndicator("main_msg")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, MainStudyActivity.class);
		spec = tabHost.newTabSpec("main_study").setIndicator("main_study")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, MainResourceActivity.class);
		spec = tabHost.newTabSpec("main_res").setIndicator("main_res")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, MainMeActivity.class);
		spec = tabHost.newTabSpec("main_me").setIndicator("main_me")
				.setContent(intent);
		tabHost.addTab(spec);

		/* 默认在首页 */
		tabHost.setCurrentTab(0);

		/* 单选按钮组资源初始化 */
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

		/* 单选按钮被点击时的响应函数 */
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_tab_home:
							tabHost.setCurrentTabByTag("main_home");
							break;
						case R.id.main_tab_msg:
							tabHost.setCurrentTabByTag("main_msg");
							break;
						case R.id.main_tab_study:
							tabHost.setCurrentTabByTag("main_study");
							break;
						case R.id.main_tab_res:
							tabHost.setCurrentTabByTag("main_res");
							break;
						case R.id.main_tab_me:
							tabHost.setCurrentTabByTag("main_me");
							break;
						}
					}
				});
		/* 当有升级程序，点击更新程序按钮后 弹出更新程序提示对话框 */
		btnMainUpdateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCheckApp.showNoticeDialog();
			}
		});
	}

	/** 在线程内周期性检查新版本 */
	private void chekApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						handler.sendEmptyMessage(CHECK_APP);
						Thread.sleep(checkAppTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ZZZZ", " MainFrame finished!");
		unregisterReceiver(netStateReceiver);
		unregisterReceiver(homeMsgReceiver);
		unregisterReceiver(payTipReceiver);
	}

	/** 后退按键处理 直接退到后台运行，不能销毁 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.i("EEEE", "KEYCODE_BACK KEY Pressed!");
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		return false;
	}

}
