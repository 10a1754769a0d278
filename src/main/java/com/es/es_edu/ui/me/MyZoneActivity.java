/*
 * Personal-space screen: shows the user name, a cached head image, an album list fetched from the
 * server, and buttons for diary, net disk, the error-exam list (students only) and an add-album
 * popup. One Intent field is reused for every navigation, so extras put for an album click remain
 * on later launches. When the create-album, preview or album screen reports "seccess", initData
 * refetches the list. A camera result stages the photo path in Bimp.drr and opens
 * MySelectedImgPreActivity.
 */
package com.es.es_edu.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.Class_AlbumList_Adapter;
import com.es.es_edu.customview.CircleImageView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.mydiary.MyZoneDiaryActivity;
import com.es.es_edu.ui.myclass.ClassAlbumPhotosActivity;
import com.es.es_edu.ui.netdisk.MyNetDiskActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能说明：个人空间ACTIVITY<BR>
 */
@SuppressLint("HandlerLeak")
public class MyZoneActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private Button btnAdd;
	private TextView txtUserName;
	private CircleImageView cHeadImg;

	private Button btnAlbum;
	private Button btnDiary;
	private Button btnNetDisk;
	private Button btnErrorExam;
	
	private ListView listViewAlbum;
	
	/**
	 * Shared by every navigation below; setClass changes the target but earlier extras stay.
	 */
	private Intent intent = new Intent();
	/**
	 * Replaced along with a new adapter on each successful fetch; the NONE_DATA handler clears it
	 * in place.
	 */
	private List<ClassAlbum_Entity> dataList = new ArrayList<ClassAlbum_Entity>();
	/** 适配器 */

	private Class_AlbumList_Adapter adapter;
	/** 用户信息 */
	private GetUserInfo userInfo = null;
	/**
	 * Trimmed copy of the user type; "3" marks a student.
	 */
	private String userType="";
	
	private boolean isStudent=false;
	
	private LayoutInflater inflater;
	/**
	 * Built once in initUI and toggled by the add button and the popup's cancel button.
	 */
	private PopupWindow popWin;
	private Button popBtnCreate;
	private Button popBtnCancel;
	
    /**请求 创建相册界面**/
 	private static final int CREATE_ALBUM_REQUEST = 2;
	/**请求 完成拍照**/
	private static final int TAKE_PHOTO_REQUEST = 1;
	/**请求 预览选择的图片**/
	private static final int SELECT_PREVIEW_REQUEST = 3;
	/**请求 进入相册**/
	private static final int CLICK_ALBUM_REQUEST = 4;
	/**记录 拍摄照片的文件路径**/
	private String mCameraFilePath;

	/** 没有数据 */
	private static final int NONE_DATA = 300;
	/** 服务器出错 */
	private static final int SERVER_ERROR = 500;
	/**是否有相册**/
	private String isHasAlbum="false";

	/**
	 * Created on the main thread with the activity, so the fetch can post results here to update
	 * views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case NONE_DATA:
					isHasAlbum="false";
					/**清空已显示的相册列表**/
					if (dataList.size() > 0) {
						dataList.clear();
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(MyZoneActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
					break;
				case SERVER_ERROR:
					Toast.makeText(MyZoneActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					// A server error also closes the screen.
					finish();
					break;
				default:
					break;
			}
			return false;
		}
	});
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_zone);
	    ExitApplication.getInstance().addActivity(this);
	    
	    userInfo = new GetUserInfo(this);
    	// Read before initUI, which uses it to decide whether the error-exam button is shown.
    	userType = userInfo.getUserType().trim();
    	
    	initUI();
  }
  
  	/** 初始化界面 **/
	private void initUI() {
		btnBack = (Button) findViewById(R.id.btnBack);//返回按钮
		btnAdd = (Button) findViewById(R.id.addBtn);//相册加号按钮
		txtUserName = (TextView) findViewById(R.id.txtUserName);//用户名称
		
		btnAlbum = (Button) findViewById(R.id.btnAlbum);//留念相册按钮
		btnDiary = (Button) findViewById(R.id.btnDiary);//日记按钮
		btnNetDisk = (Button) findViewById(R.id.btnNetDisk);//网盘按钮
		btnErrorExam=(Button) findViewById(R.id.btnErrorExam);//错题库按钮

		listViewAlbum = (ListView) findViewById(R.id.listViewAlbum);//展示留念相册数据的ListView
		cHeadImg= (CircleImageView)findViewById(R.id.imgHead);//用户头像
		
		// Only user type "3" shows and enables the error-exam button.
		if(userType.equals("3"))//若是学生则有错题库按钮
		{
			btnErrorExam.setEnabled(true);
			btnErrorExam.setVisibility(View.VISIBLE);
			isStudent=true;
		}else
		{
			btnErrorExam.setEnabled(false);
			btnErrorExam.setVisibility(View.GONE);
			isStudent=false;
		}

		/** 默认数据 */
		initData();
		/** 绑定事件 */
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnDiary.setOnClickListener(this);
		btnNetDisk.setOnClickListener(this);
		btnErrorExam.setOnClickListener(this);
		
		// Opens the tapped album with request 4 so a "seccess" result refetches; an empty album id
		// is treated as a server error, which also closes this screen.
		listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				/**获取相册信息**/
				ClassAlbum_Entity temp = (ClassAlbum_Entity) parent.getItemAtPosition(position);
				/**相册编号**/
				String classAlbumId = temp.getId();
				if(!TextUtils.isEmpty(classAlbumId)){
					intent.putExtra("classAlbum_Id", classAlbumId);//相册编号
					intent.putExtra("AlbumType", "personAlbum");//留念相册
					intent.putExtra("classID", "");
					intent.setClass(MyZoneActivity.this, ClassAlbumPhotosActivity.class);
					MyZoneActivity.this.startActivityForResult(intent, CLICK_ALBUM_REQUEST);
				}else{
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		});
		try {
			/**设置用户名称**/	
			txtUserName.setText(userInfo.getName());
			/**查询是否有用户头像，有则设置，没有则不处理**/
			String path = AppFilePath.HeadImgDir(this);
			// Creates the head-image folder when missing, then loads head.jpg from it; a null
			// bitmap leaves the view's default image.
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			Bitmap bm = FileUtils.returnBm(path + "head.jpg");
			if (bm != null) {
				cHeadImg.setImageBitmap(bm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**初始化 创建相册PopupWindow**/
		inflater=LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.popwin_class_album_add, null);
		popBtnCreate=(Button)view.findViewById(R.id.class_album_add_btnCreate);
		popBtnCancel=(Button)view.findViewById(R.id.class_album_add_btnCancel);
		popBtnCreate.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);
		
		// Full-screen popup; it is made focusable and outside-touchable just below.
		popWin=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
		popWin.setBackgroundDrawable(new BitmapDrawable(null,""));
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);
	}

	/********************************* 数据操作 ********************************/

	/**
	 * 数据初始化<BR>
	 */
	private void initData() {
		// Same album-list request as the preview screen; "" from a failed request counts as a
		// server error.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {

					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyZoneActivity.this));
					ClientKey.put("userId", userInfo.getId());
		    		ClientKey.put("loginName", userInfo.getLoginName());
		    		ClientKey.put("userType", userInfo.getUserType());
					
					String classifyName = "Children";
					String action = "getMyAlbumListInfo";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/MyAlbum.ashx";

					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						isHasAlbum="false";
						handler.sendEmptyMessage(SERVER_ERROR);
						return;
					}
					if (result.equals("NONE_DATA")) {
						isHasAlbum="false";
						handler.sendEmptyMessage(NONE_DATA);
						return;
					}
					isHasAlbum="true";
					
					// A fresh list and adapter on every fetch keep the handler's clear working on
					// the list the current adapter holds.
					dataList = ClassAlbumList_Service.getClassAlbumList(result);
					adapter = new Class_AlbumList_Adapter(MyZoneActivity.this, dataList, listViewAlbum);
					listViewAlbum.setAdapter(adapter);

				} catch (Exception e) {
					// A parse failure is handled like a server error, which closes the screen.
					e.printStackTrace();
					isHasAlbum="false";
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	// 3、事件绑定
		@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.class_album_add_btnCancel:
			   // The cancel button sits inside the popup, so it is only clickable while the popup
			   // shows and the dismiss branch is the one taken.
			   if(popWin.isShowing()){
				   popWin.dismiss();
			   }else{
				   popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			   }
			   break;
		   case R.id.class_album_add_btnCreate:
			   // The create screen is started before the popup is dismissed; its result reaches
			   // onActivityResult under CREATE_ALBUM_REQUEST.
			   intent.setClass(MyZoneActivity.this, CreateMyAlbumActivity.class);
			   startActivityForResult(intent,CREATE_ALBUM_REQUEST);
			   if(popWin.isShowing()){
				   popWin.dismiss();
			   }
			   break;
			case R.id.addBtn:
				if(popWin.isShowing()){
					  popWin.dismiss();
				  }else{
					  popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				  }
				break;
			case R.id.btnBack:
					finish();
				break;
			case R.id.btnDiary:
				intent.setClass(MyZoneActivity.this, MyZoneDiaryActivity.class);
				MyZoneActivity.this.startActivity(intent);
				break; 
			case R.id.btnNetDisk:
				intent.setClass(MyZoneActivity.this, MyNetDiskActivity.class);
				MyZoneActivity.this.startActivity(intent);
				break;
			case R.id.btnErrorExam:
				// Redundant with the button being disabled and hidden for non-students, but keeps
				// the launch tied to isStudent.
				if(isStudent)
				{
					intent.setClass(MyZoneActivity.this, MyErExmListActivity.class);
					MyZoneActivity.this.startActivity(intent);
				}
				break;
			 	
			default:
				break;
		}
	}

		@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			if (requestCode == TAKE_PHOTO_REQUEST) {
				if (resultCode == Activity.RESULT_OK) {
					/**处理拍照回调**/
					Uri uriData = (data != null && resultCode == Activity.RESULT_OK ? data.getData() : null);
					if (uriData == null && data == null && resultCode == Activity.RESULT_OK) {
						File cameraFile = new File(mCameraFilePath);
						if (cameraFile.exists()) {
							addImageGallery(cameraFile);
							
							Uri currentImageURI=Uri.fromFile(cameraFile);
							MyZoneActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,currentImageURI));
							
                           /** 跳入第一个传照片的界面 **/
							Log.i("DDDD", "mCameraFilePath:" + mCameraFilePath);
							// Bimp.drr is the list MySelectedImgPreActivity reads in onCreate, so
							// it is reset to this single photo before that screen starts.
							Bimp.drr.clear();
							Bimp.drr.add(mCameraFilePath);
					       intent.setClass(MyZoneActivity.this, MySelectedImgPreActivity.class);
					       MyZoneActivity.this.startActivityForResult(intent, SELECT_PREVIEW_REQUEST);
						}
					}
				}
				
			} else if (requestCode == CREATE_ALBUM_REQUEST && resultCode == CreateMyAlbumActivity.RESULT_CODE) {
				// "seccess" is the spelling set by finishThisActivity in the preview screen; only
				// that exact string triggers a refetch.
				String result = data.getExtras().getString("result");
				if (result.equals("seccess")) {
					initData();
				}
			} else if (requestCode == SELECT_PREVIEW_REQUEST  && resultCode == 200) {
				String result = data.getExtras().getString("result");
				if (result.equals("seccess")) {
					initData();
				}
			}else if(requestCode == CLICK_ALBUM_REQUEST  && resultCode == 200){
				
				String result = data.getExtras().getString("result");
				if (result.equals("seccess")) {
					initData();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	
		//将图片添加到Gallery
		private void addImageGallery(File file) {
			// Unlike the preview screen's version, this inserts without first checking for an
			// existing row with the same path.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}
