/*
 * Creates a class album. On start it fetches album categories from the server into a spinner, and
 * the create button posts the title, description, selected category and class ID together with the
 * user's identity. Spinner selection indexes the same albumClassifyList the adapter was built
 * from, to set classifyId, which the create request then reads. Background results become message
 * codes on handler. Success and the back key both return RESULT_CODE with "seccess" to the caller,
 * while a server error or a failed category load closes the screen without setting a result.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.example.json.common.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 创建班级相册
 */
public class CreateClassAlbumActivity extends Activity implements View.OnClickListener {
	private EditText editTxtName, editTxtContent;
	private Button btnCreate, btnBack;
	private Spinner spinnerClassify;// 相册分类

	private GetUserInfo userInfo;
	/**
	 * Read from the text fields on the UI thread, then read by the background create task.
	 */
	private String title, content;
	/**
	 * Stays null until the spinner reports a selection and is sent as it is.
	 */
	private String classifyId;

	/**
	 * Raw response of the category request, kept by MyTask.
	 */
	private String requestServerString;

	private List<ClassAlbum_Entity> albumClassifyList = new ArrayList<ClassAlbum_Entity>();// 相册分类
	private String getClassAlbumListUrl;// 获取相册分类列表的接口
	
	private static final int  SERVER_ERROR = 500;//服务器错误
	private static final int CREATE_ALBUM_SUCCESS = 300;//创建相册成功
	private static final int CREATE_ALBUM_FALSE = 400;//创建相册失败
	/**
	 * Public so that launching screens can compare the returned code against it.
	 */
	public static final int RESULT_CODE = 200;//返回响应码
	
	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter = null;
	private MyTask mTask = null;
	private String classID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class_album);
		
		ExitApplication.getInstance().addActivity(CreateClassAlbumActivity.this);
		
		userInfo = new GetUserInfo(CreateClassAlbumActivity.this);// 初始化登录用户.
		
		classID = getIntent().getStringExtra("classID");
		
		initUI();

	}

	/**
	 * The category fetch starts before any listeners are attached, and the spinner stays empty
	 * until it completes.
	 */
	private void initUI() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnCreate = (Button) findViewById(R.id.btnCreate);
		editTxtName = (EditText) findViewById(R.id.activity_create_class_album_EditTxtTitle);
		editTxtContent = (EditText) findViewById(R.id.activity_create_class_album_EditTxtContent);
		spinnerClassify = (Spinner) findViewById(R.id.activity_create_class_album_ClassifySpinner);
		/*
		 * 获取服务器相册的分类信息。
		 */
		mTask = new MyTask();
		getClassAlbumListUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyClass/GetAlbumClassifyList.ashx";
        mTask.execute(getClassAlbumListUrl);
		
		btnBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);

		spinnerClassify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				/*
				 * 根据item的position获取相册分类ID.
				 */
				classifyId = albumClassifyList.get(position).getId();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			CreateClassAlbumActivity.this.finish();
			break;
		case R.id.btnCreate:
			title = editTxtName.getText().toString();
			content = editTxtContent.getText().toString();
			
			// An empty title only shows a field error, and no request is sent.
			if(TextUtils.isEmpty(title)){//如果标题为空，
				editTxtName.setError("请输入相册名称");
			}else{
				//当标题不为空时，创建新的相册
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {	
						/*
						 * 获取服务器数据
						 */
						String result = "";
						try {
							    //创建相册
							    JSONObject ClientKey = new JSONObject();
							    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(CreateClassAlbumActivity.this));
							    ClientKey.put("title", title);
							    ClientKey.put("content", content);
							    ClientKey.put("userID", userInfo.getId());//告诉服务器
							    ClientKey.put("userName",userInfo.getName());//告诉服务器
							    ClientKey.put("loginName",userInfo.getLoginName());//告诉服务器
							    ClientKey.put("userType",userInfo.getUserType());//告诉服务器
							    //加入classifyId作为参数，告诉服务器。
							    ClientKey.put("classifyId",classifyId);
							    //加入classID作为参数，告诉服务器。
							    ClientKey.put("classID",classID);
							    
							    String classifyName = "Children";
								String action = "createClassAlbumAction";
								String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
								result = NetUtils.PostDataToServer(requestUrl,action,ClientKey,classifyName);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							/*
							 * 处理服务器返回结果
							 */
							if(TextUtils.isEmpty(result)){//服务器错误
								handler.sendEmptyMessage(SERVER_ERROR);
							}else if(result.equals("seccess")){//创建相册成功
								handler.sendEmptyMessage(CREATE_ALBUM_SUCCESS);
							}else{//创建失败
								handler.sendEmptyMessage(CREATE_ALBUM_FALSE);
							}	
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}.execute();
				
				
			}			
			break;
		default:
			break;
		}
	}
	
	
	//重写Back按钮。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishThisActivity, so the caller receives the same result as
		// after a successful create.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Sends RESULT_CODE with result "seccess" and closes the screen. It is used both after a
	 * successful create and on back.
	 */
	private void finishThisActivity() {
		// 结束当前Activity
		Intent intent = new Intent();		
		intent.putExtra("result", "seccess");//在activity finish之前调用方法，返回一个结果值
		setResult(RESULT_CODE,intent);//标识码，
		CreateClassAlbumActivity.this.finish();
	}
	

	/*
	 * 异步获取服务器数据
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * Requests the URL given as params[0]. It returns the response text, "" when the response
		 * is null or empty, and null on exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			String temp = "";
			try {
				requestServerString = NetWorkUtils
						.getRequestResult(params[0].toString());
				if (requestServerString != null && !"".equals(requestServerString) ) {
					temp = requestServerString;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				temp = null;
			}
			return temp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// With a null or empty result the album cannot be categorised, so the screen shows
				// a toast and closes.
				if ((result!=null&&!"".equals(result))) {
					albumClassifyList = ClassAlbumList_Service.getClassAlbumClassifyList(result);
					spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(CreateClassAlbumActivity.this,
							android.R.layout.simple_spinner_item, albumClassifyList);
					// The spinner shows each ClassAlbum_Entity through the ArrayAdapter's default
					// string conversion.
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerClassify.setAdapter(spinnerAdapter);
				} else {
					Toast.makeText(CreateClassAlbumActivity.this, "无法获取数据",
							Toast.LENGTH_SHORT).show();
					CreateClassAlbumActivity.this.finish();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Runs on the UI thread. It receives only the create request's outcome.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
						
			case CREATE_ALBUM_FALSE://创建相册失败
				Toast.makeText(CreateClassAlbumActivity.this, "创建失败！", Toast.LENGTH_SHORT).show();
				break;
				
			case CREATE_ALBUM_SUCCESS://创建相册成功
				Toast.makeText(CreateClassAlbumActivity.this, "创建成功！", Toast.LENGTH_SHORT).show();
				
				// On success the screen closes and returns RESULT_CODE to the caller.
				finishThisActivity();
				
				break;
				
			case SERVER_ERROR://服务器错误
				Toast.makeText(CreateClassAlbumActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				// On a server error the screen closes without setResult, so the caller gets no
				// success result.
				CreateClassAlbumActivity.this.finish();
				break;

			default:
				break;
			}
			return false;
		}
	});
}
