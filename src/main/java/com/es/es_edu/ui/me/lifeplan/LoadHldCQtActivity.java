/*
 * Runs a Holland-style career test. It fetches the question list for titleId from CareerPlan.ashx
 * and shows one question at a time with two radio options. Choosing option A adds one point to the
 * R, I, A, S, E or C score named by the question's tag, while option B only advances. After the
 * last question, both buttons are disabled and LoadHldTabActivity is started with code, titleId
 * and the six scores, and this screen finishes. The back button and back key ask for confirmation
 * first; leaving that way sets result code 200 with "result" = "success".
 */
package com.es.es_edu.ui.me.lifeplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.CareerPlanHLDAsw;
import com.es.es_edu.entity.CareerPlanQuestionEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import b3.TokenUtil;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import parser.QuestionParser;

/**
 * 霍兰德职业测试界面
 * 
 */
public class LoadHldCQtActivity extends AppCompatActivity {
	// 定义UI控件变量
	private Button backButton; // 返回
	private TextView indexView;
	private TextView titleView;
	private RadioButton optionAButton;
	private RadioButton optionBButton;
	private TextView percentView;
	private ProgressBar progressBar;
	private UserSession userSession = null; // 用户信息缓存
	// 定义全局变量
	private String titleId = ""; // 标题ID
	private String code = ""; // 测验代码
	/**
	 * Index of the question on screen and also the count already answered. It is reset to 0 when a
	 * non-empty list loads.
	 */
	private int currentIndex = 0; // 当前题目索引
	/**
	 * Starts as an empty list in onCreate and is replaced by the parsed list when the server
	 * replies.
	 */
	private List questions = null; // 试题列表
	/**
	 * Running tally of the six letter scores, each incremented by one per matching option-A
	 * answer.
	 */
	private CareerPlanHLDAsw scores = null; // 得分

	/***************************************************************************
	 * 消息处理
	 ***************************************************************************/
	protected Handler messageHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 11:// 无数据
				Toast.makeText(LoadHldCQtActivity.this, "无数据!",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:// 服务器繁忙
				 Toast.makeText(LoadHldCQtActivity.this, "服务器繁忙,请稍后再试!",
				 Toast.LENGTH_SHORT).show();
				break;
			case 13:
				// Shows the question at currentIndex, which the load callback has just set to 0.
				displayQuestion(currentIndex);
				break;
			}
			return false;
		}
	});

	/***************************************************************************
	 * 加载测验题目
	 ***************************************************************************/
	private void loadQuestions() {
		try {
			JSONObject info = new JSONObject();
			info.put("tokenKey", TokenUtil.getToken(this));// 添加TokenKey
			info.put("userId", userSession.getUserId());// 用户ID
			info.put("titleId", titleId);// 标题ID
			String serverUrl = userSession.getBaseUrl()
					+ "/ESEduMobileURL/MyZone/CareerPlan.ashx";
			ApiRequest request = new ApiRequest(serverUrl,
					"getTestQuestionList", info, "Children");
			request.setCallback(new ApiRequest.ResponseCallback() {

				@Override
				public void onResponse(String result) {
					try {
						// An empty reply maps to 12 (busy); a reply that parses to no questions
						// maps to 11 (no data). Parser exceptions are also reported as busy.
						if (TextUtils.isEmpty(result)) {
							messageHandler.sendEmptyMessage(12);
						} else {
							// 解析问题列表
							questions = QuestionParser.parseQuestions(result,
									titleId);
							if (questions.size() > 0) {
								currentIndex = 0;
								messageHandler.sendEmptyMessage(13);
							} else {
								messageHandler.sendEmptyMessage(11);
							}
						}
					} catch (Exception exc) {
						Logger.error("",
								exc.getLocalizedMessage());
						messageHandler.sendEmptyMessage(12);
					}
				}
			});
			request.execute();
		} catch (Exception exc) {
			Logger.error("", exc.getLocalizedMessage());
		}
	}

	/***************************************************************************
	 * Description: 完成并返回成功状态<br>
	 ***************************************************************************/
	private void finishWithSuccess() {
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		// Used only from the exit confirmation. It gives the caller code 200 with "result" =
		// "success" even though the test was abandoned.
		setResult(200, intent);
		finish();
	}

	/**
	 * 显示返回询问框
	 */
	private void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		{
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.config_drop_life_pan_test);
			builder.setPositiveButton(R.string.config,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Confirming leaves the test with the success result; cancelling only
							// dismisses the dialog and keeps the current question.
							finishWithSuccess();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		}
		AlertDialog alert = builder.create();
		{
			alert.show();
		}
	}

	/***************************************************************************
	 * Description: 显示指定题目<br>
	 * 
	 * @param index
	 ***************************************************************************/
	private void displayQuestion(int index) {
		// The "已完成" text shows index, the number already answered, not the position of the
		// question on screen. For index 3 of 60 it reads "已完成:3 / 60".
		int count = questions.size();
		indexView.setText(((CareerPlanQuestionEntity) questions.get(index))
				.getQuestionIndex());
		titleView.setText(String.format(Locale.getDefault(), "%s%s",
				getTypePrompt(((CareerPlanQuestionEntity) questions.get(index))
						.getQuestionTypeID()),
				((CareerPlanQuestionEntity) questions.get(index)).getName()));
		percentView.setText(String.format(Locale.getDefault(),
				"已完成:%d / %d", index, count));
		optionAButton.setText(((CareerPlanQuestionEntity) questions.get(index))
				.getOptionA());
		optionBButton.setText(((CareerPlanQuestionEntity) questions.get(index))
				.getOptionB());
		// Both options are cleared so the choice made on the previous question does not stay
		// checked.
		optionAButton.setChecked(false);
		optionBButton.setChecked(false);
		// Integer percent of questions answered before this one, e.g. index 3, count 60 gives 300
		// / 60 = 5.
		int persent = (index * 100) / count;
		progressBar.setProgress(persent);
	}

	/***************************************************************************
	 * Description: 打开结果显示界面<br>
	 ***************************************************************************/
	private void openTabActivity() {
		Intent intent = new Intent(LoadHldCQtActivity.this,
				LoadHldTabActivity.class);
		intent.putExtra("titleId", titleId);
		intent.putExtra("code", code);
		// The six tallies are passed as separate extras named qtX_Score.
		intent.putExtra("qtR_Score", scores.getR_Score());
		intent.putExtra("qtI_Score", scores.getI_Score());
		intent.putExtra("qtA_Score", scores.getA_Score());
		intent.putExtra("qtS_Score", scores.getS_Score());
		intent.putExtra("qtE_Score", scores.getE_Score());
		intent.putExtra("qtC_Score", scores.getC_Score());
		startActivity(intent);
		// Finishing here means back on the result screen does not return to the finished test.
		finish();
	}

	/**
	 * 获取题目类型提示
	 * 
	 * @param typeId
	 * @return
	 */
	private String getTypePrompt(String typeId) {
		// "1", "2" and "3" choose the prefix placed before the question name; any other type ID
		// gives no prefix.
		if (typeId.equals("1")) {
			return "您是否感兴趣:";
		} else if (typeId.equals("2")) {
			return "您是否擅长:";
		} else if (typeId.equals("3")) {
			return "您是否喜欢:";
		} else {
			return "";
		}
	}

	/***************************************************************************
	 * Description: Page Created<br>
	 ***************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_hld_cqt);
		// 1. 设置Activity可管理
		ActivityCollector.getInstance().addActivity(LoadHldCQtActivity.this);
		// 2. 获取传入值
		titleId = getIntent().getStringExtra("titleId");
		code = getIntent().getStringExtra("code");
		// 3. 初始化数据
		userSession = new UserSession(LoadHldCQtActivity.this);
		scores = new CareerPlanHLDAsw();
		// An empty list makes the click guards below return at once until questions arrive, since
		// 0 >= 0.
		questions = new ArrayList();
		// 4. 初始化按钮
		backButton = (Button) findViewById(R.id.btnBack);
		indexView = (TextView) findViewById(R.id.txtIndex);
		titleView = (TextView) findViewById(R.id.txtTitle);
		optionAButton = (RadioButton) findViewById(R.id.radioA);
		optionBButton = (RadioButton) findViewById(R.id.radioB);
		percentView = (TextView) findViewById(R.id.txtPercent);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		optionAButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps before loading and any taps after the last question.
				if (questions == null || currentIndex >= questions.size()) {
					return;
				}
				String optionTag = ((CareerPlanQuestionEntity) questions
						.get(currentIndex)).getTag().trim();
				// The trimmed tag picks which score gains a point; a tag outside R, I, A, S, E and
				// C adds nothing but still advances.
				if (optionTag.equals("R")) {
					scores.setR_Score(scores.getR_Score() + 1);
				} else if (optionTag.equals("I")) {
					scores.setI_Score(scores.getI_Score() + 1);
				} else if (optionTag.equals("A")) {
					scores.setA_Score(scores.getA_Score() + 1);
				} else if (optionTag.equals("S")) {
					scores.setS_Score(scores.getS_Score() + 1);
				} else if (optionTag.equals("E")) {
					scores.setE_Score(scores.getE_Score() + 1);
				} else if (optionTag.equals("C")) {
					scores.setC_Score(scores.getC_Score() + 1);
				}
				currentIndex++;
				// After the last question, e.g. the 60th of 60, currentIndex equals the size, so
				// the bar shows 60 * 100 / 60 = 100 before the result screen opens.
				if (currentIndex == questions.size()) {
					// Disabling both buttons stops further taps while the next screen starts.
					optionAButton.setEnabled(false);
					optionBButton.setEnabled(false);
					double percent = (double) currentIndex * 100D
							/ (double) questions.size();
					progressBar.setProgress((int) percent);
					openTabActivity();
				} else {
					displayQuestion(currentIndex);
				}
			}
		});// 选项A
		optionBButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (questions == null || currentIndex >= questions.size()) {
					return;
				}
				// Option B never changes a score; it only moves on or finishes the test.
				currentIndex++;
				if (currentIndex == questions.size()) {
					optionAButton.setEnabled(false);
					optionBButton.setEnabled(false);
					// Integer arithmetic here, but at this point currentIndex equals the size, so
					// the result is exactly 100.
					double percent = currentIndex * 100
							/ questions.size();
					progressBar.setProgress((int) percent);
					openTabActivity();
				} else {
					displayQuestion(currentIndex);
				}
			}
		});// 选项B
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitConfirm();
			}
		});// 返回按钮
		// Called last so every view and listener exists before the response can post message 13.
		loadQuestions();// 加载列表
	}

	/***************************************************************************
	 * Description: 退出确认
	 ***************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a fresh back press (repeat 0) opens the dialog and is consumed; held repeats and
		// other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			showExitConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
