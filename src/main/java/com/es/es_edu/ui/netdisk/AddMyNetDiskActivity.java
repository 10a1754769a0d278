/*
 * Uploads a chosen local file to the net disk over a plain socket, then records it on the server
 * with an HTTP post. The user picks a file through the file explorer, and the upload button checks
 * the path, its size against the remaining space and the title. It then fetches the upload port in
 * an AsyncTask, whose result posts START_UPlOAD to the handler. That starts a worker thread which
 * sends a header, reads the server's resume offset, streams the remaining bytes and posts progress
 * messages. When progress reaches the bar's max, the handler calls updateDB, whose reply posts the
 * success or failure message; the fields filePath, fileName, fileFormat, title and
 * UPloadServerPort carry state between these steps and threads.
 */
package com.es.es_edu.ui.netdisk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.fileexplorer.ExDialogActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import org.json.JSONObject;

/**
 * 文件上传ACTIVITY
 */
public class AddMyNetDiskActivity extends Activity implements View.OnClickListener{
	
	private Button btnBack;  //返回按钮
	private Button btnChoose;  //选择文件按钮
	private Button btnUpload;  //开始上传按钮
	private EditText editTitle;  //填写文件标题
	private TextView txtFilePath;  //选择文件路径
	private TextView txtState;  //文件上传状态显示
	private ProgressBar pb;  //进度条

	/**
	 * Message codes read by the handler; they are sent by the checks in beginUpload, the upload
	 * thread and both AsyncTasks.
	 */
	private static final int FILE_RATHER_THEN    = 66;  //选择文件比剩余容量大
	private static final int FILE_NOT_EXIST 	 = 55;  //文件不存在
	private static final int IS_UPLOADING   	 = 600;  //文件正在上传
	private static final int NO_FILE        	 = 100;  //请先选择一个文件
	private static final int SERVER_ERROR    	 = 500;  //服务器错误
	private static final int UPLOAD_FALSE    	 = 400;  //上传失败
	private static final int UPLOAD_SUCCESS  	 = 300;  //上传成功
	private static final int START_UPlOAD        = 800;//开始上传---上传服务端口已获取到
	private static final int UPlOAD_SERVER_ERROR = 900;//上传端口有异常
	
	/**
	 * Set in getUpLoadPort's onPostExecute just before START_UPlOAD is posted, so the upload
	 * thread reads the value that was just fetched.
	 */
	private int UPloadServerPort;//上传服务的端口号

	/**
	 * Returned through setResult in finishThisActivity together with a "result" extra.
	 */
	public static final int RESULT_CODE = 200; //返回码
	
	private String filePath = "";  //选择文件的路径
	/**
	 * Set on the upload thread by URLTools.CreateNewName, sent as "newname" in the socket header
	 * and later as "fileName" in updateDB, which ties the record to the stored file.
	 */
	private String fileName = "";  //文件上传后的名字
	/**
	 * Keeps its previous value, "" at first, when getFileFormat returns an empty string.
	 */
	private String fileFormat = "";  //文件类型
	private String title = "";  //文件标题
	private String typeTag = "nd";  //上传类型标识
	private static final String myClassID = "0";  //classID 上传文件只用0
	/**
	 * In megabytes, to match the megabyte figure worked out in beginUpload.
	 */
	private double leftSize = 0;	//剩余容量
	
	private GetUserInfo UserInfo;
	private UploadLogService logService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_net_disk);
		ExitApplication.getInstance().addActivity(this);//登记当前activity
		initUI();
	}
	
	
	/**
	 * 实例化UI控件
	 */
	private void initUI() {		
		// Defaults to 0 when the caller passes no "left_size" extra.
		leftSize = getIntent().getDoubleExtra("left_size", 0);
		
		logService = new UploadLogService(this);
		UserInfo = new GetUserInfo(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnChoose = (Button)findViewById(R.id.btn_chooseFile);
		btnUpload = (Button)findViewById(R.id.btn_upload);
		editTitle = (EditText)findViewById(R.id.editTextTitle);
		txtFilePath = (TextView)findViewById(R.id.txtView_filePath);
		txtState = (TextView)findViewById(R.id.txtViewState);
		pb = (ProgressBar)findViewById(R.id.pb);
		
		btnBack.setOnClickListener(this);
		btnChoose.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
	}
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收filebrowser的返回
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Only an OK result for request code 1, the one used by openChoose, replaces the path;
			// a cancelled pick keeps the earlier choice.
			Log.i("UpLoadTAG", "返回：" + data.getStringExtra("file_path"));
			filePath = data.getStringExtra("file_path");
			txtFilePath.setText(filePath);
		}
	}

	
	/**
	 * 选择文件
	 */
	private void openChoose() {
		Intent intent = new Intent(this, ExDialogActivity.class);
		intent.putExtra("explorer_title",
						"Open from dir");
		// Opens the explorer at the external storage root and accepts any MIME type.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath())), "*/*");
		startActivityForResult(intent, 1);
	}

	
	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is built while the activity is constructed on the main thread, so
			// messages posted from the worker thread and AsyncTasks are handled on the UI thread,
			// where views may be touched.
			switch (msg.what) {
			// Re-enables every control that beginUpLoadFile disabled, so the user can retry.
			case SERVER_ERROR://服务器错误
				Toast.makeText(AddMyNetDiskActivity.this, "服务器错误！",Toast.LENGTH_SHORT).show();
				btnBack.setEnabled(true);
				btnChoose.setEnabled(true);
				btnUpload.setEnabled(true);
				editTitle.setEnabled(true);
				break;
				
			case IS_UPLOADING:
				// 获取在线程中发送过来的数值
				int fileSize = msg.getData().getInt("size");
				pb.setProgress(fileSize);// 设置进度条现在的数值
				// Example: max 2048 and progress 1024 give 0.5, shown as 50 %.
				float result = (float) pb.getProgress() / (float) pb.getMax();
				int progress = (int) (result * 100);
				txtState.setText("已完成： " + progress + " %");
				// The database record is submitted when a progress message reaches the bar's max,
				// not when the socket closes. If the server reports the whole file as already
				// received, one message is posted before the send loop.
				if (pb.getProgress() == pb.getMax()) {
					updateDB(); // 提交数据库
				}
				break;
				
			case UPLOAD_SUCCESS://上传成功
				Toast.makeText(AddMyNetDiskActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();// 结束当前活动
				break;
				
			case UPLOAD_FALSE://上传失败
				Toast.makeText(AddMyNetDiskActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				btnBack.setEnabled(true);
				btnChoose.setEnabled(true);
				btnUpload.setEnabled(true);
				editTitle.setEnabled(true);
				break;
				
			case NO_FILE://请先选择一个文件
				Toast.makeText(AddMyNetDiskActivity.this, "请先选择一个文件！",Toast.LENGTH_SHORT).show();
				break;
				
			case FILE_NOT_EXIST://文件不存在
				Toast.makeText(AddMyNetDiskActivity.this, "所选文件不存在！",Toast.LENGTH_SHORT).show();
				break;
				
			case FILE_RATHER_THEN:
				Toast.makeText(AddMyNetDiskActivity.this, "所选文件超出网盘剩余容量，请重新选择或删除其他文件！", Toast.LENGTH_SHORT).show();
				break;
				
			case START_UPlOAD:
				// Uses filePath as it stands when the port arrives.
				beginUpLoadFile(new File(filePath));
				break;
			case UPlOAD_SERVER_ERROR:
				Toast.makeText(AddMyNetDiskActivity.this, "上传服务器端口异常，请与管理员联系！", Toast.LENGTH_SHORT).show();
				// Only the upload button is re-enabled, because at this stage beginUpload has
				// disabled nothing else.
				btnUpload.setEnabled(true);
				break;
			}
		}
	};
	
	/**
	 * 开始上传相关检测
	 */
	private void beginUpload() {
		// Building a File from an empty path does not throw, so the empty check can follow it.
		File fileT = new File(filePath);
		if (TextUtils.isEmpty(filePath)) {
			handler.sendEmptyMessage(NO_FILE); //没有文件
			return;
		}
		
		if (!fileT.exists()) {
			handler.sendEmptyMessage(FILE_NOT_EXIST); //文件不存在
			return;
		}
		
		long fileSize = FileUtils.getFileSizes(fileT);
		// Bytes to megabytes, e.g. 5,242,880 bytes give 5.0.
		double currentSize = fileSize/1024.0/1024;
		Log.i("BBBB", "fileSize:"+fileSize+",currentSize"+currentSize);

		// A file the size of the remaining space is rejected too. If "left_size" was not passed,
		// leftSize is 0 and every file is rejected.
		if (currentSize >= leftSize) {
			handler.sendEmptyMessage(FILE_RATHER_THEN);
			return;
		}
	
		title = editTitle.getText().toString();	
		if (TextUtils.isEmpty(title)) {
			editTitle.requestFocus();
			int ecolor=getResources().getColor(R.color.black);
			String estring="标题不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editTitle.setError(ssbuilder);
			return;
		}

		if (TextUtils.isEmpty(title))
			return;

		if (TextUtils.isEmpty(filePath))
			return;
		
		String type = FileUtils.getFileFormat(filePath);
		if (!TextUtils.isEmpty(type))
			fileFormat = type;

		// Disabled here so a second click cannot start another port request while one is pending.
		btnUpload.setEnabled(false);
		getUpLoadPort();
	}

	/**
	 * 这里开始上传
	 * @param uploadFile
	 */
	private void beginUpLoadFile(final File uploadFile) {
		btnBack.setEnabled(false); //上传过程中返回键不能使用，否则会中断
		btnChoose.setEnabled(false);
		btnUpload.setEnabled(false);
		editTitle.setEnabled(false);
		
		new Thread(new Runnable() {//因为不能在主线程中连接网络
			@SuppressWarnings("resource")
			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// The bar's max is the file length in bytes cast to int, on the same scale as
					// the "size" values posted below.
					pb.setMax((int) uploadFile.length());
					fileName = URLTools.CreateNewName(uploadFile.getName());
					
					String souceid = logService.getBindId(uploadFile);//判断以前是否上传过该文件，有就取出绑定ID，没有就是null
					// Fields are separated by ';' and the header ends with CRLF, so the server can
					// read it as one line before any file bytes arrive.
					String head = "Content-Length=" + uploadFile.length() + ";filename="
								  + URLTools.enCodeURL(uploadFile.getName()) + ";classid=" + myClassID + ";newname=" + fileName
								  + ";sourceid=" + (souceid == null ? "" : souceid) + ";typetag=" + typeTag + "\r\n";
					
					socket = new Socket(UserInfo.getIPAddress(), UPloadServerPort);//连接上传服务器
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());//发送HEAD信息到上传服务器
					
					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());//从服务器获取返回信息
					String response = StreamTool.readLine(inStream);
					
					//response的返回格式为： sourceid=xxx;position=xxx，其中sourceid为上传服务器返回的绑定ID
					String[] items = response.split(";");
					// Example: "sourceid=abc;position=1024" gives responseid "abc" and position
					// "1024".
					String responseid = items[0].substring(items[0].indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					// The binding ID is saved only on a first attempt, so a later attempt for the
					// same file sends it as sourceid and the server can report how much it already
					// holds.
					if (souceid == null) {
						// 如果是第一次上传
						logService.save(responseid, uploadFile);
					}
					fileOutStream = new RandomAccessFile(
							uploadFile, "r");
					// Skips the bytes the server already has, so an interrupted upload resumes
					// from the reported offset.
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					// Counting starts at the offset, so progress covers bytes sent in earlier
					// attempts as well.
					int length = Integer.valueOf(position);
					if (length == uploadFile.length()) {
						Message doneMsg = new Message();
						doneMsg.getData().putInt("size", length);
						doneMsg.what = IS_UPLOADING;
						handler.sendMessage(doneMsg);
					}
					// Each chunk of up to 1024 bytes posts the running total; the last chunk posts
					// a total equal to the file length, which triggers updateDB.
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);//已上传的数据大小
						msg.what = IS_UPLOADING; //更新UI界面
						handler.sendMessage(msg);
					}
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// The log entry is removed only after every byte has been sent, so a partial
					// upload keeps its binding ID for a later resume.
					if (length == uploadFile.length())
						logService.delete(uploadFile);
				} catch (Exception e) {
					// Any failure, including a reply without ';' that makes items[1] throw, ends
					// here and re-enables the controls through SERVER_ERROR.
					handler.sendEmptyMessage(SERVER_ERROR);
					Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
					e.printStackTrace();
				} finally {
					// Closes again in case an exception skipped the closes above; errors from a
					// second close are ignored.
					try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
					try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				}
			}
		}).start();
	}//beginUpLoadFile End
	
	/**
	 * 获取上传服务端口
	 */
	private void getUpLoadPort(){
		// doInBackground returns "" when the post throws, which onPostExecute turns into
		// UPlOAD_SERVER_ERROR.
		new AsyncTask<String,Integer,String>(){

			@Override
			protected String doInBackground(String... params) {
				String strJson = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddMyNetDiskActivity.this));
					String requestDataType = "Children";
					String operationKey = "GetUpLoadPort";
					String URL = UserInfo.getServerBaseURL()+"/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					strJson = NetUtils.PostDataToServer(URL, operationKey, ClientKey, requestDataType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if(!TextUtils.isEmpty(result)){
						String uploadport=result.toString().trim();
						// The trimmed reply is used as the port only if isNumeric accepts it; any
						// other text is treated as a server error.
						if(CheckTelNumber.isNumeric(uploadport)){//验证是否为数字
							UPloadServerPort = Integer.parseInt(uploadport);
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
	 * 更新数据库
	 */
	private void updateDB() {
		// Runs after the socket transfer has sent every byte and posts the title, owner, stored
		// name and format so the server can list the file.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String strJson = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddMyNetDiskActivity.this));
					ClientKey.put("title", title);
					ClientKey.put("classID", myClassID);
					ClientKey.put("userID", UserInfo.getId());
					ClientKey.put("userName", UserInfo.getName());
					ClientKey.put("fileName", fileName);
					ClientKey.put("fileFormat", fileFormat);
					String requestDataType = "Children";
					String operationKey = "addMyNetDisk";
					String URL = UserInfo.getServerBaseURL()+"/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					strJson = NetUtils.PostDataToServer(URL, operationKey, ClientKey, requestDataType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result from a failed post does not equal "success", so it posts
				// UPLOAD_FALSE.
				if (result.equals("success"))
					handler.sendEmptyMessage(UPLOAD_SUCCESS);
				else
					handler.sendEmptyMessage(UPLOAD_FALSE);
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result and finishes, but still passes the key to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 按下返回键时设置返回结果并结束当前activity
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishThisActivity() {
		Intent mIntent = new Intent();
		mIntent.putExtra("result", "seccess");
		setResult(RESULT_CODE, mIntent);
		finish();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:{
			// Unlike the back key, this button finishes without calling setResult.
			finish();
			break;
		}
		case R.id.btn_chooseFile:{
			openChoose();
			break;
		}
		case R.id.btn_upload:{
			beginUpload();
			break;
		}
		default:break;
		}
	}
}
