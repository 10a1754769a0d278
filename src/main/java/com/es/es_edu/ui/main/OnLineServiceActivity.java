/*
 * Online support screen that fetches service contacts for the user's school and region and lists
 * them; tapping one opens ForgetPwDetailActivity with that contact's details. initViews builds the
 * views and starts loadContacts, which takes the URL, method, module and body from
 * buildContactRequest and runs an ApiRequest. Its callback parses the reply and reports through
 * messageHandler, so the toasts and the adapter binding happen on the main thread. onDestroy
 * cancels a request that has not finished.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.service.ForgetPwDetailActivity;

import adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

import parser.ContactParser;

/************************************************************************
 * 类说明: 在线客服界面
 *************************************************************************
 */
public class OnLineServiceActivity extends AppCompatActivity {
 
	/** 列表布局组件 */
	private ListView listView = null;
	
	/** 联系人列表适配器 */
	private ContactAdapter adapter = null;
	
    /** 通过AsyncTask方式实现网络交互 */
	private ApiRequest requestTask = null;
	
	/** 联系人列表 */
	private List contactList = null;
    
    private UserSession sessionInfo = null;

	/** 返回按钮 */
	private Button backButton = null;
	

	/**
	 * Codes are 11 for an empty reply, 12 for "NONE_DATA" and 13 for a parsed list ready to bind.
	 * Returning false lets Handler.handleMessage also run, which does nothing here because the
	 * Handler is not subclassed.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 11:
                    Toast.makeText(OnLineServiceActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 12:
                    Toast.makeText(OnLineServiceActivity.this, "无记录!", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 13:
                    // A successful parse that yields no contacts is still reported as "无记录".
                    if (contactList == null || contactList.size() == 0) {
                        Toast.makeText(OnLineServiceActivity.this, "无记录!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        adapter = new ContactAdapter(OnLineServiceActivity.this, contactList);
                        listView.setAdapter(adapter);
                    }

                    break;

            }

            return false;
        }
    });
	
	/**<p>创建请求参数</p>*/
    private ChatRequest buildContactRequest(){
    	
    	// If building the JSON throws, the exception is logged and the entity is returned with
    	// whatever fields were set before the failure, so the failure is visible only in the log.
    	ChatRequest entity = new ChatRequest();
    	
		try {
			JSONObject clientKey = new JSONObject();

			// The token, the user id, the school id and the province, city and area codes make up
			// the request body.
			clientKey.put("tokenKey", TokenUtil.getToken (this));
			clientKey.put("userId", sessionInfo.getUserId());
			clientKey.put("schoolId", sessionInfo.getSchoolId());
			clientKey.put("provinceCode", sessionInfo.getProvinceCode());
			clientKey.put("cityCode", sessionInfo.getCityCode());
			clientKey.put("areaCode", sessionInfo.getAreaCode());

			// Protocol and host come from string resources, so the endpoint is fixed per build
			// rather than taken from the session's server URL as in AllFunctionActivity.
			String url = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) 
				+ "/ESEduMobileURL/Service/Service.ashx";
			
			entity.setUrl (url);
			entity.setMethod ("getAreaServiceList");
			entity.setModule ("Children");
			entity.setParams (clientKey);
			
		} catch (Exception ex) {
			Logger.logError("", ex.getLocalizedMessage());
		}
		
		return entity;
	}

    /**<p>加载客服列表</p>*/
    @SuppressWarnings("all")
	private void loadContacts(){
    	
    	try {
			ChatRequest chatEntity = buildContactRequest ();
			requestTask = new ApiRequest(chatEntity.getUrl(), chatEntity.getMethod(), chatEntity.getParams(),
					chatEntity.getModule());
			requestTask.setOnResultListener(new ApiRequest.ResponseCallback() {
				
				@Override
				public void onResult(String result) {
					try {
						Log.i("BBBB", result);
						// An empty reply shows "server busy" through 11 and the literal
						// "NONE_DATA" shows "no records" through 12. Anything else is parsed and
						// signalled with 13.
						if(TextUtils.isEmpty(result) ){
							messageHandler.sendEmptyMessage(11);
							return;
						}
						if(result.equals("NONE_DATA") ){
							messageHandler.sendEmptyMessage(12);
							return;
						}
						// contactList is replaced by the parser's result before message 13 is
						// sent, so the handler reads the new list.
						contactList = ContactParser.parseContactList(result);
                        messageHandler.sendEmptyMessage(13);
					} catch (Exception ex) {
						Logger.logError("", ex.getLocalizedMessage());
					}
				}
			});
		    requestTask.execute();
		    
		} catch (Exception ex) {
			Logger.logError("", ex.getLocalizedMessage());
		}
    }

    /**<p>初始化组件</p>*/
    private void initViews(){
    	
    	sessionInfo = new UserSession (this);
    	
    	contactList = new ArrayList();
    	
    	backButton = (Button) findViewById(R.id.btnBack);
        listView = (ListView)findViewById(R.id.listView); 
        
        backButton.setOnClickListener(new View.OnClickListener() {           
            public void onClick(View v) {
            	finish(); 
            }
        });
    	
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
        	
            public void onItemClick(AdapterView parent, View view, int position, long id){
            	
            	// Null entries are ignored. Every string field read below is trimmed, so each of
            	// these getters must return a non-null value.
            	UserInfo_Entity entity = (UserInfo_Entity)parent.getItemAtPosition(position); 
            	
            	if(entity != null)
            	{
					Intent intent = new Intent(OnLineServiceActivity.this, ForgetPwDetailActivity.class);
			        intent.putExtra("contactID", entity.getId());
			        intent.putExtra("isFromService", "true");
			        intent.putExtra("name", entity.getName().trim());
			        intent.putExtra("phoneNumber", entity.getTel().trim());
					intent.putExtra("qq", entity.getQq().trim());
					intent.putExtra("weChat", entity.getChart().trim());
					intent.putExtra("email", entity.getEmail().trim());
					intent.putExtra("headImgUrl", entity.getMemoImg().trim());
					
					String provinceName = entity.getProvinceName().trim();
					String cityName = entity.getCityName().trim();
					String areaName = entity.getAreaName().trim();
					
					// Non-empty names are joined with "-" and blanks are skipped: province "P", no
					// city and area "A" give "P-A", while a city "C" alone gives "C".
					String area = "";
					if(!TextUtils.isEmpty(provinceName))
		    		{
		    			area = area + provinceName;
		    		}
					if(!TextUtils.isEmpty(cityName))
		    		{
		    			if(!TextUtils.isEmpty(area))
		    			{
		    				area = area + "-";
		    			}
						
						area = area + cityName;
		    		}
					if(!TextUtils.isEmpty(areaName))
		    		{
		    			if(!TextUtils.isEmpty(area))
		    			{
		    				area = area + "-";
		    			}
						
						area = area + areaName;
		    		}
					intent.putExtra("area", area);
					
					startActivity(intent);
            	}
            	
            }
        }); 
        
        // Called last, so listView and sessionInfo are assigned before the request and its handler
        // use them.
        loadContacts();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_line_service);
		
		ActivityCollector.getInstance().addActivity(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// 关闭界面时取消未完成的请求
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
		}
		super.onDestroy();
	}
	
}
