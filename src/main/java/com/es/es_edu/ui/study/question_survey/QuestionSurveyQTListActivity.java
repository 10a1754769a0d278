/*
 * Lists a survey's questions and tracks the answers given so far in public static collections that
 * outlive any one instance. onCreate reads the survey id and title, and initData fetches the
 * question list in the background, binds it to the adapter and records its size in examSize.
 * Tapping a question opens the detail screen for a result. When that screen returns RESULT_CODE
 * with "seccess", the answered marks are rebuilt from chsResults, and SUCCESS_CODE closes this
 * screen. The back key and the back button ask for confirmation first, and finishThisActivity then
 * clears the shared state and returns RESULT_CODE to the caller.
 */
package com.es.es_edu.ui.study.question_survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.EduEvalQTListAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MultipleAnswer;
import com.es.es_edu.entity.edu_eval.EduEvalResult;
import com.es.es_edu.entity.edu_eval.EduQT;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionSurveyQTListActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_qtPercent, ll_qtList;
	private Button btnBack;
	private ListView listViewQT;
	private EduEvalQTListAdapter adapter;
	private Dialog noticeDialog = null;
	/**
	 * These static collections keep answer state across instances and are emptied only in
	 * clearData; entries in chsResults are matched by question id to mark questions answered.
	 */
	public static List<EduEvalResult> chsResults = new ArrayList<EduEvalResult>();
	public static Map<String, String> mapSingle = new HashMap<String, String>();
	public static List<MultipleAnswer> mulOpts = new ArrayList<MultipleAnswer>();
	public static Map<String, String> mapEssay = new HashMap<String, String>();
	private static final int SERVER_NO_DATA = 10;
	private static final int SERVER_ERROR = 20;
	/**
	 * Reset to 0 by clearData; the local tempID in the item click listener hides it.
	 */
	public static int tempID = 0;
	private static final int REFRESH_DATA = 2;
	private static final int RESULT_CODE = 200;
	private static final int SUCCESS_CODE = 300;
	/**
	 * onCreate replaces it with a new empty list, and a successful fetch replaces it again.
	 */
	public static List<EduQT> datalist = null;
	public static int examSize = 0;
	private String examID = "";
	private String examTitle = "";
	private GetUserInfo userInfo;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_survey_qtlist);
		ExitApplication.getInstance().addActivity(this);
		datalist = new ArrayList<EduQT>();
		examID = getIntent().getStringExtra("exam_id");
		examTitle = getIntent().getStringExtra("exam_title");
		// finish() does not stop onCreate, so the views are still bound and the request is still
		// sent after this toast.
		if (TextUtils.isEmpty(examID)) {
			Toast.makeText(this, "无法获取内容！", Toast.LENGTH_SHORT).show();
			finish();
		}
		userInfo = new GetUserInfo(this);
		ll_qtPercent = (LinearLayout) findViewById(R.id.ll_qtPercent);
		ll_qtList = (LinearLayout) findViewById(R.id.ll_qtList);
		btnBack = (Button) findViewById(R.id.btnBack);
		listViewQT = (ListView) findViewById(R.id.listViewQT);

		initData();

		listViewQT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EduQT temp = (EduQT) parent.getItemAtPosition(position);
				String tempID = temp.getId().toString().trim();
				// The question id goes out as a string and the position from getPostionID as an
				// int, together with the survey id and title.
				int qtPosition = temp.getPostionID();
				intent = new Intent(QuestionSurveyQTListActivity.this, QuestionSurveyDetailActivity.class);
				intent.putExtra("qt_id", "" + tempID);
				intent.putExtra("qt_position", qtPosition);
				intent.putExtra("current_exam_id", examID);
				intent.putExtra("current_exam_title", examTitle);
				startActivityForResult(intent, REFRESH_DATA);
			}
		});

		btnBack.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NO_DATA:
				Toast.makeText(QuestionSurveyQTListActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(QuestionSurveyQTListActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(QuestionSurveyQTListActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("QuestionSurveyID", examID);
					String classifyName = "Children";
					String action = "getQuestionQurveyQTList";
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
						// "NONE_DATA" means the survey has no questions, so the list stays unbound
						// and examSize keeps its old value.
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							datalist = EduEval_Service.getQTDetailList(result);
							adapter = new EduEvalQTListAdapter(QuestionSurveyQTListActivity.this, datalist);
							listViewQT.setAdapter(adapter);
							examSize = datalist.size();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 接收从第二个Actvity返回的结果
		 */
		if (requestCode == REFRESH_DATA) {
			switch (resultCode) {
			case RESULT_CODE:
				// The answered marks are rebuilt from scratch: all are cleared, then each
				// chsResults entry marks the first question whose trimmed id matches. For example,
				// questions A, B and C with results for A and C leave B unanswered.
				if (data.getExtras().getString("result").equals("seccess")) {
					for (int i = 0; i < datalist.size(); i++) {
						datalist.get(i).setAnswered(false);
					}
					for (int i = 0; i < chsResults.size(); i++) {
						String resultID = chsResults.get(i).getQtID().toString().trim();
						for (int j = 0; j < datalist.size(); j++) {
							String eID = datalist.get(j).getId().toString().trim();
							if (resultID.equals(eID)) {
								datalist.get(j).setAnswered(true);
								break;
							}
						}
					}
					// A new adapter is bound over the same updated list, so the rows redraw with
					// the new answered marks.
					adapter = new EduEvalQTListAdapter(QuestionSurveyQTListActivity.this, datalist);
					listViewQT.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			// SUCCESS_CODE from the detail screen closes this list and passes RESULT_CODE up,
			// which also makes QuestionSurveyPercentActivity finish.
			case SUCCESS_CODE:
				finishThisActivity();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when leaving for good; a rotation keeps the answers given so far.
		if (isFinishing())
			clearData();
	}

	/**
	 * Empties every shared collection and resets both counters; the size checks only skip
	 * collections that are already empty.
	 */
	private void clearData() {
		if (datalist.size() > 0) {
			datalist.clear();
		}
		examSize = 0;
		tempID = 0;
		if (chsResults.size() > 0) {
			chsResults.clear();
		}
		if (mapSingle.size() > 0) {
			mapSingle.clear();
		}
		if (mulOpts.size() > 0) {
			mulOpts.clear();
		}
		if (mapEssay.size() > 0) {
			mapEssay.clear();
		}
	}

	private void finishThisActivity() {
		// The shared state is cleared before finish; onDestroy clears it again once isFinishing is
		// true, and by then it is already empty.
		clearData();
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * The dialog cannot be cancelled, so only the confirm button leaves the screen and cancel only
	 * closes the dialog.
	 */
	private void showIsDropExamDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_drop_answer);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				configDrop();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void configDrop() {
		// noticeDialog is always set here, because configDrop is reached only from the dialog's
		// own confirm button.
		if (noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		finishThisActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that it cannot leave without the same confirmation as
		// btnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showIsDropExamDialog();
			// the dialog decides whether to leave
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			showIsDropExamDialog();
			break;
		}
	}

}
