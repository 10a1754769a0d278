/*
 * Lets a user build a homework answer from typed text plus album pictures, camera photos, audio
 * and video recordings, uploading each attachment to a file server over a plain socket and then
 * registering it with the homework web service. Each activity result adds an entry to the front of
 * the list shown in the grid and starts an upload. The upload thread posts progress messages to a
 * main-thread Handler, and once the sent size reaches the file length the Handler calls
 * addHwAnswer, whose reply comes back as SAVE_SUCCESS or SAVE_FALSE; album picks wait in
 * albumQueue and each save outcome pulls the next one. getUpLoadPort must succeed before any
 * upload, because until then the port is 0 and uploads only report a server error. Leaving the
 * screen asks the server to drop every listed id.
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
import android.widget.Toast;

import com.es.es_edu.adapter.HwAnswerAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HwAnswerEntity;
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
 * 作业存储与提交界面
 *
 */
public class AnswerHWActivity extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Request codes for startActivityForResult; onActivityResult accepts album, audio and video
	 * results only with result code 200, and camera results only with RESULT_OK.
	 */
	private static final int OPEN_ALBUM_CODE = 2;//相册拍照
	private static final int OPEN_CAMERA_CODE = 3;//摄像头拍照
	private static final int OPEN_AUDIO_CODE = 4; //// 音频录音
	private static final int OPEN_VIDEO_CODE = 5; //// 视频录像
	/**
	 * 上传文件
	 */
	private static final int IS_UPLOADING = 13;//文件上传中
	/**
	 * Codes below are message codes for the Handler, sent from the upload thread and from
	 * AsyncTask callbacks.
	 */
	private static final int UPlOAD_SERVER_ERROR = 14; // 上传服务器错误
	private static final int START_UPlOAD = 15;  //开始上传
	/**
	 * 移除作业
	 */
	private static final int REMOVE_SUCCESS = 11;   //移除成功
	private static final int REMOVE_FALSE = 12;   //移除移除失败
	private static final int NO_ID = 10;    //不能获取id
	private static final int COMPRESS_ERROR = 16; // 压缩失败
	private static final int FILE_NOT_EXIST = 17; // 上传文件不存在
	//回答
	private static final int SAVE_SUCCESS = 18;  //保存成功
	private static final int SAVE_FALSE = 19;   //保存失败

	/**
	 * PLAY_AUDIO plays the list entry at clickPos as it stands when the message runs; STOP_PLAY
	 * releases the player and clears the playing flag on every entry.
	 */
	private static final int PLAY_AUDIO = 20;     //播放音频
	private static final int STOP_PLAY = 21;

	private Button btnBack,btnSubmit,btnPopMshow,btnPopMdel,btnPopMcancel;
	private ImageView imgAlbum,imgCamera,imgAudio,imgVideo;
	private EditText editContent;
	private GridView gridView;
	private LayoutInflater mInflater;
	private PopupWindow mPopWin;
	private Intent intent = null;
	/**
	 * Read from the "homeworkId" extra in initUI; an empty value sends NO_ID, which closes the
	 * screen.
	 */
	private String homeworkId ="";

	/**
	 * Set by takePhoto before the camera starts and read back in onActivityResult, since the
	 * camera result is matched to this stored path.
	 */
	private String mCameraFilePath=  ""; //拍照文件路径
	private String tempBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/formats/";  //图片路径

	private ProgressBar pb;
	/**
	 * Sent as "classid" in the upload header and as "classID" in the save request.
	 */
	private String myClassID = "answer";
	private UploadLogService logService;
	/**
	 * Stays 0 until getUpLoadPort parses a numeric reply; beginUpLoadFile treats any value <= 0 as
	 * a server error.
	 */
	private int UPloadServerPort = 0;

	/**
	 * The adapter holds this same list object, so every add or remove here must be followed by
	 * notifyDataSetChanged for the grid to match.
	 */
	private List<HwAnswerEntity> list = null;
	private HwAnswerAdapter adapter = null;
	/**
	 * Supplies the random suffix in createTempId.
	 */
	private Random rm = new Random();
	// Album images waiting for upload ({id, path}): one upload runs at a time.
	private final List<String[]> albumQueue = new ArrayList<String[]>();
	/**
	 * Entry last tapped in the grid; the popup's view and delete buttons act on it.
	 */
	private HwAnswerEntity mHomeWorkAttach = null;
	private GetUserInfo userInfo;
	/**
	 * Assigned in configRemove's background task just before the request; REMOVE_SUCCESS removes
	 * the first entry whose trimmed id equals it.
	 */
	private String slctId = ""; //保存被选中的附件Id
	private String currentId = "";  //当前操作的Id
	/**
	 * Comma-joined ids of every listed entry, built by cofingDropAswHw.
	 */
	private String dropIDs = "";  //丢弃Id
	/**
	 * True only once a text answer is being submitted; after that a SAVE_SUCCESS closes the
	 * screen, while attachment saves made before it leave the screen open.
	 */
	private boolean isSubmit = false;
	private MediaPlayer mPlayer = null;
	/**
	 * Grid position of the tapped entry; PLAY_AUDIO indexes the list with it.
	 */
	private int clickPos = 0;


	/**
	 * Created during field initialisation on the main thread, so the upload thread and AsyncTasks
	 * reach the list, adapter and progress bar only through these messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SAVE_SUCCESS:
					// A text submission finishes the screen here, after the server confirmed the
					// text answer.
					if(isSubmit){
						saveSuccessFinish();
					}
					// Each save outcome, success or failure, starts the next queued album image,
					// so album images upload strictly one after another.
					upNextAlbumImg();
					break;
				case SAVE_FALSE:
					Toast.makeText(AnswerHWActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				// Upload failure. The message carries the id of the failed upload, and the first
				// entry with that id is taken out of the list.
				case 500:
					Toast.makeText(AnswerHWActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
					String failId = (String) msg.obj;
					// Ids are compared after trimming; only the first match is removed.
					for(int i=0;i<list.size();i++){
				 		String tempID = list.get(i).getId().trim();
						Log.i("BBBB", "failId:"+failId);
						Log.i("BBBB", "tempID:"+tempID);
				 		if(tempID.equals(failId)){
				 			list.remove(i);
							adapter.notifyDataSetChanged();
				 			break;
				 		}
					}
					upNextAlbumImg();
					break;
				case IS_UPLOADING:    //文件上传中
					// "size" is the cumulative byte count sent so far and "total" the file length.
					// For a 2500-byte file sent in 1024-byte chunks the sizes are 1024, 2048 and
					// 2500, and only the last one triggers addHwAnswer with an empty answer text.
					int length = msg.getData().getInt("size");
					String file_id = msg.getData().getString("file_id");
					String fName = msg.getData().getString("file_name");
					String time_count = msg.getData().getString("time_count");
					String hw_type = msg.getData().getString("hw_type");
					pb.setProgress(length);
					// The percentage is only logged: 2048 of 2500 gives 0.8192, so 81.
					float num = (float) pb.getProgress() / (float) pb.getMax();
					int result = (int)(num * 100);
					if (length == msg.getData().getInt("total")) {
						Log.i("BBBB", "上传完毕：" + result + "%");
						addHwAnswer(file_id, "", hw_type, time_count, fName);
					}
					break;
				case REMOVE_SUCCESS:
					// Removes the entry the server just deleted, found by slctId rather than by
					// position.
					for(int i=0;i<list.size();i++){
				 		String tempID = list.get(i).getId().trim();
						Log.i("BBBB", "slctId:"+slctId);
						Log.i("BBBB", "tempID:"+tempID);
				 		if(slctId.equals(tempID)){
				 			list.remove(i);
							adapter.notifyDataSetChanged();
				 			break;
				 		}
					}
					break;
				case REMOVE_FALSE:
					Toast.makeText(AnswerHWActivity.this, "移除失败！", Toast.LENGTH_SHORT).show();
					break;
				case UPlOAD_SERVER_ERROR:
					Toast.makeText(AnswerHWActivity.this, "上传服务器错误,请与管理员联系！", Toast.LENGTH_SHORT).show();
					break;
				case NO_ID:
					Toast.makeText(AnswerHWActivity.this, "不能获取该作业信息！", Toast.LENGTH_SHORT).show();
					// No usable homework id, so the screen is closed after the toast.
					finish();
					break;
				case COMPRESS_ERROR:
					Toast.makeText(AnswerHWActivity.this, "图片压缩失败，或不存在！", Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				case FILE_NOT_EXIST:
					Toast.makeText(AnswerHWActivity.this, "上传文件不存在！", Toast.LENGTH_SHORT).show();
					upNextAlbumImg();
					break;
				case PLAY_AUDIO:  //播放音频文件
					// The entry at clickPos is flagged as playing before playback starts so the
					// adapter can show it.
					String audioPath = list.get(clickPos).getLocalPath();
					list.get(clickPos).setPlaying(true);
					adapter.notifyDataSetChanged();
					playRecord(audioPath);
					break;
				case STOP_PLAY:  //播放完毕
					// Also reached when playback fails to start, so flags are reset either way.
					stopPlay();
					for(int i=0;i<list.size();i++){
						list.get(i).setPlaying(false);
					}
					adapter.notifyDataSetChanged();
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run before getUpLoadPort because the port request reads userInfo, which
		// initUI creates.
		setContentView(R.layout.activity_answer_hw);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		getUpLoadPort();  //获取文件上传端口
	}

	private void initUI() {
		homeworkId = getIntent().getStringExtra("homeworkId");  //获取作业ID
		if (TextUtils.isEmpty(homeworkId)) {
			// The views are still built below; the screen only closes when the Handler processes
			// NO_ID.
			handler.sendEmptyMessage(NO_ID);
		}

		userInfo = new GetUserInfo(this);
		logService = new UploadLogService(this);
		gridView = (GridView)findViewById(R.id.grid);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		imgAlbum = (ImageView)findViewById(R.id.imgPhoto);
		imgCamera = (ImageView)findViewById(R.id.imgCamera);
		imgAudio = (ImageView)findViewById(R.id.imgAudio);
		imgVideo = (ImageView)findViewById(R.id.imgVideo);
		editContent = (EditText)findViewById(R.id.etContent);
		pb = (ProgressBar) findViewById(R.id.pb);  //进度条
		list = new ArrayList<HwAnswerEntity>();
		adapter = new HwAnswerAdapter(this, list);
		gridView.setAdapter(adapter);
		// A tap records the entry and its position, then shows the manage popup at the bottom.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HwAnswerEntity temp = (HwAnswerEntity)parent.getItemAtPosition(position);
				clickPos = position;
				mHomeWorkAttach = temp;
				mPopWin.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
			}
		});

		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		imgAlbum.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
		imgAudio.setOnClickListener(this);
		imgVideo.setOnClickListener(this);

		//PopupWindow浮动框
		mInflater = LayoutInflater.from(this);
	    View mView = mInflater.inflate(R.layout.pop_win_hw_manage_a, null);
	    btnPopMshow = (Button)mView.findViewById(R.id.btnPopMshow);
	    btnPopMdel = (Button)mView.findViewById(R.id.btnPopMdel);
	    btnPopMcancel = (Button)mView.findViewById(R.id.btnPopMcancel);
	    btnPopMshow.setOnClickListener(this);
	    btnPopMdel.setOnClickListener(this);
	    btnPopMcancel.setOnClickListener(this);
	    // Full-screen popup; with a background drawable set, plus focusable and outside-touchable,
	    // it can be closed by touches outside it.
	    mPopWin = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
	    mPopWin.setAnimationStyle(R.style.popup_animation);
	    mPopWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
	    mPopWin.setOutsideTouchable(true);
		mPopWin.setFocusable(true);
	}

	/**
	 * 获取文件上传端口
	 */
	private void getUpLoadPort() {
		// Posts the "GetUpLoadPort" action with the token key and expects the upload server port
		// as the body of the reply.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result="";
				try {
					JSONObject ClientKey =new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AnswerHWActivity.this));
					String classifyName="Children";
					String action="GetUpLoadPort";
					String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
					result =NetUtils.PostDataToServer(requestUrl, action, ClientKey ,classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// An empty or non-numeric reply leaves the port at 0 and shows the
					// server-error toast; a reply of " 9000 " is trimmed and sets the port to
					// 9000.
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
	 * 上传附件
	 * @param tempId  附件临时ID
	 * @param tempHWType  作业类型
	 * @param filePath      附件路径
	 * @param timeCount   录制时长
	 */
	/** Uploads the next album image waiting, if any. */
	private void upNextAlbumImg() {
		// Takes the oldest queued {id, path} pair; an empty queue does nothing, which ends the
		// chain of album uploads.
		if (!albumQueue.isEmpty()) {
			String[] next = albumQueue.remove(0);
			currentId = next[0];
			// Album entries are always images (type "2") with no duration.
			upFile(next[0], "2", next[1], "");
		}
	}

	private void upFile(String tempId,String tempHWType,String filePath,String timeCount){
		// A missing source file sends FILE_NOT_EXIST, which shows a toast and advances the queue
		// but leaves the entry in the list.
		File f = new File(filePath);
		if(f.exists()){
			// Images are sent as the file returned by ImgCompressTools.scal; audio ("4") and video
			// ("3") are sent unchanged.
			if (tempHWType.equals("2")) {  //上传图片,压缩
				String comPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/CompressImg";
				File comFilePath = new File(comPath);
				if (!comFilePath.exists()) {
					comFilePath.mkdirs();
				}
				File upLoadFile = ImgCompressTools.scal(filePath, ImgCompressTools.compressDir);
				if (upLoadFile.exists()) {   //压缩完成,上传
					beginUpLoadFile(tempId,upLoadFile, "ua",timeCount,tempHWType);
				} else {
					handler.sendEmptyMessage(COMPRESS_ERROR);
				}
			} else {   //上传视频和音频文件
				beginUpLoadFile(tempId,f, "ua",timeCount,tempHWType);
			}
		}else{
			handler.sendEmptyMessage(FILE_NOT_EXIST);
		}
	}

	/**
	 * 上传文件到服务器
	 */
	private void beginUpLoadFile(final String upId,final File uploadFile,final String typeTag, final String timeCount,final String tempHWType){
		// Without a port only a toast is shown; the entry stays listed and the album queue is not
		// advanced.
		if(UPloadServerPort<=0){
			handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
		}else{
			// Socket I/O runs on its own thread; results reach the UI only through handler
			// messages.
			new Thread(new Runnable() {
				@SuppressWarnings("resource")
				@Override
				public void run() {
					Socket socket = null;
					RandomAccessFile fileOutStream = null;
					try {
						// Max is the file length in bytes. Each message also carries it as "total",
						// so the size equals total only after the final chunk.
						pb.setMax((int)uploadFile.length());
						// The generated name is sent as "newname" and later passed on as the saved
						// answer's fileName.
						String fileName = URLTools.CreateNewName(uploadFile.getName());
						// A non-null id means logService already holds a binding for this file
						// from an earlier attempt; it is sent as "sourceid" so the server can
						// answer with a resume position.
						String souceid = logService.getBindId(uploadFile);
						// The header is semicolon-separated key=value pairs ending in CRLF, e.g.
						// "Content-Length=2500;filename=a.jpg;classid=answer;newname=n;sourceid=;typetag=ua".
						String head = "Content-Length=" + uploadFile.length()
								+ ";filename=" + URLTools.enCodeURL(uploadFile.getName())
								+ ";classid=" + myClassID
								+ ";newname=" + fileName
								+ ";sourceid=" + (souceid==null?"":souceid)
								+ ";typetag=" + typeTag + "\r\n";
						socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());
						PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
						// The reply line must hold at least two ";"-separated items, each read as
						// the text after its first "=": "x=77;y=1024" gives responseid "77" and
						// position "1024". A shorter reply throws and is reported as a failed
						// upload.
						String response = StreamTool.readLine(inStream);
						
						String[] items = response.split(";");
						String responseid = items[0].substring(items[0].indexOf("=")+1);
						String position = items[1].substring(items[1].indexOf("=")+1);
						// The binding is stored only on a first attempt so a later retry can send
						// the same sourceid.
						if(souceid==null){//代表原来没有上传过此文件，往数据库添加一条绑定记录
							logService.save(responseid, uploadFile);
						}
						fileOutStream = new RandomAccessFile(uploadFile, "r");
						// Seeking to the server's position skips bytes it already holds, so a
						// resumed upload sends only the remainder.
						fileOutStream.seek(Integer.valueOf(position));
						byte[] buffer = new byte[1024];
						int len = -1;
						// Counting starts at the resume position, so "size" in each message is
						// bytes held by the server, not bytes sent in this session.
						int length = Integer.valueOf(position);
						// When the server already holds the whole file the loop below sends
						// nothing, so this single message lets the Handler still register the
						// answer.
						if (length == uploadFile.length()) {
							Message doneMsg = new Message();
							doneMsg.getData().putInt("size", length);
							doneMsg.getData().putString("file_id", upId);
							doneMsg.getData().putString("file_name", fileName);
							doneMsg.getData().putString("time_count", timeCount);
							doneMsg.getData().putString("hw_type", tempHWType);
							doneMsg.getData().putInt("total", (int)uploadFile.length());
							doneMsg.what = IS_UPLOADING;
							handler.sendMessage(doneMsg);
						}
						// Each 1024-byte chunk sends one progress message, so the Handler calls
						// addHwAnswer once, on the chunk that makes size equal total.
						while( (len=fileOutStream.read(buffer)) != -1){
							outStream.write(buffer, 0, len);
							length += len;
							Message msg = new Message();
							msg.getData().putInt("size", length);
							msg.getData().putString("file_id", upId);
							msg.getData().putString("file_name", fileName);
							msg.getData().putString("time_count", timeCount);
							msg.getData().putString("hw_type", tempHWType);
							msg.getData().putInt("total", (int)uploadFile.length());
							msg.what = IS_UPLOADING;
							handler.sendMessage(msg);
						}
						fileOutStream.close();
						outStream.close();
						inStream.close();
						socket.close();
						// The binding is removed only when every byte was sent; an interrupted
						// upload keeps it for resuming.
						if(length == uploadFile.length())
							logService.delete(uploadFile);
					} catch (Exception e) {
						// Any failure, including a malformed reply, is reported as 500, which
						// removes the list entry whose id equals upId.
						handler.obtainMessage(500, upId).sendToTarget();
						Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
						e.printStackTrace();
					} finally {
						// Closes again in case an exception skipped the closes above; errors from
						// closing are ignored.
						try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
						try { if(socket!=null) socket.close(); } catch (Exception ex) { }
					}
				}
			}).start();
		}
	}

	/**
	 * Registers one answer item: typed text as type "1" with its answer and no file, or an
	 * uploaded file with an empty answer, its type, duration and server-side name. contentId is
	 * the client-made temp id that also names the list entry.
	 */
	private void addHwAnswer(final String contentId, final String answer,final String type,final String duration,final String fileName){
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result="";
				try {
					JSONObject ClientKey =new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AnswerHWActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("contentId", contentId);
					ClientKey.put("homeWorkId", homeworkId);
					ClientKey.put("userAnswer", answer);
					ClientKey.put("type", type);
					ClientKey.put("duration", duration);
					ClientKey.put("fileName", fileName);
					ClientKey.put("classID", myClassID);
					String classifyName="Children";
					String action="saveHwUserAnswer";
					String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/AnswerHomework.ashx";
					result =NetUtils.PostDataToServer(requestUrl, action, ClientKey ,classifyName);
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
					//返回success表示成功
					if (!TextUtils.isEmpty(result)&&result.equals("success")) {
						handler.sendEmptyMessage(SAVE_SUCCESS);
					}else{
						currentId = contentId;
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
		// Dispatches the toolbar buttons, the popup buttons and the four attachment sources.
		switch (v.getId()) {
		case R.id.btnBack:
			// The popup is closed before any dialog or new screen so it does not stay over them.
			if(mPopWin.isShowing()){mPopWin.dismiss();}
			isDropAswHw();
			break;
		case R.id.btnPopMcancel:
			if(mPopWin.isShowing()){mPopWin.dismiss();}
			break;
		case R.id.btnPopMdel:
			if(mPopWin.isShowing()){mPopWin.dismiss();}
			isConfigRemove();
			break;
		case R.id.btnPopMshow:
			if(mPopWin.isShowing()){mPopWin.dismiss();}
			if(mHomeWorkAttach!=null){
				viewAttach(mHomeWorkAttach);
			}else{
				Toast.makeText(this, "无效附件！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btnSubmit:
			isSave();
			break;
		case R.id.imgAudio:
			// Audio, camera, album and video all require external storage, since their files are
			// kept there.
			if(isHasSDCard()){recAudio();}else{
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgCamera:
			if(isHasSDCard()){takePhoto();}else{
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgPhoto:
			if(isHasSDCard()){
				// The album picker returns its choice under "imgPathList" with result code 200.
				intent = new Intent(this,AlbumCActivity.class);
				intent.putExtra("type_tag", "2");
				startActivityForResult(intent, OPEN_ALBUM_CODE);
			}else{
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgVideo:
			if(isHasSDCard()){
				intent = new Intent(this,VideoRecordActivity.class);
				startActivityForResult(intent, OPEN_VIDEO_CODE);
			}else{
				Toast.makeText(this, "未找到SD卡或SD卡不可用！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Confirmation before leaving; on confirm the drop request is started and the screen finishes
	 * at once without waiting for the reply.
	 */
	private void isDropAswHw(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_drop_submit);
		builder.setPositiveButton(R.string.config,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cofingDropAswHw();
				finish();
			}
		});

		// 返回不处理
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void cofingDropAswHw(){
		// With an empty list no request is sent. Ids are joined with commas and no trailing comma:
		// entries "a", "b", "c" give "a,b,c".
		if(list.size()>0){
			dropIDs = "";
			for(int i=0;i<list.size();i++){
				dropIDs += list.get(i).getId();
				if(i<(list.size()-1)){
					dropIDs += ",";
				}
			}
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result="";
					try {
						JSONObject ClientKey =new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AnswerHWActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("contextIds", dropIDs);
						ClientKey.put("homeWorkId", homeworkId);
						String classifyName="Children";
						String action="dropStuHwAnswer";
						String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/AnswerHomework.ashx";
						result =NetUtils.PostDataToServer(requestUrl, action, ClientKey ,classifyName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					// The drop reply is only logged; the screen has already finished by now.
					super.onPostExecute(result);
					Log.i("BBBB", "send result:" + result);
				}
			}.execute();
		}
	}

	/**
	 * Confirmation before asking the server to delete the selected attachment.
	 */
	private void isConfigRemove(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				configRemove();
			}
		});

		// 返回不处理
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void configRemove(){
		if(mHomeWorkAttach!=null){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result="";
					try {
						JSONObject ClientKey =new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AnswerHWActivity.this));
						ClientKey.put("userId", userInfo.getId());
						// Taken from mHomeWorkAttach when the task runs, so REMOVE_SUCCESS removes
						// the entry that was actually sent.
						slctId = mHomeWorkAttach.getId();
						ClientKey.put("contextId", slctId);
						ClientKey.put("homeWorkId", homeworkId);
						String classifyName="Children";
						String action="removeStuAttach";
						String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/AnswerHomework.ashx";
						result =NetUtils.PostDataToServer(requestUrl, action, ClientKey ,classifyName);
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
						//返回success表示成功
						if (!TextUtils.isEmpty(result)&&result.equals("success")) {
							handler.sendEmptyMessage(REMOVE_SUCCESS);
						}else{
							handler.sendEmptyMessage(REMOVE_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}else{
			Toast.makeText(this, "作业无法获取作业信息！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the attachment by type: "2" images in ViewHWPicture, "3" video in
	 * VideoPreviewActivity, "4" audio played in place; any other type, such as text "1", does
	 * nothing.
	 */
	private void viewAttach(HwAnswerEntity tempAttach){
		String aType = tempAttach.getTypeId();
		if(aType.equals("2")){
			intent = new Intent(this,ViewHWPicture.class);
			intent.putExtra("localImgList", tempAttach.getLocalPath().trim());
			startActivity(intent);
		}else if(aType.equals("3")){
			intent = new Intent(this,VideoPreviewActivity.class);
			intent.putExtra("video_url", tempAttach.getLocalPath());
			startActivity(intent);
		}else if(aType.equals("4")){
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}
			String mp3URL = tempAttach.getLocalPath().trim();
			if (TextUtils.isEmpty(mp3URL)) {
				Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
			} else {
				// The path must contain a dot and pass MediaUtils.isAudioCanPlay before PLAY_AUDIO
				// is sent; playback then uses the entry at clickPos, which is this entry when
				// opened from the popup.
				if(mp3URL.contains(".")){
					if (MediaUtils.isAudioCanPlay(mp3URL)) {
						handler.sendEmptyMessage(PLAY_AUDIO);
					} else {
						Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void isSave(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_submit);
		builder.setPositiveButton(R.string.config,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				configSave();
			}
		});

		// 返回不处理
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Empty text with no attachments is rejected. Text is saved as type "1" under a fresh temp id
	 * with isSubmit set, so the screen closes only after the server confirms; with attachments
	 * only, the screen closes at once because each attachment was already registered after its
	 * upload.
	 */
	private void configSave(){
		String txtContent = editContent.getText().toString().trim();
		if (TextUtils.isEmpty(txtContent) && list.size() <= 0) {
			Toast.makeText(this, "答案至少填一项！", Toast.LENGTH_SHORT).show();
		}else {
			if(!TextUtils.isEmpty(txtContent)){
				isSubmit = true;
				addHwAnswer(createTempId(), txtContent, "1", "", "");
			}else{
				saveSuccessFinish();
			}
		}
	}

	private boolean isHasSDCard(){
		return SDCardTools.ExistSDCard();
	}

	/**
	 * 保存成功，结束界面
	 */
	private void saveSuccessFinish(){
		// The caller receives result code 200 with "result" = "success".
		Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
		intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}

	/**
	 * 音频录音操作
	 */
	private void recAudio(){
		intent = new Intent(this,AudioRecordActivity.class);
		intent.putExtra("type_tag", "4");
		startActivityForResult(intent, OPEN_AUDIO_CODE);
	}

	/**
	 * 摄像头拍照
	 */
	private void takePhoto(){
		// The camera writes into tempBasePath under a generated name, and the path is kept for
		// onActivityResult.
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoDir = new File(tempBasePath);//拍照存放路径
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		Random rm = new Random();
		// Name is milliseconds followed by a random 0 to 999: a time of 1000 and random 42 give
		// "100042.jpg".
		mCameraFilePath = tempBasePath + System.currentTimeMillis()+rm.nextInt(1000)+".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		startActivityForResult(intent, OPEN_CAMERA_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String tempId = "";
		if(requestCode==OPEN_ALBUM_CODE&&resultCode==200){
			tempId = createTempId();
			Bundle bundle = data.getExtras();
			// Every picked path is added to the list at once and queued; uploads then run one at a
			// time through upNextAlbumImg.
			ArrayList<String> tempPath = bundle.getStringArrayList("imgPathList");
			if(tempPath.size()>0){
				for(int i=0;i<tempPath.size();i++){
					// Each picked image goes to the front with an id of its own, so the newest
					// sits at position 0; the images are uploaded one after another.
					list.add(0, new HwAnswerEntity(tempId + i, tempPath.get(i).trim(), "", "2", false, "",false));
					albumQueue.add(new String[] {tempId + i, tempPath.get(i).trim()});
				}
			}
			adapter.notifyDataSetChanged();
			upNextAlbumImg();
		}else if(requestCode==OPEN_CAMERA_CODE&&resultCode==RESULT_OK){
			tempId = createTempId();
			// The entry is listed before upload so it shows right away; a failed upload later
			// removes it by id.
			list.add(0, new HwAnswerEntity(tempId, mCameraFilePath, "", "2", false, "",false));
			adapter.notifyDataSetChanged();
			currentId = tempId;
			upFile(tempId,"2",mCameraFilePath,"");
		}else if(requestCode==OPEN_AUDIO_CODE&&resultCode==200){
			tempId = createTempId();
			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			String recFilePath = bundle.getString("recFilePath");
			currentId = tempId;
			list.add(0,new HwAnswerEntity(tempId,recFilePath,"","4",false,timeCount,false));
			adapter.notifyDataSetChanged();
			upFile(tempId,"4",recFilePath,timeCount);
		}else if(requestCode==OPEN_VIDEO_CODE&&resultCode==200){
			tempId = createTempId();
			Bundle bundle = data.getExtras();
			String timeCount = bundle.getString("timeCount");
			String videoFilePath = bundle.getString("videoFilePath");
			currentId = tempId;
			list.add(0,new HwAnswerEntity(tempId,videoFilePath,"","3",false,timeCount,false));
			adapter.notifyDataSetChanged();
			upFile(tempId,"3",videoFilePath,timeCount);
		}else{
			// Unmatched or cancelled results return here without calling super.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press of Back opens the leave dialog and consumes the key; repeats of a
		// held key and other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			isDropAswHw();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 生成临时ID
	 * @return
	 */
	private String createTempId(){
		// Milliseconds concatenated with a random 0 to 999: time 1000 and random 7 give "10007".
		// Album entries append their index, so the first of them becomes "100070".
		return ""+System.currentTimeMillis()+rm.nextInt(1000);
	}
	/**
	 * 播放音频
	 */
	@SuppressWarnings("resource")
	private void playRecord(String recFilePath) {
		try {
			// Any current player is released first so only one plays at a time.
			stopPlay();  //播放之前,要先停止
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion runs through the Handler so the list flags are reset on the main
					// thread.
					handler.sendEmptyMessage(STOP_PLAY);  //播放完毕
				}
			});
			mPlayer.setDataSource(recFilePath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On a failed start the half-made player is released and STOP_PLAY still clears the
			// playing flags.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			handler.sendEmptyMessage(STOP_PLAY);
		}
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		try {
			// Stop and release may throw on a player in a bad state; the error is only printed and
			// the reference may stay set.
			if(mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For the answer text box, the parent is kept from taking the touch while the finger is
		// down and released on ACTION_UP, so the box can scroll itself; returning false leaves
		// normal handling in place.
		switch (v.getId()) {
			case R.id.etContent:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any playing recorder output when the screen is destroyed.
		stopPlay();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


}
