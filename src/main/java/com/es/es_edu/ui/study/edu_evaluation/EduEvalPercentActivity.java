/*
 * Shows the progress of one education evaluation and decides whether the current user may go on to
 * answer it. onCreate reads the evaluation id, title, answered flag and jump flag from the
 * launching intent, builds the views, then posts a getEduEvalProgress request on a background
 * task. onPostExecute copies the first returned record into the p-prefixed fields and the start,
 * end and limit strings. The handler's SHOW_VOTE_STATE branch turns those fields into labels, the
 * six-ring progress display and the isCanVote flag, which the evaluate button reads to either open
 * the question screen or repeat the blocking reason.
 */
package com.es.es_edu.ui.study.edu_evaluation;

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

public class EduEvalPercentActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the parsed progress records; only the element at index 0 is ever read.
	 */
	private List<EduEvalPercent> dataList = new ArrayList<EduEvalPercent>();
	private Button btnBack, btnEval, btnViewResult;
	private LinearLayout llPercent;
	private TextView txtTitle, txtStartTime, txtEndTime,txtInfo,txtSate;
	private View ringView0, ringView1, ringView2, ringView3, ringView4,
			ringView5;
	/**
	 * Set from the launching intent: the evaluation id, its title, whether the user already
	 * answered (compared against "true"), and whether to route through EduEvalJumpActivity.
	 */
	private String tempID = "", tempTitle = "",state = "",isHasJump ="";
	/**
	 * Starts true and is only ever switched to false by SHOW_VOTE_STATE, since the progress data
	 * is loaded once per activity instance.
	 */
	private boolean isCanVote = true;
	private String voteState = "";
	/**
	 * These counters stay 0 when the matching server field is not numeric, because the parse is
	 * skipped rather than replaced with a default.
	 */
	private int pCurrentPerson =0;
	private int pTotalPerson =0;
	private String pVoteState ="";
	private int pProgress =0;
	private String startDate = "";
	private String isLimit = "";
	private String endDate = "";
	/**
	 * Returned by finishThisActivity to this screen's caller, and checked in onActivityResult as
	 * the reply that closes this screen.
	 */
	private static final int RESULT_CODE = 200;
	private static final int SHOW_VOTE_STATE = 30;
	private static final int SERVER_ERROR = 20;
	/**
	 * Request code used when starting the question screen; its value is 0.
	 */
	private static final int REFRESH_DATA = 0x000;
	private GetUserInfo userInfo = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_eval_percent);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		tempID = this.getIntent().getStringExtra("exam_id");
		tempTitle = this.getIntent().getStringExtra("exam_title");
		state = this.getIntent().getStringExtra("exam_state");
		isHasJump = this.getIntent().getStringExtra("exam_jump");
		initUI();
		initData();
	}

	private void initUI() {
		llPercent = (LinearLayout) findViewById(R.id.llPercent);
		ringView0 = (View) findViewById(R.id.ringView0);
		ringView1 = (View) findViewById(R.id.ringView1);
		ringView2 = (View) findViewById(R.id.ringView2);
		ringView3 = (View) findViewById(R.id.ringView3);
		ringView4 = (View) findViewById(R.id.ringView4);
		ringView5 = (View) findViewById(R.id.ringView5);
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
		// The evaluate button stays hidden and disabled until progress data arrives, so it cannot
		// be pressed before isCanVote has been computed.
		btnEval.setEnabled(false);
		btnEval.setVisibility(View.GONE);
		txtSate.setVisibility(View.GONE);
		txtTitle.setText(tempTitle.trim());
	}

	// ------------获取数据------------
	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(EduEvalPercentActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("eduEvalID", tempID);
					String classifyName = "Children";
					String action = "getEduEvalProgress";
					String requestUrl = userInfo.getServerBaseURL()+
							"/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("DDDD",result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// An empty parsed list makes get(0) throw, and the catch below turns that
						// into SERVER_ERROR.
						dataList = EduEval_Service.getQTPercent(result);
						// Each count is parsed only if numeric; for example, a current count of
						// "12" gives pCurrentPerson 12, while a non-numeric value keeps the
						// earlier value.
						if(CheckTelNumber.isNumeric(dataList.get(0).getCurrentPersonCount().trim())){
							pCurrentPerson =Integer.parseInt(dataList.get(0).getCurrentPersonCount().trim());
						}						
						if(CheckTelNumber.isNumeric(dataList.get(0).getTotalPersonCount().trim())){
							pTotalPerson =Integer.parseInt(dataList.get(0).getTotalPersonCount().trim());
						}
						pVoteState =dataList.get(0).getState().trim();
						if(CheckTelNumber.isNumeric(dataList.get(0).getProgress().trim())){
							pProgress = Integer.parseInt(dataList.get(0).getProgress().trim());
						}
						startDate = dataList.get(0).getStartDate().trim();
						endDate = dataList.get(0).getEndDate().trim();
						isLimit = dataList.get(0).getIsLimit().trim();
						// The view updates run in the handler only after every field is assigned,
						// so the handler reads a complete record.
						handler.sendEmptyMessage(SHOW_VOTE_STATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * Built on the main thread's looper; returning false lets Handler's own handleMessage run
	 * afterwards, which adds nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(EduEvalPercentActivity.this, "服务器错误！", Toast.LENGTH_SHORT)
						.show();
				break;		
			case SHOW_VOTE_STATE:
				btnEval.setVisibility(View.VISIBLE);
				btnEval.setEnabled(true);
				txtStartTime.setText(startDate.trim());
				txtEndTime.setText(endDate.trim());
				voteState  ="( "+pCurrentPerson+" 人"+ "  / "+pTotalPerson+ " 人)";
				// With 30 of 30 people already voted, the state label appears and voting is
				// blocked. When both counts are 0, for example because neither one parsed, voting
				// is blocked as well.
				if(pCurrentPerson >= pTotalPerson ){
					txtSate.setVisibility(View.VISIBLE);
					txtSate.setText("投票人数已达到上限！");
					isCanVote = false;
				} 
				// The time window applies only when isLimit is "True" or "true". A NOT_START or
				// END message overwrites an earlier head-count message, because all of them share
				// txtSate.
				if(isLimit.equals("True")||isLimit.equals("true")){
					if(pVoteState.equals("NOT_START")){
						txtSate.setVisibility(View.VISIBLE);
						txtSate.setText("投票时间还未到！");
						isCanVote = false;
					} 
					if(pVoteState.equals("END")){
						txtSate.setText("投票时间已结束！");
						txtSate.setVisibility(View.VISIBLE);
						isCanVote = false;
					} 
				}
				else{
					// Without a limit the dates are still shown, each tagged as unrestricted.
					txtStartTime.setText(startDate.trim()+" (无限制)");
					txtEndTime.setText(endDate.trim()+" (无限制)");
				}
				
				txtInfo.setText(voteState);
				setPBPercent(pProgress);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finishThisActivity();
			break;
		case R.id.btnEval:
			// state comes from the launching intent and is never refreshed here, so an
			// already-answered evaluation blocks the button on every tap.
			if(state.equals("true")){
				Toast.makeText(this, "您已评价过了！", Toast.LENGTH_SHORT).show();
				txtSate.setVisibility(View.VISIBLE);
				txtSate.setText("您已评价过了！");
				btnEval.setEnabled(false);
			}else{
				if(isCanVote){
					// A null or empty jump flag, or any value other than "true", leads to the
					// question list.
					if(!TextUtils.isEmpty(isHasJump))
					{
						if(isHasJump.equals("true")){
							intent = new Intent(
									EduEvalPercentActivity.this,
									EduEvalJumpActivity.class);
						}
						else{
							intent = new Intent(
									EduEvalPercentActivity.this,
									EduEvalQTListActivity.class);
						}
					}
					else{
						intent = new Intent(
								EduEvalPercentActivity.this,
								EduEvalQTListActivity.class);
					}
					intent.putExtra("exam_id", tempID);
					intent.putExtra("exam_title", tempTitle);
					intent.putExtra("exam_state", state);
					// Started for result so that a RESULT_CODE reply from the question screen can
					// close this screen too in onActivityResult.
					startActivityForResult(intent, REFRESH_DATA);
				}
				else{
					// Repeats whatever reason SHOW_VOTE_STATE last wrote into the state label.
					Toast.makeText(this, txtSate.getText().toString().trim(), Toast.LENGTH_SHORT).show();
					btnEval.setEnabled(false);
				}

			}
			break;

		case R.id.btnViewResult:
			intent = new Intent(this, EduEvaluationResultActivity.class);
			intent.putExtra("exam_id", tempID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills rings cumulatively at 1, 20, 40, 60 and 80 percent, and the last ring only at exactly
	 * 100; for example, 45 fills rings 0 to 2. Backgrounds are only ever set and never cleared.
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
		switch (requestCode) {
		case REFRESH_DATA:
			// The question screen's finishThisActivity replies with RESULT_CODE, so leaving that
			// screen also closes this one and passes the same code one level up.
			if (resultCode == RESULT_CODE) {
				finishThisActivity();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used both by the back button and by the chained close; the caller receives RESULT_CODE with
	 * a result extra of "seccess".
	 */
	private void finishThisActivity(){
			Intent intent = new Intent();
			intent.putExtra("result", "seccess");
			setResult(RESULT_CODE, intent);
			finish();
	}
}
