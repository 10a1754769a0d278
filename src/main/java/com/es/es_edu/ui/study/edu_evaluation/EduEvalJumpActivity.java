/*
 * Runs a branching questionnaire one question at a time, asking the server for the next question
 * based on where the user is and what they answered. InitData posts the current position and
 * answer state, then hands the reply to the Handler, whose handleMessage either shows an error or
 * calls initExamAnswer to build radio buttons, checkboxes or a text field. Answers are kept per
 * type (mapSingle, mulOpts, mapEssay). aswedList holds the visited question IDs as a stack, and
 * answeredCount tracks how deep the user is along the path. On submit, getChooseResult flattens
 * all answers into chsResults, putResultToServer posts them, and success returns RESULT_CODE to
 * the caller and finishes.
 */
package com.es.es_edu.ui.study.edu_evaluation;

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
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.es.es_edu.entity.edu_eval.EduEvalAnswer;
import com.es.es_edu.entity.edu_eval.EduEvalResult;
import com.es.es_edu.entity.edu_eval.EduQT;
import com.es.es_edu.lstner.TxtWatcher;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问卷调查——跳题Activity
 */
public class EduEvalJumpActivity extends Activity implements View.OnClickListener{
	private TextView txtTitle;
	private TextView txtContent;
	private Button btnBack;
	private Button btnPre;
	private Button btnNext;
	private Button btnSubmit;
	/**
	 * Holds the generated option controls. It is emptied with llMultiple at the start of each
	 * initExamAnswer, so only the shown question's controls exist.
	 */
	private RadioGroup radioGroupAnswer;	
	private LinearLayout llMultiple;//所有需装载控件的布局容器
	private GetUserInfo userInfo;
	/**
	 * Indexed by answeredCount. getChooseResult reads entries 0..answeredCount to find the
	 * question type of each text answer.
	 */
	private List<EduQT> datalist = null;//考试数据集合
	/**
	 * Rebuilt from scratch by getChooseResult, and holds exactly what putResultToServer sends.
	 */
	private List<EduEvalResult> chsResults = null;//选择结果集合
	/**
	 * Maps a question ID to the chosen option ID, so each single-choice question keeps only its
	 * latest choice.
	 */
	private Map<String,String> mapSingle = null;
	/**
	 * Holds one MultipleAnswer per ticked option, each carrying the question ID and option ID; a
	 * question with three ticks has three entries.
	 */
	private List<MultipleAnswer> mulOpts = null;
	/**
	 * Maps a question ID to the typed text for essay, table and sort questions. An empty text
	 * removes the entry.
	 */
	private Map<String,String> mapEssay = null;
	/**
	 * The value is the server's jump tag recorded for that question when Next was pressed.
	 * isDidJump reports whether any value is "true".
	 */
	private Map<String,String> jumpMap = null;//保存跳题记录
	/**
	 * Used as a stack: a question ID is pushed when the question is shown while moving forward,
	 * and removeAsw pops it.
	 */
	private List<String> aswedList = null;//保存回答过的题ID
	private String previousID = "";//上一题ID
	/**
	 * Kept as the strings "true"/"false". It is sent as isGetPrevious and decides whether InitData
	 * asks for previousID or examID.
	 */
	private String isGetprevious = "false";//是否是查看上一题标志
	private String qtSurveyID = "";//试卷ID
	private String current_exam_title = "";//问卷标题
	/**
	 * Sent with each request. Next clears it for non-single question types, so only a
	 * single-choice selection is carried forward.
	 */
	private String chooseOptsID = "";//单选时保存的临时默认答案ID
	/**
	 * Depth along the answered path: Next adds one, Pre subtracts one, and 0 means the first
	 * question. A failed Next request undoes its increment.
	 */
	private int answeredCount = 0;//已回答的总数
	/**
	 * Parsed from each response by EduEval_Service.isJump, and copied into jumpMap under the
	 * current question ID when Next is pressed.
	 */
	private String currentJumpTag = "false";
	private String preNextFlag = "";//上一题与下一体标志
	/**
	 * Source of view IDs for generated controls. Each radio button needs its own ID so the
	 * RadioGroup can keep a single one checked.
	 */
	private int tempID = 0;//临时ID标志
	private String examID = "";//题ID
	/**
	 * Gates both Pre and Next. Control listeners and answer restoring set it; for text questions
	 * the click handler recomputes it from the watcher's text.
	 */
	private boolean isUserDid = false;//是否有答案
	private String UserTag = "";//临时用户答案标签
	private String mTempMulTAG = "";
	
	private List<ExamEntity> examList = new ArrayList<ExamEntity>();//考试答案详细内容
	private String examType = "";//考试题目类型
	private TxtWatcher mWatcher = null;//TXT监听
	
	/**
	 * Result codes passed to setResult for the calling activity.
	 */
	private static final int SUCCESS_CODE = 300;//成功并关闭当前Activity
	private static final int RESULT_CODE = 200;// 正确完成决策要求
	/**
	 * Message codes handled in handleMessage.
	 */
	private static final int SERVER_NO_DATA = 10;
	private static final int IS_FIRST_EXAM = 11;//第一题
	private static final int IS_LAST_EXAM = 12;//最后一题
	private static final int SERVER_ERROR = 20;
	private static final int SERVER_NORMAL = 30;
	private static final int SUBMIT_SUCCESS = 40;
	private static final int SUBMIT_FALSE = 50;
	/**
	 * Compared with the trimmed exam type of the first ExamEntity in a response to pick which
	 * controls to build.
	 */
	private static final String single = "single";//单选
	private static final String multiLine = "multiLine";//多选
	private static final String essay = "essay";//问答
	private static final String table = "table";//填空
	private static final String sort = "sort";//排序
	private static final String preFlag = "pre";//上一题
	private static final String nextFlag = "next";//下一题
	
	/**
	 * Handled as a text-change message carrying "txt_value" in its data bundle; the handler is
	 * handed to each TxtWatcher.
	 */
	public static final int TEXT_CHANGE_LSTNER = 99;//文本变化监听
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_eval_jump);	
		
		// qtSurveyID from the launching intent goes into every request and into the submitted
		// answers.
		qtSurveyID = getIntent().getStringExtra("exam_id");
		current_exam_title = getIntent().getStringExtra("exam_title");
		
		datalist = new ArrayList<EduQT>();
		chsResults = new ArrayList<EduEvalResult>();
		mapSingle = new HashMap<String,String>();
		mulOpts = new ArrayList<MultipleAnswer>();
		mapEssay = new HashMap<String,String>();
		jumpMap = new HashMap<String,String>();
		aswedList = new ArrayList<String>();
		userInfo = new GetUserInfo(this);	
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtContent = (TextView)findViewById(R.id.txtContent);		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnPre = (Button)findViewById(R.id.btnPre);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		radioGroupAnswer = (RadioGroup)findViewById(R.id.radioGroupAnswer);		
		llMultiple = (LinearLayout)findViewById(R.id.llMultiple);
		
		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// With examID empty and answeredCount 0, this first request asks for the opening question.
		InitData();
	}
	
	/****************** 初始化数据 ******************/
	private void InitData()
	{		
		// Posts to the getEduJumpAnswerList action in the background, then turns the reply into a
		// Handler message on completion.
		new AsyncTask<String, Integer, String>()
		{
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try
				{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(EduEvalJumpActivity.this)); 
					ClientKey.put("userId",userInfo.getId());
					ClientKey.put("loginName",userInfo.getLoginName());
					ClientKey.put("userType",userInfo.getUserType());
					ClientKey.put("qtSurveyID",qtSurveyID);
					// When going back, the question requested is the one removeAsw left on top of
					// aswedList, not the shown one.
					if(isGetprevious.equals("true")){
						ClientKey.put("QuestionID",previousID);
					}else{
						ClientKey.put("QuestionID",examID);
					}
					ClientKey.put("chooseOptsID",chooseOptsID);
					// Tells the server whether any recorded question was marked as a jump.
					ClientKey.put("isAnsweredJump",""+isDidJump());
					ClientKey.put("answeredCount",answeredCount);
					ClientKey.put("isGetPrevious",isGetprevious);
					String classifyName = "Children",action = "getEduJumpAnswerList";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";
					
					// Any exception leaves result empty, which onPostExecute treats as a server
					// error.
					result = NetUtils.PostDataToServer(requestUrl,action,ClientKey,classifyName);
				}catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				Log.i("BBBB", "result:"+result);
				try{
					if(TextUtils.isEmpty(result)){
						// Undoes the increment from Next; for example a count raised from 2 to 3
						// falls back to 2, so the path still ends at the shown question.
						if(preNextFlag.equals(nextFlag)) answeredCount--;
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						if(result.equals("NONE_DATA")){
							handler.sendEmptyMessage(SERVER_NO_DATA);
						}else{
							// Only the first ExamEntity of this list is read when the question is
							// built.
							examList = EduEval_Service.getQTOptsList(result);
							currentJumpTag = EduEval_Service.isJump(result);							
							handler.sendEmptyMessage(SERVER_NORMAL);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();		
	}

	/****************** 填充数据 ******************/
	@SuppressLint("NewApi")
	private void initExamAnswer(){
		try
		{
			// The flag is rebuilt from whatever answer is restored below, so an unanswered
			// question starts out blocking Pre and Next.
			isUserDid = false;//是否有答案归零
			// Keeps generated view IDs in a bounded range between questions.
			if(tempID > 10000) tempID = 0;//TempID归零
			radioGroupAnswer.removeAllViews();			
			llMultiple.removeAllViews();
			
			examType = examList.get(0).getExamType().toString().trim();
			examID = examList.get(0).getId().toString().trim();//获取题ID
			// Going back only pops the stack, because the previous question's ID is already on top
			// of it.
			if(isGetprevious.equals("false")){
				aswedList.add(examID);//存储每一题的ID		
			}
			// datalist up to answeredCount is the path to the shown question, with each one's type.
			datalist.add(answeredCount, new EduQT(examID, qtSurveyID, "", examType, answeredCount, true));
			
			if(examType.equals(single))//如果是单选题
			{
				//根据考试类型，加载不同的布局文件
				radioGroupAnswer.setVisibility(View.VISIBLE);//设置单选组显示
				
				//当前试题答案
				String userChoose = "";
				if(mapSingle.containsKey(examList.get(0).getId().toString().trim())){
					userChoose = mapSingle.get(examList.get(0).getId().toString().trim());//获取之前用户选择的内容
				}
				//当前试题下所有答案项（当前试题只为单选题）
				for(int i = 0;i < examList.get(0).getAnswerList().size();i++){				
					RadioButton rb = new RadioButton(this);
					String tag = examList.get(0).getAnswerList().get(i).getId().toString().trim();
					rb.setTag(tag);
					// The check state is set before the listener is attached below, so restoring a
					// saved choice does not run the listener again.
					if(!TextUtils.isEmpty(userChoose) && userChoose.equals(tag)){
						rb.setChecked(true);
						isUserDid = true;
						chooseOptsID = tag;
					}else{
						rb.setChecked(false);
					}	
					tempID++;
					rb.setId(tempID);
					rb.setText(examList.get(0).getAnswerList().get(i).toString());
					rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_ten));//设置文本字号
					radioGroupAnswer.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
					// A checked button stores its option ID at once, so the choice survives
					// leaving and later returning to this question.
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked){
								isUserDid = true;
								UserTag = rb.getTag().toString().trim();
								chooseOptsID = UserTag;//保存临时用户默认选择项
								mapSingle.put(examID, UserTag);//先存起来，等用户点击上一题或下一题时再+1					
							}
						}	
					});
				}
				
			}else if(examType.equals(multiLine))//如果是多选题
			{
				radioGroupAnswer.setVisibility(View.VISIBLE);//设置单选组显示	
				
				for(int i = 0;i <examList.get(0).getAnswerList().size();i++ ){
					CheckBox cbBox = new CheckBox(this);
					cbBox.setText(examList.get(0).getAnswerList().get(i).getAnswer().toString().trim());
					cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_ten));//设置文本字号
					String tempTag = examList.get(0).getAnswerList().get(i).getId().toString().trim();
					cbBox.setTag(tempTag);
					tempID++;
					cbBox.setId(tempID);		
					cbBox.setChecked(false);//先设置不选中，以防被复用后出现返回上一题多选题复选框出现已选中的情况
					for(int j = 0;j < mulOpts.size();j++){
						String tempExamID = mulOpts.get(j).getExamID().toString().trim();
						String tempOptsID = mulOpts.get(j).getOptsID().toString().trim();
						if(tempExamID.equals(examID)){
							if(tempTag.equals(tempOptsID)){
								cbBox.setChecked(true);//如返回到了上一题，就为其装载用户选择过的内容
								isUserDid = true;
							}
						}
					}				
					
					// Attached after the saved ticks are restored, so restoring adds no new
					// entries to mulOpts.
					cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@SuppressLint("NewApi")
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// alreadyStored is set when this option is already stored for the question, so
							// checking it again adds no duplicate entry.
							boolean alreadyStored = false;
							mTempMulTAG = cbBox.getTag().toString().trim();//获取当前多选标志
							// Scans for this question's entry with this option. Unticking removes
							// it and recomputes isUserDid from whatever entries remain for the
							// question.
							for(int i = 0;i < mulOpts.size();i++){
								String tempExamID = mulOpts.get(i).getExamID();
								String tempOptsID = mulOpts.get(i).getOptsID();
								if(tempExamID.equals(examID) && mTempMulTAG.equals(tempOptsID)){
									if(!isChecked){//如果被取消选择了
										mulOpts.remove(mulOpts.get(i));//直接移除
										if(isHasAnswer(examID)){//判断该多选题多否有答案
											isUserDid = true;
										}else{
											isUserDid = false;
										}
									}else{
										alreadyStored = true;
									}
								}
							}
							// A tick is stored only when no entry for it was found.
							if(alreadyStored == false){
								if(isChecked){
									isUserDid = true;//用户至少有一个选择答案
									mulOpts.add(new MultipleAnswer(examID,mTempMulTAG,mTempMulTAG));
								}
							}
						}	
					});
					llMultiple.addView(cbBox);
				}
			}else if(examType.equals(essay) || examType.equals(table) || examType.equals(sort)){			
				radioGroupAnswer.setVisibility(View.VISIBLE);//设置单选组显示
				/*加载文本输入控件*/
				EditText et = new EditText(this);
				tempID++;
				et.setId(tempID);
				et.setWidth(LayoutParams.MATCH_PARENT);		
				et.setVerticalScrollBarEnabled(true); 
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setGravity(Gravity.TOP);
				// The watcher gets the handler. Pre and Next read the current text back through
				// mWatcher.getEditTxtValue.
				mWatcher = new TxtWatcher(et,handler);
				et.addTextChangedListener(mWatcher);
				
				String userChoose = "";
				// A stored text for this question is restored, and it counts as answered.
				if(mapEssay.containsKey(examList.get(0).getId().trim())){
					userChoose = mapEssay.get(examList.get(0).getId().trim());//以QTID为键
				}
				if(!TextUtils.isEmpty(userChoose)){
					et.setText(userChoose);
					isUserDid = true;
				}else{
					et.setText("");
				}
				// The height is given in pixels.
				et.setHeight(220);
				llMultiple.addView(et);	
			}
			
			txtTitle.setText(current_exam_title);
			// The question text is HTML, with images loaded through TextTool.imageGetter.
			txtContent.setText(Html.fromHtml(examList.get(0).getTitle(), TextTool.imageGetter, null));
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断当前试卷是否有跳题
	 */
	private boolean isDidJump()
	{
		// Returns true as soon as any recorded jump tag equals "true"; an empty jumpMap gives
		// false.
		boolean flag = false;	
		for(Map.Entry<String,String> entry:jumpMap.entrySet()) { //key为qtid,value为给定的false或true(是否已跳)
			String key = entry.getKey();
			String value = entry.getValue();
			if(value.equals("true")){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 得到上一题时，清除当前题的跳题记录及答案
	 */
	private void removeLast()
	{
		// Does nothing until a question has been shown. It then drops all stored answers and the
		// jump record for the current examID before the user goes back.
		if(!TextUtils.isEmpty(examType)){
			if(mapSingle.containsKey(examID)){
				mapSingle.remove(examID);
			}
			for(int i = 0;i < mulOpts.size();i++){
				String qtID = mulOpts.get(i).getExamID();
				if(qtID.equals(examID)){
					// Each removal restarts the scan through the recursive call, which clears
					// every entry for examID even though removal shifts the indexes.
					mulOpts.remove(i);
					removeLast();
				}
			}
			if(mapEssay.containsKey(examID)){
				mapEssay.remove(examID);
			}		
			/*任何题型，回答不回答，都将其置为false(刚进入该Activity)*/
			if(jumpMap.containsKey(examID)){
				jumpMap.remove(examID);
			}
		}
		
	}
	
	/**
	 * 用户返回上一题，移除aswedList最末尾的一题
	 */
	private void removeAsw()
	{
		// For example, with [A, B, C] while C is shown, this pops C and sets previousID to B. A
		// stack with one entry leaves previousID empty.
		previousID = "";
		if(aswedList.size() > 0){
			aswedList.remove(aswedList.size()-1);
			if(aswedList.size() > 0){
				previousID = aswedList.get(aswedList.size()-1).toString();
			}
		}
	}

	/****************** 数据处理的Handler对象 更新数据 ******************/
	 private Handler handler = new Handler(){  //handler类接收数据  
	        public void handleMessage(Message msg) {    
	            // Messages come from the background tasks, the click handler and the text watcher;
	            // view changes are made here.
	            switch(msg.what){
	            case SERVER_NO_DATA:
	            	// A count of 0 means there is no step to take back. Otherwise the count is
	            	// reduced after a Next (Pre has already reduced it) and the button for the
	            	// direction just tried is disabled.
	            	if(answeredCount != 0){//防止是在第一题点击上一题
	            		if(preNextFlag.equals(nextFlag)) answeredCount--;
	            		if(preNextFlag.equals(preFlag)){	            			
	            			examBtnSate("first");
	            		}else if(preNextFlag.equals(nextFlag)){    
	            			examBtnSate("last");
	            		}	            		
	            	}else{
	            		Toast.makeText(EduEvalJumpActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
	            	}
	            	break;
	            case SERVER_ERROR:
	            	Toast.makeText(EduEvalJumpActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
	            	break;
	            case SERVER_NORMAL:
	            	// Rebuilds the view from the examList set by InitData just before this message
	            	// was sent.
	            	initExamAnswer();
	            	break;
	            case IS_FIRST_EXAM:
	            	examBtnSate("first");
	            	break;
	            case IS_LAST_EXAM:
	            	examBtnSate("last");
	            	break;
	            case SUBMIT_SUCCESS:
	            	Toast.makeText(EduEvalJumpActivity.this, "提交成功！",Toast.LENGTH_SHORT).show();
	            	// A successful submit reports RESULT_CODE with "result" set and closes the
	            	// screen.
	            	finishThisActivity();
	            	break;
	            case SUBMIT_FALSE:
	            	Toast.makeText(EduEvalJumpActivity.this, "提交失败！",Toast.LENGTH_SHORT).show();
	            	break;
	            case TEXT_CHANGE_LSTNER:
	            	// The text field's current value arrives here. A non-empty value is stored
	            	// under the shown question's ID.
	            	Bundle data = msg.getData();
	            	String editValue = data.getString("txt_value");
	            	if(!TextUtils.isEmpty(editValue)){//如果非空
	            		mapEssay.put(examID, editValue);
	            	}else{//为空
	            		if(mapEssay.containsKey(examID)){
	            			mapEssay.remove(examID);//如果已存在，但是输入框内内容为空，则移除集合中该项
	            		}
	            		// chsResults is rebuilt first, so the emptied answer is also taken out of
	            		// the last built result list.
	            		getChooseResult();//如果是这一题点击的上一题，在此时处理下嘛              		
	            		for(int i = 0; i < chsResults.size();i++){
	            			String tempId = chsResults.get(i).getQtID().toString().trim();
	            			if(examID.equals(tempId)){
	            				chsResults.remove(chsResults.get(i));//问答(答案为空时)
	            			}
	            		}
	            	}
	            	break;
	            }
	        }    
	    }; 
	
	/****************** 关闭当前视图 ******************/
	private void finishThisActivity()
	{
		// Rebuilds chsResults, returns RESULT_CODE with a "result" extra to the caller, and
		// closes.
		getChooseResult();
		Intent intent = new Intent();
        intent.putExtra("result", "seccess");  
        setResult(RESULT_CODE,intent);
        finish();
	}
	
	/****************** 成功且关闭当前视图 ******************/
	private void successAndFinishThisActivity()
	{
		// Same as finishThisActivity, but returns SUCCESS_CODE with no extras.
		getChooseResult();
		Intent intent = new Intent();
		setResult(SUCCESS_CODE,intent);
		finish();
	}
	
	/****************** 点击事件 ******************/
	@Override
	public void onClick(View v) {
		// Pre and Next both refuse to move until the shown question has an answer. Each move
		// changes answeredCount before the request, and a failed request may roll that back.
		switch(v.getId()){
		case R.id.btnBack:
			showCloseDialog();
			break;
		case R.id.btnPre://上一题
			isGetprevious = "true";
			// At depth 0 there is no earlier question, so Pre is only disabled.
			if(answeredCount == 0){
				handler.sendEmptyMessage(IS_FIRST_EXAM);
			}else{
				preNextFlag = preFlag;
				/*清除所有跟当前题有关的选择答案、跳数*/
				/*再获取上一题，其中，若先前填过内容，则复现*/
				if(examType.equals(essay) || examType.equals(table) || examType.equals(sort)){
					String etValue = mWatcher.getEditTxtValue();
					if(TextUtils.isEmpty(etValue)){
						isUserDid = false;
					}else{
						isUserDid = true;
					}
				}
				if(isUserDid){
					// The order matters: the current answers are cleared before the stack is
					// popped, while examID still names the current question.
					removeLast();//清除当前题的答案及跳题记录
					removeAsw();//将上一题的ID置为该题ID,为获取上一题所准备
					answeredCount--;//获取上一题
					examBtnSate("");
					InitData();
				}else{
					Toast.makeText(this, "请选择您的答案！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btnNext://下一题
			isGetprevious = "false";
			preNextFlag = nextFlag;
			if(examType.equals(essay) || examType.equals(table) || examType.equals(sort)){
				String etValue = mWatcher.getEditTxtValue();
				if(TextUtils.isEmpty(etValue)){
					isUserDid = false;
				}else{
					isUserDid = true;
				}
			}
			if(isUserDid){
				// Only a single-choice selection stays in chooseOptsID for the next request.
				if(!examType.equals(single)){
					chooseOptsID = "";
				}
				// Example: at depth 3 Next raises the count to 4. If the server answers NONE_DATA,
				// the handler lowers it back to 3 and disables Next.
				answeredCount++;
				// Records this question's jump tag before leaving it, so isDidJump in the next
				// request can see it.
				jumpMap.put(examID, currentJumpTag);
				examBtnSate("");
				InitData();
			}else{
				Toast.makeText(this, "请选择您的答案！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnSubmit://提交
			// Submitting always rebuilds chsResults first, so the posted list matches the answers
			// stored at this moment.
			getChooseResult();
			int i = mapSingle.size() + getUserMulExamCount() + mapEssay.size();			
			
			putResultToServer();
			break;
		}
	}
	
	/****************** 将结果发至服务器 ******************/
	private void putResultToServer()
	{
		// Sends one JSON object per chsResults entry under sUserAnswersList, with the user, device
		// IP and survey ID. A reply containing "False" counts as a failed submit.
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try{
					JSONObject root = new JSONObject();
					root.put("tokenKey", CreateLoginInfo.GetTokenKey(EduEvalJumpActivity.this));
					root.put("userId",userInfo.getId());
					root.put("loginName",userInfo.getLoginName());
					root.put("IP",NetWorkTool.getLocalIpAddress());
					root.put("QuestionSurveyID",qtSurveyID);
					JSONArray jArray = new JSONArray();		
					for(int i = 0;i < chsResults.size();i++){
						JSONObject answerJson = new JSONObject();
						answerJson.put("QuestionSurvey_QTID",chsResults.get(i).getQtID().toString().trim());
						answerJson.put("QuestionSurvey_AnswerID",chsResults.get(i).getAnswerID().toString().trim());
						answerJson.put("Result",chsResults.get(i).getResult().toString().trim());
						answerJson.put("QTType",chsResults.get(i).getQtType().toString().trim());
						jArray.put(answerJson);
					}					
					root.put("sUserAnswersList", jArray);
					String classifyName = "Children",action = "saveUserResults";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";
					
					result = NetUtils.PostDataToServer(requestUrl,action,root,classifyName);
				}catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) { 
				super.onPostExecute(result);
				try{
					if(TextUtils.isEmpty(result)){
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						if(result.contains("False")){
							handler.sendEmptyMessage(SUBMIT_FALSE);
						}else{
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						}
					}			
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/****************** 获取最终结果 ******************/
	private void getChooseResult()
	{
		// Flattens all stored answers into chsResults. For single and multiple choice the option
		// ID is used as both the answer ID and the result; for text, the typed text is used as
		// both.
		if(chsResults.size() > 0){
			chsResults.clear();
		}
		
		for(Map.Entry<String,String> entry:mapSingle.entrySet()) { //key为qtid
			String qtID = entry.getKey();
			String qtAnswerID = entry.getValue();
			chsResults.add(new EduEvalResult(qtID,qtAnswerID,qtAnswerID,single));
		}
		// Each ticked option becomes its own result row.
		for(int i = 0;i < mulOpts.size();i++){
			String qtID = mulOpts.get(i).getExamID();
			String qtAnswerID = mulOpts.get(i).getOptsID();
			chsResults.add(new EduEvalResult(qtID,qtAnswerID,qtAnswerID,multiLine));
		}
		for(Map.Entry<String,String> entry:mapEssay.entrySet()) { //key为qtid		
			String qtID = entry.getKey().toString().trim();
			String qtAnswerID = entry.getValue().toString().trim();
			// A text answer is added only when its question ID matches one of the questions on the
			// path up to the shown one (datalist up to answeredCount), which also gives its type.
			for(int i = 0;i <= answeredCount;i++){
				String tempID = datalist.get(i).getId().toString().trim();
				String tempType = datalist.get(i).getQtType().toString().trim();
				if(qtID.equals(tempID)){
					chsResults.add(new EduEvalResult(qtID,qtAnswerID,qtAnswerID,tempType));
				}
			}
		} 
		Log.i("EEEE", "--------------chsResultsSize:"+chsResults.size());
		
	}
	

	/**
	 * 获取用户在多选题中的选择集合个数
	 */
	private int getUserMulExamCount()
	{
		// Returns how many mulOpts entries are left after dropping any that isHasEquals matches to
		// an entry already kept. An empty list gives 0.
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
        int count;
        if(distinctOpts.size() > 0){
        	count = distinctOpts.size();
        }else{
        	count = 0;
        }
        return count;
	}
	
	/**
	 * Returns true once any stored multiple-choice entry belongs to eID; an empty mulOpts gives
	 * false.
	 */
	private boolean isHasAnswer(String eID)
	{
		boolean flag = false;
		for(MultipleAnswer answer: mulOpts){
			if(answer.getExamID().equals(eID)){
				flag = true;
				break;
			}else{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 根据考试类型来控制上一题、下一题的按钮样式
	 */
	private void examBtnSate(String position)
	{
		// Both buttons are enabled first. "first" then disables Pre and "last" disables Next,
		// while any other value, such as "", leaves both enabled.
		btnPre.setEnabled(true);
		btnNext.setEnabled(true);
		// Reaching the first question also trims the visited-question stack back to the first question's ID.
		if(position.equals("first")){
			if(aswedList.size() > 1){
				aswedList.subList(1, aswedList.size()).clear();
			}
			Toast.makeText(EduEvalJumpActivity.this, "已至第一题！",Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
		}else if(position.equals("last")){
			Toast.makeText(EduEvalJumpActivity.this, "已至最后一题！",Toast.LENGTH_SHORT).show();
			btnPre.setEnabled(true);
			btnNext.setEnabled(false);
		}	
	}
	
	/**
	 * Confirming closes the screen without submitting or setting a result. Cancelling only
	 * dismisses the dialog.
	 */
	private void showCloseDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(EduEvalJumpActivity.this);  
		// 设置对话框标题  
		builder.setTitle(R.string.tips);  
		  
		// 设置对话框内容  
		builder.setMessage(R.string.is_config_drop_submit);  
		  
		// 设置按钮文字及监听
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击事件  
				dialog.dismiss();
				finish();				
			}});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			        // 点击事件  
				dialog.dismiss();	
			}  
		});    
		Dialog noticeDialog = builder.create();  
		noticeDialog.show(); 
	}
	
	/**
	 * Only the first Back press, with a repeat count of 0, opens the dialog and is consumed. Held
	 * repeats and other keys go to the default handling.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
	    	showCloseDialog();
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
}
