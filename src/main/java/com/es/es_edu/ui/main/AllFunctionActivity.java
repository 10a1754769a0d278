/*
 * Hall screen that fetches the list of app functions for the signed-in user's school, shows it in
 * a ListView and routes taps to the matching feature through FunctionRouter. onCreate builds the
 * views from the UserSession and calls loadFunctions, whose reply is parsed into functionList and
 * the guest flag. A Handler turns message codes into toasts (10 for an empty reply, 12 for an
 * unknown school), a reload (11) or an update check (13). pendingLoad and hasSchoolData tie these
 * together: onResume checks for updates only after the first load has answered, and it reloads
 * when no school data was obtained.
 */
package com.es.es_edu.ui.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import common.FunctionRouter;
import b3.TokenUtil;

import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.ui.R;

import adapter.FunctionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import config.ConfigLoader;

import parser.FunctionParser;
import parser.GuestParser;

/************************************************************************
 * 类说明: 功能应用界面(大厅)
 *************************************************************************
 */
public class AllFunctionActivity extends AppCompatActivity {
	
	/** 是否曾经读取学校信息标识 */
    private boolean hasSchoolData = false;
	
	private Intent intent = null;
	
	private UserSession sessionInfo = null;
	
    /** ListView */
	private ListView listView = null;
	
	/** 返回按钮 */
	private ImageView backButton = null;
	
	private FunctionAdapter adapter = null;
	
    /** 功能列表 */
	private List functionList = null;
	
    /** 通过AsyncTask方式实现网络交互 */
	private ApiRequest requestTask = null;
	
	private String schoolCode = "";
	
	/** 游客模式标识 */
	private boolean guest = false;
	
	/**
	 * Stays true until the first function request replies, so onResume skips the update check and
	 * reload while that request is still pending.
	 */
	private boolean pendingLoad = true;
	
	/** 更新模块示标识 */
	private boolean shouldRefresh = false;
	
    /** 最新的子功能个数 */
	private int count = 0;
	
	/** 子功能个数最后一次更新时间 */
	private String time = "";
	
	/** 公用函数类(页面跳转) */
    private FunctionRouter navigator = null;
	
	/** 读取数据分析结果 */
	private Map statusMap = null;
	

	
	/**
	 * Created without an explicit Looper, so it uses the looper of the thread constructing the
	 * activity, the main thread, and its messages run on the UI thread.
	 */
	@SuppressWarnings("all")
	private final Handler messageHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message message) {
            switch (message.what){
            case 10:
                Toast.makeText(AllFunctionActivity.this,
                        "服务器繁忙,请稍后再试!",
                		Toast.LENGTH_SHORT).show();
                break;

            case 11:

                loadFunctions();

                break;

            case 12:
                Toast.makeText(AllFunctionActivity.this, "学校信息不完善！请与管理员联系！ ", Toast.LENGTH_SHORT).show();
                break;

            case 13:
                shouldRefresh = false;
                // The reply must hold the "count", "time" and "flag" keys; otherwise shouldRefresh
                // stays false and the stored count and time are kept. An empty count string resets
                // count to 0, and the new count and time are sent on the next check.
                statusMap = ConfigLoader.checkUpdate(AllFunctionActivity.this, "4", count + "", time);
                if (statusMap != null && statusMap.containsKey("count") && statusMap.containsKey("time") && statusMap.containsKey("flag")) {
                    time = (String) statusMap.get("time");
                    String count_str = (String) statusMap.get("count");

                    if (!TextUtils.isEmpty(count_str)) {
                        count = Integer.parseInt(count_str);
                    }
                    else {
                        count = 0;
                    }

                    // Example: a flag of "true" after the first load sets shouldRefresh and queues
                    // message 11, while a flag of "true" with pendingLoad still true causes no
                    // reload.
                    if (((String) statusMap.get("flag")).equals("true") && !pendingLoad) {
                        shouldRefresh = true;
                    }
                    else {
                        shouldRefresh = false;
                    }
                }
                if (shouldRefresh) {
                    messageHandler.sendEmptyMessage(11);
                }
                pendingLoad = false;
                break;

            }
            return false;
        }

	});

	private void loadFunctions() {

		try {
			JSONObject clientKey = new JSONObject();

			// The token, the user id and the fixed pageIndex 999 make up the JSON body sent with
			// method "getNewSysFunction" and module "Children".
			clientKey.put("tokenKey", TokenUtil.getToken (this));
			clientKey.put("userId", sessionInfo.getUserId());

			clientKey.put("pageIndex", 999);

			String url = sessionInfo.getServerUrl()
					+"/ESEduMobileURL/SysSetting/AppInfo.ashx";

			Log.e ("BBBB",
					"============================================getNewSysFunction requestUrl: " + url);

			// 日志中不输出令牌
			JSONObject loggedKey = new JSONObject(clientKey.toString());
			loggedKey.remove("tokenKey");
			Log.e ("BBBB",
					"============================================getNewSysFunction ClientKey: " + loggedKey.toString());
			
			requestTask = new ApiRequest(url, "getNewSysFunction",
					clientKey, "Children");
			requestTask.setOnResultListener(new ApiRequest.ResponseCallback() {

				@Override
				public void onResult(String result) {

					Log.e ("BBBB",
							"============================================getNewSysFunction result: " + result);

					try {
						
						// Cleared on every reply, including empty ones, so later resumes may check
						// for updates and retry.
						pendingLoad = false;
						
                        // An empty reply queues message 10 and "NO_CORRESPONDING_SCHOOL" queues
                        // message 12. Both leave hasSchoolData false, so the next onResume queues
                        // a reload.
                        if(TextUtils.isEmpty(result) ){
							hasSchoolData = false;
                            messageHandler.sendEmptyMessage(10);
							return;
                        }
                        if(result.equals("NO_CORRESPONDING_SCHOOL") ){
                            hasSchoolData = false;
                            messageHandler.sendEmptyMessage(12);
                            return;
                        }

						hasSchoolData = true;
						// The parser and the adapter are both given 999, the same value sent as
						// pageIndex.
						functionList = FunctionParser.parseFunctionList(result, 999);
						guest = GuestParser.isGuest(result);
						
						adapter = new FunctionAdapter(AllFunctionActivity.this,
								functionList, "999");
						listView.setAdapter(adapter);
						
					} catch (Exception ex) {
						Logger.logError("", ex.getLocalizedMessage());
					}
					
				}

			});
			requestTask.execute();
			
		} catch (Exception ex) {
			// If building the request throws, the error is logged and nothing is sent; pendingLoad
			// then stays true, so onResume sends no messages.
			Logger.logError("", ex.getLocalizedMessage());
		}
		
	}
	
	/**<p>初始化组件</p>*/
    private void initViews(){
    	
    	sessionInfo = new UserSession (this);
		
		navigator = new FunctionRouter(this, intent,
				sessionInfo.getSchoolCode(), sessionInfo);
		
		// Trimmed once here and passed to the router on every tap.
		schoolCode = sessionInfo.getSchoolCode().trim();
		
        functionList = new ArrayList();
    	
    	backButton = (ImageView) findViewById(R.id.imgBack);
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        textView.setText(getResources().getText(R.string.app_name));
    	
    	listView = (ListView)findViewById(R.id.listView);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
        	
            public void onItemClick(AdapterView parent, View view, int position, long id){
            	
            	HomeMsg_Entity entity = (HomeMsg_Entity)parent.getItemAtPosition(position);


                String jumpType = entity.getTagName().trim();
                String isGuestShowStr = entity.getIsGuestShow().trim();
                // In guest mode, entries whose isGuestShow is "false" are blocked with a toast.
                // Any other value, or a non-guest user, routes by the trimmed tag name.
                if (guest && isGuestShowStr.equals("false")) {
                    Toast.makeText(AllFunctionActivity.this,
                            "游客无法使用该功能！", Toast.LENGTH_SHORT).show();
                }
                else {
                    navigator.openFunction(AllFunctionActivity.this, jumpType, schoolCode);
                }

            }
        });
    	
    	backButton.setOnClickListener(new View.OnClickListener() {           
            public void onClick(View v) {
            	finish();
            }
        });
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_function);
		
		ActivityCollector.getInstance().addActivity(this);

		initViews();
		
		loadFunctions();
		
	}
	
	/**<p>当界面需要重新更新时,在调用</p>*/ 
	protected void onRestart() 
	{ 
		Log.i("BBBB", "onRestart !");  
	    super.onRestart();         // 重新显示  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a request that has not reached FINISHED is cancelled, with interruption of its
		// running work allowed.
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
			requestTask = null;
		}
		
	}

	@Override
	protected void onResume() {

        // On the first resume after onCreate, pendingLoad is still true, so nothing is sent. Later
        // resumes queue an update check and, if the last load got no school data, a full reload.
        if (!pendingLoad) {
            messageHandler.sendEmptyMessage(13);
            if (!hasSchoolData) {
                messageHandler.sendEmptyMessage(11);
            }
        }
		
		super.onResume();
	}
		
}
