/*
 * Previews the images whose paths are held in Bimp.drr, lets the user pick a class album, and
 * hands off to MtpUpImgActivity for the upload, passing the chosen album and class IDs. On
 * creation it copies the paths into its own list and registers each existing file with the media
 * store. It then starts two background requests: one fetches the upload server's port and one
 * fetches the class's album list for the spinner. Background work reports back through a single
 * Handler by message code, so UI changes happen on the main thread. It also holds a socket upload
 * routine that resumes from a server-reported offset and, once it succeeds, records the image on
 * the server.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.SelectedImgPreiewAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MtpUpImgActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择图片预览
 *
 */
public class SelectedImgPreviewActivity extends Activity {
	
	private Button btnBack, sendToUpLoad;
	private ProgressBar pb;
	private TextView txtPercent;
	/**
	 * Message codes for the handler below; each worker posts one of these instead of touching
	 * views itself.
	 */
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int IS_UPLOADING = 10;
	private static final int UPLOAD_SUCCESS = 20;
	private static final int UPLOAD_FALSE = 30;
	private static final int UPlOAD_SERVER_NORMAL = 40;
	private static final int UPlOAD_SERVER_ERROR = 50;
	private static final int SAVE_SUCCESS = 60;
	private static final int SAVE_FALSE = 70;
	private static final int SET_CURRENT_ALBUM = 99;
	private LinearLayout llayoutUp;
	private SelectedImgPreiewAdapter selectPreviewImgAdapter;
	private GridView gridView_ShowSelectedImg;
	private Spinner spinner_ChooserAlbum;
	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
	/**
	 * Backs the spinner adapter, so a spinner position indexes this list directly; it is replaced
	 * when the album list arrives.
	 */
	private List<ClassAlbum_Entity> getAlbumList = new ArrayList<ClassAlbum_Entity>();
	/**
	 * selectedAlbumID is set only by the spinner listener and is what both the upload hand-off and
	 * saveImgData send to the server.
	 */
	private String selectedAlbumID = "", classID = "";
	private MyTask mTask;
	/**
	 * Stays 0 until getUpLoadPort receives a numeric reply.
	 */
	private int UPloadServerPort;
	private UploadLogService logService = null;// 日志操作类
	/**
	 * Sent by saveImgData as the stored image's name; nothing shown assigns it, so it stays empty
	 * unless set elsewhere.
	 */
	private String fileName = "";
	/**
	 * 当前所选择的相册ID
	 */
	private String current_album_id = "";
	/**
	 * 当前登录用户数据信息
	 */
	private GetUserInfo userInfo = null;
	/**
	 * 所选图片列表
	 */
	private List<String> imgList = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_img_preview);
		
		ExitApplication.getInstance().addActivity(this);
		
		// A separate list, so later changes to Bimp.drr do not alter what the grid shows.
		imgList = new ArrayList<String>();
		classID = getIntent().getStringExtra("classID");
		current_album_id = getIntent().getStringExtra("current_album_id");
		for (int i = 0; i < Bimp.drr.size(); i++) {
			File f = new  File(Bimp.drr.get(i));
			// Only files still on disk are registered with the media store, but every path is
			// added to the preview list either way.
			if (f.exists()) {
				//更新媒体库
				addImageGallery(f);
			}
			imgList.add(new String(Bimp.drr.get(i)));
		}
		
		userInfo = new GetUserInfo(SelectedImgPreviewActivity.this);
		logService = new UploadLogService(SelectedImgPreviewActivity.this);
		//查询上传服务器的端口
		getUpLoadPort();
		mTask = new MyTask();
		mTask.execute();
		
		llayoutUp = (LinearLayout)findViewById(R.id.llayoutUp);
		txtPercent = (TextView)findViewById(R.id.txtPercent); 
		pb = (ProgressBar)findViewById(R.id.pb);
		// The progress row starts hidden; nothing here makes it visible again.
		llayoutUp.setVisibility(View.GONE);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		sendToUpLoad = (Button)findViewById(R.id.btnToUpLoad);
		spinner_ChooserAlbum = (Spinner)findViewById(R.id.activity_selected_img_preview_spinnerUploadAlbum);
		gridView_ShowSelectedImg = (GridView)findViewById(R.id.activity_selected_img_preview_gridViewUpload);
		
		//显示等待被上传的图片
		selectPreviewImgAdapter = new SelectedImgPreiewAdapter(SelectedImgPreviewActivity.this, imgList);
		gridView_ShowSelectedImg.setAdapter(selectPreviewImgAdapter);
		
		//发送到上传服务器
		sendToUpLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectedImgPreviewActivity.this, MtpUpImgActivity.class);
				intent.putExtra("current_album_id", selectedAlbumID);
				intent.putExtra("selectedAlbumName", "");
				intent.putExtra("classID", classID);
				// Request code 3 is matched in onActivityResult, where a 200 result closes this
				// screen as well.
				SelectedImgPreviewActivity.this.startActivityForResult(intent, 3);
			}
		});
		
		//返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectedImgPreviewActivity.this.finishThisActivity();
			}
		});
		
		//下拉相册列表事件
		spinner_ChooserAlbum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Whatever the spinner shows becomes the target album, including the position
				// chosen by SET_CURRENT_ALBUM after loading.
				selectedAlbumID = getAlbumList.get(position).getId();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/*获取班级相册列表*/
	class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String...params) {
			String result = "";
			try {
				//请求服务器获取数据
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SelectedImgPreviewActivity.this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("userType", userInfo.getUserType());
				ClientKey.put("classId", classID);
				String classifyName = "Children";
				String action = "getClassAlbumListAction";
				String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/MyClass/GetClassAlbumList_1.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty result covers both a failed request and an exception in doInBackground,
				// since result starts as "".
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(SERVER_ERROR);//服务器错误
				} else if (result.equals("NONE_DATA")) {
					handler.sendEmptyMessage(NONE_DATA);//没有数据
				} else {
					getAlbumList = ClassAlbumList_Service.getClassAlbumList(result);
					spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(
							SelectedImgPreviewActivity.this,
							android.R.layout.simple_spinner_item, getAlbumList);
					spinnerAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The adapter is set before SET_CURRENT_ALBUM is posted, so when the handler
					// later runs on the main thread the spinner already holds the albums it
					// searches.
					spinner_ChooserAlbum.setAdapter(spinnerAdapter);
					//设置当前选择的相册
					handler.sendEmptyMessage(SET_CURRENT_ALBUM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询上传服务器的端口
	 */
	private void getUpLoadPort(){
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String...params) {
				String result = "";
				try {
					//请求服务器获取数据
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SelectedImgPreviewActivity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (!TextUtils.isEmpty(result)) {
						String portText = result.toString().trim();
						// Only an all-digit reply is accepted; for example a trimmed reply of
						// "8090" sets the port to 8090 and posts UPlOAD_SERVER_NORMAL, while any
						// text or an empty reply posts UPlOAD_SERVER_ERROR.
						if(CheckTelNumber.isNumeric(portText)){
							UPloadServerPort = Integer.parseInt(portText);
							handler.sendEmptyMessage(UPlOAD_SERVER_NORMAL);//上传服务器正常
						}else{
							handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);//上传服务器未开启
						}
					}else{
						handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);//上传服务器未开启
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * Streams one file to the upload server over a raw socket on a worker thread. It sends a
	 * one-line header, reads one reply line, resumes at the offset that reply gives, and posts
	 * progress for every buffer written.
	 */
	private void upFile(final File uploadFile, final String fileName) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					pb.setMax((int) uploadFile.length());
					// A stored ID means an earlier attempt was registered with the server; a null
					// ID marks a first upload.
					String souceid = logService.getBindId(uploadFile);//获取该文件的详细信息
					// The header is a single line of semicolon-separated key=value pairs ending in
					// CRLF, for example
					// Content-Length=204800;filename=...;classid=...;newname=...;sourceid=.
					String head = new StringBuilder()
							.append("Content-Length=")
							.append(uploadFile.length())
							.append(";filename=")
							.append(URLTools.enCodeURL(uploadFile.getName()))
							.append(";classid=").append(classID)
							.append(";newname=").append(fileName)
							.append(";sourceid=")
							.append(souceid == null ? "" : souceid).append("\r\n").toString();
					socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					
					PushbackInputStream inStream = new PushbackInputStream(
							socket.getInputStream());
					String response = StreamTool.readLine(inStream);
					// The reply is expected as two key=value pairs; the text after the first "="
					// of item 0 is the server's ID for the file, and of item 1 the byte offset
					// already received.
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0]
							.indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					if (souceid == null) {// 如果sourceid不存在,则表示这个文件是第一次上传
						logService.save(responseid, uploadFile);//保存这个文件的详细信息
					}
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					// Resuming: with an offset of 2048 the read starts at byte 2048 and the
					// counter starts at 2048, so progress covers the whole file and not just this
					// session.
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int length = Integer.valueOf(position);
					int len;
					// Each chunk of up to 1024 bytes posts one IS_UPLOADING message carrying the
					// running byte total.
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);
						msg.getData().putString("file_name", fileName);
						msg.getData().putString("class_id", classID);
						msg.getData().putString("file_path", uploadFile.getAbsolutePath());
						msg.what = IS_UPLOADING;
						handler.sendMessage(msg);
					}
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// Success is declared only when the bytes counted equal the file length; the
					// stored log entry is then removed so a later upload starts fresh, and
					// UPLOAD_SUCCESS leads on to saveImgData.
					if (length == uploadFile.length()) {
						logService.delete(uploadFile);
						handler.sendEmptyMessage(UPLOAD_SUCCESS);//上传成功
					}
					Thread.sleep(100);
				} catch (Exception e) {
					// Any exception, including a malformed reply line, becomes UPLOAD_FALSE and
					// keeps the log entry so the next attempt can resume.
					Message msg = new Message();
					msg.getData().putString("file_path", uploadFile.getAbsolutePath());
					msg.what = UPLOAD_FALSE;//上传失败
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					// The streams may already be closed on the success path; closing them again
					// here covers the paths where an exception skipped those calls.
					try {
						if (fileOutStream != null) fileOutStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (socket != null) socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 将上传图片的相关信息保存至数据库
	 */
	private void saveImgData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String...params) {
				String result = "";
				try {
					//请求服务器获取数据
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SelectedImgPreviewActivity.this));
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("fileName", fileName);
					ClientKey.put("classID", classID);
					ClientKey.put("albumID", selectedAlbumID);
					String classifyName = "Children";
					String action = "saveUpLoadImgToDB";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/MyClass/GetClassAlbumList_1.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// result is never null, as doInBackground returns "" on failure, so any reply
					// other than exactly "success" counts as a failed save.
					if (result.equals("success")) {//保存成功
						handler.sendEmptyMessage(SAVE_SUCCESS);
					}else{
						handler.sendEmptyMessage(SAVE_FALSE);//保存失败
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}	
	
	/**
	 * 按键 判断是否按的是返回键,起到后退的作用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 起到返回上次页面(activity)的作用 */
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A back press with no auto-repeat closes the screen with result 200 through
			// finishThisActivity.
			finishThisActivity();
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key press intercepted here returns result 200 to the caller, the same as the
		// back button in the layout.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return false;
	}
	
	/**
	 * 返回上次页面
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		// Callers see 200 with the "result" extra; finish() alone, used on SAVE_FALSE, leaves the
		// default canceled result instead.
		this.setResult(200, intent);
		this.finish();
	}
	
	/**
	 * Built when the activity is constructed on the main thread, so every callback here runs there
	 * and may update views, even for messages posted from the upload thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SelectedImgPreviewActivity.this, imgList.size() + ":" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_SUCCESS: // 上传成功
				txtPercent.setText("上传成功！");
				pb.setProgress(pb.getMax());
				saveImgData();
				break;
			case IS_UPLOADING: // 已经上传的数据
				int length = msg.getData().getInt("size");
				pb.setProgress(length);
				// Percent is the progress divided by the max, truncated; for example 51200 of
				// 204800 bytes gives 0.25, shown as "25 %".
				float num = (float) pb.getProgress() / (float) pb.getMax();
				int result = (int) (num * 100); // 计算进度
				txtPercent.setText(result + " %");
				break;
			case UPlOAD_SERVER_ERROR: // 上传服务器未开启
				Toast.makeText(SelectedImgPreviewActivity.this, "上传服务器未开启！", Toast.LENGTH_SHORT).show();
				break;
			case UPlOAD_SERVER_NORMAL: // 上传服务器正常
				Log.i("EEEE", "服务器端口正常："+UPloadServerPort);
				break;
			case UPLOAD_FALSE: // 上传失败
				txtPercent.setText("上传失败！");
				Toast.makeText(SelectedImgPreviewActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:// 服务器错误
				Toast.makeText(SelectedImgPreviewActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:// 无相册
				Toast.makeText(SelectedImgPreviewActivity.this, "无相册！请先创建相册！", Toast.LENGTH_SHORT).show();
				break;
			case SAVE_SUCCESS:// 保存成功
				SelectedImgPreviewActivity.this.finishThisActivity();
				break;
			case SAVE_FALSE:// 保存失败
				// A failed save closes the screen without setting 200, so the caller can tell it
				// apart from success.
				SelectedImgPreviewActivity.this.finish();
				break;
			case SET_CURRENT_ALBUM://设置当前所选相册
				// Selects the spinner row whose ID matches the album passed in the intent; with no
				// match the spinner keeps its default first row, which still sets selectedAlbumID
				// through the listener.
				if(getAlbumList!=null){
					for (int i = 0; i < getAlbumList.size(); i++) {
						if(current_album_id.equals(getAlbumList.get(i).getId())){
							spinner_ChooserAlbum.setSelection(i);
							break;
						}
					}
				}
				break;
			default:
				break;
			}

			return false;
		}
	});
	
	@Override
    protected void onRestart() {
        Log.i("BBBB", "SelectedImgPreviewActivity-----onRestart");
        super.onRestart();
    }
	
	/**
	 * 更新媒体库
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Looks up any media store row already holding this path, so that repeated visits do not
		// insert duplicate rows for the same file.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) cursor.close();
		if (!exists) {
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		Uri uri = Uri.fromFile(file);
		// The scan broadcast runs whether or not a row was inserted, letting the scanner refresh
		// the file's metadata.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
	
	/**
	 * 接收返回到本activity的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the MtpUpImgActivity hand-off uses code 3; its 200 result is passed back up so both
		// screens close together.
		if(requestCode==3){
			if(resultCode==200){
				SelectedImgPreviewActivity.this.finishThisActivity();
			}
		}
	}
	
	/**
	 * 选择上传图片来源
	 * 
	 */
	public class ChooceImgPopWindows extends PopupWindow implements View.OnClickListener{

		/**
		 * A full-screen popup anchored at the bottom, with a fade on the whole view and a slide-in
		 * on the inner panel. Of the three buttons it wires, only cancel has an action, which
		 * dismisses the window.
		 */
		public ChooceImgPopWindows(Context context, View parent) {
			View view = View.inflate(context, R.layout.choose_img_popwin, null);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popwin = (LinearLayout) view.findViewById(R.id.choose_img_popwin_ll_popup);
			ll_popwin.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background is what lets older PopupWindow versions dismiss on outside
			// touches and the back key.
			setBackgroundDrawable(new BitmapDrawable(null, ""));
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown from the constructor, so creating an instance both builds and displays the
			// popup.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view.findViewById(R.id.choose_img_popwin_camera);
			Button btnAlbum = (Button) view.findViewById(R.id.choose_img_popwin_photo);
			Button btnCancel = (Button) view.findViewById(R.id.choose_img_popwin_cancel);
			btnCamera.setOnClickListener(this);
			btnAlbum.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choose_img_popwin_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

}
