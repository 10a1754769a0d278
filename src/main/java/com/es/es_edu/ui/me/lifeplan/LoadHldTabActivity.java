/*
 * Runs the last step of a scored questionnaire: two tables, A and B, each with six radio groups
 * labelled R, I, A, S, E and C. On submit, each group must have a choice. Each chosen button's
 * text is read as a number, and the A and B values are added to a base score passed in through the
 * starting intent. The six totals are stored in a CareerPlanHLDAsw, sent to the server with the
 * "saveTestRes" action, and the non-empty reply opens the report screen. The network callback only
 * posts message codes to a Handler, which does the toast or screen change.
 */
package com.es.es_edu.ui.me.lifeplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.CareerPlanHLDAsw;
import com.es.es_edu.ui.R;

import n5.ActivityCollector;

import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

public class LoadHldTabActivity extends AppCompatActivity {
	private RadioGroup radioGroupAR,radioGroupAI,radioGroupAA,radioGroupAS,radioGroupAE,radioGroupAC;
	private RadioGroup radioGroupBR,radioGroupBI,radioGroupBA,radioGroupBS,radioGroupBE,radioGroupBC;
	private Button btnBack,btnSubmit;

	/**
	 * Base scores for the six letters, read from intent extras in onCreate; a missing extra leaves
	 * 0, so that letter's total is just its A plus B answers.
	 */
	private int baseRScore=0,baseIScore=0,baseAScore=0,baseSScore=0,baseEScore=0,baseCScore=0;
	/**
	 * Both are overwritten from intent extras in onCreate, which yields null if an extra is
	 * absent, and both are sent unchanged in the request body.
	 */
	private String titleId="",code="";

	/**
	 * Holds the six totals between computeScores, which fills them, and submitScores, which reads
	 * them back into the request.
	 */
	private CareerPlanHLDAsw answer=null;
	/**
	 * Set by the response callback before message 14 is sent, and read by the handler to pass on
	 * to the report screen.
	 */
	private String reportUrl="";

	private UserSession userInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_hld_tab);
		ActivityCollector.getInstance().addActivity(LoadHldTabActivity.this);
		
		titleId=getIntent().getStringExtra("titleId");
		code=getIntent().getStringExtra("code");
		baseRScore=getIntent().getIntExtra("qtR_Score", 0);
		baseIScore=getIntent().getIntExtra("qtI_Score", 0);
		baseAScore=getIntent().getIntExtra("qtA_Score", 0);
		baseSScore=getIntent().getIntExtra("qtS_Score", 0);
		baseEScore=getIntent().getIntExtra("qtE_Score", 0);
		baseCScore=getIntent().getIntExtra("qtC_Score", 0);

		userInfo=new UserSession(this);
		
		answer=new CareerPlanHLDAsw();
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		
		//获取RadioGroup对象	
		radioGroupAR=(RadioGroup)findViewById(R.id.radioGroupAR);
		radioGroupAI=(RadioGroup)findViewById(R.id.radioGroupAI);
		radioGroupAA=(RadioGroup)findViewById(R.id.radioGroupAA);
		radioGroupAS=(RadioGroup)findViewById(R.id.radioGroupAS);
		radioGroupAE=(RadioGroup)findViewById(R.id.radioGroupAE);
		radioGroupAC=(RadioGroup)findViewById(R.id.radioGroupAC);
		
		radioGroupBR=(RadioGroup)findViewById(R.id.radioGroupBR);
		radioGroupBI=(RadioGroup)findViewById(R.id.radioGroupBI);
		radioGroupBA=(RadioGroup)findViewById(R.id.radioGroupBA);
		radioGroupBS=(RadioGroup)findViewById(R.id.radioGroupBS);
		radioGroupBE=(RadioGroup)findViewById(R.id.radioGroupBE);
		radioGroupBC=(RadioGroup)findViewById(R.id.radioGroupBC);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				computeScores();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so holding the key does not stack dialogs;
		// returning true consumes it, so the screen only closes through the confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks each group in order, the A table's R to C and then the B table's, and stops at the
	 * first empty one with a toast naming its table and letter, so nothing is summed or sent until
	 * all twelve are answered.
	 */
	private void computeScores() {
		int checkedRAWID=radioGroupAR.getCheckedRadioButtonId();
		int checkedIAWID=radioGroupAI.getCheckedRadioButtonId();
		int checkedAAWID=radioGroupAA.getCheckedRadioButtonId();
		int checkedSAWID=radioGroupAS.getCheckedRadioButtonId();
		int checkedEAWID=radioGroupAE.getCheckedRadioButtonId();
		int checkedCAWID=radioGroupAC.getCheckedRadioButtonId();
		
		int checkedRBWID=radioGroupBR.getCheckedRadioButtonId();
		int checkedIBWID=radioGroupBI.getCheckedRadioButtonId();
		int checkedABWID=radioGroupBA.getCheckedRadioButtonId();
		int checkedSBWID=radioGroupBS.getCheckedRadioButtonId();
		int checkedEBWID=radioGroupBE.getCheckedRadioButtonId();
		int checkedCBWID=radioGroupBC.getCheckedRadioButtonId();
		
		// RadioGroup reports -1 when no button in the group is checked.
		if(checkedRAWID==-1){
			Toast.makeText(this, "A表R项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedIAWID==-1){
			Toast.makeText(this, "A表I项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedAAWID==-1){
			Toast.makeText(this, "A表A项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedSAWID==-1){
			Toast.makeText(this, "A表S项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedEAWID==-1){
			Toast.makeText(this, "A表E项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedCAWID==-1){
			Toast.makeText(this, "A表C项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(checkedRBWID==-1){
			Toast.makeText(this, "B表R项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedIBWID==-1){
			Toast.makeText(this, "B表I项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedABWID==-1){
			Toast.makeText(this, "B表A项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedSBWID==-1){
			Toast.makeText(this, "B表S项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedEBWID==-1){
			Toast.makeText(this, "B表E项未选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkedCBWID==-1){
			Toast.makeText(this, "B表C项未选择", Toast.LENGTH_SHORT).show();
			return;
		}

		// The checked ids are looked up across the whole layout, so each radio button id must be
		// unique across all twelve groups.
		RadioButton radioButtonRA=(RadioButton)findViewById(checkedRAWID);
		RadioButton radioButtonIA=(RadioButton)findViewById(checkedIAWID);
		RadioButton radioButtonAA=(RadioButton)findViewById(checkedAAWID);
		RadioButton radioButtonSA=(RadioButton)findViewById(checkedSAWID);
		RadioButton radioButtonEA=(RadioButton)findViewById(checkedEAWID);
		RadioButton radioButtonCA=(RadioButton)findViewById(checkedCAWID);
		RadioButton radioButtonRB=(RadioButton)findViewById(checkedRBWID);
		RadioButton radioButtonIB=(RadioButton)findViewById(checkedIBWID);
		RadioButton radioButtonAB=(RadioButton)findViewById(checkedABWID);
		RadioButton radioButtonSB=(RadioButton)findViewById(checkedSBWID);
		RadioButton radioButtonEB=(RadioButton)findViewById(checkedEBWID);
		RadioButton radioButtonCB=(RadioButton)findViewById(checkedCBWID);
		
		// Each option's label is its score. The trimmed text must be a plain integer, or parseInt
		// throws NumberFormatException, which this method does not catch.
		int R_A=Integer.parseInt(radioButtonRA.getText().toString().trim());
		int I_A=Integer.parseInt(radioButtonIA.getText().toString().trim());
		int A_A=Integer.parseInt(radioButtonAA.getText().toString().trim());
		int S_A=Integer.parseInt(radioButtonSA.getText().toString().trim());
		int E_A=Integer.parseInt(radioButtonEA.getText().toString().trim());
		int C_A=Integer.parseInt(radioButtonCA.getText().toString().trim());

		int R_B=Integer.parseInt(radioButtonRB.getText().toString().trim());
		int I_B=Integer.parseInt(radioButtonIB.getText().toString().trim());
		int A_B=Integer.parseInt(radioButtonAB.getText().toString().trim());
		int S_B=Integer.parseInt(radioButtonSB.getText().toString().trim());
		int E_B=Integer.parseInt(radioButtonEB.getText().toString().trim());
		int C_B=Integer.parseInt(radioButtonCB.getText().toString().trim());

		// For example, R picked as 3 in table A and 2 in table B, with qtR_Score of 10, gives
		// R_Score 15.
		int R_Score=R_A+R_B+baseRScore;
		int I_Score=I_A+I_B+baseIScore;
		int A_Score=A_A+A_B+baseAScore;
		int S_Score=S_A+S_B+baseSScore;
		int E_Score=E_A+E_B+baseEScore;
		int C_Score=C_A+C_B+baseCScore;

		answer.setR_Score(R_Score);
		answer.setI_Score(I_Score);
		answer.setA_Score(A_Score);
		answer.setS_Score(S_Score);
		answer.setE_Score(E_Score);
		answer.setC_Score(C_Score);

		String rScoreStr="R:"+R_Score,iScoreStr=",I:"+I_Score,aScoreStr=",A:"+A_Score;
		String sScoreStr=",S:"+S_Score,eScoreStr=",E:"+E_Score,cScoreStr=",C:"+C_Score;
		// Logs the totals on one line in the form "R:15,I:...,C:..." in the same R, I, A, S, E, C
		// order used elsewhere.
		Log.i("KKKK",rScoreStr+iScoreStr+aScoreStr+sScoreStr+eScoreStr+cScoreStr);
		
		submitScores();
	}
	
	/**
	 * Gives the caller result code 200 with "result" set to "success", then closes this screen;
	 * reached when the user confirms leaving.
	 */
	private void finishWithResult() {
		Intent intent=new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}

	/**
	 * Confirm runs finishWithResult; cancel only dismisses, leaving the answers on screen as they
	 * were.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_drop_life_pan_test);
		
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishWithResult();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The request body carries tokenKey, userId, code and titleId at the top level, with the six
	 * totals nested under "scoreJson" keyed by letter, posted to CareerPlan.ashx under the
	 * "saveTestRes" action.
	 */
	private void submitScores(){
		try{
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("tokenKey", TokenUtil.getToken(this));
			jsonObject.put("userId", userInfo.getUserId());
			jsonObject.put("code", code);
			jsonObject.put("titleId", titleId);
			
			JSONObject dataObject=new JSONObject();
			dataObject.put("R", answer.getR_Score());
			dataObject.put("I", answer.getI_Score());
			dataObject.put("A", answer.getA_Score());
			dataObject.put("S", answer.getS_Score());
			dataObject.put("E", answer.getE_Score());
			dataObject.put("C", answer.getC_Score());
			
			jsonObject.put("scoreJson", dataObject);
			
			String actionUrl=userInfo.getBaseUrl()+"/ESEduMobileURL/MyZone/CareerPlan.ashx";
			ApiRequest request=new ApiRequest(actionUrl,"saveTestRes",jsonObject,"Children");
			request.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					try{
						// A null or empty reply is treated as a server failure, shown as a busy
						// toast, and the user stays on the test and can submit again.
						if(TextUtils.isEmpty(response)){
							handler.sendEmptyMessage(11);
							return;
						}

						// The whole reply text is taken as the report address. It must be stored
						// before message 14 is sent, because the handler reads the field rather
						// than the message.
						reportUrl=response;
						handler.sendEmptyMessage(14);
					}catch (Exception e){
						String text=e.getLocalizedMessage();
						Logger.error("",text);
					}
				}
			});
			request.execute(new String[0]);
		}catch (Exception e){
			String text=e.getLocalizedMessage();
			Logger.error("",text);
		}
	}

	/**
	 * Turns callback results into UI work by message code: 11 shows the busy toast, and 14 opens
	 * the report.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case 11:
					Toast.makeText(LoadHldTabActivity.this,"服务器繁忙,请稍后再试!",Toast.LENGTH_SHORT).show();
					break;
				case 14:
					// Finishing right after starting the report means back from the report does
					// not return to the finished test.
					startActivity(new Intent(LoadHldTabActivity.this,LifePlanReportActivity.class).putExtra("reportUrl",reportUrl));
					finish();
					break;
			}
			return false;
		}
	});
}
