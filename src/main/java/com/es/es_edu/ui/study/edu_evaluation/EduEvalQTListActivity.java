/*
 * Lists the questions of one evaluation and holds the answers gathered while the user works
 * through them. onCreate reads the evaluation id and title, requests the question list on a
 * background task, and binds it to the list view; tapping a row opens EduEvalQTDetailActivity for
 * that question. The answer containers and the question list are public static fields shared
 * within the process, and clearData empties them when this screen leaves for good or the user
 * confirms dropping the answers. When a question screen replies RESULT_CODE, each answered flag is
 * rebuilt from chsResults; a SUCCESS_CODE reply closes this screen.
 */
package com.es.es_edu.ui.study.edu_evaluation;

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

/*
 * 功能： 评估问题列表
 */
public class EduEvalQTListActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private EduEvalQTListAdapter adapter;
	/**
	 * Static, so their contents outlive this instance until clearData runs; chsResults is the list
	 * matched against question ids when the answered flags are rebuilt.
	 */
	public static List<EduEvalResult> chsResults = new ArrayList<EduEvalResult>();// 单选
	public static Map<String, String> mapSingle = new HashMap<String, String>();// 单选
	public static List<MultipleAnswer> mulOpts = new ArrayList<MultipleAnswer>();
	public static Map<String, String> mapEssay = new HashMap<String, String>();// 简答题
	/**
	 * Reset to 0 by clearData and not otherwise written in this class.
	 */
	public static int tempID = 0;
	/**
	 * Replaced with an empty list in onCreate, so the loops in onActivityResult and clearData see
	 * an empty list rather than null if loading fails.
	 */
	public static List<EduQT> datalist = null;
	/**
	 * The number of loaded questions, set after a successful load and reset to 0 in clearData.
	 */
	public static int examSize = 0;
	private LinearLayout ll_qtPercent, ll_qtList;
	private ListView listViewQT;
	/**
	 * REFRESH_DATA is the request code for question screens. A reply of RESULT_CODE triggers the
	 * answered-flag rebuild, and SUCCESS_CODE closes this screen.
	 */
	private static final int REFRESH_DATA = 2;
	private static final int RESULT_CODE = 200;
	private static final int SUCCESS_CODE = 300;
	private static final int SERVER_ERROR = 20;
	private static final int SERVER_NO_DATA = 10;
	private String examID = "", examTitle = "";
	private Dialog noticeDialog = null;
	private Intent intent = null;
	private GetUserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_eval_qtlist);
		ExitApplication.getInstance().addActivity(this);
		datalist = new ArrayList<EduQT>();
		examID = this.getIntent().getStringExtra("exam_id");
		examTitle = this.getIntent().getStringExtra("exam_title");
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is an EduQT. Its id and position go into the intent together
				// with the evaluation id and title, under the current_ keys.
				EduQT temp = (EduQT) parent.getItemAtPosition(position);
				String tempID = temp.getId();
				int qtPosition = temp.getPostionID();
				intent = new Intent(EduEvalQTListActivity.this,
						EduEvalQTDetailActivity.class);
				intent.putExtra("qt_id", "" + tempID);
				intent.putExtra("qt_position", qtPosition);
				intent.putExtra("current_exam_id", examID);
				intent.putExtra("current_exam_title", examTitle);
				// Started for result so onActivityResult can refresh the answered markers or close
				// this screen.
				startActivityForResult(intent, REFRESH_DATA);
			}
		});

		btnBack.setOnClickListener(this);
	}

	/**
	 * 异步加载详细信息
	 * */
	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(EduEvalQTListActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					// Unlike the progress request, this one also sends the user type and passes
					// the evaluation as QuestionSurveyID.
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("QuestionSurveyID", examID);
					String classifyName = "Children";
					String action = "getEduEvaluationQTList";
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
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
					} else {
						// A parse failure throws into the catch below and shows the server-error
						// toast, leaving the empty datalist from onCreate in place.
						datalist = EduEval_Service.getQTDetailList(result);
						adapter = new EduEvalQTListAdapter(
								EduEvalQTListActivity.this, datalist);
						listViewQT.setAdapter(adapter);
						examSize = datalist.size();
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
		switch (requestCode) {
		case REFRESH_DATA:
			if (resultCode == RESULT_CODE) {
				// Clears every flag first, then marks each question whose trimmed id equals a
				// trimmed chsResults question id; for example, results for ids 3 and 7 mark
				// exactly those two rows. The inner break stops at the first matching question.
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
					// A new adapter over the same list redraws the rows with the updated flags.
					adapter = new EduEvalQTListAdapter(this, datalist);
					listViewQT.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
			// Reached when the detail screen replies SUCCESS_CODE; finishThisActivity then replies
			// RESULT_CODE, so the progress screen closes as well.
			if (requestCode == REFRESH_DATA && resultCode == SUCCESS_CODE) {
				finishThisActivity();
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NO_DATA:
				Toast.makeText(EduEvalQTListActivity.this, "无记录！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SERVER_ERROR:
				Toast.makeText(EduEvalQTListActivity.this, "服务器错误！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when leaving for good; a rotation keeps the answers given so far.
		if (isFinishing())
			clearData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			showIsDropExamDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Empties every shared container and resets the counters so the next evaluation starts with no
	 * answers carried over; the size checks only skip collections that are already empty.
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

	/**
	 * Clears the shared answers before replying RESULT_CODE with a result of "seccess", which the
	 * progress screen takes as its signal to close.
	 */
	private void finishThisActivity() {
		clearData();
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showIsDropExamDialog();
			// the dialog decides whether to leave
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 判断是否放弃答卷
	private void showIsDropExamDialog() {
		// Not cancelable, so the user must choose: the positive button drops the answers and
		// leaves through configDrop, while the negative button only closes the dialog and stays on
		// the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_drop_answer);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						configDrop();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 确定放弃答卷
	 * */
	private void configDrop() {
		// The button handler has normally dismissed the dialog already; the check avoids
		// dismissing it a second time.
		if (noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		finishThisActivity();
	}
}
