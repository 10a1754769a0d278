/*
 * Runs one objective homework question: loads its answer options from the server, builds radio
 * buttons or checkboxes for them, and posts the chosen answer back for automatic marking. initData
 * fetches the option list in the background, and the handler's SET_OPTS branch reads the first
 * entry's type, judge labels and option count before createOpts builds the widgets. Widget
 * listeners keep userOptsList in step with the current selection. Submitting asks for
 * confirmation, turns userOptsList into one answer string in submitAsw, and sends it in
 * submitToServer; a "success" reply closes the screen with a result.
 */
package com.es.es_edu.ui.myhomework.corrent;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HwAnswerEntity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.HW_Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AutoAswHwActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes sent to handler: SET_OPTS after the options load, SERVER_ERROR for a failed
	 * load, and SUBMIT_SUCCESS or SUBMIT_FALSE for the reply to a submission.
	 */
	private static final int SET_OPTS = 10;
	private static final int SERVER_ERROR = 20;
	private static final int SUBMIT_SUCCESS = 30;
	private static final int SUBMIT_FALSE = 40;
	
	private Button btnBack;
	private Button btnSubmit;
	private TextView txtExamType;
	private LinearLayout llOpts;
	/**
	 *选项个数 
	 */
	private int count = 0;
	/**
	 *功课Id
	 */
	private String homeworkId = "";
	/**
	 * 题型
	 */
	private String typeName = "";
	/**
	 * 题型
	 */
	private String witchType = "";
	/**
	 *用户答案
	 */
	private String userAnsw = "";
	/**
	 * 用于判定题类型
	 */
	private String jdgType = "";
	/**
	 *用户选择的选项
	 */
	private List<String> userOptsList = null;
	/**
	 *客观题试题选项列表
	 */
	private List<HwAnswerEntity> aswList = null;
	/**
	 *获取用户信息
	 */
	private GetUserInfo userInfo = null;
	
	/**
	 * Every UI reaction to the two background requests goes through this handler, created with the
	 * activity on the main thread, so its toasts and view changes run on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case SET_OPTS:
				// Only the first entity is read; it supplies the question type, judge label set
				// and option count for the whole question.
				if(aswList.size() > 0){
					witchType = aswList.get(0).getHwType().trim();
					jdgType = aswList.get(0).getJudgeType().trim();
					String opt_count = aswList.get(0).getOptsCount().trim();
					// The count must be non-empty and numeric, and the type non-empty, before
					// Integer.parseInt runs; otherwise no options are built.
					if(!TextUtils.isEmpty(opt_count) && CheckTelNumber.isNumeric(opt_count) && !TextUtils.isEmpty(witchType)){
						count = Integer.parseInt(opt_count);
						createOpts();
						// createOpts sets typeName first, so the label shown here is the one for
						// the type just built.
						txtExamType.setText(typeName);
					} else {
						Toast.makeText(AutoAswHwActivity.this, "试题答案选项不正确请与管理员联系！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AutoAswHwActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				}
				break;
			case SERVER_ERROR:
				Toast.makeText(AutoAswHwActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_SUCCESS:
				Toast.makeText(AutoAswHwActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				// Only a confirmed submission closes the screen with a result; a failed one leaves
				// it open for another try.
				finishThisActivity();
				break;
			case SUBMIT_FALSE:
				Toast.makeText(AutoAswHwActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_auto_asw_hw);
		// initUI must run first, because the request built in initData reads userInfo and
		// homeworkId.
		this.initUI();
		this.initData();
	}

	/**
	 * 初始化界面数据
	 */
	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		// The question id comes from the calling intent and is sent with both server requests.
		homeworkId = this.getIntent().getStringExtra("homeworkId");
		userInfo = new GetUserInfo(this);
		userOptsList = new ArrayList<String>();
		aswList = new ArrayList<HwAnswerEntity>();
		
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		txtExamType = (TextView) this.findViewById(R.id.txtExamType);
		llOpts = (LinearLayout) this.findViewById(R.id.llOpts);
		
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		/**
         *此处为从服务器端获取数据的异步方式
         */
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// 对参数进行组装获取想要的json格式
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoAswHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("homeworkId", homeworkId);
					String classifyName = "Children";
					// 访问的动作
					String action = "getObjectiveOpts";
					//访问的地址
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
					// Any exception leaves result as "", which onPostExecute reports as a server
					// error.
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("BBBB", "result:"+result);
				try {
					// An empty reply means the request failed or returned nothing, so no option
					// list is parsed.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						//解析出获取到的json格式
						aswList = Main_HomeWorkService.getHwOpts(result);
						// aswList is replaced by the parsed list before SET_OPTS is queued, so the
						// handler reads the new entries.
						handler.sendEmptyMessage(SET_OPTS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is shown with the same server-error toast as an empty reply.
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}
	
	/**
	 * 创建各种类型的试题选项
	 */
	private void createOpts(){
		// Clearing the container and typeName first means a rebuild never stacks a second set of
		// options.
		llOpts.removeAllViews();
		typeName = "";
		if(witchType.equals("single")){
			typeName = "单选题";
			createSingleOpts();
		} else if(witchType.equals("multiple")){
			createMultipleOpts();
			typeName = "多选题";
		} else if(witchType.equals("judge")){
			createjudgeOpts();
			typeName = "判断题";
		} else {
			// For an unknown type nothing is added and typeName stays "", so the title text is
			// emptied.
			Toast.makeText(AutoAswHwActivity.this, "请选择试题类型", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 创建单选试题
	 */
	private void createSingleOpts() {
		userOptsList.clear();
		// Accepts only counts from 2 to 10, e.g. "4" gives labels 0 to 3 of
		// HW_Type.CHOOSE_OPTS_LIST; any other count builds nothing.
		if(count >= 2 && count <= 10){
			RadioGroup rp = new RadioGroup(this);
			for (int i = 0; i < count; i++) {
				RadioButton rb = new RadioButton(this);
				rb.setText(HW_Type.CHOOSE_OPTS_LIST[i]);
				// View ids are the indexes 0..count-1, which the change listener passes to
				// findViewById to find the checked button.
				rb.setId(i);
				rp.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			llOpts.addView(rp, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton tempButton = (RadioButton) findViewById(checkedId);
					userOptsList.clear();
					// A single-choice answer keeps just the checked button's trimmed label,
					// replacing any earlier pick.
					userOptsList.add(new String(tempButton.getText().toString().trim()));
				}
			});
		} else {
			Toast.makeText(AutoAswHwActivity.this, "选项个数范围2-10个！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建多选题
	 */
	private void createMultipleOpts() {
		userOptsList.clear();
		if(count >= 2 && count <= 10){
			for (int i = 0; i < count; i++) {
				final CheckBox cbBox = new CheckBox(this);
				cbBox.setText(HW_Type.CHOOSE_OPTS_LIST[i]);
				cbBox.setId(i);

				cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox box = (CheckBox) buttonView;
						//获取CheckBox的值
						String value = box.getText().toString().trim();
						// When ticked, the label is added only if not already present, so the list
						// holds each ticked label once.
						boolean isHas = false;
						if (isChecked) {
							for(int i = 0; i < userOptsList.size(); i++){
								if(value.equals(userOptsList.get(i).trim())){
									isHas = true;
								}
							}
							if(!isHas){
								userOptsList.add(new String(value));
							}
						} else {
							// When unticked, entries equal to the label are removed from the list.
							for(int i = 0; i < userOptsList.size(); i++){
								if(value.equals(userOptsList.get(i).trim())){
									userOptsList.remove(i);
								}
							}
						}
					}
				});
				llOpts.addView(cbBox, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		} else {
			Toast.makeText(AutoAswHwActivity.this, "选项个数范围2-10个！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 创建判断题
	 */
	private void createjudgeOpts() {
		// Judge labels come from HW_Type.getJudgeOpts for the received judge type, and count is
		// set to 2 for the two buttons.
		String[] tempType = HW_Type.getJudgeOpts(jdgType);
		RadioGroup rp = new RadioGroup(this);
		count = 2;
		for (int i = 0; i < count; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(tempType[i]);
			rb.setId(i);
			rp.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		llOpts.addView(rp, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				userOptsList.clear();
				userOptsList.add(new String(tempButton.getText().toString().trim()));
			}
		});
	}

	/**
	 * 对结果排序<br>
	 * 用于多选试题
	 * @param results
	 * @return 结果
	 */
	private String sortResult(String results){
		// Sorts the characters of the joined answer, so "CAB" becomes "ABC" and the result does
		// not depend on tick order.
		char [] c = results.toCharArray();
		Arrays.sort(c);
		return String.valueOf(c);
	}
	
	/**
	 * 是否确认提交试题
	 */
	private void isConfigSubmit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_submit);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before submitAsw, which may show a toast instead of
				// submitting.
				submitAsw();
			}
		});
		
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 判定选项结果
	 */
	private void submitAsw(){
		// With nothing selected, a toast asks for an answer and nothing is sent.
		if(userOptsList.size() < 1){
			Toast.makeText(AutoAswHwActivity.this, "请选择正确答案！", Toast.LENGTH_SHORT).show();
		} else {
			userAnsw = "";
			for(int i = 0; i < userOptsList.size(); i++){
				// Joins the trimmed labels in list order; for multiple choice that order is tick
				// order until sorted below.
				userAnsw = userAnsw + userOptsList.get(i).trim();
			}
			if(witchType.equals("multiple")){
				userAnsw = sortResult(userAnsw);
			}
			if(witchType.equals("judge")){ //判断题
				// A judge answer becomes "true" if the label equals the first entry of any of the
				// three judge label lists, else "false".
				if((userAnsw.equals(HW_Type.JUDGE_OPTS_LIST_1[0].trim())) 
						|| (userAnsw.equals(HW_Type.JUDGE_OPTS_LIST_2[0].trim())) 
						|| (userAnsw.equals(HW_Type.JUDGE_OPTS_LIST_3[0].trim()))){
					userAnsw = "true";
				} else {
					userAnsw = "false";
				}
			}
			// userAnsw is a field, so the background task sends the value built here.
			submitToServer();
		}
	}
	
	/**
     * 此处为提交数据到服务器端异步方式
     */
	private void submitToServer(){
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// 对参数进行组装获取想要的json格式
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoAswHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("homeworkId", homeworkId);
					ClientKey.put("userAnswer", userAnsw);
					String classifyName = "Children";
					// 访问的动作
					String action = "autoCorrentAnswer";
					//访问的地址
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Only the exact reply "success" counts; an empty reply or any other text
					// gives the failure toast.
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						handler.sendEmptyMessage(SUBMIT_SUCCESS);
					}else{
						handler.sendEmptyMessage(SUBMIT_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 完成该活动并返回上一级
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		// Returns result code 200 with "result" = "success" so the caller can tell the answer was
		// submitted.
		this.setResult(200, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Back closes without setting a result.
			finish();
			break;
		case R.id.btnSubmit: //提交
			isConfigSubmit();
			break;
		}
	}
}
