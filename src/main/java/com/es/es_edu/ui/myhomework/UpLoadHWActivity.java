/*
 * Takes homework text, a class id and a list of attachments from the launching Intent, then
 * uploads each attachment over a raw socket and posts a homework record to the server for each
 * finished file. Pressing upload first asks a web handler for the upload port, and a numeric reply
 * triggers startUpload on the main thread. Each file is sent on its own thread, which reports
 * progress through the shared handler. When a file's progress reaches its max, the handler stores
 * that file's new name and type in fields and calls updateDB. Once there have been as many
 * successful additions as there are attachments, the screen returns a result and closes.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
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

import org.json.JSONObject;

/**
 * 布置家庭作业及上传附件
 */
public class UpLoadHWActivity extends Activity implements View.OnClickListener{
	
	private TextView txtCurrentTask;
	private TextView txtCurrentPath;
	private TextView txtPercent;
	private Button btnBack;
	private Button btnUpload;
	private ProgressBar pb;
	
	private String typeTag = "hw";
	/**
	 * Set only from a numeric reply in getUpLoadPort and read by every upload thread, so it must
	 * be set before startUpload runs.
	 */
	private int UPloadServerPort;
	
	/**
	 * Replaced in onCreate by the "upfileList" extra; its size is the number of successful record
	 * additions needed before the screen closes.
	 */
	private List<HomeWorkAttach_Entity> upfilePathList = new ArrayList<HomeWorkAttach_Entity>();
	
	private GetUserInfo userInfo;
	private UploadLogService logService;
	
	/**
	 * Counts files whose progress bar reached its max in the handler.
	 */
	private int totalCount = 0;
	private int addedCount = 0; //已添加记录的文件数
	/**
	 * Written by the handler just before updateDB, which copies it into a final so the background
	 * request uses the name of the file that just finished.
	 */
	private String fileName = "";
	private DataProccess dp = new DataProccess();
	
	//传递的参数
	private String hwTitle = "";
	private String hwContent = "";
	private String hwMethod = "";
	private String hwAnswer = "";
	private String classID = "";
	private String typeId = "";  //2表示图片
	
	//返回码
	private static final int RESULT_CODE = 200;
	
	/**
	 * Message codes handled by the handler below; background threads and async tasks send these
	 * instead of touching views directly.
	 */
	private static final int IS_UPLOADING = 100;
	private static final int IS_NOFILE = 300;
	private static final int COMPRESS_ERROR = 400;
	private static final int SERVER_ERROR = 500;
	private static final int ADD_SUCCESS = 600;
	private static final int ADD_FALSE = 700;
	
	private static final int UPlOAD_SERVER_ERROR = 800;//上传服务器返回的端口格式错误		
	private static final int START_UPlOAD = 900;
	//上传路径中断
	private static final int UPSERVER_CLOED = 1000;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_load_hw);
		
		ExitApplication.getInstance().addActivity(this);
		
		// Any failure while reading the extras is only logged, and the affected fields keep their
		// defaults.
		try {
			userInfo = new GetUserInfo(this);//获取用户信息
			logService = new UploadLogService(this);//日志
			hwTitle = getIntent().getStringExtra("hwTitle");
			hwContent = getIntent().getStringExtra("hwContent");
			hwMethod = getIntent().getStringExtra("hwMethod");
			hwAnswer = getIntent().getStringExtra("hwAnswer");	
			classID = getIntent().getStringExtra("classID");
			upfilePathList = (List<HomeWorkAttach_Entity>)getIntent().getSerializableExtra("upfileList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initUI(); // 初始化控件
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI(){
		btnBack = (Button)findViewById(R.id.btnBack);
		btnUpload = (Button)findViewById(R.id.btnUpload);
		txtCurrentTask = (TextView)findViewById(R.id.txtCurrentTask);
		txtCurrentPath = (TextView)findViewById(R.id.txtCurrentPath);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		pb = (ProgressBar)findViewById(R.id.pb);
		
		btnBack.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		//判断当前传递过来的文件路径列表
		if (upfilePathList.size() > 0) {
			txtCurrentTask.setText("当前任务："+1 +" / "+ upfilePathList.size());
			txtCurrentPath.setText("当前文件："+ upfilePathList.get(0).getLocalPath());
			txtPercent.setText("等待上传");
		} else {
			handler.sendEmptyMessage(IS_NOFILE);	
		}
	}
	
	/**
	 * 获取上传服务器端口
	 */
	private void getUpLoadPort() {
		
		// Posts the token key with action GetUpLoadPort; the reply body is expected to be the port
		// number as text.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String requestUrl = "";
				try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(UpLoadHWActivity.this));
				
				String classifyName = "Children";
				String action = "GetUpLoadPort";
				
				requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				
				} catch(Exception ex){
				ex.printStackTrace();
				}
				
				return result;
				}
			@Override
			protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("AAAA", "result:"+result);
			try {
			// For example, a reply of " 8080 " trims to "8080", becomes port 8080 and posts
			// START_UPlOAD; an empty or non-numeric reply posts UPlOAD_SERVER_ERROR.
			if (!TextUtils.isEmpty(result)) {
				String s =result.toString().trim();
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
	
	//异步上传文件
	private void beginUpLoadFile(final File uploadFile){
		
		btnBack.setEnabled(false);
		btnUpload.setEnabled(false);
		// typeId is copied now because startUpload overwrites the field for the next file while
		// this thread is still sending progress.
		final String fileTypeId = typeId;
		new Thread(new Runnable() {

			@Override
			public void run() {

				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					final int fileMax = (int) uploadFile.length();
					final String newName = URLTools.CreateNewName(uploadFile.getName());
					// The id saved by an earlier unfinished upload of this file (saved below,
					// deleted on completion) is sent as sourceid; without one, an empty sourceid
					// is sent.
					String souceid = logService.getBindId(uploadFile);
					
					//上传数据格式
					String head = "Content-Length="
							+ uploadFile.length()
							+ ";filename="
							+ URLTools.enCodeURL(uploadFile.getName())
							+ ";classid="
							+ classID
							+ ";newname="
							+ newName
							+ ";sourceid="
							+ (souceid == null ? "" : souceid)
							+ ";typetag="
							+ typeTag + "\r\n";
					
					// The header is a single CRLF-terminated line of semicolon-separated key=value
					// pairs sent before any file bytes.
					socket = new Socket(userInfo.getIPAddress(),UPloadServerPort);
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					
					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
					String response = StreamTool.readLine(inStream);
					// The server's reply line is split on ";", and the text after "=" in the first
					// two items is taken as the server id and the byte offset to resume from.
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0].indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					if (souceid == null) {
						logService.save(responseid, uploadFile);
					}
					
					// Reading starts at the offset the server reported; for a 3000-byte file at
					// position 1024, 1976 bytes are sent and progress counts up from 1024.
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					int length = Integer.valueOf(position);
		
					// If the server already has the whole file, the loop sends nothing, so this
					// message alone brings progress to max and triggers updateDB.
					if (length == uploadFile.length()) {
						Message doneMsg = new Message();
						doneMsg.getData().putInt("size", length);
						doneMsg.getData().putInt("max", fileMax);
						doneMsg.getData().putString("fileName", newName);
						doneMsg.getData().putString("typeId", fileTypeId);
						doneMsg.what = IS_UPLOADING;
						handler.sendMessage(doneMsg);
					}
					// Each chunk of up to 1024 bytes posts a message with the running total, and
					// the last chunk reaches max.
					while ((len = fileOutStream.read(buffer)) != -1) {
		
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);	
						msg.getData().putInt("max", fileMax);
						msg.getData().putString("fileName", newName);
						msg.getData().putString("typeId", fileTypeId);
						msg.what = IS_UPLOADING;
						handler.sendMessage(msg);
					}
					// After the streams close, the log entry is removed only if every byte was
					// sent, so a partial upload keeps its id for the next attempt.
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					if (length == uploadFile.length())
						logService.delete(uploadFile);
					
				} catch (Exception e) {
					// Any connection, read or parse failure is reported as the upload server being
					// closed, and back is re-enabled.
					handler.sendEmptyMessage(UPSERVER_CLOED);	
					Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
					e.printStackTrace();
				} finally {
					// Closes quietly again in case the try block exited before its own close
					// calls.
					try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
					try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				}
			}
		}).start();
	}
	
	//更改数据库相关信息
	private void updateDB(){
		// Both fields are copied before the task starts because a later progress message may
		// overwrite them.
		final String hwFileName = fileName;
		final String hwTypeId = typeId;
		
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String requestUrl = "";
				try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(UpLoadHWActivity.this));
				
				// A fresh id is created on each call, so each finished file posts its own homework
				// record with the same text and its own file name.
				String tempID = dp.createID();
				ClientKey.put("hwId", tempID);
				ClientKey.put("hwTitle", hwTitle);
				ClientKey.put("hwContent", hwContent);
				ClientKey.put("hwMethod", hwMethod);
				ClientKey.put("hwAnswer", hwAnswer);
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("userName", userInfo.getName());
				ClientKey.put("classID", classID);
				ClientKey.put("fileName", hwFileName);
				ClientKey.put("typeId", hwTypeId);
				Log.i("AAAA", tempID);
				Log.i("AAAA", hwTitle);
				Log.i("AAAA", hwContent);
				Log.i("AAAA", hwMethod);
				Log.i("AAAA", hwAnswer);
				Log.i("AAAA", userInfo.getId());
				Log.i("AAAA", userInfo.getName());
				Log.i("AAAA", classID);
				Log.i("AAAA", fileName);
				Log.i("AAAA", typeId);
				
				String classifyName = "Children";
				String action = "addWithAttachHW";
				
				requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				
				} catch(Exception ex){
				ex.printStackTrace();
				}
				
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
			if (TextUtils.isEmpty(result)) {
				handler.sendEmptyMessage(SERVER_ERROR);
			} else {
				// Only an exact "success" body counts as added; any other non-empty reply posts
				// ADD_FALSE.
				if (result.equals("success")) {
					handler.sendEmptyMessage(ADD_SUCCESS);
				} else {
					handler.sendEmptyMessage(ADD_FALSE);
				}
			} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
			}
		}.execute();
	}

	//开始上传
	private void startUpload(){
		
		// Files are handled in list order, but each upload runs on its own thread, so they proceed
		// at the same time; a missing file posts IS_NOFILE and is skipped.
		for (int i = 0; i < upfilePathList.size(); i++) {
			
			typeId = upfilePathList.get(i).getTypeId();
			String tempPath = upfilePathList.get(i).getLocalPath();
			File f = new File(tempPath);
			if (f.exists()) {
				if(typeId.equals("2")){  //表示为图片类型则执行压缩
					// The CompressFile directory is created under external storage, and the
					// compressed copy comes from ImgCompressTools.scal using its compressDir.
					String comPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"CompressFile";
					File comFilePath = new File(comPath);
					if (!comFilePath.exists()) comFilePath.mkdirs();
					File upLoadFile = ImgCompressTools.scal(tempPath,ImgCompressTools.compressDir);
					if (upLoadFile.exists()) { //再次判断,如果文件不存在就不进行上传
						beginUpLoadFile(upLoadFile);							
					} else {
						handler.sendEmptyMessage(COMPRESS_ERROR);
					}
				} else {
				    beginUpLoadFile(f);
				}
			} else {
				handler.sendEmptyMessage(IS_NOFILE);
			}
		}
		
	}
	
	/**
	 * Created in a field initializer on the main thread, so every case may update views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case IS_UPLOADING:
				pb.setMax(msg.getData().getInt("max"));
				int length = msg.getData().getInt("size");
				pb.setProgress(length);
				// For example, size 1500 of max 3000 gives 0.5, shown as 50 %; a zero-length file
				// gives 0/0, which is NaN and is shown as 0 %.
				float num = (float) pb.getProgress() / (float) pb.getMax();
				int result = (int) (num * 100); // 算出已完成的百分比
				txtPercent.setText("已完成： "+ result + " %");
				// Reaching max marks the current file as finished; an empty file is treated as
				// finished at once, because 0 equals 0.
				if (pb.getProgress() == pb.getMax()) { //说明当前的这个文件完成
					fileName = msg.getData().getString("fileName");
					typeId = msg.getData().getString("typeId");
					totalCount++;					
					updateDB();
				} 
				break;
		
			case IS_NOFILE:
				Toast.makeText(UpLoadHWActivity.this, "无法获取附件信息！请重新添加！",Toast.LENGTH_SHORT).show();
				btnBack.setEnabled(true);
				break;
				
			case COMPRESS_ERROR:
				Toast.makeText(UpLoadHWActivity.this, "图片压缩失败！请确保图片存在", Toast.LENGTH_SHORT).show();
				break;
				
			case SERVER_ERROR:
				Toast.makeText(UpLoadHWActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				btnBack.setEnabled(true);
				break;
				
			case ADD_SUCCESS:
				Toast.makeText(UpLoadHWActivity.this, "添加成功！",Toast.LENGTH_SHORT).show();
				// The screen closes only once every file's record has been added.
				if (++addedCount == upfilePathList.size()) finishThisActivity();
				break;
				
			case ADD_FALSE:
				Toast.makeText(UpLoadHWActivity.this, "添加失败！",Toast.LENGTH_SHORT).show();
				btnBack.setEnabled(true);
				break;
				
			case UPlOAD_SERVER_ERROR:		
				Toast.makeText(UpLoadHWActivity.this, "上传服务器端口错误，请与管理员联系！",Toast.LENGTH_SHORT).show();
				break;
				
			case START_UPlOAD:	
				btnBack.setEnabled(false);
				btnUpload.setEnabled(false);
				startUpload();
				break;
				
			case UPSERVER_CLOED:	
				btnBack.setEnabled(true);
				Toast.makeText(UpLoadHWActivity.this, "上传服务器未开启，请与管理员联系！",Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
		
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnBack:
			finish();
			break;
			
		// Only the port request starts here; the upload itself waits for START_UPlOAD from its
		// reply.
		case R.id.btnUpload:
			getUpLoadPort();
			break;
			
		default:
			break;
		
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets a result before closing, while btnBack calls finish without setting
		// one.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {	
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置返回结果并关闭此页面
	 */
	private void finishThisActivity(){
		// The caller receives result code 200 with the "result" extra.
		Intent intent = new Intent();				
		intent.putExtra("result", "seccess");	
		setResult(RESULT_CODE, intent);
		finish();
	}

}
