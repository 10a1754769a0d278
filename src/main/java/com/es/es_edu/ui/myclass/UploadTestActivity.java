/*
 * Shows the photo whose path arrives in the launching intent and, when the upload button is
 * pressed, compresses it into a working folder and POSTs the compressed bytes to the server's
 * upload handler, with the user, class and album ids in the query string. The upload runs in an
 * AsyncTask that reports cumulative bytes sent to a main-thread Handler, which moves the progress
 * bar. When the task ends, the Handler shows a toast and closes the screen with result code 200
 * whether the upload succeeded or failed.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadTestActivity extends Activity{

	private ProgressBar mPgBar ;

	private TextView txtShowUrl ; 
	private ImageView mImageView ;
	private Button mBtnUpload ;

	private String uploadFilepath ;
	private static final int UP_SUCCESS = 300 ;
	private static final int UP_FALSE = 400 ;
	private static final int IS_UPLOADING = 600 ;
	private MyTask mTask ;
	private String selectedAlbumID="";

	private GetUserInfo userInfo = null;

	/**
	 * The result is set and finish() is called before the key is still passed on to the default
	 * back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sets result code 200 with the same extra on every exit path (back key, upload success and
	 * upload failure), so the caller cannot tell the outcome from the result.
	 */
	private void finishThisActivity(){
		Intent it = new Intent();
		it.putExtra("result","seccess");
		this.setResult(200, it);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_test);
		
		ExitApplication.getInstance().addActivity(this) ;

		userInfo = new GetUserInfo(UploadTestActivity.this);

		selectedAlbumID = (getIntent().getStringExtra("selectedAlbumID"));

		// May be null when the extra is absent; the click handler checks it with TextUtils.isEmpty
		// before any compression starts.
		uploadFilepath = getIntent().getStringExtra("photo_path");
		mPgBar = (ProgressBar)findViewById(R.id.progressBar1);
		mImageView = (ImageView)findViewById(R.id.imageView1);
		txtShowUrl = (TextView)findViewById(R.id.textView1);
		mBtnUpload = (Button)findViewById(R.id.btn_upload);

		Glide.with(UploadTestActivity.this)
		.load(uploadFilepath)
		.error(R.drawable.empty_photo)
		.into(mImageView) ;

		mBtnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!TextUtils.isEmpty(uploadFilepath)) {


						// The compression folder must exist before ImgCompressTools.scal writes
						// its output into it.
						File comFile = new File(ImgCompressTools.compressDir);
						if (!comFile.exists()) {
							comFile.mkdirs();
						}

						File upLoadFile = ImgCompressTools.scal(
								uploadFilepath,
								ImgCompressTools.compressDir);

						Log.i("DDDD", "compressFileUrl:"
								+ upLoadFile.getAbsolutePath());

						if (upLoadFile.exists()) {

							// The extension comes from the original path, not the compressed file,
							// e.g. "/sdcard/DCIM/a.jpg" gives "jpg". Only the user name is
							// URL-encoded (UTF-8) when the URL is built; the ids are appended as
							// they are.
							String extension = uploadFilepath
							.substring(uploadFilepath
									.lastIndexOf(".") + 1,
									uploadFilepath.length());

							//上传服务器时url中添加
							//图片所属用户id:userid
							//图片所属用户姓名:username
							//图片所属班级id:classid
							//图片所属相册id：albumid
							String urlStr = userInfo.getServerBaseURL()
							+"/ESEduMobileURL/UpLoad.ashx?extension="
							+ extension+"&albumid="
							+ selectedAlbumID+"&classid="
							+ userInfo.getClassID()
							+"&userid="+ userInfo.getId()
							+ "&username="+URLEncoder.encode(userInfo.getName(), "UTF-8");

							long fileSize = FileUtils.getFileSizes(upLoadFile);
							Log.i("DDDD", "FileSize:" + fileSize);



							Log.i("DDDD", "url:" + urlStr);

							// The bar's scale is bytes, so the byte counts sent by the task map
							// directly onto it. For example, a 250000-byte file gives a max of
							// 250000.
							mPgBar.setMax((int) fileSize);

							mTask = new MyTask();
							// The parameter order is fixed: index 0 is the local file path and
							// index 1 is the upload URL, as doInBackground reads them.
							mTask.execute(upLoadFile.getAbsolutePath(), urlStr);

						} else {

							showDialog("请选择图片");
						}
					} else {
						showDialog("请选择图片");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});


	}

	private void showDialog(String mess) {  
		new AlertDialog.Builder(UploadTestActivity.this).setTitle("Message").setMessage(mess)

		.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();  
	}  


	/**
	 * Streams the file as the raw POST body, sending progress through the activity's handler. It
	 * returns "success" only for an HTTP 200 response and otherwise "false".
	 */
	private class MyTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays "false" for any non-200 response and for any exception, because the empty
			// catch falls through to the final return.
			String result = "false";
			String httpUrl = params[1];
			byte[] buf = new byte[1024] ;

			InputStream in = null;
			OutputStream osw = null;
			HttpURLConnection con = null;
			try {
				in = new FileInputStream(new File(params[0]));
				URL url = new URL(httpUrl);
				con =(HttpURLConnection) url.openConnection();
				con.setConnectTimeout(20000) ;    //参数是int类型的数，单位是毫秒
				con.setReadTimeout(12000) ;
				con.setRequestMethod("POST") ;
				con.setDoOutput(true);
				con.setDoInput(true);
				osw = con.getOutputStream() ;
				int i= 0;
				int length = 0 ;
				// The count is cumulative, so a 2500-byte file produces progress messages of 1024,
				// 2048 and 2500.
				while( -1 != (i=in.read(buf))){
					length += i ;
					osw.write(buf, 0, i) ;
					Message msg = new Message() ;
					msg.getData().putInt("size", length);
					msg.what = IS_UPLOADING ;
					handler.sendMessage(msg) ;
				}

				Log.i("DDDD", "length:"+length);

				// The body must be flushed and closed before getResponseCode, which waits for the
				// server's reply to the completed request.
				osw.flush();
				osw.close();
				in.close();

				int code = con.getResponseCode() ;
				Log.i("UpLoadTAG", "上传结果："+code);

				// Only exactly 200 counts as success; any other status, 201 included, reports
				// failure.
				if(code==HttpURLConnection.HTTP_OK){
					return "success" ;
				}


			} catch (Exception e) {
			} finally {
				try { if (osw != null) osw.close(); } catch (Exception e) {}
				try { if (in != null) in.close(); } catch (Exception e) {}
				if (con != null) con.disconnect();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mPgBar.setProgress(values[0]);
		}



		@Override
		protected void onPostExecute(String result) {
			// The bar is filled to its max before the outcome is handed to the handler, which then
			// shows a toast and finishes the activity.
			mPgBar.setProgress(mPgBar.getMax());
			if(result.equals("success")){
				handler.sendEmptyMessage(UP_SUCCESS);

			}else{

				handler.sendEmptyMessage(UP_FALSE);
			}

		}

	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there
	 * even for messages sent from doInBackground.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case IS_UPLOADING:
				// The value is the cumulative byte count from the upload loop, on the same scale
				// as the bar's max.
				int updateSize = msg.getData().getInt("size");
				mPgBar.setProgress(updateSize);

				float result = (float)mPgBar.getProgress()/mPgBar.getMax();
				int p = (int)(result*100);
				if(mPgBar.getProgress()>=mPgBar.getMax()){
				}

				break ;
			case UP_SUCCESS:
				Toast.makeText(UploadTestActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
				mTask.cancel(true);
				System.gc();
				
				finishThisActivity();
				
				break ;

			case UP_FALSE:
				Toast.makeText(UploadTestActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				System.gc();
				
				finishThisActivity();
				
				break ;
			}


		};
	};

}
