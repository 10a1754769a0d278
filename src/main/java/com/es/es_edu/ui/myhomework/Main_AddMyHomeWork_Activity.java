/*
 * Lets a teacher compose homework with a title, an end time, recipients and three attachment
 * sections (content, method and answer), then publish it to the server. Each attachment is
 * uploaded as soon as it is added. Images are compressed first, and the file is streamed over a
 * socket to an upload port fetched in onCreate. Once the handler sees the full length sent, it
 * registers the attachment with an addWithAttachHW request. Album picks wait in albumQueue, and
 * each finished, failed or rejected upload starts the next one, so album images go up one at a
 * time. The single handler shares the section lists, the last tapped item and TEMP_TAG with the
 * click and result callbacks; publishing and leaving both send the attachment ids joined with
 * commas.
 */
package com.es.es_edu.ui.myhomework;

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
import com.es.es_edu.ui.myhomework.corrent.ChooseTimeActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.SDCardTools;
import com.es.es_edu.utils.hwtools.albumanswer.AlbumAActivity;
import com.es.es_edu.utils.hwtools.albumanswer.HW_A_Bimp;
import com.es.es_edu.utils.hwtools.albumcontent.AlbumCActivity;
import com.es.es_edu.utils.hwtools.albumcontent.HW_C_Bimp;
import com.es.es_edu.utils.hwtools.albummethod.AlbumMActivity;
import com.es.es_edu.utils.hwtools.albummethod.HW_M_Bimp;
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
 * Acts as the click listener for every button, including the buttons inside both popups. It is
 * also the touch listener for the four text fields, so a single onClick and a single onTouch
 * dispatch on the view id.
 */
public class Main_AddMyHomeWork_Activity extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Anchor view for both popups: each showAtLocation call places its window at the bottom of
	 * this scroll view's window.
	 */
	private ScrollView scrollView;
	
	private Button  btnBack,btnPublish,
	                btnCTxt, btnCPic, btnCAudio, btnCVideo,
	                btnMTxt, btnMPic, btnMAudio, btnMVideo,
	                btnATxt, btnAPic, btnAAudio, btnAVideo;
	
	private EditText  editTitle,  editContent, editMethod, editAnswer;
	private Button   btnSetEndDate,btnSetStudent;
	private TextView txtEndTime;
	private FullGridView gridContent,gridMethod,gridAnswer;
	
	private static final int SET_TIME_REQUEST= 6;//设置作业截至时间请求码
	 private static final int SET_STUDENT_REQUEST=7;//设置班级学生选择
	
	/**
	 * Bottom popup offering camera or album for a picture. A section's picture button opens it and
	 * records that section in TEMP_TAG, which the popup's buttons then read.
	 */
	private PopupWindow popWin;
	private Button btnTakePhoto,btnOpenAlbum,btnCancel;
	private LayoutInflater inflater;
	
	//查阅，删除附件
	private LayoutInflater mInflater;
	/**
	 * Bottom popup with show, delete and cancel for the attachment last tapped in any grid. That
	 * item is kept in mHomeWorkAttach and its section in mTag.
	 */
	private PopupWindow mPopWin;
	private Button btnPopMshow,btnPopMdel,btnPopMcancel;
	
    /**
     * Keeps a binding from a local file to the source id the upload server returned for it. A
     * later upload of the same file can then send that id and resume at the server's position. The
     * binding is removed once the whole file has been sent.
     */
    private UploadLogService logService;
	
	private String txtContent="",txtTitle="",txtMethod="",txtAnswer="";
	/**
	 * Message codes sent by OLD_initData when the server answers with these two literal words; the
	 * handler shows a toast and finishes the screen for both.
	 */
	private static final int NO_RIGHT=18,ENVEN_NO_RIGHT=19;
	/**
	 * Class list parsed by OLD_initData and handed to the ChooserClassAdapter in OLD_chooseCls; it
	 * stays null until that request succeeds.
	 */
	private List<Class_Entity>classList=null;
	private List<String>classIdsList;
	
	private Random rm = new Random();
	// Album images waiting for upload ({id, section tag, path}): one upload runs at a time.
	private final List<String[]> albumQueue = new ArrayList<String[]>();
	/**
	 * Shared by every launch in this class; each case overwrites it before calling startActivity
	 * or startActivityForResult.
	 */
	private Intent intent=null;
	
	/**
	 * Sent as classid in every upload header and as classID in each addWithAttachHW request, so
	 * all attachments from this screen carry the same value.
	 */
	private String myClassID="hw";//我的班级
	
	private static final int CANCAL_PUBLISH_HW=26;//取消发布作业
	private static final int CANCAL_SUCCESS=27;//取消发布作业成功
	private static final int CANCAL_FALSE=28;//取消发布作业失败
	private static final int UPDATE_END_TIME=29;//更新提交截至时间
	
    private static final int PUBLISH_HW_SUCCESS=24;//发布作业成功    
	private static final int PUBLISH_HW_FALSE=25;//发布作业失败
	private static final int COMPRESS_ERROR = 13;
	private static final int MAX_ATTACH=4;//最大附件数量
				
	/**
	 * Camera photos are written under this directory, which takePhoto creates on demand.
	 */
	private String tempBasePath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/formats/";//临时根目录

	private String classIDs="";
	
	private String studentIDs="";
	/**
	 * Class and student ids chosen in ChsClsStdtActivity. They are handed back to that screen to
	 * preselect, and replaced with its result. chooseClass refuses to publish while both are
	 * empty.
	 */
	private List<String>slctClsList=null;
    private List<String>slctStuList=null;
	
	/**
	 * Comma-joined attachment ids rebuilt from the three section lists on every publish, for
	 * example ids a, b and c give "a,b,c" and an empty list gives "".
	 */
	private String contentIDs="",methodIDs="",answerIDs="";
	/**
	 * Same joins as the publish ids, rebuilt in cancelPublishHW so that the cancel request names
	 * every attachment still in the lists.
	 */
	private String ccontentIDs="",cmethodIDs="",canswerIDs="";
	/**
	 * Stays empty until the time screen returns "success"; chooseClass stops at this check before
	 * any request is made.
	 */
	private String endAswTime="";
	private static final int UPLOAD_ATTACH_REQUEST = 5; // 上传作业附件请求码
	public static final int RESULT_CODE = 200; // 上传附件返回码
	
	private Dialog noticeDialog;
	private AlertDialog chooseClassDialog;
	
	private HwAttachAdapter contentAdapter=null;
	private List<HomeWorkAttach_Entity> contentList=null;
	private HwAttachAdapter methodAdapter=null;
	private List<HomeWorkAttach_Entity> methodList=null;
	private HwAttachAdapter answerAdapter=null;	
	private List<HomeWorkAttach_Entity> answerList=null;
	
    /**
     * Section keys used as list selectors throughout, as the typeName of addWithAttachHW and as
     * the mTag of a delete request.
     */
    private static final String ANSWER_TAG="answer",METHOD_TAG="method",CONTENT_TAG="content";
    /**
     * Intent extra key that carries the section key to the camera, album and recorder screens; the
     * album and recorder results return it under the same key.
     */
    public static final String TYPE_TAG="type_tag";
	private GetUserInfo userInfo = null;
	
	/**
	 * Section of the last picture button pressed. The camera result reads it because, unlike the
	 * other results, that branch takes no section from the returned intent.
	 */
	private String TEMP_TAG="";
	
	/**
	 * Order matters: the selection lists exist before any click can pass them on, and userInfo is
	 * set before getUpLoadPort reads it. InitUI must find the grids before the three init methods
	 * attach adapters to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_add_my_home_work);
		ExitApplication.getInstance().addActivity(this);
		slctClsList=new ArrayList<String>();
		slctStuList=new ArrayList<String>();
		this.userInfo = new GetUserInfo(this);
		logService = new UploadLogService(this);
		InitUI();
		getUpLoadPort();
		initContentData();
		initMethodData();
		initAnswerData();
	}
	
	
	/**
	 * Looks up every view, points all buttons at onClick and the text fields at onTouch, and
	 * builds the two full-screen popups from their own layouts.
	 */
	private void InitUI(){
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		btnBack=(Button) findViewById(R.id.btnBack);
		btnPublish=(Button) findViewById(R.id.btnPublish);
		
		btnSetStudent=(Button) findViewById(R.id.btnSetStudent);
		
		btnCTxt=(Button) findViewById(R.id.btnContentTxt);
		btnCPic=(Button) findViewById(R.id.btnContentPic);
		btnCAudio=(Button) findViewById(R.id.imgContentAudio);
		btnCVideo=(Button) findViewById(R.id.btnContentVideo);
		
		btnMTxt=(Button) findViewById(R.id.btnMethodTxt);
		btnMPic=(Button) findViewById(R.id.btnMethodPic);
		btnMAudio=(Button) findViewById(R.id.btnMethodAudio);
		btnMVideo=(Button) findViewById(R.id.btnMethodVideo);
		
		btnATxt=(Button) findViewById(R.id.btnAnswerTxt);
		btnAPic=(Button) findViewById(R.id.btnAnswerPic);
		btnAAudio=(Button) findViewById(R.id.btnAnswerAudio);
		btnAVideo=(Button) findViewById(R.id.btnAnswerVideo);
		btnSetEndDate=(Button) findViewById(R.id.btnSetEndDate);
		txtEndTime=(TextView) findViewById(R.id.txtEndTime);
		
		editTitle=(EditText) findViewById(R.id.editTitle);
		editContent=(EditText) findViewById(R.id.editContent);
		editMethod=(EditText) findViewById(R.id.editMethod);
		editAnswer=(EditText) findViewById(R.id.editAnswer);
		
		gridContent=(FullGridView) findViewById(R.id.gridViewContent);
		gridMethod=(FullGridView) findViewById(R.id.gridViewMethod);
		gridAnswer=(FullGridView) findViewById(R.id.gridViewAnswer);
		
		btnSetEndDate.setOnClickListener(this);
        btnSetStudent.setOnClickListener(this); 
        
        btnBack.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		
		btnCVideo.setOnClickListener(this);
		btnCTxt.setOnClickListener(this);
		btnCAudio.setOnClickListener(this);
		btnCPic.setOnClickListener(this);
		
		btnMVideo.setOnClickListener(this);
		btnMTxt.setOnClickListener(this);
		btnMAudio.setOnClickListener(this);
		btnMPic.setOnClickListener(this);
		
		btnAVideo.setOnClickListener(this);
		btnATxt.setOnClickListener(this);
		btnAAudio.setOnClickListener(this);
		btnAPic.setOnClickListener(this);
		
		editTitle.setOnTouchListener(this);
		editContent.setOnTouchListener(this);
		editMethod.setOnTouchListener(this);
		editAnswer.setOnTouchListener(this);
		
		inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_win_hw_choose_pic, null);
        btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
        btnOpenAlbum = (Button) view.findViewById(R.id.btnOpenAlbum);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnTakePhoto.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        btnOpenAlbum.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        btnCancel.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        popWin.setAnimationStyle(R.style.popup_animation);
        // A background is set on each popup; on older platform versions PopupWindow dismisses on
        // an outside touch only when it has one.
        popWin.setBackgroundDrawable(new BitmapDrawable(null,""));
        popWin.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        popWin.setFocusable(true);
        
        mInflater = LayoutInflater.from(this);
        View mView = mInflater.inflate(R.layout.pop_win_hw_manage_a, null);
        btnPopMshow = (Button) mView.findViewById(R.id.btnPopMshow);
        btnPopMdel=(Button) mView.findViewById(R.id.btnPopMdel);
        btnPopMcancel = (Button) mView.findViewById(R.id.btnPopMcancel);
       
        btnPopMshow.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        btnPopMdel.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        btnPopMcancel.setOnClickListener(Main_AddMyHomeWork_Activity.this);
        
        mPopWin = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        mPopWin.setAnimationStyle(R.style.popup_animation);
        mPopWin.setBackgroundDrawable(new BitmapDrawable(null,""));
        mPopWin.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        mPopWin.setFocusable(true);
	}
	
    /**
     * Fetches the classes this user teaches with the getTeachClassesInfo action; an empty reply,
     * NO_RIGHT or ENVEN_NO_RIGHT become handler messages, and anything else is parsed into
     * classList.
     */
    private void OLD_initData() {
        // 查询班级列表
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                	JSONObject ClientKey=new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));
                    ClientKey.put("mUserID",userInfo.getId());
                    ClientKey.put("userLoginName",userInfo.getLoginName());
                    ClientKey.put("mUserType", userInfo.getUserType());
                    
                    String classifyName="Children";
                    String action = "getTeachClassesInfo";  
                    String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception e) {
                    e.printStackTrace();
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
                        // The reply is compared as an exact string, so only these two words
                        // trigger the permission messages; any other non-empty text goes to the
                        // class parser.
                        if (result.equals("NO_RIGHT")) {
                            handler.sendEmptyMessage(NO_RIGHT);
                        } else if (result.equals("ENVEN_NO_RIGHT")) {
                            handler.sendEmptyMessage(ENVEN_NO_RIGHT);
                        } else {
                            classList = new ArrayList<Class_Entity>();
                            classList = ClassService.getClassListInfo(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    /**
     * Binds the content grid to contentList. A tap records the position, the section and the entry
     * so that the handler's play case and the view and delete buttons know which item and list to
     * use.
     */
    private void initContentData() {
        contentList = new ArrayList<HomeWorkAttach_Entity>();
        contentAdapter = new HwAttachAdapter(Main_AddMyHomeWork_Activity.this,contentList);
        gridContent.setAdapter(contentAdapter);
        gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
                        .getItemAtPosition(position);      
                contentPos=position;
                temp.getId();        
                mTag=CONTENT_TAG;
                mHomeWorkAttach=temp;
                mPopWin.showAtLocation(scrollView,
                        Gravity.BOTTOM, 0, 0);
                 
            }
        });
    }
    
    /**
     * Same wiring as the content grid, storing the tap in methodPos with METHOD_TAG.
     */
    private void initMethodData() {
        methodList = new ArrayList<HomeWorkAttach_Entity>();
        methodAdapter = new HwAttachAdapter(Main_AddMyHomeWork_Activity.this,methodList);
        gridMethod.setAdapter(methodAdapter);
        gridMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {  
                methodPos=position;
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
                        .getItemAtPosition(position);
                
                temp.getId();        
                mTag=METHOD_TAG;     
                mHomeWorkAttach=temp;
                mPopWin.showAtLocation(scrollView,
                        Gravity.BOTTOM, 0, 0);
            }
        });
    }
    /**
     * Same wiring as the content grid, storing the tap in answerPos with ANSWER_TAG.
     */
    private void initAnswerData() {
       
        answerList = new ArrayList<HomeWorkAttach_Entity>();
        answerAdapter = new HwAttachAdapter(Main_AddMyHomeWork_Activity.this,answerList);
        gridAnswer.setAdapter(answerAdapter);
        gridAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {  
                answerPos=position;
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
                        .getItemAtPosition(position);
                
                temp.getId();        
                mTag=ANSWER_TAG;
                mHomeWorkAttach=temp;
                mPopWin.showAtLocation(scrollView,
                        Gravity.BOTTOM, 0, 0);
            }
        });
    }

	
    
    
    /**
     * Every picture, audio and video button checks this first and only shows a toast when it is
     * false.
     */
    private boolean isHasSDCard(){
		return SDCardTools.ExistSDCard();
	}
    
    
	@Override
	public void onClick(View v) {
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
		case R.id.btnPublish:
			chooseClass();
			break;
		case R.id.btnSetEndDate:
			// The time screen answers under SET_TIME_REQUEST; only a result of "success" stores
			// endAswTime.
			intent=new Intent(Main_AddMyHomeWork_Activity.this, ChooseTimeActivity.class);			
		    startActivityForResult(intent, SET_TIME_REQUEST);
		    break;
		case R.id.btnSetStudent:
			// Passes the current class and student selections so the chooser can show them; the
			// result replaces both lists.
			intent=new Intent(Main_AddMyHomeWork_Activity.this, ChsClsStdtActivity.class);
			intent.putStringArrayListExtra("slct_cls", (ArrayList<String>) slctClsList);
			intent.putStringArrayListExtra("slct_stu", (ArrayList<String>) slctStuList);
			startActivityForResult(intent, SET_STUDENT_REQUEST);
		    break;
		case R.id.btnContentTxt://作业内容
			// Toggles the text field; isShown is also false when an ancestor is hidden, in which
			// case this makes the field visible.
			if (editContent.isShown()) {
				editContent.setVisibility(View.GONE);
			} else {
				editContent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnContentPic:
			// For example, with four entries in contentList the size check hits MAX_ATTACH and
			// only the toast shows; with three, the picture popup opens.
			if (isHasSDCard()) {
                if (contentList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    popWin.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                }
                // Set even when the limit toast showed, so the camera and album buttons always
                // follow the last picture button pressed.
                TEMP_TAG = CONTENT_TAG;
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.imgContentAudio:
			if (isHasSDCard()) {
                if (contentList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    // The recorder returns the section key in its result, so unlike pictures this
                    // path needs no TEMP_TAG.
                    recAudio(CONTENT_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnContentVideo:
			if (isHasSDCard()) {
                if (contentList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    recVideo(CONTENT_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnMethodTxt://作业要求
			if (editMethod.isShown()) {
				editMethod.setVisibility(View.GONE);
			} else {
				editMethod.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnMethodPic:
			if (isHasSDCard()) {
                if (methodList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    popWin.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                }
                TEMP_TAG = METHOD_TAG;
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnMethodAudio:
			if (isHasSDCard()) {
                if (methodList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    recAudio(METHOD_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnMethodVideo:
			if (isHasSDCard()) {
                if (methodList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    recVideo(METHOD_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnAnswerTxt://作业题目答案
			if (editAnswer.isShown()) {
				editAnswer.setVisibility(View.GONE);
			} else {
				editAnswer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnAnswerPic:
			if (isHasSDCard()) {
                if (answerList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    popWin.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                }
                TEMP_TAG = ANSWER_TAG;
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnAnswerAudio:
			if (isHasSDCard()) {
                if (answerList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    recAudio(ANSWER_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.btnAnswerVideo:
			if (isHasSDCard()) {
                if (answerList.size() >= MAX_ATTACH) {
                	Toast.makeText(Main_AddMyHomeWork_Activity.this, "最多只能添加" +  MAX_ATTACH + "个文件", Toast.LENGTH_SHORT).show();
					} else {
                    recVideo(ANSWER_TAG);
                }
            } else {
                Toast.makeText(Main_AddMyHomeWork_Activity.this,
                        "请确保SD卡可用，才能使用此功能！",
                        Toast.LENGTH_SHORT).show();
            }
			break;
		// Uses TEMP_TAG from the picture button that opened the popup; the result branch for
		// CAMERA_REQ reads the same field.
		case R.id.btnTakePhoto:
            Log.i("AAAA", "TEMP_TAG:" + TEMP_TAG);
            takePhoto(TEMP_TAG);
            break;
        case R.id.btnOpenAlbum:
            // Each section has its own album screen; with TEMP_TAG still empty, nothing is
            // launched.
            if (!TextUtils.isEmpty(TEMP_TAG)) {
                if (TEMP_TAG.equals(CONTENT_TAG)) {
                    intent = new Intent(this,AlbumCActivity.class);
                } else if (TEMP_TAG.equals(METHOD_TAG)) {
                    intent = new Intent(this, AlbumMActivity.class);
                } else if (TEMP_TAG.equals(ANSWER_TAG)) {
                    intent = new Intent(this, AlbumAActivity.class);
                }
                Log.i("AAAA", "TEMP_TAG:" + TEMP_TAG);
                intent.putExtra(TYPE_TAG, TEMP_TAG);
                startActivityForResult(intent,
                        ALBUM_REQ);
            }
            break;
        case R.id.btnCancel:
            if (popWin.isShowing()) {
                popWin.dismiss();
            }
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            }
            break;
        case R.id.btnPopMshow:
        	// Show and delete both act on mHomeWorkAttach, set by the last grid tap; delete asks
        	// for confirmation first.
        	if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            }
        	viewAttach(mHomeWorkAttach);
            break;
        // The management popup was already dismissed at the top of onClick, so the confirm dialog
        // appears on its own.
        case R.id.btnPopMdel:
        	delAttach(mHomeWorkAttach);
        	break;
        case R.id.btnPopMcancel:
        	if (popWin.isShowing()) {
                popWin.dismiss();
            }
            if (mPopWin.isShowing()) {
                mPopWin.dismiss();
            }
            break;
		default:
			break;
		}
	}
	
	/**
	 * peekDecorView returns null while the window has no decor yet, in which case there is no
	 * token to hide the keyboard for.
	 */
	private void hidekeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	
	/**
	 * Path handed to the camera for its output; the camera result adds this path to the section
	 * list and uploads it.
	 */
	private String mCameraFilePath = "";
	/**
	 * Request codes matched in onActivityResult; the camera needs RESULT_OK, while the album,
	 * recorders and other screens of this app answer with RESULT_CODE.
	 */
	private static final int CAMERA_REQ = 1;
	private static final int ALBUM_REQ = 2;
    private static final int REC_AUDIO_REQ = 3;
    private static final int REC_VIDEO_REQ = 4;
	
	/**
	 * Creates the photo directory, picks a fresh file name and asks the camera to write there
	 * through EXTRA_OUTPUT.
	 */
	private void takePhoto(String type) {
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoDir = new File(tempBasePath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The name is a string join, so millis 123456 and random 42 give tempBasePath plus
        // "12345642.jpg".
        mCameraFilePath = tempBasePath + System.currentTimeMillis()
                + rm.nextInt(1000) + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCameraFilePath)));
        intent.putExtra(TYPE_TAG, type);

        startActivityForResult(intent, CAMERA_REQ);
    }
	
	/**
	 * Opens the audio recorder with the section key; its result brings back the file path, the
	 * duration and the same key.
	 */
	private void recAudio(String type) {
        intent = new Intent(this, AudioRecordActivity.class);
        intent.putExtra(TYPE_TAG, type);
        startActivityForResult(intent, REC_AUDIO_REQ);
    }

    /**
     * Opens the video recorder with the section key; its result carries videoFilePath, timeCount
     * and the key.
     */
    private void recVideo(String type) {
        intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra(TYPE_TAG, type);
        startActivityForResult(intent, REC_VIDEO_REQ);
    }

	/************************************************************************
	 * 
	 *                上传文件
	 *************************************************************************
	 */

	/** Uploads the next album image waiting, if any. */
	private void upNextAlbumImg() {
		// Takes the oldest waiting image first, so album pictures upload in the order they were
		// returned; the call does nothing when the queue is empty.
		if (!albumQueue.isEmpty()) {
			String[] next = albumQueue.remove(0);
			upFile(next[0], "2", next[1], next[2], "");
		}
	}

	/**
	 * For an existing file, images (type "2") are compressed and the entry's path switched to the
	 * compressed copy before upload. Other types upload the file as it is. A missing file is
	 * dropped from its section and reported as IS_NOFILE.
	 */
	private void upFile(String tmpID, String tempHWType, String tag, String tempPath,
			String timeCount) {    
		File f = new File(tempPath);
		if (f.exists()) {
			if (tempHWType.equals("2")) {// 压缩照片后上传
								
				// This directory is created before compression; the compressed file itself comes
				// from ImgCompressTools and its compressDir.
				String comPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Record"
						+ "/" + "CompressImg";
				File comFilePath = new File(comPath);
				if (!comFilePath.exists()) {
					comFilePath.mkdirs();
				}				
				File upLoadFile =ImgCompressTools.scal(tempPath, ImgCompressTools.compressDir);
				
				// The entry's local path is replaced with the compressed file's path because
				// upDateDB and the UPLOAD_FALSE handler find the entry by the path of the file
				// actually sent.
				if (upLoadFile.exists()) {
					if (tag.equals(CONTENT_TAG)) {
						for (int i = 0; i < contentList.size(); i++) {
							String path = contentList.get(i).getLocalPath().trim();
							String fileId =contentList.get(i).getId();
							if (path.equals(tempPath)&&tmpID.equals(fileId)) {
								contentList.get(i).setLocalPath(upLoadFile.getAbsolutePath());
								break;
							}
						}
					}
					else if (tag.equals(METHOD_TAG)) {
						for (int i = 0; i < methodList.size(); i++) {
							String path = methodList.get(i).getLocalPath().trim();
							String fileId =methodList.get(i).getId();
							if (path.equals(tempPath)&&tmpID.equals(fileId)) {
								methodList.get(i).setLocalPath(upLoadFile.getAbsolutePath());
								break;
							}
						}
					}
					else if (tag.equals(ANSWER_TAG)) {
						for (int i = 0; i < answerList.size(); i++) {
							String path = answerList.get(i).getLocalPath().trim();
							// This branch matches on the path alone, so the first answer entry
							// with that path is updated.
							if (path.equals(tempPath)) {
								answerList.get(i).setLocalPath(upLoadFile.getAbsolutePath());
								break;
							}
						}
					}
					beginUpLoadFile(tmpID, upLoadFile, tag, timeCount);
				} else {
					// No upload starts here; the COMPRESS_ERROR handler moves the album queue on.
					handler.sendEmptyMessage(COMPRESS_ERROR);
				}
			} else {
				beginUpLoadFile(tmpID, f, tag, timeCount);
			}
		} else {
			// Only the first entry with a matching path is removed, and the adapter is refreshed
			// so the grid drops the tile.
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
			if (tag.equals(ANSWER_TAG)) {
				for (int i = 0; i < answerList.size(); i++) {
					String path = answerList.get(i).getLocalPath().trim();
					if (path.equals(tempPath)) {
						answerList.remove(answerList.get(i));
						answerAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			handler.sendEmptyMessage(IS_NOFILE);
		}

	}
	
	/**
	 * Views inside the progress dialog; each call to beginUpLoadFile inflates a new dialog and
	 * repoints these fields at it.
	 */
	private ProgressBar ald_pb;
    private TextView ald_txtPercentb, ald_curFile;
    
    private static final int IS_UPLOADING = 10;
    private static final int UPLOAD_SUCCESS = 11;
    private static final int UPLOAD_FALSE = 12;
    private static final int IS_NOFILE = 14;
    private static final int SAVE_SUCCESS=15 ;
    private static final int SAVE_FALSE=16;
    private static final int SERVER_ERROR = 17;
    private static final int START_UPlOAD = 20;
    private static final int UPlOAD_SERVER_ERROR = 21;
    /**
     * Stays 0 until getUpLoadPort parses a numeric reply; the socket in beginUpLoadFile connects
     * to this port.
     */
    private int UPloadServerPort;
	/**
	 * Shows a non-cancelable progress dialog, then a worker thread sends a header line, reads the
	 * server's resume position and streams the rest of the file. Progress, completion and failure
	 * reach the UI only through handler messages.
	 */
	private void beginUpLoadFile(final String tempID, final File uploadFile, final String tag,
			final String timeCount) {
	    
		// 正在上传
		
		View view = getLayoutInflater().inflate(
				R.layout.alertdialog_upload, null);
		ald_txtPercentb = (TextView) view.findViewById(R.id.ald_txtPercent);
        ald_curFile = (TextView) view.findViewById(R.id.ald_curFile);
        ald_pb = (ProgressBar) view.findViewById(R.id.ald_pb);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewBorderDialogTheme);
        builder.setView(view);
        builder.setTitle("文件上传");
        noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.getWindow();
        noticeDialog.show();
        
		
		// Socket and file work run off the main thread; every result goes back through handler
		// messages so views are changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				RandomAccessFile fileOutStream = null;
				try {
					// The bar counts bytes, so its maximum is the file length; the handler
					// compares progress with this maximum to detect completion.
					ald_pb.setMax((int) uploadFile.length());

					String fileName = URLTools.CreateNewName(uploadFile.getName());

					// Null when no earlier upload of this file left a binding; the header then
					// sends an empty sourceid.
					String souceid = logService.getBindId(uploadFile);
					
					// For example, a 2048-byte file with no binding sends Content-Length=2048, its
					// encoded name, classid=hw, the new name and an empty sourceid, ended by CRLF.
					String head = "Content-Length=" + uploadFile.length() + ";filename="
							+ URLTools.enCodeURL(uploadFile.getName()) + ";classid=" + myClassID + ";newname="
							+ fileName + ";sourceid=" + (souceid == null ? "" : souceid) + "\r\n";

					socket = new Socket(userInfo.getIPAddress(), UPloadServerPort);
					OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					PushbackInputStream inStream = new PushbackInputStream(
							socket.getInputStream());

					// The reply is split on semicolons and only the text after the first '=' in
					// each of the first two fields is used. A reply like x=7;y=1024 gives
					// responseid 7 and position 1024.
					String response = StreamTool.readLine(inStream);
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0].indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					

					// Only a first attempt saves the returned id, so a resumed upload keeps the
					// binding it started with.
					if (souceid == null) {
						logService.save(responseid, uploadFile);
					}
					// Reading starts at the server's position and the byte count starts there too.
					// A 2048-byte file resumed at 1024 sends one 1024-byte chunk and ends at 2048.
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					fileOutStream.seek(Integer.valueOf(position));
					byte[] buffer = new byte[1024];
					int len = -1;
					int length = Integer.valueOf(position);
                    // When the server already holds the whole file, the loop below reads nothing,
                    // so this single full-size message is what lets the handler finish and
                    // register the attachment.
                    if (length == uploadFile.length()) {
                        Message doneMsg = new Message();
                        doneMsg.getData().putInt("size", length);
                        doneMsg.getData().putString("type_tag", tag);
                        doneMsg.getData().putString("file_name", fileName);
                        doneMsg.getData().putString("class_id", myClassID);
                        doneMsg.getData().putString("time_count", timeCount);
                        doneMsg.getData().putString("file_path", uploadFile.getAbsolutePath());
                        doneMsg.getData().putString("temp_id", tempID);
                        doneMsg.what = IS_UPLOADING;
                        handler.sendMessage(doneMsg);
                    }
                    // One IS_UPLOADING message per chunk of at most 1024 bytes, each carrying
                    // everything upDateDB needs once the last one arrives.
                    while ((len = fileOutStream.read(buffer)) != -1) {
                    	outStream.write(buffer, 0, len);
                    	length += len;
                        Message msg = new Message();
                        msg.getData().putInt("size", length);
                        msg.getData().putString("type_tag", tag);
                        msg.getData().putString("file_name", fileName);
                        msg.getData().putString("class_id", myClassID);
                        msg.getData().putString("time_count", timeCount);
                        msg.getData().putString("file_path", uploadFile.getAbsolutePath());
                        msg.getData().putString("temp_id", tempID);
                        msg.what = IS_UPLOADING;
                        handler.sendMessage(msg);
                    }

					fileOutStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					// The binding is removed only after the whole file is sent, so a partial
					// upload can resume next time.
					if (length == uploadFile.length())
						logService.delete(uploadFile);

				} catch (Exception e) {
                    Message msg = new Message();
                    msg.getData().putString("file_tag", tag);
                    msg.getData().putString("file_path", uploadFile.getAbsolutePath());
                    msg.what = UPLOAD_FALSE;
                    handler.sendMessage(msg);
                    Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
					e.printStackTrace();
				} finally {
					// Closes the file and socket on every exit; the close calls here may repeat
					// those on the success path, and their errors are ignored.
					try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
					try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				}

			}
		}).start();

	}
	// 上传到数据库
		private void upDateDB(final String  temp_id,final String tag, final String currentPath,
				final String fileName, final String timeCount) {

			// Registers an uploaded file as an attachment. The background task finds the entry's
			// type id by its local path, then posts addWithAttachHW with the temporary id, section
			// and duration. Either reply moves the album queue on through SAVE_SUCCESS or
			// SAVE_FALSE.
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String result = "";
					try {
						// Stays empty if no entry in the section has this path, and is then sent
						// as an empty typeId.
						String tempTypeId="";
						if (tag.equals(CONTENT_TAG)) {
							for (int i = 0; i < contentList.size(); i++) {
								String tempPath=contentList.get(i).getLocalPath().trim();
								if (tempPath.equals(currentPath)) {
									contentList.get(i).getId().trim();
									tempTypeId=contentList.get(i).getTypeId().trim();
									break;
								}
							}
						}
						else if (tag.equals(METHOD_TAG)) {
							for (int i = 0; i < methodList.size(); i++) {
								String tempPath=methodList.get(i).getLocalPath().trim();
								if (tempPath.equals(currentPath)) {
									methodList.get(i).getId().trim();
									tempTypeId=methodList.get(i).getTypeId().trim();
									break;
								}
							}
						}
						else if (tag.equals(ANSWER_TAG)) {
							for (int i = 0; i < answerList.size(); i++) {
								String tempPath=answerList.get(i).getLocalPath().trim();
								if (tempPath.equals(currentPath)) {
									answerList.get(i).getId().trim();
									tempTypeId=answerList.get(i).getTypeId().trim();
									break;
								}
							}
						}
						
						JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));
						ClientKey.put("userId",userInfo.getId());
						ClientKey.put("loginName",userInfo.getLoginName());
						ClientKey.put("userName", userInfo.getName());
						ClientKey.put("attachId",temp_id);
						ClientKey.put("classID", myClassID);
						ClientKey.put("fileName", fileName);						
						ClientKey.put("typeName", tag);
						ClientKey.put("typeId", tempTypeId);
						ClientKey.put("timeCount", timeCount);
						
						String classifyName="Children";
	                	String action = "addWithAttachHW";  
	                	String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
	                	result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);     
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("EEEE", "up result:" + result);
					try {
						// Only the exact reply "success" counts as saved; an empty or any other
						// reply gives SAVE_FALSE.
						if (!TextUtils.isEmpty(result)) {
							if (result.equals("success")) {								
								handler.sendEmptyMessage(SAVE_SUCCESS);
							}
							else {
								handler.sendEmptyMessage(SAVE_FALSE);
							}
							
						} else {
							handler.sendEmptyMessage(SAVE_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
	
		
		/********
	     * 
	     * 操作附件
	     * 
	     ********/
		private static final int DEL_SUCCESS=22;//删除作业附件成功
		private static final int DEL_FALSE=23;//删除作业附件失败
		
		/**
		 * The attachment last tapped in any grid; the show and delete buttons act on it.
		 */
		private HomeWorkAttach_Entity mHomeWorkAttach=null;
		private String mTag="";
		/**
		 * Last tapped index per section; they are not shifted when entries are removed, so
		 * STOP_PLAY checks each against the list size before use.
		 */
		private int contentPos=0,methodPos=0,answerPos=0;
		
		/**
		 * Asks for confirmation; only the positive button sends the delete request, and the entry
		 * leaves its list when the handler gets DEL_SUCCESS.
		 */
		private void delAttach(final HomeWorkAttach_Entity tempAttach) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("删除提示");
	        builder.setMessage("确定删除吗？");
	        builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        ConfigdelAttach(tempAttach);
	                    }
	                }).setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        Dialog noticeDialog = builder.create();
	        noticeDialog.show();
	    }
		
		/**
		 * The delete request carries the section of the last tapped item, read when it starts. The
		 * handler removes this attachment from that section's list only after the reply is "success".
		 */
		private void ConfigdelAttach(final HomeWorkAttach_Entity tempAttach) {
			final String tempID=tempAttach.getId();
			final String tempTag=mTag;
	        new AsyncTask<String, Integer, String>() {
	            @Override
	            protected String doInBackground(String... params) {
	                String result = "";
	                try {
	                	String loginName = userInfo.getLoginName();				
	    				String userID = userInfo.getId();				
	    				String userType = userInfo.getUserType();
	    				

	                    JSONObject clientKey = new JSONObject();                    
	                    clientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));
	                    clientKey.put("userId", userID);
	                    clientKey.put("loginName", loginName);
	                    clientKey.put("userType", userType);
	                    clientKey.put("mTag", tempTag);
	                    clientKey.put("attachID",tempID);
	                    
	                    String classifyName="Children";
	                    String action="delAttachHW";
	                    String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
						result = NetUtils.PostDataToServer(requestUrl, action, clientKey, classifyName);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return result;
	            }

	            @Override
	            protected void onPostExecute(String result) {
	                super.onPostExecute(result);
	                try {
	                    if (result.equals("success")) {
	                        Message delMsg = handler.obtainMessage(DEL_SUCCESS, tempAttach);
	                        delMsg.getData().putString("del_tag", tempTag);
	                        handler.sendMessage(delMsg);
	                    } else {
	                        handler.sendEmptyMessage(DEL_FALSE);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }.execute();
	    }
		
		private static final int PLAY_AUDIO=35;
		private static final int REFRESH_CONTENT=36;
		private static final int REFRESH_METHOD=37;
		private static final int REFRESH_ANSWER=38;
		private static final int LOAD_CONTECT_AUDIO=31;
		private static final int LOAD_METHOD_AUDIO=32;
		private static final int STOP_PLAY=34;
		private static final int LOAD_ANSWER_AUDIO=33;
		
		private MediaPlayer mPlayer = null;
		private String mp3URL = "";
		
		/**
		 * Chooses a viewer by type id: "2" opens the picture screen, "3" opens the video preview
		 * and "4" plays audio in place. Any other type does nothing.
		 */
		private void viewAttach(HomeWorkAttach_Entity tempAttach) {
		    String aType = tempAttach.getTypeId();
		    if (aType.equals("2")) {
		        intent = new Intent(this, ViewHWPicture.class);
		        intent.putExtra("localImgList", tempAttach.getLocalPath().trim());
                startActivity(intent);
		    } else if (aType.equals("3")) {
		        intent = new Intent(this, VideoPreviewActivity.class);
		        intent.putExtra("video_url", tempAttach.getLocalPath());
		        startActivity(intent);
		    } else if (aType.equals("4")) {
		        if (popWin.isShowing()) {
		            popWin.dismiss();
		        }
		        if (mPopWin.isShowing()) {
		            mPopWin.dismiss();
		        }
		        
		        // The audio path must be non-empty, contain a dot and pass
		        // MediaUtils.isAudioCanPlay; otherwise a toast explains why nothing plays.
		        mp3URL = tempAttach.getLocalPath().trim();
		       
                if (TextUtils.isEmpty(mp3URL)) {
                    Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
                } else {
                    if (mp3URL.contains(".")) {
                        if (MediaUtils.isAudioCanPlay(mp3URL)) {
                            // PLAY_AUDIO reads mTag and the section's stored position rather than
                            // this entry, which is the same item when it came from a grid tap.
                            handler.sendEmptyMessage(PLAY_AUDIO);
                        } else {
                            Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
                    }
                }
		    }
		}
		
		
		/**
		 * Reads and trims the four text fields into the fields the publish request sends. It then
		 * checks title, end time and recipients in that order, stopping at the first failure with
		 * a toast.
		 */
		private void chooseClass() {
		    classIdsList = new ArrayList<String>();
		   
		    txtTitle = editTitle.getText().toString().trim();
            txtContent = editContent.getText().toString().trim();
            txtMethod = editMethod.getText().toString().trim();
            txtAnswer = editAnswer.getText().toString().trim();
            if (TextUtils.isEmpty(txtTitle)) {
				Toast.makeText(Main_AddMyHomeWork_Activity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(endAswTime) ) {
				Toast.makeText(Main_AddMyHomeWork_Activity.this, "请设置作业提交截至时间！", 
						Toast.LENGTH_SHORT).show();				
				return;
			}			
			// One non-empty list is enough; for example no classes and one student passes.
			if (slctClsList.size()==0&&slctStuList.size()==0) {
				Toast.makeText(Main_AddMyHomeWork_Activity.this, "请设置接收学生或班级！", 
						Toast.LENGTH_SHORT).show();				
				return;
			}						
			PubishHomeWork();	
		}
		
		/**
		 * 选择班级
		 */
		private void OLD_chooseCls() {
		    // Builds a class chooser over classList. The adapter's callback keeps classIdsList in
		    // step with the ticks, and confirm needs at least one class before
		    // OLD_beginPubishHomeWork runs.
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
		                
		                OLD_beginPubishHomeWork();		                    		                    
		            } else {
		                Toast.makeText(Main_AddMyHomeWork_Activity.this, "至少选择一个班级",
		                        Toast.LENGTH_SHORT).show();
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
		            Main_AddMyHomeWork_Activity.this, classList);
		    dialogAdapter
		            .setSelectedCallBack(new ChooserClassAdapter.SelectedCallBack() {

		                @Override
		                public void onSelect(List<String> listIds) {
		                    classIdsList = listIds;
		                }
		            });
		    popListView.setAdapter(dialogAdapter);
		    AlertDialog.Builder builder = new AlertDialog.Builder(
		            Main_AddMyHomeWork_Activity.this);
		    builder.setView(view);
		    builder.setTitle("选择班级");
		    builder.setCancelable(false);
		    chooseClassDialog = builder.create();
		    chooseClassDialog.show();
		}
		
		/**
		 * Collects the ids of every attachment still listed and posts cancelPublishHomeWork. The
		 * reply is only logged through CANCAL_SUCCESS or CANCAL_FALSE, and the screen is already
		 * finishing when it arrives.
		 */
		private void cancelPublishHW(){
		    
		    ccontentIDs = "";
		    cmethodIDs = "";
		    canswerIDs = "";
			// The last element gets no trailing comma: ids 11, 12 give "11,12", one id gives "11",
			// and an empty list leaves "".
			for (int i = 0; i < contentList.size(); i++) {
				if (i==contentList.size()-1) {
					ccontentIDs += contentList.get(i).getId();
				}else {
					ccontentIDs += contentList.get(i).getId() + ",";
				}				
			}
			for (int i = 0; i < methodList.size(); i++) {
				if (i==methodList.size()-1) {
					cmethodIDs += methodList.get(i).getId();
				}else {
					cmethodIDs += methodList.get(i).getId() + ",";
				}				
			}		
			for (int i = 0; i < answerList.size(); i++) {
				if (i==answerList.size()-1) {
					canswerIDs += answerList.get(i).getId();
				}else {
					canswerIDs += answerList.get(i).getId() + ",";
				}				
			}
			
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String result = "";
					try {										
						JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));						
						ClientKey.put("userId",userInfo.getId());								
						ClientKey.put("loginName",userInfo.getLoginName());
						ClientKey.put("userType",userInfo.getUserType());
						
						ClientKey.put("ccontentIDs", ccontentIDs);
						ClientKey.put("cmethodIDs", cmethodIDs);
						ClientKey.put("canswerIDs", canswerIDs);						
												
						String classifyName="Children";
	                	String action = "cancelPublishHomeWork";  
	                	String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
	                	result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);     
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					try {
						// A reply counts as success when it is non-empty and does not contain
						// "False" anywhere.
						if (!TextUtils.isEmpty(result)&&!result.contains("False")) {							
							handler.sendEmptyMessage(CANCAL_SUCCESS);
						} else {
							handler.sendEmptyMessage(CANCAL_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
		
		/**
		 * Joins the section, class and student ids with commas and posts PublishHwAction with the
		 * text fields and endAswTime. The AsyncTask reads those fields at run time, after
		 * chooseClass has filled them.
		 */
		private void PubishHomeWork(){
			contentIDs = "";
			methodIDs = "";
			answerIDs = "";
			for (int i = 0; i < contentList.size(); i++) {
				if (i==contentList.size()-1) {
					contentIDs += contentList.get(i).getId();
				}else {
					contentIDs += contentList.get(i).getId() + ",";
				}				
			}
			for (int i = 0; i < methodList.size(); i++) {
				if (i==methodList.size()-1) {
					methodIDs += methodList.get(i).getId();
				}else {
					methodIDs += methodList.get(i).getId() + ",";
				}				
			}		
			for (int i = 0; i < answerList.size(); i++) {
				if (i==answerList.size()-1) {
					answerIDs += answerList.get(i).getId();
				}else {
					answerIDs += answerList.get(i).getId() + ",";
				}				
			}
			// 班级对象
			classIDs="";
			studentIDs="";
			// Class and student ids come from the chooser screen's result; for example classes c1
			// and c2 give "c1,c2".
			for (int i = 0; i < slctClsList.size(); i++) {
				if (i==slctClsList.size()-1) {
					classIDs += slctClsList.get(i);
				}else {
					classIDs += slctClsList.get(i) + ",";
				}				
			}
			for (int i = 0; i < slctStuList.size(); i++) {
				if (i==slctStuList.size()-1) {
					studentIDs += slctStuList.get(i);
				}else {
					studentIDs += slctStuList.get(i) + ",";
				}				
			}
			
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String result = "";
					try {										
						JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));						
						ClientKey.put("userId",userInfo.getId());								
						ClientKey.put("loginName",userInfo.getLoginName());
						ClientKey.put("userName",userInfo.getName());
						ClientKey.put("userType",userInfo.getUserType());
						
						ClientKey.put("txtTitle", txtTitle);
						ClientKey.put("txtContent", txtContent);
						ClientKey.put("txtMethod", txtMethod);
						ClientKey.put("txtAnswer", txtAnswer);						
						ClientKey.put("classIDs", classIDs);	
						ClientKey.put("studentIDs", studentIDs);						
						ClientKey.put("contentIDs", contentIDs);
						ClientKey.put("methodIDs", methodIDs);
						ClientKey.put("answerIDs", answerIDs);																
						ClientKey.put("endAswTime", endAswTime);
						
						
						String classifyName="Children";
	                	String action = "PublishHwAction";  
	                	String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
	                	result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);     
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("EEEE", result);
					try {
						// Any non-empty response without "False" counts as published. Success
						// closes the screen through finishThisActivity.
						if (!TextUtils.isEmpty(result) && !result.contains("False")) {							
							handler.sendEmptyMessage(PUBLISH_HW_SUCCESS);
						} else {
							handler.sendEmptyMessage(PUBLISH_HW_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
		
		/**
		 * Publishes to the class ids picked in OLD_chooseCls with AddNewHwAction, joining ids
		 * exactly as PubishHomeWork does but sending no student ids.
		 */
		private void OLD_beginPubishHomeWork(){
			classIDs = "";
			contentIDs = "";
			methodIDs = "";
			answerIDs = "";
			for (int i = 0; i < classIdsList.size(); i++) {
				if (i==classIdsList.size()-1) {
					classIDs += classIdsList.get(i);
				}else {
					classIDs += classIdsList.get(i) + ",";
				}				
			}
			for (int i = 0; i < contentList.size(); i++) {
				if (i==contentList.size()-1) {
					contentIDs += contentList.get(i).getId();
				}else {
					contentIDs += contentList.get(i).getId() + ",";
				}				
			}
			for (int i = 0; i < methodList.size(); i++) {
				if (i==methodList.size()-1) {
					methodIDs += methodList.get(i).getId();
				}else {
					methodIDs += methodList.get(i).getId() + ",";
				}				
			}		
			for (int i = 0; i < answerList.size(); i++) {
				if (i==answerList.size()-1) {
					answerIDs += answerList.get(i).getId();
				}else {
					answerIDs += answerList.get(i).getId() + ",";
				}				
			}
			
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String result = "";
					try {										
						JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));						
						ClientKey.put("userId",userInfo.getId());								
						ClientKey.put("loginName",userInfo.getLoginName());
						ClientKey.put("userName",userInfo.getName());
						ClientKey.put("userType",userInfo.getUserType());
						
						ClientKey.put("txtTitle", txtTitle);
						ClientKey.put("txtContent", txtContent);
						ClientKey.put("txtMethod", txtMethod);
						ClientKey.put("txtAnswer", txtAnswer);						
						ClientKey.put("classIDs", classIDs);						
						ClientKey.put("contentIDs", contentIDs);
						ClientKey.put("methodIDs", methodIDs);
						ClientKey.put("answerIDs", answerIDs);																
						ClientKey.put("endAswTime", endAswTime);
						
						
						String classifyName="Children";
	                	String action = "AddNewHwAction";  
	                	String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
	                	result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);     
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("EEEE", result);
					try {
						if (!result.contains("False")) {							
							handler.sendEmptyMessage(PUBLISH_HW_SUCCESS);
						} else {
							handler.sendEmptyMessage(PUBLISH_HW_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
		
		/**
		 * Created on the main thread, so every case runs on the main thread and may change views
		 * and lists. Worker threads and task callbacks reach the UI through this handler.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                
                // Marks the tapped entry of the section in mTag as playing, refreshes that grid,
                // and plays its local path.
                case PLAY_AUDIO:
                    String audioPath = "";
                    if (mTag.equals(CONTENT_TAG)) {
                        audioPath = contentList.get(contentPos).getLocalPath();
                        contentList.get(contentPos).setPlaying(true);
                        contentAdapter.notifyDataSetChanged();
                    } else if (mTag.equals(METHOD_TAG)) {
                        audioPath = methodList.get(methodPos).getLocalPath();
                        methodList.get(methodPos).setPlaying(true);
                        methodAdapter.notifyDataSetChanged();
                    } else if (mTag.equals(ANSWER_TAG)) {
                        audioPath = answerList.get(answerPos).getLocalPath();
                        answerList.get(answerPos).setPlaying(true);
                        answerAdapter.notifyDataSetChanged();
                    }
                    playRecord(audioPath);
                    break;
                case REFRESH_CONTENT:
                    contentAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_METHOD:
                    methodAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_ANSWER:
                    answerAdapter.notifyDataSetChanged();
                    break;
                // Each LOAD case clears the playing flag in the other two sections before marking
                // an entry of its own section and playing it.
                case LOAD_CONTECT_AUDIO:
                    for (int i = 0; i < methodList.size(); i++) {
                        methodList.get(i).setPlaying(false);
                    }
                    methodAdapter.notifyDataSetChanged();
                    for (int i = 0; i < answerList.size(); i++) {
                        answerList.get(i).setPlaying(false);
                    }
                    answerAdapter.notifyDataSetChanged();
                    contentList.get(contentPos).setPlaying(true);
                    contentAdapter.notifyDataSetChanged();
                    playRecord(contentList.get(contentPos).getLocalPath());
                    break;
                case LOAD_METHOD_AUDIO:
                    for (int i = 0; i < contentList.size(); i++) {
                        contentList.get(i).setPlaying(false);
                    }
                    contentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < answerList.size(); i++) {
                        answerList.get(i).setPlaying(false);
                    }
                    answerAdapter.notifyDataSetChanged();
                    methodList.get(methodPos).setPlaying(true);
                    methodAdapter.notifyDataSetChanged();
                    playRecord(methodList.get(contentPos).getLocalPath());
                    break;
                case LOAD_ANSWER_AUDIO:
                    for (int i = 0; i < contentList.size(); i++) {
                        contentList.get(i).setPlaying(false);
                    }
                    contentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < methodList.size(); i++) {
                        methodList.get(i).setPlaying(false);
                    }
                    methodAdapter.notifyDataSetChanged();
                    answerList.get(answerPos).setPlaying(true);
                    answerAdapter.notifyDataSetChanged();
                    playRecord(answerList.get(contentPos).getLocalPath());
                    break;
                // Clears the flag at each section's stored position only while that index is still
                // inside its list, then releases the player.
                case STOP_PLAY:
                    if (contentList.size() > contentPos) {
                        contentList.get(contentPos).setPlaying(false);
                        contentAdapter.notifyDataSetChanged();
                    }
                    if (methodList.size() > methodPos) {
                        methodList.get(methodPos).setPlaying(false);
                        methodAdapter.notifyDataSetChanged();
                    }
                    if (answerList.size() > answerPos) {
                        answerList.get(answerPos).setPlaying(false);
                        answerAdapter.notifyDataSetChanged();
                    }
                    stopPlay();
                    break;
                // A successful publish closes the screen through finishThisActivity, which also
                // sets the result for the caller.
                case PUBLISH_HW_SUCCESS:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "发布成功！",
                            Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    break;
                case PUBLISH_HW_FALSE:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "发布失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                // The cancel reply needs no user feedback, as the screen has already closed.
                case CANCAL_SUCCESS:
                    Log.i("BBBB", "CANCAL_SUCCESS");
                    break;
                case CANCAL_FALSE:
                    Log.i("BBBB", "CANCAL_FALSE");
                    break;
                // The deleted entry carried in the message is removed from the list of the section
                // it was deleted from. contains() guards against the entry having been
                // removed already.
                case DEL_SUCCESS:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "删除成功！",
                    Toast.LENGTH_SHORT).show();
                    String delTag = msg.getData().getString("del_tag");
                    HomeWorkAttach_Entity delItem = (HomeWorkAttach_Entity) msg.obj;
                    if (delTag.equals(CONTENT_TAG)) {
                        if (contentList.contains(delItem)) {
                            contentList.remove(delItem);
                            contentAdapter.notifyDataSetChanged();
                        }
                    } else if (delTag.equals(METHOD_TAG)) {
                        if (methodList.contains(delItem)) {
                            methodList.remove(delItem);
                            methodAdapter.notifyDataSetChanged();
                        }
                    } else if (delTag.equals(ANSWER_TAG)) {
                        if (answerList.contains(delItem)) {
                            answerList.remove(delItem);
                            answerAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case DEL_FALSE:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "删除失败！",
                    Toast.LENGTH_SHORT).show();
                    break;
                // No file was sent, so the queue must be moved on here or the remaining album
                // images would never upload.
                case COMPRESS_ERROR:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "压缩失败！",
                    Toast.LENGTH_SHORT).show();
                    upNextAlbumImg();
                    break;
                case IS_NOFILE:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "无效文件！",
                    Toast.LENGTH_SHORT).show();
                    upNextAlbumImg();
                    break;
                // Runs once per chunk. Reaching the maximum closes the dialog and starts upDateDB,
                // which is the only path to SAVE_SUCCESS or SAVE_FALSE for a sent file.
                case IS_UPLOADING:
                    // 更新进度
                    String tag = msg.getData().getString("type_tag");
                    int length = msg.getData().getInt("size");
                    String currentPath = msg.getData().getString("file_path");
                    String fileName = msg.getData().getString("file_name");
                    String timeCount = msg.getData().getString("time_count");
                    String temp_id = msg.getData().getString("temp_id");
                    ald_pb.setProgress(length);
                    // For example, progress 512 of a 2048 maximum gives 0.25 and shows 25 %; 2047
                    // of 2048 truncates to 99.
                    float num = (float) ald_pb.getProgress() / ald_pb.getMax();
                    int result = (int) (num * 100);
                    ald_txtPercentb.setText("已完成： " + result + " %");
                    ald_curFile.setText("" + tag);
                    if (ald_pb.getProgress() == ald_pb.getMax()) {
                        if (noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                       upDateDB(temp_id,tag, currentPath, fileName, timeCount);
                    }
                    break;
                case UPLOAD_SUCCESS:
                    if (noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                    break;
                // Drops the entry whose path equals the path that failed to upload. For images
                // that is the compressed path written into the entry by upFile, so the match still
                // holds.
                case UPLOAD_FALSE:
                	if (noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                	Toast.makeText(Main_AddMyHomeWork_Activity.this,"上传失败",Toast.LENGTH_SHORT).show();
                	String utype=msg.getData().getString("file_tag");
                	String cpath=msg.getData().getString("file_path");
                	if (utype.equals(CONTENT_TAG)) {
						for (int i = 0; i < contentList.size(); i++) {
							String tempPath=contentList.get(i).getLocalPath().trim();
							if (cpath.equals(tempPath)) {
								contentList.remove(contentList.get(i));
								contentAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				if (utype.equals(METHOD_TAG)) {
					for (int i = 0; i < methodList.size(); i++) {
						String tempPath=methodList.get(i).getLocalPath().trim();
						if (cpath.equals(tempPath)) {
							methodList.remove(methodList.get(i));
							methodAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				
				if (utype.equals(ANSWER_TAG)) {
					for (int i = 0; i < answerList.size(); i++) {
						String tempPath=answerList.get(i).getLocalPath().trim();
						if (cpath.equals(tempPath)) {
							answerList.remove(answerList.get(i));
							answerAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
					upNextAlbumImg();
                	break;
                // endAswTime was set from the time screen's result just before this message.
                case UPDATE_END_TIME://更新提交截至时间
                	txtEndTime.setText("截止提交时间："+endAswTime);
                	break;
                // Both outcomes of the save request move on to the next queued album image.
                case SAVE_SUCCESS:
                	Toast.makeText(Main_AddMyHomeWork_Activity.this,"数据保存完毕！",Toast.LENGTH_SHORT).show();
                	upNextAlbumImg();
                	break;
                case SAVE_FALSE:
                	Toast.makeText(Main_AddMyHomeWork_Activity.this,"数据保存失败！",Toast.LENGTH_SHORT).show();
                	upNextAlbumImg();
                	break;
                case SERVER_ERROR:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "服务器错误！",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Both permission replies close the screen, since OLD_initData could not get a
                // class list for this user.
                case NO_RIGHT:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this, "对不起！你无该权限！",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ENVEN_NO_RIGHT:
                    Toast.makeText(Main_AddMyHomeWork_Activity.this,
                            "未指定所教班级，请与管理员联系！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // 上传服务器正常
                case START_UPlOAD:
                    Log.i("AAAA",
                            "上传服务器正常UPloadServerPort："+ UPloadServerPort);
                    break;
                case UPlOAD_SERVER_ERROR:
                    Log.i("AAAA", "上传服务器错误！");
                    break;
                default:
                    break;
                }
                
                // Returning false lets the Handler's own handleMessage run too.
                return false;
            }

           
        });
		@Override
		protected void onRestart() {
			super.onRestart();
		};
		
		@Override
		protected void onResume() {
			super.onResume();
			
		};


		/**
		 * Adds each returned file to the section it belongs to, refreshes that grid and starts its
		 * upload; the other results store the end time or recipients, or close the screen.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// The temporary id is a string join, not a sum: millis followed by a random number
			// from 0 to 999. For example, millis 123456 and random 42 give "12345642", and random
			// 7 gives "1234567". Album images add their index to it.
			String tempId=""+System.currentTimeMillis()+rm.nextInt(1000);
			// The camera result carries no section, so TEMP_TAG from the picture button decides
			// the list and mCameraFilePath gives the file.
			if (requestCode == CAMERA_REQ && resultCode == Activity.RESULT_OK) {
				if (TEMP_TAG.equals(CONTENT_TAG)) {
                    contentList.add(new HomeWorkAttach_Entity(tempId, "2", "图片附件", mCameraFilePath, "", false,false));                    
                    handler.sendEmptyMessage(REFRESH_CONTENT);
                    upFile(tempId,"2", CONTENT_TAG, mCameraFilePath, "");
				} else if (TEMP_TAG.equals(METHOD_TAG)) {
					methodList.add(new HomeWorkAttach_Entity(tempId, "2", "图片附件", mCameraFilePath, "", false,false));
				    handler.sendEmptyMessage(REFRESH_METHOD);
					upFile(tempId,"2", METHOD_TAG, mCameraFilePath, "");
				} else if (TEMP_TAG.equals(ANSWER_TAG)) {
					answerList.add(new HomeWorkAttach_Entity(tempId, "2", "图片附件", mCameraFilePath, "", false,false));
					handler.sendEmptyMessage(REFRESH_ANSWER);
					upFile(tempId,"2", ANSWER_TAG, mCameraFilePath, "");
				}
			} else if (requestCode == ALBUM_REQ && resultCode == RESULT_CODE) {
				// The album screen returns paths under imgPathList and its section under TYPE_TAG.
				// Each path gets an entry and a queued upload, and a single call to upNextAlbumImg
				// starts the queue.
				Bundle bundle = data.getExtras();
                ArrayList<String> tempPath = bundle.getStringArrayList("imgPathList");
                String typeId = bundle.getString(Main_AddMyHomeWork_Activity.TYPE_TAG);
                if (typeId.equals(CONTENT_TAG)) {
                    if (tempPath.size() > 0) {
                        for (int i = 0; i < tempPath.size(); i++) {
                            // The index is appended as text, so base "12345642" gives "123456420",
                            // "123456421" and so on, one distinct id per image in the batch.
                            contentList.add(new HomeWorkAttach_Entity(tempId + i, "2", "图片附件",
                                    tempPath.get(i).trim(), "", false,false));
                            albumQueue.add(new String[] {tempId + i, CONTENT_TAG, tempPath.get(i).trim()});
                        }
                    }
                    handler.sendEmptyMessage(REFRESH_CONTENT);
                    upNextAlbumImg();
                } else if (typeId.equals(METHOD_TAG)) {
                    if (tempPath.size() > 0) {
                        for (int i = 0; i < tempPath.size(); i++) {
                            methodList.add(new HomeWorkAttach_Entity(tempId + i, "2", "图片附件",
                                    tempPath.get(i).trim(), "", false,false));
                            albumQueue.add(new String[] {tempId + i, METHOD_TAG, tempPath.get(i).trim()});
                        }
                    }
                    handler.sendEmptyMessage(REFRESH_METHOD);
                    upNextAlbumImg();
                } else if (typeId.equals(ANSWER_TAG)) {
                    if (tempPath.size() > 0) {
                        for (int i = 0; i < tempPath.size(); i++) {
                            answerList.add(new HomeWorkAttach_Entity(tempId + i, "2", "图片附件",
                                    tempPath.get(i).trim(), "", false,false));
                            albumQueue.add(new String[] {tempId + i, ANSWER_TAG, tempPath.get(i).trim()});
                        }
                    }
                    handler.sendEmptyMessage(REFRESH_ANSWER);
                    upNextAlbumImg();
                }
			} else if (requestCode == REC_AUDIO_REQ && resultCode == RESULT_CODE) {
			    // Audio entries get type "4" and keep the recorder's timeCount, which also goes
			    // into the upload messages and the save request.
			    Bundle bundle = data.getExtras();
                String timeCount = bundle.getString("timeCount");
                String recFilePath = bundle.getString("recFilePath");
                String typeId = bundle.getString(Main_AddMyHomeWork_Activity.TYPE_TAG);
                if (typeId.equals(CONTENT_TAG)) {
                    contentList.add(new HomeWorkAttach_Entity(tempId, "4", "语音附件",
                            recFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_CONTENT);
                    upFile(tempId,"4", CONTENT_TAG, recFilePath, timeCount);
                } else if (typeId.equals(METHOD_TAG)) {
                    methodList.add(new HomeWorkAttach_Entity(tempId, "4", "语音附件",
                            recFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_METHOD);
                    upFile(tempId,"4", METHOD_TAG, recFilePath, timeCount);
                } else if (typeId.equals(ANSWER_TAG)) {
                    answerList.add(new HomeWorkAttach_Entity(tempId, "4", "语音附件",
                            recFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_ANSWER);
                    upFile(tempId,"4",ANSWER_TAG, recFilePath, timeCount);
                }
			} else if (requestCode == REC_VIDEO_REQ && resultCode == RESULT_CODE) {
			    // Video entries get type "3" and are uploaded as they are, without compression.
			    Bundle bundle = data.getExtras();
                String timeCount = bundle.getString("timeCount");
                String videoFilePath = bundle.getString("videoFilePath");
                String typeId = bundle.getString(Main_AddMyHomeWork_Activity.TYPE_TAG);
                if (typeId.equals(CONTENT_TAG)) {
                    contentList.add(new HomeWorkAttach_Entity(tempId, "3", "视频附件",
                            videoFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_CONTENT);
                    upFile(tempId,"3", CONTENT_TAG, videoFilePath, timeCount);
                } else if (typeId.equals(METHOD_TAG)) {
                    methodList.add(new HomeWorkAttach_Entity(tempId, "3", "视频附件",
                            videoFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_METHOD);
                    upFile(tempId,"3", METHOD_TAG, videoFilePath, timeCount);
                } else if (typeId.equals(ANSWER_TAG)) {
                    answerList.add(new HomeWorkAttach_Entity(tempId, "3", "视频附件",
                            videoFilePath, timeCount, false,false));
                    handler.sendEmptyMessage(REFRESH_ANSWER);
                    upFile(tempId,"3", ANSWER_TAG, videoFilePath, timeCount);
                }
			} else if (requestCode==UPLOAD_ATTACH_REQUEST&&resultCode==RESULT_CODE) {
				// Closes this screen only when that screen's result is exactly "seccess", the same
				// word finishThisActivity returns to its own caller.
				Bundle bundle=data.getExtras();
		        String strResult=bundle.getString("result");
		        if (strResult.equals("seccess")) {
		        	finishThisActivity();
				}
			}else if (requestCode==SET_TIME_REQUEST&&resultCode==RESULT_CODE) {
		        Bundle bundle=data.getExtras();
		        String strResult=bundle.getString("result");
		        if (strResult.equals("success")) {
		        	endAswTime=bundle.getString("choose_time");
		        	handler.sendEmptyMessage(UPDATE_END_TIME);
		        }
			}else if (requestCode==SET_STUDENT_REQUEST&&resultCode==RESULT_CODE) {
				// A missing list in the result becomes an empty list, so chooseClass can check
				// both sizes without a null check.
				Bundle bundle = data.getExtras();
				slctClsList = bundle.getStringArrayList("slct_cls");
				slctStuList = bundle.getStringArrayList("slct_stu");
				if (slctClsList==null) {
					slctClsList=new ArrayList<String>();
				}
				if (slctStuList==null) {
					slctStuList=new ArrayList<String>();
					}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		  /**
		   * While a finger is on one of the four fields, the ScrollView may not steal the gesture,
		   * so the field can scroll its own text. Returning false still lets the field handle the
		   * touch.
		   */
		  @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (v.getId()) {
		        case R.id.editTitle:
		            // Disallow ScrollView to intercept touch events.
		            v.getParent().requestDisallowInterceptTouchEvent(true);

		            switch (event.getAction() & MotionEvent.ACTION_MASK) {

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		            break;
		        case R.id.editContent:
		            // Disallow ScrollView to intercept touch events.
		            v.getParent().requestDisallowInterceptTouchEvent(true);

		            switch (event.getAction() & MotionEvent.ACTION_MASK) {

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		            break;
		        case R.id.editMethod:
		            // Disallow ScrollView to intercept touch events.
		            v.getParent().requestDisallowInterceptTouchEvent(true);

		            switch (event.getAction() & MotionEvent.ACTION_MASK) {

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		            break;
		        case R.id.editAnswer:
		            // Disallow ScrollView to intercept touch events.
		            v.getParent().requestDisallowInterceptTouchEvent(true);

		            switch (event.getAction() & MotionEvent.ACTION_MASK) {

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		            break;
		        }
		        return false;
		    }
		  /**
		   * Until this request returns a numeric reply, UPloadServerPort keeps its default of 0.
		   * START_UPlOAD and UPlOAD_SERVER_ERROR are both only logged.
		   */
		  private void getUpLoadPort() {         
	            // 获取上传端口
	            new AsyncTask<String, Integer, String>() {
	                @Override
	                protected String doInBackground(String... params) {
	                    String result = "";
	                    try {
	                        JSONObject ClientKey = new JSONObject();
	                        ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_AddMyHomeWork_Activity.this));
	                        
	                        String classifyName="Children";
	                        String action = "GetUpLoadPort";  
	                        String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
	                        result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    return result;
	                }

	                @Override
	                protected void onPostExecute(String result) {
	                    super.onPostExecute(result);
	                    try {
	                        if (!TextUtils.isEmpty(result)) {
	                            String s=result.toString().trim();
	                            // Only a purely numeric reply is parsed into the port; anything
	                            // else leaves it at its previous value.
	                            if (CheckTelNumber.isNumeric(s)) {
	                                UPloadServerPort=Integer.parseInt(s);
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
	   * Leaving asks first; on confirm, the cancel request is started and the screen closes at
	   * once without waiting for its reply.
	   */
	  private void isDropPublish() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.tips);
	        builder.setMessage(R.string.config_drop_publish);
	        builder.setPositiveButton(R.string.config,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        cancelPublishHW();
	                        finishThisActivity();
	                    }
	                }).setNegativeButton(R.string.cancel,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        Dialog noticeDialog = builder.create();
	        noticeDialog.show();
	    }
		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        boolean result;
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		            // Only the first back press asks; repeated events from a held key go to the
		            // default handling.
		            if (event.getRepeatCount() != 0) {

		                result = (super.onKeyDown(keyCode, event));
		                break;
		            }
		            isDropPublish();
		            result = true;
		            break;
		        default:
		            result = (super.onKeyDown(keyCode, event));
		            break;
		        }
		        return result;
		    }
		 
		 /**
		  * The three album helpers keep their picks in static lists that outlive this screen. They
		  * are emptied and their counts zeroed so the next album session starts with none
		  * selected, then playback stops and the "seccess" result goes back.
		  */
		 private void finishThisActivity(){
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
	            if (HW_A_Bimp.bmp.size() > 0) {
	                HW_A_Bimp.bmp.clear();
	            }
	            if (HW_A_Bimp.drr.size() > 0) {
	                HW_A_Bimp.drr.clear();
	            }
	            HW_A_Bimp.selectCount = 0;
	            stopPlay();
	            Intent intent = new Intent();
	            intent.putExtra("result", "seccess");
	            setResult(RESULT_CODE, intent);
	            finish();
		 }
		 
		 
		 /**
		  * Any earlier player is released first, so only one recording plays at a time. prepare()
		  * is synchronous, and when playback completes or fails STOP_PLAY clears the playing flags.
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
		            mPlayer.prepare();
		            mPlayer.start();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            handler.sendEmptyMessage(STOP_PLAY);
		            Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
		        }
		    }
		  /**
		   * Safe to call with no player; it stops, releases and nulls the player so playRecord can
		   * start a fresh one.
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
		/**
		 * Calls super.onDestroy, stops playback and clears the same static album selections as
		 * finishThisActivity, for when the screen is destroyed without passing through it.
		 */
		protected void onDestory() {
              super.onDestroy();
		    
		    stopPlay();
		   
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
	        if (HW_A_Bimp.bmp.size() > 0) {
	            HW_A_Bimp.bmp.clear();
	        }
	        if (HW_A_Bimp.drr.size() > 0) {
	            HW_A_Bimp.drr.clear();
	        }
	        HW_A_Bimp.selectCount = 0;
		};

		/**
		 * The framework's onDestroy delegates to onDestory, which is where super.onDestroy is
		 * called.
		 */
		@Override
		protected void onDestroy() {
			onDestory();
		}
	
		
}
