/*
 * Uploads the images picked in OpenLocalAlbumActivity.testList and registers each one as a school
 * notice attachment. onCreate builds one MtpFileEntity per path and calls getUpLoadPort; a numeric
 * reply posts START_UPlOAD, and SingleThread then queues one upload per file. Each worker
 * compresses its file and streams it over a socket, sending progress to handler, which updates the
 * row. When a file's byte count reaches its length, handler starts SaveNoticeDBTask, and saved ids
 * go into AddSchoolNotice.tempImgIds. The screen closes with result 200 after the last file's
 * record is saved or on a server error.
 */
package com.es.es_edu.ui.schoolnotice;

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
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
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
 * 压缩并逐个上传所选的通知图片
 */
public class MtpUpNtcImgActivity extends Activity {
	
	/**
	 * Message codes for handler; getUpLoadPort and the upload runnables send them from background
	 * threads.
	 */
	public static final int START_UPlOAD 	 = 10;                //开始上传
	public static final int RESULT_CODE      = 20;                //上传返回码
	private static final int SERVER_ERROR    = 30;                //网络出错
	private static final int IS_UPLOADING	 = 40;                //上传中 
	private static final int UPlOAD_SERVER_ERROR		 = 50;    //上传服务器出错
	private static final int FILE_NOT_EXIST     = 70;             //文件不存在
	private static final int FILE_RATHER_THEN	= 80;             //所选文件超出网盘剩余容量   

	private GetUserInfo userInfo=null;                //登录后用户信息
	private UploadLogService logService = null;
	
	/**
	 * Taken from the "classID" extra with "0" as the fallback; sent as classid in the socket
	 * header and as classId in the attachment record.
	 */
	private String myClassID = "0";//我的班级
	private String typeTag = "nd";//标示，默认nd
	
	/**
	 * Set only from a numeric reply in getUpLoadPort, before START_UPlOAD is posted, so no socket
	 * opens without it.
	 */
	private int UPloadServerPort;                    //上传服务端口
	private SaveNoticeDBTask saveNoticeTask = null;
	private ListView mListView;
	private Button btnBack;
	/**
	 * Indexes match the ListView rows and the "position" value each progress message carries.
	 */
	private static List<MtpFileEntity> mTasks=null;
	private MtpUpImgAdapter adapter=null;
	private ExecutorService singleThread=null;
	/**
	 * Starts at 0, so with one file the first successful save closes the screen; with three files
	 * it stays 0 until index 2 finishes uploading.
	 */
	private int lastPosition = 0;//保存上传完成后要跳转界面的position
	/**
	 * true lets finish() close normally; false makes finish() move the task to the background
	 * while the executor still has work.
	 */
	private boolean BackState = true;//返回键的状态
	

	/**
	 * Runs on the main thread, so every view change the worker needs goes through these messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_UPLOADING:
				long size  = msg.getData().getLong("size");
				long file_length  = msg.getData().getLong("file_length");
				// Example: 512 of 2048 bytes gives 0.25 and 25 percent.
				float num = (float) size / (float) file_length;
				int percent = (int) (num * 100);
				Log.i("QQQQ", "已完成： " + percent + " %");
				int position = msg.getData().getInt("position");
				String file_name  = msg.getData().getString("file_name");
				String file_path  = msg.getData().getString("file_path");
				publishProgress(position, percent);
				// The worker's running total equals the compressed length only after the last
				// chunk, e.g. 1024, 2048, 2500 for a 2500-byte file, so each file starts one save
				// task.
				if (size == file_length) {
					Log.i("QQQQ", "-----------等待数据保存---------");
					saveNoticeTask = new SaveNoticeDBTask(file_name,file_path);
					saveNoticeTask.execute();
					// Recording the last index in lastPosition lets SaveNoticeDBTask close the screen once
					// the last file's record is saved.
					if (position == mTasks.size() - 1) {
						BackState = false;
						lastPosition = position;
						Log.i("QQQQ", "---------position:"+position+" --队列上传完成---------");
					}
				}
				// Any progress of the last row, not only its final chunk, puts finish() into
				// background mode.
				if (position == mTasks.size() - 1) {
					BackState = false;
				}
				break;
			case START_UPlOAD:
				SingleThread();
				break;
			// Re-enables back, then finishThisActivity closes even if BackState is false, because
			// it calls super.finish directly.
			case SERVER_ERROR:
				btnBack.setEnabled(true);
				Toast.makeText(MtpUpNtcImgActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case UPlOAD_SERVER_ERROR:
				btnBack.setEnabled(true);
				Toast.makeText(MtpUpNtcImgActivity.this, "上传服务器错误！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case FILE_NOT_EXIST:
				Toast.makeText(MtpUpNtcImgActivity.this, "所选文件不存在！", Toast.LENGTH_SHORT).show();
				break;
			case FILE_RATHER_THEN:
				Toast.makeText(MtpUpNtcImgActivity.this, "所选文件超出网盘剩余容量，请重新选择或删除其他文件！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mtp_up_ntc_img);
		ExitApplication.getInstance().addActivity(this);
		// Cleared so the list holds only attachments saved during this run.
		AddSchoolNotice.tempImgIds.clear();
		myClassID=this.getIntent().getStringExtra("classID");
		if(TextUtils.isEmpty(myClassID)){
			myClassID="0";
		}

		userInfo = new GetUserInfo(this);
		logService = new UploadLogService(this);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.listView);
	    // The name is the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg", or
	    // "UnTitle - 1" if the path has no slash; progress starts at 0.
	    mTasks = new ArrayList<MtpFileEntity>();
	    if (OpenLocalAlbumActivity.testList.size() > 0) {
	    	for (int i = 0; i < OpenLocalAlbumActivity.testList.size(); i++) {
				String temp_path = OpenLocalAlbumActivity.testList.get(i) .toString();
				String file_name = "UnTitle - 1";
				if (temp_path.indexOf("/") != -1) {
					file_name = temp_path.substring(temp_path.lastIndexOf("/") + 1, temp_path.length());
				}
				mTasks.add(new MtpFileEntity(file_name, true, 0, new File(temp_path)));
			}
		}
		adapter=new MtpUpImgAdapter(this, mTasks);
		mListView.setAdapter(adapter);   

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
	
		// Stays disabled during upload; only the two server error cases enable it again.
		btnBack.setEnabled(false);
		getUpLoadPort();
	}
	
		// 获取上传端口
	private void getUpLoadPort() {
		// Posts the token with action GetUpLoadPort; the reply is expected to be a port number as
		// plain text.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MtpUpNtcImgActivity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";
					String requestUrl =userInfo.getServerBaseURL()+"/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					if (!TextUtils.isEmpty(result)) {
						String s = result.toString().trim();
						// A reply of " 8080 " is trimmed to 8080 and starts the upload; empty or
						// non-numeric text sends UPlOAD_SERVER_ERROR, which closes the screen.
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
	
	//  ----------------------上传单线程实现
	public void SingleThread(){
		// A new single-thread executor runs the runnables one after another in list order, so
		// files upload one at a time.
		singleThread = Executors.newSingleThreadExecutor();
		for (int i = 0; i < mTasks.size(); i++) {
			final int index = i;
			final File file_source = mTasks.get(i).getFile();

			// 从 第i 个 源文件读入数据对象
			singleThread.execute(new Runnable() {
				public void run() {
					Socket socket = null;
					RandomAccessFile fileOutStream = null;
					try {
						// Compression of each image happens here on the worker thread, just before
						// its upload.
						final File comFile = ImgCompressTools.scal(file_source
								.getAbsolutePath(), ImgCompressTools.compressDir);
						// The header's Content-Length is the compressed size, not the size of the
						// picked file.
						long file_length = comFile.length();
						String fileName = URLTools.CreateNewName(comFile.getName());
						// A stored id found for this file goes out as sourceid, and the server
						// reply then gives the offset to continue from; with no stored id the
						// field is empty.
						String souceid = logService.getBindId(comFile);
						// 1 SOCKET 连接
						String head = "Content-Length="
								+ file_length
								+ ";filename="
								+ URLTools.enCodeURL(comFile.getName())
								+ ";classid="
								+ myClassID
								+ ";newname="
								+ fileName
								+ ";sourceid="
								+ (souceid == null ? "" : souceid)
								+ ";typetag=" + typeTag + "\r\n";
						// Connects to the user's server address on the port from getUpLoadPort;
						// the header above ends in "\r\n", e.g.
						// "Content-Length=2500;filename=...;classid=0;newname=...;sourceid=;typetag=nd".
						socket = new Socket(userInfo.getIPAddress(),UPloadServerPort);
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());
						PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
						// The reply line holds ';'-separated key=value pairs; a reply "a=7;b=1024"
						// yields responseid "7" and position "1024".
						String response = StreamTool.readLine(inStream);
						String[] items = response.split(";");
						// 获取上传服务端的文件位置
						String responseid = items[0].substring(items[0].indexOf("=") + 1);
						String position = items[1].substring(items[1].indexOf("=") + 1);
						// The server id is stored only for a file that had none, binding the
						// compressed file to it.
						if (souceid == null) {
							// 将上传文件的路径与绑定ID保存到数据库中
							logService.save(responseid, comFile);
						}

						// 2开始上传
						fileOutStream = new RandomAccessFile(comFile, "r");
						// length starts at the offset so percentages count bytes already sent:
						// from 1024 of 2500, reads of 1024 and 452 give totals 2048 and 2500.
						fileOutStream.seek(Integer.valueOf(position));
						byte[] buffer = new byte[1024];
						int len = -1;
						long length = Integer.valueOf(position);

						while ((len = fileOutStream.read(buffer)) != -1) {
							// write file data to server
							outStream.write(buffer, 0, len);
							length += len;// 累计共发送文件流
							// One message per chunk of up to 1024 bytes, carrying the row index
							// and the new name and path the save task needs.
							Message msg = new Message();
							msg.getData().putLong("size", length);
							msg.getData().putInt("position", index);
							msg.getData().putLong("file_length", comFile.length());
							msg.getData().putString("file_name", fileName);
							msg.getData().putString("file_path", comFile.getAbsolutePath());
							msg.what = IS_UPLOADING;
							handler.sendMessage(msg);
						}
						
						fileOutStream.close();
						outStream.close();
						inStream.close();
						socket.close();

						// The log entry is removed only when every byte was sent; otherwise it
						// stays and a later upload can pass the same sourceid.
						if (length == comFile.length()) {// 传输完成
							// 将上传完成的文件信息移除数据库----
							logService.delete(comFile);
						}
					} catch (Exception e) {
						// 将异常信息发送到前台界面
						handler.sendEmptyMessage(SERVER_ERROR);
						Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
						e.printStackTrace();
					} finally {
						// Covers the exception path; after success these are already closed and
						// closing again has no effect.
						try {
							if (fileOutStream != null) {
								fileOutStream.close();
							}
							if (socket != null) {
								socket.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// 最后一个任务已加入队列
			if (i == mTasks.size() - 1) {
				BackState = false;
			}
		}
		// 不再接收新任务，已加入的任务继续执行
		singleThread.shutdown();
	}
	
	//更新进度条，根据position设置条目的View进度显示
	public void publishProgress(int position, int progress){
		// The value is kept on the entity so the adapter shows it when the row scrolls back in;
		// only visible rows are changed directly.
		mTasks.get(position).setProgress(progress);
		// getChildAt counts from the first visible row: with row 3 at the top, position 5 is child
		// 2.
		int pos= position-mListView.getFirstVisiblePosition();
		if((position >= mListView.getFirstVisiblePosition())&&position<=mListView.getLastVisiblePosition()){
			ProgressBar item = (ProgressBar)mListView.getChildAt(pos).findViewById(R.id.item_progress);
			TextView tvPercent = (TextView) mListView.getChildAt(pos).findViewById(R.id.item_tv_pro);
			item.setProgress(progress);
			// 0 or less shows the waiting text instead of a percentage.
			if (progress <= 0) {
				tvPercent.setText("等待上传...");
			}else{
				tvPercent.setText("已完成： " + progress + " %");
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		// shutdownNow interrupts the running upload and drops queued ones; nulling the field makes
		// finish() see no pending work.
		if (singleThread != null) {
			if (!singleThread.isTerminated()) {
				singleThread.shutdownNow();// 停止所有的任务返回等待队列
				singleThread.shutdown();
			}
			singleThread = null;
		}
		super.onDestroy();
	}
	
	// 上传未结束时将界面移至后台，否则返回结果并关闭
	@Override
	public void finish() {
		// While uploads are pending the screen only goes to the background; once the executor has
		// terminated, the code falls through to super.finish.
		if (!BackState) {
			setBackTask(false);
			if (singleThread != null && !singleThread.isTerminated()) {
				return;
			}
		}else{
			setBackTask(true);
		}
		super.finish();
	}
		
	// 将运行当前任务的界面放入后台运行
	private void setBackTask(boolean isRealFinished) {
		if (!isRealFinished) {
			moveTaskToBack(true);
		} else {
			finishThisActivity();
		}
	}
		
	//关闭界面时给父界面的activity返回结果
	private void finishThisActivity(){
		// OpenLocalAlbumActivity closes itself on resultCode 200 for requestCode 3; error paths
		// send the same result.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		super.finish();
	}
	/**************************************保存通知附件记录******************************************/
	private class SaveNoticeDBTask extends AsyncTask<String, Integer, String> {

			private String mFileName;
			private String filePath;
			private String tempId;

			public SaveNoticeDBTask(String fileName, String filePath) {
				super();
				mFileName = fileName;
				this.filePath = filePath;
				// The id is made when the task is created; it is sent as attachId and, on success,
				// paired with the local path in tempImgIds.
				tempId = DataProccess.createNewID();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MtpUpNtcImgActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("attachId", tempId);
					ClientKey.put("typeId", "2");
					ClientKey.put("classId", myClassID);
					// The same generated name that the socket header sent as newname.
					ClientKey.put("fileName", mFileName);
					ClientKey.put("timeCount", "");
					String classifyName = "Children";
					String action = "addNoticeAttach";
					String requestUrl =userInfo.getServerBaseURL()+"/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {

				super.onPostExecute(result);

				try {
					if (!TextUtils.isEmpty(result)) {
						// Only the exact reply "success" adds an entry or can close the screen;
						// any other reply or an exception does neither.
						if (result.equals("success")) {
							AddSchoolNotice.tempImgIds.add(new Test_Entity(tempId,filePath));
							// Closes only after lastPosition has been set to the last index.
							if (lastPosition == mTasks.size() - 1) {
								finishThisActivity();
							}
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
}
