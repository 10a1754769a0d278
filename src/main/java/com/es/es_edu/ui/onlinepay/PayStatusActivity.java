/*
 * Shows the current user's payment status and lets a parent or student renew it. onCreate wires
 * the views, then starts an AsyncTask that posts the token key and user id to Check.ashx. The raw
 * reply goes to the main-thread handler, which parses it into the status, start and end labels and
 * decides whether the renew button shows. The handler also stores the validation server IP, the
 * user type and the paid flag, which the renew click reads later, so renewing only works after a
 * reply that parsed. Renewing opens ChoosePayActivity for a result, and a "success" result closes
 * this screen.
 */
package com.es.es_edu.ui.onlinepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AliPayEntity;
import com.es.es_edu.service.AliPay_Service;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看付费状态
 * 
 */
public class PayStatusActivity extends Activity implements View.OnClickListener {

	/**
	 * What codes the handler switches on; the reply handler only sends GET_USER_INFO_SUCCESS and
	 * SERVER_ERROR.
	 */
	private static final int OVER_DURE_KEY = 33;
	private static final int GET_USER_INFO_SUCCESS = 44;
	private static final int BEGIN_VALIDATE = 55;
	private static final int SERVER_ERROR = 66;
	/**
	 * Request code for ChoosePayActivity, matched in onActivityResult together with result code
	 * 200.
	 */
	private static final int REQUEST_CODE = 100;

	private Button btnBack, btnRenew, btnViewOrder;
	private TextView txtViewStatus, txtViewStartTime, txtViewEndTime;
	// 获取IP
	private String validateServerIP = "";
	/**
	 * Server status string; trial, needToPay, freeUse and alreadyPaid each pick a label, and any
	 * other value leaves the label blank.
	 */
	private String payStatus = "";
	private GetUserInfo userInfo = null;
	// 用户角色
	private String userType = "";
	// 保存是否已经付费时返回的数据
	private boolean isPayed = false;

	/**
	 * Entities parsed from the status reply; only the first entry is read.
	 */
	private List<AliPayEntity> paylist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_status);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		// 初始化数据
		initData();
	}

	private void initUI() {
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnViewOrder = (Button) findViewById(R.id.btnViewOrder);
		btnRenew = (Button) findViewById(R.id.btnRenew);
		txtViewStatus = (TextView) findViewById(R.id.txtViewStatus);
		txtViewStartTime = (TextView) findViewById(R.id.txtViewStartTime);
		txtViewEndTime = (TextView) findViewById(R.id.txtViewEndTime);
		btnBack.setOnClickListener(this);
		btnRenew.setOnClickListener(this);
		btnViewOrder.setOnClickListener(this);
		// 默认提交按钮为不可用状态
		btnRenew.setEnabled(false);
		// Stays hidden until the handler sees a role that is neither management nor teacher, so a
		// failed request leaves no way to renew.
		btnRenew.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				// Stays empty if building or sending the request throws, which onPostExecute
				// reports as SERVER_ERROR.
				String result = "";
				try {
					org.json.JSONObject ClientKey = new org.json.JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(PayStatusActivity.this));
					ClientKey.put("userId", userInfo.getId());
					// 动作类型
					String classifyName = "Children";
					String action = "getPayStatusInfo";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/SysSetting/Check.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("FFFF", result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// The reply string rides in msg.obj so the handler parses it and updates
						// views on the main thread.
						Message msg = handler.obtainMessage(GET_USER_INFO_SUCCESS, result);
						handler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OVER_DURE_KEY:
				Toast.makeText(PayStatusActivity.this,
						"用户信息验证失败！请退出后登录，再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case BEGIN_VALIDATE:
				break;
			case GET_USER_INFO_SUCCESS:
				try {
					String mResult = msg.obj.toString();
					paylist = new ArrayList<AliPayEntity>();
					// If parsing yields an empty list, get(0) below throws, the catch logs it, and
					// the labels, validateServerIP and isPayed keep their defaults, so a later
					// renew click shows the no-payment-info toast.
					paylist = AliPay_Service.getServerPayInfo(mResult);
					userType = ClassNoticeList_Service.getUserType(mResult);
					// 获取IP地址
					validateServerIP = paylist.get(0).getCheckServerIP().trim();
					// 获取验证状态，是否开启支付服务
					String checkStatus = paylist.get(0).getCheckStatus().trim();
					String isOpenPay = paylist.get(0).getIsOpenPay().trim();
					payStatus = paylist.get(0).getPayStatus().trim();
					String startDate = paylist.get(0).getStartDate().trim();
					String expiringDate = paylist.get(0).getExpiringDate()
							.trim();
					if (!TextUtils.isEmpty(isOpenPay)) {
						if (isOpenPay.equals("true")) {
						}
					}
					// Stays empty for an unrecognised payStatus, which blanks the status label.
					String tempPayInfo = "";
					// 如果用户是管理员或老师角色是免费使用
					if (UserRight.isManageRole(userType)
							|| UserRight.isTchRole(userType)) {
						// Management and teacher roles override whatever payStatus the server
						// sent, and the dates become the unlimited marker.
						tempPayInfo = "免费使用";
						startDate = "(无限制)";
						expiringDate = "(无限制)";
						// 管理或老师隐藏查看订单按钮
						btnViewOrder.setEnabled(false);
						btnViewOrder.setVisibility(View.GONE);
					} else {
						// 否则是家长或者学生角色
						btnRenew.setEnabled(true);
						// This branch is the only place renew becomes usable.
						btnRenew.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(payStatus)) {
							// For example payStatus "needToPay" shows the expired text in red
							// while keeping the server's start and end dates.
							if (payStatus.equals("trial")) {
								// 试用，编辑描述内容
								tempPayInfo = "试用";
							} else if (payStatus.equals("needToPay")) {
								// 到期收费，编辑描述内容
								tempPayInfo = "已过期,需要付费";
								txtViewStatus.setTextColor(Color.RED);
							} else if (payStatus.equals("freeUse")) {
								// 免费使用，编辑描述内容
								tempPayInfo = "免费使用";
								startDate = "(无限制)";
								expiringDate = "(无限制)";
							} else if (payStatus.equals("alreadyPaid")) {
								// 已付费，编辑描述内容
								tempPayInfo = "已付费";
								txtViewStatus
										.setTextColor(Color
												.parseColor("#ff0000"));
								// Makes the renew click ask for confirmation before paying again.
								isPayed = true;
							}
						}
					}
					// Dates keep the server text unless a free-use case replaced them with the
					// unlimited marker.
					txtViewStatus.setText(tempPayInfo);
					txtViewStartTime.setText(startDate);
					txtViewEndTime.setText(expiringDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SERVER_ERROR:
				Toast.makeText(PayStatusActivity.this, "服务器错误，请稍后再再试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// An empty validateServerIP means the status reply never arrived or did not parse, so
		// payment cannot start.
		case R.id.btnRenew:
			// 是否支付
			if (TextUtils.isEmpty(validateServerIP)) {
				Toast.makeText(PayStatusActivity.this, "不能获支付信息！请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only user types "3" and "4" may pay; any other value gets the not-needed toast.
			if (!userType.equals("3") && !userType.equals("4")) {
				Toast.makeText(PayStatusActivity.this, "您不需要付费",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A user already paid confirms through a dialog first; everyone else goes straight to
			// the payment choice.
			if (isPayed) {
				isConfigPay();
			} else {
				goToPay();
			}
			break;
		case R.id.btnViewOrder:
			Intent intent = new Intent(PayStatusActivity.this,
					ViewOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择是否重新付款弹出对话框
	 */
	private void isConfigPay() {
		// The positive button continues into goToPay; the negative one only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(PayStatusActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_goto_pay);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToPay();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 付费跳转
	 */
	private void goToPay() {
		Intent intent = new Intent(PayStatusActivity.this,
				ChoosePayActivity.class);
		// Hands the validation server IP from the status reply to the payment screen.
		intent.putExtra("server_ip", validateServerIP);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes only on result code 200 with extra "result" equal to "success"; any other outcome
		// returns to this screen without reloading the status.
		if (requestCode == REQUEST_CODE && resultCode == 200) {
			String temp = data.getExtras().getString("result");
			if (temp.equals("success")) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
