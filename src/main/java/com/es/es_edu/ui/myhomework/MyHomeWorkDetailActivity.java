/*
 * Shows one homework item fetched by id from the server. Depending on user type, the viewer can
 * sign for it, view its sign status, answer or correct it, send feedback or delete it. onCreate
 * binds the views and the action popup in initUI, then initData sends the detail request on an
 * AsyncTask. The parsed reply fills the entity lists and the status flags that the popup's click
 * handlers read later. Results from the requests, JavaScript callbacks, player completion and
 * adapter play callbacks are applied mostly as numbered messages on one main-thread handler. Items
 * tagged tk show images in three WebViews; other items fill three attachment grids and three text
 * views, with audio played through one shared MediaPlayer.
 */
package com.es.es_edu.ui.myhomework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ShowHWAttachAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.corrent.AnswerHWActivity;
import com.es.es_edu.ui.myhomework.corrent.AutoAswHwActivity;
import com.es.es_edu.ui.myhomework.corrent.StuHwAnswerActivity;
import com.es.es_edu.ui.myhomework.corrent.ViewHwScoreActivity;
import com.es.es_edu.ui.sign.SignStateActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.HW_Type;
import com.es.es_edu.utils.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*******************************************************************************
 * 功能描述 ：作业详情
 * 能自动批改时，学生可直接跳转到自动解答页面
 *******************************************************************************/
@SuppressLint("SetJavaScriptEnabled")
public class MyHomeWorkDetailActivity extends Activity
{
    //返回
    private Button btnBack;
    //删除作业
    private Button btnDel;
    //标题
    private TextView txtTitle;
    //内容文本
    private TextView txtContent;
    //方法文本
    private TextView txtMethod;
    //答案文本
    private TextView txtAnswer;
    //答题截至时间
    private TextView txtViewEndTime;
    //内容布局
    private LinearLayout llayoutContent;
    //方法布局
    private LinearLayout llayoutMethod;
    //答案布局
    private LinearLayout llayoutAnswer;
    //内容web_view
    private WebView webContent;
    //方法web
    private WebView webMethod;
    //答案web
    private WebView webAnswer;
    //内容网格
    private FullGridView gridContent;
    //方法网格
    private FullGridView gridMethod;
    //答案网格
    private FullGridView gridAnswer;
    //操作
    private Button btnOperate;
    //学生解答作业layout
    private LinearLayout llAnswerHw;
    /**
     * Popup row holding the feedback button; hidden for user types 3 and 4 as read from the stored
     * user info.
     */
    private LinearLayout llFeedBackHw;
    //弹出菜单
    private PopupWindow popWin_Sign;
    /**
     * Used once in initUI to inflate the popup's view tree.
     */
    private LayoutInflater pop_sign_inflater;
    //签收
    private Button pop_sign_btnSign;
    /**
     * Popup row holding the sign button; it is made visible only for user types 3 and 4 from the
     * stored user info, and hidden for every other type.
     */
    private LinearLayout ll_sign;
    //查看签收状态
    private Button pop_sign_btnViewSign;
    //解答/批改作业
    private Button pop_sign_btnAnswerHw;
    //反馈作业
    private Button pop_btn_FeedBackHw;
    //取消
    private Button pop_sign_Cancel;
    //是否签收
    private boolean isSign = false;
    //是否答题
    private boolean isAnswered = false;
    //是否批改
    private boolean isCorrented = false;
    //是否能自动批改
    private boolean isCanAutoCorrent = false;
    //判断题的类型
    private String judgeType = "";
    /**
     * Homework kind from the server reply. When it equals judge, judgeType is non-empty and auto
     * correction is on, the displayed answer is converted before it is shown.
     */
    private String hwType = "";
    //接收传递的作业数据
	private String date = "";
	/**
	 * Date, author, title and class id come from the launching intent and are passed on unchanged
	 * to the sign status screen.
	 */
	private String author = "";
	private String title = "";
	private String classId = "";
	private String type = "";
	//作业提交截至时间
	private String endAswTime = "";
	/**
	 * Set only when the server reply holds the literal true for whether answers are still
	 * accepted, so a missing or different value blocks answering.
	 */
	private boolean isCanAsw = false;
    //作业ID
    private String hwID = "";
    //用户信息
    private GetUserInfo userInfo = null;
    /**
     * Role string from the s_user_type extra. It drives the answer button's text and target and
     * whether the answer section is hidden, while sign and feedback visibility use the type from
     * stored user info instead.
     */
    private String userType = "";
    //作业相关信息
    //作业基本信息
    private List<HomeWork_Entity> hwInfoList = null;
    //作业内容
    private List<HomeWorkAttach_Entity> hwContentList = null;
    //作业方法
    private List<HomeWorkAttach_Entity> hwMethodList = null;
    //作业答案
    private List<HomeWorkAttach_Entity> hwAnswerList = null;
    //文本形式的内容
    private List<HomeWorkAttach_Entity> hwCtxtList = null;
    //文本形式的方法
    private List<HomeWorkAttach_Entity> hwMtxtList = null;
    //文本形式的答案
    private List<HomeWorkAttach_Entity> hwAtxtList = null;
    //作业内容适配器
    private ShowHWAttachAdapter contentAdapter = null;
    //作业方法适配器
    private ShowHWAttachAdapter methodAdapter = null;
    //作业答案适配器
    private ShowHWAttachAdapter answerAdapter = null;
    /**
     * Shared by every navigation click; each click assigns a new Intent here before starting the
     * next screen.
     */
    private Intent intent = null;
    //播放器
    private MediaPlayer mPlayer = null;
    //内容播放事件位置
    private int contentPos = 0;
    //方法播放事件位置
    private int methodPos = 0;
    //答案播放事件位置
    private int answerPos = 0;
    //调整图片高度
    private static final int RESIZE_CONTENT = 22;
    private static final int RESIZE_METHOD = 24;
    private static final int RESIZE_ANSWER = 23;
    //如果作业是题库形式
    private static final int LOAD_TK_DATA = 21;
    //加载文本数据
    private static final int LOAD_TXT_DATA = 25;
    //停止播放
    private static final int STOP_PLAY = 20;
    //请求类型
    public static final String TYPE_TAG = "type_tag";
    //不同数据类型TAG
    private static final String CONTENT_TAG = "content";
    /**
     * Passed to previewHW to say which grid was tapped, though previewHW picks its action from the
     * attachment's type id, not from this tag.
     */
    private static final String METHOD_TAG = "method";
    private static final String ANSWER_TAG = "answer";
    //请求码
    //解答作业请求码
    private static final int ANSWER_HW_CODE = 100;
    //自动批改请求码
    private static final int AUTOS_CORRENT_CODE = 200;
    //作业ID为空返回码
    private static final int HWID_IS_NONE = 10;
    //签收成功返回码
    private static final int SIGN_SUCCESS = 11;
    //签收失败返回码
    private static final int SIGN_FALSE = 12;
    //设置作业截至提交时间
    private static final int SET_ASW_END_TIME = 13;
    //设置作业提交状态
    private static final int SET_ANSWER_STATUS = 29;
    //设置批改状态
    private static final int SET_CORRENT_STATUS = 111;
    //权限不足返回码
    private static final int NO_RIGHT = 26;
    //删除成功返回吗
    private static final int DEL_SUCCESS = 28;
    //删除失败返回码
    private static final int DEL_FALSE = 27;
    //班级作业数据齐全后可进行播放事件
    private static final int LOAD_CONTECT_AUDIO = 31;
    /**
     * Like the content message above, these are sent by the method and answer adapters' play
     * callbacks once the tapped index is stored in methodPos or answerPos.
     */
    private static final int LOAD_METHOD_AUDIO = 32;
    private static final int LOAD_ANSWER_AUDIO = 33;
    /**
     * Applies the state changes and view updates for the codes defined above on the main thread.
     * Background tasks, JavaScript callbacks and player callbacks only send a what code here.
     * Returning false lets Handler.handleMessage run afterwards, which does nothing by default.
     */
    private Handler handler= new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                //无权限操作按钮
                case NO_RIGHT:
                    Toast.makeText(MyHomeWorkDetailActivity.this,"对不起，你没该权限！",Toast.LENGTH_SHORT).show();
                    break;
                //删除失败
                case DEL_FALSE:
                    Toast.makeText(MyHomeWorkDetailActivity.this,"删除失败！",Toast.LENGTH_SHORT).show();
                    break;
                //删除成功
                case DEL_SUCCESS:
                    Toast.makeText(MyHomeWorkDetailActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                    // Only a successful delete closes the screen; the no-right and failure cases
                    // keep it open.
                    finishThisActivity();
                    break;
                //签收成功
                case SIGN_SUCCESS:
					Toast.makeText(MyHomeWorkDetailActivity.this, "签收成功！", Toast.LENGTH_SHORT).show();
					// Updates both the popup label and the flag the answer button checks, so a
					// type 3 user can go on to answer without reloading.
					pop_sign_btnSign.setText("已签收");
					isSign = true;
					break;
                //签收失败
                case SIGN_FALSE:
					Toast.makeText(MyHomeWorkDetailActivity.this, "签收失败！", Toast.LENGTH_SHORT).show();
					break;
                //不存在该作业
                case HWID_IS_NONE:
                    Toast.makeText(MyHomeWorkDetailActivity.this,"无法获取该作业信息！",Toast.LENGTH_SHORT).show();
                    // Also reached when initUI finds no id or initData gets an empty, NONE_ACTION
                    // or unparsable reply, so the screen closes itself after the toast.
                    finishThisActivity();
                    break;
                //设置答题状态
                case SET_ANSWER_STATUS:
                    // The answered flag is set for every role; only the label and colour change is
                    // limited to type 3.
                    isAnswered = true;
                    if((!userType.equals("2"))&&userType.equals("3"))
					{
                        //学生角色
						pop_sign_btnAnswerHw.setText("已解答(未批改)");
						pop_sign_btnAnswerHw.setTextColor(Color.RED);
					}
                    break;
                //设置批改状态
                case SET_CORRENT_STATUS:
                    // Corrected implies answered, so both flags are set; for type 3 the answer
                    // button then opens the score screen.
                    isCorrented = true;
                    isAnswered = true;
                    if((!userType.equals("2"))&&userType.equals("3"))
					{
                        //学生角色
						pop_sign_btnAnswerHw.setText("已批改(查看得分)");
						pop_sign_btnAnswerHw.setTextColor(Color.RED);
					}
                    break;
                //播放完成
                case STOP_PLAY:
                {
                    //内容播放状态
                    if(hwContentList.size()>contentPos)
                    {
                        hwContentList.get(contentPos).setPlaying(false);
                        contentAdapter.notifyDataSetChanged();
                    }
                    //方法播放状态
                    if(hwMethodList.size()>methodPos)
                    {
                        hwMethodList.get(methodPos).setPlaying(false);
                        methodAdapter.notifyDataSetChanged();
                    }
                    //答案播放状态
                    if(hwAnswerList.size()>answerPos)
                    {
                        hwAnswerList.get(answerPos).setPlaying(false);
                        answerAdapter.notifyDataSetChanged();
                    }
                    // The player is released only after the icons are reset; this message also
                    // arrives from playRecord's error path.
                    stopPlay();
                    break;
                }
                //点击播放内容
                case LOAD_CONTECT_AUDIO:
                	//重置方法和答案的播放状态
                    for(int i = 0;i<hwMethodList.size();i++)
                    {
                        hwMethodList.get(i).setPlaying(false);
                    }
					methodAdapter.notifyDataSetChanged();
                    for(int i = 0;i<hwAnswerList.size();i++)
                    {
                        hwAnswerList.get(i).setPlaying(false);
                    }
					answerAdapter.notifyDataSetChanged();
                    // contentPos was stored by the adapter callback just before this message was
                    // sent, so it points at the tapped cell.
                    hwContentList.get(contentPos).setPlaying(true);
                    contentAdapter.notifyDataSetChanged();
                    playAudio(hwContentList.get(contentPos).getContent());
                    break;
                //点击播放方法
                case LOAD_METHOD_AUDIO:
					//重置内容和答案的播放状态
					for(int i = 0;i<hwContentList.size();i++)
					{
						hwContentList.get(i).setPlaying(false);
					}
					contentAdapter.notifyDataSetChanged();
					for(int i = 0;i<hwAnswerList.size();i++)
					{
                        hwAnswerList.get(i).setPlaying(false);
					}
					answerAdapter.notifyDataSetChanged();
                    hwMethodList.get(methodPos).setPlaying(true);
                    methodAdapter.notifyDataSetChanged();
                    playAudio(hwMethodList.get(methodPos).getContent());
                    break;
                //点击播放答案
                case LOAD_ANSWER_AUDIO:
					//重置内容和方法的播放状态
					for(int i = 0;i<hwContentList.size();i++)
					{
						hwContentList.get(i).setPlaying(false);
					}
					contentAdapter.notifyDataSetChanged();
					for(int i = 0;i<hwMethodList.size();i++)
					{
                        hwMethodList.get(i).setPlaying(false);
					}
					methodAdapter.notifyDataSetChanged();
                    hwAnswerList.get(answerPos).setPlaying(true);
                    answerAdapter.notifyDataSetChanged();
                    playAudio(hwAnswerList.get(answerPos).getContent());
                    break;
                //如果是题库形式
                case LOAD_TK_DATA:
                {
                    // A tk item is shown from the first entry of each list, used as an image
                    // address; any further entries are ignored.
                    if (hwContentList != null && hwContentList.size() > 0)
                    {
                        String temp_content = hwContentList.get(0).getContent().trim();
                        Log.i("KKKK","CONTENT:"+temp_content);
                        // The address is HTML-escaped so that quotes or ampersands stay inside the
                        // src attribute of the one-tag page.
                        String ctempImg = "<img src='" + TextUtils.htmlEncode(temp_content) + "' />";
                        // With a null base URL the page holds only this img tag; its load fires
                        // MyWebViewClient.onPageFinished, which widens and measures the images.
                        webContent.loadDataWithBaseURL(null,ctempImg, "text/html", "UTF-8", null);
                    }
                    if (hwMethodList != null && hwMethodList.size() > 0)
                    {
                        String temp_method = hwMethodList.get(0).getContent().trim();
                        String mtempImg = "<img src='" + TextUtils.htmlEncode(temp_method) + "' />";
                        webMethod.loadDataWithBaseURL(null,mtempImg, "text/html", "UTF-8", null);
                        Log.i("KKKK","METHOD:"+temp_method);
                    }
                    if (hwAnswerList != null && hwAnswerList.size() > 0)
                    {
                        String temp_answer = hwAnswerList.get(0).getContent().trim();
                        String atempImg = "<img src='" + TextUtils.htmlEncode(temp_answer) + "' />";
                        webAnswer.loadDataWithBaseURL(null,atempImg, "text/html", "UTF-8", null);
                        Log.i("KKKK","ANSWER:"+atempImg);
                    }
                    // Only the method section is hidden when its list is empty; an empty content
                    // or answer list just leaves that WebView blank.
                    if(hwMethodList!=null&&hwMethodList.size()==0)
                    {
                        llayoutMethod.setVisibility(View.GONE);
                    }
                    break;
                }
                //调整内容格式
				case RESIZE_CONTENT:
					// Sent from JsInterface when an image in the content page reports a width
					// above 230. It stretches every image to the view's width, and the auto height
					// keeps the aspect ratio.
					webContent.loadUrl("javascript:(function(){ " +
							"var imgs = document.getElementsByTagName(\"img\");" +
							"for(var i = 0; i<imgs.length; i++){" +
								"imgs[i].style.width = '100%';" +
								"imgs[i].style.height = 'auto';" +
							"}" +
							"})()");
					break;
                //调整方法格式
				case RESIZE_METHOD:
					webMethod.loadUrl("javascript:(function(){ " +
							"var imgs = document.getElementsByTagName(\"img\");" +
							"for(var i = 0; i<imgs.length; i++){" +
							"imgs[i].style.width = '100%';" +
							"imgs[i].style.height = 'auto';" +
							"}" +
							"})()");
					break;
                //调整答案格式
				case RESIZE_ANSWER:
					webAnswer.loadUrl("javascript:(function(){ " +
							"var imgs = document.getElementsByTagName(\"img\");" +
							"for(var i = 0; i<imgs.length; i++){" +
							"imgs[i].style.width = '100%';" +
							"imgs[i].style.height = 'auto';" +
							"}" +
							"})()");
					break;
                //加载文本数据
				case LOAD_TXT_DATA:
					//作业内容
					for(int i = 0;i<hwCtxtList.size();i++)
					{
						if(hwCtxtList.get(i).getTypeId().trim().equals("1"))
						{
							// Html.fromHtml renders the stored markup, with TextTool.imageGetter
							// supplying drawables for embedded img tags.
							txtContent.setText(Html.fromHtml(hwCtxtList.get(i).getContent().trim(),
									TextTool.imageGetter, null));
							break;
						}
					}
					//作业方法
					for(int i = 0;i<hwMtxtList.size();i++)
					{
						if(hwMtxtList.get(i).getTypeId().trim().equals("1"))
						{
							txtMethod.setText(Html.fromHtml(hwMtxtList.get(i).getContent().trim(),
									TextTool.imageGetter, null));
							break;
						}
					}
					//作业答案
					for(int i = 0;i<hwAtxtList.size();i++)
					{
						if(hwAtxtList.get(i).getTypeId().trim().equals("1"))
						{
                            String tempAsw = hwAtxtList.get(i).getContent().trim();
                            // For auto-corrected judge items, the stored answer is passed through
                            // HW_Type.switchRghtAsw with the judge type before display; any other
                            // item shows the stored text unchanged.
                            if(isCanAutoCorrent&&!TextUtils.isEmpty(judgeType)&&hwType.equals("judge"))
                            {
                                String trueAsw = HW_Type.switchRghtAsw(judgeType,tempAsw);
                                txtAnswer.setText(Html.fromHtml(trueAsw,
                                        TextTool.imageGetter, null));
                            }else
                            {
                                txtAnswer.setText(Html.fromHtml(tempAsw,
                                        TextTool.imageGetter, null));
                            }
							break;
						}
					}
					break;
                //设置答题截至时间
                case SET_ASW_END_TIME:
				    // Runs after initData stores endAswTime; an empty time still shows the label,
				    // with nothing after it.
				    txtViewEndTime.setText("截至提交时间："+endAswTime);
				    break;
            }
            return false;
        }
    });

    /**
     * Registered as window.imagelistner in all three WebViews. WebView calls these methods on a
     * background thread, not the main thread, so they only send handler messages instead of
     * touching views. Each call gets the width and height one img element reported.
     */
    public  class JsInterface
    {

        private Context context;

        public JsInterface(Context context)
        {
            this.context = context;
        }

        @JavascriptInterface
        public void  getCImageSize(String width,String height)
        {
            Log.i("BBBB","c_width:"+width);
            Log.i("BBBB","c_height:"+height);
            // Width arrives as a string. A value over 230, such as 480, asks the handler to widen
            // all images in the content page, while 200 leaves the page as it is.
            if(Integer.parseInt(width)>230)
            {
                handler.sendEmptyMessage(RESIZE_CONTENT);
            }
        }

        @JavascriptInterface
        public void  getMImageSize(String width,String height)
        {
            Log.i("BBBB","m_width:"+width);
            Log.i("BBBB","m_height:"+height);
            // Same rule for the method page, whose script calls this method.
            if(Integer.parseInt(width)>230)
            {
                handler.sendEmptyMessage(RESIZE_METHOD);
            }
        }

        @JavascriptInterface
        public void  getAImageSize(String width,String height)
        {
            Log.i("BBBB","a_width:"+width);
            Log.i("BBBB","a_height:"+height);
            // Same rule for the answer page, whose script calls this method.
            if(Integer.parseInt(width)>230)
            {
                handler.sendEmptyMessage(RESIZE_ANSWER);
            }
        }
    }

    /**
     * One instance is set on each of the three WebViews; every page finish reruns the image
     * scripts.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            //加载完成之后进行调整图片的大小
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // These calls act on the three WebViews by field, not on view, so any section
            // finishing its load triggers the scripts for every section.
            SetImageStyle();
            getImgWH();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            //开始加载之前启用js
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home_work_detail);
        ExitApplication.getInstance().addActivity(this);
        // initUI must run first: it creates the lists, views, popup and user info that initData
        // and its reply handling write into.
        initUI();
        initData();
    }

    /*******************************************************************************
     * 功能	根据执行条件初始化UI界面
     * 参数	无
     ******************************************************************************/
    private void initUI()
    {
        // Lists start empty rather than null, so handler cases that read sizes work before the
        // reply arrives.
        userInfo = new GetUserInfo(this);
        //作业相关信息初始化
        hwInfoList = new ArrayList<HomeWork_Entity>();
        hwContentList = new ArrayList<HomeWorkAttach_Entity>();
        hwMethodList = new ArrayList<HomeWorkAttach_Entity>();
        hwAnswerList = new ArrayList<HomeWorkAttach_Entity>();
        hwCtxtList = new ArrayList<HomeWorkAttach_Entity>();
        hwMtxtList = new ArrayList<HomeWorkAttach_Entity>();
        hwAtxtList = new ArrayList<HomeWorkAttach_Entity>();
        // Extras are read before any view is bound. A missing s_id only queues HWID_IS_NONE, which
        // runs after onCreate returns and then closes the screen.
        hwID = getIntent().getStringExtra("s_id");
        type = getIntent().getStringExtra("s_tag");
        date = getIntent().getStringExtra("s_date");
        author = getIntent().getStringExtra("s_author");
        title = getIntent().getStringExtra("s_title");
        classId = getIntent().getStringExtra("s_classId");
        userType = getIntent().getStringExtra("s_user_type");
        if(TextUtils.isEmpty(hwID))
        {
            handler.sendEmptyMessage(HWID_IS_NONE);
        }
        //返回
        btnBack = (Button) findViewById(R.id.btnBack);
        btnDel = (Button) findViewById(R.id.btnDel);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtMethod = (TextView) findViewById(R.id.txtMethod);
        txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        txtViewEndTime = (TextView) findViewById(R.id.txtViewEndTime);
        llayoutContent = (LinearLayout) findViewById(R.id.llayoutContent);
        llayoutMethod = (LinearLayout) findViewById(R.id.llayoutMethod);
        llayoutAnswer = (LinearLayout) findViewById(R.id.llayoutAnswer);
        webContent = (WebView) findViewById(R.id.webContent);
        webMethod = (WebView) findViewById(R.id.webMethod);
        webAnswer = (WebView) findViewById(R.id.webAnswer);
        gridContent = (FullGridView) findViewById(R.id.gridViewContent);
        gridMethod = (FullGridView) findViewById(R.id.gridViewMethod);
        gridAnswer = (FullGridView) findViewById(R.id.gridViewAnswer);
        //web视图属性设置
        //内容
        webContent.getSettings().setJavaScriptEnabled(true);
        // With the wide viewport off, the page is laid out at the view's own width, which is the
        // width the 100% image style then fills.
        webContent.getSettings().setUseWideViewPort(false);//关键点
        webContent.getSettings().setLoadWithOverviewMode(true);
        webContent.getSettings().setLoadsImagesAutomatically(true);
        webContent.getSettings().setDefaultTextEncodingName("UTF-8");
        webContent.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webContent.setWebViewClient(new MyWebViewClient());
        //方法
        webMethod.getSettings().setJavaScriptEnabled(true);
        webMethod.getSettings().setUseWideViewPort(false);//关键点
        webMethod.getSettings().setLoadWithOverviewMode(true);
        webMethod.getSettings().setLoadsImagesAutomatically(true);
        webMethod.getSettings().setDefaultTextEncodingName("UTF-8");
        webMethod.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webMethod.setWebViewClient(new MyWebViewClient());
        //答案
        webAnswer.getSettings().setJavaScriptEnabled(true);
        webAnswer.getSettings().setUseWideViewPort(false);//关键点
        webAnswer.getSettings().setLoadWithOverviewMode(true);
        webAnswer.getSettings().setLoadsImagesAutomatically(true);
        webAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
        webAnswer.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webAnswer.setWebViewClient(new MyWebViewClient());
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishThisActivity();
            }
        });
        //删除作业权限
        if(UserRight.isTchRole(userType))
        {
            btnDel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isDelHW();
                }
            });
        }else
        {
            btnDel.setEnabled(false);
            btnDel.setVisibility(View.GONE);
        }
        // Tapping a grid cell hands the attachment at that position to previewHW, which plays or
        // opens it by its type id.
        gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                previewHW(CONTENT_TAG,(HomeWorkAttach_Entity)parent.getItemAtPosition(position));
            }
        });
        gridMethod.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                previewHW(METHOD_TAG,(HomeWorkAttach_Entity)parent.getItemAtPosition(position));
            }
        });
        gridAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                previewHW(ANSWER_TAG,(HomeWorkAttach_Entity)parent.getItemAtPosition(position));
            }
        });
        btnOperate = (Button)findViewById(R.id.btnOperate);
        btnOperate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup opens from the bottom, and the sign label is refreshed from isSign on
                // each opening, since initData or a successful sign may have changed it.
                popWin_Sign.showAtLocation(btnOperate, Gravity.BOTTOM,0,0);
                if(isSign)
                {
                    pop_sign_btnSign.setText("已签收");
                }else
                {
                    pop_sign_btnSign.setText("签收");
                }
            }
        });
        pop_sign_inflater=LayoutInflater.from(this);
        View pop_sign_view=pop_sign_inflater.inflate(R.layout.popwin_answer_hw, null);
        pop_sign_btnSign = (Button)pop_sign_view.findViewById(R.id.pop_btn_sign);
        pop_sign_btnViewSign = (Button)pop_sign_view.findViewById(R.id.pop_btn_viewSign);
        pop_sign_btnAnswerHw = (Button)pop_sign_view.findViewById(R.id.pop_btn_AnswerHw);
        pop_btn_FeedBackHw = (Button)pop_sign_view.findViewById(R.id.pop_btn_FeedBackHw);
        pop_sign_Cancel = (Button)pop_sign_view.findViewById(R.id.pop_btn_cancel);
        ll_sign = (LinearLayout)pop_sign_view.findViewById(R.id.ll_sign);
        llAnswerHw = (LinearLayout)pop_sign_view.findViewById(R.id.llAnswerHw);
        llFeedBackHw = (LinearLayout)pop_sign_view.findViewById(R.id.llFeedBackHw);
        // Uses the type from stored user info, not the intent's userType. Types 3 and 4 get
        // signing and lose feedback; every other type has signing disabled and hidden.
        if(userInfo.getUserType().equals("3")||userInfo.getUserType().equals("4"))
        {
            pop_sign_btnSign.setEnabled(true);
            ll_sign.setVisibility(View.VISIBLE);
            llFeedBackHw.setVisibility(View.GONE);
            pop_btn_FeedBackHw.setEnabled(false);
            pop_btn_FeedBackHw.setVisibility(View.GONE);
        }else
        {
            pop_sign_btnSign.setEnabled(false);
            ll_sign.setVisibility(View.GONE);
        }
        // Full-screen and focusable so that outside touches and the back key close it. PopupWindow
        // needs a background drawable for outside touches to dismiss it on older Android versions.
        popWin_Sign=new PopupWindow(pop_sign_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        //软键盘弹出时调整布局大小
        popWin_Sign.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin_Sign.setAnimationStyle(R.style.popup_animation);
        popWin_Sign.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin_Sign.setOutsideTouchable(true);
        popWin_Sign.setFocusable(true);
        pop_sign_btnSign.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each popup action closes the popup first, so the dialog or next screen is not
                // covered by it.
                if (popWin_Sign.isShowing())
                {
                    popWin_Sign.dismiss();
                }
                // isSign blocks a second sign request; otherwise the user must confirm in
                // isSignDialog before sign() is called.
                if(isSign)
                {
                    Toast.makeText(MyHomeWorkDetailActivity.this,"已签收过了！",Toast.LENGTH_SHORT).show();
                }else
                {
                    isSignDialog();
                }
            }
        });
        pop_sign_btnViewSign.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popWin_Sign.isShowing())
                {
                    popWin_Sign.dismiss();
                }
                // The sign status screen gets the homework id with the fixed tag homework, plus
                // the display fields received from the launching intent.
                intent = new Intent(MyHomeWorkDetailActivity.this,SignStateActivity.class);
				intent.putExtra("s_id",hwID);
				intent.putExtra("s_tag","homework");
                intent.putExtra("s_date",date);
                intent.putExtra("s_author",author);
                intent.putExtra("s_title",title);
                intent.putExtra("s_classId",classId);
				startActivity(intent);
            }
        });
        pop_btn_FeedBackHw.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popWin_Sign.isShowing())
                {
                    popWin_Sign.dismiss();
                }
                intent = new Intent(MyHomeWorkDetailActivity.this,FeedBackHwActivity.class);
                intent.putExtra("s_id",hwID);
                startActivity(intent);
            }
        });
        // Button text depends on the intent userType: type 2 uses the corrent_hw string, type 3
        // the answer_hw string, and other types keep the layout text.
        if(userType.equals("2"))
        {
            pop_sign_btnAnswerHw.setText(getResources().getString(R.string.corrent_hw));
        }else if(userType.equals("3"))
        {
            pop_sign_btnAnswerHw.setText(getResources().getString(R.string.answer_hw));
        }
        pop_sign_btnAnswerHw.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popWin_Sign.isShowing())
                {
                    popWin_Sign.dismiss();
                }
                // Type 2 goes straight to the student answer screen without any status checks;
                // types other than 2 and 3 do nothing beyond closing the popup.
                if(userType.equals("2"))
                {
                    intent = new Intent(MyHomeWorkDetailActivity.this,StuHwAnswerActivity.class);
                    intent.putExtra("homeworkId",hwID);
                    startActivity(intent);
                }else if(userType.equals("3"))
                {
                    // For type 3 the checks run in order: signed, answered, corrected, then
                    // deadline. Example: signed and not answered, with endAswTime set and isCanAsw
                    // true, opens AutoAswHwActivity with request code 200 when auto correction is
                    // on, otherwise AnswerHWActivity with 100. Both results return through
                    // onActivityResult.
                    if(isSign)
					{
					    if(isAnswered)
                        {
                            if(isCorrented)
							{
								intent = new Intent(MyHomeWorkDetailActivity.this, ViewHwScoreActivity.class);
								intent.putExtra("studentId", userInfo.getId());
								intent.putExtra("homeworkId", hwID);
								startActivity(intent);
							}else
                            {
                                Toast.makeText(MyHomeWorkDetailActivity.this,"已解答过了,等待教师批改！",Toast.LENGTH_SHORT).show();
                            }
                        }else
						{
                            // An empty end time blocks answering before isCanAsw is consulted.
                            if(TextUtils.isEmpty(endAswTime))
							{
                                Toast.makeText(MyHomeWorkDetailActivity.this,
                                        "作业提交截至时间为空，不能解答作业了！",Toast.LENGTH_SHORT).show();
							}else if(isCanAsw)
                            {
                                if(isCanAutoCorrent)
                                {
                                    //如果能自动批改直接调转到自动批改界面
                                    intent = new Intent(MyHomeWorkDetailActivity.this,AutoAswHwActivity.class);
                                    intent.putExtra("homeworkId",hwID);
                                    startActivityForResult(intent,AUTOS_CORRENT_CODE);
                                }else
                                {
                                    intent = new Intent(MyHomeWorkDetailActivity.this,AnswerHWActivity.class);
                                    intent.putExtra("homeworkId",hwID);
                                    startActivityForResult(intent,ANSWER_HW_CODE);
                                }
                            }else
                            {
                                Toast.makeText(MyHomeWorkDetailActivity.this,
                                        "作业提交截至时间已过，不能解答作业了！",Toast.LENGTH_SHORT).show();
                            }
						}
					}else
					{
                        Toast.makeText(MyHomeWorkDetailActivity.this,"请先签收后再解答！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        pop_sign_Cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popWin_Sign.isShowing())
                {
                    popWin_Sign.dismiss();
                }
            }
        });
        //如果是学生角色屏蔽答案
        if(userType.equals("3"))
        {
            // Every answer view is hidden for type 3. Type 2 instead shows the answer row in the
            // popup, and any other type hides that row; for type 3 the row stays as the layout
            // defines it.
            gridAnswer.setEnabled(false);
            gridAnswer.setVisibility(View.GONE);
            webAnswer.setVisibility(View.GONE);
            llayoutAnswer.setVisibility(View.GONE);
            txtAnswer.setVisibility(View.GONE);
        }else if(userType.equals("2"))
        {
            llAnswerHw.setVisibility(View.VISIBLE);
        }else
        {
            llAnswerHw.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************
     * 功能	点击播放音频、视频和图片
     * 参数	String tag数据类型，HomeWorkAttach_Entity temp附件
     ******************************************************************************/
    private void previewHW(String tag,HomeWorkAttach_Entity temp)
    {
        // Both fields are trimmed, so padding from the server does not affect the type match or
        // the address.
        String typeID = temp.getTypeId().trim();
        String content = temp.getContent().trim();
        // Type id 4 is played in place after the same checks as playAudio. Ids 3 and 2 stop any
        // audio and open the video or image screen with the address. Any other id does nothing.
        if(typeID.equals("4"))
        {
            //判断mp3的地址是否有效
            if(TextUtils.isEmpty(content))
            {
                Toast.makeText(this,"无法获取MP3文件！",Toast.LENGTH_SHORT).show();
            }else
            {
                // An address without a dot is rejected before MediaUtils.isAudioCanPlay is asked,
                // so a bare name shows the invalid-file toast.
                if(content.contains("."))
                {
                    //判断音频文件是否能播放
                    if(MediaUtils.isAudioCanPlay(content))
                    {
                        playRecord(content);
                    }else
                    {
                        Toast.makeText(this,"不能播放该音频文件！",Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(this,"无效的音频文件！",Toast.LENGTH_SHORT).show();
                }

            }
        }else if(typeID.equals("3"))
        {
            stopPlay();
            intent = new Intent(this,VideoPreviewActivity.class);
            intent.putExtra("video_url",content);
            startActivity(intent);
        }else if(typeID.equals("2"))
        {
            stopPlay();
            intent = new Intent(this,DisplayHwImgActivity.class);
            intent.putExtra("imgURL",content);
            startActivity(intent);
        }
    }

    /*******************************************************************************
     * 功能	播放音频文件
     * 参数	String content音频文件路径
     ******************************************************************************/
    private void playAudio(String content)
    {
        // Shared by the three audio messages. Empty, dotless and unplayable addresses each give a
        // different toast, and in those cases playRecord is not called, so the current player is
        // left as it is.
        if(TextUtils.isEmpty(content))
        {
            Toast.makeText(this,"无法获取MP3文件！",Toast.LENGTH_SHORT).show();
        }else
        {
            if(content.contains("."))
            {
                //判断音频文件是否能播放
                if(MediaUtils.isAudioCanPlay(content))
                {
                    playRecord(content);
                }else
                {
                    Toast.makeText(this,"不能播放该音频文件！",Toast.LENGTH_SHORT).show();
                }
            }else
            {
                Toast.makeText(this,"无效的音频文件！",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /*******************************************************************************
     * 功能	播放录音
     * 参数	String recFilePath录音路径
     ******************************************************************************/
    private void playRecord(String recFilePath)
    {
        try
        {
            // The previous player is released first, so at most one MediaPlayer is held at a time.
            // prepareAsync() returns at once, and playback starts once the source is ready.
            stopPlay();
            mPlayer = new MediaPlayer();
            // Completion goes through the handler, so the playing icon is reset and the player
            // released on the main thread.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    handler.sendEmptyMessage(STOP_PLAY);
                }
            });
            mPlayer.setDataSource(recFilePath);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();
        }catch (Exception e)
        {
            // A failure in setDataSource or prepareAsync resets the icons through STOP_PLAY, which
            // also releases the partly set up player.
            e.printStackTrace();
            handler.sendEmptyMessage(STOP_PLAY);
            Toast.makeText(this,"不能播放该音频文件！",Toast.LENGTH_SHORT).show();
        }
    }

    /*******************************************************************************
     * 功能	停止播放
     * 参数	无
     ******************************************************************************/
    private void stopPlay()
    {
        // If stop() throws, the catch still releases the player, so mPlayer ends up null on both
        // paths and the next playRecord starts fresh.
        try
        {
            if(mPlayer!=null)
            {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            if(mPlayer!=null)
            {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    private void finishThisActivity()
    {
        // Every exit through here stops audio and returns result code 200 with result set to
        // success. That covers back, a successful delete and a failed load, so the caller sees the
        // same result on each path.
        stopPlay();
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(200, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false lets the default back handling run as well.
        if ((event.getKeyCode()) == KeyEvent.KEYCODE_BACK)
        {
            // Back goes through finishThisActivity so audio stops and the result is set before
            // closing.
            finishThisActivity();
        }
        return false;
    }

    /*******************************************************************************
     * 功能	从服务器获取作业相关数据
     * 参数	无
     ******************************************************************************/
    private void initData()
    {
        // The network call runs in doInBackground; any exception there leaves the result empty,
        // which onPostExecute treats like a missing homework.
        new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                //构造KEY
                String result = "";
                try
                {
                    // The body carries the token, the stored user's id, login name and type, and
                    // the homework id, posted as action getHWDetailtAllInfo under the Children
                    // classification.
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyHomeWorkDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    ClientKey.put("userType", userInfo.getUserType());
                    ClientKey.put("homeWorkID", hwID);
                    String classifyName = "Children";
                    String action = "getHWDetailtAllInfo";
                    String requestUrl = userInfo.getServerBaseURL() +"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                Log.i("AAAA","result:"+result);
                try
				{
					// Parsing and view updates happen here on the main thread; an empty reply or
					// the NONE_ACTION marker closes the screen through HWID_IS_NONE.
					if (!TextUtils.isEmpty(result)&&!result.equals("NONE_ACTION"))
					{
						//获取到作业基本信息
                        hwInfoList = Main_HomeWorkService.getHomeWorkDetailInfo(result);
                        hwContentList = Main_HomeWorkService.getHomeWorkContentInfo(result);
                        hwMethodList = Main_HomeWorkService.getHomeWorkMethodInfo(result);
                        hwAnswerList = Main_HomeWorkService.getHomeWorkAnswerInfo(result);
                        hwCtxtList = Main_HomeWorkService.getHWTxtContentInfo(result);
                        hwMtxtList = Main_HomeWorkService.getHWTxtMethodInfo(result);
                        hwAtxtList = Main_HomeWorkService.getHWTxtAnswerInfo(result);
						String isSigned = Main_HomeWorkService.getSignState(result);
						String answerStatus = Main_HomeWorkService.getAnswerState(result);
						String isCrtd = Main_HomeWorkService.getCorrentState(result);
                        hwType = Main_HomeWorkService.getHwType(result);
                        judgeType = Main_HomeWorkService.getJudgeType(result);
                        //是否还能答题
                        String isCan = Main_HomeWorkService.getHwIsCanAsw(result);
                        // Flags are only switched on here, and only by the literal string true;
                        // any other value leaves the default false.
                        if(!TextUtils.isEmpty(isCan)&&isCan.equals("true"))
						{
							isCanAsw = true;
						}
						//获取作业提交截至时间
						endAswTime = Main_HomeWorkService.getHwEndAswTime(result);
						handler.sendEmptyMessage(SET_ASW_END_TIME);
						// Corrected state is read before answer state, so an item that is answered
						// and corrected sends SET_CORRENT_STATUS, and an answered but uncorrected
						// one sends SET_ANSWER_STATUS. Neither is sent unless the answer state is
						// true.
						if(!TextUtils.isEmpty(isCrtd)&&isCrtd.equals("true"))
						{
						    isCorrented = true;
						}
						if(!TextUtils.isEmpty(answerStatus)&&answerStatus.equals("true"))
						{
						    if(isCorrented)
                            {
                                handler.sendEmptyMessage(SET_CORRENT_STATUS);
                            }else
                            {
                                handler.sendEmptyMessage(SET_ANSWER_STATUS);
                            }
                        }
						// isSign is set directly rather than by message; the popup label reads it
						// each time the operate button is pressed.
						if(!TextUtils.isEmpty(isSigned)&&isSigned.equals("true"))
						{
							isSign = true;
						}
                        //设置标题
                        String temp_title = hwInfoList.get(0).getTitle().trim();
                        String is_autoCorrent = hwInfoList.get(0).getIsAutoCorrent().trim();
                        if(!TextUtils.isEmpty(is_autoCorrent)&&is_autoCorrent.equals("true"))
						{
                            isCanAutoCorrent = true;
						}
                        txtTitle.setText(Html.fromHtml(temp_title,
                                TextTool.imageGetter, null));
                        //获取作业类型
                        String tempTag = hwInfoList.get(0).getTypeTag().trim();
                        // Tag tk in any letter case selects the image-only display. The grids then
                        // get no adapters and the three text views stay unfilled.
                        if(!TextUtils.isEmpty(tempTag)&&tempTag.toLowerCase().equals("tk"))
                        {
                            handler.sendEmptyMessage(LOAD_TK_DATA);
                        }else
                        {
                            //作业内容
							contentAdapter=new ShowHWAttachAdapter(MyHomeWorkDetailActivity.this,hwContentList);
							methodAdapter=new ShowHWAttachAdapter(MyHomeWorkDetailActivity.this,hwMethodList);
							answerAdapter=new ShowHWAttachAdapter(MyHomeWorkDetailActivity.this,hwAnswerList);
							gridContent.setAdapter(contentAdapter);
							gridMethod.setAdapter(methodAdapter);
							gridAnswer.setAdapter(answerAdapter);

							//设置播放状态
                            contentAdapter.setPlayAudioCallBack(new ShowHWAttachAdapter.PlayAudioCallBack()
                            {
                                @Override
                                public void onPlay(int pos)
                                {
                                    contentPos = pos;
                                    handler.sendEmptyMessage(LOAD_CONTECT_AUDIO);
                                }
                            });
                            methodAdapter.setPlayAudioCallBack(new ShowHWAttachAdapter.PlayAudioCallBack()
                            {
                                @Override
                                public void onPlay(int pos)
                                {
                                    methodPos = pos;
                                    handler.sendEmptyMessage(LOAD_METHOD_AUDIO);
                                }
                            });
                            answerAdapter.setPlayAudioCallBack(new ShowHWAttachAdapter.PlayAudioCallBack()
                            {
                                @Override
                                public void onPlay(int pos)
                                {
                                    answerPos = pos;
                                    handler.sendEmptyMessage(LOAD_ANSWER_AUDIO);
                                }
                            });
                            // Text entries are rendered only in this non-tk branch, after the
                            // adapters are in place.
                            handler.sendEmptyMessage(LOAD_TXT_DATA);
                        }
					}else
					{
                        handler.sendEmptyMessage(HWID_IS_NONE);
					}
				}catch(Exception e)
				{
					// Any parsing or indexing failure is treated as a missing homework and closes
					// the screen.
					e.printStackTrace();
					handler.sendEmptyMessage(HWID_IS_NONE);
				}
            }
        }.execute();
    }

    /*******************************************************************************
     * 功能    判断是否删除作业
     * 参数    无
     ******************************************************************************/
    private void isDelHW()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The delete request is sent only from the positive button; cancel just closes the
                // dialog.
                configDelHW();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /*******************************************************************************
     * 功能    确认后发送删除作业请求并通知界面刷新
     * 参数    无
     ******************************************************************************/
    private void configDelHW()
    {
        new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                //构造KEY
                String result = "";
                try
                {
                    // The body carries the token, user id and homework id under action
                    // delHomeWorkAction, to the same endpoint as the detail request.
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyHomeWorkDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("homeWorkId", hwID);
                    String classifyName = "Children";
                    String action = "delHomeWorkAction";
                    String requestUrl = userInfo.getServerBaseURL() +"/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                Log.i("ZZZZ","result:"+result);
                try
                {
                    // NO_RIGHT is checked first; otherwise any non-empty reply without the text
                    // False counts as success. Example: True gives DEL_SUCCESS and closes the
                    // screen, while False or an empty reply gives DEL_FALSE.
                    if(!TextUtils.isEmpty(result)&&result.equals("NO_RIGHT"))
                    {
                        handler.sendEmptyMessage(NO_RIGHT);
                    }else
                    {
                        if(!TextUtils.isEmpty(result)&&!result.contains("False"))
                        {
                            handler.sendEmptyMessage(DEL_SUCCESS);
                        }else
                        {
                            handler.sendEmptyMessage(DEL_FALSE);
                        }
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /*******************************************************************************
     * 功能    是否签收作业
     * 参数    无
     ******************************************************************************/
    private void isSignDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_sign);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // sign() runs only after confirmation; cancel leaves isSign unchanged.
                sign();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /*******************************************************************************
     * 功能    签收作业(和删除作业方法可考虑合并)
     * 参数    无
     ******************************************************************************/
    private void sign()
    {
        new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                //构造KEY
                String result = "";
                try
                {
                    // The homework id is sent as replyId with tag homework to the sign endpoint
                    // under action addSign.
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyHomeWorkDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
					ClientKey.put("replyId", hwID);
					ClientKey.put("tags", "homework");
                    String classifyName = "Children";
                    String action = "addSign";
                    String requestUrl = userInfo.getServerBaseURL() +"/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                try
                {
                    // Only the exact reply success counts. Anything else, including the empty
                    // reply after a network error, shows the failure toast and leaves isSign
                    // false.
                    if(!TextUtils.isEmpty(result)&&result.equals("success"))
					{
						handler.sendEmptyMessage(SIGN_SUCCESS);
					}else
					{
						handler.sendEmptyMessage(SIGN_FALSE);
					}
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

	/*******************************************************************************
	 * 功能	调整图片大小
	 * 参数	无
	 ******************************************************************************/
	private void SetImageStyle()
	{
		// Widens every image in the content page whatever its width. The method and answer pages
		// are widened only through RESIZE messages, after getImgWH reports a width above 230.
		webContent.loadUrl("javascript:(function(){ " +
				"var imgs = document.getElementsByTagName(\"img\");" +
				"for(var i = 0; i<imgs.length; i++){" +
				"imgs[i].style.width = '100%';" +
				"imgs[i].style.height = 'auto';" +
				"}" +
				"})()");
	}

	/*******************************************************************************
	 * 功能	获取图片的宽和高
	 * 参数	无
	 ******************************************************************************/
	private void getImgWH()
	{
		// Each script reports every img element's width and height to its section's JsInterface
		// method: content to getCImageSize, answer to getAImageSize, method to getMImageSize.
		webContent.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  "
				+ "{ "  + "window.imagelistner.getCImageSize(objs[i].width,objs[i].height);  }" + "})()");
		webAnswer.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  "
				+ "{ "  + "window.imagelistner.getAImageSize(objs[i].width,objs[i].height);  }" + "})()");
		webMethod.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  "
				+ "{ "  + "window.imagelistner.getMImageSize(objs[i].width,objs[i].height);  }" + "})()");
	}

	@Override
    protected void onDestroy()
    {
        // Releases the player, so audio stops when the screen is destroyed.
        stopPlay();
        super.onDestroy();
    }

    /*******************************************************************************
     * 功能 作业解答或自动批改完成后刷新界面
     * 参数 无
     ******************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both child screens signal success with result code 200; any other code leaves the flags
        // unchanged. Success from AnswerHWActivity marks the item answered; success from
        // AutoAswHwActivity marks it corrected, which also marks it answered.
        if(requestCode==ANSWER_HW_CODE&&resultCode==200)
        {
            //作业解答成功
            handler.sendEmptyMessage(SET_ANSWER_STATUS);
        }else if(requestCode==AUTOS_CORRENT_CODE&&resultCode==200)
        {
            //作业自动批改成功
            handler.sendEmptyMessage(SET_CORRENT_STATUS);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
