/*
 * Shows the study-function grid for the signed-in user and opens report, exam, homework, question,
 * evaluation, survey, access, error-exam and analysis screens from taps. The function list comes
 * from the server with page index 3. onCreate reads user state and attaches the grid listener,
 * then initData fetches on an AsyncTask, rebuilds the adapter in onPostExecute and stores the item
 * count in FncCount. One main-thread Handler runs the follow-up work: error toasts, reloads, and
 * the RELOAD_STATUS check that onResume sends once a first reply has arrived. A tap passes a guest
 * check and then the renewal limit before it is dispatched by its tag.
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
import com.es.es_edu.ui.analysisreport.AnalysisReportActivity;
import com.es.es_edu.ui.me.io.IoInfoActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.errexam.ExamSubjectActivity;
import com.es.es_edu.ui.myexam.MyExamActivity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myquestion.Main_MyQuestionActivity;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.XdclActivity;
import com.es.es_edu.ui.study.XyzdActivity;
import com.es.es_edu.ui.study.colligate_evaluation.ColligateEvaluationActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvaluationActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainStudyActivity extends Activity {

	private GridView gridView;
	/**
	 * Reused by every opener; it only holds the last Intent started.
	 */
	private Intent intent;

	private GetUserInfo userInfo = null;
	private FctAdapter adapter = null;
	private List<FctEntity> list = null;
	/**
	 * Checked once for every tag in the click listener after the guest check; it is recomputed in
	 * initUI and on each RELOAD_STATUS.
	 */
	private boolean isLimitUse = false;
	private boolean isGuest = false;
	/**
	 * False after an empty, no-school or failing reply, which makes onResume queue RELOAD_DATA.
	 */
	private boolean isNormal = false;

	/**
	 * Stays true until the first initData reply, so onResume and RELOAD_STATUS cause no reload
	 * before the page has loaded once.
	 */
	private boolean isFirstRunPage = true;
	private boolean isNeedUpdate = false;
	/**
	 * Holds the size of the last loaded list and is sent to ConfigFile.isNeedUpdate as text; for
	 * example, 9 items are sent as "9". A reply's count then overwrites it.
	 */
	private int FncCount = 0;
	private String newTime = "";
	/**
	 * Trimmed once in initUI; openIoInfo and openErrorExam branch on it.
	 */
	private String userType = "";
	private Map<String, String> fncMap = null;
	private static final int SERVER_ERROR = 10;
	private static final int RELOAD_DATA = 11;
	private static final int RELOAD_STATUS = 123;
	private static final int NO_SCHOOL_INFO = 111;
	/**
	 * Created as a field, so it runs on the main thread's looper; messages posted from
	 * onPostExecute and onResume are handled in the order they were sent.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(MainStudyActivity.this, "服务器错误！", Toast.LENGTH_SHORT)
						.show();
				break;
			case RELOAD_DATA:
				initData();
				break;
			case RELOAD_STATUS:
				// Recomputes the renewal limit, since payment state can change while another
				// screen is open.
				if (AliPayTools.isLimitUse(MainStudyActivity.this)) {
					if (UserRight.isUserNeedToPay(userInfo.getUserType()
							.trim(), true)) {
						isLimitUse = true;
					}
				} else {
					isLimitUse = false;
				}

				isNeedUpdate = false;
				// Passes page key "3", the same number initData sends as pageIndex, together with
				// the stored count and time.
				fncMap = ConfigFile.isNeedUpdate(MainStudyActivity.this, "3",
						FncCount + "", newTime);
				// Only a reply holding all three keys changes state; otherwise no reload is
				// queued.
				if (fncMap != null && fncMap.containsKey("count")
						&& fncMap.containsKey("time")
						&& fncMap.containsKey("flag")) {
					newTime = fncMap.get("time");
					String tmpCount = fncMap.get("count");
					// Example: count "7" sets FncCount to 7, while an empty count resets it to 0.
					if (!TextUtils.isEmpty(tmpCount)) {
						FncCount = Integer.parseInt(tmpCount);
					} else {
						FncCount = 0;
					}

					// A "true" flag reloads only after the first page load has replied; it queues
					// RELOAD_DATA, which calls initData.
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
				Toast.makeText(MainStudyActivity.this, "学校信息错误或不完善！请与管理员联系！ ",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_study);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	/*
	 * 初始化数据
	 */
	private void initUI() {

		userInfo = new GetUserInfo(this);
		userType = userInfo.getUserType().trim();

		// The renewal limit is read before the listener exists, so the first tap already respects
		// it.
		if (AliPayTools.isLimitUse(MainStudyActivity.this)) {
			if (UserRight.isUserNeedToPay(userInfo.getUserType().trim(), true)) {
				isLimitUse = true;
			}
		} else {
			isLimitUse = false;
		}

		list = new ArrayList<FctEntity>();
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter built in initData; its tag chooses the screen.
				FctEntity temp = (FctEntity) parent.getItemAtPosition(position);
				String tags = temp.getTags().trim();
				String isGuestShow = temp.getIsGuestShow().trim();
				// The guest check comes first, so a guest tapping a blocked item sees the guest
				// toast even when renewal is also due.
				if (isGuest && isGuestShow.equals("false")) {
					Toast.makeText(MainStudyActivity.this, "游客无法使用该功能!",
							Toast.LENGTH_SHORT).show();
				} else {
					// One renewal check covers every tag, so no screen opens while the limit is
					// set.
					if (isLimitUse) {
						Toast.makeText(MainStudyActivity.this, "请续费才能使用！",
								Toast.LENGTH_SHORT).show();
					} else {
						// A tag with no matching branch does nothing.
						if (tags.equals("analysisreport")) {
							openAnlyReport();
						} else if (tags.equals("myexam")) {
							openMyExam();
						} else if (tags.equals("myhomework")) {
							openMyHomeWork();
						} else if (tags.equals("myquestion")) {
							openMyQst();
						} else if (tags.equals("comprehensivequality")) {
							openClgtEvl();
						} else if (tags.equals("eduquality")) {
							openEduEvl();
						} else if (tags.equals("questionsurvey")) {
							openQstSurvey();
						} else if (tags.equals("access")) {
							openIoInfo();
						} else if (tags.equals("errorexam")) {
							openErrorExam();
						} else if (tags.equals("study_diagnosis")) {
							// 学业诊断
							openStudyDiagnosis();
						} else if (tags.equals("exam_analysis")) {
							// 考试分析
							openExamAnalysis();
						} else if (tags.equals("modern_measure")) {
							// 现代测量
							openModenMeasure();
						}
					}

				}

			}
		});
	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {

				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainStudyActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("pageIndex", 3);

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
					// Cleared on every reply, so later resumes start the status checks.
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
							// Each successful load replaces the list and builds a new adapter, so
							// the grid is redrawn in full.
							list = Fct_Service.getHomeList(result);
							isGuest = Fct_Service.isGuest(result);
							adapter = new FctAdapter(MainStudyActivity.this, list,
									"3");
							gridView.setAdapter(adapter);
						}
					}
					// Runs for every outcome: after a failed first load the count is 0 from the
					// initial empty list, and after a later failure it keeps the size of the last
					// loaded list.
					if (list != null) {
						FncCount = list.size();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is handled like an empty reply and leaves the page marked
					// for a retry on resume.
					isNormal = false;
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	// 打开学情统计
	private void openAnlyReport() {
		intent = new Intent(MainStudyActivity.this, AnalysisReportActivity.class);
		startActivity(intent);
	}

	// 打开在线考试
	private void openMyExam() {
		intent = new Intent(MainStudyActivity.this, MyExamActivity.class);
		startActivity(intent);
	}

	// 打开网上作业
	private void openMyHomeWork() {
		intent = new Intent(MainStudyActivity.this,
				Main_HomeWorkManage_Activity.class);
		startActivity(intent);
	}

	// 打开我的提问
	private void openMyQst() {
		intent = new Intent(MainStudyActivity.this, Main_MyQuestionActivity.class);
		startActivity(intent);
	}

	// 综合评价
	private void openClgtEvl() {
		intent = new Intent(MainStudyActivity.this,
				ColligateEvaluationActivity.class);
		startActivity(intent);
	}

	// 教育质量评价
	private void openEduEvl() {
		intent = new Intent(MainStudyActivity.this, EduEvaluationActivity.class);
		startActivity(intent);
	}

	// 问卷调查
	private void openQstSurvey() {
		intent = new Intent(MainStudyActivity.this, QuestionSurveyActivity.class);
		startActivity(intent);
	}

	// 进出信息
	private void openIoInfo() {
		// Substring test: any type containing 3 or 4, such as "13", opens the user's own access
		// record with their id as studentId; other users choose a class first.
		if (userType.contains("3") || userType.contains("4")) {
			intent = new Intent(MainStudyActivity.this, IoInfoActivity.class);
			intent.putExtra("studentId", userInfo.getId());
			startActivity(intent);
		} else {
			intent = new Intent(MainStudyActivity.this, ChooseClassActivity.class);
			intent.putExtra("selectedType", "io_info");
			startActivity(intent);
		}
	}

	// 错题
	private void openErrorExam() {
		// Exact comparison, so "13" goes to class selection here although openIoInfo would treat
		// it as type 3; the two matching types get an empty classID.
		if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
				|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {
			intent = new Intent(MainStudyActivity.this, ExamSubjectActivity.class);
			intent.putExtra("classID", "");
			startActivity(intent);
		} else {
			intent = new Intent(MainStudyActivity.this, ChooseClassActivity.class);
			intent.putExtra("selectedType", "class_err_hw");
			startActivity(intent);
		}

	}

	// 学业诊断
	private void openStudyDiagnosis() {
		// Each of the three analysis screens receives its own tag as selectedType.
		intent = new Intent(MainStudyActivity.this, XyzdActivity.class);
		intent.putExtra("selectedType", "study_diagnosis");
		startActivity(intent);
	}

	// 考试分析
	private void openExamAnalysis() {
		intent = new Intent(MainStudyActivity.this, JmfxActivity.class);
		intent.putExtra("selectedType", "exam_analysis");
		startActivity(intent);
	}

	// 现代测量
	private void openModenMeasure() {
		intent = new Intent(MainStudyActivity.this, XdclActivity.class);
		intent.putExtra("selectedType", "modern_measure");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		if (handler == null) {
			Log.i("CCCC", "NULL");
		}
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
