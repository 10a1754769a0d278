/*
 * Loads the classes for the logged-in user from the server in a background task and lists them.
 * Tapping a class opens the screen picked by the "selectedType" extra and passes it the class id.
 * initData copies the user fields on the main thread before the task starts, and doInBackground
 * reads those copies. Server replies that are sentinel strings, empty, or fail to parse become
 * handler messages that show a toast. An ILLEGAL_LOGIN reply also clears session data through
 * loginout.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChooseClassAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.service.ClassService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.io.ChsStudentActivity;
import com.es.es_edu.ui.myclass.errexam.ExamSubjectActivity;
import com.es.es_edu.ui.myclass.exercise.ClsExerciseActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseClassActivity extends Activity {

	/**
	 * Message codes posted to handler. They only need to differ from one another, because
	 * handleMessage switches on them.
	 */
	private static final int ILLEGAL_LOGIN = 33;//验证信息失效
	private static final int PARAM_ERROE = 44;
	private static final int SERVER_ERRON = 500;
	private static final int NO_CLASS = 300;
	private static final int NO_CORRESPONDING_SCHOOL = 700;
	
	/**
	 * These four are filled in by initData and sent as fields of the request JSON.
	 */
	private String userID = "";//用户主表的序列号
	private String userType = "";//系统用户类别
	private String loginName = "";//用户账号
	private String classID = "";//班级编号
	
	private Button btnBack;//返回按钮
	private ListView listView;//列表视图
	private List<Class_Entity> list = new ArrayList<Class_Entity>();;//班级数据列表
	private ChooseClassAdapter adapter;//班级Adapter
	
	private String selectType = "";
	private Intent intent;//intent用于传递数据
	private String passWord = "";
	private GetUserInfo userInfo;//用户信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		ExitApplication.getInstance().addActivity(this);
		// Decides which screen a tapped class opens. A value not matched in the click listener
		// produces the invalid-parameter toast instead.
		selectType = getIntent().getStringExtra("selectedType");
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"sharedata", Context.MODE_PRIVATE);
		// This is null when no "pw" entry was ever stored. The value goes into the request so the
		// server can compare credentials.
		passWord = sharedPreferences.getString("pw", null);
		btnBack = (Button)findViewById(R.id.btnBack);
		listView = (ListView)findViewById(R.id.listViewClass);
		//查询数据
		initData();
		//列表单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the ChooseClassAdapter that onPostExecute installed, so it
				// is always a Class_Entity.
				Class_Entity tempClass = (Class_Entity)parent.getItemAtPosition(position);
				String tempClassId = tempClass.getId().toString();
				if(selectType.equals("class_notice")){//班级通知
					intent = new Intent(ChooseClassActivity.this,ClassNotice_Activity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}else if(selectType.equals("class_alubm")){
					intent = new Intent(ChooseClassActivity.this,ClassAlbumList_Activity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}else if(selectType.equals("class_share")){
					intent = new Intent(ChooseClassActivity.this,ClassShare_Activity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}else if(selectType.equals("class_err_hw")){
					intent = new Intent(ChooseClassActivity.this,ClassErrExmActivity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}	
				else if(selectType.equals("class_active")){
					intent = new Intent(ChooseClassActivity.this,ClsExerciseActivity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}
				else if(selectType.equals("io_info")){
					intent = new Intent(ChooseClassActivity.this,ChsStudentActivity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}
				//班级错题
				else if(selectType.equals("class_err_exam")){
					intent = new Intent(ChooseClassActivity.this,ExamSubjectActivity.class);
					intent.putExtra("classID", tempClassId);
					startActivity(intent);
				}
				else handler.sendEmptyMessage(PARAM_ERROE);
			}
		});
		//返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * @description 清除缓存数据，并执行退出操作
	 **/
	private void loginout(){
		try{
			// Exceptions are caught and printed, so a failed cleanup leaves the user on this
			// screen instead of crashing.
			SessionOverdue.clearDataAndFinish(ChooseClassActivity.this,
					userInfo.getId(),userInfo.getServerBaseURL());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**初始化界面数据 **/
    private void initData(){
    	//用户ID和userType,登陆名赋值
    	userID = userInfo.getId();
    	// These are read again on each call, so a reload always sends the current stored user
    	// data.
    	userType = userInfo.getUserType();
    	loginName = userInfo.getLoginName();
    	classID = userInfo.getClassID();
    	new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String requestUrl = "";
		    	String action = "";
		    	String classifyName = "";
		    	String result = "";
				try{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChooseClassActivity.this));
					ClientKey.put("userID", userID);
					ClientKey.put("userType", userType);
					ClientKey.put("loginName", loginName);
					ClientKey.put("passWord", passWord);//添加参数比对
					ClientKey.put("classID", classID);
		    		classifyName = "Children";
		    		action = "getClassesInfo";
		    		requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/GetClassInfo.ashx";
		    		// Any exception while building or posting leaves result as "", which
		    		// onPostExecute reports as a server error.
		    		result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					// The sentinel strings are checked first; any other non-empty reply is parsed
					// as the class list.
					if(TextUtils.isEmpty(result))handler.sendEmptyMessage(SERVER_ERRON);
					else{
						if(result.equals("NONE_DATA"))handler.sendEmptyMessage(NO_CLASS);
						else if(result.equals("ILLEGAL_LOGIN"))handler.sendEmptyMessage(ILLEGAL_LOGIN);
						else if(result.equals("NO_CORRESPONDING_SCHOOL"))handler.sendEmptyMessage(NO_CORRESPONDING_SCHOOL);
						else{
							// The list and adapter are replaced on every load instead of being
							// updated in place.
							list = ClassService.getClassListInfo(result);
							adapter = new ChooseClassAdapter(ChooseClassActivity.this, list);
							listView.setAdapter(adapter);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					// A parse or adapter failure is reported the same way as an empty reply.
					handler.sendEmptyMessage(SERVER_ERRON);
				}
			}
    		
    	}.execute();
    }
    
    
    /**
     * Created in a field initializer, so it is bound to the main thread's looper and can show
     * toasts. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ILLEGAL_LOGIN:
				Toast.makeText(ChooseClassActivity.this, "验证信息失效请重新登录！", Toast.LENGTH_SHORT).show();
				loginout();
				break;
			case PARAM_ERROE:
				Toast.makeText(ChooseClassActivity.this, "无效参数！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERRON:
				Toast.makeText(ChooseClassActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NO_CLASS:
				Toast.makeText(ChooseClassActivity.this, "未找到对应班级，请与管理员联系！", Toast.LENGTH_SHORT).show();
				// With no class to choose, the screen closes after the toast.
				finish();
				break;
			case NO_CORRESPONDING_SCHOOL:
				Toast.makeText(ChooseClassActivity.this, "您未指定学校，请与管理员联系！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
