/*
 * Uploads the images queued in Bimp.drr to a socket server and then registers each finished file
 * with an album. onCreate builds one MtpFileEntity row per path, and getUpLoadPort asks the web
 * service for the upload port. A numeric reply sends START_UPlOAD, so SingleThread queues one
 * compress-and-send job per file. Each job streams bytes from the resume offset the server returns
 * and posts IS_UPLOADING messages; the handler updates the matching row and, once a file is
 * complete, starts MySaveDBTask to record it under selectedAlbumID and myClassID. BackState and
 * finish() decide whether leaving backgrounds the task or really closes it, and onDestroy stops
 * the executor and clears the shared Bimp lists.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.MtpUpImgAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MtpFileEntity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.ClassAlbumPhotosActivity;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文件上传到服务器
 */
public class MtpUpImgActivity extends Activity {

	public final static int RESULT_CODE = 20;
	private static final int SERVER_ERROR = 30;	
	private static final int UPlOAD_SERVER_ERROR = 50;
	/**
	 * This stores the upload record ID the server returns for each compressed file. A later
	 * attempt on the same file sends that ID as sourceid, and the server's reply then supplies the
	 * offset to resume from.
	 */
	private UploadLogService logService = null;
	
	/**
	 * START_UPlOAD is sent once the port is known, and IS_UPLOADING carries progress for each
	 * chunk written.
	 */
	public final static int START_UPlOAD = 10;
	private static final int IS_UPLOADING = 40;
	private static final int FILE_NOT_EXIST = 70;
	private static final int FILE_RATHER_THEN  = 80;
	
	/**
	 * This value is sent as classid in every socket header and as classId in the save request.
	 */
	private String myClassID = "0";//默认班级ID=0，无班级ID时使用！

	/**
	 * This value is sent unchanged as typetag in every upload header.
	 */
	private String typeTag = "nd";	
	/**
	 * The list is static and rebuilt on each onCreate; its indexes match the list rows and the
	 * position carried in progress messages.
	 */
	private static List<MtpFileEntity> mTasks = null;
	
	private Button btnBack;
	private ListView mListView;
	private String selectedAlbumID = "";

	/**上传线程端口*/
	private int  UPloadServerPort;
	private GetUserInfo userInfo = null;
	/**当前Activity是否结束*/
	private boolean BackState = true;
	private MySaveDBTask saveTask = null;
	private MtpUpImgAdapter adapter = null;
	/**单线程池*/
	private ExecutorService singleThread = null;
	
	/**
	 * 回调处理handler
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case START_UPlOAD:
				SingleThread();
				break;
			case IS_UPLOADING:
				// The percentage is the bytes sent so far divided by the compressed length. For
				// example, 512 of 2048 gives 0.25, so the row shows 25.
				long length = msg.getData().getLong("size");
				long file_length = msg.getData().getLong("file_length");
				float num = (float) length / file_length;
				int percent = (int) (num * 100);
				Log.i("QQQQ","已完成： " + percent + " %");

				int position = msg.getData().getInt("position");
				String file_name = msg.getData().getString("file_name");
				publishProgress(position, percent);
				// When the bytes sent equal the compressed length, the file is complete, so its
				// new server name is registered through MySaveDBTask. If it is the last row, the
				// screen also closes with result 200.
				if (length == file_length) {
					Log.i("QQQQ","-----------等待数据保存---------");					
					saveTask = new MySaveDBTask(file_name);
					saveTask.execute();
					if (position == mTasks.size() - 1) {
						BackState = false;
						finishThisActivity();
						Log.i("QQQQ","---------position:" + position + " --队列上传完成---------");
					}
				}
				// Reaching the last row sets BackState false, so a later finish() moves the task
				// to the back instead of closing it while jobs still run.
				if (position == mTasks.size() - 1) {
					BackState = false;
				}				
				break;
			// Both server errors re-enable the back button that onCreate disabled and close the
			// screen with result 200.
			case SERVER_ERROR:
				btnBack.setEnabled(true);
				Toast.makeText(MtpUpImgActivity.this, "服务器错误！",Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case UPlOAD_SERVER_ERROR:
				btnBack.setEnabled(true);
				Toast.makeText(MtpUpImgActivity.this, "上传服务器错误！",Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case FILE_NOT_EXIST:
				Toast.makeText(MtpUpImgActivity.this, "所选文件不存在！",Toast.LENGTH_SHORT).show();
				break;
			case FILE_RATHER_THEN:
				Toast.makeText(MtpUpImgActivity.this, "所选文件超出网盘剩余容量，请重新选择或删除其他文件！",
						Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_mtp_up_img);
		ExitApplication.getInstance().addActivity(this);
		
		// This ID is used only as albumId in the save request for each finished file.
		selectedAlbumID = getIntent().getStringExtra("current_album_id");
		myClassID = getIntent().getStringExtra("classID");
		// A missing or empty classID falls back to "0".
		if(TextUtils.isEmpty(myClassID)){
			myClassID = "0";
		}
		
		userInfo = new GetUserInfo(MtpUpImgActivity.this);
		logService = new UploadLogService(this);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.listView);
		
		// Both mTasks and ClassAlbumPhotosActivity.localPaths are emptied before refilling, so
		// neither keeps entries from an earlier run.
		mTasks = new ArrayList<MtpFileEntity>();
		ClassAlbumPhotosActivity.localPaths.clear();
		
		if(Bimp.drr.size() > 0){
			for(int i = 0 ; i < Bimp.drr.size() ; i++){
		    	String temp_path = Bimp.drr.get(i);
		    	String file_name = "UnTitle - 1";
		    	// The row title is the text after the last "/", so "/sdcard/DCIM/a.jpg" becomes
		    	// "a.jpg"; a path with no slash is shown as "UnTitle - 1".
		    	if(temp_path.contains("/")){
		    		file_name = temp_path.substring(
		    				temp_path.lastIndexOf("/") + 1, temp_path.length());
		    	}
		    	mTasks.add(new MtpFileEntity(file_name, true, 0, new File(temp_path)));
		    	
		    	// Inserting at index 0 stores the paths in the reverse of Bimp.drr order.
		    	ClassAlbumPhotosActivity.localPaths.add(0,new String(temp_path));
		    }
		}
		
		adapter = new MtpUpImgAdapter(this, mTasks);
		mListView.setAdapter(adapter);	
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		
		// Back stays disabled until a server error re-enables it, while a completed queue closes
		// the screen by itself.
		btnBack.setEnabled(false);
		getUpLoadPort();
	}
	
	private void getUpLoadPort() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(MtpUpImgActivity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Only a trimmed reply that CheckTelNumber.isNumeric accepts becomes the port,
					// so "8090" starts the upload on port 8090. An empty or non-numeric reply
					// sends UPlOAD_SERVER_ERROR, and if parseInt throws, the exception is only
					// logged and no message is sent.
					if (!TextUtils.isEmpty(result)) {
						String s = result.toString().trim();
						if (CheckTelNumber.isNumeric(s)) {
							UPloadServerPort = Integer.parseInt(s);
							handler.sendEmptyMessage(START_UPlOAD);
						} else {
							handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
						}
					} else {
						handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}
	
	
	
	/**
	 * Each image is compressed on the upload thread just before it is sent. Uploads run
	 * one at a time, in list order. shutdown lets queued uploads finish but accepts no new ones.
	 */
	public void SingleThread() {
		// The executor exists only after START_UPlOAD is handled, which is why onDestroy and
		// finish() check it for null.
		singleThread =  Executors.newSingleThreadExecutor();
		for (int i = 0; i < mTasks.size(); i++) {
			final int index = i;
			// The index and file are captured per iteration, so each job reports progress for its
			// own row.
			final File file_source = mTasks.get(index).getFile();
			
			singleThread.execute(new Runnable() {
				@Override
				public void run() {
					Socket socket = null;
					RandomAccessFile fileOutStream = null;
					try {
						Log.i("CCCC", "Begin Compress Image:");
						/**压缩之后的文件*/
						File comFile =  ImgCompressTools.scal(file_source.getAbsolutePath(),ImgCompressTools.compressDir);
						//文件上传
						long file_length = comFile.length();// 获取文件的长度
						// This generated name is sent as newname and is the name that MySaveDBTask
						// later registers.
						String fileName = URLTools.CreateNewName(comFile.getName());
						String souceid = logService.getBindId(comFile);// 从数据库中获取这个文件绑定的上传记录ID
						
						// The header is a single line of semicolon-separated key=value pairs
						// ending in CRLF, with sourceid left empty when the file has no stored
						// record.
						String head = "Content-Length=" + file_length
								+ ";filename="+URLTools.enCodeURL(comFile.getName())
								+ ";classid=" + myClassID
								+ ";newname=" + fileName
								+ ";sourceid=" + (souceid == null ? "" : souceid)
								+ ";typetag=" + typeTag + "\r\n";
						
						
						// The socket connects to userInfo.getIPAddress(), not to the web base URL,
						// on the port returned by getUpLoadPort.
						socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());// 发送文件头

						PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
						// The reply's first field holds a record ID and the second a start offset,
						// each read after its "=". For example, fields x=17 and y=1024 give
						// responseid "17" and resume at byte 1024.
						String response = StreamTool.readLine(inStream);

						String[] items = response.split(";");
						
						String responseid = items[0].substring(items[0]
								.indexOf("=") + 1);
						String position = items[1].substring(items[1]
								.indexOf("=") + 1);
						
						if (souceid == null) {// 如果不存在记录，保存服务器返回的ID与文件的绑定
							logService.save(responseid, comFile);
						}
						
						fileOutStream = new RandomAccessFile(
								comFile, "r");
						// Seeking to the offset and starting length there makes the progress count
						// include the bytes the server already holds.
						fileOutStream.seek(Integer.valueOf(position));

						// The file is sent in 1 KB chunks with one message per chunk. A 2048-byte
						// file starting at 0 therefore posts sizes 1024 and then 2048.
						byte[] buffer = new byte[1024];
						long length = Integer.valueOf(position);
						int len;
						while ((len = fileOutStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
							length += len;
							
							// 把数据传回主线程
							Message msg = new Message();

							msg.getData().putLong("size", length);
							msg.getData().putInt("position", index);
							msg.getData().putLong("file_length", comFile.length());
							msg.getData().putString("file_name", fileName);
							msg.what = IS_UPLOADING;
							handler.sendMessage(msg);
						}
						fileOutStream.close();
						outStream.close();
						inStream.close();
						socket.close();
						// The stored record is deleted only when the whole file was sent, so a
						// partial send keeps it and a retry of the same compressed file can
						// resume.
						if (length == comFile.length()) {
							logService.delete(comFile);
						}
					} catch (Exception e) {
						// Any failure in this job sends SERVER_ERROR, including a reply with fewer
						// than two fields that breaks the parsing above.
						handler.sendEmptyMessage(SERVER_ERROR);
						Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
						e.printStackTrace();
					} finally {
						// Closing again after the normal path has no effect on these
						// already-closed objects.
						try {
							if (fileOutStream != null) fileOutStream.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							if (socket != null) socket.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			});
			// BackState turns false as soon as the last job is queued, before any upload finishes.
			if (i == mTasks.size() - 1) {
				BackState = false;
			}
		}
		singleThread.shutdown();
	}
	
	
	/**
	 * 进度返回
	 * 
	 * @param positionInAdapter  当前item 位置
	 * @param percent 百分比
	 */
	public void publishProgress(int positionInAdapter, int percent) {

		// The percentage is stored on the entity first, so it is kept even when the row is off
		// screen and returns early below.
		mTasks.get(positionInAdapter).setProgress(percent);
		// 判断是否在当前屏幕, 如果不在直接return,
		if (positionInAdapter < mListView.getFirstVisiblePosition()
				|| positionInAdapter > mListView.getLastVisiblePosition()) {
			return;
		}
		// 获取当前项
		int positionInListView = positionInAdapter - mListView.getFirstVisiblePosition();
		// 得到要更新的item的view
		View view = mListView.getChildAt(positionInListView);

		// 更新进度条和百分比
		ProgressBar item = (ProgressBar) view.findViewById(R.id.item_progress);
		TextView tvPercent = (TextView) view.findViewById(R.id.item_tv_pro);
		item.setProgress(percent);

		// Zero percent shows the waiting text instead of a percentage.
		if (percent <= 0) {
			tvPercent.setText("等待上传...");
		} else {
			tvPercent.setText("已完成： " + percent + " %");
		}
	}
	
	
	/**
	 * One MySaveDBTask runs per completed file and posts UploadFiles with that file's new name;
	 * its reply is only logged.
	 */
	private class MySaveDBTask extends AsyncTask<String, Integer, String>{

		private String mFileName;
		public MySaveDBTask(String mFileName){
			this.mFileName = mFileName;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MtpUpImgActivity.this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("albumId", selectedAlbumID);
				ClientKey.put("classId", myClassID);
				ClientKey.put("fileName", mFileName);
				String classifyName = "Children";
				String action = "UploadFiles";
				String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/UploadImg.ashx";

				result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;			
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.i("QQQQ","----------Save: " + result + "----------");				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	
	
	@Override
	protected void onDestroy() {
		if(singleThread != null){
			if(!singleThread.isTerminated()){
				// shutdownNow interrupts the running job and drops the queued ones.
				singleThread.shutdownNow();
				singleThread.shutdown();
			}
			singleThread = null;
		}
		// The shared static Bimp lists are cleared so that the next selection screen starts empty.
		if(Bimp.bmp.size() > 0){
			Bimp.bmp.clear();
		}
		if(Bimp.drr.size() > 0){
			Bimp.drr.clear();
		}
		if(Bimp.selected.size() > 0){
			Bimp.selected.clear();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// When BackState is false the task is sent to the background and, while uploads run, kept
		// open; otherwise result 200 is set before closing.
		if(BackState == false){//后台执行
			setBackTask(false);
			if(singleThread != null && !singleThread.isTerminated()){
				return;
			}
		}else{//从列表回来
			setBackTask(true);
		}
		super.finish();
	}
	
	/**
	 * The argument false only moves the task to the back, while true sets result 200 and really
	 * finishes.
	 */
	private void setBackTask(boolean isRealFinished){
		if(isRealFinished == false){
			moveTaskToBack(true);
		}else {
			finishThisActivity();
		}
	}
	
	/**
	 * This calls Activity.finish directly, bypassing the override, so the BackState logic is not
	 * entered again.
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();  
        intent.putExtra("result", "seccess");  
		setResult(200, intent);
		MtpUpImgActivity.super.finish();
	}
}
