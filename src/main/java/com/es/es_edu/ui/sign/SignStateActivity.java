/*
 * Shows the sign-in status of one item. Header text comes from the launching intent, and a
 * background post fetches the signed and total counts and the receiving class. The handler turns
 * that reply into a count label and a six-ring progress display, or toasts an error and, for a
 * missing school or class, closes the screen. The detail button opens SignDetailActivity for the
 * same id and type, and a success result from it triggers a fresh fetch.
 */
package com.es.es_edu.ui.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.service.SignService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:签收状态页面
 */
public class SignStateActivity extends Activity implements View.OnClickListener {

	/**
	 * Handler message codes; SHOW_DETAIL is instead the request code for the detail screen.
	 */
	private static final int SERVER_ERROR = 22;
	private static final int NO_SHCOOLID = 33;
	private static final int NO_CLASSID = 44;
	private static final int SET_DATA = 55;
	private static final int SHOW_DETAIL = 11;
	private String title = "";
	private String type = "";
	private String id = "";
	private String classId = "";
	private String date = "";
	private String author = "";
	private String receiver = "";
	/**
	 * currentCount stays "" until SET_DATA fills it, so the detail button refuses to open before a
	 * reply arrives.
	 */
	private String currentCount = "";
	private String totailCount = "";
	private TextView txtTitle;
	private TextView txtReceiver;
	private TextView txtAuthor;
	private TextView txtDate;
	private TextView txtType;
	private TextView txtSate;
	/**
	 * Six progress rings, lit in order by setPBPercent as the signed share rises.
	 */
	private View ringView0;
	private View ringView1;
	private View ringView2;
	private View ringView3;
	private View ringView4;
	private View ringView5;
	private Button btnBack;
	private Button btnDetail;
	private GetUserInfo userInfo = null;
	private Intent intent = null;
	/**
	 * Parsed reply; only its first entry is read.
	 */
	private List<Sign_Entity> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_state);
		// 向Activity栈中添加Activity
		ExitApplication.getInstance().addActivity(this);
		// initUI must run before getState, because the request reads id, type, classId and
		// userInfo.
		initUI();
		getState();
	}

	private void initUI() {
		list = new ArrayList<Sign_Entity>();
		id = this.getIntent().getStringExtra("s_id");
		// The s_tag extra fills type, which is shown in txtType, sent as tags and passed on as
		// s_type to the detail screen.
		type = this.getIntent().getStringExtra("s_tag");
		date = this.getIntent().getStringExtra("s_date");
		author = this.getIntent().getStringExtra("s_author");
		title = this.getIntent().getStringExtra("s_title");
		classId = this.getIntent().getStringExtra("s_classId");
		userInfo = new GetUserInfo(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtAuthor = (TextView) findViewById(R.id.txtAuthor);
		txtReceiver = (TextView) findViewById(R.id.txtReceiver);
		txtType = (TextView) findViewById(R.id.txtType);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtSate = (TextView) findViewById(R.id.txtSate);
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnBack = (Button) findViewById(R.id.btnBack);
		ringView0 = (View) findViewById(R.id.ringView0);
		ringView1 = (View) findViewById(R.id.ringView1);
		ringView2 = (View) findViewById(R.id.ringView2);
		ringView3 = (View) findViewById(R.id.ringView3);
		ringView4 = (View) findViewById(R.id.ringView4);
		ringView5 = (View) findViewById(R.id.ringView5);
		btnBack.setOnClickListener(this);
		btnDetail.setOnClickListener(this);

		txtTitle.setText(title);
		txtType.setText(type);
		txtDate.setText(date);
		txtAuthor.setText(author);

	}

	/**
	 * Posts getSignSateInfo with the item id, tag and class id and maps the reply to one handler
	 * message. An empty reply or any exception gives SERVER_ERROR, and the two marker strings give
	 * their own codes. Otherwise the reply is parsed, and an empty parse is also counted as an
	 * error.
	 */
	private void getState() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					String action = "";
					String requestUrl = "";
					String classifyName = "";
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(SignStateActivity.this)); // 设备唯一标示
					ClientKey.put("userId", userInfo.getId()); // 用户key
					ClientKey.put("replyId", id);// 用户measureId\classId
					ClientKey.put("tags", type);// 信息回复类型(tags)
					ClientKey.put("classId", classId);
					classifyName = "Children";
					action = "getSignSateInfo";
					requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					// The swallowed exception leaves result as "", which onPostExecute reports as
					// SERVER_ERROR.
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else if (result.equals("NO_CORRESPONDING_SCHOOL"))
						handler.sendEmptyMessage(NO_SHCOOLID);
					else if (result.equals("NO_CORRESPONDING_CLASS"))
						handler.sendEmptyMessage(NO_CLASSID);
					else {
						list = SignService.getSignInfo(result);
						// SET_DATA reads list.get(0), so an empty parse must not reach it.
						if (list.isEmpty())
							handler.sendEmptyMessage(SERVER_ERROR);
						else
							handler.sendEmptyMessage(SET_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A server error only toasts; the screen stays open showing the intent's header text.
			case SERVER_ERROR:
				Toast.makeText(SignStateActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_SHCOOLID:
				Toast.makeText(SignStateActivity.this, "未指定学校！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case NO_CLASSID:
				Toast.makeText(SignStateActivity.this, "未指定班级",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SET_DATA:
				// All three values come from the first entry of the parsed list.
				currentCount = list.get(0).getCurrentCount().trim();
				totailCount = list.get(0).getTotailCount().trim();
				receiver = list.get(0).getClassName().trim();
				Log.i("AAAA", "currentCount:" + currentCount
						+ ",totailCount:" + totailCount);
				// Example: 12 of 40 signed shows "( 12 / 40 人)".
				txtSate.setText("( " + currentCount + " / " + totailCount
						+ " 人)");
				txtReceiver.setText(receiver);
				int c = 0, t = 0, percent = 0;
				// Counts that fail isNumeric keep percent at 0, which lights no ring.
				if (CheckTelNumber.isNumeric(currentCount)
						&& CheckTelNumber.isNumeric(totailCount)) {
					c = Integer.parseInt(currentCount);
					t = Integer.parseInt(totailCount);
					// With no one signed, percent stays 0 and no division is done.
					if (c == 0)
						setPBPercent(percent);
					else {
						// The percentage is truncated. For example, 3 of 400 gives 0.75, which is
						// raised to 1 so ringView0 lights; 2 of 3 gives 66.67, which is cut to 66
						// and lights rings 0 to 3.
						double result = c * 100.0 / t;
						// 签收比例不足1%时按1%显示
						if ((result > 0) && (result < 1))
							percent = 1;
						else
							percent = ((int) result);
						setPBPercent(percent);
					}
				} else
					setPBPercent(percent);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Lights ringView0 for any signed share, one more ring at each of 20, 40, 60 and 80, and
	 * ringView5 only at exactly 100. It only switches rings on; none is turned back off here.
	 */
	private void setPBPercent(int percent) {
		Log.i("AAAA", "percent" + percent);
		if (percent >= 1)
			ringView0
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
		if (percent >= 20)
			ringView1
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
		if (percent >= 40)
			ringView2
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
		if (percent >= 60)
			ringView3
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
		if (percent >= 80)
			ringView4
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
		if (percent == 100)
			ringView5
					.setBackgroundResource(R.drawable.pb_m_circle_shape);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDetail:
			// currentCount is "" until data loads and "0" when nobody has signed; either case
			// blocks opening the detail list.
			if (currentCount.equals("0") || TextUtils.isEmpty(currentCount))
				Toast.makeText(SignStateActivity.this, "尚未有人签收，请稍后查看！",
						Toast.LENGTH_SHORT).show();
			else {
				intent = new Intent(this, SignDetailActivity.class);
				intent.putExtra("s_id", id);
				intent.putExtra("s_type", type);
				// SHOW_DETAIL lets onActivityResult recognise the reply from this screen.
				startActivityForResult(intent, SHOW_DETAIL);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// SignDetailActivity returns 200 with result=success when left by its back button or back
		// key; that reply makes getState fetch the counts again.
		if (requestCode == SHOW_DETAIL && resultCode == 200) {

			if (data.getExtras().getString("result").equals("success")) {

				getState();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
