/*
 * Shows how far a survey's voting has got and decides whether the user may answer it. onCreate
 * reads the survey id, title, answered flag and jump flag from the launching intent. It then
 * builds the screen with the answer button hidden, and initData posts a getQTSurveyProgress
 * request off the main thread. The reply's first record fills the count, state, date, limit and
 * progress fields, and SHOW_VOTE_STATE then shows the button, settles isCanVote and lights the
 * progress rings. onClick uses those fields to refuse, to open an answering screen for a result,
 * or to open the result screen. A RESULT_CODE coming back from the answering screen closes this
 * one and passes the same code up.
 */
package com.es.es_edu.ui.study.question_survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.edu_eval.EduEvalPercent;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionSurveyPercentActivity extends Activity implements View.OnClickListener {
	private Button btnBack, btnEval, btnViewResult;
	private TextView txtTitle, txtStartTime, txtEndTime, txtInfo, txtSate;
	private LinearLayout llPercent;
	/**
	 * Six markers that setPBPercent fills in at thresholds of 1, 20, 40, 60, 80 and 100 percent.
	 */
	private View ringView0, ringView1, ringView2, ringView3, ringView4, ringView5;

	private List<EduEvalPercent> dataList = new ArrayList<EduEvalPercent>();
	private String tempID = "", tempTitle = "";
	private String state = "";
	private String isHasJump = "";

	/**
	 * Starts true and is only ever cleared, by the SHOW_VOTE_STATE branch; onClick reads it before
	 * it launches the answering screen.
	 */
	private boolean isCanVote = true;
	/**
	 * REFRESH_DATA is the request code for the answering screen; RESULT_CODE is both the code this
	 * screen returns and the code that makes it finish when a child returns it.
	 */
	private static final int REFRESH_DATA = 0;
	private static final int SERVER_ERROR = 20;
	private static final int SHOW_VOTE_STATE = 30;
	private static final int RESULT_CODE = 200;
	private String voteState = "";
	/**
	 * The p-prefixed numbers stay 0 when the server sends a non-numeric value, so the handler then
	 * compares 0 against 0.
	 */
	private int pCurrentPerson = 0;
	private int pTotalPerson = 0;
	private String pVoteState = "";
	private int pProgress = 0;
	private String startDate = "";
	private String isLimit = "";
	private String endDate = "";
	private GetUserInfo userInfo = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_survey_percent);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		// The extras are taken as sent; onClick treats exam_state "true" as already answered and
		// exam_jump "true" as a choice of the jump detail screen.
		tempID = getIntent().getStringExtra("exam_id");
		tempTitle = getIntent().getStringExtra("exam_title");
		state = getIntent().getStringExtra("exam_state");
		isHasJump = getIntent().getStringExtra("exam_jump");
		initUI();
		initData();
	}

	private void initUI() {
		llPercent = (LinearLayout) findViewById(R.id.llPercent);
		ringView0 = findViewById(R.id.ringView0);
		ringView1 = findViewById(R.id.ringView1);
		ringView2 = findViewById(R.id.ringView2);
		ringView3 = findViewById(R.id.ringView3);
		ringView4 = findViewById(R.id.ringView4);
		ringView5 = findViewById(R.id.ringView5);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnEval = (Button) findViewById(R.id.btnEval);
		btnViewResult = (Button) findViewById(R.id.btnViewResult);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtSate = (TextView) findViewById(R.id.txtSate);

		btnBack.setOnClickListener(this);
		btnEval.setOnClickListener(this);
		btnViewResult.setOnClickListener(this);
		// The answer button stays hidden and disabled until progress data arrives, so a failed
		// request leaves no way to start answering.
		btnEval.setEnabled(false);
		btnEval.setVisibility(View.GONE);
		txtSate.setVisibility(View.GONE);
		txtTitle.setText(tempTitle.trim());
	}

	/**
	 * This Handler is created during construction on the main thread, so its messages run there
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(QuestionSurveyPercentActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case SHOW_VOTE_STATE:
				btnEval.setVisibility(View.VISIBLE);
				btnEval.setEnabled(true);
				txtStartTime.setText(startDate.trim());
				txtEndTime.setText(endDate.trim());
				voteState = "( " + pCurrentPerson + " 人  / " + pTotalPerson + " 人)";
				// For example, 30 of 30 voters blocks voting even when the dates are unrestricted,
				// because this check runs before the limit check.
				if (pCurrentPerson >= pTotalPerson) {
					txtSate.setVisibility(View.VISIBLE);
					txtSate.setText("投票人数已达到上限！");
					isCanVote = false;
				}
				// Any isLimit other than "True" or "true", the empty default included, counts as
				// unrestricted, and NOT_START or END is then ignored.
				if (!isLimit.equals("True") && !isLimit.equals("true")) {
					txtStartTime.setText(startDate.trim() + " (无限制)");
					txtEndTime.setText(endDate.trim() + " (无限制)");
				} else {
					if (pVoteState.equals("NOT_START")) {
						txtSate.setVisibility(View.VISIBLE);
						txtSate.setText("投票时间还未到！");
						isCanVote = false;
					}
					if (pVoteState.equals("END")) {
						txtSate.setText("投票时间已结束！");
						txtSate.setVisibility(View.VISIBLE);
						isCanVote = false;
					}
				}
				txtInfo.setText(voteState);
				// setPBPercent only ever lights rings and never resets them.
				setPBPercent(pProgress);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well; that method does
			// nothing here.
			return false;
		}
	});

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// If the request throws, result stays empty and onPostExecute reports a server
				// error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(QuestionSurveyPercentActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("eduEvalID", tempID);
					String classifyName = "Children";
					String action = "getQTSurveyProgress";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						dataList = EduEval_Service.getQTPercent(result);
						// Only the first record is read. A non-numeric field leaves the earlier
						// value (initially 0). An empty list or a null field throws here, and the
						// catch below reports a server error, so SHOW_VOTE_STATE is never sent and btnEval
						// stays hidden.
						if (CheckTelNumber.isNumeric(dataList.get(0).getCurrentPersonCount().trim())) {
							pCurrentPerson = Integer.parseInt(dataList.get(0).getCurrentPersonCount().trim());
						}
						if (CheckTelNumber.isNumeric(dataList.get(0).getTotalPersonCount().trim())) {
							pTotalPerson = Integer.parseInt(dataList.get(0).getTotalPersonCount().trim());
						}
						pVoteState = dataList.get(0).getState().trim();

						if (CheckTelNumber.isNumeric(dataList.get(0).getProgress().trim())) {
							pProgress = Integer.parseInt(dataList.get(0).getProgress().trim());
						}
						startDate = dataList.get(0).getStartDate().trim();
						endDate = dataList.get(0).getEndDate().trim();
						isLimit = dataList.get(0).getIsLimit().trim();

						handler.sendEmptyMessage(SHOW_VOTE_STATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finishThisActivity();
			break;
		case R.id.btnEval:
			// The answered flag is checked first, so a user who already answered is told so even
			// while voting is open, and the button stays disabled afterwards.
			if (state.equals("true")) {
				Toast.makeText(this, "您已评价过了！", Toast.LENGTH_SHORT).show();
				txtSate.setVisibility(View.VISIBLE);
				txtSate.setText("您已评价过了！");
				btnEval.setEnabled(false);
			} else {
				if (isCanVote == false) {
					// The toast repeats the last reason that SHOW_VOTE_STATE wrote into txtSate.
					Toast.makeText(this, txtSate.getText().toString().trim(), Toast.LENGTH_SHORT).show();
					btnEval.setEnabled(false);
				} else {
					// The isEmpty check keeps a missing jump extra from throwing and sends the
					// user to the question list instead.
					if (!TextUtils.isEmpty(isHasJump) && isHasJump.equals("true")) {
						intent = new Intent(QuestionSurveyPercentActivity.this, QTSurveyJumpDetailActivity.class);
					} else {
						intent = new Intent(QuestionSurveyPercentActivity.this, QuestionSurveyQTListActivity.class);
					}
					intent.putExtra("exam_id", tempID);
					intent.putExtra("exam_title", tempTitle);
					intent.putExtra("exam_state", state);
					// Started for a result so that onActivityResult can close this screen when
					// answering finishes.
					startActivityForResult(intent, REFRESH_DATA);
				}
			}
			break;
		case R.id.btnViewResult:
			intent = new Intent(QuestionSurveyPercentActivity.this, QuestionSurveyResultActivity.class);
			intent.putExtra("exam_id", tempID);
			startActivity(intent);
			break;
		}
	}

	/**
	 * For example, 45 lights rings 0 to 2, 0 lights none, and 100 lights all six; a value above
	 * 100 lights five, because ringView5 needs exactly 100.
	 */
	private void setPBPercent(int percent) {
		if (percent >= 1) {
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
		if (percent >= 20) {
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
		if (percent >= 40) {
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
		if (percent >= 60) {
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
		if (percent >= 80) {
			ringView4.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
		if (percent == 100) {
			ringView5.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request or result codes are ignored and the screen stays open.
		if (requestCode == REFRESH_DATA) {
			switch (resultCode) {
			case RESULT_CODE:
				finishThisActivity();
				break;
			}
		}
	}

	/**
	 * Hands RESULT_CODE with a "result" extra to the caller, so a calling screen can close in the
	 * same way.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

}
