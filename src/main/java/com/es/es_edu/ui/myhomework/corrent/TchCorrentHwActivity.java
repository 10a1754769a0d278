/*
 * Lets a user build a reply to one homework item for one student, made of text, a score, a right
 * or wrong choice, and picture, audio and video attachments. On start, the activity asks the
 * server for a socket upload port. Each attachment returned by the album, camera, recorder or
 * video screens is added to the front of the grid's list. It is then uploaded over a socket on a
 * background thread, and progress messages go to the main-thread handler. When the last byte has
 * been sent, the handler posts an answer record for that attachment to the homework endpoint.
 * Submitting posts the text answer; going back asks to drop every listed entry on the server and
 * then closes the screen. The list, the handler, the upload port and the item last tapped in the
 * grid are the state these paths share.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.es.es_edu.adapter.HwAnswerAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HwAnswerEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.AudioRecordActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.myhomework.VideoRecordActivity;
import com.es.es_edu.ui.myhomework.ViewHWPicture;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.SDCardTools;
import com.es.es_edu.utils.hwtools.albumcontent.AlbumCActivity;
import com.es.es_edu.utils.media.MediaUtils;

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
 * 老师辅导交作业
 * 
 */
public class TchCorrentHwActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Message codes for the handler below. Each is distinct, and upload failure uses the literal
	 * 500 instead of a constant.
	 */
	private static final int NO_ID = 0x000a;
	private static final int REMOVE_SUCCESS = 0x000b;
	private static final int REMOVE_FALSE = 0x000c;
	private static final int IS_UPLOADING = 0x000d;
	private static final int UPlOAD_SERVER_ERROR = 0x000e;
	private static final int START_UPlOAD = 0x000f;
	private static final int COMPRESS_ERROR = 0x0010;
	private static final int FILE_NOT_EXIST = 0x0011;
	private static final int SAVE_SUCCESS = 0x0012;
	private static final int SAVE_FALSE = 0x0013;
	private static final int PLAY_AUDIO = 0x0014;
	private static final int STOP_PLAY = 0x0015;
	/**
	 * Request codes for startActivityForResult. Album, audio and video results are accepted only
	 * with result code 200, and camera results only with RESULT_OK.
	 */
	private static final int OPEN_ALBUM_CODE = 2;
	private static final int OPEN_CAMERA_CODE = 3;
	private static final int OPEN_AUDIO_CODE = 4;
	private static final int OPEN_VIDEO_CODE = 5;
	private Intent intent = null;
	private String studentId = "";
	private String homeworkId = "";
	/**
	 * Id of the attachment most recently added from an activity result. A new value is generated
	 * for each result.
	 */
	private String tempCurrentId = "";
	private GetUserInfo userInfo = null;
	private HwAnswerEntity mHomeWorkAttach = null;
	/**
	 * Folder for camera output. takePhoto creates it if it is missing.
	 */
	private String tempBasePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/formats/";
	private String mCameraFilePath = "";// 暂存图片路径
	/**
	 * Sent both as classid in the socket upload header and as classID in every answer post.
	 */
	private String myClassID = "answer";
	/**
	 * Stays 0 until getUpLoadPort receives a numeric reply. Until then, beginUpLoadFile refuses
	 * every upload and shows the server error toast.
	 */
	private int UPloadServerPort = 0;// 上传服务器端口
	/**
	 * Empty until the radio group changes, then "true" or "false". It is sent only with the text
	 * submission; attachment records send an empty value.
	 */
	private String isRight = "";
	private String score = "";
	/**
	 * Comma-joined ids of all list entries, rebuilt by cofingDropAswHw just before the drop
	 * request.
	 */
	private String dropIDs = "";
	/**
	 * Set inside configRemove's background task. REMOVE_SUCCESS later removes every list entry
	 * whose trimmed id matches it.
	 */
	private String slctId = "";
	/**
	 * Static, so it outlives this activity instance. initUI copies each entry into the list as a
	 * picture item, and onDestroy clears it so a later instance does not copy the same entries
	 * again.
	 */
	public static List<Test_Entity> guestImgList = new ArrayList<Test_Entity>();
	private GridView gridView;
	/**
	 * Backing list of the grid adapter. New attachments go in at index 0, and each change here is
	 * followed by notifyDataSetChanged.
	 */
	private List<HwAnswerEntity> list = null;
	private HwAnswerAdapter adapter = null;
	private Button btnBack;
	private Button btnSubmit;
	private Button btnPopMshow;
	private Button btnPopMdel;
	private Button btnPopMcancel;
	private ImageView imgAlbum;
	private ImageView imgCamera;
	private ImageView imgAudio;
	private ImageView imgVideo;
	private Random rm = new Random();
	private UploadLogService logService;
	private MediaPlayer mPlayer = null;
	private LayoutInflater mInflater;
	private PopupWindow mPopWin;
	private EditText editContent;
	private EditText editScore;
	private ProgressBar pb;
	private RadioGroup radioGroup;
	private RadioButton radioR;
	private RadioButton radioF;
	/**
	 * Grid position of the last tapped item. PLAY_AUDIO reads the list at this index, so it must
	 * match mHomeWorkAttach, which is set in the same click.
	 */
	private int clickPos = 0;
	private String mp3URL = "";
	/**
	 * Set only when configSave sends the text answer. From then on, the next SAVE_SUCCESS from any
	 * addHwAnswer call finishes the screen; before that, attachment saves leave it open.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tch_corrent_hw);
		ExitApplication.getInstance().addActivity(this);
		// initUI must run first: the port request reads userInfo, which is created in initUI.
		initUI();
		getUpLoadPort();
	}

	private void initUI() {
		homeworkId = getIntent().getStringExtra("homeworkId");
		studentId = getIntent().getStringExtra("studentId");

		// The NO_ID message is handled only after initUI returns, so the views are still built
		// before the toast appears and finish is called.
		if (TextUtils.isEmpty(homeworkId)) {
			handler.sendEmptyMessage(NO_ID);
		}
		userInfo = new GetUserInfo(TchCorrentHwActivity.this);
		logService = new UploadLogService(this);
		gridView = (GridView) findViewById(R.id.grid);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		imgAlbum = (ImageView) findViewById(R.id.imgPhoto);
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		editContent = (EditText) findViewById(R.id.etContent);
		editScore = (EditText) findViewById(R.id.etScore);
		pb = (ProgressBar) findViewById(R.id.pb);
		list = new ArrayList<HwAnswerEntity>();
		// Each copied entry gets type "2" (picture) with its id and URL trimmed; the other fields
		// stay empty or false.
		if (guestImgList.size() > 0) {
			for (int i = 0; i < guestImgList.size(); i++) {
				list.add(new HwAnswerEntity(guestImgList.get(i).getId().trim(),
						guestImgList.get(i).getImgURL().trim(), "", "2", false,
						"", false));
			}
		}
		adapter = new HwAnswerAdapter(TchCorrentHwActivity.this, list);
		gridView.setAdapter(adapter);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioR = (RadioButton) findViewById(R.id.radioR);
		radioF = (RadioButton) findViewById(R.id.radioF);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioR.getId()) {
							isRight = "true";
						} else {
							isRight = "false";
						}
					}
				});
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		imgAlbum.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
		imgAudio.setOnClickListener(this);
		imgVideo.setOnClickListener(this);
		// A tap records both the position and the entity, then opens the shared popup, whose show,
		// delete and cancel buttons act on that pair.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				clickPos = position;
				mHomeWorkAttach = (HwAnswerEntity) parent
						.getItemAtPosition(position);
				mPopWin.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
			}
		});
		mInflater = LayoutInflater.from(this);
		View mView = mInflater
				.inflate(R.layout.pop_win_hw_manage_a, null);
		btnPopMshow = (Button) mView.findViewById(R.id.btnPopMshow);
		btnPopMdel = (Button) mView.findViewById(R.id.btnPopMdel);
		btnPopMcancel = (Button) mView.findViewById(R.id.btnPopMcancel);
		btnPopMshow.setOnClickListener(this);
		btnPopMdel.setOnClickListener(this);
		btnPopMcancel.setOnClickListener(this);
		// The popup is built once here and reused for every grid tap. It covers the whole screen
		// and is dismissed by the back, cancel, delete and show handlers.
		mPopWin = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		mPopWin.setAnimationStyle(R.style.popup_animation);
		mPopWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
		mPopWin.setOutsideTouchable(true);
		mPopWin.setFocusable(true);
	}

	/**
	 * 获取上传端口
	 * 
	 */
	private void getUpLoadPort() {
		// Posts only the token key. The trimmed reply becomes the port only if
		// CheckTelNumber.isNumeric accepts it; for example, a reply of " 8090\n" is trimmed to
		// "8090" and stored as 8090. An empty reply, including the "" returned when the request
		// throws, posts UPlOAD_SERVER_ERROR. If parseInt throws on a numeric string that is too
		// large, the exception is caught and the port stays 0.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(TchCorrentHwActivity.this));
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
	 * 上传文件
	 * 
	 * @param tempId
	 * @param tempHWType
	 * @param filePath
	 */
	private void upFile(String tempId, String tempHWType, String filePath,
			String timeCount) {
		File f = new File(filePath);
		if (f.exists()) {
			if (tempHWType.equals("2")) {// 如果是图片需要压缩
				String comPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Record/CompressImg";
				File comFilePath = new File(comPath);
				if (!comFilePath.exists()) {
					comFilePath.mkdirs();
				}
				File upLoadFile = ImgCompressTools.scal(filePath,
						ImgCompressTools.compressDir);
				if (upLoadFile.exists()) {
					beginUpLoadFile(tempId, upLoadFile, "ua", timeCount,
							tempHWType);
				} else {
					handler.sendEmptyMessage(COMPRESS_ERROR);
				}
			} else {
				beginUpLoadFile(tempId, f, "ua", timeCount, tempHWType);
			}
		} else {
			handler.sendEmptyMessage(FILE_NOT_EXIST);
		}
	}

	/**
	 * 开始上传文件
	 * 
	 * @param uploadFile
	 *            上传的文件
	 * @param typeTag
	 *            类型
	 * @param timeCount
	 *            播放时间
	 */
	private void beginUpLoadFile(final String upId, final File uploadFile,
			final String typeTag, final String timeCount,
			final String tempHWType) {
		// The port must already have arrived from getUpLoadPort. If an attachment is chosen before
		// that, its entry stays in the list and nothing is sent.
		if (UPloadServerPort <= 0) {
			handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
		} else {
			// Protocol: one header line of key=value pairs separated by semicolons. The server
			// replies with one line whose first two semicolon-separated items are key=value; only
			// the part after "=" is used, giving an id and a byte offset. The file is then sent
			// from that offset, so a partial earlier upload can resume.
			new Thread(new Runnable() {
				public void run() {

					Socket socket = null;
					RandomAccessFile fileOutStream = null;
					try {
						// The bar maximum is the file length in bytes. The handler treats progress
						// equal to the length carried in each message as a finished upload.
						pb.setMax((int) uploadFile.length());
						String fileName = URLTools.CreateNewName(uploadFile.getName());
						String souceid = logService.getBindId(uploadFile); // 查询内部识别码
						// 发送给服务器：文件大小;文件名;分类;新文件名;识别码;类型
						String head = "Content-Length=" + uploadFile.length()
								+ ";filename="
								+ URLTools.enCodeURL(uploadFile.getName())
								+ ";classid=" + myClassID + ";newname="
								+ fileName + ";sourceid="
								+ (souceid == null ? "" : souceid)
								+ ";typetag=" + typeTag + "\r\n";
						socket = new Socket(userInfo.getIPAddress(),
								UPloadServerPort);
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());

						PushbackInputStream inStream = new PushbackInputStream(
								socket.getInputStream());
						// 得到服务器返回的响应信息：获取返回的特征码;获取文件的长度
						String response = StreamTool.readLine(inStream);
						String[] items = response.split(";");
						String responseid = items[0].substring(items[0]
								.indexOf("=") + 1);
						String position = items[1].substring(items[1]
								.indexOf("=") + 1);
						// With no stored binding for this file, the id from the server is saved
						// against it. The next upload of the same file then sends it as sourceid.
						if (souceid == null) { // 尚无绑定id则保存
							logService.save(responseid, uploadFile);
						}
						fileOutStream = new RandomAccessFile(
								uploadFile, "r");
						// Resume example: for a 3000-byte file and an offset of 1024, the stream
						// seeks to 1024. It sends 1024 bytes, then 952, posting progress of 2048
						// and then 3000.
						fileOutStream.seek(Integer.valueOf(position));
						byte[] buffer = new byte[1024];
						int len = -1;
						int length = Integer.valueOf(position);
						// If the server already holds the whole file, this posts the completion
						// message directly. The loop below then reads nothing, because the stream
						// is already at the end.
						if (length == uploadFile.length()) {
							Message doneMsg = new Message();
							doneMsg.getData().putInt("size", length);
							doneMsg.getData().putString("file_id", upId);
							doneMsg.getData().putString("file_name", fileName);
							doneMsg.getData().putString("time_count", timeCount);
							doneMsg.getData().putString("hw_type", tempHWType);
							doneMsg.getData().putInt("total", (int) uploadFile.length());
							doneMsg.what = IS_UPLOADING;
							handler.sendMessage(doneMsg);
						}
						while ((len = fileOutStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
							length += len;
							Message msg = new Message();
							msg.getData().putInt("size", length);
							msg.getData().putString("file_id", upId);
							msg.getData().putString("file_name", fileName);
							msg.getData().putString("time_count", timeCount);
							msg.getData().putString("hw_type", tempHWType);
							msg.getData().putInt("total", (int) uploadFile.length());
							msg.what = IS_UPLOADING;
							handler.sendMessage(msg);
						}
						fileOutStream.close();
						outStream.close();
						inStream.close();
						socket.close();
						// The binding is removed only after the full length has been sent, so an
						// interrupted upload keeps its id for resuming.
						if (length == uploadFile.length()) {
							logService.delete(uploadFile);
						}
					} catch (Exception e) {
						// Any failure in this thread, including an unreadable reply, posts 500.
						// The handler then removes the list entry whose id equals upId.
						handler.obtainMessage(500, upId).sendToTarget();
						Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
						e.printStackTrace();
					} finally {
						// These closes also run after the normal closes above. Their exceptions
						// are ignored so a second close cannot post another failure.
						try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
						try { if(socket!=null) socket.close(); } catch (Exception ex) { }
					}
				}
			}).start();
		}
	}

	/**
	 * 提交老师作业
	 * 
	 * @param answer
	 * @param type
	 * @param duration
	 * @param fileName
	 */
	private void addHwAnswer(final String contentId, final String answer,
			final String type, final String duration, final String fileName,
			final String isT, final String getScore) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(TchCorrentHwActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("studentId", studentId);
					ClientKey.put("contentId", contentId);
					ClientKey.put("homeWorkId", homeworkId);
					ClientKey.put("userAnswer", answer);
					ClientKey.put("type", type);
					ClientKey.put("duration", duration);
					ClientKey.put("fileName", fileName);
					ClientKey.put("classID", myClassID);
					ClientKey.put("isRight", isT);
					ClientKey.put("score", getScore);
					String classifyName = "Children";
					String action = "correntHomeWork";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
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
				Log.i("BBBB", "send result:" + result);
				try {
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
	public void onClick(View v) {
		// The popup buttons dismiss the popup before acting. The media buttons first check for an
		// SD card and otherwise only show a toast.
		switch (v.getId()) {
		case R.id.btnBack:
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			isDropAswHw();
			break;
		case R.id.btnPopMcancel:
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			break;
		case R.id.btnPopMdel:
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			isConfigRemove();
			break;
		case R.id.btnPopMshow:
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			if (mHomeWorkAttach != null) {
				viewAttach(mHomeWorkAttach);
			} else {
				Toast.makeText(this, "无效附件！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnSubmit:
			isSave();
			break;
		case R.id.imgAudio:
			if (isHasSDCard()) {
				recAudio();
			} else {
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imgCamera:
			if (isHasSDCard()) {
				takePhoto();
			} else {
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imgPhoto:
			if (isHasSDCard()) {
				intent = new Intent(this, AlbumCActivity.class);
				// The album screen returns its chosen paths under "imgPathList" with result code
				// 200; onActivityResult handles that.
				intent.putExtra("type_tag", "2");
				startActivityForResult(intent, OPEN_ALBUM_CODE);
			} else {
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imgVideo:
			if (isHasSDCard()) {
				intent = new Intent(this, VideoRecordActivity.class);
				startActivityForResult(intent, OPEN_VIDEO_CODE);
			} else {
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * 确认提交
	 */
	private void isSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_submit);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						configSave();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 提交验证
	 */
	private void configSave() {
		// Three cases. Empty text, no attachments and no score shows a toast. Empty text and score
		// with at least one attachment closes at once, because each attachment has already posted
		// its own record. Anything else sends the text answer; for example, empty text with score
		// "90" takes that last branch, with isRight still "" if no radio button was chosen.
		String txtContent = editContent.getText().toString().trim();
		score = editScore.getText().toString().trim();
		if (TextUtils.isEmpty(txtContent) && list.size() <= 0
				&& TextUtils.isEmpty(score)) {
			Toast.makeText(this, "至少填一项！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(txtContent)
				&& TextUtils.isEmpty(score)) {
			saveSuccessFinish();
		} else {
			isSubmit = true;
			addHwAnswer(createTempId(), txtContent, "1", "", "", isRight, score);
		}
	}

	/**
	 * 判断是否插入SD卡
	 * 
	 * @return
	 */
	private boolean isHasSDCard() {
		return SDCardTools.ExistSDCard();
	}

	/**
	 * 成功完成
	 */
	private void saveSuccessFinish() {
		// Returns result code 200 with result "success" and sends the "com.es.update.hw.ui"
		// broadcast before closing.
		Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
		intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		Intent mIntent = new Intent("com.es.update.hw.ui");
		sendBroadcast(mIntent);
		finish();
	}

	private void recAudio() {
		intent = new Intent(this, AudioRecordActivity.class);
		intent.putExtra("type_tag", "4");
		startActivityForResult(intent, OPEN_AUDIO_CODE);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoDir = new File(tempBasePath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		Random rm = new Random();
		// The name joins the milliseconds and a random value from 0 to 999 as text, not as a sum;
		// for example, 1234 and 56 give "123456.jpg". The path is kept so onActivityResult can use
		// it, because the camera returns no path of its own.
		mCameraFilePath = tempBasePath + System.currentTimeMillis()
				+ (rm.nextInt(1000)) + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		startActivityForResult(intent, OPEN_CAMERA_CODE);
	}

	/**
	 * 是否放弃作业
	 */
	private void isDropAswHw() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_drop_submit);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The drop request is only started here, and the screen closes right
						// after. Its reply is just logged, so a failed drop is not shown.
						cofingDropAswHw();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void cofingDropAswHw() {
		// Ids are joined with commas and no trailing comma; for example, entries a, b and c give
		// "a,b,c". An empty list sends no request.
		if (list.size() > 0) {
			dropIDs = "";
			for (int i = 0; i < list.size(); i++) {
				dropIDs += list.get(i).getId();
				if (i < (list.size() - 1)) {
					dropIDs += ",";
				}
			}
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey",
								CreateLoginInfo.GetTokenKey(TchCorrentHwActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("contextIds", dropIDs);
						ClientKey.put("homeWorkId", homeworkId);
						String classifyName = "Children";
						String action = "dropTchCorrentHw";
						String requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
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
					Log.i("BBBB", "send result:" + result);
				}
			}.execute();
		}
	}

	/**
	 * 确定是否删除作业内容
	 */
	private void isConfigRemove() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						configRemove();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 删除作业
	 */
	private void configRemove() {
		if (mHomeWorkAttach != null) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey",
								CreateLoginInfo.GetTokenKey(TchCorrentHwActivity.this));
						ClientKey.put("userId", userInfo.getId());
						// The selected id is captured here, on the background thread, and
						// REMOVE_SUCCESS later reads it on the main thread. Success requires the
						// exact reply "success"; anything else posts REMOVE_FALSE.
						slctId = mHomeWorkAttach.getId();
						ClientKey.put("contextId", slctId);
						ClientKey.put("homeWorkId", homeworkId);
						String classifyName = "Children";
						String action = "removeTchCorrentHw";
						String requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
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
					Log.i("BBBB", "send result:" + result);
					try {
						if (!TextUtils.isEmpty(result)
								&& result.equals("success")) {
							handler.sendEmptyMessage(REMOVE_SUCCESS);
						} else {
							handler.sendEmptyMessage(REMOVE_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} else {
			Toast.makeText(this, "无法获取信息！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 预览附件
	 * 
	 * @param tempAttach
	 */
	private void viewAttach(HwAnswerEntity tempAttach) {
		// Type "2" opens the picture viewer with the local path, "3" opens the video preview, and
		// "4" plays audio. Any other type does nothing.
		String aType = tempAttach.getTypeId();
		if (aType.equals("2")) {// 图片
			intent = new Intent(this, ViewHWPicture.class);
			intent.putExtra("localImgList", tempAttach.getLocalPath().trim());
			startActivity(intent);
		} else if (aType.equals("3")) {// 视频
			intent = new Intent(this, VideoPreviewActivity.class);
			intent.putExtra("video_url", tempAttach.getLocalPath());
			startActivity(intent);
		} else if (aType.equals("4")) {// 音频
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			mp3URL = tempAttach.getLocalPath().trim();
			if (TextUtils.isEmpty(mp3URL)) {
				Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
			} else {
				// An audio path must be non-empty, contain a dot, and pass
				// MediaUtils.isAudioCanPlay before PLAY_AUDIO is posted. Playback then uses
				// list.get(clickPos), which is the same item tapped.
				if (mp3URL.contains(".")) {
					if (MediaUtils.isAudioCanPlay(mp3URL)) {
						handler.sendEmptyMessage(PLAY_AUDIO);
					} else {
						Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each kind, the entry is added to the list before its upload starts. A failed upload
		// can then find it and remove it by id through the 500 message.
		if (requestCode == OPEN_ALBUM_CODE && resultCode == 200) {// 相册动作
			tempCurrentId = createTempId();
			Bundle bundle = data.getExtras();
			ArrayList<String> tempPath = bundle.getStringArrayList("imgPathList");
			// Each image picked gets its own id, tempCurrentId followed by its index. Each is
			// inserted at index 0, so they appear in reverse pick order. upFile receives every path.
			if (tempPath.size() > 0) {
				for (int i = 0; i < tempPath.size(); i++) {
					list.add(
							0,
							new HwAnswerEntity(tempCurrentId + i, tempPath.get(i)
									.trim(), "", "2", false, "", false));
					upFile(tempCurrentId + i, "2", tempPath.get(i).trim(), "");
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == OPEN_CAMERA_CODE && resultCode == RESULT_OK) {// 拍照动作
			tempCurrentId = createTempId();
			list.add(0, new HwAnswerEntity(tempCurrentId, mCameraFilePath, "",
					"2", false, "", false));
			adapter.notifyDataSetChanged();
			upFile(tempCurrentId, "2", mCameraFilePath, "");
		} else if (requestCode == OPEN_AUDIO_CODE && resultCode == 200) {// 录音动作
			tempCurrentId = createTempId();
			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			String recFilePath = bundle.getString("recFilePath");
			list.add(0, new HwAnswerEntity(tempCurrentId, recFilePath, "", "4",
					false, timeCount, false));
			adapter.notifyDataSetChanged();
			upFile(tempCurrentId, "4", recFilePath, timeCount);
		} else if (requestCode == OPEN_VIDEO_CODE && resultCode == 200) {// 录像动作
			tempCurrentId = createTempId();
			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			String videoFilePath = bundle.getString("videoFilePath");
			list.add(0, new HwAnswerEntity(tempCurrentId, videoFilePath, "",
					"3", false, timeCount, false));
			adapter.notifyDataSetChanged();
			upFile(tempCurrentId, "3", videoFilePath, timeCount);
		} else {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 生成临时id
	 * 
	 * @return
	 */
	private String createTempId() {
		// Joins the milliseconds and a random value from 0 to 999 as text; for example, 1234 and 7
		// give "12347". Album picks add the index after this.
		return "" + System.currentTimeMillis() + (rm.nextInt(1000));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super; extras from a new intent are not read, so homeworkId and studentId
		// keep their values from onCreate.
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key counts, not repeats. It opens the drop confirmation
		// instead of closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			isDropAswHw();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.etContent:
			// 禁止父容器拦截触摸事件，由输入框自己处理滚动
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// 抬起时恢复父容器拦截事件
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			// Returning false leaves the event to the view itself; only whether the parent may
			// intercept it is changed.
			return false;
		}
		return false;
	}

	/**
	 * Created in a field initializer on the main thread, so every message runs on the main looper.
	 * The upload thread and the tasks post here so that changes to the list and adapter happen on
	 * the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NO_ID:
				Toast.makeText(TchCorrentHwActivity.this, "不能获取该作业信息！", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case IS_UPLOADING:
				int length = msg.getData().getInt("size");
				String file_id = msg.getData().getString("file_id");
				String fName = msg.getData().getString("file_name");
				String time_count = msg.getData().getString("time_count");
				String hw_type = msg.getData().getString("hw_type");
				pb.setProgress(length);
				// The percentage is only logged. For example, progress 1024 of a max of 2048 gives
				// 0.5, which becomes 50.
				float num = (float) pb.getProgress() / (float) pb.getMax();
				int result = (int) (num * 100); // 计算进度
				// An answer record for an attachment is sent only when progress equals the file
				// length, that is, after the last chunk. Its isRight and score are blank. For
				// example, a 2048-byte file read in two 1024-byte chunks posts 1024 and then 2048,
				// and only the second one calls addHwAnswer.
				if (length == msg.getData().getInt("total")) {
					Log.i("BBBB", "上传完毕：" + result + "%");
					addHwAnswer(file_id, "", hw_type, time_count, fName, "", "");
				}
				break;
			case UPlOAD_SERVER_ERROR:
				Toast.makeText(TchCorrentHwActivity.this, "上传服务器错误,请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;
			case COMPRESS_ERROR:
				Toast.makeText(TchCorrentHwActivity.this, "图片压缩失败，或不存在！", Toast.LENGTH_SHORT)
						.show();
				break;
			case FILE_NOT_EXIST:
				Toast.makeText(TchCorrentHwActivity.this, "上传文件不存在！", Toast.LENGTH_SHORT).show();
				break;
			case SAVE_SUCCESS:
				// A SAVE_SUCCESS that arrives before the text submission only means one attachment
				// record was saved.
				if (isSubmit) {
					saveSuccessFinish();
				}
				break;
			case SAVE_FALSE:
				Toast.makeText(TchCorrentHwActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
				break;
			case REMOVE_SUCCESS:
				// Iterates from the end so that removing an element does not shift the indices
				// still to be checked.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (slctId.trim().equals(list.get(i).getId().trim())) {
						list.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case PLAY_AUDIO:
				// Marks the entry as playing before starting, so the adapter can show its state.
				// STOP_PLAY clears it.
				String audioPath = list.get(clickPos).getLocalPath();
				list.get(clickPos).setPlaying(true);
				adapter.notifyDataSetChanged();
				playRecord(audioPath);
				break;
			case STOP_PLAY:
				// Posted on completion or when playback fails. It releases the player and clears
				// the playing flag on every entry, not just the one tapped.
				stopPlay();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setPlaying(false);
				}
				adapter.notifyDataSetChanged();
				break;
			case 500:
				String failId = (String) msg.obj;
				// Removes only the first entry with the failed id and stops looking. Album picks
				// give each image its own id, so this usually means one entry.
				for (int i = 0; i < list.size(); i++) {
					String temp_id = list.get(i).getId().trim();
					if (temp_id.equals(failId)) {
						list.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 开始播放音频
	 * 
	 * @param recFilePath
	 */
	private void playRecord(String recFilePath) {
		// Any earlier player is stopped first, so only one MediaPlayer exists at a time. prepare
		// blocks until the file is ready. If anything throws, the player is released and STOP_PLAY
		// resets the playing flags.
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
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			handler.sendEmptyMessage(STOP_PLAY);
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
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static list so a later instance starts without these entries, and stops
		// playback so the player is released with the activity.
		guestImgList.clear();
		stopPlay();
		super.onDestroy();
	}
}
