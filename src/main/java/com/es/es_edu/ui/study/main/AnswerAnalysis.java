/*
 * Shows a student's per-course mistake summary for one exam and opens the detail screen for a
 * chosen course. onCreate reads the exam and course data from the intent, then fetchMistakeCount
 * takes the response from AnswerCache or from a network task. Both paths put the text in
 * responseData and post message 12 to the handler, which parses it, merges it into courseScores,
 * caches it and calls bindCourseList to fill the grid and score line. Message 11 comes from a
 * pay-change broadcast and closes the screen, and 13 shows the reload panel. onDestroy cancels a
 * running task and unregisters the receiver.
 */
package com.es.es_edu.ui.study.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;

import adapter.CourseScoreAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cache.AnswerCache;

import b3.TokenUtil;

import n5.ActivityCollector;
import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;

public class AnswerAnalysis extends AppCompatActivity {

	private ImageView backImage;
	private TextView scoreText;
	private TextView maxScoreText;
	private TextView orderInfoText;
	private RecyclerView courseList;
	private CourseScoreAdapter adapter;
	private RelativeLayout maskLayout;
	private RelativeLayout refreshLayout;
	private CardView reloadCard;
	/**
	 * Kept so onDestroy can cancel the request if it is still running.
	 */
	private NetworkTask loadTask = null;
	private String serverUrl = "";
	private String studentId = "";
	private String examId = "";
	private float maxScore = 0;
	private float score = 0;
	private List courseScores = null;
	/**
	 * Carries the response from fetchMistakeCount to the handler; an empty value makes message 12
	 * show the reload panel instead of the grid.
	 */
	private String responseData = "";
	/**
	 * Part of the cache key used by AnswerCache.load and AnswerCache.store; initViews turns a
	 * missing extra into an empty string.
	 */
	private String updateDate = "";
	private BroadcastReceiver payReceiver = null;
	/**
	 * Created in a field initializer, so it uses the looper of the thread that builds the
	 * activity, and all view changes below run on that thread.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Sent by payReceiver when the broadcast says payment is needed: show the tip
					// and close.
					case 11:
						Toast.makeText(AnswerAnalysis.this, R.string.need_to_pay_tip, Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 12:
						maskLayout.setVisibility(View.GONE);
						if (TextUtils.isEmpty(responseData)) {
							refreshLayout.setVisibility(View.VISIBLE);
						} else {
							refreshLayout.setVisibility(View.GONE);
							List tempList = new ArrayList<>();
							tempList = MarkMsgParser.parse(responseData);
							// The first parsed entry's message must be "true" for the response to
							// count as a success; anything else shows the reload panel.
							if (tempList != null && ((MarkMsgEntity) tempList.get(0)).getMsg().equals("true")) {
								// Merges the response into the existing course list so the
								// selection flags set in initViews stay in place.
								courseScores = MarkMsgParser.buildCourseScores(responseData, courseScores);
								String code = AnswerCache.store(AnswerAnalysis.this, updateDate, studentId, examId, "getmistakecount", responseData);
								if (TextUtils.isEmpty(code) && !code.equals("CACHE_SUCCESS")) {
									code.equals("ALREADY_CACHED");
								}
								bindCourseList();
							} else {
								maskLayout.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}
						}
						break;
					case 13:
						maskLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				maskLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				Logger.error("", e.getLocalizedMessage());
			}
			// Returning false lets Handler run its own handleMessage as well; a plain Handler does
			// nothing there.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_analysis);
		ActivityCollector.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		this.courseScores = new ArrayList();
		try {
			this.serverUrl = getIntent().getStringExtra("studyServerUrl");
			this.studentId = getIntent().getStringExtra("testUserId");
			this.examId = getIntent().getStringExtra("examId");
			// maxScore arrives as a string, and a missing or empty value becomes 0. A non-numeric
			// value throws before the later extras are read, so courseScores stays the empty list
			// from above and onCreate hides both panels.
			this.maxScore = Float.parseFloat(TextUtils.isEmpty(getIntent().getStringExtra("maxScore")) ? "0" : getIntent().getStringExtra("maxScore"));
			this.score = getIntent().getFloatExtra("score", 0);
			this.courseScores = (List) getIntent().getSerializableExtra("courseScoreList");
			this.updateDate = getIntent().getStringExtra("updateDate");
			if (this.updateDate == null) {
				this.updateDate = "";
			}
			// The first course starts out selected and all the others unselected.
			for (int i = 0; i < this.courseScores.size(); i++) {
				if (i == 0) {
					((CourseScoreEntity) this.courseScores.get(i)).setSelected(true);
				} else {
					((CourseScoreEntity) this.courseScores.get(i)).setSelected(false);
				}
			}
		} catch (Exception e) {
			Logger.error("", e.getLocalizedMessage());
		}
		this.backImage = (ImageView) findViewById(R.id.imgBack);
		this.scoreText = (TextView) findViewById(R.id.txtScore);
		this.maxScoreText = (TextView) findViewById(R.id.txtMaxScore);
		this.orderInfoText = (TextView) findViewById(R.id.txtOrderInfo);
		this.courseList = (RecyclerView) findViewById(R.id.recyclerView);
		this.maskLayout = (RelativeLayout) findViewById(R.id.layoutMash);
		this.maskLayout.setVisibility(View.VISIBLE);
		this.refreshLayout = (RelativeLayout) findViewById(R.id.llRefresh);
		this.reloadCard = (CardView) findViewById(R.id.cardView1);
		this.reloadCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reload only makes sense when there are courses to fetch counts for.
				if (!courseScores.isEmpty()) {
					maskLayout.setVisibility(View.VISIBLE);
					fetchMistakeCount();
				}
			}
		});
		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.payReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Acts only when isNeedToPay is true; other broadcasts on this action are ignored.
				if (intent.getAction().equals("com.es.bbc.pay.changed")) {
					boolean needToPay = intent.getExtras().getBoolean("isNeedToPay", false);
					UUID.randomUUID().toString();
					if (needToPay) {
						handler.sendEmptyMessage(11);
					}
				}
			}
		};
		registerPayReceiver();
		// With no courses nothing is fetched, so the mask and the reload panel are both hidden.
		if (this.courseScores.size() > 0) {
			fetchMistakeCount();
		} else {
			this.refreshLayout.setVisibility(View.GONE);
			this.maskLayout.setVisibility(View.GONE);
		}
	}

	private void registerPayReceiver() {
		IntentFilter filter = new IntentFilter("com.es.bbc.pay.changed");
		// On API 33 and up the receiver is registered as not exported, so it does not receive
		// broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(this.payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.payReceiver, filter);
		}
	}

	private void bindCourseList() {
		this.maskLayout.setVisibility(View.GONE);
		// Three columns per row.
		LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.courseList.setLayoutManager(linearLayoutManager);
		this.adapter = new CourseScoreAdapter(this, this.courseScores);
		// Posted so that the RecyclerView has been laid out and getWidth returns its real width.
		this.courseList.post(new Runnable() {
			@Override
			public void run() {
				int dp100 = SpaceItemDecoration.dpToPx(100.0f);
				// Splits the space left after three 100dp cells into two gaps. For example, at
				// density 3 a 1080px width gives (1080 - 900) / 2 = 90px. A list narrower than
				// three cells falls back to 4.
				int margin = (courseList.getWidth() - (dp100 * 3)) / 2;
				if (margin < 0) {
					margin = 4;
				}
				courseList.addItemDecoration(new SpaceItemDecoration(SpaceItemDecoration.spacing(margin)));
			}
		});
		this.adapter.setOnItemClickListener(new CourseScoreAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Keeps exactly one course selected: the tapped one.
				for (int i = 0; i < courseScores.size(); i++) {
					if (i == position) {
						((CourseScoreEntity) courseScores.get(i)).setSelected(true);
					} else {
						((CourseScoreEntity) courseScores.get(i)).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(AnswerAnalysis.this, AnswerAnalysisDtl.class);
				intent.putExtra("studyServerUrl", serverUrl);
				intent.putExtra("testUserId", studentId);
				intent.putExtra("examId", examId);
				intent.putExtra("position", position);
				intent.putExtra("updateDate", AnswerAnalysis.this.updateDate);
				// The whole list is passed along with the tapped position, so the detail screen
				// can move between courses.
				intent.putExtra("courseScoreList",  (Serializable) courseScores);
				startActivity(intent);
			}
		});
		this.courseList.setAdapter(this.adapter);
		float scorePo = 0;
		int errorCount = 0;
		// Adds up the score each course could still gain and its mistake count across all courses.
		for (int i = 0; i < this.courseScores.size(); i++) {
			scorePo += ((CourseScoreEntity) this.courseScores.get(i)).getPromoteScore();
			errorCount += ((CourseScoreEntity) this.courseScores.get(i)).getErrorCount();
		}
		// Theoretical score is the score already earned plus all the recoverable points.
		float theoreticalScore = this.score + scorePo;
		String maxScoreStr = this.maxScore + "";
		// Drops a whole-number ".0" so 100.0 shows as "100", while 92.5 stays as it is.
		if (maxScoreStr.endsWith(".0")) {
			maxScoreStr = maxScoreStr.split("\\.")[0];
		}
		String theoreticalScoreStr = theoreticalScore + "";
		if (theoreticalScoreStr.endsWith(".0")) {
			theoreticalScoreStr = theoreticalScoreStr.split("\\.")[0];
		}
		String scoreStr = this.score + "";
		if (scoreStr.endsWith(".0")) {
			scoreStr = scoreStr.split("\\.")[0];
		}
		String scorePoStr = scorePo + "";
		if (scorePoStr.endsWith(".0")) {
			scorePoStr = scorePoStr.split("\\.")[0];
		}
		this.maxScoreText.setText("满分:" + maxScoreStr);
		// The large score field shows the total mistake count, not the score.
		this.scoreText.setText(errorCount + "");
		this.orderInfoText.setText("理论:" + theoreticalScoreStr + "  得分:" + scoreStr + "  可提:" + scorePoStr + "分");

	}

	private void fetchMistakeCount() {
		try {
			// Cache first: a non-empty cached response skips the network entirely and goes
			// straight to message 12.
			String responseText = AnswerCache.load(AnswerAnalysis.this, this.studentId, this.examId, this.updateDate, "getmistakecount");
			if (!TextUtils.isEmpty(responseText) ) {
				this.responseData = responseText;
				this.handler.sendEmptyMessage(12);
				return;
			}
			JSONObject params = new JSONObject();
			params.put("tokenKey", TokenUtil.getToken(this));
			params.put("studentID", this.studentId);
			params.put("examID", this.examId);
			String strUrl = this.serverUrl + "/Interface/funcForMobil.ashx";
			this.loadTask = new NetworkTask(strUrl, "getmistakecount", params, "", 20);
			this.loadTask.setResultCallback(new NetworkTask.ResultCallback() {
				@Override
				public void onResult(String apiResponseText) {
					// The callback only stores the text and posts 12, so parsing and view updates
					// happen in the handler.
					AnswerAnalysis.this.responseData = apiResponseText;
					AnswerAnalysis.this.handler.sendEmptyMessage(12);
				}
			});
			this.loadTask.execute(new String[0]);
		} catch (Exception e) {
			this.maskLayout.setVisibility(View.GONE);
			this.handler.sendEmptyMessage(13);
			Logger.error("", e.getLocalizedMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only a task that is still running, so its callback does not post to a destroyed
		// screen.
		if (this.loadTask != null && !this.loadTask.isCancelled() && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		if (this.payReceiver != null) {
			unregisterReceiver(this.payReceiver);
		}
	}
}
