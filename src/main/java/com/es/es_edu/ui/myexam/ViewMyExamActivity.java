/*
 * Loads the signed-in user's exams from the server and shows one exam's course scores at a time.
 * loadExams sends the token key and user id, and its callback reports back to messageHandler
 * through the codes 11, 12 and 13. Code 13 binds the parsed list to the adapter and selects the
 * first exam. selectExam rebuilds two matching columns, one for course names and one for scores.
 * The hardware back key is held, and any resume after the first closes the screen.
 */
package com.es.es_edu.ui.myexam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.StudentExamEntity;
import com.es.es_edu.entity.StudentScoreEntity;
import com.es.es_edu.ui.R;

import adapter.ExamListAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import parser.ExamParser;

import q2.UserSession;

import b3.TokenUtil;

public class ViewMyExamActivity extends AppCompatActivity {
	private Button backButton = null;
	private TextView examNameView;
	private TextView totalScoreView;
	private TextView paperFxView;
	private TextView studyZdView;
	private ImageView paperFxImage;
	private ImageView studyZdImage;
	private LinearLayout  scoreParentLayout;
	private LinearLayout courseLayout;
	private LinearLayout scoreLayout;

	private ListView examListView;
	private ApiRequest requestTask = null;
	private UserSession userSession=null;
	/**
	 * Raw list whose elements selectExam casts to StudentExamEntity; the request callback replaces
	 * the whole list with the parsed result.
	 */
	private List exams = null;
	private ExamListAdapter examAdapter = null;
	/**
	 * Running counter used only for view tags; it grows by two per rendered row and is never
	 * reset, so tags stay distinct across reselections.
	 */
	private int nCount = 0;
	/**
	 * Lets the first onResume, which follows onCreate, through; onResume finishes the activity on
	 * every later resume.
	 */
	private boolean bIsFirst = true;

	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper; messages
	 * carry only a what code and no payload.
	 */
	private final Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 11:
					Toast.makeText(
							ViewMyExamActivity.this,
							"服务器繁忙,请稍后再试!",
							Toast.LENGTH_SHORT).show();
					break;
				case 12:
				Toast.makeText(
						ViewMyExamActivity.this,
						"ip未设置，请与管理员联系！",
						Toast.LENGTH_SHORT).show();
					break;
				case 13:
					// The adapter must exist before selectExam(0) runs, because selectExam calls
					// notifyDataSetInvalidated on it; a new adapter is made on each code 13.
					if (exams.size() > 0) {

						examAdapter = new ExamListAdapter(ViewMyExamActivity.this, exams);
						examListView.setAdapter(examAdapter);
						selectExam(0);
					} else {
						Toast.makeText(
								ViewMyExamActivity.this,
								"没有考试数据！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Marks only the chosen exam as selected and writes one course view and one score view per
	 * score entry, so row i of each column belongs to the same course. A null or empty score list
	 * gives a single "无数据" row in each column. Any exception, such as an out-of-range position, is
	 * logged and swallowed, which can leave the columns partly filled.
	 */
	private void selectExam(int position) {

		try {
			courseLayout.removeAllViews();
			scoreLayout.removeAllViews();
			StudentExamEntity exam =(StudentExamEntity) exams.get(position);
			examNameView.setText(exam.getExamName());
			for(int i = 0;i<exams.size();i++){
				if(i==position){
					((StudentExamEntity) exams.get(i)).setSelected(true);
				}else{
					((StudentExamEntity) exams.get(i)).setSelected(false);
				}
			}
			List<StudentScoreEntity> scores = new ArrayList<StudentScoreEntity>();
			// The ArrayList created just above is discarded here; scores is the exam's own list
			// and may be null.
			scores=((StudentExamEntity) exams.get(position)).getListScore();
			if(scores!=null&&scores.size()>0){
				for(int i = 0;i<scores.size();i++){
					String courseName = scores.get(i).getCourseName();
					String score = scores.get(i).getScore();
					// Each row is full width and 100 px tall with 1 px top and bottom margins; the
					// course view and score view of a row share this params object.
					LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
					params.setMargins(0, 1, 0, 1);
					//设置课程
					TextView txCourseName = new TextView(this);
					// Example: with nCount at 0 and two scores, the views get tags 1 and 2, then 3
					// and 4.
					txCourseName.setTag(++nCount);
					txCourseName.setBackgroundColor(Color.WHITE);
					txCourseName.setText(courseName);
					txCourseName.setTextColor(Color.RED);
					txCourseName.setGravity(Gravity.CENTER);
					txCourseName.setTextSize(14);
					txCourseName.setLayoutParams(params);
					courseLayout.addView(txCourseName);
					//设置分数
					TextView txScore = new TextView(this);
					txScore.setTag(++nCount);
					txScore.setBackgroundColor(Color.WHITE);
					txScore.setText(score);
					txScore.setTextColor(Color.RED);
					txScore.setGravity(Gravity.CENTER);
					txScore.setTextSize(14);
					txScore.setLayoutParams(params);
					scoreLayout.addView(txScore);
					
					
				}
            }else{
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
				params.setMargins(0, 0, 0,0);
				//设置课程
				TextView txCourseName = new TextView(this);
				txCourseName.setTag(++nCount);
				txCourseName.setBackgroundColor(Color.WHITE);
				txCourseName.setText("无数据");
				txCourseName.setTextColor(Color.RED);
				txCourseName.setGravity(Gravity.CENTER);
				txCourseName.setTextSize(14);
				txCourseName.setLayoutParams(params);
				courseLayout.addView(txCourseName);
				//设置分数
				TextView txScore = new TextView(this);
				txScore.setTag(++nCount);
				txScore.setBackgroundColor(Color.WHITE);
				txScore.setText("无数据");
				txScore.setTextColor(Color.RED);
				txScore.setGravity(Gravity.CENTER);
				txScore.setTextSize(14);
				txScore.setLayoutParams(params);
				scoreLayout.addView(txScore);
			}
			// Makes the list redraw so the new selected flags show.
			examAdapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			Logger.d("", e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the token key and user id to the ErrorExam handler with "GetLimitScore" and
	 * "Children". Success and failure both reach the UI only through messageHandler.
	 */
	private void loadExams() {
		try {
			JSONObject json = new JSONObject();
			json.put("tokenKey", TokenUtil.getTokenKey(this));
			json.put("userId", userSession.getUserId());
			String sUrl = userSession.getServerUrl()+"/ESEduMobileURL/MyExam/ErrorExam.ashx";
			requestTask = new ApiRequest(sUrl, "GetLimitScore", json,"Children");
			requestTask.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String result) {
					try {
						// Empty goes to 11, the IP_NOT_SET sentinel to 12, and anything else is
						// parsed and goes to 13. If parsing throws, 11 is sent.
						if (TextUtils.isEmpty(result)) {
							messageHandler.sendEmptyMessage(11);
						} else if (result.equals("IP_NOT_SET")) {
							messageHandler.sendEmptyMessage(12);
						} else {
							// The parsed list is stored in the field before message 13 is sent,
							// because case 13 reads exams directly.
							exams = ExamParser.parseExams(result);

							messageHandler.sendEmptyMessage(13);
						}
					} catch (Exception e) {
						Logger.d("", e.getLocalizedMessage());
						messageHandler.sendEmptyMessage(11);
					}
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			// A failure while building the request is only logged; no message is sent, so the list
			// stays empty.
			Logger.d("", e.getLocalizedMessage());
		}
	}

	/**
	 * Binds every view and listener before loadExams runs, so a response always finds examListView
	 * and the layouts in place.
	 */
	private void initViews() {
		ActivityCollector.getInstance().addActivity(this);
		Intent intent = getIntent();
		String fromType = intent.getStringExtra("mFromType");
		bIsFirst = true;
		userSession = new UserSession(this);
		exams = new ArrayList();

		backButton = (Button) findViewById(R.id.btnBack);
		examNameView = (TextView) findViewById(R.id.txtCurrentExamName);
		totalScoreView = (TextView) findViewById(R.id.txtTotalScore);
		paperFxView=(TextView) findViewById(R.id.txtPaperFx);
		studyZdView=(TextView) findViewById(R.id.txtStudyZd);

		scoreParentLayout=(LinearLayout) findViewById(R.id.llScoreParentView);
		courseLayout=(LinearLayout)findViewById(R.id.llCourse);
		scoreLayout=(LinearLayout)findViewById(R.id.llScore);
		
		paperFxImage=(ImageView)findViewById(R.id.imgPaperFx);
		studyZdImage=(ImageView)findViewById(R.id.imgStudyZd);
		
		examListView = (ListView) findViewById(R.id.listView);
		examListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView adapterView, View view,
										int position, long id) {
					selectExam(position);
				}
			});

		//是否显示返回按钮
		if (!TextUtils.isEmpty(fromType) && fromType.equals("fromAll")) {
			backButton.setEnabled(true);
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setEnabled(false);
			backButton.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadExams();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_my_exam);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press is consumed, so the hardware key never closes this screen; repeated
		// key events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example, coming back from another app or screen closes this activity instead of
		// showing it again.
		if (!this.bIsFirst) {
			finish();
		} else {
			this.bIsFirst = false;
		}
	}
}
