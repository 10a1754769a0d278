/*
 * Walks a user through a branching survey one question at a time, loading each question from the
 * server and submitting every collected answer at the end. InitData posts the current question ID,
 * the chosen single option, the answered count and whether any answered question was a jump
 * question. The reply goes into examList, and the handler then calls initExamAnswer to build radio
 * buttons, check boxes or a text box for the first entry. Answers are kept in mapSingle, mulOpts
 * and mapEssay, keyed by question ID. aswedList and datalist record the path taken, so Pre can ask
 * for the question before the current one. Submit flattens the stores into chsResults through
 * getChooseResult and posts them; a successful reply closes the activity with a result.
 */
package com.es.es_edu.ui.study.question_survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.es.es_edu.entity.edu_eval.EduQT;
import com.es.es_edu.lstner.TxtWatcher;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QTSurveyJumpDetailActivity extends Activity implements
		OnClickListener {
	/** 类型判断:单选 **/
	private static final String single = "single";
	/** 类型判断:多选 **/
	private static final String multiLine = "multiLine";
	/** 类型判断:问答 **/
	private static final String essay = "essay";
	/** 类型判断:表格 **/
	private static final String table = "table";
	/** 类型判断:排序 **/
	private static final String sort = "sort";

	// 控件
	private TextView txtTitle, txtContent;
	/**
	 * examBtnSate enables and disables btnPre and btnNext; they start enabled and only change
	 * after a navigation click or a server reply.
	 */
	private Button btnBack, btnPre, btnNext, btnSubmit;
	/**
	 * Holds the radio buttons for single questions, and it is made visible for every question
	 * type. Check boxes and the text box go into llMultiple instead.
	 */
	private RadioGroup radioGroupAnswer;
	private LinearLayout llMultiple;

	/** 题目列表 **/
	private List<EduQT> datalist = null;
	/** 调查结果列表 **/
	private List<EduEvalResult> chsResults = null;
	/** 单选结果的数据容器 **/
	private Map<String, String> mapSingle = null;
	/** 多选结果的数据的容器 **/
	private List<MultipleAnswer> mulOpts = null;
	/** 问答题结果的数据容器 **/
	private Map<String, String> mapEssay = null;
	/** 前一个问题是否是跳跃题的保存 **/
	private Map<String, String> jumpMap = null;
	/** 保存已经回答过问题 **/
	private List<String> aswedList = null;
	/** 保存前一个问题的ID **/
	private String previousID = "";
	/** 是否获取之前的问题 **/
	private String isGetprevious = "false";

	/** 获取调查问卷ID **/
	private String qtSurveyID = "";
	/** 获取调查问卷的标题 **/
	private String current_exam_title = "";
	/** 选择的单选答案ID **/
	private String chooseOptsID = "";
	/** 当前已经回答的题目的个数 **/
	private int answeredCount = 0;
	/** 当前回答的问题是否是跳跃题 **/
	private String currentJumpTag = "false";
	/** 判断是点击上一题还是下一题 **/
	private String preNextFlag = "";
	/** 考题答案的布局ID **/
	private int tempID = 0;
	/** 考题ID **/
	private String examID = "";

	/** 是否做过该题 **/
	private boolean isUserDid = false;
	/**
	 * Supplies the user id, login name, user type and server base URL used by both requests.
	 */
	private GetUserInfo userInfo;

	/**
	 * Codes posted to the handler from the two AsyncTask callbacks; SERVER_NO_DATA is sent only
	 * for the literal reply "NONE_DATA".
	 */
	private static final int SERVER_NO_DATA = 10;// 服务器无数据
	private static final int SERVER_ERROR = 20;// 服务器出错
	private static final int SERVER_NORMAL = 30; // 服务器正常
	private static final int SUBMIT_SUCCESS = 40; // 提交测评成功
	private static final int SUBMIT_FALSE = 50; // 提交测评失败
	/** 是点击前一题 **/
	private static final String preFlag = "pre";
	/** 是点击下一题 **/
	private static final String nextFlag = "next";
	/**
	 * Used both as handler message codes and as the argument to examBtnSate.
	 */
	private static final int IS_FIRST_EXAM = 11; // 是第一题
	private static final int IS_LAST_EXAM = 12; // 是最后一题
	/**
	 * Returned through setResult when the submit succeeds.
	 */
	private static final int RESULT_CODE = 200; // 回显结果
	private static final int SUCCESS_CODE = 300;
	/**
	 * Message code for text edits; its handler case reads the edited text from the message data
	 * under "txt_value".
	 */
	public static final int TEXT_CHANGE_LSTNER = 99;

	/** 考题列表 **/
	private List<ExamEntity> examList = new ArrayList<ExamEntity>();
	/** 考题类型 **/
	private String examType = "";
	/** 自定义监听类 **/
	private TxtWatcher mWatcher = null;
	/**
	 * user answer tag
	 * ***/
	private String UserTag = "";
	/**
	 * Tag of the check box most recently toggled, set at the start of each check box listener
	 * call.
	 */
	private String mTempMulTAG = "";

	/**
	 * Built on the thread that creates the activity, so the AsyncTask replies and text edits are
	 * all handled there and can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NORMAL:
				initExamAnswer(); // 初始化布局--问题与答案
				break;
			case SERVER_NO_DATA:
				// A zero count means nothing was ever loaded, so only a toast is shown. Otherwise
				// the counter is stepped back after Next (Pre has already stepped it back) and the
				// buttons reflect the direction of the click that got the empty reply.
				if (answeredCount != 0) {
					if (preNextFlag.equals(preFlag)) {
						examBtnSate(IS_FIRST_EXAM);
					} else if (preNextFlag.equals(nextFlag)) {
						answeredCount--;
						examBtnSate(IS_LAST_EXAM);
					}

				} else {
					Toast.makeText(QTSurveyJumpDetailActivity.this, "无记录！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SERVER_ERROR:
				Toast.makeText(QTSurveyJumpDetailActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_FALSE:
				Toast.makeText(QTSurveyJumpDetailActivity.this, "提交失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_SUCCESS:
				Toast.makeText(QTSurveyJumpDetailActivity.this, "提交成功！",
						Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case IS_FIRST_EXAM:
				examBtnSate(IS_FIRST_EXAM);
				break;
			case IS_LAST_EXAM:
				examBtnSate(IS_LAST_EXAM);
				break;
			// Non-empty text becomes the essay answer for the shown question. Empty text drops
			// that answer, rebuilds chsResults from the stores and then removes the rows for this
			// question.
			case TEXT_CHANGE_LSTNER:
				String editValue = msg.getData().getString("txt_value");
				if (!TextUtils.isEmpty(editValue)) {
					mapEssay.put(examID, editValue);
				} else {
					if (mapEssay.containsKey(examID)) {
						mapEssay.remove(examID);
					}
					getChooseResult();
					for (int i = 0; i < chsResults.size(); i++) {
						String tempId = chsResults.get(i).getQtID().toString()
								.trim();
						if (examID.equals(tempId)) {
							chsResults.remove(chsResults.get(i));
						}

					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads the "exam_id" and "exam_title" extras and creates every store before InitData runs,
	 * since the request and its callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qtsurvey_jump_detail);
		// 存入Activity容器
		ExitApplication.getInstance().addActivity(this);

		qtSurveyID = getIntent().getStringExtra("exam_id");
		current_exam_title = getIntent().getStringExtra("exam_title");
		datalist = new ArrayList<EduQT>();
		chsResults = new ArrayList<EduEvalResult>();
		mapSingle = new HashMap<String, String>();
		mulOpts = new ArrayList<MultipleAnswer>();
		mapEssay = new HashMap<String, String>();
		jumpMap = new HashMap<String, String>();
		aswedList = new ArrayList<String>();
		userInfo = new GetUserInfo(this);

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

		// Lets long question text scroll inside txtContent.
		txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The first fetch goes out with an empty QuestionID, an empty chooseOptsID and
		// answeredCount 0.
		InitData();

	}

	/**
	 * Builds and posts the request on a background thread; the reply is examined on the UI thread,
	 * which only posts handler messages.
	 */
	private void InitData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					// 传ID
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(QTSurveyJumpDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("qtSurveyID", qtSurveyID);
					// On Pre the request names previousID, the entry before the current one in
					// aswedList. Otherwise it names the current examID, and with chooseOptsID this
					// gives the question being left.
					if (isGetprevious.equals("true")) {
						ClientKey.put("QuestionID", previousID);
					} else {
						ClientKey.put("QuestionID", examID);
					}
					ClientKey.put("chooseOptsID", chooseOptsID);
					// Sent as "true" when any value stored in jumpMap is "true".
					ClientKey.put("isAnsweredJump", isDidJump() + "");
					ClientKey.put("answeredCount", answeredCount);
					ClientKey.put("isGetPrevious", isGetprevious);

					String classifyName = "Children";
					String action = "getQuestionJumpAnswerList";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";

					// Any exception while building or posting leaves result empty, and that is
					// reported as a server error.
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
				Log.i("BBBB", "result:" + result);
				try {
					// An empty reply after Next undoes the increment made in onClick, so the count
					// matches the question still shown. The decrement made for Pre is not undone
					// here.
					if (TextUtils.isEmpty(result)) {
						if (preNextFlag.equals(nextFlag)) answeredCount--;
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							// Only the first element of examList is read by initExamAnswer.
							examList = EduEval_Service.getQTOptsList(result);
							// Kept until Next, which stores it in jumpMap under the question being
							// left.
							currentJumpTag = EduEval_Service.isJump(result);
							handler.sendEmptyMessage(SERVER_NORMAL);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	/** 初始化考题与答案 **/
	private void initExamAnswer() {
		// Clears both answer containers and rebuilds them for examList's first question, restoring
		// any stored answer and setting isUserDid to true only when one is found.
		try {
			isUserDid = false;
			// tempID is a running counter for the IDs of generated views. Resetting it past 10000
			// keeps it bounded, and the old views are removed right after.
			if (tempID > 10000) {
				tempID = 0;
			}
			radioGroupAnswer.removeAllViews();
			llMultiple.removeAllViews();

			examType = examList.get(0).getExamType().toString().trim();
			examID = examList.get(0).getId().toString().trim();
			// Only forward fetches push onto aswedList; on Pre, removeAsw has already popped the
			// question being left.
			if (isGetprevious.equals("false")) {
				aswedList.add(examID);
			}
			// datalist up to answeredCount is the path to the shown question, with each one's type.
			datalist.add(answeredCount, new EduQT(examID, qtSurveyID, "", examType, answeredCount, true));

			// 单选
			if (examType.equals(single)) {
				radioGroupAnswer.setVisibility(View.VISIBLE);
				String userChoose = "";
				// Restores the stored single choice. The matching button also sets chooseOptsID,
				// so a Next without changes still sends that option.
				if (mapSingle.containsKey(examList.get(0).getId().toString()
						.trim())) {
					userChoose = mapSingle.get(examList.get(0).getId()
							.toString().trim());
				}
				for (int i = 0; i < examList.get(0).getAnswerList().size(); i++) {
					final RadioButton rb = new RadioButton(this);

					String tag = examList.get(0).getAnswerList().get(i).getId()
							.toString().trim();
					rb.setTag(tag);
					if (!TextUtils.isEmpty(userChoose)
							&& userChoose.equals(tag)) {
						rb.setChecked(true);
						isUserDid = true;
						chooseOptsID = tag;
					} else {
						rb.setChecked(false);
					}
					// RadioGroup keeps a single checked child by child ID, so each button needs
					// its own ID.
					tempID++;
					rb.setId(tempID);
					// Radio text comes from the answer entity's toString, while check boxes use
					// getAnswer.
					rb.setText(examList.get(0).getAnswerList().get(i)
							.toString());
					rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
							R.dimen.txt_size_ten));
					radioGroupAnswer.addView(rb, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// Attached after the restoring setChecked, so restoring does not rewrite
					// mapSingle. Only a checked event is recorded, which overwrites the question's
					// entry and leaves one option per question.
					rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								isUserDid = true;
								UserTag = rb.getTag().toString().trim();
								chooseOptsID = UserTag;
								mapSingle.put(examID, UserTag);
							}
						}
					});
				}

			} else if (examType.equals(multiLine)) {
				// Each check box starts unchecked and is ticked when mulOpts holds an entry with
				// this examID and this option's tag.
				radioGroupAnswer.setVisibility(View.VISIBLE);

				for (int i = 0; i < examList.get(0).getAnswerList().size(); i++) {
					final CheckBox cbBox = new CheckBox(this);
					cbBox.setText(examList.get(0).getAnswerList().get(i)
							.getAnswer().toString().trim());
					cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
							R.dimen.txt_size_ten));
					String tempTag = examList.get(0).getAnswerList().get(i)
							.getId().toString().trim();
					cbBox.setTag(tempTag);
					tempID++;
					cbBox.setId(tempID);
					cbBox.setChecked(false);
					for (int j = 0; j < mulOpts.size(); j++) {
						String tempExamID = mulOpts.get(j).getExamID()
								.toString().trim();
						String tempOptsID = mulOpts.get(j).getOptsID()
								.toString().trim();
						if (tempExamID.equals(examID)
								&& tempTag.equals(tempOptsID)) {
							cbBox.setChecked(true);
							isUserDid = true;
						}
					}
					cbBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// alreadyStored becomes true when a checked option is already in mulOpts, which
							// prevents a duplicate entry. Unchecking removes the entry and
							// recomputes isUserDid from any option of this question still stored.
							boolean alreadyStored = false;
							mTempMulTAG = cbBox.getTag().toString().trim();
							for (int i = 0; i < mulOpts.size(); i++) {
								String tempExamID = mulOpts.get(i).getExamID();
								String tempOptsID = mulOpts.get(i).getOptsID();
								if (tempExamID.equals(examID)
										&& mTempMulTAG.equals(tempOptsID)) {
									if (!isChecked) {
										mulOpts.remove(mulOpts.get(i));
										if (isHasAnswer(examID)) {
											isUserDid = true;
										} else {
											isUserDid = false;
										}
									} else {
										alreadyStored = true;
									}

								}
							}
							if (!alreadyStored && isChecked) {
								isUserDid = true;
								mulOpts.add(new MultipleAnswer(examID,
										mTempMulTAG, mTempMulTAG));
							}
						}
					});
					llMultiple.addView(cbBox);
				}
			} else if (examType.equals(essay) || examType.equals(table)
					|| examType.equals(sort)) {
				// Essay, table and sort questions share one multi-line EditText, 220 pixels high,
				// placed in llMultiple.
				radioGroupAnswer.setVisibility(View.VISIBLE);
				EditText et = new EditText(this);
				tempID++;
				et.setId(tempID);
				et.setWidth(LayoutParams.MATCH_PARENT);
				et.setVerticalScrollBarEnabled(true);
				et.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setGravity(Gravity.TOP);

				// add listener to this editTxt
				mWatcher = new TxtWatcher(et, handler);
				// mWatcher always refers to the newest text box. Next and Pre read its text to set
				// isUserDid for text questions.
				et.addTextChangedListener(mWatcher);

				String userChoose = "";
				if (mapEssay.containsKey(examList.get(0).getId().trim())) {
					userChoose = mapEssay.get(examList.get(0).getId().trim());
				}
				if (!TextUtils.isEmpty(userChoose)) {
					et.setText(userChoose);
					isUserDid = true;
				} else {
					et.setText("");
				}
				et.setHeight(220);
				llMultiple.addView(et);
			}
			txtTitle.setText(current_exam_title);
			// The question text is rendered as HTML, with TextTool.imageGetter loading embedded
			// images.
			txtContent.setText(Html.fromHtml(examList.get(0).getTitle(),
					TextTool.imageGetter, null));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 点击提交页面关闭 **/
	private void finishThisActivity() {
		// Rebuilds chsResults, then returns RESULT_CODE with a "result" extra and closes.
		getChooseResult();
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	/** 获取三种类型的结果 **/
	private void getChooseResult() {
		// Rebuilds chsResults from scratch: one row per mapSingle entry, one per mulOpts entry,
		// and essay rows as matched below.
		if (chsResults.size() > 0) {
			chsResults.clear();
		}
		String qtID, qtAnswerID;
		for (Map.Entry<String, String> entry : mapSingle.entrySet()) {
			qtID = entry.getKey();
			qtAnswerID = entry.getValue();
			chsResults.add(new EduEvalResult(qtID, qtAnswerID, qtAnswerID,
					single));
		}

		for (int i = 0; i < mulOpts.size(); i++) {
			qtID = mulOpts.get(i).getExamID();
			qtAnswerID = mulOpts.get(i).getOptsID();
			chsResults.add(new EduEvalResult(qtID, qtAnswerID, qtAnswerID,
					multiLine));
		}

		for (Map.Entry<String, String> entry : mapEssay.entrySet()) {
			qtID = entry.getKey().toString().trim();
			qtAnswerID = entry.getValue().toString().trim();
			// Essay text is added once for each position 0 to answeredCount in datalist that holds
			// its question ID, typed with that entry's type. Example: answeredCount 2 and datalist
			// IDs A, B, C with text stored for B gives one row typed as B's type.
			for (int i = 0; i <= answeredCount; i++) {
				String tempID = datalist.get(i).getId().toString().trim();
				String tempType = datalist.get(i).getQtType().toString().trim();
				if (qtID.equals(tempID)) {
					chsResults.add(new EduEvalResult(qtID, qtAnswerID,
							qtAnswerID, tempType));
				}
			}
		}

		Log.i("EEEE", "--------------chsResultsSize:" + chsResults.size());
	}

	// 判断多选考题当前是否被选过
	private boolean isHasAnswer(String eID) {
		// True as soon as any stored option belongs to eID; the check box listener uses it after
		// an uncheck.
		boolean flag = false;
		for (MultipleAnswer answer : mulOpts) {
			if (answer.getExamID().equals(eID)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			showCloseDialog();
			break;
		case R.id.btnNext:
			// For text questions isUserDid follows the current text; for single and multiple
			// questions it keeps the value set by the listeners and initExamAnswer.
			isGetprevious = "false";
			preNextFlag = nextFlag;
			if (examType.equals(essay) || examType.equals(table)
					|| examType.equals(sort)) {
				String etValue = mWatcher.getEditTxtValue();
				if (TextUtils.isEmpty(etValue)) {
					isUserDid = false;
				} else {
					isUserDid = true;
				}
			}
			if (isUserDid) {
				// chooseOptsID is only sent for single questions, so other types clear it before
				// the request.
				if (!examType.equals(single)) {
					chooseOptsID = "";
				}
				// Incremented before the fetch; an empty reply or "NONE_DATA" steps it back.
				answeredCount++;
				// The jump flag of the question being left is stored so isDidJump can report it in
				// later requests.
				jumpMap.put(examID, currentJumpTag);
				examBtnSate(); // 考题按钮的状态
				InitData();
			} else {
				Toast.makeText(QTSurveyJumpDetailActivity.this, "请选择您的答案！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btnPre:
			isGetprevious = "true";

			// At count 0 Pre only disables itself and shows the first-question notice, with no
			// request.
			if (answeredCount == 0) {
				handler.sendEmptyMessage(IS_FIRST_EXAM);
			} else {
				preNextFlag = preFlag;
				if (examType.equals(essay) || examType.equals(table)
						|| examType.equals(sort)) {
					String etValue = mWatcher.getEditTxtValue();
					if (TextUtils.isEmpty(etValue)) {
						isUserDid = false;
					} else {
						isUserDid = true;
					}
				}
				if (isUserDid) {
					// Going back discards the answers to the current question, pops it from
					// aswedList and points previousID at the new last entry, which InitData then
					// requests.
					removeLast();
					removeAsw();
					answeredCount--;
					examBtnSate();
					InitData();
				} else {
					Toast.makeText(QTSurveyJumpDetailActivity.this,
							"请选择您的答案！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btnSubmit:
			// Results are rebuilt from the stores so the post carries the latest edits, and it is
			// sent whatever the number of answers.
			getChooseResult();
			int i = mapSingle.size() + getUserMulExamCount() + mapEssay.size();
			putResultToServer();
			break;
		default:
			break;
		}
	}

	/** 判断已回答的题目中是否有跳跃题 **/
	private boolean isDidJump() {
		// False for an empty jumpMap; otherwise true once any stored tag is "true".
		boolean flag = false;
		String key = "";
		for (Map.Entry<String, String> entry : jumpMap.entrySet()) {
			key = entry.getKey();
			if (entry.getValue().equals("true")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 点击前一题的时候删除上一题做得结果
	private void removeLast() {
		// Clears every store for the current examID. After each option removed from mulOpts the
		// method calls itself to scan again from the start, so all of this question's options go
		// even though indices shift.
		if (!TextUtils.isEmpty(examType)) {
			if (mapSingle.containsKey(examID)) {
				mapSingle.remove(examID);
			}

			String qtID;
			for (int i = 0; i < mulOpts.size(); i++) {
				qtID = mulOpts.get(i).getExamID();
				if (qtID.equals(examID)) {
					mulOpts.remove(i);
					removeLast();
				}
			}

			if (mapEssay.containsKey(examID)) {
				mapEssay.remove(examID);
			}
			if (jumpMap.containsKey(examID)) {
				jumpMap.remove(examID);
			}
		}
	}

	/** 获取前一个问题的ID **/
	private void removeAsw() {
		// Example: aswedList A, B, C becomes A, B and previousID becomes B. A single entry leaves
		// the list empty and previousID "".
		previousID = "";
		if (aswedList.size() > 0) {
			aswedList.remove(aswedList.size() - 1);
			if (aswedList.size() > 0) {
				previousID = aswedList.get(aswedList.size() - 1).toString();
			}
		}
	}

	/** 向服务器提交问卷调查结果 **/
	private void putResultToServer() {
		// Posts chsResults as the "sUserAnswersList" array along with user details, the device IP
		// and the survey ID.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject root = new JSONObject();
					root.put("tokenKey",
							CreateLoginInfo.GetTokenKey(QTSurveyJumpDetailActivity.this));
					root.put("userId", userInfo.getId());
					root.put("loginName", userInfo.getLoginName());
					root.put("IP", NetWorkTool.getLocalIpAddress());
					root.put("QuestionSurveyID", qtSurveyID);

					// 拼装JSON ARRAY
					JSONArray jArray = new JSONArray();
					// For single and multiple rows both AnswerID and Result carry the option ID;
					// for essay rows both carry the typed text.
					for (int i = 0; i < chsResults.size(); i++) {
						JSONObject answerJson = new JSONObject();
						answerJson.put("QuestionSurvey_QTID", chsResults.get(i)
								.getQtID().toString().trim());
						answerJson.put("QuestionSurvey_AnswerID", chsResults.get(i)
								.getAnswerID().toString().trim());
						answerJson.put("Result", chsResults.get(i).getResult()
								.toString().trim());
						answerJson.put("QTType", chsResults.get(i).getQtType()
								.toString().trim());
						jArray.put(answerJson);
					}

					// 加入JSON ARRAY
					root.put("sUserAnswersList", jArray);
					String classifyName = "Children";
					String action = "saveQuestionQurveyUserResults";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							root, classifyName);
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
						// Any reply containing "False" counts as a failed submit; any other
						// non-empty reply counts as success.
						if (result.contains("False")) {
							handler.sendEmptyMessage(SUBMIT_FALSE);
						} else {
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	/** 考题状态判断--按钮状态 **/
	private void examBtnSate(int examState) {
		// Both buttons are enabled first, so states other than first or last leave them both on.
		btnPre.setEnabled(true);
		btnNext.setEnabled(true);
		if (examState == IS_FIRST_EXAM) {
			if (aswedList.size() > 0) {
				// Keeps only the first answered question. Example: A, B, C becomes A.
				aswedList.subList(1, aswedList.size()).clear();
			}
			Toast.makeText(QTSurveyJumpDetailActivity.this, "已至第一题！",
					Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
		} else if (examState == IS_LAST_EXAM) {
			Toast.makeText(QTSurveyJumpDetailActivity.this, "已至最后一题！",
					Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(true);
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Re-enables both buttons before a fetch; the reply may disable one of them again.
	 */
	private void examBtnSate() {
		btnPre.setEnabled(true);
		btnNext.setEnabled(true);
	}

	/** 获取多选的- 并去掉重复的回答 ***/
	private int getUserMulExamCount() {
		// Counts multiple-choice answers, skipping any entry that isHasEquals reports equal to one
		// already kept; an empty mulOpts gives 0.
		List<MultipleAnswer> distinctOpts = new ArrayList<MultipleAnswer>();

		for (MultipleAnswer answer : mulOpts) {
			boolean isNew = true;
			for (MultipleAnswer opts_temp : distinctOpts) {
				if (opts_temp.isHasEquals(answer)) {
					isNew = false;
				}
			}
			if (isNew) {
				distinctOpts.add(answer);
			}
		}
		int count = 0;
		if (distinctOpts.size() > 0) {
			count = distinctOpts.size();
		}

		return count;
	}

	/**
	 * Confirming leaves without submitting, and any answers are lost; cancelling only closes the
	 * dialog.
	 */
	private void showCloseDialog() {
		Builder builder;
		AlertDialog noticeDialog;
		builder = new Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_drop_submit);

		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Opens the same confirmation as btnBack and consumes the key. Repeats and other keys
			// get the default handling.
			showCloseDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
