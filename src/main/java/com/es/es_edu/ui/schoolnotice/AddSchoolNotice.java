/*
 * Runs the screen for composing and publishing a school notice made of a title, a body, a set of
 * receivers and media attachments. A photo, voice recording or video from a capture screen is
 * added to the shared cMediaList and uploaded at once over a raw socket, to a port fetched from
 * the server at startup. It is then registered with a separate server call, and a failure at any
 * of these steps drops the item from the list. Publishing validates the form, asks for
 * confirmation, and posts the title, content, receiver ids and comma-joined attachment ids;
 * leaving instead confirms and posts a cancel with those same ids. One main-thread Handler turns
 * background results into toasts, progress updates and list refreshes, and onDestroy empties the
 * static lists shared with other screens.
 */
package com.es.es_edu.ui.schoolnotice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.NtcAttachAdapter;
import com.es.es_edu.adapter.NtcAttachAdapter.PlayAudioCallBack;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.AudioRecordActivity;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.myhomework.VideoRecordActivity;
import com.es.es_edu.ui.schoolnotice.group.ChsWitchUserActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.media.MediaUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 发布校讯通知
 */
public class AddSchoolNotice extends AppCompatActivity implements OnClickListener,OnTouchListener {
	
	private Button btnBack, btnPblsh;//返回按钮，发表按钮；
	private EditText editTitle, editContent, editTel;//标题,内容，电话
	private Button btnOther;//其他
	
	/**
	 * Public static so other code can set it; checkSchNotice counts it as a receiver and
	 * configPblsh posts it as tels. It is reset to empty in initUI and onDestroy.
	 */
	public static String tels = "";//其他电话
	/**
	 * Shown in editTel when the receiver screen returns "success"; reset to empty in onDestroy.
	 */
	public static String resultInfo = "";//选择人数接收
	
	/**
	 * Receiver collections held statically so other screens can fill them. Here they are only read
	 * by checkSchNotice and configPblsh and emptied in onDestroy. The receiver check passes if any
	 * one of them is non-empty or tels is set.
	 */
	public static List<UserInfo_Entity> listOther = new ArrayList<UserInfo_Entity>();
    public static List<Class_Entity> listClassId = new ArrayList<Class_Entity>();
	
	/**
	 * Only cleared here, in onDestroy.
	 */
	public static List<Class_Entity> listClassTmpId = new ArrayList<Class_Entity>();
	/**
	 * Only the keys are used: configPblsh joins them with commas into groupIds.
	 */
	public static Map<String, String> listSlctGroupId = new HashMap<String, String>();
	    
	private ImageView ivPic, ivAudio, ivVideo;//图片、语音、视频
	private FullGridView gridViewContent;//内容allbum
	
	/**
	 * Handler message codes. The chain gives 10 to 14, then 16 and 17. The values only need to
	 * differ from each other so the switch in handler picks exactly one case.
	 */
	private static final int ADD_SUCCESS = 10;
    private static final int ADD_FALSE = ADD_SUCCESS+1;
    private static final int INFO_NOT_FULL = ADD_FALSE + 1;
    private static final int NO_RIGHT = INFO_NOT_FULL + 1;
    private static final int SERVER_ERROR = NO_RIGHT + 1;
    private static final int NONE_SCHOOL = 16;
    private static final int DATA_ERROR = NONE_SCHOOL+1;
	
	/**
	 * Attachment last tapped in the grid; previewHW reads it when the show button of the manage
	 * popup is pressed.
	 */
	private HomeWorkAttach_Entity mHomeWorkAttach = null;
    /**
     * Continues the message-code chain from DATA_ERROR, so these run from 18 to 29 without
     * clashing with the codes above.
     */
    private static final int START_UPlOAD = DATA_ERROR + 1;
    private static final int UPlOAD_SERVER_ERROR = START_UPlOAD + 1;
    private static final int COMPRESS_ERROR = UPlOAD_SERVER_ERROR+1;
    private static final int IS_UPLOADING = COMPRESS_ERROR+1;
    private static final int UPLOAD_FALSE = IS_UPLOADING+1;
    private static final int IS_NOFILE = UPLOAD_FALSE+1;
    private static final int REMOVE_SUCCESS = IS_NOFILE+1;
    private static final int REMOVE_FALSE = REMOVE_SUCCESS+1;
    private static final int STOP_PLAY = REMOVE_FALSE+1;
    private static final int REFRESH_CODE = STOP_PLAY+1;
    private static final int PLAY_AUDIO = REFRESH_CODE+1;
    private static final int REFRESH_RECEIVER = PLAY_AUDIO+1;
    
    /**
     * Request codes for startActivityForResult, 1 to 5. onActivityResult pairs each one with the
     * result code that screen is expected to return.
     */
    private static final int CAMERA_REQ = 1;
    private static final int REC_AUDIO_REQ = CAMERA_REQ + 1;
    private static final int REC_VIDEO_REQ = REC_AUDIO_REQ + 1;
    private static final int ALBUM_REQ = REC_VIDEO_REQ + 1;
    private static final int RECEIVER_REQ = ALBUM_REQ + 1;
    
    private Button btnPopMshow,btnPopMdel,btnPopMcancel;//查看，删除，取消
    private LayoutInflater mInflater;//布局转化为view
    private PopupWindow mPopWinView;//弹出选择对话框
    
	private GetUserInfo userInfo = null;//获取用户信息
    private UploadLogService logService;//文件信息log表
    private String currentAttachId = "";//当前附件ID
    
    /**
     * Returned by this screen through finishThisActivity, and also expected back from the album,
     * audio, video and receiver screens. Only the camera result is checked against RESULT_OK
     * instead.
     */
    private static final int RESULT_CODE = 200;//成功
    
    private String title = "";//标题
    private String content = "";//内容 
    
    private int count = 0;
    
    /**
     * Public static list. After an ALBUM_REQ result, onActivityResult copies each entry's id and
     * image URL into cMediaList. It is cleared in initUI, ConfigDropPublish and onDestroy.
     */
    public static List<Test_Entity> tempImgIds = new ArrayList<Test_Entity>();
    /**
     * Attachment list behind the grid. initUI replaces it with a new list before contentAdapter is
     * built on it, so later changes must mutate this same instance and then notify the adapter.
     * Its ids are what getAttachIds joins.
     */
    public static List<HomeWorkAttach_Entity> cMediaList = null;
    
    private boolean isFirst = true;//第一次数据
    private int tempID = 0;//临时ID
    
    private String groupIds = "";
    private String otherIds = "";
    
    /**
     * Maps a locally created attachment id to its file path. It is filled for camera, audio and
     * video results but not for album results, and removeAttach uses it to find the path to drop
     * from Bimp.drr.
     */
    private Map<String, String> contentIds = null;//内容附件
    private MediaPlayer mPlayer = null;//播放器
    
    private NtcAttachAdapter contentAdapter = null;
    
    /**
     * Grid position of the last tapped item; the PLAY_AUDIO and STOP_PLAY cases in handler index
     * cMediaList with it.
     */
    private int clickPos = 0;//点击位置
    
    /**
     * Upload progress dialog. beginUpLoadFile rebuilds it for each upload, and handler dismisses
     * it on completion or failure.
     */
    private Dialog noticeDialog = null;//上传文件
    
    /**
     * Fixed to "notice". It is sent as classid in the upload header, as classId in upDateDB, and
     * as classID to the album screen.
     */
    private String myClassID = "notice";//我的班级ID
    /**
     * Stays 0 until getUpLoadPort parses a numeric reply. beginUpLoadFile connects to this port on
     * the user's IP address.
     */
    private int UPloadServerPort = 0;//上传文件端口
    
    private LayoutInflater inflater;//布局转加载view
    private Button btnTakePhoto,btnOpenAlbum, btnCancel;//拍照，相册，取消
    private PopupWindow popWinPic;
    private ScrollView scrollView;
    
    /**
     * Same value as clickPos; the delete button passes it to removeAttach.
     */
    private int pos = 0;
    /**
     * Created in initUI; takePhoto uses it for the random part of camera file names.
     */
    private Random rm = null;
    private Intent intent = null;//转向
    
    /**
     * Views inside the current upload dialog. Each beginUpLoadFile call reassigns them, and the
     * IS_UPLOADING case in handler updates them.
     */
    private TextView ald_txtPercentb,ald_curFile;//进度条
    private ProgressBar ald_pb;//进度条
    
    /**
     * tempBasePath is the camera output folder. mCameraFilePath holds the last camera target, so
     * onActivityResult knows which file the camera wrote.
     */
    private String tempBasePath,mCameraFilePath;//临时地址，拍照地址；
    
    /**
     * Builds the UI and resets shared state, then asks the server for the upload port. Any upload
     * that starts before that reply arrives uses port 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school_notice);
    
        // Camera photos go under /formats/ in external storage; takePhoto creates the folder when
        // it is missing.
        tempBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/formats/";//转向相机图片默认路径
        mCameraFilePath = "";
        initUI();
        getUpLoadPort();
    }
    @SuppressLint("InflateParams")
    private void initUI(){
    	// Registers with ExitApplication, then empties tempImgIds and the static Bimp lists so a
    	// new notice does not start with items from an earlier one.
    	ExitApplication.getInstance().addActivity(this);
        tempImgIds.clear();
     
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.selected.clear();
        
        tels = "";
        // Fresh containers for each screen instance; cMediaList must exist before contentAdapter
        // is built on it further down.
        contentIds = new HashMap<String, String>();
        cMediaList = new ArrayList<HomeWorkAttach_Entity>();
        rm = new Random();
        
        userInfo = new GetUserInfo(this);
        logService = new UploadLogService(this);
        
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        
        btnBack = (Button) findViewById(R.id.btnBack);
        btnPblsh = (Button) findViewById(R.id.btnPblsh);
        
        editTitle = (EditText) findViewById(R.id.editTitle);
        editTel = (EditText) findViewById(R.id.editTel);
        // Receivers are chosen through btnOther; this field only displays resultInfo.
        editTel.setEnabled(false);
        editContent = (EditText) findViewById(R.id.editContent);
        
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfigDrop();//是否放弃发布
            }
        });

        btnPblsh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSchNotice();//发表
            }
        });
        
        btnOther = (Button) findViewById(R.id.btnOther);//其他
        
        ivPic = (ImageView) findViewById(R.id.ivPic);//图片
        ivAudio = (ImageView) findViewById(R.id.ivAudio);//语音
        ivVideo = (ImageView) findViewById(R.id.ivVideo);//视频
        gridViewContent = (FullGridView) findViewById(R.id.gridViewContent);//内容
        
        // Photo-source popup with take-photo, album and cancel buttons. All three route to this
        // activity's onClick, which first dismisses the popup.
        inflater = LayoutInflater.from(this);//图片
        View mAddTaskView = inflater.inflate(R.layout.pop_win_hw_choose_pic, null);
        btnTakePhoto = (Button) mAddTaskView.findViewById(R.id.btnTakePhoto);
        btnOpenAlbum = (Button) mAddTaskView.findViewById(R.id.btnOpenAlbum);
        btnCancel = (Button) mAddTaskView.findViewById(R.id.btnCancel);
        
        btnTakePhoto.setOnClickListener(this);
        btnOpenAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        // Full-screen, focusable popup with a non-null background and outside touches enabled; it
        // is shown anchored at the bottom of scrollView.
        popWinPic = new PopupWindow(mAddTaskView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,false);
        
        popWinPic.setAnimationStyle(R.style.popup_animation);
        popWinPic.setBackgroundDrawable(new BitmapDrawable(null,""));
        popWinPic.setOutsideTouchable(true);
        popWinPic.setFocusable(true);
        
        ivPic.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        
        // onTouch keeps the enclosing scroll view from taking over drags inside these two fields.
        editTitle.setOnTouchListener(this);
        editContent.setOnTouchListener(this);
        
        // Manage popup for a grid item, with show, delete and cancel buttons, set up the same way
        // as the photo popup.
        mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.pop_win_hw_manage_a,null);
        
        btnPopMshow = (Button) view.findViewById(R.id.btnPopMshow);
        btnPopMdel = (Button) view.findViewById(R.id.btnPopMdel);
        btnPopMcancel = (Button) view.findViewById(R.id.btnPopMcancel);
        
        btnPopMshow.setOnClickListener(this);
        btnPopMdel.setOnClickListener(this);
        btnPopMcancel.setOnClickListener(this);
        
        mPopWinView = new PopupWindow(view, 
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT,false);
        mPopWinView.setAnimationStyle(R.style.popup_animation);
        mPopWinView.setBackgroundDrawable(new BitmapDrawable(null,""));
        mPopWinView.setOutsideTouchable(true);
        mPopWinView.setFocusable(true);
        
        // The adapter reads cMediaList directly, so every path that changes the list must call
        // notifyDataSetChanged afterwards, either directly or through REFRESH_CODE.
        contentAdapter = new NtcAttachAdapter(this, cMediaList);
        gridViewContent.setAdapter(contentAdapter);
       
        // Stores the tapped item in clickPos, pos, mHomeWorkAttach and currentAttachId before
        // opening the manage popup, because the popup's buttons act on these fields rather than on
        // a position argument.
        gridViewContent.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                clickPos = position;
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent.getItemAtPosition(position);
                mHomeWorkAttach = temp;
                currentAttachId = temp.getId();
                pos = position;
                mPopWinView.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
            }
        });

        contentAdapter.setPlayAudioCallBack(new PlayAudioCallBack(){

            public void onPlay(int pos) {
        
            }
            
        });
        
        // Opens the receiver picker; its result comes back to onActivityResult under RECEIVER_REQ.
        btnOther.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //选择联系人
                intent = new Intent(AddSchoolNotice.this, ChsWitchUserActivity.class);
                startActivityForResult(intent, RECEIVER_REQ);
            }
        });
        
    }
    
    /**
     * Checks the title, then the content, then the receivers, and stops at the first failure. An
     * empty field gets focus and a red error, and missing receivers give a toast. Both texts are
     * trimmed, so input made only of spaces counts as empty, and the trimmed values are kept in
     * title and content for configPblsh.
     */
    private void checkSchNotice() {
        int ecolor=getResources().getColor(R.color.red);
        title = editTitle.getText().toString().trim();
        content = editContent.getText().toString().trim();
        
        if(TextUtils.isEmpty(title)) {
            String eNameString = "标题不能为空！";
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eNameString);
            // The span covers the whole message, so setError shows all of it in red.
            ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
            editTitle.requestFocus();
            editTitle.setError(ssbuilder);
        } else if(TextUtils.isEmpty(content)){
            String eNameString = "内容不能为空！";
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eNameString);
            ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
            editContent.requestFocus();
            editContent.setError(ssbuilder);
        } else if((listOther.size() == 0) && (listClassId.size() == 0) && (listSlctGroupId.size() == 0) 
                && (TextUtils.isEmpty(tels))){
            Toast.makeText(this, "至少选择一个接收者!", Toast.LENGTH_SHORT).show();   
        } else {
            // checkRight is set to true just above, so passing validation always leads to the
            // confirmation dialog.
            boolean checkRight = true;
            if(checkRight) {
                isConfigPblsh();//是否发布
            }
            
        }

    }
    
    /**
     * Confirmation before publishing. Only the positive button goes on to configPblsh; the
     * negative one just closes the dialog.
     */
    private void isConfigPblsh(){
        Builder builder = new Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_pblsh);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                configPblsh();
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    /**
     * Joins the receiver ids on the main thread, then posts the notice in the background. Example:
     * other users with ids 5 and 9 and one group keyed g1 give otherIds "5,9" and groupIds "g1";
     * with no entries both are empty strings.
     */
    private void configPblsh() {
        otherIds = "";
        for(UserInfo_Entity other : listOther) {
            if(!TextUtils.isEmpty(otherIds)) {
                otherIds +=",";
            }
            otherIds += other.getId();
        }
        
        groupIds = "";
        for (Map.Entry<String, String> entry: listSlctGroupId.entrySet()) {
            if(!TextUtils.isEmpty(groupIds)) {
                groupIds += ",";
            }

            groupIds += entry.getKey();
        }

        // doInBackground reads title, content, groupIds and otherIds from fields, which were all
        // set before the task starts.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddSchoolNotice.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("title", title);
                    ClientKey.put("content", content);
                    
                    // accumulate stores a single class as a plain object under classIds, and two
                    // or more as a JSON array. With no classes, the key is left out.
                    for (Class_Entity classEntity : listClassId) {
                        JSONObject jObjTmp = new JSONObject();
                        jObjTmp.put("cId", classEntity.getId());
                        jObjTmp.put("cType", classEntity.getUserTypes());
                        ClientKey.accumulate("classIds", jObjTmp);
                    }
                    
                    ClientKey.put("groupIds", groupIds);
                    ClientKey.put("otherIds", otherIds);
                    ClientKey.put("tels", tels);
                    // The ids come from cMediaList as it is when the background thread runs, so
                    // attachments already removed after a failed upload are not sent.
                    ClientKey.put("attachIds", getAttachIds());

                    String classifyName = "Children";
                    String action = "addSchoolNotice";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    
                    // Any exception leaves result empty, and onPostExecute then reports
                    // SERVER_ERROR.
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("BBBB", "result:" + result);
                try {
                    // Maps the reply to a handler code: empty gives SERVER_ERROR, and "success"
                    // gives ADD_SUCCESS, which shows a toast and closes the screen.
                    // "userInfoNotFull" gives INFO_NOT_FULL, "NO_RIGHT" gives NO_RIGHT, and any
                    // other text gives ADD_FALSE.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        if(result.equals("success")) {
                            handler.sendEmptyMessage(ADD_SUCCESS);
                        } else if(result.equals("userInfoNotFull")) {
                            handler.sendEmptyMessage(INFO_NOT_FULL);
                        } else if(result.equals("NO_RIGHT")){
                            handler.sendEmptyMessage(NO_RIGHT);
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
    
    /**
     * Confirmation before leaving. Confirming clears local state, starts the cancel request and
     * closes the screen with result 200 without waiting for the cancel reply.
     */
    private void isConfigDrop(){
        Builder builder = new Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_drop_publish);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                ConfigDropPublish();
                
                finishThisActivity();
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Returns "success" under the key "result" with RESULT_CODE 200, both after a publish and
     * after a discard.
     */
    private void finishThisActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        AddSchoolNotice.this.setResult(RESULT_CODE, intent);
        AddSchoolNotice.this.finish();
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key opens the discard dialog. super.onKeyDown is
        // not called for any key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            isConfigDrop();
            return false;
        }
        
        return false; 
    }
    
    /**
     * cMediaList is left intact here because canclePublish reads its ids through
     * getAttachIds.
     */
    private void ConfigDropPublish(){
        // Clears the local id map and shared image lists before canclePublish runs. Bimp.drr is
        // not cleared here; onDestroy clears it.
        contentIds.clear();
        tempImgIds.clear();
        
        if(Bimp.bmp.size() > 0) {
            Bimp.bmp.clear();
        }
        
        if(Bimp.selected.size() > 0) {
            Bimp.selected.clear();
        }

        canclePublish();
    }
    
    @Override
    public void onClick(View v) {
        // Any showing popup is dismissed first. That is all the two cancel buttons need, so they
        // fall through to default.
        if(popWinPic.isShowing()) {
            popWinPic.dismiss();
        }
        
        if(mPopWinView.isShowing()) {
            mPopWinView.dismiss();
        }
        
        switch (v.getId()) {
        case R.id.ivPic:
            popWinPic.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.ivAudio:
            recAudio();
            break;
        case R.id.ivVideo:
            recVideo();
            break;
            
        case R.id.btnTakePhoto://拍照
            takePhoto();
            break;
            
        case R.id.btnOpenAlbum://打开相册
            openAlbum();
            break;
            
        case R.id.btnPopMshow://查看
            previewHW(mHomeWorkAttach);
            break;
            
        case R.id.btnPopMdel://删除
            removeAttach(currentAttachId, pos);//删除
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Each recorder screen gets "type_tag" "notice", and its result comes back under its own
     * request code.
     */
    private void recAudio() { // 录音
        intent = new Intent(this, AudioRecordActivity.class);
        intent.putExtra("type_tag", "notice");
        startActivityForResult(intent, REC_AUDIO_REQ);
    }
    
    private void openAlbum() {
        intent = new Intent(this, OpenLocalAlbumActivity.class);
        intent.putExtra("current_album_id", "0");
        intent.putExtra("classID", myClassID);
        intent.putExtra("select_tags", "notice");
        
        startActivityForResult(intent, ALBUM_REQ);
    }
    
    /**
     * Asks a camera app to write to a fresh file under tempBasePath. The name is the current time
     * in milliseconds followed by a random number from 0 to 999, so a time of 12345 and a draw of
     * 67 give 1234567.jpg. mCameraFilePath must keep this value until the CAMERA_REQ result reads
     * it.
     */
    private void takePhoto() {
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoDir = new File(tempBasePath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        
        int rdm = rm.nextInt(1000);
         mCameraFilePath = tempBasePath + System.currentTimeMillis() + rdm + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCameraFilePath)));
        intent.putExtra("type_tag", "notice");
        startActivityForResult(intent, CAMERA_REQ);
    }
    
    private void recVideo() {
        intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("type_tag", "notice");
        this.startActivityForResult(intent, REC_VIDEO_REQ);
    }
    
    //查看作业
    private void previewHW(HomeWorkAttach_Entity temp) {
        // Acts on the attachment's typeId. For "4" (audio), the path must be non-empty, contain a
        // dot and pass MediaUtils.isAudioCanPlay before PLAY_AUDIO is posted. "3" (video) and "2"
        // (image) stop any audio and open a viewer on the local path, and any other type does
        // nothing.
        String typeID = temp.getTypeId().trim();
        String content = temp.getLocalPath().trim();
        if(typeID.equals("4")) {//语音
            if(TextUtils.isEmpty(content)){
                Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
            } else if(content.contains(".")){ 
                if(MediaUtils.isAudioCanPlay(content)) {
                    // PLAY_AUDIO plays the cMediaList item at clickPos, which the grid tap set to
                    // this same attachment.
                    handler.sendEmptyMessage(PLAY_AUDIO);
                } else {
                    Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
            }

        } else if(typeID.equals("3")) {//视频
            stopPlay();
            
            intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("video_url", content);
            startActivity(intent);
        } else if(typeID.equals("2")) {//图片
            stopPlay();
            
            intent = new Intent(this, DisplayHwImgActivity.class);
            intent.putExtra("imgURL", content);
            startActivity(intent);
        }
    }

    /**
     * Stops any earlier player first, so only one plays at a time. prepare() blocks until the
     * player is ready, and start follows at once. On completion STOP_PLAY clears the item's
     * playing flag and releases the player. A failure releases the half-built player and also
     * posts STOP_PLAY, so the flag does not stay set.
     */
    private void playRecord(String recFilePath) {
        try {
            
            stopPlay();
            mPlayer = new MediaPlayer();
            //设置音频文件播放完毕的监听事件
            mPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.sendEmptyMessage(STOP_PLAY);
                }
            });
            //指定音频文件的路径
            mPlayer.setDataSource(recFilePath);
            //让MediaPlayer进入到准备状态
            mPlayer.prepare();
            mPlayer.start();
            
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            handler.sendEmptyMessage(STOP_PLAY);
            Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Stops and releases the player, then nulls the field so later calls find nothing to stop.
     * Exceptions are only logged.
     */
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    String tempId = "";
		// The camera result is checked against RESULT_OK, unlike the other screens. The new
		// attachment gets a local id and is recorded in Bimp.drr, contentIds and cMediaList as
		// type "2". It is then shown and uploaded, and upFile may swap its path for the compressed
		// copy.
		if (requestCode == CAMERA_REQ && resultCode == RESULT_OK ) {
            tempId = DataProccess.createNewID();
		    Bimp.drr.add(mCameraFilePath);
	        contentIds.put(tempId, mCameraFilePath);
            cMediaList.add(new HomeWorkAttach_Entity(tempId, "2", "图片附件", mCameraFilePath, "", false, false));
            
            handler.sendEmptyMessage(REFRESH_CODE);

        	upFile("2", tempId, mCameraFilePath, "");//上传
            
		} else if (requestCode == ALBUM_REQ && resultCode == RESULT_CODE){

	        // Album items are listed with the ids and URLs from tempImgIds. Nothing is uploaded
	        // for them here, and no contentIds entry is made.
	        for(int i = 0; i < tempImgIds.size(); i++) {
	            cMediaList.add(new HomeWorkAttach_Entity(tempImgIds.get(i).getId(), "2", "图片附件", tempImgIds.get(i).getImgURL(), "", false, false));
	        }
	        
            handler.sendEmptyMessage(REFRESH_CODE);
	        
		} else if (requestCode == REC_AUDIO_REQ && resultCode == RESULT_CODE){
            // The recorder returns the file path and duration in extras. The duration is stored on
            // the item and passed to the upload, so upDateDB can send it as timeCount.
            tempId = DataProccess.createNewID();
            
            Bundle bundle = data.getExtras();
            String timeCount = bundle.getString("timeCount");
            String recFilePath = bundle.getString("recFilePath");
            
            Bimp.drr.add(recFilePath);
            contentIds.put(tempId, recFilePath);
            cMediaList.add(new HomeWorkAttach_Entity(tempId, "4", "语音附件", recFilePath, timeCount, false, false));
            
            handler.sendEmptyMessage(REFRESH_CODE);
        	upFile("4", tempId, recFilePath, timeCount);
        	
		} else if (requestCode == REC_VIDEO_REQ && resultCode == RESULT_CODE){
            // Same flow as audio, but the file is registered as type "3" and its path is read from
            // "videoFilePath".
            tempId = DataProccess.createNewID();
            
            Bundle bundle = data.getExtras();
            String timeCount = bundle.getString("timeCount");
            String videoFilePath = bundle.getString("videoFilePath");
            
            Bimp.drr.add(videoFilePath);
            contentIds.put(tempId, videoFilePath);
            cMediaList.add(new HomeWorkAttach_Entity(tempId, "3", "视频附件", videoFilePath, timeCount, false, false));
            
            handler.sendEmptyMessage(REFRESH_CODE);
            
        	upFile("3", tempId, videoFilePath, timeCount);
		} else if (requestCode == RECEIVER_REQ && resultCode == RESULT_CODE) {
            // Only a "success" result refreshes editTel with resultInfo; the receiver lists
            // themselves are read at publish time.
            String result = data.getExtras().getString("result");
            
            if(result.equals("success")) {
               handler.sendEmptyMessage(REFRESH_RECEIVER);
            }
        }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Runs on the main thread before any network work. A missing file removes the first list item
	 * with that path and posts IS_NOFILE. Images are compressed first, and the item's path is
	 * switched to the compressed file so preview and playback use it. If the compressed file does
	 * not exist, the item is removed by id and COMPRESS_ERROR is posted. Audio and video upload
	 * the original file.
	 */
	private void upFile(String tempHWType, String tempAttachId, String tempPath, String timeCount) {
	    File f = new File(tempPath);//新建目标文件
	    if(!f.exists()) {
	        for(int i = 0; i < cMediaList.size(); i++) {
	            String path = cMediaList.get(i).getLocalPath().trim();
	            if(path.equals(tempPath)) {
	                cMediaList.remove(cMediaList.get(i));
	                contentAdapter.notifyDataSetChanged();
	                
	                break;
	            }
	        }
	        
	        handler.sendEmptyMessage(IS_NOFILE);
	        return;
	    }
	    
	    if(tempHWType.equals("2")) {//如果是图片先进行压缩
            // This folder is created when absent, while the compression call below writes to
            // ImgCompressTools.compressDir.
            String comPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/CompressImg";
            File comFilePath = new File(comPath);
            
            if (!comFilePath.exists()) {
                if (comFilePath.mkdirs()) {
                }
            }
            
            File upLoadFile = ImgCompressTools.scal(tempPath, ImgCompressTools.compressDir);
            if(upLoadFile.exists()) {
                
                for(int i = 0; i < cMediaList.size(); i++) {
                    String path = cMediaList.get(i).getLocalPath().trim();
                    if(path.equals(tempPath)) {
                        cMediaList.get(i).setLocalPath(upLoadFile.getAbsolutePath());
                        break;
                    }
                }
                beginUpLoadFile(tempHWType, tempAttachId, upLoadFile, timeCount);
            } else {
                for(int i = 0; i < cMediaList.size(); i++) {
                    if(cMediaList.get(i).getId().equals(tempAttachId)) {
                        cMediaList.remove(i);
                        break;
                    }
                }
                contentAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(COMPRESS_ERROR);
            }
	    } else {
	        beginUpLoadFile(tempHWType, tempAttachId, f, timeCount);
	    }
    }
	
    /**
     * Shows a progress dialog that cannot be cancelled, then streams the file on a new thread. The
     * upload can resume. The header carries the length, the encoded name, classid, a generated new
     * name and any source id logService has bound to this file. The server replies with an id and
     * the byte offset it already holds, and sending starts from that offset.
     */
    private void beginUpLoadFile(String tempHWType, String attachId, File uploadFile, String timeCount) {
        View view = getLayoutInflater().inflate(R.layout.alertdialog_upload, null);
        ald_txtPercentb = (TextView) view.findViewById(R.id.ald_txtPercent);
        ald_curFile = (TextView) view.findViewById(R.id.ald_curFile);
        ald_pb = (ProgressBar) view.findViewById(R.id.ald_pb);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.NewBorderDialogTheme);
            
        builder.setView(view);
        builder.setTitle("文件上传");

        noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        
        noticeDialog.getWindow();
        noticeDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                Socket socket = null;
                RandomAccessFile fileOutStream = null;
                try {
                    
                    // The progress maximum is the file length cast to int. Handler compares
                    // progress with it to detect completion.
                    ald_pb.setMax((int) uploadFile.length());
                    String fileName = URLTools.CreateNewName(uploadFile.getName());

                    // Null means no earlier upload of this file was logged; an empty sourceid is
                    // then sent.
                    String souceid = logService.getBindId(uploadFile);
                        
                    String head = "Content-Length=" +uploadFile.length()
                            + ";filename=" + URLTools.enCodeURL(uploadFile.getName()) + 
                            ";classid=" + myClassID +
                            ";newname=" + fileName + 
                            ";sourceid=" + (souceid == null ? "" : souceid) + "\r\n";
            
                    //打开一个socket连接通道
                    socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
                    //获取socket的输出流
                    OutputStream outStream = socket.getOutputStream();
                    //将头文件信息发送出去
                    outStream.write(head.getBytes());
                    //建立输入流
                    PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
                    //读取服务器的响应
                    String response = StreamTool.readLine(inStream);
                    //解析服务器返回的信息
                    String[] items = response.split(";");
                    // Each of the first two ';'-separated reply fields is read as the text after
                    // its first '='. For example, a reply "a=77;b=1024" gives the id "77" and an
                    // offset of 1024.
                    String responseid = items[0].substring(items[0].indexOf("=")+1);
                    //服务器已接收的位置
                    String position = items[1].substring(items[1].indexOf("=")+1);
                    // The server id is bound to the file only on its first upload, so a later
                    // retry sends it back as sourceid.
                    if(souceid == null){//代表原来没有上传过此文件
                        logService.save(responseid, uploadFile);
                    }

                    fileOutStream = new RandomAccessFile(uploadFile, "r");
                    //指定从文件中读取的位置
                    fileOutStream.seek(Integer.valueOf(position));
                    byte[] buffer = new byte[1024];
                    // length starts at the resumed offset, so progress includes bytes the server
                    // already has. Example: an offset of 1024 on a 3000-byte file sends 1976 more
                    // bytes in chunks of up to 1024, posting totals of 2048 and then 3000.
                    int length = Integer.valueOf(position);
                    int len;
                    
                    while( (len = fileOutStream.read(buffer)) != -1 ){
                        outStream.write(buffer, 0, len);
                        length += len;
                        
                        // One IS_UPLOADING message per chunk carries everything upDateDB needs,
                        // because handler starts it when progress reaches the maximum.
                        Message msg = new Message();
                        msg.getData().putString("attach_Id", attachId);
                        msg.getData().putString("type_tag", tempHWType);
                        msg.getData().putInt("size", length);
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
                    
                    // The resume record is deleted only when every byte has been sent; otherwise
                    // it stays so the next attempt can resume.
                    if(length == uploadFile.length()){
                        //当上传完成之后，把数据库中的这条记录删除
                        logService.delete(uploadFile);
                    }
                    
                } catch (Exception e) {
                    // Any failure, including a reply with too few fields, posts UPLOAD_FALSE with
                    // the id so handler can drop the item and close the dialog.
                    Message msg = new Message();
                    msg.getData().putString("file_path", uploadFile.getAbsolutePath());
                    msg.getData().putString("attach_Id", attachId);
                    msg.what = UPLOAD_FALSE;
                    handler.sendMessage(msg);
                    Log.i("UpLoadTAG", "" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Closes the file and the socket on every path; on success they were already
                    // closed above.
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
    
    //获取文件上传服务端的端口
    private void getUpLoadPort() {
        // Fetches the upload port once at startup. A trimmed numeric reply is parsed into
        // UPloadServerPort and START_UPlOAD is posted. An empty or non-numeric reply posts
        // UPlOAD_SERVER_ERROR, and the port stays 0.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddSchoolNotice.this));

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
                    if(!TextUtils.isEmpty(result)) {
                        String s = result.toString().trim();
                        if(CheckTelNumber.isNumeric(s)) {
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
    
    //上传完成修改数据库
    private void upDateDB(final String typeId, final String attach_Id, final String currentPath, final String fileName, final String timeCount) {
        // Registers an uploaded file with the notice service under its local attachment id. Any
        // reply other than "success" removes the item with that id from cMediaList, and the grid
        // is refreshed in both cases.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddSchoolNotice.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("attachId", attach_Id);
                    ClientKey.put("typeId", typeId);
                    ClientKey.put("classId", myClassID);
                    ClientKey.put("fileName", fileName);
                    ClientKey.put("timeCount", timeCount);

                    String classifyName = "Children";
                    String action = "addNoticeAttach";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    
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
                    if(TextUtils.isEmpty(result) || !result.equals("success")) {
                        for(int i = 0; i < cMediaList.size(); i++) {
                            String temp_id = cMediaList.get(i).getId().trim();
                            if(attach_Id.equals(temp_id)) {
                                cMediaList.remove(i);
                            }
                        }
                    }

                    handler.sendEmptyMessage(REFRESH_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    /**
     * Deletes the attachment on the server first. It is removed locally only on "success";
     * otherwise REMOVE_FALSE is posted and the list is unchanged.
     */
    private void removeAttach(final String attachId, final int position) {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddSchoolNotice.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("attachId", attachId);
        
                    String classifyName = "Children";
                    String action = "removeNoticeAttach";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    
                    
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
                    // The list entry is removed by id, while Bimp.drr is trimmed by the path
                    // recorded for that id.
                    if(!TextUtils.isEmpty(result) && result.equals("success")) {
                        for(int i = 0; i < cMediaList.size(); i++) {
                            String tempId = cMediaList.get(i).getId().trim();
                            if(tempId.equals(attachId)) {
                                cMediaList.remove(i);
                                break;
                            }
                        }
                        
                        Bimp.drr.remove(contentIds.get(attachId));
                        handler.sendEmptyMessage(REMOVE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(REMOVE_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    /**
     * The attachment ids are read on the calling thread before the task starts, so later changes
     * to cMediaList do not affect what is sent. The reply is ignored.
     */
    private void canclePublish() {
        final String attachIds = getAttachIds();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddSchoolNotice.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("attachIds", attachIds);

                    String classifyName = "Children";
                    String action = "cancelPublishNotice";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    
                    
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
 
            }
        }.execute();
    }
	
    /**
     * Comma-joins the ids in cMediaList in order, with no trailing comma: ids a, b and c give
     * "a,b,c", and an empty list gives "".
     */
    private String getAttachIds() {
        StringBuilder ids = new StringBuilder();
        
        for(int i = 0; i < cMediaList.size(); i++) {
            if(ids.length() > 0){
                ids.append(",");
            }
            
            ids.append(cMediaList.get(i).getId());
        }
        
        return ids.toString();
    }
    
	/**
	 * Created with the activity on the main thread, so every message, including those from the
	 * upload thread and from task callbacks, is handled there. Returning false lets the Handler
	 * also run its own handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_SUCCESS: {
                    Toast.makeText(AddSchoolNotice.this, "添加成功！", Toast.LENGTH_SHORT).show();
                    // Only a successful publish closes the screen; every other result leaves the
                    // form as it is.
                    finishThisActivity();
                }
                break;
                
                case ADD_FALSE: {
                    Toast.makeText(AddSchoolNotice.this, "添加失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            
                case INFO_NOT_FULL: {
                    Toast.makeText(AddSchoolNotice.this, "用户信息不完善，请与管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case SERVER_ERROR: {
                    Toast.makeText(AddSchoolNotice.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case NO_RIGHT: {
                    Toast.makeText(AddSchoolNotice.this, "对不起，你无该权限！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case NONE_SCHOOL: {
                    Toast.makeText(AddSchoolNotice.this, "未找到任何学校信息！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case DATA_ERROR: {
                    Toast.makeText(AddSchoolNotice.this, "该分组人数为0，请选择其他分组！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case UPLOAD_FALSE: {//上传失败
                    // Closes the progress dialog and removes the first item carrying the failed
                    // id.
                    if(noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                    
                    String failId = msg.getData().getString("attach_Id");
                    for(int i = 0; i < cMediaList.size(); i++) {
                        if(cMediaList.get(i).getId().equals(failId)) {
                            cMediaList.remove(i);
                            break;
                        }
                    }
                    contentAdapter.notifyDataSetChanged();
                    
                    Toast.makeText(AddSchoolNotice.this, "上传服务器连接失败，请与管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case IS_NOFILE: {
                    Toast.makeText(AddSchoolNotice.this, "文件不存在", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case COMPRESS_ERROR: {
                    Toast.makeText(AddSchoolNotice.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case UPlOAD_SERVER_ERROR: {
                    Toast.makeText(AddSchoolNotice.this, "获取上传服务器端口失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            
                case IS_UPLOADING: {
                    String attach_Id = msg.getData().getString("attach_Id");
                    String typeId = msg.getData().getString("type_tag");
                    int length = msg.getData().getInt("size");
                    String currentPath = msg.getData().getString("file_path");
                    String fileName = msg.getData().getString("file_name");
                    String timeCount = msg.getData().getString("time_count");
                    
                    // Percent example: 512 bytes of a 2048-byte file give 512 / 2048 × 100 = 25.
                    // The float factor keeps the division from truncating to 0.
                    ald_pb.setProgress(length);

                    int percent = (int) ((ald_pb.getProgress() * 1f / ald_pb.getMax()) * 100);
                    ald_txtPercentb.setText("已完成： " + percent + " %");
                    ald_curFile.setText("" + currentPath);

                    // Completion is detected when progress equals the maximum set from the file
                    // length. Only then is the dialog closed and the server record written.
                    if (ald_pb.getProgress() == ald_pb.getMax() ) {
                        if(noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }

                        upDateDB(typeId, attach_Id, currentPath, fileName, timeCount);//上传成功后修改数据库
                    }  
                }
                break;
                
                case REMOVE_SUCCESS: {
                    Toast.makeText(AddSchoolNotice.this, "移除成功！", Toast.LENGTH_SHORT).show();
                    contentAdapter.notifyDataSetChanged();
                }
                break;
                
                case REFRESH_RECEIVER:
                    editTel.setText(resultInfo);
                    break;
                    
                case REMOVE_FALSE: {
                    Toast.makeText(AddSchoolNotice.this, "移除失败！", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case STOP_PLAY: {
                    // Checks that clickPos is still inside the list, which may have shrunk since
                    // the tap.
                    if(cMediaList.size() > clickPos) {
                        cMediaList.get(clickPos).setPlaying(false);
                        contentAdapter.notifyDataSetChanged();
                    }
                    
                    stopPlay();
                }
                break;
                
                case REFRESH_CODE: {
                    contentAdapter.notifyDataSetChanged();
                }
                break;
                
                case PLAY_AUDIO: {
                    // Reads the item at clickPos, which previewHW has already checked as playable.
                    String con = cMediaList.get(clickPos).getLocalPath();//播放音乐
                    
                    cMediaList.get(clickPos).setPlaying(true);
                    contentAdapter.notifyDataSetChanged();
                    
                    playRecord(con);
                }
                break;
            }

            return false;
        }
	    
	});
	
    @Override
    protected void onDestroy() {
        // Stops audio and empties every static list and string this screen uses, so the next
        // instance of the screen starts blank.
        stopPlay();

        contentIds.clear();
        tempImgIds.clear();
        
        if (Bimp.bmp.size() > 0) {
            Bimp.bmp.clear();
        }
        
        Bimp.drr.clear();

        if (Bimp.selected.size() > 0) {
            Bimp.selected.clear();
        }
        cMediaList.clear();
        

        listOther.clear();
        resultInfo = "";
    
        listClassId.clear();

        listSlctGroupId.clear();
        
        listClassTmpId.clear();
        tels = "";
        
        super.onDestroy();
    }
  
    /**
     * For editTitle and editContent, the parent is asked not to intercept touches while a finger
     * is down and is allowed again on ACTION_UP, so text inside a field can scroll within
     * scrollView. The request also passes up to further ancestors. Returning false lets the field
     * still handle the touch, and other views return false at once.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (v.getId())  {
          case R.id.editTitle:// 触摸编辑框时禁止父控件拦截事件，抬起时恢复
              v.getParent().requestDisallowInterceptTouchEvent(true);
              switch (event.getAction() & MotionEvent.ACTION_MASK)  {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
                }
            break;
          // editContent goes straight to the shared block below.
          case R.id.editContent:
            break;
            default:
                return false;
        }
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);

                break;
            default:
                break;
        }
        return false;
    }
    
}
