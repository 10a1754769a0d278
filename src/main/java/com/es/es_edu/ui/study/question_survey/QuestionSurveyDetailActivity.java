/*
 * Shows one question of a survey at a time, lets the user answer it, steps between questions and
 * finally uploads every answer. Each question's options are fetched from the server on a
 * background task, and the result is routed through the handler to initExamAnswer, which builds
 * radio buttons, check boxes or a text box for it. Answers are kept in static collections of
 * QuestionSurveyQTListActivity (mapSingle, mulOpts, mapEssay), so they survive moving between
 * questions and leaving this screen. getChooseResult flattens those collections into chsResults,
 * which the progress rings, the submit check and putResultToServer depend on.
 */
package com.es.es_edu.ui.study.question_survey;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.es.es_edu.entity.edu_eval.EduEvalAnswer;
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
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the question screen and handles clicks on the back, previous, next and submit buttons.
 */
public class QuestionSurveyDetailActivity extends Activity implements OnClickListener{
	
	/**
	 * Six progress rings; setPBPercent fills them from left to right as more questions are
	 * answered.
	 */
	private View ringView0;
	private View ringView1;
	private View ringView2;
	private View ringView3;
	private View ringView4;
	private View ringView5;
	private TextView txtTitle;
	private TextView txtContent;
	private Button btnBack;
	private Button btnPre;
	private Button btnNext;
	private Button btnSubmit;
	private RadioGroup radioGroupAnswer;
	private LinearLayout llMultiple;
	/**
	 * Survey ID and title passed in by the starting Intent; the ID is sent on submit and the title
	 * is shown above every question.
	 */
	private String current_exam_id="";
	private String current_exam_title="";
	/**
	 * ID of the question currently on screen, taken from the first entry of examList once its
	 * options have loaded; the answer listeners and the text-change handler key their map entries
	 * by it.
	 */
	private String examID="";
	/**
	 * ID passed to the option request; it is read from the shared datalist before the background
	 * task starts.
	 */
	private String tempCurrentID="";
	private int answerCount=0;
	private int percent=0;
	/**
	 * Whether the question on screen has an answer; the previous and next buttons refuse to move
	 * while it is false.
	 */
	private boolean isUserDid=false;
	private String UserTag="";//用户选择答案ID
	private String mTempMulTAG="";//多选ID
	private GetUserInfo userInfo;
	
	/**
	 * Server reply for the current question; only element 0 is used, and it holds the question
	 * type, title and option list.
	 */
	private List<ExamEntity> examList=new ArrayList<ExamEntity>();
	/**
	 * Zero-based index into QuestionSurveyQTListActivity.datalist of the question being shown; it
	 * starts at the qt_position extra.
	 */
	private int currentCount=0;
	private String examType="";
	/**
	 * Question type strings compared against the type reported by the server; sort, essay and
	 * table all get a free-text box.
	 */
	private static final String sort="sort";
	private static final String single="single";
	private static final String multiLine="multiLine";
	private static final String essay="essay";
	private static final String table="table";
	
	/**
	 * Watcher on the current free-text box; the previous and next buttons read the typed text back
	 * from it, so it must be set before a text question is left.
	 */
	private TxtWatcher mWatcher=null;
	/**
	 * Message code for typed-text changes; the handler expects the text in the message data under
	 * "txt_value".
	 */
	public static final int TEXT_CHANGE_LSTNER=99;
	
	/**
	 * Result codes returned to the caller: 300 after a successful submit, 200 when the user leaves
	 * without submitting.
	 */
	private static final int SUCCESS_CODE=300;
	private static final int RESULT_CODE=200;
	/**
	 * Message codes posted to the handler by the network tasks.
	 */
	private static final int SUBMIT_SUCCESS=40;
	private static final int SUBMIT_FALSE=50;
	private static final int SERVER_NORMAL=30;
	private static final int SERVER_ERROR=20;
	private static final int SERVER_NO_DATA=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_survey_detail);
		ExitApplication.getInstance().addActivity(this);
		// Defaults to the first question when no position is passed.
		currentCount=getIntent().getIntExtra("qt_position", 0);
		current_exam_id=getIntent().getStringExtra("current_exam_id");
		current_exam_title=getIntent().getStringExtra("current_exam_title");
		userInfo=new GetUserInfo(this);
		InitUIComponent();
	}

	private void InitUIComponent(){
		ringView0=findViewById(R.id.ringView0);
		ringView1=findViewById(R.id.ringView1);
		ringView2=findViewById(R.id.ringView2);
		ringView3=findViewById(R.id.ringView3);
		ringView4=findViewById(R.id.ringView4);
		ringView5=findViewById(R.id.ringView5);
		
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtContent=(TextView)findViewById(R.id.txtContent);
		btnBack=(Button)findViewById(R.id.btnBack);
		btnPre=(Button)findViewById(R.id.btnPre);
		btnNext=(Button)findViewById(R.id.btnNext);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		
		radioGroupAnswer=(RadioGroup)findViewById(R.id.radioGroupAnswer);
		llMultiple=(LinearLayout)findViewById(R.id.llMultiple);
		
		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Called before any option list loads, so the rings show the answers already stored in the
		// shared maps; it divides by examSize, which must not be zero.
		setPBPercent();
		InitData(currentCount);
	}
	
	//获取具体每一道题所有的选项
		private void InitData(int pos) {
			// Reads the question ID on the main thread, before the request runs; pos must be a
			// valid index into datalist.
			tempCurrentID=QuestionSurveyQTListActivity.datalist.get(pos).getId();
			// Posts the token, user identity and question ID to the survey endpoint; an exception
			// leaves the result empty, which the post step reports as a server error.
			new AsyncTask<String,Integer,String> (){

				@Override
				protected String doInBackground(String... params) {
					String result="";
					try {
						JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(QuestionSurveyDetailActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("loginName", userInfo.getLoginName());
						ClientKey.put("userType", userInfo.getUserType());
						ClientKey.put("QuestionID", tempCurrentID);
						
						String classifyName="Children";
						String action="getQuestionSurveyAnswerList";
						String requestUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
						result=NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if(TextUtils.isEmpty(result)){
							handler.sendEmptyMessage(SERVER_ERROR);
						}else{
							// The server answers with the literal NONE_DATA when the question has
							// no options.
							if(result.equals("NONE_DATA")){
								handler.sendEmptyMessage(SERVER_NO_DATA);
							}else{
								examList=EduEval_Service.getQTOptsList(result);
								handler.sendEmptyMessage(SERVER_NORMAL);
							}					
						}											
									
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}.execute();	
		}
		
	/**
	 * Runs on the main thread and turns every network outcome and text change into UI updates, so
	 * the network tasks never touch views directly.
	 */
	private Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NORMAL:
				initExamAnswer();
				break;
			case SERVER_ERROR:
				Toast.makeText(QuestionSurveyDetailActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NO_DATA:
				Toast.makeText(QuestionSurveyDetailActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_SUCCESS:
				Toast.makeText(QuestionSurveyDetailActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				successAndFinishThisActivity();
				break;
			case SUBMIT_FALSE:
				Toast.makeText(QuestionSurveyDetailActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
				break;
			case TEXT_CHANGE_LSTNER:
				String editValue=msg.getData().getString("txt_value");
				if(!TextUtils.isEmpty(editValue)){
					// A non-empty text counts as an answer to the current question and overwrites
					// any earlier text for it.
					QuestionSurveyQTListActivity.mapEssay.put(examID, editValue);
				}else {
					// Cleared text un-answers the question: its essay entry is dropped, chsResults
					// is rebuilt, and any result still carrying this question ID is removed so the
					// progress rings fall back.
					if(QuestionSurveyQTListActivity.mapEssay.containsKey(examID)){
						QuestionSurveyQTListActivity.mapEssay.remove(examID);
					}
					getChooseResult();
					setPBPercent();
					//移除存在chsResults中的问答题
					for (int i = 0; i < QuestionSurveyQTListActivity.chsResults.size(); i++) {
						String tempId=QuestionSurveyQTListActivity.chsResults.get(i).getQtID().trim();
						if(examID.equals(tempId)){
							QuestionSurveyQTListActivity.chsResults.remove(QuestionSurveyQTListActivity.chsResults.get(i));
						}
					}
				}
				
				setPBPercent();
				break;
			default:
				break;
			}
			
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});	
	
	/**
	 * 初始化试题及答案
	 */
	private void initExamAnswer(){
		try {
			// Reset first, then set again only if a stored answer is restored below.
			isUserDid=false;
			// tempID supplies view IDs for the generated answer widgets and grows by one for each
			// widget; it is wrapped back to 0 past 10000 so it stays small.
			if(QuestionSurveyQTListActivity.tempID>10000){
				QuestionSurveyQTListActivity.tempID=0;
			}
			
			// Both containers are cleared before each question so widgets from the previous
			// question do not pile up.
			radioGroupAnswer.removeAllViews();
			llMultiple.removeAllViews();
			examType=examList.get(0).getExamType().toString().trim();//取到题的类型
			examID=examList.get(0).getId().toString().trim();
			 if(examType.equals(single)){//单选题
				radioGroupAnswer.setVisibility(View.VISIBLE);
				String userChoose="";
				// A stored answer for this question comes back as the chosen option ID, which is
				// matched against each option's tag to restore the check.
				if(QuestionSurveyQTListActivity.mapSingle.containsKey(examList.get(0).getId().toString().trim())){
					userChoose=QuestionSurveyQTListActivity.mapSingle.get(examList.get(0).getId().toString().trim());
				}
				for(int i=0;i<examList.get(0).getAnswerList().size();i++){
					final RadioButton rb=new RadioButton(QuestionSurveyDetailActivity.this);
					final String tag=examList.get(0).getAnswerList().get(i).getId().toString().trim();
					rb.setTag(tag);
					if(!TextUtils.isEmpty(userChoose)){//判断用户是否做过
						if(userChoose.equals(tag)){
							// The check state is set before the listener is attached, so restoring
							// a saved answer does not write to mapSingle again.
							rb.setChecked(true);
							isUserDid=true;
						}else {
							rb.setChecked(false);
						}	
					}else {
						rb.setChecked(false);
					}
					QuestionSurveyQTListActivity.tempID+=1;
					rb.setId(QuestionSurveyQTListActivity.tempID);
					rb.setText(examList.get(0).getAnswerList().get(i).toString());
					rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_ten));			
					radioGroupAnswer.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					// Any new check saves the option under the current question's ID, replacing an
					// earlier choice for that question, and refreshes the progress rings.
					rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								isUserDid=true;
								UserTag=rb.getTag().toString().trim();
								String tmpID=examList.get(0).getId().toString().trim();//只要点击就放入Map中，覆盖相同的试题ID
								QuestionSurveyQTListActivity.mapSingle.put(tmpID,UserTag);
								setPBPercent();
							}
						}
					});				
				}
			}else if(examType.equals(multiLine)){//多选题
				radioGroupAnswer.setVisibility(View.VISIBLE);
					// Check boxes go into llMultiple rather than the radio group so that several
					// options can be ticked at once.
					for(int i=0;i<examList.get(0).getAnswerList().size();i++){
						final CheckBox cbBox=new CheckBox(QuestionSurveyDetailActivity.this);
						cbBox.setText(examList.get(0).getAnswerList().get(i).getAnswer().toString().trim());
						cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_ten));
						
						final String tempTag=examList.get(0).getAnswerList().get(i).getId().toString().trim();
						cbBox.setTag(tempTag);
						QuestionSurveyQTListActivity.tempID+=1;
						cbBox.setId(QuestionSurveyQTListActivity.tempID);
						cbBox.setChecked(false);
						
						// Restores ticks from mulOpts, which holds one entry per ticked option of
						// any multi-choice question; for example entries (Q5, A1) and (Q5, A3)
						// tick options A1 and A3 of question Q5.
						for (int j = 0; j < QuestionSurveyQTListActivity.mulOpts.size(); j++) {
							String tempExamID=QuestionSurveyQTListActivity.mulOpts.get(j).getExamID().toString().trim();
							String tempOptsID=QuestionSurveyQTListActivity.mulOpts.get(j).getOptsID().toString().trim();
							if(tempExamID.equals(examID)&&tempTag.equals(tempOptsID)){
								cbBox.setChecked(true);//选过，修改成true
								isUserDid=true;
							}
						}
						// Attached after the restore so restored ticks do not add duplicate
						// entries to mulOpts.
						cbBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// found records that the ticked option is already in mulOpts, so
								// it is not added twice.
								boolean found = false;
								mTempMulTAG=cbBox.getTag().toString().trim();
								for (int i = 0; i < QuestionSurveyQTListActivity.mulOpts.size(); i++) {
									String tempExamID=QuestionSurveyQTListActivity.mulOpts.get(i).getExamID();
									String tempOptsID=QuestionSurveyQTListActivity.mulOpts.get(i).getOptsID();
									if(tempExamID.equals(examID)&&mTempMulTAG.equals(tempOptsID)){
										// Unticking removes the stored entry; the question stays
										// answered only while another option of it is still
										// ticked.
										if(isChecked==false){//取消，会移除ID
											QuestionSurveyQTListActivity.mulOpts.remove(QuestionSurveyQTListActivity.mulOpts.get(i));
											if(isHasAnswer(examID)){//判断用户有没有选多选
												isUserDid=true;
											}else {
												isUserDid=false;
											}
											setPBPercent();
										}else {//选中						
											found=true;
										}	
									}
								}	
								if(!found&&isChecked){//新选中的选项加入多选结果
									isUserDid=true;
									// The option ID is stored both as the answer ID and as the
									// result value.
									QuestionSurveyQTListActivity.mulOpts.add(new MultipleAnswer(examID, mTempMulTAG,mTempMulTAG));
									setPBPercent();
								}
							}
						});
						
						llMultiple.addView(cbBox);
					}
	
			}else if(examType.equals(essay)||examType.equals(table)||examType.equals(sort)){//排序 问答题 填空题
				radioGroupAnswer.setVisibility(View.VISIBLE);
				// Sort, essay and table questions all share one free-text box, and its text is
				// kept in mapEssay under the question ID.
				EditText et=new EditText(QuestionSurveyDetailActivity.this);
				QuestionSurveyQTListActivity.tempID+=1;
				et.setId(QuestionSurveyQTListActivity.tempID);
				et.setWidth(LayoutParams.MATCH_PARENT);
				et.setVerticalScrollBarEnabled(true);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setGravity(Gravity.TOP);
				// The watcher is given the handler, which saves or clears the essay entry when it
				// gets a TEXT_CHANGE_LSTNER message.
				mWatcher=new TxtWatcher(et, handler);
				et.addTextChangedListener(mWatcher);
				String userChoose="";
				if(QuestionSurveyQTListActivity.mapEssay.containsKey(examList.get(0).getId().trim())){
					userChoose=QuestionSurveyQTListActivity.mapEssay.get(examList.get(0).getId().trim());
				}
				// Restores earlier text and marks the question answered; with no stored text the
				// box is emptied.
				if(!TextUtils.isEmpty(userChoose)){
					et.setText(userChoose);
					isUserDid=true;
				}else {
					et.setText("");
				}
				// Height is given in pixels.
				et.setHeight(220);
				llMultiple.addView(et);
			}			
			txtTitle.setText(current_exam_title);
			// The question body is HTML and may contain images, which TextTool.imageGetter loads.
			txtContent.setText(Html.fromHtml(examList.get(0).getTitle(),TextTool.imageGetter,null));	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   

	
	/**
	 * Rebuilds chsResults from the shared maps so the caller sees the latest answers, then closes
	 * with result code 200 and a "result" extra.
	 */
	private void finishThisActivity(){
		getChooseResult();
		Intent intent=new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}
	
	/**
	 * Same as finishThisActivity but with result code 300 and no extra, used only after the server
	 * accepted the submit.
	 */
	private void successAndFinishThisActivity(){
		getChooseResult();
		Intent intent=new Intent();	
		setResult(SUCCESS_CODE, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the answers through finishThisActivity, and the key event is still passed on
		// to the default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK)){
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finishThisActivity();
			break;
		case R.id.btnPre:
			// For text questions, isUserDid follows the current box text, since clearing the box
			// may not have updated the flag.
			if(examType.equals(essay)||examType.equals(table)||examType.equals(sort)){//判断最后一个编辑框的值
				String etValue=mWatcher.getEditTxtValue();
				if(TextUtils.isEmpty(etValue)){
					isUserDid=false;
				}else {
					isUserDid=true;
				}
			}
			// At the first question the button is only disabled; otherwise moving back needs the
			// current question to be answered, and the earlier question is then reloaded from the
			// server.
			if(currentCount==0){
				examBtnSate("first");
			}else{			
				if(isUserDid){
					examBtnSate("");
					currentCount--;
					InitData(currentCount);
				}else {
					Toast.makeText(QuestionSurveyDetailActivity.this,"请选择您的答案！", Toast.LENGTH_SHORT).show();
				}						
			}
			break;
		case R.id.btnNext:
			if(examType.equals(essay)||examType.equals(table)||examType.equals(sort)){//判断最后一个编辑框的值
				String etValue=mWatcher.getEditTxtValue();
				if(TextUtils.isEmpty(etValue)){
					isUserDid=false;
				}else {
					isUserDid=true;
				}
			}
			// At the last question (index examSize - 1) Next is only disabled; otherwise the next
			// question is loaded after the same answered check.
			if(currentCount==QuestionSurveyQTListActivity.examSize-1){
				examBtnSate("last");
			}else {
				if(isUserDid){
					examBtnSate("");
					currentCount++;
					InitData(currentCount);
				}else {
					Toast.makeText(QuestionSurveyDetailActivity.this,"请选择您的答案！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btnSubmit:
			getChooseResult();
			// One question counts for each single-choice entry, each distinct multi-choice entry
			// and each text entry; submit goes ahead only when that total equals examSize.
			answerCount=QuestionSurveyQTListActivity.mapSingle.size()+getUserMulExamCount()+QuestionSurveyQTListActivity.mapEssay.size();//用户一共解答了几道题
			if(answerCount==QuestionSurveyQTListActivity.examSize){
				putResultToServer();
				Log.i("EEEE", "------User Finish Exam");
			}else {
				Toast.makeText(QuestionSurveyDetailActivity.this, "对不起，你还有未解答的题目！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	//上传服务器
	private void putResultToServer() {
		// Sends the user identity, device IP, survey ID and one JSON object per chsResults entry,
		// so getChooseResult must run before this.
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject root = new JSONObject();
					root.put("tokenKey", CreateLoginInfo.GetTokenKey(QuestionSurveyDetailActivity.this));
					root.put("userId", userInfo.getId());
					root.put("loginName", userInfo.getLoginName());
					root.put("IP", NetWorkTool.getLocalIpAddress());
					root.put("QuestionSurveyID", current_exam_id);
					JSONArray jArray=new JSONArray();
					for (int i = 0; i < QuestionSurveyQTListActivity.chsResults.size(); i++) {
						JSONObject answerJson=new JSONObject();
						answerJson.put("QuestionSurvey_QTID", QuestionSurveyQTListActivity.chsResults.get(i).getQtID().toString().trim());
						answerJson.put("QuestionSurvey_AnswerID", QuestionSurveyQTListActivity.chsResults.get(i).getAnswerID().toString().trim());
						answerJson.put("Result", QuestionSurveyQTListActivity.chsResults.get(i).getResult().toString().trim());
						answerJson.put("QTType", QuestionSurveyQTListActivity.chsResults.get(i).getQtType().toString().trim());
						jArray.put(answerJson);
					}
		
					root.put("sUserAnswersList", jArray);								
					String classifyName = "Children";
					String action = "saveQuestionQurveyUserResults";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, root, classifyName);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if(TextUtils.isEmpty(result)){
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{			
						// Any reply containing False counts as a failed submit; any other
						// non-empty reply counts as success.
						if(result.contains("False")){
							handler.sendEmptyMessage(SUBMIT_FALSE);
						}else {
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						}
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			
		}.execute();
	}
	
	/**
	 * 获取用户解答的试题ID和结果	
	 */
	private void getChooseResult(){
		if(QuestionSurveyQTListActivity.chsResults.size()>0){
			QuestionSurveyQTListActivity.chsResults.clear();
		}
		//单选结果
		Set<Entry<String, String>> set = QuestionSurveyQTListActivity.mapSingle.entrySet();
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {  
		    Entry<String, String> entry = it.next();  
		    String qtID=entry.getKey();
		    String qtAnswerID=entry.getValue();		   
			// Single-choice result: the chosen option ID goes in both the answer and result
			// fields.
			QuestionSurveyQTListActivity.chsResults.add(new EduEvalResult(qtID, qtAnswerID,qtAnswerID, single));
		}		
		//多选结果
		for (int i = 0; i < QuestionSurveyQTListActivity.mulOpts.size(); i++) {
			String qtID=QuestionSurveyQTListActivity.mulOpts.get(i).getExamID();
			String qtAnswerID=QuestionSurveyQTListActivity.mulOpts.get(i).getOptsID();
			
			// One result per ticked multi-choice option, so a question with two ticks gives two
			// entries.
			QuestionSurveyQTListActivity.chsResults.add(new EduEvalResult(qtID, qtAnswerID,qtAnswerID, multiLine));
		}
		//问答题结果
		Set<Entry<String, String>> setEssay = QuestionSurveyQTListActivity.mapEssay.entrySet();
		for (Iterator<Entry<String, String>> it = setEssay.iterator(); it.hasNext();) {  
		    Entry<String, String> entry = it.next();  
		    String qtID=entry.getKey().toString().trim();//试题ID
		    String qtAnswerID=entry.getValue().toString().trim();//问答的答案		
				// A text answer takes its type (sort, essay or table) from the matching question
				// in datalist; if no question in datalist has that ID, nothing is added for it.
				for (int i = 0; i < QuestionSurveyQTListActivity.examSize; i++) {//从所有试题里边取出类型
					String tempID=QuestionSurveyQTListActivity.datalist.get(i).getId().toString().trim();
					String tempType=QuestionSurveyQTListActivity.datalist.get(i).getQtType().toString().trim();
					if(qtID.equals(tempID)){//判断试题ID和零时的试题ID是否一致，取出对应的QTType
						QuestionSurveyQTListActivity.chsResults.add(
								new EduEvalResult(qtID, qtAnswerID, qtAnswerID,tempType));
					}				
				}
		}
		Log.i("EEEE", "--------------chsResultsSize:"+QuestionSurveyQTListActivity.chsResults.size());

	}
	
	//设置进度条的进度滚动
	private void setPBPercent(){
		// Percent uses integer division; for example 3 answered out of 7 gives 300 / 7 = 42, which
		// fills the first three rings.
		answerCount=QuestionSurveyQTListActivity.mapSingle.size()+getUserMulExamCount()+QuestionSurveyQTListActivity.mapEssay.size();
		percent=answerCount*100/QuestionSurveyQTListActivity.examSize;
		
		// Nothing answered leaves all six rings hollow.
		if(answerCount==0){
			ringView0.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(answerCount>=1&&percent<20){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(percent>=20&&percent<40){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(percent>=40&&percent<60){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(percent>=60&&percent<80){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_ring_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(percent>=80&&percent<100){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_ring_shape);
		}else if(answerCount==QuestionSurveyQTListActivity.examSize){
			ringView0.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView1.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView2.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView3.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView4.setBackgroundResource(R.drawable.pb_m_circle_shape);
			ringView5.setBackgroundResource(R.drawable.pb_m_circle_shape);
		}	
	}
	
	/**
	 * Counts mulOpts entries, skipping any that isHasEquals reports as matching one already kept;
	 * the submit check and the progress rings use this count as the number of multi-choice
	 * questions answered.
	 */
	private int getUserMulExamCount(){
		List<MultipleAnswer> list=new ArrayList<MultipleAnswer>();
		for (MultipleAnswer mul : QuestionSurveyQTListActivity.mulOpts) {
			 boolean ishas = true;
		      for (MultipleAnswer mu : list) {  
		          if(mu.isHasEquals(mul)){  
			          ishas=false;  
		          }  
		      }
		     if(ishas)  
		     list.add(mul); 
		}
		int size;
		if(list.size()>0){
			size=list.size();
		}else {
			size=0;
		}
		return size;
	}
	
	//判断用户是否选择了多选题
	private boolean isHasAnswer(String examID){
		 boolean flag = false;
		 for (MultipleAnswer mul : QuestionSurveyQTListActivity.mulOpts) {
			if(mul.getExamID().equals(examID)){
				flag= true;
				break;
			}	
		}
		return flag;
	}
	
	//试题按钮状态改变
	private void examBtnSate(String state){
		btnPre.setEnabled(true);
		btnNext.setEnabled(true);
		
		if(state.equals("first")){
			Toast.makeText(QuestionSurveyDetailActivity.this, "已至第一题！", Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
		}else if(state.equals("last")){
			Toast.makeText(QuestionSurveyDetailActivity.this, "已至最后一题！", Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(true);
			btnNext.setEnabled(false);
		}
	}
}
