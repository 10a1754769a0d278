/*
 * Shows the photo albums of the class given by the "classID" extra, fetched from the server in a
 * background task. Tapping an album opens its photo screen. The add button opens a popup for
 * creating an album. The add button stays hidden until the server reply marks the user as a
 * teacher role, and each click on it or on create also requires a stored user type of "2". When a
 * child activity returns result code 200 with the extra "seccess", initData runs again and the
 * list is rebuilt. For request code 1 with no returned data, a photo file is registered with the
 * media store and a preview screen is opened.
 */
package com.es.es_edu.ui.myclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.Class_AlbumList_Adapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ClassAlbumList_Activity extends Activity implements View.OnClickListener {

	private ListView mListView;//相册列表
	private Button btnBack;//返回按钮
	private Button btnAdd;// 头部 添加相册---弹出窗菜单按钮  布局
	private Button popBtnCreate;// 自定义弹出窗口 创建相册按钮
	private Button popBtnCancel;// 自定义弹出窗口 取消按钮
	private LayoutInflater inflater = null;
	
	private PopupWindow popWin;
	private List<ClassAlbum_Entity> getAlbumList = null;
	private Class_AlbumList_Adapter adapter = null;
	private Intent intent = null;
	private GetUserInfo userInfo = null;
	private String classID = "";
	private String userType = "";
	private String mCameraFilePath;
	/**
	 * Read from the "sharedata" preferences with "" as the default. It is sent only when
	 * non-empty, so for example a parent account's selected child narrows the album query.
	 */
	private String mStudentId = "";
	/**
	 * Handler message codes. CREATE_ALBUM shows the same toast as NONE_DATA.
	 */
	private static final int REFRESH_UI = 300;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int CREATE_ALBUM = 600;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album_list);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI(){
		classID = getIntent().getStringExtra("classID");
		// classID can be null if the extra is missing, and it is then sent that way in the request
		// and passed on to child screens.
		mStudentId = this.getSharedPreferences("sharedata", Context.MODE_PRIVATE).getString("student_id", ""); 
		getAlbumList = new ArrayList<ClassAlbum_Entity>();
		userInfo = new GetUserInfo(this);
		mListView = (ListView)this.findViewById(R.id.activity_class_album_listView);
		btnBack = (Button)this.findViewById(R.id.activity_class_album_btnBack);
		btnAdd = (Button)this.findViewById(R.id.activity_class_album_AddBtn);

		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		// 布局填充器---填充头部布局 添加相册按钮 布局
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popwin_class_album_add, null);
		popBtnCreate = (Button) view.findViewById(R.id.class_album_add_btnCreate);
		popBtnCancel = (Button) view.findViewById(R.id.class_album_add_btnCancel);

		popBtnCreate.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);

		// 弹出窗 相册 添加 按钮---窗口
		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// A background drawable lets setOutsideTouchable dismiss the popup on platform versions
		// that need a background for outside touches.
		popWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassAlbum_Entity classAlbum = (ClassAlbum_Entity)parent.getItemAtPosition(position);
				String classAlbumId = classAlbum.getId().toString();
				if(!TextUtils.isEmpty(classAlbumId)){
					Intent intent = new Intent(ClassAlbumList_Activity.this, ClassAlbumPhotosActivity.class);
					intent.putExtra("classAlbum_Id", classAlbumId);
					intent.putExtra("AlbumType", "classAlbum");
					intent.putExtra("classID", classID);
					// Request code 4. A returned "seccess" triggers a reload in onActivityResult.
					startActivityForResult(intent, 4);
				}else
					Toast.makeText(ClassAlbumList_Activity.this, "获取数据失败！", 
							Toast.LENGTH_SHORT).show();
			}
		});
		btnAdd.setEnabled(false);//先隐藏“新建相册”按钮，等后端查询到权限点教师类型后再显示
		btnAdd.setVisibility(View.GONE);
	}

	private void initData(){
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				String requestUrl = "";
		    	String action = "";
		    	String classifyName = "";
		    	String result = "";
				try{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassAlbumList_Activity.this));
		    		ClientKey.put("userId", userInfo.getId());
		    		ClientKey.put("classId", classID);
		    		// The key is added only for a non-empty id, so the server sees no student
		    		// filter otherwise.
		    		if(!TextUtils.isEmpty(mStudentId))
		    			ClientKey.put("mStudentId", mStudentId);
		    		classifyName = "Children";
		    		action = "getClassAlbumListAction";
		    		requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/GetClassAlbumList_1.ashx";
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
					if(TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else{
						if(result.equals("NONE_DATA"))
							handler.sendEmptyMessage(NONE_DATA);
						else{
							// Both the teacher type and the album list are parsed from the same
							// reply string.
							userType = ClassNoticeList_Service.getUserType(result);//获取当前用户的教师类型
							getAlbumList = ClassAlbumList_Service.getClassAlbumList(result);
							adapter =  new Class_AlbumList_Adapter(ClassAlbumList_Activity.this, getAlbumList,mListView);
							mListView.setAdapter(adapter);
							// Sent after getAlbumList and the adapter are set, so the handler
							// checks the new list and the new userType.
							handler.sendEmptyMessage(REFRESH_UI);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * Created on the main thread, so its messages run there and can change views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_UI:
				// The button is shown only when the server-reported teacher type passes
				// UserRight.isTchRole. Otherwise it stays hidden and disabled, as set up in
				// initUI.
				if(UserRight.isTchRole(userType)){//教师类型时，再显示添加相册按钮
					btnAdd.setVisibility(View.VISIBLE);//添加相册按钮
					btnAdd.setEnabled(true);//允许新建相册
				}
				// A successful reply that parses to zero albums still shows the "no albums" toast.
				if(getAlbumList.size() <= 0)
					Toast.makeText(ClassAlbumList_Activity.this, "无相册！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(ClassAlbumList_Activity.this, "无相册！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ClassAlbumList_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case CREATE_ALBUM:
				Toast.makeText(ClassAlbumList_Activity.this, "无相册！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_class_album_AddBtn://添加按钮
			// This is a separate check on the locally stored user type, made on every click, in
			// addition to the server role that made the button visible.
			if(userInfo.getUserType().equals("2")){
				if (popWin.isShowing()) {
					popWin.dismiss();
				} else {
					popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
			else Toast.makeText(ClassAlbumList_Activity.this,"对不起，您没有该权限",Toast.LENGTH_SHORT).show();
			break;
		case R.id.activity_class_album_btnBack://返回按钮
			finish();
			break;
		// The cancel button lives inside the popup, so when it is tapped the popup is showing and
		// this branch dismisses it.
		case R.id.class_album_add_btnCancel://取消按钮
			if (popWin.isShowing()) {
				popWin.dismiss();
			} else {
				popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.class_album_add_btnCreate://创建相册按钮
			if(userInfo.getUserType().equals("2")){
				intent = new Intent();
				intent.setClass(this, CreateClassAlbumActivity.class);
				intent.putExtra("classID", classID);
				// Request code 2. A returned "seccess" triggers a reload of the list.
				startActivityForResult(intent, 2);
				if (popWin.isShowing()) 
					popWin.dismiss();
			}
			else Toast.makeText(ClassAlbumList_Activity.this, "对不起，您没有该权限", 
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * @description 将sdcard中的照片添加到gallery
	 * @param file 照片文件
	 * **/
	private void addImageGallery(File file) {
        // Inserts a MediaStore row that points at the file's absolute path with a JPEG MIME type,
        // so the gallery can list the file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera case. When RESULT_OK arrives with no data intent, the photo is
		// expected at mCameraFilePath instead of a returned Uri.
		if (requestCode == 1) {
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            if (uri == null && data == null && resultCode == RESULT_OK) {
                File temp = new File(mCameraFilePath);
                //通知图库更新
                if (temp.exists()) {
                    addImageGallery(temp);
                    //扫描核心部分如下：
                     uri = Uri.fromFile(temp);  
                     sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));    
                     // Bimp.drr is reset to hold only this path before the preview opens with
                     // request code 3.
                     Bimp.drr.clear(); 
                     Bimp.drr.add(mCameraFilePath);
                     intent = new Intent(ClassAlbumList_Activity.this, SelectedImgPreviewActivity.class);
                     intent.putExtra("classID", classID);
                     startActivityForResult(intent, 3);
                }
            }
        }
		else if(requestCode == 2 && resultCode == 200){
			String result = data.getExtras().getString("result");
			if(result.equals("seccess")){
				initData();
			}
		}
		else if(requestCode == 3 && resultCode == 200){
			String result = data.getExtras().getString("result");
			if(result.equals("seccess")){
				initData();
			}
		}
		else if(requestCode == 4 && resultCode == 200){
			String result = data.getExtras().getString("result");
			if(result.equals("seccess")){
				initData();
			}
		}
		// The superclass is called after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
