/*
 * Lets the user move a set of photos into another album. onCreate reads the current album, album
 * type, class and the joined photo IDs from the launching Intent. initData then posts a
 * getWitchAlbumList request in the background and fills the list with the returned albums. Tapping
 * an album opens a confirmation dialog, and confirming posts moveMultiPhotos with the target album
 * ID and the joined IDs. Background results reach the UI as message codes sent to handler, and a
 * successful move closes the screen with result code 200.
 */
package com.es.es_edu.ui.me;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.Class_AlbumList_Adapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 转移当前图片到指定相册
 */
public class MovePhotosActivity extends Activity {

	/**
	 * These values are used only as handler message codes, so they matter only in being distinct
	 * from one another.
	 */
	private static final int MOVE_SUCCESS = 600;	
	private static final int SERVER_ERROR = 500;
	private static final int SERVER_NO_DATA = 400;
	private static final int MOVE_FALSE = 700;
	
	private Button btnBack;
	private ListView listView;
	private Class_AlbumList_Adapter adapter;
	
	/**当前相册ID*/
	private String albumID = "";
	/**当前相册类型*/
	private String albumType = "";
	/**班级ID*/
	private String classID = "";
	/**获取点击图片看的ID拼接字符串*/
	private String selectedIds = "";
	
	/**
	 * initData replaces this list with the parsed reply, while SERVER_NO_DATA empties it in place
	 * so that the existing adapter sees the change.
	 */
	private List<ClassAlbum_Entity> albumList = new ArrayList<ClassAlbum_Entity>();
	private GetUserInfo userInfo;
	
	/**
	 * The handler is created while the activity is constructed, so its messages are handled on the
	 * main thread, where toasts and adapter updates may run.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case SERVER_ERROR:
				Toast.makeText(MovePhotosActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NO_DATA:
				// The size check keeps a null adapter from being touched: on a first load that
				// answers NONE_DATA, albumList is still the empty initial list and no adapter has
				// been created yet.
				if(albumList.size() > 0){
					albumList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MovePhotosActivity.this, "无相册！", Toast.LENGTH_SHORT).show();
				break;
			case MOVE_SUCCESS:
				Toast.makeText(MovePhotosActivity.this, "转移成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case MOVE_FALSE:
				Toast.makeText(MovePhotosActivity.this, "转移失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_photos);
		ExitApplication.getInstance().addActivity(this);
		
		// These extras are passed unchanged into the request bodies; selectedIds is sent as one
		// joined string.
		albumID = getIntent().getStringExtra("albumID");
		albumType = getIntent().getStringExtra("AlbumType");
		classID = getIntent().getStringExtra("classID");
		selectedIds = getIntent().getStringExtra("selectedIds");
		userInfo = new GetUserInfo(MovePhotosActivity.this);
		
		// initUI must run first, because onPostExecute in initData attaches the adapter to
		// listView.
		initUI();
		initData();
	}
	
	private void initUI(){
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listViewAlbum);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row's entity comes from the adapter; its trimmed title is shown in the
				// dialog, and its trimmed id becomes the move target.
				ClassAlbum_Entity temp = (ClassAlbum_Entity) parent.getItemAtPosition(position);
				String tempID = temp.getId().toString().trim();
				String tempName = temp.getTitle().toString().trim();
				isMove(tempID, tempName);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	private void initData(){
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The result stays empty when building or sending the request fails, and
				// onPostExecute reports that as a server error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MovePhotosActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("albumType", albumType);
					ClientKey.put("classID", classID);

					String classifyName = "Children";
					String action = "getWitchAlbumList";
					
					Log.i("AAAA", "userId" + userInfo.getId());
					Log.i("AAAA", "loginName" + userInfo.getLoginName());
					Log.i("AAAA", "userType" + userInfo.getUserType());
					Log.i("AAAA", "albumType" + albumType);
					Log.i("AAAA", "classID" + classID);

					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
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
					// There are three outcomes: an empty reply or "NONE_ACTION" gives
					// SERVER_ERROR, "NONE_DATA" gives SERVER_NO_DATA, and anything else is parsed
					// as the album list and bound through a new adapter.
					if (!TextUtils.isEmpty(result) && !result.equals("NONE_ACTION")) {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							albumList = ClassAlbumList_Service
									.getClassAlbumList(result);
							adapter = new Class_AlbumList_Adapter(
									MovePhotosActivity.this, albumList,
									listView);
							listView.setAdapter(adapter);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * Nothing is sent until the positive button is pressed; cancel only dismisses the dialog.
	 */
	private void isMove(final String targetAlubmID,String targetAlbumName){
		AlertDialog.Builder builder = new AlertDialog.Builder(MovePhotosActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage("移至  " + targetAlbumName);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						configMove(targetAlubmID);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	private void configMove(final String targetAlubmID){
		Log.i("AAAA", selectedIds);
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MovePhotosActivity.this));
					ClientKey.put("targetAlbumID", targetAlubmID);
					ClientKey.put("selectedIDs", selectedIds);
					String classifyName = "Children";
					String action = "moveMultiPhotos";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
					result = NetUtils.PostDataToServer(requestUrl,action,ClientKey,classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact reply "success" counts as a move. An empty result from a failed
				// request falls to MOVE_FALSE, and the screen stays open so the user can retry.
				if(result.equals("success")){
					handler.sendEmptyMessage(MOVE_SUCCESS);
				}else{
					handler.sendEmptyMessage(MOVE_FALSE);
				}
			}
		}.execute();
	}	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared Bimp.selected list and closes with result 200 before the default
		// key handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (Bimp.selected.size() > 0) {
				Bimp.selected.clear();
			}
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * The back key and a successful move both close through here with result code 200 and a
	 * "result" extra, whereas btnBack calls finish() directly and sets no result.
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(200, intent);
		this.finish();
	}
}
