/*
 * Lets the user pick a question type (single choice, multiple choice or judge), generate answer
 * options and mark the correct answer, then returns that answer to the calling activity. Changing
 * the type in radioGroupType resets the shared state. The generate button hides the keyboard and
 * calls createOpts, which dispatches to one of the create*Opts methods. Those fill llOpts and
 * attach listeners that keep userOptsList in step with what is checked. The confirm button runs
 * submitAsw, which validates witchType, count and userOptsList, builds rightAsw and hands it back
 * through setResult. A type must be chosen and options generated and checked before submitting
 * succeeds.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.entity.HwJudgeType;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.hwtools.HW_Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetRightAswActivity extends Activity implements View.OnClickListener{

	//生成选项、返回、确定按钮
	private Button btnSetRightAsw,btnBack,btnConfig;
	//选项个数
	private EditText editOptCount;
	//试题类型单选框组
	private RadioGroup radioGroupType;
	private RadioButton rbSingle,rbMultiple,rbJudge;
	//答案选项布局
	private LinearLayout llOpts;
	//判断题选项类型
	private Spinner spJudge;
	/**
	 * Backs the judge spinner; the selected entry's id ("1", "2" or "3") becomes jdgType, which
	 * HW_Type.getJudgeOpts uses to pick the two option labels.
	 */
	private List<HwJudgeType> spList;
	private ArrayAdapter<HwJudgeType> spAdapter;

	//选项list
	private List<String> userOptsList=null;
	//试题类型
	private String witchType="";
	//选项个数
	private int count=0;
	//正确答案
	private String rightAsw="";

	private String typeName="";
	/**
	 * Reset at the start of every submit, so an earlier failure does not block a later attempt.
	 */
	private boolean optsError=false;
	/**
	 * Filled by the spinner listener and cleared on submit for non-judge types.
	 */
	private String jdgType="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_right_asw);
		initUI();
	}
	/**
	 * 初始化控件
	 */
	private void initUI(){
		ExitApplication.getInstance().addActivity(this);
		userOptsList= new ArrayList<String>();
		btnBack=(Button) findViewById(R.id.btnBack);
		btnConfig=(Button) findViewById(R.id.btnCofig);
		spJudge=(Spinner) findViewById(R.id.spJudge);
		btnSetRightAsw=(Button) findViewById(R.id.btnSetRightAsw);
		editOptCount=(EditText) findViewById(R.id.editOptCount);
		radioGroupType=(RadioGroup) findViewById(R.id.radioGroupType);
		rbSingle=(RadioButton) findViewById(R.id.rbSingle);
		rbMultiple=(RadioButton) findViewById(R.id.rbMultiple);
		rbJudge=(RadioButton) findViewById(R.id.rbJudge);
		llOpts=(LinearLayout) findViewById(R.id.llOpts);

		btnSetRightAsw.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnConfig.setOnClickListener(this);

		radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching type discards the old selection and generated options, so an answer
				// built for another type cannot be submitted.
				rightAsw="";
				userOptsList.clear();
				llOpts.removeAllViews();
				if(checkedId==rbSingle.getId()){
					witchType="single";
					spJudge.setVisibility(View.GONE);
					editOptCount.setVisibility(View.VISIBLE);
				} else if(checkedId==rbMultiple.getId()){
					witchType="multiple";
					spJudge.setVisibility(View.GONE);
					editOptCount.setVisibility(View.VISIBLE);
				} else if(checkedId==rbJudge.getId()){
					witchType="judge";
					// Judge questions take their labels from the spinner instead of an option
					// count, so the count field is hidden.
					spJudge.setVisibility(View.VISIBLE);
					editOptCount.setVisibility(View.GONE);
				}
			}
		});
		//判断题选项类型列表
		spList=new ArrayList<HwJudgeType>();
		spList.add(new HwJudgeType("1","正确或错误"));
		spList.add(new HwJudgeType("2","True或False"));
		spList.add(new HwJudgeType("3","T或F"));
		spAdapter=new ArrayAdapter<HwJudgeType>(SetRightAswActivity.this,
				android.R.layout.simple_spinner_item,spList);
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spJudge.setAdapter(spAdapter);
		spJudge.setVisibility(View.GONE);
		spJudge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// Example: picking "T或F" stores jdgType "3".
				jdgType=spList.get(position).getId().toString().trim();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 创建选项
	 */
	private void createOpts(){
		//先清除选项组件
		llOpts.removeAllViews();
		// Chinese type label returned to the caller as type_name; it stays empty when no type is
		// chosen.
		typeName="";
		if(witchType.equals("single")){
			typeName="单选题";
			createSingleOpts();
		} else if(witchType.equals("multiple")){
			createMultipleOpts();
			typeName="多选题";
		} else if(witchType.equals("judge")){
			createjudgeOpts();
			typeName="判断题";
		}else{
			Toast.makeText(SetRightAswActivity.this,"请选择试题类型",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 创建单选选项
	 */
	private void createSingleOpts() {
		// 首先清除userOptsList
		userOptsList.clear();
		String opt_count = editOptCount.getText().toString().trim();
		// The count must be non-empty, pass CheckTelNumber.isNumeric and parse to a value from 2
		// to 10. On failure only a toast is shown, and llOpts and userOptsList are already empty.
		if (TextUtils.isEmpty(opt_count) || !CheckTelNumber.isNumeric(opt_count)) {
			Toast.makeText(SetRightAswActivity.this, "选项个数范围2-10个！",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.isEmpty(opt_count) && CheckTelNumber.isNumeric(opt_count)) {
			count = Integer.parseInt(opt_count);
			if (count < 2 || count > 10) {
				Toast.makeText(SetRightAswActivity.this, "选项个数范围2-10个！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 首先先生成一个单选框组
		RadioGroup rp = new RadioGroup(this);
		// 然后按选项个数生成单选框
		for (int i = 0; i < count; i++) {
			RadioButton rb = new RadioButton(this);
			// Labels come from HW_Type.CHOOSE_OPTS_LIST by position; the 2–10 range keeps the
			// index between 0 and 9.
			rb.setText(HW_Type.CHOOSE_OPTS_LIST[i]);
			// Button ids 0..count-1 are what the group listener below passes to findViewById.
			rb.setId(i);
			rp.addView(rb, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 然后将rp加入选项布局中
		llOpts.addView(rp, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Replaces the single stored answer with the checked label. Example: checking the third
		// button stores CHOOSE_OPTS_LIST[2].
		rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				userOptsList.clear();
				userOptsList.add(new String(tempButton.getText().toString()
						.trim()));
			}
		});
	}
	/**
	 * 创建多选选项
	 */
	private void createMultipleOpts() {
		// 首先清除userOptsList
		userOptsList.clear();
		String opt_count = editOptCount.getText().toString().trim();
		if (TextUtils.isEmpty(opt_count) || !CheckTelNumber.isNumeric(opt_count)) {
			Toast.makeText(SetRightAswActivity.this, "选项个数范围2-10个！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.isEmpty(opt_count) && CheckTelNumber.isNumeric(opt_count)) {
			count = Integer.parseInt(opt_count);
			if (count < 2 || count > 10) {
				Toast.makeText(SetRightAswActivity.this, "选项个数范围2-10个！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 然后按选项个数生成复选框
		for (int i = 0; i < count; i++) {
			// Checkboxes go straight into llOpts with no group, so any number of them can be
			// checked at once.
			final CheckBox cbBox = new CheckBox(SetRightAswActivity.this);
			cbBox.setText(HW_Type.CHOOSE_OPTS_LIST[i]);
			cbBox.setId(i);
			cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// On check, the label is added only if it is not already listed. On uncheck,
					// matching entries are removed.
					boolean isHas = false;
					CheckBox box = (CheckBox) buttonView;
					String value = box.getText().toString().trim();
					if (isChecked) {
						for (int i = 0; i < userOptsList.size(); i++) {
							if (value.equals(userOptsList.get(i).toString().trim())) {
								isHas = true;
							}
						}
						if (!isHas)
							userOptsList.add(new String(value));
					} else {
						for (int i = 0; i < userOptsList.size(); i++) {
							if (value.equals(userOptsList.get(i).toString().trim())) {
								userOptsList.remove(i);
							}
						}
					}
				}
			});
			llOpts.addView(cbBox, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 创建判断题选项
	 */
	private void createjudgeOpts(){
		// Two labels for the chosen judge style; only indices 0 and 1 are used below.
		String[] tempType=HW_Type.getJudgeOpts(jdgType);
		// 首先先生成一个单选框组
		RadioGroup rp = new RadioGroup(this);
		// Judge questions always have two options, so opts_count is sent back as 2.
		count=2;
		// 然后生成两个单选框
		for (int i = 0; i < count; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(tempType[i]);
			rb.setId(i);
			rp.addView(rb, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 然后将rp加入选项布局中
		llOpts.addView(rp, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				userOptsList.clear();
				userOptsList.add(new String(tempButton.getText().toString()
						.trim()));
			}
		});
	}

	/**
	 * Sorts the characters of the joined answer so that a multiple-choice answer does not depend
	 * on click order. Example: "CAB" becomes "ABC".
	 */
	private String sortResult(String results){
		char[] c = results.toCharArray();
		Arrays.sort(c);
		return String.valueOf(c);
	}

	/**
	 * 提交数据
	 */
	private void submitAsw() {
		optsError=false;
		if (TextUtils.isEmpty(witchType)) {
			Toast.makeText(SetRightAswActivity.this, "请先选择试题类型！", Toast.LENGTH_SHORT).show();
			return;
		}
		// At least one option must be checked; generated but unchecked options fail here.
		if (userOptsList.size() < 1) {
			Toast.makeText(SetRightAswActivity.this, "请选择正确答案！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only single and multiple counts are rechecked, because judge fixes count at 2.
		if(!witchType.equals("judge")){
			if(count < 2 || count > 10){
				optsError = true;
			}
		}
		if (optsError) {
			Toast.makeText(SetRightAswActivity.this, "选项个为2-10！", Toast.LENGTH_SHORT).show();
		} else {
			rightAsw = "";
			// Joins the trimmed labels in list order. For multiple choice, that order is the order
			// in which the boxes were checked.
			for (int i = 0; i < userOptsList.size(); i++) {
				rightAsw = rightAsw + userOptsList.get(i).toString().trim();
			}
			if(witchType.equals("multiple")){
				rightAsw=sortResult(rightAsw);
			}
			if(witchType.equals("judge")){
				// A judge answer becomes "true" if it equals the first label of any of the three
				// JUDGE_OPTS lists, whatever jdgType is, and "false" otherwise.
				if (rightAsw.equals(HW_Type.JUDGE_OPTS_LIST_1[0].toString().trim())
						|| rightAsw.equals(HW_Type.JUDGE_OPTS_LIST_2[0].toString().trim())
						|| rightAsw.equals(HW_Type.JUDGE_OPTS_LIST_3[0].toString().trim())){
					rightAsw="true";
				} else {
					rightAsw="false";
				}
			} else {
				// Non-judge answers send an empty jdgType, so a spinner choice made earlier is not
				// returned.
				jdgType="";
			}
			Intent intent=new Intent();
			intent.putExtra("result","success");
			intent.putExtra("type_tag",witchType);
			intent.putExtra("type_name",typeName);
			intent.putExtra("opts_count",count);
			intent.putExtra("right_asw",rightAsw);
			intent.putExtra("jdgType",jdgType);
			// The result code is 200 rather than RESULT_OK, so the caller must compare against 200
			// to read these extras.
			setResult(200,intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnCofig:
				submitAsw();
				break;
			case R.id.btnSetRightAsw:
				// Hides the soft keyboard left open by the count field before options are built;
				// this is skipped if the window has no decor view yet.
				View view=getWindow().peekDecorView();
				if(view!=null){
					InputMethodManager inputmanger = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				createOpts();
				break;
			default:
				break;

		}
	}
}
