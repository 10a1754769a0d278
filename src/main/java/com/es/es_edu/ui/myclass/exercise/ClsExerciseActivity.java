/*
 * Shows a class's exercise videos as a paged list from the server, plays a tapped video, and lets
 * teacher-role users record a video, upload it over a socket and register it. onCreate starts the
 * first list load and the upload-port lookup in parallel. Background tasks and the upload thread
 * report only through what codes posted to one Handler, which updates the screen. A finished
 * recording opens a title dialog, then an upload thread whose progress messages reach the file
 * length, then upDateDB, whose success resets paging and reloads the list. An upload needs the
 * port fetched at startup.
 */
package com.es.es_edu.ui.myclass.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ClsExrsAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener;
import com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.service.VideoRes_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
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
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registers itself with ExitApplication and acts as its own click and pull-to-refresh listener, so
 * the back button, record button and both refresh gestures all land in this class.
 */
public class ClsExerciseActivity extends Activity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	private Button btnBack, btnRecVideo;
	private ListView mListView;
	private ClsExrsAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * What codes handled by handler; 100 to 600 drive the list screen and 101 to 108 drive the
	 * upload and save flow.
	 */
	private static final int LOAD_DATA_FINISH = 100;
	private static final int NO_MORE_DATA = 300;
	private static final int NO_NEWER_DATA = 600;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	/**
	 * Request code for the recording screen; onActivityResult only reacts when it returns
	 * RESULT_CODE.
	 */
	private static final int OPEN_REC_VIDEO = 1;
	public static final int RESULT_CODE = 200;
	private static final int START_UPlOAD = 101;
	private static final int UPlOAD_SERVER_ERROR = 102;
	private static final int IS_UPLOADING = 103;
	private static final int UPLOAD_FALSE = 104;
	private static final int SAVE_SUCCESS = 105;
	private static final int SAVE_FALSE = 106;
	private static final int IS_NOFILE = 107;
	private static final int VIDEO_TITLE_EMPTY = 108;
	/**
	 * Filled by getUpLoadPort once the server answers with a number; startUpThread connects to
	 * this port.
	 */
	private int UPloadServerPort;
	private Dialog noticeDialog = null;
	private UploadLogService logService = null;
	private Intent intent = null;
	private List<VideoRes_Entity> dataList = null;
	/**
	 * isUploading is set when the upload thread starts and cleared on UPLOAD_FALSE or after
	 * upDateDB finishes; while set, both dialog buttons do nothing.
	 */
	private boolean flag = false, isUploading = false;
	/**
	 * Set by NO_MORE_DATA so footer refreshes stop advancing loadCount; cleared again on
	 * SAVE_SUCCESS.
	 */
	boolean loadAllDatafinish = false;
	/**
	 * Page index sent as loadCount; only footer refresh raises it and SAVE_SUCCESS resets it to 0,
	 * header refresh leaves it alone.
	 */
	private int loadCount = 0;
	/**
	 * userType comes from the list response and decides whether the record button appears;
	 * videTitle is read later by upDateDB.
	 */
	private String userType = "", videTitle = "", classID = "", userID = "";
	private GetUserInfo userInfo = null;
	private InitDataAsyncTask initTask = null;
	/**
	 * Dialog views, reassigned each time beginUpLoadFile inflates a new dialog; the handler's
	 * IS_UPLOADING case and the upload thread both use them.
	 */
	private TextView ald_txtPercentb, ald_curFile;
	private ProgressBar ald_pb;
	private EditText ald_etTitle;
	private Button ald_btnUpload, ald_btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run before initData because the load needs userID, classID and a non-null
		// dataList.
		setContentView(R.layout.activity_cls_exercise);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData(false);
		getUpLoadPort();
	}

	private void initUI() {
		// classID comes from the launching Intent and is sent with every list, upload and save
		// request.
		classID = getIntent().getStringExtra("classID");
		SharedPreferences sp = getSharedPreferences("sharedata", Context.MODE_PRIVATE); 
		mStudentId = sp.getString("student_id", ""); 
		// Starts empty so getServerData can read its size before the first response arrives.
		dataList = new ArrayList<VideoRes_Entity>();
		userInfo = new GetUserInfo(this);
		logService = new UploadLogService(this);
		userID = userInfo.getId();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnRecVideo = (Button) findViewById(R.id.btnRecVideo);
		mListView = (ListView) findViewById(R.id.video_listView);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the item's link and name to the player, tagged so the player knows which
				// screen opened it.
				VideoRes_Entity temp = (VideoRes_Entity) parent
						.getItemAtPosition(position);
				String video_url = temp.getLinkUrl();
				Intent intent = new Intent(ClsExerciseActivity.this,
						MoviePlayerActivity.class);
				Log.i("KKKK", "video_url:" + video_url);
				intent.putExtra("video_url", video_url);
				intent.putExtra("video_title", temp.getVideoName());
				intent.putExtra("from_tag", "from_class_active");
				startActivity(intent);
			}
		});

		// Hidden until the first successful load shows the user has a teacher role.
		btnRecVideo.setEnabled(false);
		btnRecVideo.setVisibility(View.GONE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		btnRecVideo.setOnClickListener(this);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Returns false, so the Handler's own handleMessage runs after each case.
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// The role check runs on each successful first load, so the button follows the
				// latest userType.
				if (UserRight.isTchRole(userType)) {
					btnRecVideo.setVisibility(View.VISIBLE);
					btnRecVideo.setEnabled(true);
				} else {
					btnRecVideo.setEnabled(false);
					btnRecVideo.setVisibility(View.GONE);
				}
				if (dataList.size() == 0)
					Toast.makeText(ClsExerciseActivity.this, "无记录!",
							Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				// Stops onFooterRefresh from incrementing loadCount, so later pulls ask for the
				// same page index again.
				loadAllDatafinish = true;
				Toast.makeText(ClsExerciseActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(ClsExerciseActivity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				// The adapter is set here because dataList only gains items in paths that also
				// create the adapter.
				if (dataList != null && dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(ClsExerciseActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ClsExerciseActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Any empty or failed list response closes the screen, including one from a pull
				// refresh.
				finish();
				break;
			case START_UPlOAD:
				Log.i("AAAA", "上传服务器正常" + "UPloadServerPort：" + UPloadServerPort);
				break;
			case UPlOAD_SERVER_ERROR:
				Toast.makeText(ClsExerciseActivity.this,
						"上传服务器错误！请与管理员联系!" + UPloadServerPort, Toast.LENGTH_SHORT)
						.show();
				Log.i("AAAA", "上传服务器错误！");
				break;
			case IS_UPLOADING:
				// Progress is counted in bytes against a max equal to the file length; for a
				// 5000-byte file at 2048 bytes, 2048/5000 = 0.4096, shown as 40 %.
				int length = msg.getData().getInt("size");
				String currentPath = msg.getData().getString("file_path");
				String fileName = msg.getData().getString("file_name");
				String timeCount= msg.getData().getString("time_count");
				ald_pb.setProgress(length);
				float num = (float) ald_pb.getProgress()
						/ (float) ald_pb.getMax();
				int result = (int) (num * 100);
				ald_txtPercentb.setText("已完成： " + result + " %");
				ald_curFile.setText("" + currentPath);
				// Only the message whose cumulative size equals the file length gets here, so the
				// save request is sent once per completed upload.
				if (ald_pb.getProgress() == ald_pb.getMax()) {
					if (noticeDialog.isShowing()) {
						noticeDialog.dismiss();
					}
					upDateDB(currentPath, fileName,timeCount);
				}
				break;
			case UPLOAD_FALSE:
				// Re-enables the dialog buttons for a new attempt, although the dialog itself is
				// closed.
				isUploading = false;
				if (noticeDialog.isShowing()) {
					noticeDialog.dismiss();
				}
				Toast.makeText(ClsExerciseActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			case SAVE_SUCCESS:
				Toast.makeText(ClsExerciseActivity.this, "数据保存完毕!",
						Toast.LENGTH_SHORT).show();
				// Resets paging before reloading so the new upload shows up on a fresh first page.
				loadCount = 0;
				loadAllDatafinish = false;
				initData(false);
				break;
			case SAVE_FALSE:
				Toast.makeText(ClsExerciseActivity.this, "数据保存失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case IS_NOFILE:
				Toast.makeText(ClsExerciseActivity.this, "文件不存在,请重新录制!",
						Toast.LENGTH_SHORT).show();
				break;
			case VIDEO_TITLE_EMPTY:
				Toast.makeText(ClsExerciseActivity.this, "请输入视频标题!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void initData(boolean mIsSearch) {
		// With no user id nothing is loaded and the record button stays hidden.
		if (!TextUtils.isEmpty(userID)) {
			initTask = new InitDataAsyncTask(mIsSearch);
			// Each call creates its own cached thread pool, so this load does not queue behind the
			// other AsyncTasks started with execute().
			initTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	class InitDataAsyncTask extends AsyncTask<String, Integer, String> {
		boolean mIsSearch;

		public InitDataAsyncTask(boolean mIsSearch) {
			this.mIsSearch = mIsSearch;
		}

		@Override
		protected String doInBackground(String... params) {
			// Always asks for the page at the current loadCount, never for newer data.
			return getServerData("false");

		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("BBBB", "result:" + result);
			super.onPostExecute(result);
			try {
				// An empty string is what getServerData returns when the request throws, so it is
				// treated as a server error.
				if (TextUtils.isEmpty(result)) {
					flag = true;
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("NONE_DATA")) {
					flag = true;
					handler.sendEmptyMessage(NONE_DATA);
				} else {
					// Replaces the list and builds a new adapter, so items loaded earlier are
					// dropped rather than merged.
					dataList = VideoRes_Service.getClsVidist(result);
					// The user type is parsed from the same response as the videos.
					userType = UserInfo_Service.getUserType(result);
					adapter = new ClsExrsAdapter(ClsExerciseActivity.this,
							dataList);
					mListView.setAdapter(adapter);
					flag = true;
					handler.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(SERVER_ERROR);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only the initial load task is kept in a field; the refresh, port and save tasks are not
		// referenced after they start.
		if (initTask != null && initTask.getStatus() != Status.FINISHED) {
			initTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recorder returns the duration and the absolute path of the video in its result
		// extras.
		if (requestCode == OPEN_REC_VIDEO && resultCode == RESULT_CODE) {

			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			String videoFilePath = bundle.getString("videoFilePath");
			File f = new File(videoFilePath);
			// A missing file shows a prompt to record again instead of opening the upload dialog.
			if (f.exists()) {
				beginUpLoadFile(f,timeCount);
			} else {
				handler.sendEmptyMessage(IS_NOFILE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getUpLoadPort() {
		// Asks the net-disk endpoint for the socket port that uploads use.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClsExerciseActivity.this));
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
					// The reply must be numeric after trimming, e.g. " 8899 " gives port 8899 and
					// START_UPlOAD; empty or non-numeric text posts UPlOAD_SERVER_ERROR and leaves
					// the port unchanged.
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
					// If parsing throws, the error is only printed and no message is posted.
					e.printStackTrace();
				}
			}

		}.execute();
	}

	/**
	 * Builds a non-cancelable dialog that asks for a title first; uploading starts only from its
	 * upload button.
	 */
	private void beginUpLoadFile(final File uploadFile ,final String timeCount) {
		LayoutInflater factory = getLayoutInflater();
		final View view = factory
				.inflate(R.layout.alertdialog_upload_title, null);
		ald_txtPercentb = (TextView) view.findViewById(R.id.ald_txtPercent);
		ald_curFile = (TextView) view.findViewById(R.id.ald_curFile);
		ald_pb = (ProgressBar) view.findViewById(R.id.ald_pb);
		ald_etTitle = (EditText) view.findViewById(R.id.et_Title);
		ald_btnUpload = (Button) view.findViewById(R.id.btn_UpLoad);
		ald_btnCancel = (Button) view.findViewById(R.id.btn_Cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ClsExerciseActivity.this, R.style.NewBorderDialogTheme);
		builder.setView(view);
		builder.setTitle("文件上传");
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.getWindow();
		noticeDialog.show();
		ald_btnUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against starting a second upload thread while one is running.
				if (!isUploading) {
					// Stored in a field because upDateDB reads the title only after the whole file
					// has been sent.
					videTitle = ald_etTitle.getText().toString().trim();
					if (TextUtils.isEmpty(videTitle)) {
						handler.sendEmptyMessage(VIDEO_TITLE_EMPTY);
					} else {
						startUpThread(uploadFile,timeCount);
						
					}
				}

			}
		});
		ald_btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel does nothing once an upload has started; the dialog then closes on
				// completion or failure.
				if (!isUploading) {
					if (noticeDialog.isShowing()) {
						noticeDialog.dismiss();
					}
				}

			}
		});
	}

	/**
	 * Marks the upload as running before the thread starts, so a second tap cannot start another.
	 */
	private void startUpThread(final File uploadFile ,final String timeCount) {
		isUploading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// Max equals the file length as an int, so the handler's progress test
					// compares bytes with bytes.
					ald_pb.setMax((int) uploadFile.length());
					String fileName = URLTools.CreateNewName(uploadFile
							.getName());
					// A source id already bound to this file lets the server resume a partial
					// upload; without one the field is sent empty.
					String souceid = logService.getBindId(uploadFile);
					// One header line with length, encoded original name, class, generated new
					// name and source id, ended by CRLF.
					String head = "Content-Length="
							+ uploadFile.length()
							+ ";filename="
							+ URLTools.enCodeURL(uploadFile.getName())
							+ ";classid="
							+ classID
							+ ";newname="
							+ fileName
							+ ";sourceid="
							+ (souceid == null ? "" : souceid) + "\r\n";
					socket = new Socket(userInfo.getIPAddress(),
							UPloadServerPort);
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					PushbackInputStream inStream = new PushbackInputStream(
							socket.getInputStream());
					// The reply is one line of two key=value pairs split by ';', e.g.
					// "k=17;p=2048" gives id "17" and resume position "2048".
					String response = StreamTool.readLine(inStream);
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0]
							.indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					// Binds the server's id to the file on first upload so a later attempt can
					// resume from it.
					if (souceid == null) {
						logService.save(responseid, uploadFile);
					}
					// resume from the position reported by the server
					fileOutStream = new RandomAccessFile(
							uploadFile, "r");
					// A non-numeric position throws here and ends in UPLOAD_FALSE.
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					int length = Integer.valueOf(position);
					// When the server already holds the whole file, one message at full size still
					// makes the handler save the record; the read loop then sends nothing.
					if (length == uploadFile.length()) {
						Message doneMsg = new Message();
						doneMsg.getData().putInt("size", length);
						doneMsg.getData().putString("file_name", fileName);
						doneMsg.getData().putString("class_id", classID);
						doneMsg.getData().putString("time_count", timeCount);
						doneMsg.getData().putString("file_path",
								uploadFile.getAbsolutePath());
						doneMsg.what = IS_UPLOADING;
						handler.sendMessage(doneMsg);
					}
					// Each chunk of up to 1024 bytes posts the running total, e.g. a 2500-byte
					// file from 0 posts 1024, 2048 and 2500, and the last one triggers the save.
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);
						
						msg.getData().putString("file_name", fileName);
						msg.getData().putString("class_id", classID);
						msg.getData().putString("time_count", timeCount);
						msg.getData().putString("file_path",
								uploadFile.getAbsolutePath());
						msg.what = IS_UPLOADING;
						handler.sendMessage(msg);
					}
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// The resume record is removed only when the byte count matches the file
					// length.
					if (length == uploadFile.length())
						logService.delete(uploadFile);
				} catch (Exception e) {
					// Any failure in connect, reply parsing or I/O posts UPLOAD_FALSE; the handler
					// reads only the what code.
					Message msg = new Message();
					msg.getData().putString("file_path",
							uploadFile.getAbsolutePath());
					msg.what = UPLOAD_FALSE;
					handler.sendMessage(msg);
					Log.i("UpLoadTAG", "" + e.getMessage());
					e.printStackTrace();
				} finally {
					// Closes again on every path, since the early closes above are skipped when an
					// exception occurs.
					try {
						if (fileOutStream != null)
							fileOutStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Runs once the full file has been sent; registers the upload under the new file name with the
	 * title typed in the dialog and the recorded duration.
	 */
	private void upDateDB(final String currentPath, final String fileName,final String timeCount) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClsExerciseActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("classID", classID);
					ClientKey.put("title", videTitle);
					ClientKey.put("fileName", fileName);
					ClientKey.put("timeCount", timeCount);
					String classifyName = "Children";
					String action = "saveClsExerciseFile";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/ClsExercise.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Cleared whatever the result, so a failed save still allows another upload.
				isUploading = false;
				Log.i("EEEE", "up result:" + result);
				try {
					// Only the exact reply "success" counts; anything else, including an empty
					// reply, shows the save-failed toast.
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						handler.sendEmptyMessage(SAVE_SUCCESS);
					} else {
						handler.sendEmptyMessage(SAVE_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The page index moves forward before the request, so the first pull after the
				// initial load asks for page 1.
				if (!loadAllDatafinish)
					loadCount++;
				String result = "";
				try {
					result = getServerData("false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("KKKK", "result:" + result);
				List<VideoRes_Entity> virtualData = new ArrayList<VideoRes_Entity>();
				int resultState = 0;
				// An empty reply posts SERVER_ERROR, which closes the screen.
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = VideoRes_Service.getClsVidist(result);
						// Appends the page to the end of the shared list the adapter shows.
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new ClsExrsAdapter(ClsExerciseActivity.this,
									dataList);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// A page with items leaves resultState at 0, which the handler's default
						// case ignores.
						if (virtualData.size() == 0)
							resultState = NO_MORE_DATA;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Ends the footer animation on every path, including errors.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();

	}

	// student id stored in shared preferences, sent with the list request when set
	private String mStudentId = "";
	/**
	 * Shared by the initial load and both refreshes; returns an empty string if building or
	 * sending the request throws.
	 */
	private String getServerData(String isLoadNewData) {
		String result = "";
		try {
			String firstRecordId = "";
			// The first item is the newest one shown; its id anchors both the newer-data request
			// and paging.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClsExerciseActivity.this));
			ClientKey.put("userId", userID);
			ClientKey.put("classId", classID);
			// Pages hold 10 items; loadCount selects which page.
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			// The key is added only when a student id was saved in the shared preferences.
			if (!TextUtils.isEmpty(mStudentId)) {
				ClientKey.put("mStudentId", mStudentId);
			}
			String classifyName = "Children";
			String action = "getClsVideoList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyClass/ClsExercise.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// Asks for items newer than the first shown record instead of a page.
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<VideoRes_Entity> virtualData = new ArrayList<VideoRes_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;
				} else {
					try {
						virtualData = VideoRes_Service.getClsVidist(result);
						// Prepends the newer items so they appear at the top of the list.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new ClsExrsAdapter(ClsExerciseActivity.this,
									dataList);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// An empty list also counts as no newer data; unlike the footer case this
						// does not stop later paging.
						if (virtualData.size() == 0)
							resultState = NO_NEWER_DATA;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen; the record button opens the recorder and expects its
		// result.
		switch (v.getId()) {
		case R.id.btnBack:
			closeAndFinish();
			break;
		case R.id.btnRecVideo:
			intent = new Intent(this, RecClsEcsVidActivity.class);
			startActivityForResult(intent, OPEN_REC_VIDEO);
			break;
		default:
			break;
		}
	}

	private void closeAndFinish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Local flag shadows the field; only the first press of back closes the screen, repeats
		// from a held key go to the default handling.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			closeAndFinish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
