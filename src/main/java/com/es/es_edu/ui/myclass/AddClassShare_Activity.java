/*
 * Shares a file to one of the user's classes. It loads the class list into a spinner, lets the
 * user pick a file and enter a title, fetches an upload port over HTTP, streams the file over a
 * raw socket, and then posts a record so the server saves the share. The main-thread handler is
 * the hub: AsyncTask results and worker threads send it message codes, and it starts the upload,
 * shows progress, triggers the save and closes the screen. Fields such as path, selectedClassID,
 * title, fileType, fileName and UPloadServerPort are set by earlier UI callbacks and read later by
 * the worker threads, so they must be filled in that order.
 */
package com.es.es_edu.ui.myclass;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.service.ClassService;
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
import java.util.List;

import org.json.JSONObject;

/**
 * 上传文件
 */

public class AddClassShare_Activity extends Activity {

	
	/**
	 * Message codes the handler acts on: 500, 600 and 700 report a failed class-list load or an
	 * upload error and finish the screen, 800 starts the upload and 900 reports a bad upload port;
	 * 1 and 200 are used as literal values instead.
	 */
	private static final int SERVER_ERROR = 500;
	private static final int ENVEN_NO_RIGHT = 600;
	private static final int NO_RIGHT = 700;
	private static final int START_UPlOAD = 800;
	private static final int UPlOAD_SERVER_ERROR = 900;
	/**
	 * Result code handed back to the caller, together with result=success, only after the server
	 * confirms the save.
	 */
	public final static int RESULT_CODE = 100;
	public static final int OPERATION_SECCESS = 300;
	public static final int OPERATION_FALSE = 400;
	/**
	 * Request code for the file explorer; onActivityResult reads the chosen path only for this
	 * code.
	 */
	private static final int REQUEST_EX = 1;
	private Button btnBack, btnChoose, btnUpload;
	private EditText editTextTitle;
	private Spinner classListSpinner;
	private ArrayAdapter<Class_Entity> spinnerAdapter;
	private List<Class_Entity> classList;
	/**
	 * Empty until the spinner reports a selection; the upload button refuses to start while it is
	 * empty.
	 */
	private String selectedClassID;
	private String typeTag = "cs";
	/** 文件全路径+名称 */
	String path = "";
	private GetUserInfo userInfo = null;
	private ProgressBar pb;
	private TextView txtViewState;
	private String title = "";
	/**
	 * fileType is set when a file is chosen; fileName is the generated server-side name, set in
	 * the upload thread and sent again by updateDB so the saved record points at the uploaded
	 * file.
	 */
	private String fileType = "";
	private String fileName = "";
	/** 服务器上传端口 */
	private int UPloadServerPort = 0;
	/**
	 * Keeps a binding from a local file to the server's id, so a later upload of the same file
	 * sends that id as sourceid and can resume.
	 */
	private UploadLogService logService=null;
	
	/**
	 * Used only on a confirmed save, so the caller can tell a real share apart from a back press.
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		this.setResult(RESULT_CODE, intent);
		finish();
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPlOAD_SERVER_ERROR:
				Toast.makeText(AddClassShare_Activity.this,"上传服务器端口异常，请与管理员联系！", Toast.LENGTH_SHORT).show();
				break;
			case START_UPlOAD:
				// path is read when the message arrives, so it is the file chosen most recently
				// before the upload click.
				File uploadFile=new File(path);
				beginUpLoadFile(uploadFile);
				break;
			// Result of updateDB. The controls are re-enabled first. The exact string success
			// closes with RESULT_CODE; any other reply, including the empty string sent on an
			// exception, closes without a result.
			case 1:
				btnBack.setEnabled(true);
				btnChoose.setEnabled(true);
				btnUpload.setEnabled(true);
				editTextTitle.setEnabled(true);
				try {
					String myResult=msg.obj.toString();
					Log.i("UpLoadTAG", "result:"+myResult);
					if(myResult.equals("success")){
					Toast.makeText(AddClassShare_Activity.this, "保存完毕！", Toast.LENGTH_SHORT).show();
					finishThisActivity();
					}else{
						Toast.makeText(AddClassShare_Activity.this, "保存失败！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 发送文件的长度
			case 200:
				// size is the running total of bytes the server holds. For example, with a max of
				// 4096 and a size of 1024, num is 0.25 and the label shows 25 %.
				int length = msg.getData().getInt("size");
				pb.setProgress(length);
				float num=(float)(pb.getProgress())/(float)pb.getMax();
				int result=(int)(num*100);
				txtViewState.setText("已完成： "+result+" %");
				if(pb.getProgress()==pb.getMax()){
					// Progress reaches max either after the last chunk or at once when the server
					// already had the whole file; that is the moment the share record is saved.
					updateDB();
				}
				break;
			case SERVER_ERROR:
				Toast.makeText(AddClassShare_Activity.this, "服务器异常，请与管理员联系！", Toast.LENGTH_SHORT).show();
				AddClassShare_Activity.this.finish();
				break;
			case ENVEN_NO_RIGHT:
				Toast.makeText(AddClassShare_Activity.this,"对不起，您尚未获取该权限，请与管理员联系！", Toast.LENGTH_SHORT).show();
				AddClassShare_Activity.this.finish();
				break;
			case NO_RIGHT:
				Toast.makeText(AddClassShare_Activity.this,"对不起，您无该权限！", Toast.LENGTH_SHORT).show();
				AddClassShare_Activity.this.finish();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 上传文件
	 */
	private void beginUpLoadFile(final File uploadFile) {
		// Locked so no second upload or title edit can start; only the updateDB reply (case 1)
		// unlocks them.
		btnBack.setEnabled(false);
		btnChoose.setEnabled(false);
		btnUpload.setEnabled(false);
		editTextTitle.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// The progress bar counts bytes, with the file length cast to int as its
					// maximum.
					pb.setMax((int) uploadFile.length());
					fileName=URLTools.CreateNewName(uploadFile.getName());
					String souceid=logService.getBindId(uploadFile);
					// Header of semicolon-separated key=value pairs ending in CRLF; the server
					// must answer with one line before any file bytes are sent.
					String head = "Content-Length="+ uploadFile.length() + ";filename="
							+ URLTools.enCodeURL(uploadFile.getName()) +";classid="+selectedClassID+";newname="+fileName
							+";sourceid="+(souceid==null ? "" : souceid)+";typetag="+typeTag+ "\r\n";
					
					socket = new Socket(userInfo.getIPAddress(),UPloadServerPort);
                    OutputStream outStream = socket.getOutputStream(); 
                    outStream.write(head.getBytes());
                    PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
                    // Only the text after the first '=' in each of the first two fields is used. A
                    // reply of a=42;b=1024 gives responseid 42 and position 1024; fewer than two
                    // fields throws and ends in SERVER_ERROR.
                    String response = StreamTool.readLine(inStream);
                    String[] items = response.split(";");
                    String responseid = items[0].substring(items[0].indexOf("=")+1);
                    String position = items[1].substring(items[1].indexOf("=")+1);
                    if(souceid == null){//代表原来没有上传过此文件，往数据库添加一条绑定记录
                    	logService.save(responseid, uploadFile);
                    }
                    // Seeking to the server's position sends only the bytes it lacks. A 5000-byte
                    // file at position 2048 sends 2952 bytes in reads of up to 1024.
                    fileOutStream = new RandomAccessFile(uploadFile, "r");
                    fileOutStream.seek(Integer.valueOf(position));
                    byte[] buffer = new byte[1024];
                    int len = -1; 
                    int length = Integer.valueOf(position); 
                    // When the server already has every byte, the loop below reads nothing, so
                    // this single message is what drives the progress bar to completion.
                    if(length==uploadFile.length()){
                        Message doneMsg=new Message();
                        doneMsg.getData().putInt("size", length);
                        doneMsg.what=200;
                        handler.sendMessage(doneMsg);
                    }
                    // Each chunk posts the cumulative total, not the chunk size, because case 200
                    // sets the progress outright.
                    while( (len = fileOutStream.read(buffer)) != -1){
                        Message msg=new Message();
	                    outStream.write(buffer, 0, len);
                        length += len;
                        msg.getData().putInt("size", length); 
                        msg.what=200;
                        handler.sendMessage(msg);
                    }
                    fileOutStream.close(); 
                    outStream.close(); 
                    inStream.close();
                    socket.close();
                    // The binding is removed only when every byte went out; an interrupted
                    // transfer keeps it so the next attempt resumes with the same id.
                    if(length==uploadFile.length()){
                    	logService.delete(uploadFile);
                    }
				} catch (Exception e) {
					// Any failure here (connect, malformed reply, read or write) finishes the
					// screen through SERVER_ERROR.
					handler.sendEmptyMessage(SERVER_ERROR);
					e.printStackTrace();
				} finally {
					try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
					try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class_share);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		logService=new UploadLogService(this);
		InitUI();
	}

	// 初始化组件
	private void InitUI() {
		// 加载所属哪个班级组
		getClassName();
		// getClassName starts before these views are looked up. Its onPostExecute runs on the main
		// thread only after this method returns, so classListSpinner is assigned by the time the
		// adapter is set.
		editTextTitle = ((EditText) findViewById(R.id.editTextTitle));
		btnChoose = (Button) findViewById(R.id.btn_chooseFile);
		btnUpload = (Button) findViewById(R.id.btn_upload);
		btnBack = (Button) findViewById(R.id.btnBack);
		classListSpinner = (Spinner) findViewById(R.id.spinnerList);
		pb = (ProgressBar) findViewById(R.id.pb);
		txtViewState = (TextView) findViewById(R.id.txtViewState);

		btnChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("explorer_title", "Open from dir");
				// Opens the in-app explorer at the external storage root; the chosen path comes
				// back as the file_path extra.
				i.setDataAndType(Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory().getPath())),
						"*/*");
				i.setClass(AddClassShare_Activity.this,
						ExDialogActivity.class);
				startActivityForResult(i, REQUEST_EX);
			}
		});

		classListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// classList backs the adapter, so the position indexes it directly.
				selectedClassID = classList.get(position).getId();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// 点击上传按钮
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order title, class, file; only when all three pass is the port
				// requested, which chains into the upload.
				title = editTextTitle.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					int ecolor = getResources().getColor(R.color.red); // 这里用来设置着色
					String estring = "标题不能为空！";
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					editTextTitle.requestFocus();
					editTextTitle.setError(ssbuilder);
				} else if (TextUtils.isEmpty(selectedClassID)) {
					Toast.makeText(AddClassShare_Activity.this, "请选择要上传到哪一个班级！",
							Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(path)){
					Toast.makeText(AddClassShare_Activity.this, "请先选择一个文件！",
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(title)
						&& !TextUtils.isEmpty(selectedClassID)&&!TextUtils.isEmpty(path)) {
					getUpLoadPort();
				}
			}
		});
		// 点击返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddClassShare_Activity.this.finish();
			}
		});
	}
	
	//获取上传文件服务器端口
	private void getUpLoadPort() {
		// The reply must be digits only after trimming. For example, " 8787 " becomes port 8787
		// and starts the upload; an empty or non-numeric reply only shows a toast and leaves the
		// controls enabled so the user can retry.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddClassShare_Activity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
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
						String s=result.toString().trim();
						if(CheckTelNumber.isNumeric(s)){
							UPloadServerPort=Integer.parseInt(s);
							handler.sendEmptyMessage(START_UPlOAD);
						}else{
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
	 * Runs only after the byte upload completes. The metadata, including the generated fileName,
	 * is posted, and the reply goes to the handler as message 1.
	 */
	private void updateDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddClassShare_Activity.this));
					ClientKey.put("title",title);
					ClientKey.put("classID", selectedClassID);
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("fileType", fileType);
					ClientKey.put("fileName", fileName);
					
					
					String classifyName = "Children";
					String action = "uploadFileAction";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/SaveUpLoadFile.ashx";
					String result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
					
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					// The empty string ensures the handler still re-enables the controls and takes
					// the failure branch.
					handler.obtainMessage(1, "").sendToTarget();
				}
			}
		}).start();
	}

	// 加载我的班级列表
	private void getClassName() {
		// An empty reply, ENVEN_NO_RIGHT or NO_RIGHT each finish the screen through the handler;
		// any other reply is parsed into classList and bound to the spinner.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("mUserID", userInfo.getId());
					ClientKey.put("userLoginName", userInfo.getLoginName());
					ClientKey.put("mUserType", userInfo.getUserType());
					
					String classifyName = "Children";
					String action = "getTeachClassesInfo";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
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
					} else if(result.equals("ENVEN_NO_RIGHT")){//若无此功能的权限
						handler.sendEmptyMessage(ENVEN_NO_RIGHT);
					} else if (result.equals("NO_RIGHT")){//若无此权限
						handler.sendEmptyMessage(NO_RIGHT);
					} else {
						classList = ClassService.getClassListInfo(result);
						spinnerAdapter = new ArrayAdapter<Class_Entity>(AddClassShare_Activity.this,
								android.R.layout.simple_spinner_item, classList);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						classListSpinner.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	//文件选择返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful return from the explorer is handled; cancelling keeps the previous
		// path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EX:
					Log.i("UpLoadTAG","返回："+intent.getStringExtra("file_path"));
					TextView text = (TextView) findViewById(R.id.txtView_filePath);
					path = intent.getStringExtra("file_path");
					// fileType is derived here and sent later by updateDB.
					fileType=FileUtils.getFileType(path);
					text.setText(path);
				break;
			}
		}
	}
}
