/*
 * Shows and replaces the user's avatar. On start it decodes head.jpg from the head-image
 * directory; if that fails it asks the server for the avatar URL and downloads it on a separate
 * thread. The user picks an album image (request 1) or takes a photo (request 2), and either is
 * sent to the system crop activity (request 3), whose 150x150 bitmap becomes bmHeadImg. Saving
 * writes that bitmap over head.jpg, compresses it and uploads it with MyTask. Results reach the UI
 * as messages to the shared handler, and leaving always goes through finishThisActivity.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.customview.CircleImageView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ChangeHeadImgActivity extends Activity implements View.OnClickListener{
	private CircleImageView circleView;
	/**
	 * Set only by a successful crop result; saveImg shows "choose a picture first" while it is
	 * null.
	 */
	private Bitmap bmHeadImg = null;
	
	private Button btnBack;
	private Button btnSave;
	private Button btnOpenAlbum;//从相册中打开
	private Button btnTakePhoto;//开启相机拍照
	private TextView txtViewPercent;//上传进度
	/**
	 * Head-image directory path, used by concatenating "head.jpg" directly, so it is expected to
	 * end with a separator.
	 */
	private String path;//图片存放路径，剪切后的图片路径
	private static final int GET_HEAD_IMG_SUCCESS = 700;
	private static final int UP_SUCCESS = 300;//上传成功的消息
	private static final int UP_FALSE = 400;//上传失败的消息
	private static final int SERVER_ERROR = 500;//服务器错误的消息
	private static final int SERVER_NONE_DATA = 600;//从服务器中得到的为空的消息
	
	/**
	 * Result code returned to the caller by finishThisActivity, whether or not an upload happened.
	 */
	public static final int RESULT_CODE = 100;//返回码
	
	private String tempBasePath = "";//暂时的文件存放路径--用于存放相机拍照返回的图片
	private String mCameraFilePath = "";//相机拍照返回的图片的存放路径
	private File comFile;//压缩图片目录
	/**
	 * Shared between the DownSaveImg thread, which sets it, and the handler, which reads it to
	 * decide whether to start a download or display the downloaded file.
	 */
	boolean finished = false;//下载完成标识
	
	private GetUserInfo userInfo = null;
	private MyTask mTask = null;
	/**
	 * Bitmap decoded from head.jpg, kept so onDestroy can recycle it.
	 */
	private Bitmap bm = null;

	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_head_img);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		initUI();
	}

	private void initUI() {
		circleView = (CircleImageView) findViewById(R.id.img_head);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.BtnSave);
		btnOpenAlbum = (Button) findViewById(R.id.btnOpenAlbum);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		txtViewPercent = (TextView) findViewById(R.id.txtPercent);
		
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnOpenAlbum.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		
		path = AppFilePath.HeadImgDir(this);
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		//得到本地的头像
		bm = BitmapFactory.decodeFile(path + "head.jpg");
		if(bm != null){
			circleView.setImageBitmap(bm);
		}else{
			//得到服务器上的头像
			getServerHeadImg();
		}
		
		// Camera shots go to a "tempImg" folder at the external storage root; finishThisActivity
		// tries to delete that folder.
		tempBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator + "tempImg" + File.separator;
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	/**得到服务器上的头像**/
	private void getServerHeadImg() {
		// The server reply is treated as the avatar URL unless it is empty (SERVER_ERROR),
		// "NONE_DATA" or "head_img_empty" (only logged).
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChangeHeadImgActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					String classifyName = "Children";
					String action = "getPersonHeadImg"; 
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/UserInfo.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NONE_DATA);
					}else if(result.equals("head_img_empty")){//未设置图片
						Log.e("EEEE", "未设置头像");
					} else {
						// The URL travels in msg.obj to the handler, which hands it to
						// DownSaveImg.
						Message msg = new Message();
						msg.what = GET_HEAD_IMG_SUCCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	
	private void saveImg(){
		if(bmHeadImg != null){
			// head.jpg must be written first, because the compressor reads from that path.
			setPicToView(bmHeadImg);
			//对本地文件的上传
			String uploadFilepath = AppFilePath.HeadImgDir(this) + "head.jpg";
			try {
				comFile = new File(ImgCompressTools.compressDir);
				if(!comFile.exists()){
					comFile.mkdirs();
				}
				//压缩图片,返回一个file
				File upLoadFile = ImgCompressTools.scal(uploadFilepath, ImgCompressTools.compressDir);
				if(upLoadFile.exists()){
					// Text after the last dot of the local path, so "head.jpg" gives "jpg", sent
					// to the server as the extension query value.
					String extension = uploadFilepath.substring(uploadFilepath.lastIndexOf(".") + 1, uploadFilepath.length());
					String url = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/UploadHeadImg.ashx" 
							+"?extension="+extension + "&userid=" +userInfo.getId() + "&loginname=" + userInfo.getLoginName();
					Log.i("EEEE", "url:" + url);
					mTask = new MyTask();
					// MyTask expects the file path first and the upload URL second.
					mTask.execute(upLoadFile.getAbsolutePath(), url);
				}else{
					Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		
		case R.id.BtnSave://保存头像
				saveImg();
			break;
		case R.id.btnBack://退出
				finishThisActivity();
			break;
		
		case R.id.btnOpenAlbum://打开相册
			intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, 1);
			break;
		case R.id.btnTakePhoto://拍照
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			File photoDir = new File(tempBasePath);
			if(!photoDir.exists()){
				photoDir.mkdirs();
			}
			
			// A timestamped name such as 1700000000000.jpg keeps each capture in a new file.
			mCameraFilePath = tempBasePath + System.currentTimeMillis() + ".jpg";
			Log.i("DDDD", mCameraFilePath);
			// With EXTRA_OUTPUT the camera writes the photo to this file, so the path is kept in a
			// field for onActivityResult rather than read from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Log.i("FFFF", "mCameraFilePath:"+mCameraFilePath);
				// Crops the file the camera was told to write, using the path saved before the
				// camera started.
				cropPhoto(Uri.fromFile(new File(mCameraFilePath)));
			}
			break;
		case 3:
			//取出剪切后的图片
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
                bmHeadImg = extras.getParcelable("data");
                if (bmHeadImg != null) {
                	circleView.setImageBitmap(bmHeadImg);
                }
            }
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**剪下图片**/
	public void cropPhoto(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 150x150 pixels and returned inline as a
		// bitmap instead of being saved to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * save the picture data
	 * @param bm
	 */
	private void setPicToView(Bitmap bm) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path + "head.jpg");
			// JPEG quality 80 out of 100; this overwrites any existing head.jpg.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}
	
	//上传图片的异步任务
	private class MyTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String filePath = params[0];
			String httpUrl = params[1];
			int bytes = 0;
			byte[] buf = new byte[1024];
			String status = "false";
			try {
				InputStream in =  new FileInputStream(new File(filePath));
				URL url = new URL(httpUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Connect timeout is 20 * 1000 = 20000 ms; read timeout is 120 * 100 = 12000 ms.
				con.setConnectTimeout(20 * 1000);
				con.setReadTimeout(120 * 100);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				//获取输出流
				OutputStream out = con.getOutputStream(); 
				// The file bytes are streamed as the raw POST body in 1024-byte chunks, with the
				// metadata carried only in the URL query.
				while((bytes = in.read(buf)) != -1){
					out.write(buf, 0, bytes);
				}
				out.flush();
				out.close();
				in.close();
				int code = con.getResponseCode();
				Log.i("UpLoadTAG", "上传结果：" + code);
				// Only HTTP 200 counts as success; any exception leaves status at "false", which
				// becomes UP_FALSE.
				status = (code == HttpURLConnection.HTTP_OK ? "success" : "false");
			} catch (Exception e) {
			}
			return status;
		}
		//通知主线程进度的方法
		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			if (progress >= 100) {
				txtViewPercent.setText("正在上传：" + values + "%");
			}else{
				txtViewPercent.setText("上传成功！");
			}
		}
		//通知主线程结果的方法
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("success")){
				handler.sendEmptyMessage(UP_SUCCESS);
			}else{
				handler.sendEmptyMessage(UP_FALSE);
			}
		}
		
	}
	
	/**
	 * Runs on the main thread. Upload outcomes clean up the compression directory, and a
	 * successful upload also closes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UP_SUCCESS:
				if(comFile.exists()){
					comFile.delete();
				}
				Toast.makeText(ChangeHeadImgActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case UP_FALSE:
				if(comFile.exists()){
					comFile.delete();
				}
				Toast.makeText(ChangeHeadImgActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ChangeHeadImgActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				break;
			
			case GET_HEAD_IMG_SUCCESS:
					// The message arrives twice. The first, from the server lookup with finished
					// false, starts the download thread. The second is posted by that thread after
					// writing the file, with finished true, and decodes and shows it.
					if(!finished) new Thread(new DownSaveImg(msg.obj.toString(), path+"head.jpg")).start();
					//生成新的文件后
					if(finished){
						bm = BitmapFactory.decodeFile(path + "head.jpg");
						if(bm != null){
							circleView.setImageBitmap(bm);
							Log.i("UpLoadTAG", "下载设置完成");
						}
					}
				

			// GET_HEAD_IMG_SUCCESS has no break and falls through here, where default only breaks.
			default:
				break;

			}
		}
	};
	
	/**下载头像的任务**/
	private class DownSaveImg implements Runnable {
		String imgURl;
		String savePath;
		int downloadSize = 0;

		public DownSaveImg(String imgURl, String savePath) {
			this.imgURl = imgURl;
			this.savePath = savePath;
		}

		public void run() {
			byte[] buf = new byte[1024];
			int size = 0;
			File file = new File(savePath);

			try {
				URL url = new URL(imgURl);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// 设置可以用户操作
				conn.setAllowUserInteraction(true);

				// Mode "rwd" writes content straight to storage. Setting the length to the current
				// length keeps the file size, so writing begins at offset 0 over any old data.
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.setLength(file.length());

				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream(), 1024);

				while ((size = bis.read(buf, 0, 1024)) != -1) {
					raf.write(buf, 0, size);
					if (downloadSize + size > file.length()) {
						downloadSize = (int) file.length();
						finished = true;
					} else {
						downloadSize += size;
					}
				}
				// Set after the loop whether or not the size check above already set it, so any
				// download that reaches here counts as finished.
				finished = true;
				Log.e("UpLoadTAG", "下载完成");
				bis.close();
				raf.close();
				// Posts GET_HEAD_IMG_SUCCESS again with the URL; because finished is now true, the
				// handler decodes instead of downloading again.
				handler.sendMessage(handler.obtainMessage(GET_HEAD_IMG_SUCCESS, imgURl));//下载完成后再显示
			} catch (Exception e) {
				Log.e("UpLoadTAG", "download error " + "Exception "
						+ e.getMessage());
				e.printStackTrace();
			}

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finishThisActivity runs first, and the event still goes to super, so the default back
		// handling also runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishThisActivity(){
		Intent intent = new Intent();
		// Callers receive code 100 with the "result" extra each time this runs, regardless of
		// upload outcome.
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		//删除图片缓存目录
		File f = new File(tempBasePath);
		if(f.exists()){
			f.delete();
		}
		finish();		
	}

}
