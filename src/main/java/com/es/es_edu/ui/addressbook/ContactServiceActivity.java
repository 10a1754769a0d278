/*
 * Runs a one-to-one chat screen with a single contact. It loads history and older pages through
 * ApiRequest calls, polls for newer records on a background thread, and saves messages through
 * saveMessageToServer. Text is saved as soon as it is added to the list. Media is first streamed
 * over a socket by uploadFile, and is saved only once the progress reaches the file length. Worker
 * threads and request callbacks report through uiHandler by message code, and uiHandler changes
 * the list and the widgets. Shared fields such as msgTypeId, fileName, duration and messageContent
 * must be set before a save reads them. On destroy, the last message is summarised into the local
 * table home_friend_msg.
 */
package com.es.es_edu.ui.addressbook;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.es.es_edu.adapter.ChatAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.entity.NewestFriendMsgEntity;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.myhomework.VideoRecordActivity;
import com.es.es_edu.ui.myhomework.ViewHWPicture;
import com.es.es_edu.utils.hwtools.albumcontent.AlbumCActivity;
import com.es.es_edu.utils.hwtools.albumcontent.HW_C_Bimp;
import com.es.es_edu.utils.media.MediaUtils;

import b3.TokenUtil;
import d3.NumberUtil;
import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;
import n5.ErrorMessages;
import n5.NetClient;
import o3.Logger;
import q2.UserSession;
import state.AppState;
import y2.MessageParser;
import z3.FileCache;
import z3.FileNameUtils;
import z3.StreamUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The activity serves as its own listener for clicks, touches on the record button,
 * pull-to-refresh and permission results, and initView registers it for all of these.
 */
public class ContactServiceActivity extends AppCompatActivity
		implements View.OnClickListener, View.OnTouchListener, PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener, ActivityCompat.OnRequestPermissionsResultCallback {

	private Button backButton, sendButton, recordAudioButton;
	private LinearLayout addMediaLayout;
	private EditText msgInput;
	private ImageView addImage, photoImage, cameraImage, audioImage, videoImage;

	/**
	 * Remembers a server source id for each file and marks files as uploaded, so a repeated upload
	 * of the same file can resume from the position the server reports.
	 */
	private FileCache uploadCache;

	private TextView titleView;
	private ListView msgListView;
	private PullToRefreshView pullRefreshView;
	private ProgressBar progressBar;
	/**
	 * Opened in onCreate and closed at the end of onDestroy. Between those calls it is used only
	 * by hasFriendRecord and upsertFriendMessage.
	 */
	private SQLiteDatabase database = null;
	private DBHelper dbHelper = null;
	private ContentValues contentValues = new ContentValues();
	/**
	 * Directory for camera output. openCamera creates it on first use.
	 */
	private String formatsDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/formats/";
	/**
	 * Set by openCamera and read back when request code 24 returns RESULT_OK.
	 */
	private String tempImagePath = "";
	private MessageEntity lastMessage = null;
	private ChatAdapter chatAdapter = null;
	/**
	 * Raw list of MessageEntity that backs ChatAdapter. loadChatHistory replaces it, appendMessage
	 * and appendNewMessages add to the end, and onFooterRefresh inserts at index 0.
	 */
	private List messages = null;
	/**
	 * Holds NewestFriendMsgEntity entries from the history response. Their first entry seeds the
	 * polling cursors.
	 */
	private List newestMessages = null;
	private List newMessages = null;
	private String userId = "";
	private String friendId = "";
	private String friendName = "";
	private String friendPic = "";
	private UserSession userSession = null;
	/**
	 * Polling cursor. newestId is sent with each poll, and both move to the last message of every
	 * non-empty poll result.
	 */
	private String lastCreateTime = "";
	private String newestId = "";
	/**
	 * Id of the oldest message shown. onFooterRefresh sets it as the paging anchor, and the first
	 * history load sends it empty.
	 */
	private String firstRecordId = "";
	/**
	 * messageContent, msgTypeId, duration and fileName are read by saveMessageToServer at call
	 * time. Callers must set them first.
	 */
	private String messageContent = "";
	private String msgTypeId = "";
	/**
	 * Local id of the most recent outgoing message. Code 15 removes the list entry with this id.
	 */
	private String messageUuid = "";
	/**
	 * Loop flag of MessagePollTask. After onDestroy clears it, the thread ends at its next loop
	 * check.
	 */
	private boolean isRunning = true;
	private String duration = "";
	private String userHeadImg = "";
	/**
	 * List index of the audio entry picked in the adapter, read by codes 33 and 32.
	 */
	private int selectedPosition = 0;
	/**
	 * Stays 0 until fetchUploadPort receives a numeric reply. uploadFile connects to whatever
	 * value it holds.
	 */
	private int uploadPort = 0;
	private String fileName = "";
	/**
	 * Sent in the upload header and in the save parameters. Nothing in this class reassigns it.
	 */
	private String classId = "0";
	private Intent pendingIntent = null;
	/**
	 * Guards code 21 so that reaching full progress starts a save at most once. uploadMedia clears
	 * it before each upload, and the save path sets it.
	 */
	private boolean isSending = false;
	private String recordFilePath = "";
	private String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/";
	private Timer timer = null;
	/**
	 * finishRecording requires at least 1. Codes 16 and 15 reset it to 0.
	 */
	private int recordSeconds = 0;
	/**
	 * Starts true, so the first poll waits 10 s. appendNewMessages clears it, and after that the
	 * loop waits only the 20 s at the end of each pass.
	 */
	private boolean isPollPaused = true;
	/**
	 * At most one player is kept. playAudioFile releases the previous one before creating another.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Holds only the latest ApiRequest. Each new request overwrites it, so onDestroy can cancel
	 * only that last one.
	 */
	private ApiRequest requestTask = null;

	/**
	 * Bound to the looper of the thread that builds the activity. Worker threads and callbacks
	 * post codes here, and all list and widget changes happen in this switch. Returning false lets
	 * the Handler go on to its own handleMessage.
	 */
	private final Handler uiHandler = new Handler(new Handler.Callback() {

		@SuppressLint("ShowToast")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when a history or older-page request returns an empty response. It shows an
			// error toast and closes the screen.
			case 12:
				Toast.makeText(ContactServiceActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Code 14 follows a NONE_DATA reply to the first history load.
			case 14:
				Toast.makeText(ContactServiceActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 11 follows a NONE_DATA reply to an older-page request.
			case 11:
				Toast.makeText(ContactServiceActivity.this, "没有更多记录了！",
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by onTouch when the record button is released.
			case 28:
				finishRecording();
				break;
			// Posted by onRequestPermissionsResult when any requested permission is denied.
			case 42:
				showStoragePermissionDialog();
				break;
			// Codes 17 and 16 come from the save callback. Keeping isSending true stops later
			// progress messages of the same upload from saving again.
			case 17:
				isSending = true;
				Toast.makeText(ContactServiceActivity.this, "发送失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 16:
				isSending = true;
				Toast.makeText(ContactServiceActivity.this, "发送成功！",
						Toast.LENGTH_SHORT).show();
				recordSeconds = 0;
				break;
			// Upload failure. Re-enables the inputs and removes the first list entry whose trimmed
			// id equals messageUuid, which is the optimistic entry added before the upload began.
			case 15:
				setInputsLocked("false");
				Toast.makeText(ContactServiceActivity.this, "上传失败！",
						Toast.LENGTH_SHORT).show();
				recordSeconds = 0;
				for (int i = 0; i < messages.size(); i++) {
					if (((MessageEntity) messages.get(i)).getId().trim()
							.equals(messageUuid)) {
						messages.remove(i);
						chatAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			// Posted by uploadFile before its thread starts, so the bar is visible while bytes are
			// counted.
			case 30:
				progressBar.setVisibility(View.VISIBLE);
				break;
			// Code 22 means compressing the image gave no file. Code 23 means the chosen file did
			// not exist.
			case 22:
				setInputsLocked("false");
				Toast.makeText(ContactServiceActivity.this, "压缩失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 23:
				setInputsLocked("false");
				Toast.makeText(ContactServiceActivity.this, "文件无效或不存在，请重新选择！",
						Toast.LENGTH_SHORT).show();
				break;
			// Upload progress. "size" is the running byte total, including any resume offset. For
			// example, progress 512 of max 2048 gives (512/2048)*100 = 25. When progress equals
			// the max, which uploadFile set to the file length, the file's type, generated name
			// and duration are copied into the fields and one save is sent.
			case 21:
				String tagType = msg.getData().getString("type_tag");
				int length = msg.getData().getInt("size");
				msg.getData().getString("file_path");
				String genName = msg.getData().getString("file_name");
				String timeCnt = msg.getData().getString("time_count");
				progressBar.setProgress(length);
				int percent = (int) (((float) progressBar.getProgress() / (float) progressBar
						.getMax()) * 100);
				if (progressBar.getProgress() == progressBar.getMax()) {
					setInputsLocked("false");
					msgTypeId = tagType;
					fileName = genName;
					duration = timeCnt;
					Log.i("AAAA", "Percent:" + percent);
					if (!isSending){
						isSending = true;
						Log.i("AAAA", "--------Save Data:");
						progressBar.setVisibility(View.GONE);
						saveMessageToServer();
					}
				}
				break;
			// Posted when the upload port reply is empty or not numeric.
			case 19:
				Toast.makeText(ContactServiceActivity.this, "上传服务器繁忙,请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;
			// Carries the raw poll response from MessagePollTask.
			case 31:
				appendNewMessages(msg.getData().get("result_value").toString());
				break;
			// Sent after every handled history response. It builds a fresh adapter over the
			// current messages list, routes the adapter's audio taps to code 33 through
			// selectedPosition, and scrolls to the last entry.
			case 34:
				chatAdapter = new ChatAdapter(ContactServiceActivity.this,
						messages, userId);
				msgListView.setAdapter(chatAdapter);
				chatAdapter
						.setPlayAudioCallBack(new ChatAdapter.PlayAudioCallBack() {
							@Override
							public void onPlay(int position) {
								selectedPosition = position;
								uiHandler
										.sendEmptyMessage(33);
							}
						});
				if (messages.size() > 0) {
					msgListView.setSelection(messages.size() - 1);
				}
				chatAdapter.notifyDataSetChanged();
				break;
			// Posted when playback completes. The playing flag is cleared only if the stored index
			// still exists, and the player is then released.
			case 32:
				if (messages.size() > selectedPosition) {
					((MessageEntity) messages.get(selectedPosition))
							.setPlaying(false);
					chatAdapter.notifyDataSetChanged();
				}
				stopPlayback();
				break;
			// The entry's content is used as the audio source. It must be non-empty, contain a dot
			// and pass MediaUtils.isAudioCanPlay before the entry is marked as playing and
			// playback starts. Otherwise a toast explains which check failed.
			case 33:
				String medioUrl = ((MessageEntity) (messages
						.get(selectedPosition))).getContent();
				if (!TextUtils.isEmpty(medioUrl)) {
					if (medioUrl.contains(".")) {
						if (MediaUtils.isAudioCanPlay(medioUrl)) {
							((MessageEntity) messages.get(selectedPosition))
									.setPlaying(true);
							chatAdapter.notifyDataSetChanged();
							playAudioFile(medioUrl);
						} else {
							Toast.makeText(ContactServiceActivity.this,
									"不能播放该音频文件！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ContactServiceActivity.this, "无效的音频文件！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ContactServiceActivity.this, "地址无效！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Codes 35 and 36 re-run the camera or album action after onRequestPermissionsResult
			// sees the permission granted.
			case 35:
				openCamera();
				break;
			case 36:
				openAlbumPicker();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Updates the row for relatedId if one exists, otherwise inserts it. On update, the friendId
	 * key is removed from the caller's values so the key column is not rewritten. The logged
	 * result is the number of rows changed for an update, or the new row id (-1 on failure) for an
	 * insert.
	 */
	private void upsertFriendMessage(String relatedId, ContentValues values) {
		long result = 0;
		if (hasFriendRecord(relatedId)) {
			if (values.containsKey("friendId")) {
				values.remove("friendId");
			}
			result = database.update("home_friend_msg",
					values, "friendId=?", new String[] { relatedId });
		} else {
			result = database.insert("home_friend_msg", null,
					values);
		}
		Log.i("AAAA", "add result:" + result);
	}

	/**
	 * Streams a file on a new thread. It writes one header line of key=value pairs ended by CRLF,
	 * then reads the server's reply line, then sends the file from the reported position in 1 KB
	 * chunks, posting code 21 after each chunk. For example, a 5000-byte file with position 2048
	 * starts counting at 2048 and reaches 5000. Any exception posts code 15.
	 */
	private void uploadFile(final File uploadFile, final String fileType, final String timeCount) {
		uiHandler.sendEmptyMessage(30);
		new Thread(new Runnable() {
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// Completion in code 21 is detected by progress equalling this max, so it must
					// be the file length.
					progressBar.setMax((int) uploadFile.length());

					String newFileName = FileNameUtils.generateNewName(uploadFile.getName());
					// Null for a file the cache has not seen. The header then sends an empty
					// sourceid, and the id returned by the server is stored.
					String sourceId = uploadCache.getSourceId(uploadFile);

					// 构造参数
					StringBuilder sb = new StringBuilder();
					sb.append("Content-Length=").append(uploadFile.length()).append(";");
					sb.append("filename=").append(FileNameUtils.getFileName(uploadFile.getName())).append(";");
					sb.append("classid=").append(classId).append(";");
					sb.append("newname=").append(newFileName).append(";");
					sb.append("sourceid=").append(sourceId != null ? sourceId : "").append("\r\n");

					Log.i("BBBB", "file name:" + uploadFile.getName() + ",newname:" + newFileName);

					socket = new Socket(userSession.getUserIp(), uploadPort);
					OutputStream os = socket.getOutputStream();
					os.write(sb.toString().getBytes());

					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());

					// The reply is split on ';'. The text after the first '=' of the first item is
					// the source id, and that of the second item is the start offset. A reply with
					// fewer than two items throws and ends in code 15.
					String response = StreamUtils.readLine(inStream);
					String[] items = response.split(";");
					String responseSourceid = items[0].substring(items[0].indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);

					if (sourceId == null) {
						uploadCache.saveSourceId(responseSourceid, uploadFile);
					}

					// Opened read-only, so the file is only read, starting at the resume offset.
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					// A non-numeric position throws NumberFormatException, which leads to code 15.
					fileOutStream.seek(Integer.valueOf(position));

					byte[] buffer = new byte[1024];
					int len;
					int length = Integer.valueOf(position);

					while ((len = fileOutStream.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						length += len;

						// A fresh Message is needed for each chunk because a sent Message belongs
						// to the queue. getData() creates its Bundle on first use.
						Message msg = new Message();
						msg.getData().putInt("size", length);
						msg.getData().putString("type_tag", fileType);
						msg.getData().putString("file_name", newFileName);
						msg.getData().putString("class_id", classId);
						msg.getData().putString("time_count", timeCount);
						msg.getData().putString("file_path", uploadFile.getAbsolutePath());
						msg.what = 21;
						uiHandler.sendMessage(msg);
					}

					// The finally block closes the file and socket again, and a second close of
					// these streams has no effect.
					fileOutStream.close();
					os.close();
					inStream.close();
					socket.close();

					// The file is marked uploaded only when the byte total equals its length.
					if (length == uploadFile.length()) {
						uploadCache.markUploaded(uploadFile);
					}
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(15);
					Logger.e("", e.getLocalizedMessage());
				} finally {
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
		}).start();
	}

	/**
	 * Starts one polling thread per call. initView calls it once.
	 */
	private void startMessagePolling() {
		Log.i("AAAA", "Begin Get Msg!");
		new Thread(new MessagePollTask()).start();
	}

	/**
	 * 构建聊天记录请求
	 */
	private ChatRequest buildChatRecordRequest() {
		ChatRequest request = new ChatRequest();
		try {
			JSONObject params = new JSONObject();
			params.put("tokenKey", TokenUtil.getToken(this));
			params.put("friendId", friendId);
			params.put("userId", userId);
			params.put("firstRecordId", firstRecordId);
			params.put("PageIndex", 1);
			params.put("pageSize", 10);

			String url = getString(R.string.current_protocol)
					+ getString(R.string.unify_jxhd_ip)
					+ "/ESEduMobileURL/AddressBook/ContactChat.ashx";

			request.setParams(params);
			request.setUrl(url);
			request.setNamespace("Children");
			request.setMethod("getChatRecodeList");
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
		}
		return request;
	}

	/**
	 * 格式化当前时间
	 */
	private String formatCurrentTime() {
		// Gives only the time of day, such as 14:05:09. This becomes the create time of local
		// messages and later the addDate written in onDestroy.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获取上传端口
	 */
	private void fetchUploadPort() {
		try {
			JSONObject params = new JSONObject();
			params.put("tokenKey", TokenUtil.getToken(this));

			String url = getString(R.string.current_protocol)
					+ getString(R.string.unify_jxhd_ip)
					+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
			requestTask = new ApiRequest(url, "GetUpLoadPort",
					params, "Children");

			// 设置回调
			requestTask.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String result) {
					try {
						if (!TextUtils.isEmpty(result)) {
							String portNum = result.toString().trim();
							if (NumberUtil.isNumeric(portNum)) {
								uploadPort = Integer.parseInt(portNum);
								Log.i("AAAA",
										"UPloadServerPort:" + uploadPort);
								uiHandler
										.sendEmptyMessage(20);
							} else {
								uiHandler
										.sendEmptyMessage(19);
							}
						} else {
							uiHandler
									.sendEmptyMessage(19);
						}
					} catch (Exception e) {
						Logger.e("", e.getLocalizedMessage());
					}
				}
			});

			// 执行请求
			requestTask.execute();
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
		}
	}

	/**
	 * 打开应用设置
	 */
	private void openAppSettings() {
		ErrorMessages.setPermissionPrompted(this, true);
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// peekDecorView can return null before the window has a decor, and the hide is then
		// skipped.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 加载聊天记录
	 */
	private void loadChatHistory() {
		try {
			ChatRequest request = buildChatRecordRequest();
			requestTask = new ApiRequest(request.getUrl(),
					request.getMethod(),
					request.getParams(),
					request.getNamespace());

			// 设置回调
			requestTask.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String result) {
					Log.i("AAAA", "result:" + result);
					try {
						if (TextUtils.isEmpty(result)) {
							uiHandler.sendEmptyMessage(12);
						} else {
							if (result.equals("NONE_DATA")) {
								uiHandler.sendEmptyMessage(14);
							} else if (result.equals("OVERDUE_KEY")) {
								uiHandler.sendEmptyMessage(13);
							} else {
								userHeadImg = MessageParser.parseUserHeadImg(result);
								friendPic = MessageParser.parseFriendPic(result);
								// Replaces the list object, which is why code 34 builds a new
								// adapter instead of only notifying the old one.
								messages = MessageParser.parseMessages(userId, result);
								newestMessages = MessageParser.parseNewestMessages(result);
								// Seeds newestId and lastCreateTime from the first newest entry so
								// polling asks only for later records. An empty newest list leaves
								// them empty, as after NONE_DATA.
								if (newestMessages.size() > 0) {
									newestId = ((NewestFriendMsgEntity) newestMessages.get(0)).getId();
									lastCreateTime = ((NewestFriendMsgEntity) newestMessages.get(0)).getAddDate();
								}
							}
						}
						uiHandler.sendEmptyMessage(34);
					} catch (Exception e) {
						Logger.e("", e.getLocalizedMessage());
					}
				}
			});

			// 执行请求
			requestTask.execute();
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		messages = new ArrayList();
		newestMessages = new ArrayList();

		// 获取Intent参数
		friendId = getIntent().getStringExtra("contactID");
		friendName = getIntent().getStringExtra("contactName");
		// Marks which chat is open. The back button and onDestroy clear it.
		AppState.currentFriendId = friendId;

		// 初始化缓存和用户信息
		uploadCache = new FileCache(this);
		userSession = new UserSession(this);
		userId = userSession.getUserId();

		// 初始化UI组件
		backButton = (Button) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.txtViewTitle);
		msgInput = (EditText) findViewById(R.id.etMsg);
		recordAudioButton = (Button) findViewById(R.id.btnRecAudio);
		sendButton = (Button) findViewById(R.id.btnSendMsg);
		pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		msgListView = (ListView) findViewById(R.id.lvMsg);
		addMediaLayout = (LinearLayout) findViewById(R.id.llAddMedia);
		addImage = (ImageView) findViewById(R.id.imgAdd);
		photoImage = (ImageView) findViewById(R.id.imgPhoto);
		cameraImage = (ImageView) findViewById(R.id.imgCamera);
		audioImage = (ImageView) findViewById(R.id.imgAudio);
		videoImage = (ImageView) findViewById(R.id.imgVideo);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		// 设置监听器
		backButton.setOnClickListener(this);
		recordAudioButton.setOnTouchListener(this);
		sendButton.setOnClickListener(this);
		addImage.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		cameraImage.setOnClickListener(this);
		audioImage.setOnClickListener(this);
		videoImage.setOnClickListener(this);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);
		pullRefreshView.setLastUpdated(new Date().toLocaleString());
		progressBar.setVisibility(View.GONE);

		// 列表项点击监听
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				MessageEntity msg = (MessageEntity) parent.getItemAtPosition(position);
				String content = msg.getContent();
				String type = msg.getMsgType();

				Log.i("AAAA", content);

				if (type.equals("1")) {
					// 文本消息
				} else if (type.equals("2")) {
					// 图片消息
					if (!TextUtils.isEmpty(content)) {
						if (msg.isLocal()) {
							pendingIntent = new Intent(ContactServiceActivity.this, ViewHWPicture.class);
							pendingIntent.putExtra("localImgList", content.trim());
						} else {
							pendingIntent = new Intent(ContactServiceActivity.this, DisplayHwImgActivity.class);
							pendingIntent.putExtra("imgURL", content);
						}
						startActivity(pendingIntent);
					} else {
						Toast.makeText(ContactServiceActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				} else if (type.equals("4")) {
					// 音频消息
					if (!TextUtils.isEmpty(content)) {
						if (content.contains(".")) {
							if (MediaUtils.isAudioCanPlay(content)) {
								playAudioFile(content);
							} else {
								Toast.makeText(ContactServiceActivity.this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ContactServiceActivity.this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ContactServiceActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				} else if (type.equals("3")) {
					// 视频消息
					if (!TextUtils.isEmpty(content)) {
						pendingIntent = new Intent(ContactServiceActivity.this, VideoPreviewActivity.class);
						pendingIntent.putExtra("video_url", content);
						startActivity(pendingIntent);
					} else {
						Toast.makeText(ContactServiceActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 设置标题
		if (friendName.length() > 6) {
			titleView.setText(friendName.substring(0, 6) + "...");
		} else {
			titleView.setText(friendName);
		}

		addMediaLayout.setVisibility(View.GONE);
		setVoiceMode("false");

		// 初始化数据
		fetchUploadPort();
		loadChatHistory();
		startMessagePolling();
	}

	/**
	 * True if the query finds at least one row for this friendId.
	 */
	private boolean hasFriendRecord(String relatedId) {
		boolean hasData = false;
		Cursor cursor = database.rawQuery(
				"select * from home_friend_msg where friendId=?", new String[] { relatedId });
		if (cursor.moveToNext()) {
			hasData = true;
		}
		cursor.close();
		return hasData;
	}

	/**
	 * The flag is a string. Only "true" switches to voice input and hides the media panel, and any
	 * other value shows the text box.
	 */
	private void setVoiceMode(String modeTag) {
		if (modeTag.equals("true")) {
			msgInput.setVisibility(View.GONE);
			recordAudioButton.setVisibility(View.VISIBLE);
			if (addMediaLayout.isShown()) {
				addMediaLayout.setVisibility(View.GONE);
			}
		} else {
			msgInput.setVisibility(View.VISIBLE);
			recordAudioButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Only "true" disables all inputs, and any other value enables them again.
	 */
	private void setInputsLocked(String lockTag) {
		if (lockTag.equals("true")) {
			msgInput.setEnabled(false);
			sendButton.setEnabled(false);
			recordAudioButton.setEnabled(false);
			addImage.setEnabled(false);
			photoImage.setEnabled(false);
			cameraImage.setEnabled(false);
			audioImage.setEnabled(false);
			videoImage.setEnabled(false);
		} else {
			msgInput.setEnabled(true);
			sendButton.setEnabled(true);
			recordAudioButton.setEnabled(true);
			addImage.setEnabled(true);
			photoImage.setEnabled(true);
			cameraImage.setEnabled(true);
			audioImage.setEnabled(true);
			videoImage.setEnabled(true);
		}
	}

	/**
	 * 打开相册选择
	 */
	private void openAlbumPicker() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (ErrorMessages.hasStoragePermission(this)) {
				pendingIntent = new Intent(ContactServiceActivity.this, AlbumCActivity.class);
				pendingIntent.putExtra("type_tag", "2");
				startActivityForResult(pendingIntent, 25);
			} else {
				ErrorMessages.requestStoragePermission(this, userSession.getUserId(),
						39);
			}
		} else {
			pendingIntent = new Intent(ContactServiceActivity.this, AlbumCActivity.class);
			pendingIntent.putExtra("type_tag", "2");
			startActivityForResult(pendingIntent, 25);
		}
	}

	/**
	 * Releases any current player first. prepare() is synchronous, so it blocks the calling thread
	 * until the source is ready. On any failure the new player is released and the field is
	 * cleared.
	 */
	private void playAudioFile(String audioFilePath) {
		try {
			stopPlayback();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							uiHandler.sendEmptyMessage(32);
						}
					});
			mediaPlayer.setDataSource(audioFilePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Without record permission it requests code 41. onRequestPermissionsResult does not relaunch
	 * for that code, so the user taps again after granting.
	 */
	private void openVideoRecorder() {
		if (ErrorMessages.hasRecordPermission(this)) {
			pendingIntent = new Intent(ContactServiceActivity.this, VideoRecordActivity.class);
			pendingIntent.putExtra("type_tag", "3");
			startActivityForResult(pendingIntent, 26);
		} else {
			ErrorMessages.requestRecordPermission(this, 41);
		}
	}

	/**
	 * 保存消息到服务器
	 */
	private void saveMessageToServer() {
		try {
			Log.i("AAAA", "B Save Data");
			try {
				JSONObject params = new JSONObject();
				params.put("tokenKey", TokenUtil.getToken(this));
				params.put("userId", userSession.getUserId());
				params.put("friendId", friendId);
				params.put("content", messageContent);
				params.put("typeId", msgTypeId);
				params.put("duration", duration);
				params.put("classId", classId);
				params.put("fileName", fileName);

				String url = getString(R.string.current_protocol)
						+ getString(R.string.unify_jxhd_ip)
						+ "/ESEduMobileURL/AddressBook/ContactChat.ashx";
				requestTask = new ApiRequest(url,
						"sendNewMsg", params, "Children");

				// 设置回调
				requestTask.setCallback(new ApiRequest.ResponseCallback() {
					@Override
					public void onResponse(String result) {
						Log.i("AAAA", "End Save Data：" + result);
						isSending = true;
						try {
							if (!TextUtils.isEmpty(result)) {
								if (result.equals("success")) {
									uiHandler.sendEmptyMessage(16);
								} else {
									uiHandler.sendEmptyMessage(17);
								}
							} else {
								uiHandler.sendEmptyMessage(17);
							}
						} catch (Exception e) {
							Logger.e("", e.getLocalizedMessage());
						}
					}
				});

				// 执行请求
				requestTask.execute();
			} catch (Exception e) {
				Logger.e("", e.getLocalizedMessage());
			}
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
		}
	}

	/**
	 * 添加消息到列表
	 */
	private void appendMessage(MessageEntity message) {
		messages.add(message);
		chatAdapter.notifyDataSetChanged();
		msgListView.setSelection(messages.size() - 1);
		if (message.getMsgType().equals("1")) {
			Log.i("AAAA", "Save Text Data!");
			saveMessageToServer();
		}
	}

	/**
	 * Always clears isPollPaused. Empty or NONE_DATA replies change nothing else. A non-empty
	 * parse moves newestId and lastCreateTime to the last new message so the next poll asks only
	 * for later ones. friendPic is taken from the first new message.
	 */
	private void appendNewMessages(String msgResult) {
		Log.i("AAAA", "new msg Result：" + msgResult);
		isPollPaused = false;
		if (!TextUtils.isEmpty(msgResult)) {
			if (!msgResult.equals("NONE_DATA")) {
				try {
					newMessages = new ArrayList();
					newMessages = MessageParser
							.parseMessages(userId, msgResult);
					if (newMessages.size() > 0) {
						lastCreateTime = ((MessageEntity) newMessages
								.get(newMessages.size() - 1)).getCreateTime();
						newestId = ((MessageEntity) newMessages.get(newMessages
								.size() - 1)).getId();
						messages.addAll(newMessages);
						chatAdapter.notifyDataSetChanged();
						msgListView.setSelection(messages.size() - 1);
						if (null != newMessages && newMessages.size() > 0) {
							friendPic = ((MessageEntity) newMessages.get(0))
									.getUserHeadImg();
						}
					}
				} catch (Exception e) {
					Logger.e("", e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Confirm opens app settings. Cancel resets the prompted flag to false.
	 */
	private void showStoragePermissionDialog() {
		new AlertDialog.Builder(this)
				.setTitle("警告！")
				.setMessage(ErrorMessages
						.getPermissionMessage(this, "存储"))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								openAppSettings();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ErrorMessages
										.setPermissionPrompted(ContactServiceActivity.this, false);
							}
						}).show();
	}

	private void onRecordPressed() {
	}

	/**
	 * The null check makes this a no-op when nothing is playing. Errors from stop or release are
	 * logged only.
	 */
	private void stopPlayback() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			Logger.e("", e.getLocalizedMessage());
		}
	}

	/**
	 * Cancels the timer if one exists. Under 1 second, only a toast is shown. Otherwise a local
	 * audio entry with type "4" and the duration as text (3 seconds gives "3") is added and then
	 * uploaded from recordFilePath.
	 */
	private void finishRecording() {
		if (timer != null) {
			timer.cancel();
		}
		logStopRecording();
		if (recordSeconds < 1) {
			Toast.makeText(this, "时间太短，请重新录制！", Toast.LENGTH_SHORT)
					.show();
		} else {
			msgTypeId = "4";
			messageUuid = java.util.UUID.randomUUID().toString();
			MessageEntity audioMsg = new MessageEntity(messageUuid, friendId,
					friendName, userId, userSession.getUserName(), userHeadImg,
					recordFilePath, formatCurrentTime(), "" + recordSeconds,
					"4", messageUuid, true, false, 0);
			appendMessage(audioMsg);
			Log.i("AAAA", "UPLoad MP3");
			uploadMedia("4", recordFilePath, "" + recordSeconds);
		}
	}

	private void logStopRecording() {
		Log.i("AAAA", "stop rec");
	}

	/**
	 * Without camera permission it requests code 38, and granting it re-runs this method through
	 * code 35. The output name joins the milliseconds and a random 0–999 as text, so millis 1000
	 * and 42 give 100042.jpg.
	 */
	private void openCamera() {
		if (ErrorMessages.hasCameraPermission(this)) {
			pendingIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File fileDir = new File(formatsDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			Random rand = new Random();
			tempImagePath = formatsDir + System.currentTimeMillis()
					+ rand.nextInt(1000) + ".jpg";
			pendingIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(tempImagePath)));
			startActivityForResult(pendingIntent, 24);
		} else {
			ErrorMessages.requestCameraPermission(this, 38);
		}
	}

	/**
	 * Clears isSending so this upload's completion can start a save. A missing file posts 23. Type
	 * "2" images are compressed through ImgCompressTools.scal, and the result is uploaded, or 22
	 * is posted if no file results. Other types are uploaded unchanged.
	 */
	private void uploadMedia(String mediaType, String newFilePath, String carringDuration) {
		Log.i("AAAA", "tempPath:" + newFilePath);
		isSending = false;
		File uploadFile = new File(newFilePath);
		if (uploadFile.exists()) {
			if (mediaType.equals("2")) {
				String compressPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/CompressImg";
				File compressDir = new File(compressPath);
				if (!compressDir.exists()) {
					compressDir.mkdirs();
				}

				File newImgFile = ImgCompressTools.scal(newFilePath, ImgCompressTools.compressDir);

				if (newImgFile.exists()) {
					uploadFile(newImgFile, mediaType, carringDuration);
				} else {
					uiHandler.sendEmptyMessage(22);
				}
			} else {
				uploadFile(uploadFile, mediaType, carringDuration);
			}
		} else {
			uiHandler.sendEmptyMessage(23);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (messages.size() > 0) {
			String msgId = ((MessageEntity) messages.get(0)).getId().trim();
			if (!msgId.equals("0") && !TextUtils.isEmpty(msgId)) {
				firstRecordId = msgId;
				try {
					ChatRequest chatRequest = buildChatRecordRequest();
					requestTask = new ApiRequest(chatRequest.getUrl(),
							chatRequest.getMethod(), chatRequest.getParams(),
							chatRequest.getNamespace());

					// 设置回调
					requestTask.setCallback(new ApiRequest.ResponseCallback() {
						@Override
						public void onResponse(String result) {
							List olderMessages = new ArrayList();
							try {
								if (TextUtils.isEmpty(result)) {
									uiHandler
											.sendEmptyMessage(12);
								} else {
									if (result.equals("NONE_DATA")) {
										uiHandler
												.sendEmptyMessage(11);
									} else if (result
											.equals("OVERDUE_KEY")) {
										uiHandler
												.sendEmptyMessage(13);
									} else {
										olderMessages = MessageParser
												.parseMessages(userId, result);
										// Inserts the older page at the top. Selecting index
										// size-1 keeps the view near where it was: with 10 older
										// messages, index 9 is the last new one, just above the
										// previous first.
										messages.addAll(0, olderMessages);

										chatAdapter.notifyDataSetChanged();

										msgListView.setSelection(olderMessages
												.size() - 1);
									}
								}
							} catch (Exception e) {
								Logger.e("", e.getLocalizedMessage());
							}
						}
					});

					// 执行请求
					requestTask.execute();
				} catch (Exception e) {
					Logger.e("", e.getLocalizedMessage());
				}
			}
		}
		pullRefreshView.onFooterRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 24
				&& resultCode == RESULT_OK) {
			// 添加消息
			msgTypeId = "2";
			messageUuid = java.util.UUID.randomUUID().toString();
			MessageEntity imageMsg = new MessageEntity(messageUuid, friendId,
					friendName, userId, userSession.getUserName(), userHeadImg,
					tempImagePath, formatCurrentTime(), "", msgTypeId,
					messageUuid, true, false, 0);
			appendMessage(imageMsg);
			uploadMedia("2", tempImagePath, "");
		} else if (requestCode == 25
				&& resultCode == 200) {
			// 添加图片类型消息
			msgTypeId = "2";
			Bundle bundle = data.getExtras();
			ArrayList<String> imgIngoList = bundle
					.getStringArrayList("imgPathList");
			// Only the first selected image is sent, and an empty list is ignored.
			if (imgIngoList.size() > 0) {
				String imgPath = imgIngoList.get(0).trim();
				msgTypeId = "2";
				messageUuid = java.util.UUID.randomUUID().toString();
				MessageEntity imageMsg = new MessageEntity(messageUuid,
						friendId, friendName, userId,
						userSession.getUserName(), userHeadImg, imgPath,
						formatCurrentTime(), "", msgTypeId, messageUuid, true,
						false, 0);
				appendMessage(imageMsg);
				uploadMedia("2", imgPath, "");
			}
		} else if (requestCode == 26
				&& resultCode == 200) {
			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			Log.i("AAAA", "timeCount:" + timeCount);
			String tempVideoFilePath = bundle.getString("videoFilePath");
			messageUuid = java.util.UUID.randomUUID().toString();
			msgTypeId = "3";
			MessageEntity videoMsg = new MessageEntity(messageUuid, friendId,
					friendName, userId, userSession.getUserName(), userHeadImg,
					tempVideoFilePath, formatCurrentTime(), timeCount,
					msgTypeId, messageUuid, true, false, 0);
			appendMessage(videoMsg);
			uploadMedia("3", tempVideoFilePath, timeCount);
		}
	}

	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.btnBack:
			AppState.currentFriendId = "";
			finish();
			break;
		// Trimmed empty text only shows a toast. Otherwise a non-local text entry is added,
		// appendMessage saves it to the server, and the box is cleared.
		case R.id.btnSendMsg:

			messageContent = msgInput.getText().toString().trim();
			if (TextUtils.isEmpty(messageContent)) {
				Toast.makeText(ContactServiceActivity.this, "内容不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				msgTypeId = "1";
				messageUuid = java.util.UUID.randomUUID().toString();
				MessageEntity txtMsg = new MessageEntity(messageUuid, friendId,
						friendName, userId, userSession.getUserName(),
						userHeadImg, messageContent, formatCurrentTime(), "",
						msgTypeId, messageUuid, false, false, 0);
				appendMessage(txtMsg);
				msgInput.setText("");
			}
			break;
		// Forces text mode and toggles the media panel, giving it focus when shown.
		case R.id.imgAdd:
			setVoiceMode("false");
			if (addMediaLayout.isShown()) {
				addMediaLayout.setVisibility(View.GONE);
			} else {
				addMediaLayout.setVisibility(View.VISIBLE);
				addMediaLayout.requestFocus();
			}
			break;
		case R.id.imgAudio:
			setVoiceMode("true");
			break;
		case R.id.imgCamera:
			openCamera();
			break;
		case R.id.imgPhoto:
			openAlbumPicker();

			break;
		case R.id.imgVideo:
			openVideoRecorder();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_service);
		ActivityCollector.getInstance().addActivity(this);
		AppState.isPaused = false;
		dbHelper = new DBHelper(this);
		database = dbHelper.getWritableDatabase();
		initView();
	}

	@Override
	protected void onDestroy() {
		Log.i("AAAA", "onDestroy");
		super.onDestroy();
		AppState.currentFriendId = "";
		isRunning = false;
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}

		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		HW_C_Bimp.selectCount = 0;

		stopPlayback();

		// 更新最近消息列表的内容
		if (messages != null && messages.size() > 0) {
			String lastMsgContent = "";
			lastMessage = (MessageEntity) messages.get(messages
					.size() - 1);
			// Media types get a bracketed label. Text longer than 12 characters is cut to its
			// first 12 characters plus "...", so 20 characters become 15.
			String cotentType = lastMessage.getMsgType().trim();
			if (cotentType.equals("2")) {
				lastMsgContent = "[图片]";
			} else if (cotentType.equals("4")) {
				lastMsgContent = "[语音]";
			} else if (cotentType.endsWith("3")) {
				lastMsgContent = "[视频]";
			} else if (cotentType.endsWith("1")) {
				lastMsgContent = lastMessage.getContent();
			}
			if (lastMsgContent.length() > 12) {
				lastMsgContent = lastMsgContent.substring(0, 12) + "...";
			}
			contentValues = new ContentValues();
			contentValues.put("friendId", friendId);
			contentValues.put("friendName", friendName);
			contentValues.put("friendPic", friendPic);
			contentValues.put("content", lastMsgContent);
			contentValues.put("tags", "server");
			contentValues.put("unReadCount", "0");
			contentValues.put("addDate",
					lastMessage.getCreateTime());
			contentValues.put("functionType",
					"FRIEND_MSG");
			upsertFriendMessage(friendId, contentValues);
		}

		// 取消并清理AsyncTask
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
			requestTask = null;
		}
		database.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppState.isPaused = true;
	}

	/**
	 * 权限请求结果回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					uiHandler
							.sendEmptyMessage(42);
					return;
				}
			}

			if (requestCode == 38) {
				uiHandler.sendEmptyMessage(35);
			} else if (requestCode == 39) {
				uiHandler.sendEmptyMessage(36);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.btnRecAudio) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("AAAA", "弹起");
				uiHandler.sendEmptyMessage(28);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i("AAAA", "按下");
				onRecordPressed();
			}
		}
		return false;
	}

	/**
	 * 消息轮询任务
	 */
	class MessagePollTask implements Runnable {

		public void run() {
			while (isRunning) {
				try {
					if (isPollPaused) {
						Thread.sleep(10000);
					}
					Log.i("AAAA", "Begin Post Server!");
					try {
						JSONObject CookieVaule = new JSONObject();
						CookieVaule.put("tokenKey", TokenUtil.getToken(ContactServiceActivity.this));
						CookieVaule.put("userId", userSession.getUserId());
						CookieVaule.put("friendId", friendId);
						CookieVaule.put("newestId", newestId);

						String restulJsonValue = NetClient
								.post(getString(R.string.current_protocol)
										+ getString(R.string.unify_jxhd_ip)
										+ "/ESEduMobileURL/AddressBook/ContactChat.ashx",
										"getNewChatRecord", CookieVaule,
										"Children");
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result_value", restulJsonValue);
						msg.setData(bundle);
						msg.what = 31;
						uiHandler.sendMessage(msg);

						Thread.sleep(20 * 1000);
					} catch (Exception e) {
						Logger.e("", e.getLocalizedMessage());
					}
				} catch (Exception e) {
					Logger.e("", e.getLocalizedMessage());
				}
			}
		}
	}
}
