/*
 * Builds and publishes an objective homework with automatic correction flagged on: a title,
 * content and method text, up to four attachments per section, a right answer with its option
 * count, an end time, and target classes or students. Each attachment is first added to its
 * section's list and grid, then uploaded. Images are compressed, every file is streamed over a
 * socket to an upload server whose port is fetched at start, and once progress reaches the file
 * size the attachment is recorded with an HTTP request. The upload thread and the AsyncTasks
 * report back through one Handler, which updates the dialog, lists and text, and after each upload
 * ends starts the next queued album image. Leaving asks for confirmation, sends a cancel request
 * listing every attachment id in both lists, and clears the static selection state of HW_C_Bimp
 * and HW_M_Bimp.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChooserClassAdapter;
import com.es.es_edu.adapter.HwAttachAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.service.ClassService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.AudioPlayerActivity;
import com.es.es_edu.ui.myhomework.AudioRecordActivity;
import com.es.es_edu.ui.myhomework.ChsClsStdtActivity;
import com.es.es_edu.ui.myhomework.SetRightAswActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.myhomework.VideoRecordActivity;
import com.es.es_edu.ui.myhomework.ViewHWPicture;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.HW_Type;
import com.es.es_edu.utils.hwtools.SDCardTools;
import com.es.es_edu.utils.hwtools.albumanswer.AlbumAActivity;
import com.es.es_edu.utils.hwtools.albumcontent.AlbumCActivity;
import com.es.es_edu.utils.hwtools.albumcontent.HW_C_Bimp;
import com.es.es_edu.utils.hwtools.albummethod.AlbumMActivity;
import com.es.es_edu.utils.hwtools.albummethod.HW_M_Bimp;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so one onClick switch serves the screen's
 * buttons and the buttons inside both popup windows, and one onTouch serves the three text fields.
 */
public class AutoCorrentHwActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	private Button btnBack, btnPublish, btnSetStudent, btnCTxt, btnCPic,
			btnCAudio, btnCVideo, btnMTxt, btnMPic, btnMAudio, btnMVideo;
	private Button btnSetHwAsw, btnSetEndDate;
	private EditText editTitle, editContent, editMethod;
	private TextView txtHwType, txtEndTime;
	private TextView txtRightAsw;
	private FullGridView gridContent, gridMethod;
	private HwAttachAdapter contentAdapter, methodAdapter;
	/**
	 * contentList and methodList back the two grids through their adapters. Later steps find an
	 * entry by comparing its trimmed local path with the path of the file being uploaded, so an
	 * entry's path must stay equal to that file's absolute path.
	 */
	private List<HomeWorkAttach_Entity> contentList, methodList;
	/**
	 * popWin offers camera, album or cancel for a picture; mPopWin offers view, delete or cancel
	 * for the attachment last tapped in a grid.
	 */
	private PopupWindow popWin, mPopWin;
	private LayoutInflater inflater, mInflater;
	private Button btnTakePhoto, btnOpenAlbum, btnCancel, btnPopMshow,
			btnPopMdel, btnPopMcancel;
	private ScrollView scrollView;
	/**
	 * myClassID is sent as the classid field of every upload header and as classID when the
	 * attachment is recorded; mp3URL holds the audio path last opened for playback.
	 */
	private String mp3URL = "", myClassID = "hw";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; the eight
	 * values must stay distinct.
	 */
	private static final int CAMERA_REQ = 1;
	private static final int ALBUM_REQ = 2;
	private static final int REC_AUDIO_REQ = 3;
	private static final int REC_VIDEO_REQ = 4;
	private static final int UPLOAD_ATTACH_REQUEST = 5;
	private static final int SET_ASW_REQ = 6;
	private static final int SET_TIME_REQUEST = 7;
	private static final int SET_STUDENT_REQUEST = 8;
	/**
	 * Result code this screen sets in finishThisActivity and expects back from the album,
	 * recorder, answer, time and student screens; only the camera result is checked against
	 * RESULT_OK instead.
	 */
	public static final int RESULT_CODE = 200;
	/**
	 * Message codes for the handler's switch; every value from 10 to 111 is different, which the
	 * switch depends on.
	 */
	private static final int UPLOAD_SUCCESS = 20;
	private static final int UPLOAD_FALSE = 30;
	private static final int SAVE_SUCCESS = 60;
	private static final int SAVE_FALSE = 70;
	private static final int SERVER_ERROR = 80;
	private static final int NO_RIGHT = 90;
	private static final int ENVEN_NO_RIGHT = 100;
	private static final int COMPRESS_ERROR = 40;
	private static final int IS_NOFILE = 50;
	private static final int IS_UPLOADING = 10;
	private static final int DEL_SUCCESS = 103;
	private static final int DEL_FALSE = 104;
	private static final int PUBLISH_HW_SUCCESS = 105;
	private static final int PUBLISH_HW_FALSE = 106;
	private static final int CANCAL_PUBLISH_HW = 107;
	private static final int CANCAL_SUCCESS = 108;
	private static final int CANCAL_FALSE = 109;
	private static final int GET_ASW_RESULT = 110;
	private static final int UPDATE_END_TIME = 111;
	private static final int START_UPlOAD = 101;
	private static final int UPlOAD_SERVER_ERROR = 102;
	/**
	 * Set by takePhoto before the camera starts and read in onActivityResult, because the camera
	 * is told to write there and the result carries no path.
	 */
	private String mCameraFilePath = "";
	/**
	 * Filled by getUpLoadPort when the server answers with a number; until then it keeps its
	 * default of 0.
	 */
	private int UPloadServerPort;
	/**
	 * Section tags: they pick the list, adapter and album screen a picture goes to, travel as
	 * TYPE_TAG extras to the recorders and back, and are sent as typeName when an attachment is
	 * recorded.
	 */
	private static final String CONTENT_TAG = "content";
	private static final String METHOD_TAG = "method";
	public static final String TYPE_TAG = "type_tag";
	private static final String ANSWER_TAG = "answer";
	/**
	 * The single-item add buttons refuse once a section holds this many entries (size >= 4).
	 */
	private static final int MAX_ATTACH = 4;
	/**
	 * mTag and mHomeWorkAttach are set when a grid item is tapped, and read by the popup's view
	 * and delete buttons, the delete request and the DEL_SUCCESS case.
	 */
	private String mTag = "";
	private HomeWorkAttach_Entity mHomeWorkAttach = null;
	/**
	 * Class and student ids chosen in ChsClsStdtActivity; onActivityResult swaps a null result for
	 * an empty list, so chsClass and PubishHomeWork can call size() on both.
	 */
	private List<String> slctClsList = null, slctStuList = null;
	/**
	 * Views of the upload dialog built most recently; each beginUpLoadFile call replaces them, and
	 * the IS_UPLOADING case writes the progress into them.
	 */
	private TextView ald_txtPercentb, ald_curFile;
	private ProgressBar ald_pb;
	/**
	 * classList is filled by OLD_initData and shown by OLD_chooseClass; classIdsList receives the
	 * class ids ticked in that dialog.
	 */
	private List<Class_Entity> classList = null;
	private List<String> classIdsList = null;
	/**
	 * Comma-joined id strings built just before a request: the c-prefixed ones for the cancel
	 * request, the others for publishing.
	 */
	private String studentIDs = "", classIDs = "", contentIDs = "",
			methodIDs = "", answerIDs = "", ccontentIDs = "", cmethodIDs = "",
			canswerIDs = "";
	/**
	 * All three come from the SetRightAswActivity result; witchType is sent as homeworkType, and
	 * the value "judge" with a non-empty jdgType makes the answer display go through
	 * HW_Type.switchRghtAsw.
	 */
	private String jdgType = "", witchType = "", typeName = "";
	private UploadLogService logService;
	private GetUserInfo userInfo = null;
	/**
	 * Upload progress dialog dismissed by the handler; delAttach and isDropPublish declare local
	 * dialogs with the same name, which leave this field untouched.
	 */
	private Dialog noticeDialog = null;
	private AlertDialog chooseClassDialog = null;
	/**
	 * Captured in chsClass at validation time and read later by PubishHomeWork's background task,
	 * so the values sent are those seen when the publish button was pressed.
	 */
	private String txtContent = "", txtTitle = "", txtMethod = "", txtAnswer = "",
			rightAsw = "";
	/**
	 * Folder for camera photos under external storage; takePhoto creates it if it is missing.
	 */
	private String tempBasePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/formats/";
	/**
	 * Supplies a 0-999 suffix for attachment ids and photo names, so items made in the same
	 * millisecond differ in most cases.
	 */
	private Random rm = new Random();
	// Album images waiting for upload ({section tag, path}): one upload runs at a time.
	private final List<String[]> albumQueue = new ArrayList<String[]>();
	/**
	 * Shared by every launch in this class; each branch overwrites it before use.
	 */
	private Intent intent = null;
	/**
	 * aswCount comes from the answer screen and endAswTime from the time screen; chsClass requires
	 * 2 to 10 options and a non-empty end time.
	 */
	private int aswCount = 0;
	private String endAswTime = "";

	/**
	 * Section chosen by the last picture button pressed. takePhoto, the album button and the
	 * camera result all read it; it stays empty until a picture button is pressed, and while empty
	 * the album button does nothing.
	 */
	private String TEMP_TAG="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitUI must run before initContentData and initMethodData, because they attach adapters
		// to grids that InitUI looks up; the port request runs in the background and uploads need
		// its answer.
		super.onCreate(savedInstanceState);
		setContentView(com.es.es_edu.ui.R.layout.activity_auto_corrent_hw);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(AutoCorrentHwActivity.this);
		logService = new UploadLogService(this);
		slctClsList = new ArrayList<String>();
		slctStuList = new ArrayList<String>();
		InitUI();
		getUpLoadPort();
		initContentData();
		initMethodData();
	}

	/**
	 * Looks up the views, registers this activity as click listener for every button, including
	 * those in the two inflated popup layouts, and as touch listener for the three text fields.
	 */
	private void InitUI() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnSetStudent = (Button) findViewById(R.id.btnSetStudent);
		btnCTxt = (Button) findViewById(R.id.btnContentTxt);
		btnCPic = (Button) findViewById(R.id.btnContentPic);
		btnCAudio = (Button) findViewById(R.id.imgContentAudio);
		btnCVideo = (Button) findViewById(R.id.btnContentVideo);
		btnMTxt = (Button) findViewById(R.id.btnMethodTxt);
		btnMPic = (Button) findViewById(R.id.btnMethodPic);
		btnMAudio = (Button) findViewById(R.id.btnMethodAudio);
		btnMVideo = (Button) findViewById(R.id.btnMethodVideo);
		btnSetEndDate = (Button) findViewById(R.id.btnSetEndDate);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		editTitle = (EditText) findViewById(R.id.editTitle);
		editContent = (EditText) findViewById(R.id.editContent);
		editMethod = (EditText) findViewById(R.id.editMethod);
		gridContent = (FullGridView) findViewById(R.id.gridViewContent);
		gridMethod = (FullGridView) findViewById(R.id.gridViewMethod);
		btnSetHwAsw = (Button) findViewById(R.id.btnSetHwAsw);
		txtRightAsw = (TextView) findViewById(R.id.txtRightAsw);
		txtHwType = (TextView) findViewById(R.id.txtHwType);
		btnBack.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnSetStudent.setOnClickListener(this);
		btnCVideo.setOnClickListener(this);
		btnCTxt.setOnClickListener(this);
		btnCAudio.setOnClickListener(this);
		btnCPic.setOnClickListener(this);
		btnMVideo.setOnClickListener(this);
		btnMTxt.setOnClickListener(this);
		btnMAudio.setOnClickListener(this);
		btnMPic.setOnClickListener(this);
		btnSetHwAsw.setOnClickListener(this);
		btnSetEndDate.setOnClickListener(this);
		editTitle.setOnTouchListener(this);
		editContent.setOnTouchListener(this);
		editMethod.setOnTouchListener(this);
		inflater = LayoutInflater.from(AutoCorrentHwActivity.this);
		View view = inflater.inflate(R.layout.pop_win_hw_choose_pic, null);
		btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
		btnOpenAlbum = (Button) view.findViewById(R.id.btnOpenAlbum);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnTakePhoto.setOnClickListener(this);
		btnOpenAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Full-screen popup that is shown at the bottom of scrollView; its camera, album and
		// cancel buttons all route back to onClick.
		popWin = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin.setAnimationStyle(R.style.popup_animation);
		/*
		 * 如果不设置PopupWindow的背景，会有点击外边吸取点击事件为失效，无法隐藏PopupWindow，但有些时候设置背景显示效果不佳：
		 */
		popWin.setBackgroundDrawable(new BitmapDrawable(null, "")); // 需要设置，back键才能隐藏PopupWindow
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true); // 这个也要设置才能响应回退键

		mInflater = LayoutInflater.from(AutoCorrentHwActivity.this);
		View mView = mInflater.inflate(R.layout.pop_win_hw_manage_a, null);
		btnPopMshow = (Button) mView.findViewById(R.id.btnPopMshow);
		btnPopMdel = (Button) mView.findViewById(R.id.btnPopMdel);
		btnPopMcancel = (Button) mView.findViewById(R.id.btnPopMcancel);
		btnPopMshow.setOnClickListener(this);
		btnPopMdel.setOnClickListener(this);
		btnPopMcancel.setOnClickListener(this);
		// Second full-screen popup for managing a tapped attachment; its buttons act on
		// mHomeWorkAttach and mTag.
		mPopWin = new PopupWindow(mView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopWin.setAnimationStyle(R.style.popup_animation);
		/*
		 * 如果不设置PopupWindow的背景，会有点击外边吸取点击事件为失效，无法隐藏PopupWindow，但有些时候设置背景显示效果不佳：
		 */
		mPopWin.setBackgroundDrawable(new BitmapDrawable(null, "")); // 需要设置，back键才能隐藏PopupWindow
		mPopWin.setOutsideTouchable(true);
		mPopWin.setFocusable(true); // 这个也要设置才能响应回退键
	}

	/**
	 * Requests getTeachClassesInfo and parses a normal reply into classList; an empty reply,
	 * NO_RIGHT or ENVEN_NO_RIGHT is passed to the handler, where the two right codes show a toast
	 * and close the screen.
	 */
	private void OLD_initData() {
		// 加载班级数据
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// 组装基本名值对
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					ClientKey.put("mUserID", userInfo.getId());
					ClientKey.put("userLoginName", userInfo.getLoginName());
					ClientKey.put("mUserType", userInfo.getUserType());
					String classifyName = "Children";
					String action = "getTeachClassesInfo";// 服务器接口
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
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
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NO_RIGHT")) {
						handler.sendEmptyMessage(NO_RIGHT);
					} else if (result.equals("ENVEN_NO_RIGHT")) {
						handler.sendEmptyMessage(ENVEN_NO_RIGHT);
					} else {
						classList = new ArrayList<Class_Entity>();
						classList = ClassService.getClassListInfo(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Binds the content grid to a new empty list; tapping an entry records it and CONTENT_TAG as
	 * the manage popup's target, then shows that popup.
	 */
	private void initContentData() {
		contentList = new ArrayList<HomeWorkAttach_Entity>();
		contentAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
				contentList);
		gridContent.setAdapter(contentAdapter);
		gridContent
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
								.getItemAtPosition(position);
						String tempid = temp.getId();
						mTag = CONTENT_TAG;
						mHomeWorkAttach = temp;
						mPopWin.showAtLocation(scrollView, Gravity.BOTTOM, 0,
								0);
					}
				});
	}

	/**
	 * Same wiring as initContentData for the method grid, with METHOD_TAG as the target section.
	 */
	private void initMethodData() {
		methodList = new ArrayList<HomeWorkAttach_Entity>();
		methodAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
				methodList);
		gridMethod.setAdapter(methodAdapter);
		gridMethod
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
								.getItemAtPosition(position);
						String tempid = temp.getId();
						mTag = METHOD_TAG;
						mHomeWorkAttach = temp;
						mPopWin.showAtLocation(scrollView, Gravity.BOTTOM, 0,
								0);
					}
				});
	}

	/**
	 * Checked before every capture or pick, since camera photos and compressed images are written
	 * under external storage.
	 */
	private boolean isHasSDCard() {
		return SDCardTools.ExistSDCard();
	}

	@Override
	public void onClick(View v) {
		// Any click first closes whichever popup is open and hides the keyboard, so a popup
		// button's action runs after its popup is gone.
		if (popWin.isShowing()) {
			popWin.dismiss();
		}
		if (mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
		hidekeyboard();
		switch (v.getId()) {
			case R.id.btnBack:
				isDropPublish();
				break;
			case R.id.btnCancel:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				}
				break;
			case R.id.btnContentPic:
				if (isHasSDCard()) {
					// The limit check comes before the popup opens; TEMP_TAG is set whether or not
					// the popup opens, and the literal "content" equals CONTENT_TAG, which the
					// album and camera branches compare against.
					if (contentList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加"+MAX_ATTACH+"个文件", Toast.LENGTH_SHORT).show();
					} else {
						popWin.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
					}
					TEMP_TAG="content";
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnContentTxt:
				if (editContent.isShown()) {
					editContent.setVisibility(View.GONE);
				} else {
					editContent.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btnContentVideo:
				if (isHasSDCard()) {
					if (contentList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加4个文件", Toast.LENGTH_SHORT).show();
					} else {
						// The recorder gets the section tag as TYPE_TAG and hands it back, and
						// onActivityResult uses it to choose the list.
						recVideo(CONTENT_TAG);
					}
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnMethodAudio:
				if (isHasSDCard()) {
					if (methodList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加4个文件", Toast.LENGTH_SHORT).show();
					} else {
						recAudio(METHOD_TAG);
					}
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnMethodPic:
				if (isHasSDCard()) {
					if (methodList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加4个文件", Toast.LENGTH_SHORT).show();
					} else {
						popWin.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
					}
					TEMP_TAG=METHOD_TAG;
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnMethodTxt:
				if (editMethod.isShown()) {
					editMethod.setVisibility(View.GONE);
				} else {
					editMethod.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btnMethodVideo:
				if (isHasSDCard()) {
					if (methodList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加4个文件", Toast.LENGTH_SHORT).show();
					} else {
						recVideo(METHOD_TAG);
					}
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnOpenAlbum:
				// Picks the album screen for the section in TEMP_TAG; all three share ALBUM_REQ,
				// and the result carries TYPE_TAG back to choose the list.
				if(!TextUtils.isEmpty(TEMP_TAG)){
					if(TEMP_TAG.equals(CONTENT_TAG)){
						intent = new Intent(AutoCorrentHwActivity.this,
								AlbumCActivity.class);
					}else if(TEMP_TAG.equals(METHOD_TAG)){
						intent = new Intent(AutoCorrentHwActivity.this,
								AlbumMActivity.class);
					}else if(TEMP_TAG.equals(ANSWER_TAG)){
						intent = new Intent(AutoCorrentHwActivity.this,
								AlbumAActivity.class);
					}
					Log.i("AAAA","TEMP_TAG:"+TEMP_TAG);
					intent.putExtra(TYPE_TAG, TEMP_TAG);
					startActivityForResult(intent, ALBUM_REQ);
				}
				break;
			case R.id.btnPopMcancel:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				}
				break;
			case R.id.btnPopMdel:
				// Deletion first asks for confirmation in delAttach before any request is sent.
				delAttach(mHomeWorkAttach);
				break;
			case R.id.btnPopMshow:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				}
				viewAttach(mHomeWorkAttach);
				break;
			case R.id.btnPublish:
				// chsClass validates the form and publishes only if every check passes.
				chsClass();
				break;
			case R.id.btnSetEndDate:
				intent = new Intent(AutoCorrentHwActivity.this,
						ChooseTimeActivity.class);
				startActivityForResult(intent, SET_TIME_REQUEST);
				break;
			case R.id.btnSetHwAsw:
				intent = new Intent(this, SetRightAswActivity.class);
				startActivityForResult(intent, SET_ASW_REQ);
				break;
			case R.id.btnSetStudent:
				intent = new Intent(this, ChsClsStdtActivity.class);
				// Passes the current selections under slct_cls and slct_stu, the same keys
				// onActivityResult reads back.
				intent.putStringArrayListExtra("slct_cls",
						(ArrayList<String>) slctClsList);
				intent.putStringArrayListExtra("slct_stu",
						(ArrayList<String>) slctStuList);
				startActivityForResult(intent, SET_STUDENT_REQUEST);
				break;
			case R.id.btnTakePhoto:
				Log.i("AAAA","TEMP_TAG:"+TEMP_TAG);
				// The camera result reads TEMP_TAG again instead of the extra, so the section
				// chosen here decides where the photo lands.
				takePhoto(TEMP_TAG);
				break;
			case R.id.imgContentAudio:
				if (isHasSDCard()) {
					if (contentList.size() >= MAX_ATTACH) {
						Toast.makeText(AutoCorrentHwActivity.this,
								"最多只能添加4个文件", Toast.LENGTH_SHORT).show();
					} else {
						recAudio(CONTENT_TAG);
					}
				} else {
					Toast.makeText(AutoCorrentHwActivity.this,
							"请确保SD卡可用，才能使用此功能！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void hidekeyboard() {
		// peekDecorView returns null while the window decor does not exist yet, and the guard
		// skips hiding in that case.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void takePhoto(String type) {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoDir = new File(tempBasePath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// Name is the folder plus the millisecond time and a random suffix joined as text: for
		// time 5000 and suffix 42 it is tempBasePath + "500042.jpg".
		mCameraFilePath = tempBasePath + System.currentTimeMillis()
				+ rm.nextInt(1000) + ".jpg";
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		intent.putExtra(TYPE_TAG, type);
		startActivityForResult(intent, CAMERA_REQ);
	}

	/**
	 * Starts the audio recorder; its result comes back under REC_AUDIO_REQ with timeCount,
	 * recFilePath and the tag.
	 */
	private void recAudio(String type) {
		intent = new Intent(AutoCorrentHwActivity.this,
				AudioRecordActivity.class);
		intent.putExtra(TYPE_TAG, type);
		startActivityForResult(intent, REC_AUDIO_REQ);
	}

	/**
	 * Starts the video recorder; its result comes back under REC_VIDEO_REQ with timeCount,
	 * videoFilePath and the tag.
	 */
	private void recVideo(String type) {
		intent = new Intent(AutoCorrentHwActivity.this,
				VideoRecordActivity.class);
		intent.putExtra(TYPE_TAG, type);
		startActivityForResult(intent, REC_VIDEO_REQ);
	}

	/** Uploads the next album image waiting, if any. */
	private void upNextAlbumImg() {
		if (!albumQueue.isEmpty()) {
			// The head is removed before its upload starts, so each queued image starts once;
			// every upload outcome message calls back here, which chains the queue until it is
			// empty.
			String[] next = albumQueue.remove(0);
			// Only images enter the queue, so each is sent as type "2" and compressed first, with
			// no time count.
			upFile("2", next[0], next[1], "");
		}
	}

	/**
	 * Uploads one attachment file: an image of type "2" is compressed first, and its list entry's
	 * path is changed to the compressed file so later path lookups match the file actually sent;
	 * other types are sent unchanged. A missing file removes its entry from the section list and
	 * posts IS_NOFILE.
	 */
	private void upFile(String tempHWType, String tag, String tempPath, String timeCount) {
		File f = new File(tempPath);
		if (f.exists()) {
			if (tempHWType.equals("2")) {
				String comPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Record/CompressImg";
				File comFilePath = new File(comPath);
				if (!comFilePath.exists()) {
					comFilePath.mkdirs();
				}
				File upLoadFile = ImgCompressTools.scal(tempPath,
						ImgCompressTools.compressDir);
				// When compression yields no file, COMPRESS_ERROR is posted and the entry stays in
				// the list with its original path.
				if (upLoadFile.exists()) {
					if (tag.equals(CONTENT_TAG)) {
						for (int i = 0; i < contentList.size(); i++) {
							String path = contentList.get(i).getLocalPath().trim();
							if (path.equals(tempPath)) {
								contentList.get(i).setLocalPath(
										upLoadFile.getAbsolutePath());
								break;
							}
						}
					} else if (tag.equals(METHOD_TAG)) {
						for (int i = 0; i < methodList.size(); i++) {
							String path = methodList.get(i).getLocalPath().trim();
							if (path.equals(tempPath)) {
								methodList.get(i).setLocalPath(
										upLoadFile.getAbsolutePath());
								break;
							}
						}
					}
					beginUpLoadFile(upLoadFile, tag, timeCount);
				} else {
					handler.sendEmptyMessage(COMPRESS_ERROR);// 提示图片处理失败
				}
			} else {
				beginUpLoadFile(f, tag, timeCount);
			}
		} else {
			// The missing file's entry is removed from the list named by tag so the grid shows
			// only files that can be sent.
			if (tag.equals(CONTENT_TAG)) {
				for (int i = 0; i < contentList.size(); i++) {
					String path = contentList.get(i).getLocalPath().trim();
					if (path.equals(tempPath)) {
						contentList.remove(contentList.get(i));
						contentAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (tag.equals(METHOD_TAG)) {
				for (int i = 0; i < methodList.size(); i++) {
					String path = methodList.get(i).getLocalPath().trim();
					if (path.equals(tempPath)) {
						methodList.remove(methodList.get(i));
						methodAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			handler.sendEmptyMessage(IS_NOFILE);
		}
	}

	private void beginUpLoadFile(final File uploadFile, final String tag, final String timeCount) {
		// Shows a non-cancelable progress dialog, then streams the file on a new thread; progress,
		// completion and failure reach the UI only as handler messages.
		View view = getLayoutInflater().inflate(R.layout.alertdialog_upload,
				null);
		ald_txtPercentb = (TextView) view.findViewById(R.id.ald_txtPercent);
		ald_curFile = (TextView) view.findViewById(R.id.ald_curFile);
		ald_pb = (ProgressBar) view.findViewById(R.id.ald_pb);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AutoCorrentHwActivity.this, R.style.NewBorderDialogTheme);
		builder.setView(view);
		builder.setTitle("文件上传");
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		Window alertDialogWindow = noticeDialog.getWindow();
		noticeDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// Progress maximum is the file length in bytes, and the messages below carry
					// the cumulative byte count, so the handler's 100% check compares like with
					// like.
					ald_pb.setMax((int) uploadFile.length());
					String fileName =URLTools.CreateNewName(uploadFile.getName());
					String souceid = logService.getBindId(uploadFile);
					// 合成要发送的协议
					String head = "Content-Length="
							+ uploadFile.length()
							+ ";filename="
							+ URLTools.enCodeURL(uploadFile.getName())
							+ ";classid="
							+ myClassID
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
					// The reply line is split on ';' and the text after '=' in each of the first
					// two fields is kept: a reply "x=77;y=1024" gives id "77" and a resume offset
					// of 1024 bytes.
					String response = StreamTool.readLine(inStream);
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0]
							.indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					// The server's id is stored only when no record existed, so a later upload of
					// the same file sends it as sourceid.
					if (souceid == null) {
						logService.save(responseid, uploadFile);
					}
					fileOutStream = new RandomAccessFile(
							uploadFile, "r");
					// Skips the bytes the server reported as already received, so only the
					// remainder is sent.
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					int length = Integer.valueOf(position);
					// When the server already has the whole file the read loop sends nothing, so
					// this single message brings the progress to its maximum and triggers the
					// record step.
					if (length == uploadFile.length()) {
						Message doneMsg = new Message();
						doneMsg.getData().putInt("size", length);
						doneMsg.getData().putString("type_tag", tag);
						doneMsg.getData().putString("file_name", fileName);
						doneMsg.getData().putString("class_id", myClassID);
						doneMsg.getData().putString("time_count", timeCount);
						doneMsg.getData().putString("file_path",uploadFile.getAbsolutePath());
						doneMsg.what = IS_UPLOADING;
						handler.sendMessage(doneMsg);
					}
					// Reads 1024-byte chunks and posts the running total after each: a 3000-byte
					// file resumed at 1024 sends 1024 then 952 bytes and posts 2048 and then 3000.
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						Message msg = new Message();
						msg.getData().putInt("size", length);
						msg.getData().putString("type_tag", tag);// tag
						msg.getData().putString("file_name", fileName);
						msg.getData().putString("class_id", myClassID);
						msg.getData().putString("time_count", timeCount);
						msg.getData().putString("file_path",uploadFile.getAbsolutePath());
						msg.what = IS_UPLOADING;
						handler.sendMessage(msg);
					}
					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// The log record is deleted only after the whole file went out, so an
					// interrupted upload keeps its id.
					if (length == uploadFile.length()) {
						logService.delete(uploadFile);
					}
				} catch (Exception e) {
					// Any failure while connecting, parsing the reply or sending posts
					// UPLOAD_FALSE with the tag under file_tag, and the handler then drops the
					// entry.
					Message msg = new Message();
					msg.getData().putString("file_tag", tag);
					msg.getData().putString("file_path",uploadFile.getAbsolutePath());
					msg.what = UPLOAD_FALSE;
					handler.sendMessage(msg);
					Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
					e.printStackTrace();
				} finally {
					// Closing a second time is harmless for both classes, and this also closes
					// them on the failure path.
					try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
					try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				}
			};
		}).start();
	}

	// 这里是发送到数据库服务器
	private void upDateDB(final String tag, final String currentPath, final String fileName, final String timeCount) {
		// Looks up the entry whose path matches the uploaded file in the tag's list to get its
		// local id and typeId, both left empty when no entry matches, then posts addWithAttachHW;
		// only a reply of exactly "success" counts as saved.
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					String tempId = "";
					String tempTypeId = "";
					if (tag.equals(CONTENT_TAG)) { // 如果是题目内容
						for (int i = 0; i < contentList.size(); i++) {
							String tempPath = contentList.get(i)
									.getLocalPath().trim();
							if (tempPath.equals(currentPath)) {
								tempId = contentList.get(i).getId()
										.trim();
								tempTypeId = contentList.get(i)
										.getTypeId().trim();
								break;
							}
						}
					} else if (tag.equals(METHOD_TAG)) { // 如果是解题方法
						for (int i = 0; i < methodList.size(); i++) {
							String tempPath = methodList.get(i)
									.getLocalPath().trim();
							if (tempPath.equals(currentPath)) {
								tempId = methodList.get(i).getId()
										.trim();
								tempTypeId = methodList.get(i).getTypeId()
										.trim();
								break;
							}
						}
					}
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("attachId", tempId);
					ClientKey.put("classID", myClassID);
					ClientKey.put("fileName", fileName);
					ClientKey.put("typeName", tag);
					ClientKey.put("typeId", tempTypeId);
					ClientKey.put("timeCount", timeCount);
					String classifyName = "Children";
					String action = "addWithAttachHW";// 服务器接口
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
				Log.i("EEEE", "up result:" + result);
				try {
					// Both outcomes go to the handler, whose SAVE cases also start the next queued
					// album image.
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

	/**
	 * Asks for confirmation; only the confirm button sends the delete request.
	 */
	private void delAttach(final HomeWorkAttach_Entity tempAttach) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提示");// 提示框标题
		builder.setMessage("确定删除吗？");
		builder.setPositiveButton("确定",// 提示框的两个按钮
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						ConfigdelAttach(tempAttach);
					}
				}).setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 创建一个AlertDialog对象并显示警告对话框
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void ConfigdelAttach(final HomeWorkAttach_Entity tempAttach) {
		// The request carries the attachment id and mTag as read when the task runs; on a
		// "success" reply the handler removes mHomeWorkAttach from the list named by mTag, and on
		// any other reply the entry stays.
		final String tempID = tempAttach.getId();
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("mTag", mTag);
					ClientKey.put("attachID", tempID);
					String classifyName = "Children";
					String action = "delAttachHW";// 服务器接口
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
					if (result.equals("success")) {
						handler.sendEmptyMessage(DEL_SUCCESS);
					} else {
						handler.sendEmptyMessage(DEL_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void viewAttach(HomeWorkAttach_Entity tempAttach) {
		// Opens a local viewer by type id: "2" images, "3" videos, "4" audio, matching the ids
		// onActivityResult gives; any other type id does nothing.
		String aType = tempAttach.getTypeId();
		if (aType.equals("2")) {
			// 显示编辑图片界面
			intent = new Intent(AutoCorrentHwActivity.this,
					ViewHWPicture.class);
			// The picture viewer receives a single trimmed path under "localImgList".
			intent.putExtra("localImgList", tempAttach.getLocalPath().trim());
			startActivity(intent);
		} else if (aType.equals("3")) {
			// 视频
			intent = new Intent(AutoCorrentHwActivity.this,
					VideoPreviewActivity.class);
			intent.putExtra("video_url", tempAttach.getLocalPath());
			startActivity(intent);
		} else if (aType.equals("4")) {
			// 播放音频
			if (popWin.isShowing()) {
				popWin.dismiss();
			}
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			mp3URL = tempAttach.getLocalPath().trim();
			intent = new Intent(AutoCorrentHwActivity.this,
					AudioPlayerActivity.class);
			intent.putExtra("mp3URL", mp3URL);
			intent.putExtra("mp3Type", "local_type");
			startActivity(intent);
		}
	}

	/**
	 * Created during field setup on the main thread and bound to its looper, so messages from the
	 * upload thread and the AsyncTasks run here, where views and lists can be changed; returning
	 * false leaves each message unconsumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOAD_SUCCESS:
					if (noticeDialog.isShowing()) {
						noticeDialog.dismiss();
					}
					break;
				case UPLOAD_FALSE:
					if (noticeDialog.isShowing()) {
						noticeDialog.dismiss();
					}
					Toast.makeText(AutoCorrentHwActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					// Failure messages carry the section under file_tag; the entry whose path
					// equals the failed file is removed before the queue moves on.
					String file_tag = msg.getData()
							.getString("file_tag");
					String file_path = msg.getData()
							.getString("file_path");
					if (file_tag.equals(CONTENT_TAG)) {
						for (int i = 0; i < contentList.size(); i++) {
							String tempPath = contentList.get(i)
									.getLocalPath().trim();
							if (file_path.equals(tempPath)) {
								contentList.remove(contentList.get(i));
								contentAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else if (file_tag.equals(METHOD_TAG)) {
						for (int i = 0; i < methodList.size(); i++) {
							String tempPath = methodList.get(i)
									.getLocalPath().trim();
							if (file_path.equals(tempPath)) {
								methodList.remove(methodList.get(i));
								methodAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					upNextAlbumImg();
					break;
				case COMPRESS_ERROR:
					Toast.makeText(AutoCorrentHwActivity.this, "压缩失败！",
							Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				case IS_NOFILE:
					Toast.makeText(AutoCorrentHwActivity.this, "无效文件！",
							Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				case IS_UPLOADING:// 刷新上传进度，传完后保存到数据库
					// Updates the bar and percent: 2048 of 3000 bytes gives 0.6826, truncated to
					// 68 %. The database record is requested only when progress equals the
					// maximum, so each file is recorded once.
					int length = msg.getData().getInt("size");
					String currentPath = msg.getData().getString("file_path");
					String fileName = msg.getData().getString("file_name");
					String timeCount = msg.getData().getString("time_count");
					ald_pb.setProgress(length);
					float num = (float) ald_pb.getProgress()
							/ ald_pb.getMax();
					int result = (int) (num * 100);
					ald_txtPercentb.setText("已完成： " + result + " %");
					ald_curFile.setText(""
							+ msg.getData().getString("type_tag"));
					if (ald_pb.getProgress() == ald_pb.getMax()) {
						// 隐藏弹框。
						if (noticeDialog.isShowing()) {
							noticeDialog.dismiss();
						}
						upDateDB(msg.getData().getString("type_tag"), currentPath,
								fileName, timeCount);
					}
					break;
				case UPlOAD_SERVER_ERROR:
					Log.i("AAAA", "上传服务器错误！");
					break;
				case START_UPlOAD:
					Log.i("AAAA", "上传服务器正常UPloadServerPort：" + UPloadServerPort);
					break;
				case DEL_SUCCESS:
					Toast.makeText(AutoCorrentHwActivity.this, "删除成功！",
							Toast.LENGTH_SHORT).show();
					// contains() guards against removing an entry that is already gone from the
					// list.
					if (mTag.equals(CONTENT_TAG)) {
						if (contentList.contains(mHomeWorkAttach)) {
							contentList.remove(mHomeWorkAttach);
							contentAdapter.notifyDataSetChanged();
						}
					} else if (mTag.equals(METHOD_TAG)) {
						if (methodList.contains(mHomeWorkAttach)) {
							methodList.remove(mHomeWorkAttach);
							methodAdapter.notifyDataSetChanged();
						}
					}
					break;
				case DEL_FALSE:
					Toast.makeText(AutoCorrentHwActivity.this, "删除失败！",
							Toast.LENGTH_SHORT).show();
					break;
				case PUBLISH_HW_SUCCESS:
					Toast.makeText(AutoCorrentHwActivity.this, "发布成功！",
							Toast.LENGTH_SHORT).show();
					// Publishing succeeded, so the screen clears the static album state and closes
					// with RESULT_CODE.
					finishThisActivity();
					break;
				case PUBLISH_HW_FALSE:
					Toast.makeText(AutoCorrentHwActivity.this, "发布失败！",
							Toast.LENGTH_SHORT).show();
					break;
				case ENVEN_NO_RIGHT:
					Toast.makeText(AutoCorrentHwActivity.this,
							"未指定所教班级，请与管理员联系！", Toast.LENGTH_SHORT).show();
					// Both right errors close the screen, and onDestroy then clears the static
					// album state.
					finish();
					break;
				case NO_RIGHT:
					Toast.makeText(AutoCorrentHwActivity.this, "对不起！你无该权限！",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case SERVER_ERROR:
					Toast.makeText(AutoCorrentHwActivity.this, "服务器错误！",
							Toast.LENGTH_SHORT).show();
					break;
				case SAVE_SUCCESS:
					Toast.makeText(AutoCorrentHwActivity.this, "数据保存完毕！",
							Toast.LENGTH_SHORT).show();
					// Saved or not, the next queued album image starts so the rest of the batch is
					// still uploaded.
					upNextAlbumImg();
					break;
				case SAVE_FALSE:
					Toast.makeText(AutoCorrentHwActivity.this, "数据保存失败！",
							Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				case CANCAL_SUCCESS://取消成功
					Log.i("BBBB", "CANCAL_SUCCESS");
					break;
				case CANCAL_FALSE://取消失败
					Log.i("BBBB", "CANCAL_FALSE");
					break;
				case GET_ASW_RESULT://刷新显示结果
					// txtHwType shows the type name and option count, for example a name with 4
					// options reads name + ",选项数：4".
					if(witchType.equals("judge")&&!TextUtils.isEmpty(jdgType)){
						String tempRghtAsw=HW_Type.switchRghtAsw(jdgType,rightAsw);
						txtRightAsw.setText(tempRghtAsw);
					}else{
						txtRightAsw.setText(rightAsw);
					}
					txtHwType.setText(typeName+",选项数："+aswCount);
					break;
				case UPDATE_END_TIME://刷新显示截止时间
					txtEndTime.setText("截止提交时间："+endAswTime);
					break;
			}
			return false;
		}
	});

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The system camera reports RESULT_OK, while the app's own screens report RESULT_CODE;
		// each accepted result adds an entry to its section list and starts its upload.
		if (requestCode == CAMERA_REQ) {//拍照产生结果
			if (resultCode == RESULT_OK) {
				if(TEMP_TAG.equals(CONTENT_TAG)){//添加至内容
					// Entry id is the millisecond time and random suffix joined as text, e.g. time
					// 5000 and suffix 42 give "500042"; album entries add the index too, giving
					// "5000421" for index 1.
					contentList
							.add(new HomeWorkAttach_Entity("" + System
									.currentTimeMillis()
									+ rm.nextInt(1000), "2", "图片附件",
									mCameraFilePath, "", false, false));
					contentAdapter.notifyDataSetChanged();
					upFile("2", CONTENT_TAG, mCameraFilePath, "");
				}else if(TEMP_TAG.equals(METHOD_TAG)){//添加至方法
					methodList
							.add(new HomeWorkAttach_Entity("" + System
									.currentTimeMillis()
									+ rm.nextInt(1000), "2", "图片附件",
									mCameraFilePath, "", false, false));
					methodAdapter.notifyDataSetChanged();
					upFile("2", METHOD_TAG, mCameraFilePath, "");
				}
			}
		} else if (requestCode == ALBUM_REQ) {//相册选择图片产生结果
			if (resultCode == RESULT_CODE) {
				// The album returns the chosen paths under imgPathList and the section under
				// TYPE_TAG; every path is added to the list and queued before the first upload
				// starts.
				Bundle bundle = data.getExtras();
				ArrayList<String> tempPath = bundle.getStringArrayList("imgPathList");
				String typeId = bundle.getString(TYPE_TAG);
				if (typeId.equals(CONTENT_TAG)) {
					if (tempPath.size() > 0) {
						for (int i = 0; i < tempPath.size(); i++) {
							contentList
									.add(new HomeWorkAttach_Entity("" + System
											.currentTimeMillis() + rm.nextInt(1000)
											+ i, "2", "图片附件", tempPath
											.get(i).trim(), "", false, false));
							albumQueue.add(new String[] {CONTENT_TAG, tempPath.get(i).trim()});
						}
					}
					contentAdapter.notifyDataSetChanged();
					// Every selected image goes into the list and is uploaded in turn.
					upNextAlbumImg();
				} else if (typeId.equals(METHOD_TAG)) {
					if (tempPath.size() > 0) {
						for (int i = 0; i < tempPath.size(); i++) {
							methodList
									.add(new HomeWorkAttach_Entity("" + System
											.currentTimeMillis() + rm.nextInt(1000)
											+ i, "2", "图片附件", tempPath
											.get(i).trim(), "", false, false));
							albumQueue.add(new String[] {METHOD_TAG, tempPath.get(i).trim()});
						}
					}
					methodAdapter.notifyDataSetChanged();
					upNextAlbumImg();
				}
			}
		} else if (requestCode == REC_AUDIO_REQ) {
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				String timeCount = bundle.getString("timeCount");
				String recFilePath = bundle.getString("recFilePath");
				String typeId = bundle.getString(TYPE_TAG);
				if (typeId.equals(CONTENT_TAG)) {
					// Audio entries get type "4" and keep the recorder's timeCount, which is
					// passed on to the upload and the database record.
					contentList.add(new HomeWorkAttach_Entity("" + System
							.currentTimeMillis() + rm.nextInt(1000), "4",
							"语音附件", recFilePath, timeCount, false, false));
					// A new adapter replaces the field, so later notifyDataSetChanged calls reach
					// the adapter now set on the grid.
					contentAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
							contentList);
					gridContent.setAdapter(contentAdapter);
					upFile("4", CONTENT_TAG, recFilePath, timeCount);
				} else if (typeId.equals(METHOD_TAG)) {
					methodList.add(new HomeWorkAttach_Entity("" + System
							.currentTimeMillis() + rm.nextInt(1000), "4",
							"语音附件", recFilePath, timeCount, false, false));
					methodAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
							methodList);
					gridMethod.setAdapter(methodAdapter);
					upFile("4", METHOD_TAG, recFilePath, timeCount);
				}
			}
		} else if (requestCode == REC_VIDEO_REQ) {//录制视频产生结果
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				String timeCount = bundle.getString("timeCount");
				String videoFilePath = bundle.getString("videoFilePath");
				String typeId = bundle.getString(TYPE_TAG);
				if (typeId.equals(CONTENT_TAG)) {
					// Video entries get type "3" and keep the recorder's timeCount, handled like
					// audio otherwise.
					contentList.add(new HomeWorkAttach_Entity("" + System
							.currentTimeMillis() + rm.nextInt(1000), "3",
							"视频附件", videoFilePath, timeCount, false, false));
					contentAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
							contentList);
					gridContent.setAdapter(contentAdapter);
					upFile("3", CONTENT_TAG, videoFilePath, timeCount);
				} else if (typeId.equals(METHOD_TAG)) {
					methodList.add(new HomeWorkAttach_Entity("" + System
							.currentTimeMillis() + rm.nextInt(1000), "3",
							"视频附件", videoFilePath, timeCount, false, false));
					methodAdapter = new HwAttachAdapter(AutoCorrentHwActivity.this,
							methodList);
					gridMethod.setAdapter(methodAdapter);
					upFile("3", METHOD_TAG, videoFilePath, timeCount);
				}
			}
		} else if (requestCode == UPLOAD_ATTACH_REQUEST) {
			// 上传成功就关闭此界面
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				String strResult = bundle.getString("result");
				// Compares against the same string finishThisActivity puts under result.
				if (strResult.equals("seccess")) {
					finishThisActivity();
				}
			}
		} else if (requestCode == SET_ASW_REQ) {
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				String strResult = bundle.getString("result");
				if (strResult.equals("success")) {
					// Stores the answer settings, then posts GET_ASW_RESULT so the handler
					// refreshes both answer text views.
					witchType = bundle.getString("type_tag");
					typeName = bundle.getString("type_name");
					aswCount=bundle.getInt("opts_count");
					rightAsw=bundle.getString("right_asw");
					jdgType=bundle.getString("jdgType");
					handler.sendEmptyMessage(GET_ASW_RESULT);
				}
			}
		} else if (requestCode == SET_TIME_REQUEST) {//设置完作业完成截止时间后
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				String strResult = bundle.getString("result");
				if (strResult.equals("success")) {
					// Stores the chosen end time, then posts UPDATE_END_TIME to refresh its label.
					endAswTime=bundle.getString("choose_time");
					handler.sendEmptyMessage(UPDATE_END_TIME);
				}
			}
		} else if (requestCode == SET_STUDENT_REQUEST) {//完成人员设置后
			if (resultCode == RESULT_CODE) {
				Bundle bundle = data.getExtras();
				slctClsList = bundle.getStringArrayList("slct_cls");
				slctStuList = bundle.getStringArrayList("slct_stu");
				// A screen returning no list leaves an empty one, so the null checks here keep
				// later size() calls valid.
				if(slctClsList==null){
					slctClsList = new ArrayList<String>();
				}
				if(slctStuList==null){
					slctStuList = new ArrayList<String>();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each text field asks its ancestors not to intercept touches while the finger is down and
		// lifts that request on ACTION_UP, so dragging inside a field scrolls the field instead of
		// the ScrollView; returning false lets the field still handle the event.
		switch (v.getId()) {
			case R.id.editTitle:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				break;
			case R.id.editContent:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				break;
			case R.id.editMethod:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				break;
		}
		return false;
	}

	// 得到上传服务器的端口
	private void getUpLoadPort() {
		// Posts GetUpLoadPort to the net disk service; if CheckTelNumber.isNumeric accepts the
		// trimmed reply it becomes UPloadServerPort, otherwise only a log line is written.
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					String classifyName = "Children";
					String action = "GetUpLoadPort";// 服务器接口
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
	 * On confirm, the cancel request is started and the screen finishes at once without waiting;
	 * the cancel outcome is only logged.
	 */
	private void isDropPublish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);// 提示框标题
		builder.setMessage(R.string.config_drop_publish);
		builder.setPositiveButton(R.string.config,// 提示框的两个按钮
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelPublishHW();
						finishThisActivity();
					}
				}).setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 创建一个AlertDialog对象并显示警告对话框
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back key event, with repeat count 0, opens the discard confirmation and is
		// consumed; any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			isDropPublish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Applies the same checks as chsClass as nested branches, then shows a class picker over
	 * classList; the picker's callback keeps the ticked ids in classIdsList, and confirm publishes
	 * only when at least one class is ticked.
	 */
	private void OLD_chooseClass() {
		classIdsList = new ArrayList<String>();
		txtTitle = editTitle.getText().toString().trim();
		txtContent = editContent.getText().toString().trim();
		txtMethod = editMethod.getText().toString().trim();
		txtAnswer = rightAsw;
		txtRightAsw.getText().toString().trim();
		if (TextUtils.isEmpty(txtTitle)) {
			Toast.makeText(AutoCorrentHwActivity.this, "标题不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(txtContent) && contentList.size() < 1) {
			Toast.makeText(AutoCorrentHwActivity.this, "作业内容不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(txtAnswer) && !TextUtils.isEmpty(typeName)
				&& aswCount >= 2 && aswCount <= 10) {
			if (TextUtils.isEmpty(endAswTime)) {
				Toast.makeText(AutoCorrentHwActivity.this, "请设置作业提交截至时间！",
						Toast.LENGTH_SHORT).show();
			} else {
				View view = getLayoutInflater().inflate(
						R.layout.popwin_choose_class, null);
				ListView popListView = (ListView) view
						.findViewById(R.id.pop_listClass);
				Button popBtnConfig = (Button) view
						.findViewById(R.id.pop_btnConfig);
				Button popBtnCancel = (Button) view
						.findViewById(R.id.pop_btnCancel);
				popBtnConfig.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (classIdsList.size() > 0) {
							if (chooseClassDialog.isShowing()) {
								chooseClassDialog.dismiss();
							}
							PubishHomeWork();
						} else {
							Toast.makeText(AutoCorrentHwActivity.this,
									"至少选择一个班级", Toast.LENGTH_SHORT).show();
						}
					}
				});
				popBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (chooseClassDialog.isShowing()) {
							chooseClassDialog.dismiss();
						}
					}
				});
				ChooserClassAdapter dialogAdapter = new ChooserClassAdapter(
						AutoCorrentHwActivity.this, classList);
				dialogAdapter
						.setSelectedCallBack(new ChooserClassAdapter.SelectedCallBack() {
							@Override
							public void onSelect(List<String> listIds) {
								classIdsList = listIds;
							}
						});
				popListView.setAdapter(dialogAdapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AutoCorrentHwActivity.this);
				builder.setView(view);
				builder.setTitle("选择班级");
				builder.setCancelable(false);
				chooseClassDialog = builder.create();
				chooseClassDialog.show();
			}
		} else {
			Toast.makeText(AutoCorrentHwActivity.this, "请设置正确答案及选项！",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void chsClass(){
		// Validates in order title, content, answer settings, end time and targets; each failed
		// check shows its own toast and returns before publishing.
		classIdsList = new ArrayList<String>();
		txtTitle = editTitle.getText().toString().trim();
		txtContent = editContent.getText().toString().trim();
		txtMethod = editMethod.getText().toString().trim();
		txtAnswer = rightAsw;
		String tempRAsw = txtRightAsw.getText().toString().trim();
		if (TextUtils.isEmpty(txtTitle)) {
			Toast.makeText(AutoCorrentHwActivity.this, "标题不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Content passes with either non-empty text or at least one content attachment.
		if (TextUtils.isEmpty(txtContent)&&contentList.size()<1) {
			Toast.makeText(AutoCorrentHwActivity.this, "作业内容不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Requires an answer, a type name and an option count from 2 to 10 inclusive, so counts 1
		// or 11 are rejected.
		if(TextUtils.isEmpty(txtAnswer)||TextUtils.isEmpty(typeName)||aswCount<2||aswCount>10){
			Toast.makeText(AutoCorrentHwActivity.this, "请设置正确答案及选项！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(endAswTime)){
			Toast.makeText(AutoCorrentHwActivity.this, "请设置作业提交截至时间！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// At least one class or one student must be chosen; either one alone is enough.
		if (slctClsList.size() == 0 && slctStuList.size() == 0) {//不指定班级和学生
			Toast.makeText(AutoCorrentHwActivity.this, "至少选择一个学生或一个班级！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		PubishHomeWork();
	}

	private void cancelPublishHW() {
		ccontentIDs = "";
		cmethodIDs = "";
		canswerIDs = "";
		// Joins ids with commas and no trailing comma: ids a, b, c give "a,b,c", and an empty list
		// gives "".
		for (int i = 0; i < contentList.size(); i++) {//题目内容文件
			if (i == contentList.size() - 1) {
				ccontentIDs += contentList.get(i).getId();
			} else {
				ccontentIDs += contentList.get(i).getId() + ",";
			}
		}
		for (int i = 0; i < methodList.size(); i++) {//解题方法文件
			if (i == methodList.size() - 1) {
				cmethodIDs += methodList.get(i).getId();
			} else {
				cmethodIDs += methodList.get(i).getId() + ",";
			}
		}
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("ccontentIDs", ccontentIDs);
					ClientKey.put("cmethodIDs", cmethodIDs);
					ClientKey.put("canswerIDs", canswerIDs);
					String classifyName = "Children";
					String action = "cancelPublishHomeWork";// 服务器接口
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
					// An empty reply or one containing "False" counts as failure; both outcomes
					// are only logged by the handler.
					if (TextUtils.isEmpty(result) || result.contains("False")) {
						handler.sendEmptyMessage(CANCAL_FALSE);
					} else {
						handler.sendEmptyMessage(CANCAL_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void PubishHomeWork() {
		contentIDs = "";
		methodIDs = "";
		answerIDs = "";
		// Builds the comma-joined id strings for both sections, then for the chosen classes and
		// students, the same way as cancelPublishHW.
		for (int i = 0; i < contentList.size(); i++) {//题目内容文件
			if (i == contentList.size() - 1) {
				contentIDs += contentList.get(i).getId();
			} else {
				contentIDs += contentList.get(i).getId() + ",";
			}
		}
		for (int i = 0; i < methodList.size(); i++) {//解题方法文件
			if (i == methodList.size() - 1) {
				methodIDs += methodList.get(i).getId();
			} else {
				methodIDs += methodList.get(i).getId() + ",";
			}
		}
		classIDs="";
		studentIDs="";
		for (int i = 0; i < slctClsList.size(); i++) {
			if (i == slctClsList.size() - 1) {
				classIDs += slctClsList.get(i);
			} else {
				classIDs += slctClsList.get(i) + ",";
			}
		}
		for (int i = 0; i < slctStuList.size(); i++) {
			if (i == slctStuList.size() - 1) {
				studentIDs += slctStuList.get(i);
			} else {
				studentIDs += slctStuList.get(i) + ",";
			}
		}
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// Sends the form captured in chsClass with the targets and attachment ids to
					// addObjectiveHw, with isAutoCorrent always "true".
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AutoCorrentHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("txtTitle", txtTitle);
					ClientKey.put("txtContent", txtContent);
					ClientKey.put("txtMethod", txtMethod);
					ClientKey.put("txtAnswer", txtAnswer);
					ClientKey.put("classIDs", classIDs);
					ClientKey.put("studentIDs", studentIDs);
					ClientKey.put("contentIDs", contentIDs);
					ClientKey.put("methodIDs", methodIDs);
					ClientKey.put("answerIDs", answerIDs);
					ClientKey.put("homeworkType", witchType);
					ClientKey.put("isAutoCorrent", "true");//是否自动批改 true:false
					ClientKey.put("choiseCount", aswCount);
					ClientKey.put("jdgType", jdgType);
					ClientKey.put("endAswTime", endAswTime);
					String classifyName = "Children";
					String action = "addObjectiveHw";// 服务器接口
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
				Log.i("EEEE", result);
				try {
					// Any non-empty reply without "False" counts as published, and the screen then closes.
					if (TextUtils.isEmpty(result) || result.contains("False")) {
						handler.sendEmptyMessage(PUBLISH_HW_FALSE);
					} else {
						handler.sendEmptyMessage(PUBLISH_HW_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void finishThisActivity(){
		// Clears the static bmp and drr collections and selectCount of HW_C_Bimp and HW_M_Bimp,
		// then returns RESULT_CODE with result "seccess" to the caller.
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}
		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		HW_C_Bimp.selectCount = 0;
		if (HW_M_Bimp.bmp.size() > 0) {
			HW_M_Bimp.bmp.clear();
		}
		if (HW_M_Bimp.drr.size() > 0) {
			HW_M_Bimp.drr.clear();
		}
		HW_M_Bimp.selectCount = 0;
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Repeats the static cleanup so it also runs when the screen closes through a plain
		// finish(), such as after NO_RIGHT.
		super.onDestroy();
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}
		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		HW_C_Bimp.selectCount=0;
		if (HW_M_Bimp.bmp.size() > 0) {
			HW_M_Bimp.bmp.clear();
		}
		if (HW_M_Bimp.drr.size() > 0) {
			HW_M_Bimp.drr.clear();
		}
		HW_M_Bimp.selectCount=0;
	}
}
