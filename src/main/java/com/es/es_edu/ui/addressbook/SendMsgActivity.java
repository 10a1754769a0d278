/*
 * Runs a one-to-one chat screen with a single contact. It loads recent history from a server
 * endpoint, polls for the contact's new messages on a background thread, and sends text, camera
 * photo, album image, voice and video messages. Each outgoing message is appended to the list at
 * once: text is posted straight to the server, while a media file is first streamed to an upload
 * socket whose port is fetched at startup, and its message record is posted only when the progress
 * bar reaches its maximum. Background work reports back through the one Handler, which does most
 * UI updates. Shared fields such as currentTypeId, fileName, duration and content carry the
 * pending message between these steps. On destroy the last message is summarised into the local
 * home_friend_msg table and broadcast.
 */
package com.es.es_edu.ui.addressbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.es.es_edu.adapter.MsgAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.NewestFriendMsgEntity;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.service.ContactChatService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.myhomework.VideoRecordActivity;
import com.es.es_edu.ui.myhomework.ViewHWPicture;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.SDCardTools;
import com.es.es_edu.utils.hwtools.albumcontent.AlbumCActivity;
import com.es.es_edu.utils.hwtools.albumcontent.HW_C_Bimp;
import com.es.es_edu.utils.media.MediaUtils;
import com.kubility.demo.MP3Recorder;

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
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class SendMsgActivity extends Activity implements View.OnClickListener, View.OnTouchListener, com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener, com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Opened writable in onCreate and closed at the end of onDestroy; it is used only for the
	 * home_friend_msg summary row.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	/**
	 * Replaced in onDestroy by a fresh set holding the summary row.
	 */
	private ContentValues cv = new ContentValues();

	private PullToRefreshView mRfreshView;
	private ListView lvMsg;

	/**
	 * External-storage directory for camera captures; takePhoto creates it when it is missing.
	 */
	private String tempBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/formats/";
	/**
	 * Handed to the camera app as its output target and read back in onActivityResult, so it must
	 * keep its value between the two calls.
	 */
	private String mCameraFilePath = "";

	private ImageView imgAdd, imgPhoto, imgAudio, imgCamera, imgVideo;
	private LinearLayout llAddMedia;
	private ProgressBar pb;

	private MessageEntity msgEntity = null;

	private MsgAdapter adapter = null;

	/**
	 * Backing list of the adapter: older pages are inserted at index 0, while sent and polled
	 * messages are appended at the end.
	 */
	private List<MessageEntity> list = null;

	/**
	 * Newest contact message from the initial load; its element 0 seeds newestFriendMsgId for
	 * polling.
	 */
	private List<NewestFriendMsgEntity> currentFriend = null;

	/**
	 * Batch parsed from the most recent poll result.
	 */
	private List<MessageEntity> newMsglist = null;

	private Button btnBack, btnRecAudio, btnSendMsg;

	private EditText etMsg;

	private TextView txtTitle;

	/**
	 * firstRecordId stays empty for the first load and is set to the oldest loaded id when the
	 * header is pulled. tempId holds the id of the latest outgoing message, which UPLOAD_FALSE
	 * uses to remove that entry.
	 */
	private String userId = "", friendId = "", friendName = "", friendImgUrl = "", newestFriendMsgTime = "", newestFriendMsgId = "", firstRecordId = "", content = "", currentTypeId = "", tempId = "";

	/**
	 * Loop condition of the polling thread; onDestroy clears it so the loop ends once its current
	 * sleep finishes.
	 */
	private boolean isGetNewMsg = true;

	private String duration = "", selfHeadImgUrl = "";

	/**
	 * Index in list of the voice message whose play control was tapped; the adapter callback sets
	 * it, and PLAY_AUDIO and STOP_PLAY read it.
	 */
	private int position = 0;

	/**
	 * Keeps a server-assigned id per file, so a later upload of the same file sends it as sourceid
	 * and resumes from the offset the server returns.
	 */
	private UploadLogService logService;

	/**
	 * Stays 0 until GetUpLoadPort answers with a numeric string.
	 */
	private int UPloadServerPort = 0;

	/**
	 * fileName receives the generated server-side name of the last finished upload, which is
	 * posted with the record; myClassID is sent as classid both in the socket header and in the
	 * record.
	 */
	private String fileName = "", myClassID = "0";

	private GetUserInfo userInfo = null;

	private Intent intent = null;

	/**
	 * Makes sure a finished upload posts its record once. upFile resets it to false, and it is set
	 * to true when IS_UPLOADING starts the save and again when the save returns.
	 */
	private boolean isSaveEnd = false;

	/**
	 * Reused across presses of the record button; each press records into a new file. onDestroy
	 * stops it and sets it to null.
	 */
	private MP3Recorder recorder = new MP3Recorder(8000);
	private String recFilePath = "";
	/**
	 * Directory for voice recordings; each file is named by the current milliseconds with an .mp3
	 * suffix.
	 */
	private String fileSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/";

	/**
	 * Non-null only while a recording runs. The STOP_RECORD branch tests it, so a second stop
	 * request does nothing. count holds the whole seconds elapsed and is sent as the voice
	 * duration.
	 */
	private Timer mTimer = null;
	private int count = 0;

	/**
	 * Makes the polling thread wait 10 seconds only before its first request; setNewMsg clears it.
	 */
	private boolean isFirstRun = true;

	/**
	 * At most one player exists at a time; playRecord releases any previous one before creating
	 * another.
	 */
	private MediaPlayer mPlayer = null;

	// Msg Tag
	private static final int SAVE_DATA_SUCCESS = 16, UPLOAD_FALSE = 15, IS_UPLOADING = 21, COMPRESS_ERROR = 22, IS_NOFILE = 23, REC_VIDEO_CODE = 26, OPEN_CAMERA_CODE = 24, OPEN_ALBUM_CODE = 25, START_UPlOAD = 20, UPlOAD_SERVER_ERROR = 19, NO_MORE_DATA = 11, SERVER_ERROR = 12, OVERDUE_KEY = 13, SERVER_NO_DATA = 14, LOAD_OLD_DATA = 18,
			MAX_SECONDS = 27, STOP_RECORD = 28, SHOW_PB = 30, GET_NEW_MSG_RESULT = 31, STOP_PLAY = 32, PLAY_AUDIO = 33, RELOAD_DATA = 34, SAVE_DATA_FALSE = 17, IS_RECORDING = 29;

	/**
	 * Ticks first after one second and then every second, on the Timer thread, so each tick only
	 * posts a message. A tick sees the count of ticks before it: ticks that see 0 to 26 post 100,
	 * which matches no handler case and is ignored. The 28th tick sees 27 and posts MAX_SECONDS +
	 * 173, which the handler routes to the same branch as STOP_RECORD, so a held button stops
	 * after about 28 seconds.
	 */
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			public void run() {
				if (count >= (MAX_SECONDS)) {
					handler.sendEmptyMessage(MAX_SECONDS + 173);
				} else {
					handler.sendEmptyMessage(100);
				}
				count++;
			}
		}, 1000, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_msg);
		// Registers with the application-wide activity registry; SessionOverdue.isGetCurrent is
		// cleared here and set again in onPause.
		ExitApplication.getInstance().addActivity(this);
		SessionOverdue.isGetCurrent = false;
		helper = new DBHelper(SendMsgActivity.this);
		// The database stays open for the activity's lifetime because add() writes through it in
		// onDestroy.
		db = helper.getWritableDatabase();
		initUI();
	}

	/**
	 * Reads the contact from the "contactID" and "contactName" extras and publishes friendId in
	 * SessionOverdue.currentFriendID while the screen is open; the back button and onDestroy clear
	 * it. Three background jobs start at the end: the port lookup, the history load and the
	 * polling thread. The adapter is only created when RELOAD_DATA arrives, so sendMsg and
	 * setNewMsg depend on that message having been handled.
	 */
	private void initUI() {

		list = new ArrayList<MessageEntity>();
		currentFriend = new ArrayList<NewestFriendMsgEntity>();
		// 获取好友Id：
		friendId = getIntent().getStringExtra("contactID");
		friendName = getIntent().getStringExtra("contactName");
		SessionOverdue.currentFriendID = friendId;
		logService = new UploadLogService(SendMsgActivity.this);

		userInfo = new GetUserInfo(SendMsgActivity.this);
		userId = userInfo.getId();

		// 控件初始化
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtViewTitle);
		etMsg = (EditText) findViewById(R.id.etMsg);
		btnRecAudio = (Button) findViewById(R.id.btnRecAudio);
		btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
		mRfreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		lvMsg = (ListView) findViewById(R.id.lvMsg);
		llAddMedia = (LinearLayout) findViewById(R.id.llAddMedia);
		imgAdd = (ImageView) findViewById(R.id.imgAdd);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		pb = (ProgressBar) findViewById(R.id.pb);

		// 事件处理
		btnBack.setOnClickListener(this);
		btnRecAudio.setOnTouchListener(this);
		btnSendMsg.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		imgPhoto.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
		imgAudio.setOnClickListener(this);
		imgVideo.setOnClickListener(this);
		mRfreshView.setOnHeaderRefreshListener(this);
		mRfreshView.setOnFooterRefreshListener(this);
		mRfreshView.setLastUpdated(new Date().toLocaleString());
		pb.setVisibility(View.GONE);

		// Routes a tap by message type. "1" (text) does nothing. "2" opens the local picture
		// viewer with the path when isLocal() is true, or the remote viewer with the URL
		// otherwise. "4" plays the audio if the content contains a dot and MediaUtils accepts it.
		// "3" opens the video preview.
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageEntity temp = (MessageEntity) parent.getItemAtPosition(position);
				String content = temp.getContent();
				String tempType = temp.getMsgType();
				Log.i("AAAA", content);
				if (tempType.equals("1")) {
				} else if (tempType.equals("2")) {
					if (!TextUtils.isEmpty(content)) {
						if (temp.isLocal()) {
							// 本地显示
							intent = new Intent(SendMsgActivity.this, ViewHWPicture.class);
							intent.putExtra("localImgList", content.trim());
						} else {
							intent = new Intent(SendMsgActivity.this, DisplayHwImgActivity.class);
							intent.putExtra("imgURL", content);
						}
						startActivity(intent);
					} else {
						Toast.makeText(SendMsgActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				} else if (tempType.equals("4")) {
					// 播放语音
					if (!TextUtils.isEmpty(content)) {
						if (content.contains(".")) {
							if (MediaUtils.isAudioCanPlay(content)) {
								playRecord(content);
							} else {
								Toast.makeText(SendMsgActivity.this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(SendMsgActivity.this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SendMsgActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				} else if (tempType.equals("3")) {
					if (!TextUtils.isEmpty(content)) {
						intent = new Intent(SendMsgActivity.this, VideoPreviewActivity.class);
						intent.putExtra("video_url", content);
						startActivity(intent);
					} else {
						Toast.makeText(SendMsgActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Names over six characters are shortened; for example an eight-character name shows its
		// first six characters followed by "...".
		if (friendName.length() > 6) {
			txtTitle.setText(friendName.substring(0, 6) + "...");
		} else {
			txtTitle.setText(friendName);
		}

		// Starts with the media panel hidden and the text field shown, not the record button.
		llAddMedia.setVisibility(View.GONE);
		isRecAudio("false");
		getUpLoadPort();
		initData();
		getFriendNewMsg();
	}

	/**
	 * Posts getChatRecodeList with a fixed page index of 1 and a page size of 10, so the page is
	 * chosen only by firstRecordId. It does network work and is called only from doInBackground.
	 * It returns an empty string if building the request or posting it throws.
	 */
	private String getServerData() {
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SendMsgActivity.this));
			ClientKey.put("friendId", friendId);
			ClientKey.put("userId", userId);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("PageIndex", 1);
			ClientKey.put("pageSize", 10);
			String classifyName = "Children";
			String action = "getChatRecodeList";
			String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/AddressBook/ContactChat.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private void initData() {
		// An empty result toasts and finishes the screen, "NONE_DATA" toasts, and any other result
		// is parsed four times for both head images, the message list and the newest contact
		// message. RELOAD_DATA follows in every case unless parsing throws, so the adapter is
		// built even when there is no history.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return getServerData();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("AAAA", "result:" + result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NO_DATA);
					} else if (result.equals("OVERDUE_KEY")) {
						handler.sendEmptyMessage(OVERDUE_KEY);
					} else {
						selfHeadImgUrl = ContactChatService.getSelfHeadImg(result);
						friendImgUrl = ContactChatService.gefriendImgUrl(result);
						list = ContactChatService.getChatList(userId, result);
						currentFriend = ContactChatService.getNewestFrientMsg(result);
						// Element 0 is read only when the newest-message list is not empty.
						if (currentFriend.size() > 0) {
							newestFriendMsgId = currentFriend.get(0).getId();
							newestFriendMsgTime = currentFriend.get(0).getAddDate();
						}
					}
					handler.sendEmptyMessage(RELOAD_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mRfreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (list.size() > 0) {
			// This local tempId shadows the field of the same name, so the id of a pending upload
			// is left untouched.
			String tempId = list.get(0).getId().trim();
			if (!tempId.equals("0") && (!TextUtils.isEmpty(tempId))) {
				firstRecordId = tempId;
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						return getServerData();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						List<MessageEntity> newlist = new ArrayList<MessageEntity>();
						try {
							if (TextUtils.isEmpty(result)) {
								handler.sendEmptyMessage(SERVER_ERROR);
							} else if (result.equals("NONE_DATA")) {
								// 下面没有数据了
								handler.sendEmptyMessage(NO_MORE_DATA);
							} else if (result.equals("OVERDUE_KEY")) {
								handler.sendEmptyMessage(OVERDUE_KEY);
							} else {
								List<MessageEntity> virtualData = ContactChatService.getChatList(userId, result);
								// Older messages are prepended. Selecting index size - 1 keeps the
								// view at the last loaded item: after 10 are loaded, index 9 is
								// selected and the previous top item now sits at index 10.
								list.addAll(0, virtualData);
								adapter.notifyDataSetChanged();
								lvMsg.setSelection(virtualData.size() - 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}.execute();
			}
		}
		mRfreshView.onHeaderRefreshComplete();
	}

	private void hideKeyboard() {
		// peekDecorView returns null when the window has no decor yet, in which case the keyboard
		// is left alone.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.btnBack:
			SessionOverdue.currentFriendID = "";
			finish();
			break;
		case R.id.btnRecAudio:
			if (!isHasSDCard()) {
				Toast.makeText(SendMsgActivity.this, "请插入sd卡！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnSendMsg:
			// Stored in the content field because saveMsgData reads it later on its background
			// thread.
			content = etMsg.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(SendMsgActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				currentTypeId = "1";
				// The random UUID serves as the local id until the server assigns one, and
				// UPLOAD_FALSE matches entries against it.
				tempId = UUID.randomUUID().toString();
				MessageEntity m = new MessageEntity(tempId, friendId, friendName, userId, userInfo.getName(), selfHeadImgUrl, content, getTime(), "", currentTypeId, tempId, false, false, 0);
				sendMsg(m);
				// The input is cleared before the server replies; if the save fails, only a toast
				// is shown and the message stays in the list.
				etMsg.setText("");
			}
			break;
		case R.id.imgAdd:
			isRecAudio("false");
			if (llAddMedia.isShown()) {
				llAddMedia.setVisibility(View.GONE);
			} else {
				llAddMedia.setVisibility(View.VISIBLE);
				llAddMedia.requestFocus();
			}
			break;
		case R.id.imgAudio:
			if (isHasSDCard()) {
				isRecAudio("true");
			} else {
				Toast.makeText(SendMsgActivity.this, "请插入sd卡！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgCamera:
			if (isHasSDCard()) {
				// 拍照
				takePhoto();
			} else {
				Toast.makeText(SendMsgActivity.this, "请插入sd卡！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgPhoto:
			if (isHasSDCard()) {
				// 打开相册
				openAlbum();
			} else {
				Toast.makeText(SendMsgActivity.this, "请插入sd卡！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgVideo:
			if (isHasSDCard()) {
				recVideo();
			} else {
				Toast.makeText(SendMsgActivity.this, "请插入sd卡！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The string "true" switches to voice mode: the text field is hidden, the hold-to-record
	 * button is shown and the media panel is closed. Any other value returns to text mode.
	 */
	private void isRecAudio(String isRec) {
		if (isRec.equals("true")) {
			etMsg.setVisibility(View.GONE);
			btnRecAudio.setVisibility(View.VISIBLE);
			if (llAddMedia.isShown()) {
				llAddMedia.setVisibility(View.GONE);
			}
		} else {
			etMsg.setVisibility(View.VISIBLE);
			btnRecAudio.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends and scrolls to the bottom. Only type "1" is posted from here; media records are
	 * posted by the IS_UPLOADING branch once their upload finishes. The adapter must already
	 * exist, that is, RELOAD_DATA must have been handled.
	 */
	private void sendMsg(MessageEntity m) {
		list.add(m);
		adapter.notifyDataSetChanged();
		lvMsg.setSelection(list.size() - 1);
		if (m.getMsgType().equals("1")) {
			// 保存文字数据
			Log.i("AAAA", "Save Text Data!");
			saveMsgData();
		}
	}

	/**
	 * Asks MyNetDisk for the upload socket port. Only a reply that is numeric after trimming is
	 * stored; an empty or other reply shows the upload-server error toast and leaves the port at
	 * 0.
	 */
	private void getUpLoadPort() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SendMsgActivity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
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
						String s = result.toString().trim();
						if (CheckTelNumber.isNumeric(s)) {
							UPloadServerPort = Integer.parseInt(s);
							Log.i("AAAA", "UPloadServerPort:" + UPloadServerPort);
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
	 * isSaveEnd is reset so that the end of this upload can post its record. Images (type "2") are
	 * scaled with ImgCompressTools.scal and the compressed file is uploaded, while other types
	 * send the original file. The compression runs on the calling thread before the upload thread
	 * starts. A missing source file re-enables the controls with a toast.
	 */
	private void upFile(String tempHWType, String tempPath, String timeCount) {
		Log.i("AAAA", "tempPath:" + tempPath);
		isSaveEnd = false;
		File f = new File(tempPath);
		if (f.exists()) {
			if (tempHWType.equals("2")) {
				String comPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/CompressImg";
				File comFilePath = new File(comPath);
				if (!comFilePath.exists()) {
					comFilePath.mkdirs();
				}
				File upLoadFile = ImgCompressTools.scal(tempPath, ImgCompressTools.compressDir);
				if (upLoadFile.exists()) {
					beginUpLoadFile(upLoadFile, tempHWType, timeCount);
				} else {
					handler.sendEmptyMessage(COMPRESS_ERROR);
				}
			} else {
				beginUpLoadFile(f, tempHWType, timeCount);
			}
		} else {
			handler.sendEmptyMessage(IS_NOFILE);
		}
	}

	/**
	 * Writes one header line (Content-Length, URL-encoded filename, classid, newname, sourceid,
	 * ended by CRLF) and reads one reply line made of two ";"-separated items, using only the text
	 * after each first "=": the first is the server id and the second is the byte offset to resume
	 * from. For a reply "id=7;position=2048" on a 5000-byte file, it seeks to 2048 and sends 1024,
	 * 1024 and 904 bytes, posting IS_UPLOADING with totals of 3072, 4096 and 5000.
	 */
	private void beginUpLoadFile(File uploadFile, String uploadTag, String timeCount) {
		handler.sendEmptyMessage(SHOW_PB);
		new Thread(new Runnable() {
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// The bar's maximum is the file size in bytes, so its progress is the byte
					// count sent.
					pb.setMax((int) uploadFile.length());
					String fileName = URLTools.CreateNewName(uploadFile.getName());
					String souceid = logService.getBindId(uploadFile);
					String head = "Content-Length=" + uploadFile.length() + ";filename=" + URLTools.enCodeURL(uploadFile.getName()) + ";classid=" + myClassID + ";newname=" + fileName + ";sourceid=" + (souceid == null ? "" : souceid) + "\r\n";
					Log.i("BBBB", "file name:" + uploadFile.getName() + ",newname:" + fileName);
					socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
					String response = StreamTool.readLine(inStream);
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0].indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					// Only the first attempt for a file stores the id; later attempts send it as
					// sourceid.
					if (souceid == null) {
						logService.save(responseid, uploadFile);
					}
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					int length = Integer.valueOf(position);
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);
						msg.getData().putString("type_tag", uploadTag);
						msg.getData().putString("file_name", fileName);
						msg.getData().putString("class_id", myClassID);
						msg.getData().putString("time_count", timeCount);
						msg.getData().putString("file_path", uploadFile.getAbsolutePath());
						msg.what = IS_UPLOADING;
						handler.sendMessage(msg);
					}
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// The resume entry is deleted once the whole file has gone out; otherwise it
					// is kept so a retry can resume.
					if (length == uploadFile.length()) {
						logService.delete(uploadFile);
					}
				} catch (Exception e) {
					// Any failure, such as a refused connection, a reply line without two items or
					// an interrupted stream, posts UPLOAD_FALSE, which removes the pending message
					// from the list.
					handler.sendEmptyMessage(UPLOAD_FALSE);
					e.printStackTrace();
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
	 * Posts sendNewMsg from the shared fields content, currentTypeId, duration, myClassID and
	 * fileName, as read on the background thread when the request runs. Only the exact reply
	 * "success" counts as saved; isSaveEnd becomes true whatever the outcome.
	 */
	private void saveMsgData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Log.i("AAAA", "B Save Data");
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SendMsgActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("friendId", friendId);
					ClientKey.put("content", content);
					ClientKey.put("typeId", currentTypeId);
					ClientKey.put("duration", duration);
					ClientKey.put("classId", myClassID);
					ClientKey.put("fileName", fileName);
					String classifyName = "Children";
					String action = "sendNewMsg";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/AddressBook/ContactChat.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("AAAA", "End Save Data：" + result);
				super.onPostExecute(result);
				isSaveEnd = true;
				try {
					if (TextUtils.isEmpty(result) || (!result.equals("success"))) {
						handler.sendEmptyMessage(SAVE_DATA_FALSE);
					} else {
						handler.sendEmptyMessage(SAVE_DATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * The value "true" disables every input control while a file uploads; any other value
	 * re-enables them. That happens on completion, compression failure, a missing file or upload
	 * failure.
	 */
	private void isUpLoading(String flag) {
		if (flag.equals("true")) {
			etMsg.setEnabled(false);
			btnSendMsg.setEnabled(false);
			btnRecAudio.setEnabled(false);
			imgAdd.setEnabled(false);
			imgPhoto.setEnabled(false);
			imgCamera.setEnabled(false);
			imgAudio.setEnabled(false);
			imgVideo.setEnabled(false);
		} else {
			etMsg.setEnabled(true);
			btnSendMsg.setEnabled(true);
			btnRecAudio.setEnabled(true);
			imgAdd.setEnabled(true);
			imgPhoto.setEnabled(true);
			imgCamera.setEnabled(true);
			imgAudio.setEnabled(true);
			imgVideo.setEnabled(true);
		}
	}

	private boolean isHasSDCard() {
		return SDCardTools.ExistSDCard();
	}

	/**
	 * Gives only the time of day, for example 14:05:09, with no date; it becomes the create time
	 * of local messages and the addDate of the summary row.
	 */
	private String getTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
	}

	/**
	 * The file name joins the milliseconds and a random number from 0 to 999 as text, not as a
	 * sum: 12345 and 42 give "1234542.jpg".
	 */
	private void takePhoto() {
		// 启动系统的照相机应用
		intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建文件目录
		File photoDir = new File(tempBasePath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// 创建文件名
		Random rm = new Random();
		mCameraFilePath = tempBasePath + System.currentTimeMillis() + rm.nextInt(1000) + ".jpg";
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		startActivityForResult(intent, OPEN_CAMERA_CODE);
	}

	/**
	 * The album screen gets type_tag "2". onActivityResult expects result code 200 with an
	 * "imgPathList" extra and uses only its first path.
	 */
	private void openAlbum() {
		intent = new Intent(SendMsgActivity.this, AlbumCActivity.class);
		intent.putExtra("type_tag", "2");
		startActivityForResult(intent, OPEN_ALBUM_CODE);
	}

	/**
	 * Called on ACTION_DOWN before count is reset and the timer is created; each press records
	 * into a new time-named file.
	 */
	private void startRecord() {
		recFilePath = fileSavePath + String.valueOf(System.currentTimeMillis()) + ".mp3";
		recorder.setFilePath(recFilePath);
		recorder.start();
	}

	private void stopRecord() {
		Log.i("AAAA", "stop rec");
		recorder.stop();
	}

	/**
	 * The timer is cancelled and set to null first, so a later stop message fails the mTimer
	 * check. A release before the first tick leaves count at 0 and only shows a toast. Otherwise
	 * the file goes out as type "4", with count as its duration, and is uploaded.
	 */
	private void stopRecAndUp() {
		mTimer.cancel();
		mTimer = null;
		stopRecord();
		if (count < 1) {
			Toast.makeText(SendMsgActivity.this, "时间太短，请重新录制！", Toast.LENGTH_SHORT).show();
		} else {
			currentTypeId = "4";
			tempId = UUID.randomUUID().toString();
			MessageEntity m = new MessageEntity(tempId, friendId, friendName, userId, userInfo.getName(), selfHeadImgUrl, recFilePath, getTime(), "" + count, "4", tempId, true, false, 0);
			sendMsg(m);
			Log.i("AAAA", "UPLoad MP3");
			upFile("4", recFilePath, "" + count);
		}
	}

	/**
	 * The recorder screen gets type_tag "3" and is expected to return code 200 with "timeCount"
	 * and "videoFilePath" extras.
	 */
	private void recVideo() {
		intent = new Intent(SendMsgActivity.this, VideoRecordActivity.class);
		intent.putExtra("type_tag", "3");
		startActivityForResult(intent, REC_VIDEO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == OPEN_CAMERA_CODE) && (resultCode == RESULT_OK)) {
			currentTypeId = "2";
			tempId = UUID.randomUUID().toString();
			MessageEntity m = new MessageEntity(tempId, friendId, friendName, userId, userInfo.getName(), selfHeadImgUrl, mCameraFilePath, getTime(), "", currentTypeId, tempId, true, false, 0);
			sendMsg(m);
			upFile("2", mCameraFilePath, "");
		} else if ((requestCode == OPEN_ALBUM_CODE) && (resultCode == 200)) {
			currentTypeId = "2";
			Bundle bundle = data.getExtras();
			ArrayList<String> tempList = bundle.getStringArrayList("imgPathList");
			// An empty selection is ignored; only the first selected image is sent.
			if (tempList.size() > 0) {
				String tempPath = tempList.get(0).trim();
				currentTypeId = "2";
				tempId = UUID.randomUUID().toString();
				MessageEntity m = new MessageEntity(tempId, friendId, friendName, userId, userInfo.getName(), selfHeadImgUrl, tempPath, getTime(), "", currentTypeId, tempId, true, false, 0);
				sendMsg(m);
				upFile("2", tempPath, "");
			}
		} else if ((requestCode == REC_VIDEO_CODE) && (resultCode == 200)) {
			String timeCount = data.getExtras().getString("timeCount");
			Log.i("AAAA", "timeCount:" + timeCount);
			String videoPath = data.getExtras().getString("videoFilePath");
			tempId = UUID.randomUUID().toString();
			currentTypeId = "3";
			MessageEntity m = new MessageEntity(tempId, friendId, friendName, userId, userInfo.getName(), selfHeadImgUrl, videoPath, getTime(), timeCount, currentTypeId, tempId, true, false, 0);
			sendMsg(m);
			upFile("3", videoPath, timeCount);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btnRecAudio:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("AAAA", "弹起");
				handler.sendEmptyMessage(STOP_RECORD);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i("AAAA", "按下");
				try {
					startRecord();
					count = 0;
					mTimer = new Timer();
					setTimerTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Created with the activity on the main thread, so every branch runs there. The timer, the
	 * upload thread, the polling thread and the async tasks post to it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_MORE_DATA:
				Toast.makeText(SendMsgActivity.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(SendMsgActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SERVER_NO_DATA:
				Toast.makeText(SendMsgActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case COMPRESS_ERROR:
				isUpLoading("false");
				Toast.makeText(SendMsgActivity.this, "压缩失败！", Toast.LENGTH_SHORT).show();
				break;
			// Progress is set to the byte total. percent is only logged: for example 3072 of 5000
			// gives 0.6144, logged as 61. Completion requires progress to equal the maximum
			// exactly. The type, generated name and duration are then copied into the fields
			// saveMsgData reads, and isSaveEnd lets that save start only once.
			case IS_UPLOADING:
				String tag = msg.getData().getString("type_tag");
				int length = msg.getData().getInt("size");
				msg.getData().getString("file_path");
				String mfileName = msg.getData().getString("file_name");
				String tCount = msg.getData().getString("time_count");
				pb.setProgress(length);
				float num = (float) pb.getProgress() / (float) pb.getMax();
				int percent = (int) (num * 100);
				if (pb.getProgress() == pb.getMax()) {
					isUpLoading("false");
					currentTypeId = tag;
					fileName = mfileName;
					duration = tCount;
					Log.i("AAAA", "Percent:" + percent);
					if (isSaveEnd == false) {
						isSaveEnd = true;
						Log.i("AAAA", "--------Save Data:");
						pb.setVisibility(View.GONE);
						saveMsgData();
					}
				}
				break;
			case SAVE_DATA_SUCCESS:
				isSaveEnd = true;
				Toast.makeText(SendMsgActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
				// Clears the recorded seconds once a send is confirmed.
				count = 0;
				break;
			case SAVE_DATA_FALSE:
				isSaveEnd = true;
				Toast.makeText(SendMsgActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
				break;
			case UPlOAD_SERVER_ERROR:
				Toast.makeText(SendMsgActivity.this, "上传服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case IS_NOFILE:
				isUpLoading("false");
				Toast.makeText(SendMsgActivity.this, "文件无效或不存在，请重新选择！", Toast.LENGTH_SHORT).show();
				break;
			// Removes only the entry whose id equals tempId, that is, the most recently created
			// outgoing message.
			case UPLOAD_FALSE:
				isUpLoading("false");
				Toast.makeText(SendMsgActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				count = 0;
				for (int i = 0; i < list.size(); i++) {
					String tempID = list.get(i).getId().trim();
					if (tempID.equals(tempId)) {
						list.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			// Both the time-limit tick and the button release arrive here; the mTimer check makes
			// whichever comes second do nothing.
			case MAX_SECONDS + 173:
			case STOP_RECORD:
				if (mTimer != null) {
					stopRecAndUp();
				}
				break;
			case SHOW_PB:
				isUpLoading("true");
				pb.setVisibility(View.VISIBLE);
				break;
			case GET_NEW_MSG_RESULT:
				setNewMsg(msg.getData().get("result_value").toString());
				break;
			// Posted when playback completes; the playing flag is cleared only if position still
			// indexes the list.
			case STOP_PLAY:
				if (list.size() > position) {
					list.get(position).setPlaying(false);
					adapter.notifyDataSetChanged();
				}
				stopPlay();
				break;
			// Applies the same checks as a tap on the list row, and also marks the entry as
			// playing so the adapter can show it.
			case PLAY_AUDIO:
				String con = list.get(position).getContent();
				if (!TextUtils.isEmpty(con)) {
					if (con.contains(".")) {
						if (MediaUtils.isAudioCanPlay(con)) {
							list.get(position).setPlaying(true);
							adapter.notifyDataSetChanged();
							playRecord(con);
						} else {
							Toast.makeText(SendMsgActivity.this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SendMsgActivity.this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SendMsgActivity.this, "地址无效！", Toast.LENGTH_SHORT).show();
				}
				break;
			// Builds the adapter over the list object that initData assigned; later appends and
			// prepends change this same object and only notify the adapter. The play callback
			// records the row index and posts PLAY_AUDIO.
			case RELOAD_DATA:
				adapter = new MsgAdapter(SendMsgActivity.this, list, userId);
				lvMsg.setAdapter(adapter);
				adapter.setPlayAudioCallBack(new MsgAdapter.PlayAudioCallBack() {
					@Override
					public void onPlay(int pos) {
						position = pos;
						handler.sendEmptyMessage(PLAY_AUDIO);
					}
				});
				if (list.size() > 0) {
					lvMsg.setSelection(list.size() - 1);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		Log.i("AAAA", "onDestroy");
		super.onDestroy();
		SessionOverdue.currentFriendID = "";
		isGetNewMsg = false;
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}
		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		HW_C_Bimp.selectCount = 0;
		stopPlay();
		if (list != null && list.size() > 0) {
			int postion = list.size() - 1;
			msgEntity = list.get(postion);
			String tempContent = "";
			String tempType = msgEntity.getMsgType().trim();
			if (tempType.equals("2")) {
				tempContent = "[图片]";
			} else if (tempType.equals("4")) {
				tempContent = "[语音]";
			} else if (tempType.endsWith("3")) {
				tempContent = "[视频]";
			} else if (tempType.endsWith("1")) {
				tempContent = msgEntity.getContent();
			}
			if (tempContent.length() > 12) {
				tempContent = tempContent.substring(0, 12) + "...";
			}
			cv = new ContentValues();
			cv.put("friendId", friendId);
			cv.put("friendName", friendName);
			cv.put("friendPic", friendImgUrl);
			cv.put("content", tempContent);
			cv.put("tags", tempType);
			cv.put("unReadCount", "0");
			cv.put("addDate", msgEntity.getCreateTime());
			cv.put("functionType", "FRIEND_MSG");
			add(friendId, cv);
			Intent intent = new Intent("com.es.broadcast.update.chatmsg");
			intent.putExtra("friendId", friendId);
			intent.putExtra("friendName", friendName);
			intent.putExtra("friendPic", friendImgUrl);
			intent.putExtra("content", tempContent);
			intent.putExtra("tags", tempType);
			intent.putExtra("unReadCount", "0");
			intent.putExtra("addDate", msgEntity.getCreateTime());
			intent.putExtra("functionType", "FRIEND_MSG");
			sendBroadcast(intent);
		}
		db.close();
	}

	/**
	 * Each pass waits 10 seconds first while isFirstRun is set, then posts getNewChatRecord with
	 * the newest known id, hands the raw reply to the handler and sleeps 20 seconds. The first
	 * request therefore goes out about 10 seconds after start, and later ones roughly every 20
	 * seconds plus the request time. newestFriendMsgId is written on the main thread by setNewMsg
	 * and read here.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (isGetNewMsg) {
				try {
					if (isFirstRun) {
						Thread.sleep(10000);// 线程暂停10秒，单位毫秒
					}
					Log.i("AAAA", "Begin Post Server!");
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SendMsgActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("friendId", friendId);
					ClientKey.put("newestId", newestFriendMsgId);
					String classifyName = "Children";
					String action = "getNewChatRecord";
					String getUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/AddressBook/ContactChat.ashx";
					String result = NetUtils.PostDataToServer(getUrl, action, ClientKey, classifyName);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("result_value", result);
					msg.setData(data);
					msg.what = GET_NEW_MSG_RESULT;
					handler.sendMessage(msg);
					Thread.sleep(20000);// 线程暂停20秒，单位毫秒
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	}

	/**
	 * Starts one polling thread per activity; it ends when onDestroy clears isGetNewMsg.
	 */
	private void getFriendNewMsg() {
		Log.i("AAAA", "Begin Get Msg!");
		new Thread(new ThreadShow()).start();
	}

	/**
	 * Clears isFirstRun even for an empty or "NONE_DATA" reply, which changes nothing else.
	 * Otherwise the new messages are appended. The newest id and time are taken from the last one,
	 * so the next poll asks only for later records, and the contact's head image comes from the
	 * first one.
	 */
	private void setNewMsg(String sResult) {
		Log.i("AAAA", "new msg Result：" + sResult);
		isFirstRun = false;
		if (TextUtils.isEmpty(sResult) || sResult.equals("NONE_DATA")) {
			// 无消息
		} else {
			try {
				newMsglist = new ArrayList<MessageEntity>();
				newMsglist = ContactChatService.getChatList(userId, sResult);
				if (newMsglist.size() > 0) {
					newestFriendMsgTime = newMsglist.get(newMsglist.size() - 1).getCreateTime();
					newestFriendMsgId = newMsglist.get(newMsglist.size() - 1).getId();
					list.addAll(newMsglist);
					adapter.notifyDataSetChanged();
					lvMsg.setSelection(list.size() - 1);
					if (newMsglist != null && newMsglist.size() > 0) {
						friendImgUrl = newMsglist.get(0).getUserHeadImg();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionOverdue.isGetCurrent = true;
	}

	/**
	 * Any current player is released first. prepareAsync lets a remote URL load without blocking
	 * the main thread: playback starts in onPrepared, and completion posts STOP_PLAY. The
	 * parameter shadows the recFilePath field.
	 */
	private void playRecord(String recFilePath) {
		try {
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(STOP_PLAY);
				}
			});
			mPlayer.setDataSource(recFilePath);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stopPlay() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A player still preparing cannot be stopped, but is released all the same.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/**
	 * Returns true if at least one row has this friendId; the loop only walks the cursor.
	 */
	private boolean isExist(String id) {
		boolean flag = false;
		String querySql = "select * from home_friend_msg" + " where friendId=?";
		Cursor cursor = db.rawQuery(querySql, new String[] { id });
		while (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Updates the existing summary row for this contact or inserts a new one. Before an update,
	 * friendId is removed from the caller's values because it is the match key. An insert keeps
	 * it. The logged result is the number of updated rows, or the new row id, which is -1 on
	 * failure.
	 */
	private void add(String id, ContentValues cvs) {
		if (isExist(id)) {
			if (cvs.containsKey("friendId")) {
				cvs.remove("friendId");
			}
			int res = db.update("home_friend_msg", cvs, "friendId=?", new String[] { id });
			Log.i("AAAA", "add result:" + res);
		} else {
			long res = db.insert("home_friend_msg", null, cvs);
			Log.i("AAAA", "add result:" + res);
		}
	}
}
