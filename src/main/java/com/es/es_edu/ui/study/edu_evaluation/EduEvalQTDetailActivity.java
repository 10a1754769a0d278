/*
 * Shows one question of an evaluation survey at a time, lets the student answer it, and posts
 * every answer to the server in one request. InitData fetches the options of the question at a
 * list position in a background task, and the handler then calls initExamAnswer, which builds
 * radio buttons, check boxes or a text box for it. Answers are kept in static containers of
 * EduEvalQTListActivity (mapSingle, mulOpts, mapEssay), so they outlive moving between questions
 * and leaving this screen. getChooseResult flattens those containers into chsResults before
 * submitting or returning, and setPBPercent fills six ring views from the answered count. A submit
 * is sent only when the answered count equals examSize.
 */
package com.es.es_edu.ui.study.edu_evaluation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ExamEntity;
import com.es.es_edu.entity.MultipleAnswer;
import com.es.es_edu.entity.edu_eval.EduEvalResult;
import com.es.es_edu.lstner.TxtWatcher;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 学生评测试题明细页
public class EduEvalQTDetailActivity extends Activity implements View.OnClickListener
{

	private TextView txtTitle;
	private TextView txtContent;
	private Button btnBack;
	private Button btnPre, btnNext;
	private Button btnSubmit;
	private RadioGroup radioGroupAnswer;
	private LinearLayout llMultiple;

	/**
	 * Six views form the progress indicator; setPBPercent switches them from ring to filled
	 * circle, left to right, as the share of answered questions grows.
	 */
	private View ringView0, ringView1, ringView2, ringView3, ringView4,
			ringView5;

	/**
	 * current_exam_id is sent as QuestionSurveyID on submit; current_exam_title is shown in
	 * txtTitle for every question.
	 */
	private String current_exam_id = "";
	private String current_exam_title = "";
	private GetUserInfo userInfo;
	/**
	 * Id of the question now on screen, taken from examList.get(0) in initExamAnswer; text and
	 * check box answers are stored under this key, so it stays "" until the first question has
	 * loaded.
	 */
	private String examID = "";
	/**
	 * Id read from EduEvalQTListActivity.datalist at the requested position and sent as QuestionID
	 * when the options are fetched.
	 */
	private String tempCurrentID = "";

	private int answerCount = 0;
	private int percent = 0;

	/**
	 * True when the displayed question already has an answer; reset on each load and checked
	 * before Pre or Next may move to another question.
	 */
	private boolean isUserDid = false;
	private String UserTag = "";
	private String mTempMulTAG = "";

	/**
	 * Parsed options response; only element 0 is read, as the current question together with its
	 * answer options.
	 */
	private List<ExamEntity> examList = new ArrayList<ExamEntity>();

	/**
	 * Result codes for the calling activity: 300 after a successful submit, 200 when leaving by
	 * Back.
	 */
	private static final int SUCCESS_CODE = 300;
	private static final int RESULT_CODE = 200;

	/**
	 * what-codes of messages handled by handler; TEXT_CHANGE_LSTNER messages carry the typed text
	 * under the key txt_value.
	 */
	private static final int SUBMIT_SUCCESS = 40;
	private static final int SUBMIT_FALSE = 50;
	private static final int SERVER_NO_DATA = 10;
	private static final int SERVER_ERROR = 20;
	private static final int SERVER_NORMAL = 30;
	public static final int TEXT_CHANGE_LSTNER = 99;

	/**
	 * Index into EduEvalQTListActivity.datalist of the displayed question; starts at the
	 * qt_position extra, default 0.
	 */
	private int currentCount = 0;
	private String examType = "";
	/**
	 * Question types compared with examType; essay, table and sort all use the same text box path.
	 */
	private static final String single = "single";
	private static final String multiLine = "multiLine";
	private static final String essay = "essay";
	private static final String table = "table";
	private static final String sort = "sort";

	/**
	 * Watcher on the text box of a text-type question, replaced each time one is built; Pre and
	 * Next read its current value to decide whether the question is answered.
	 */
	private TxtWatcher mWatcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_eval_qtdetail);
		// Registers this screen in the ExitApplication list of open activities.
		ExitApplication.getInstance().addActivity(this);

		currentCount = this.getIntent().getIntExtra("qt_position", 0);
		current_exam_id = this.getIntent().getStringExtra("current_exam_id");
		current_exam_title = this.getIntent().getStringExtra(
				"current_exam_title");
		userInfo = new GetUserInfo(this);

		ringView0 = (View) findViewById(R.id.ringView0);
		ringView1 = (View) findViewById(R.id.ringView1);
		ringView2 = (View) findViewById(R.id.ringView2);
		ringView3 = (View) findViewById(R.id.ringView3);
		ringView4 = (View) findViewById(R.id.ringView4);
		ringView5 = (View) findViewById(R.id.ringView5);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPre = (Button) findViewById(R.id.btnPre);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		radioGroupAnswer = (RadioGroup) findViewById(R.id.radioGroupAnswer);
		llMultiple = (LinearLayout) findViewById(R.id.llMultiple);

		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// 启动滚动条
		txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Run before loading so the rings already show answers stored on earlier visits.
		setPBPercent();
		InitData(currentCount);

	}

	/**
	 * Loads the question at position pos: its id is read here on the UI thread, the request runs
	 * in the background, and the parsed result reaches the screen through handler and
	 * initExamAnswer.
	 */
	private void InitData(final int pos)
	{
		tempCurrentID = EduEvalQTListActivity.datalist.get(pos).getId();

		AsyncTask<String, Integer, String> getEvaQTList = new AsyncTask<String, Integer, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{
				String result = "";
				try
				{
					// Request body: login data of the current user plus the question id whose
					// answer options are wanted.
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(EduEvalQTDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("QuestionID", tempCurrentID);

					String ClassifyName = "Children";
					String method = "getEduEvaluationAnswerList";
					String PostUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";

					// If building or posting the request throws, result stays "" and is reported
					// as a server error below.
					result = NetUtils.PostDataToServer(PostUrl, method,
							ClientKey, ClassifyName);

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				Log.i("DDDD", result);
				try
				{
					// Empty response means SERVER_ERROR, the literal NONE_DATA means no records,
					// anything else is parsed into examList before SERVER_NORMAL triggers the view
					// build.
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else if (result.equals("NONE_DATA"))
						handler.sendEmptyMessage(SERVER_NO_DATA);
					else
					{
						examList = EduEval_Service.getQTOptsList(result);
						handler.sendEmptyMessage(SERVER_NORMAL);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		};
		getEvaQTList.execute("");

	}

	/**
	 * Rebuilds the answer area for examList.get(0), restores any answer already stored for that
	 * question and sets isUserDid to match; exceptions are only printed.
	 */
	private void initExamAnswer()
	{
		try
		{
			isUserDid = false;
			// 通过EduEvalQTListActivity.tempID控制答案选项id值加到1万后，自动归0重新循环
			if (EduEvalQTListActivity.tempID > 10000)
			{
				EduEvalQTListActivity.tempID = 0;
			}

			// Both containers are reused for every question, so the previous question's controls
			// must be removed first.
			radioGroupAnswer.removeAllViews();
			llMultiple.removeAllViews();

			// 获取当前题目类型
			examType = examList.get(0).getExamType().trim();
			// 获取当前题目id
			examID = examList.get(0).getId().trim();

			// 判断题目类型：单选
			if (examType.equals(single))
			{
				radioGroupAnswer.setVisibility(View.VISIBLE);

				// 获取当前用户已经选择的题目id信息
				String userChoose = "";
				// mapSingle maps a question id to the chosen option id, one entry per question, so
				// a later choice overwrites the earlier one.
				if (EduEvalQTListActivity.mapSingle.containsKey(examList.get(0)
						.getId().trim()))
					userChoose = EduEvalQTListActivity.mapSingle.get(examList
							.get(0).getId().trim());

				// 遍历加载单选答案选项
				for (int i = 0; i < examList.get(0).getAnswerList().size(); i++)
				{
					final RadioButton rb = new RadioButton(this);

					final String tag = examList.get(0).getAnswerList().get(i)
							.getId().trim();
					rb.setTag(tag);

					// The stored choice is restored before the listener is attached further down,
					// so restoring does not itself write to mapSingle or redraw progress.
					if (!TextUtils.isEmpty(userChoose)
							&& userChoose.equals(tag))
					{
						rb.setChecked(true);
						isUserDid = true;
					}
					else
						rb.setChecked(false);

					// 通过EduEvalQTListActivity.tempID变量自增方式，设置答案选项的id值，使不同题目中的选项id互不相同
					EduEvalQTListActivity.tempID++;
					// Each option gets a fresh id from the shared counter; RadioGroup tracks its
					// checked child by view id, so equal ids across options would break single
					// selection.
					rb.setId(EduEvalQTListActivity.tempID);
					rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
							R.dimen.txt_size_ten));
					rb.setText(examList.get(0).getAnswerList().get(i)
							.toString());
					radioGroupAnswer.addView(rb,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					// 监听选中事件，记录本题所选选项id
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{
							// Only the checked event acts; the option the group unchecks fires
							// with false and is ignored. Example: picking A then B leaves
							// mapSingle holding B for this question.
							if (isChecked)
							{
								isUserDid = true;

								// 获取本人选择的选题id
								UserTag = rb.getTag().toString().trim();

								// 获取当前题目id
								String tmpID = examList.get(0).getId().trim();
								// 将当前题目和本人选题自动添加进容器中
								EduEvalQTListActivity.mapSingle.put(tmpID,
										UserTag);

								// 根据选题数量进度百分比，设置控件背景
								setPBPercent();
							}
						}
					});
				}

			}
			else if (examType.equals(multiLine)) 
			{
				// The check boxes themselves go into llMultiple, not into the radio group.
				radioGroupAnswer.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < examList.get(0).getAnswerList().size(); i++)
				{
					final CheckBox cbBox = new CheckBox(this);
					cbBox.setText(examList.get(0).getAnswerList().get(i)
							.getAnswer().trim());
					
					final String tempTag = examList.get(0).getAnswerList().get(i).getId().trim();
					
					cbBox.setTag(tempTag);

					EduEvalQTListActivity.tempID++;
					cbBox.setId(EduEvalQTListActivity.tempID);
					cbBox.setChecked(false);
					
					//查询本类型数组中存在的记录，设置选项的反显
					for(int n=0;n<EduEvalQTListActivity.mulOpts.size();n++)
					{
						String tempExamID = EduEvalQTListActivity.mulOpts.get(n).getExamID().trim();
						String tempOptsID = EduEvalQTListActivity.mulOpts.get(n).getOptsID().trim();
						
						if(tempExamID.equals(examID)&&tempTag.equals(tempOptsID))
						{
							cbBox.setChecked(true);
							isUserDid = true;
						}
					}

					cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						// mulOpts holds one record per selected option. Unchecking removes the
						// matching record and recomputes isUserDid from what remains; checking
						// adds a record unless one already exists. Example: check A and B, uncheck
						// A, and B's record keeps isUserDid true.
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							//获得选择状态下的标识符，判断以下三条合法性
							// 1，是否曾经以某种选择状态选中
							// 2、当前选中后是否以取消选项的状态记录在集合中
							// 3、是否要增加新的选项记录信息
							
							boolean isHasLog  = false;
							
							//多选选项中的Optsid
							mTempMulTAG = cbBox.getTag().toString().trim();
							
							for(int k=0;k<EduEvalQTListActivity.mulOpts.size();k++)
							{
								//获取已存储的本题信息（题id---选项id）
								String tempExamID = EduEvalQTListActivity.mulOpts.get(k).getExamID();
								String tempOptsID = EduEvalQTListActivity.mulOpts.get(k).getOptsID();
								
								//当前用户选中选项在集合中已经存在记录
								if(tempExamID.equals(examID)&&mTempMulTAG.equals(tempOptsID))
								{
									//重复点击了已选中的选项，可以视为取消此项选择
									if(!isChecked)
									{
										//将本条取消选择的选项信息移除
										EduEvalQTListActivity.mulOpts.remove(EduEvalQTListActivity.mulOpts.get(k));
										
										//查看本题是否还有其他选项记录存在
										boolean mulLog = isHasAnswer(examID);
										// Stays answered while any other option of this question
										// is still recorded.
										if(mulLog)
											isUserDid = true;
										else
											isUserDid = false;

										// 根据选题数量进度百分比，设置控件背景
										setPBPercent();
									}
									else
									{
										isHasLog = true;
									}
								}
							}
							
							//先前未选的选项，直接作为选择条目存入集合中
							if(!isHasLog&&isChecked)
							{
								isUserDid = true;
								EduEvalQTListActivity.mulOpts.add(new MultipleAnswer(examID,mTempMulTAG,mTempMulTAG));

								// 根据选题数量百分比，设置进度控件背景
								setPBPercent();
							}
						}
					});
					llMultiple.addView(cbBox);
				}
				
			}
			else if (examType.equals(essay)
					|| examType.equals(table) 
					|| examType.equals(sort))
			{
				// Text-type questions get one multi-line EditText in llMultiple, prefilled from
				// mapEssay.
				radioGroupAnswer.setVisibility(View.VISIBLE);

				EditText et = new EditText(this);
				EduEvalQTListActivity.tempID++;
				et.setId(EduEvalQTListActivity.tempID);
				et.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				et.setVerticalScrollBarEnabled(true);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);// 多行显示
				et.setGravity(Gravity.TOP);// 设置输入框内容居于上方

				// The watcher is given the handler; the handler's TEXT_CHANGE_LSTNER case keeps
				// mapEssay in step with the text.
				mWatcher = new TxtWatcher(et, handler);
				et.addTextChangedListener(mWatcher);

				String userChoose = "";
				if (EduEvalQTListActivity.mapEssay.containsKey(examList.get(0)
						.getId().trim()))
				{
					userChoose = EduEvalQTListActivity.mapEssay.get(examList
							.get(0).getId().trim());
				}

				// 将用户之前已填写的本题信息显示在输入框
				if (!TextUtils.isEmpty(userChoose))
				{
					// 判断用户是否填写了信息
					et.setText(userChoose);
					isUserDid = true;
				}
				else
					et.setText("");

				// Height is given in pixels.
				et.setHeight(220);
				llMultiple.addView(et);

			}

			txtTitle.setText(current_exam_title);
			// The question body is HTML; TextTool.imageGetter supplies any images it references.
			txtContent.setText(Html.fromHtml(examList.get(0).getTitle(),
					TextTool.imageGetter, null));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds chsResults from the stored answers, then returns RESULT_CODE with a result extra
	 * and closes.
	 */
	private void finishThisActivity()
	{
		getChooseResult();
		
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * Used after a successful submit; rebuilds chsResults and returns SUCCESS_CODE.
	 */
	private void successAndFinishThisActivity()
	{
		getChooseResult();
		
		Intent intent = new Intent();
		setResult(SUCCESS_CODE, intent);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			finishThisActivity();
			break;

		case R.id.btnNext:

			// 简答、表格、拖拽题型的用户答题及是否答题判断
			if (examType.equals(essay)
					|| examType.equals(table) 
					|| examType.equals(sort))
			{
				String etValue = mWatcher.getEditTxtValue();

				if (TextUtils.isEmpty(etValue))
				{
					isUserDid = false;
				}
				else
				{
					isUserDid = true;
				}
				
			}

			// On the last question Next does not advance; it only disables itself through
			// examBtnSate.
			if (currentCount == EduEvalQTListActivity.examSize - 1)
			{
				examBtnSate("last");
			}
			else
			{
				// Moving on requires an answer to the current question; otherwise a prompt is
				// shown and the position stays.
				if (isUserDid)
				{
					examBtnSate("");
					currentCount = currentCount + 1;
					InitData(currentCount);
				}
				else
				{
					Toast.makeText(this, "请选择您的答案！", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
			break;

		case R.id.btnPre:

			// 简答、表格、拖拽题型的用户答题及是否答题判断
			if (examType.equals(essay)
					|| examType.equals(table) 
					|| examType.equals(sort))
			{
				String etValue = mWatcher.getEditTxtValue();
				if (TextUtils.isEmpty(etValue))
				{
					isUserDid = false;
				}
				else
				{
					isUserDid = true;
				}
				
			}

			// On the first question Pre only disables itself; going back also requires the current
			// question to be answered.
			if (currentCount == 0)
			{
				examBtnSate("first");
			}
			else
			{
				if (isUserDid)
				{
					examBtnSate("");
					currentCount = currentCount - 1;
					InitData(currentCount);
				}
				else
				{
					Toast.makeText(this, "请选择您的答案！", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
			break;

		case R.id.btnSubmit:

			// 汇总用户答题结果
			getChooseResult();

			// Answered count is single entries plus the grouped count from getUserMulExamCount
			// plus text entries. Example: examSize 5 with 2 single, 2 multi-choice groups and 1
			// text answer gives 5, so the submit is sent.
			answerCount = EduEvalQTListActivity.mapSingle.size()
					+ getUserMulExamCount()
					+ EduEvalQTListActivity.mapEssay.size();

			if (answerCount == EduEvalQTListActivity.examSize)
			{
				//提交获取的答案
				putResultToServer();
				
				Log.i("EEEE", "------User Finish Exam");
			}
			else
				Toast.makeText(this, "对不起，你还有未解答的题目！", Toast.LENGTH_SHORT).show();

			break;

		default:
			break;
		}

	}

	/**
	 * Posts every row of chsResults, which the submit branch has just rebuilt, together with the
	 * survey id and the device IP, then reports through handler.
	 */
	private void putResultToServer()
	{
		AsyncTask<String, Integer, String> getEduEvalList = new AsyncTask<String, Integer, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{
				String result = "";
				try
				{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(EduEvalQTDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("IP", NetWorkTool.getLocalIpAddress());
					ClientKey.put("QuestionSurveyID", current_exam_id);

					// One JSON object per chsResults row: question id, answer id, result and
					// question type.
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < EduEvalQTListActivity.chsResults.size(); i++)
					{
						JSONObject answerJson = new JSONObject();
						answerJson.put("QuestionSurvey_QTID",
								EduEvalQTListActivity.chsResults.get(i)
										.getQtID().trim());
						answerJson.put("QuestionSurvey_AnswerID",
								EduEvalQTListActivity.chsResults.get(i)
										.getAnswerID().trim());
						answerJson.put("Result", EduEvalQTListActivity.chsResults
								.get(i).getResult().trim());
						answerJson.put("QTType", EduEvalQTListActivity.chsResults
								.get(i).getQtType().trim());
						jArray.put(answerJson);

					}
					ClientKey.put("sUserAnswersList", jArray);

					String ClassifyName = "Children";
					String method = "saveUserResults";
					String PostUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";

					result = NetUtils.PostDataToServer(PostUrl, method,
							ClientKey, ClassifyName);

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				try
				{
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else
					{
						// Any response containing False counts as a failed submit; every other
						// non-empty response counts as success.
						if (result.contains("False"))
						{
							handler.sendEmptyMessage(SUBMIT_FALSE);
						}
						else
						{
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		};
		getEduEvalList.execute("");
	}

	/**
	 * Clears chsResults and refills it from the three answer containers, so it always mirrors
	 * their current contents.
	 */
	private void getChooseResult()
	{
		// 清列表，重新赋值
		if (EduEvalQTListActivity.chsResults.size() > 0)
			EduEvalQTListActivity.chsResults.clear();

		// 单选题用户答题信息
		Iterator<Map.Entry<String, String>> iteQID = EduEvalQTListActivity.mapSingle.entrySet().iterator();
		while (iteQID.hasNext())
		{
			Map.Entry<String, String> iteQIDMap = iteQID.next();
			String qtID = iteQIDMap.getKey();
			String qtAnswerID = iteQIDMap.getValue();
			// A single-choice answer uses its option id as both answer id and result.
			EduEvalQTListActivity.chsResults.add(new EduEvalResult(qtID, qtAnswerID,qtAnswerID,single));
		}

		// 多选题用户答题信息
		for (int i = 0; i < EduEvalQTListActivity.mulOpts.size(); i++)
		{
			String qtID = EduEvalQTListActivity.mulOpts.get(i).getExamID();
			String qtAnswerID = EduEvalQTListActivity.mulOpts.get(i).getOptsID();
			// Each selected option of a multi-choice question becomes its own row.
			EduEvalQTListActivity.chsResults.add(new EduEvalResult(qtID,qtAnswerID,qtAnswerID,multiLine));
		}

		// 简答题、表格题、拖拽题 用户答题信息
		Iterator<Map.Entry<String, String>> iteEssay = EduEvalQTListActivity.mapEssay.entrySet().iterator();
		while (iteEssay.hasNext())
		{
			Map.Entry<String, String> iteEssayMap = iteEssay.next();
			String qtID = iteEssayMap.getKey().trim();
			String qtAnswerID = iteEssayMap.getValue().trim();
			
			// The row's type is looked up in datalist by matching question id; an entry whose id
			// matches no datalist item gets no row.
			for(int n=0;n<EduEvalQTListActivity.examSize;n++)
			{
				String tempID = EduEvalQTListActivity.datalist.get(n).getId().trim();
				String tempType = EduEvalQTListActivity.datalist.get(n).getQtType().trim();
				if(qtID.equals(tempID))
				{
					EduEvalQTListActivity.chsResults.add(new EduEvalResult(qtID,qtAnswerID,qtAnswerID,tempType));
				}
			}
		}
		
		Log.i("EEEE", "--------------chsResultsSize:"+ EduEvalQTListActivity.chsResults.size());
	}

	/**
	 * percent uses integer division. Example: 3 answered of 7 gives 300 / 7 = 42, which falls in
	 * the 40 to 60 band and fills three rings.
	 */
	private void setPBPercent()
	{
		// 获取用户答题数量
		answerCount = EduEvalQTListActivity.mapSingle.size()
				+ getUserMulExamCount()
				+ EduEvalQTListActivity.mapEssay.size();
		// 进度百分比
		percent = answerCount * 100 / EduEvalQTListActivity.examSize;

		// 没选题
		if (answerCount == 0)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 开始第一题到小于20%
		else if (answerCount >= 1 && percent < 20)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 大于等于20%到小于40%
		else if (percent >= 20 && percent < 40)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 大于等于40%到小于60%
		else if (percent >= 40 && percent < 60)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 大于等于60%到小于80%
		else if (percent >= 60 && percent < 80)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 大于等于80%到小于100%
		else if (percent >= 80 && percent < 100)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}

		// 答题完毕
		else if (answerCount == EduEvalQTListActivity.examSize)
		{
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}

	}
	
	
	//获取多选选择数量
	private int getUserMulExamCount()
	{
		// Walks mulOpts and keeps a record only when isHasEquals matches none of the records kept
		// so far; the number kept is returned as the multi-choice part of the answered count.
		List<MultipleAnswer> temp = new ArrayList<MultipleAnswer>();
		
		for(MultipleAnswer mul : EduEvalQTListActivity.mulOpts)
		{
			boolean flag = true;
			for(MultipleAnswer tm : temp)
			  if(tm.isHasEquals(mul)==true)
				  flag = false;
			
			if(flag==true)
				temp.add(mul);
		}
		
		int tempCount = 0;
		if(temp.size()>0)
			tempCount = temp.size();
		
		return tempCount;
	}
	
	
	//判断本题是否有记录
	private boolean isHasAnswer(String eID)
	{
		// True as soon as any mulOpts record carries question id eID; used after an option is
		// unchecked to see whether the question is still answered.
		boolean flag = false;
		for(MultipleAnswer mul:EduEvalQTListActivity.mulOpts)
		{
			if(mul.getExamID().equals(eID))
			{
				flag = true;
				break;
			}
		}
		
		return flag;
	}

	/**
	 * Receives results of the two background requests and text-change messages, and runs their
	 * effects on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SERVER_ERROR:
				Toast.makeText(EduEvalQTDetailActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;

			case SERVER_NORMAL:
				// Options have been parsed into examList, so the answer controls can be built.
				initExamAnswer();
				break;

			case SERVER_NO_DATA:
				Toast.makeText(EduEvalQTDetailActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;

			case SUBMIT_FALSE:
				Toast.makeText(EduEvalQTDetailActivity.this, "提交失败！",
						Toast.LENGTH_SHORT).show();
				break;

			case SUBMIT_SUCCESS:
				Toast.makeText(EduEvalQTDetailActivity.this, "提交成功！",
						Toast.LENGTH_SHORT).show();
				successAndFinishThisActivity();
				break;

			case TEXT_CHANGE_LSTNER:

				// Text typed into the current text box, keyed to the displayed question through
				// examID.
				Bundle bundle = msg.getData();
				String editValue = bundle.getString("txt_value");
				
				// Non-empty text replaces the stored answer for this question.
				if (!TextUtils.isEmpty(editValue))
				{
					EduEvalQTListActivity.mapEssay.put(examID,editValue);
				}
				else
				{
					// Cleared text drops the stored answer, rebuilds chsResults and removes this
					// question's rows from it, so the question counts as unanswered.
					if (EduEvalQTListActivity.mapEssay.containsKey(examID))
					{
						EduEvalQTListActivity.mapEssay.remove(examID);
					}

					// 重新汇总用户答题结果
					getChooseResult();

					// 根据选题数量察看进度百分比，并设置控件背景
					setPBPercent();

					// 更新Result数据集合
					for (int i = 0; i < EduEvalQTListActivity.chsResults.size(); i++)
					{
						String tempId = EduEvalQTListActivity.chsResults.get(i).getQtID().trim();
						
						if (examID.equals(tempId))
						{
							EduEvalQTListActivity.chsResults.remove(EduEvalQTListActivity.chsResults.get(i));
						}
					}
				}

				// 根据选题数量察看进度百分比，并设置控件背景
				setPBPercent();

				break;

			default:
				break;
			}

			return false;
		}
	});
	
	
	/**
	 * Re-enables both buttons first, then disables the one at a boundary; any state other than
	 * first or last leaves both enabled.
	 */
	private void examBtnSate(String state)
	{
		btnPre.setEnabled(true);
		btnNext.setEnabled(true);
		
		if(state.equals("first"))
		{
		  Toast.makeText(this, "已至第一题！", Toast.LENGTH_SHORT).show();
		  btnPre.setEnabled(false);
		  btnNext.setEnabled(true);
		}
		else if(state.equals("last"))
		{
		  Toast.makeText(this, "已至最后一题！", Toast.LENGTH_SHORT).show();
		  btnPre.setEnabled(true);
		  btnNext.setEnabled(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key rebuilds chsResults and sets RESULT_CODE before the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

}
