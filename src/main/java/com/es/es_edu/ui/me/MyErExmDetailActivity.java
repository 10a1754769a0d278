/*
 * Shows the detail of one class exercise or exam paper. It reads the item ID from the launching
 * intent, posts it with the user's login details to the server on a background task, and splits
 * the reply into stem, analysis and answer lists. Those lists fill either three attachment grids
 * or, for the "tk" type, three WebViews that each show one image, while rich text goes into three
 * TextViews. UI changes go through one Handler on the main thread, which also receives size
 * reports from JavaScript in the WebViews and the stop signal from the MediaPlayer. Tapping a grid
 * item plays audio in place or opens a video or image preview screen, and every exit path stops
 * playback and returns result code 200.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ShowHWAttachAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：我的 - 班级练习/考试 - 练习/试卷详情
 * 功能：包括：练习/试卷、试题
 */
public class MyErExmDetailActivity extends Activity {
    //用户信息表
    private GetUserInfo userInfo;

    //基本控件
    private Button btnBack;
    private TextView txtTitle;
    private WebView webContent;
    private WebView webMethod;
    private WebView webAnswer;
    private TextView txtContent;
    private TextView txtMethod;
    private TextView txtAnswer;
    private LinearLayout llayoutContent;
    private LinearLayout llayoutMethod;
    private LinearLayout llayoutAnswer;
    /**
     * Each grid is filled in onPostExecute only when the type tag is not "tk", and clicks on an
     * item are routed to previewHW with that grid's section tag.
     */
    private FullGridView gridContent;
    private FullGridView gridMethod;
    private FullGridView gridAnswer;
    private Button btnOperate;

    //作业附件Adapter
    private ShowHWAttachAdapter contentAdapter;
    private ShowHWAttachAdapter methodAdapter;
    private ShowHWAttachAdapter answerAdapter;

    //预览标签
    public static final String TYPE_TAG = "type_tag";//标签
    private static final String CONTENT_TAG = "content";//题干
    private static final String METHOD_TAG = "method";//分析
    private static final String ANSWER_TAG = "answer";//答案
    //是否已经打印
    private boolean isSign = false;
    //是否已回答
    private boolean isAnswered = false;
    //是否已批改
    private boolean isCorrented = false;
    //判断是否可以提交答案批改
    private boolean isCanAutoCorrent = false;

    //申明参数
    private String userType = ""; //用户类型
    /**
     * Read from the "s_id" intent extra in initUI and sent as homeWorkID in the request built by
     * initData.
     */
    private String hwID = ""; //独个作业ID
    private List<HomeWork_Entity> hwInfoList = new ArrayList<HomeWork_Entity>(); //作业基本信息实体对象
    /**
     * Replaced wholesale in onPostExecute, and the handler's LOAD_TK_DATA case reads only the
     * first entry of each of these three lists.
     */
    private List<HomeWorkAttach_Entity> hwContentList = new ArrayList<HomeWorkAttach_Entity>(); //作业题干信息实体对象
    private List<HomeWorkAttach_Entity> hwMethodList = new ArrayList<HomeWorkAttach_Entity>(); //作业分析信息实体对象
    private List<HomeWorkAttach_Entity> hwAnswerList = new ArrayList<HomeWorkAttach_Entity>(); //作业答案信息实体对象

    //申明参数 - 文字
    private List<HomeWorkAttach_Entity> hwCtxtList = new ArrayList<HomeWorkAttach_Entity>(); //作业题干信息实体对象
    private List<HomeWorkAttach_Entity> hwMtxtList = new ArrayList<HomeWorkAttach_Entity>(); //作业分析信息实体对象
    private List<HomeWorkAttach_Entity> hwAtxtList = new ArrayList<HomeWorkAttach_Entity>(); //作业答案信息实体对象

    ///////////////////////////MP3/////////////////////////////
    //Intent
    private Intent intent = null;
    //MP3播放组件
    private MediaPlayer mPlayer = null;
    //答题画面入口Code
    private static final int ANSWER_HW_CODE = 100;
    //自动批改入口Code
    private static final int AUTOS_CORRENT_CODE = 200;

    //消息机制
    private static final int HWID_IS_NONE = 10;//传入作业ID为空
    private static final int STOP_PLAY = 20;//停止播放
    private static final int LOAD_TK_DATA = 30;//加载贴空题目数据

    private static final int RESIZE_CONTENT = 22;//重新设置Webview图片
    private static final int RESIZE_METHOD = 44;//重新设置Webview图片
    private static final int RESIZE_ANSWER = 33;//重新设置Webview图片

    private static final int SET_ANSWER_STATUS = 99;//设置客观题已回答
    private static final int SET_CORRENT_STATUS = 111;//设置主观题已批改

    private static final int LOAD_TXT_DATA = 55;//加载文字数据

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper. Messages from the background task, the MediaPlayer
     * listener and the JavaScript bridge all arrive here, where views may be touched, and they are
     * handled in the order they were posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HWID_IS_NONE://消息：传入作业ID为空
                    Toast.makeText(MyErExmDetailActivity.this, "无法获取该作业信息！", Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    break;
                case STOP_PLAY://消息：停止播放MP3
                    stopPlay();
                    break;
                // The three resize cases run the same script in their own WebView, setting every
                // img to full width with automatic height so the aspect ratio is kept. JsInterface
                // posts them when a reported image is wider than 230.
                case RESIZE_CONTENT:
                    webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
                    break;
                case RESIZE_METHOD:
                    webMethod.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
                    break;
                case RESIZE_ANSWER:
                    webAnswer.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
                    break;

                case SET_ANSWER_STATUS:
                    isAnswered = true;
                    break;
                // A correction implies an answer, so both flags are set.
                case SET_CORRENT_STATUS:
                    isCorrented = true;
                    isAnswered = true;
                    break;

                case LOAD_TXT_DATA:
                    // For each section, only the first text entry with typeId "1" is rendered,
                    // through Html.fromHtml with TextTool.imageGetter for inline images, and the
                    // break skips any later match. An empty list leaves the TextView unchanged.
                    for (int i = 0; i < hwCtxtList.size(); i++) {
                        String c_typeID = hwCtxtList.get(i).getTypeId().toString().trim();
                        if (c_typeID.equals("1")) {
                            txtContent.setText(Html.fromHtml(hwCtxtList.get(i).getContent().toString(), TextTool.imageGetter, null));
                            break;
                        }
                    }

                    for (int i = 0; i < hwMtxtList.size(); i++) {
                        String m_typeID = hwMtxtList.get(i).getTypeId().toString().trim();
                        if (m_typeID.equals("1")) {
                            txtMethod.setText(Html.fromHtml(hwMtxtList.get(i).getContent().toString(), TextTool.imageGetter, null));
                            break;
                        }
                    }

                    for (int i = 0; i < hwAtxtList.size(); i++) {
                        String a_typeID = hwAtxtList.get(i).getTypeId().toString().trim();
                        if (a_typeID.equals("1")) {
                            txtAnswer.setText(Html.fromHtml(hwAtxtList.get(i).getContent().toString(), TextTool.imageGetter, null));
                            break;
                        }
                    }
                    break;

                case LOAD_TK_DATA: //加载贴空题
                    // For the fill-in type, the trimmed content of the first entry is used as an
                    // image source. It is HTML-escaped, so a ' in it becomes &#39; instead of
                    // closing the src attribute, and it is loaded as a one-tag page with a null
                    // base URL.
                    if (hwContentList != null && hwContentList.size() > 0) {
                        String temp_content = hwContentList.get(0).getContent().toString().trim();
                        String ctempImg = "<img src='" + TextUtils.htmlEncode(temp_content) + "' />";
                        webContent.loadDataWithBaseURL(null, ctempImg, "text/html", "UTF-8", null);
                    }

                    if (hwMethodList != null && hwMethodList.size() > 0) {
                        String temp_method = hwMethodList.get(0).getContent().toString().trim();
                        String mtempImg = "<img src='" + TextUtils.htmlEncode(temp_method) + "' />";
                        webMethod.loadDataWithBaseURL(null, mtempImg, "text/html", "UTF-8", null);
                    }

                    if (hwAnswerList != null && hwAnswerList.size() > 0) {
                        String temp_answer = hwAnswerList.get(0).getContent().toString().trim();
                        String atempImg = "<img src='" + TextUtils.htmlEncode(temp_answer) + "' />";
                        webAnswer.loadDataWithBaseURL(null, atempImg, "text/html", "UTF-8", null);
                    }

                    // Only the analysis section is hidden when its list is empty; the stem and
                    // answer sections stay visible even with no entries.
                    if (hwMethodList != null && hwMethodList.size() == 0) {
                        llayoutMethod.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initData, because the background task reads hwID and userInfo and
        // onPostExecute writes into the views bound there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_er_exm_detail);
        initUI();
        initData();
    }

    /**
     * UI初始化
     */
    private void initUI() {
        userInfo = new GetUserInfo(this);

        // A missing or empty ID only posts HWID_IS_NONE. The rest of initUI and initData still run
        // before the handler shows the toast and closes the screen.
        hwID = getIntent().getStringExtra("s_id");
        if (TextUtils.isEmpty(hwID)) {
            handler.sendEmptyMessage(HWID_IS_NONE);
        }

        userType = userInfo.getUserType();
        //基础控件绑定
        btnBack = (Button) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtMethod = (TextView) findViewById(R.id.txtMethod);
        txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        llayoutContent = (LinearLayout) findViewById(R.id.llayoutContent);
        llayoutMethod = (LinearLayout) findViewById(R.id.llayoutMethod);
        llayoutAnswer = (LinearLayout) findViewById(R.id.llayoutAnswer);
        webContent = (WebView) findViewById(R.id.webContent);
        webMethod = (WebView) findViewById(R.id.webMethod);
        webAnswer = (WebView) findViewById(R.id.webAnswer);
        gridContent = (FullGridView) findViewById(R.id.gridViewContent);
        gridMethod = (FullGridView) findViewById(R.id.gridViewMethod);
        gridAnswer = (FullGridView) findViewById(R.id.gridViewAnswer);

        //Webview图片处理
        //题干
        webContent.getSettings().setJavaScriptEnabled(true);
        webContent.getSettings().setUseWideViewPort(false); //是否自适应屏幕
        webContent.getSettings().setLoadWithOverviewMode(true); //是否全屏显示
        webContent.getSettings().setLoadsImagesAutomatically(true);
        webContent.getSettings().setDefaultTextEncodingName("UTF-8");
        webContent.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webContent.setWebViewClient(new MyWebViewClient());
        //分析
        webMethod.getSettings().setJavaScriptEnabled(true);
        webMethod.getSettings().setUseWideViewPort(false); //是否自适应屏幕
        webMethod.getSettings().setLoadWithOverviewMode(true); //是否全屏显示
        webMethod.getSettings().setLoadsImagesAutomatically(true);
        webMethod.getSettings().setDefaultTextEncodingName("UTF-8");
        webMethod.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webMethod.setWebViewClient(new MyWebViewClient());

        //答案
        webAnswer.getSettings().setJavaScriptEnabled(true);
        webAnswer.getSettings().setUseWideViewPort(false); //是否自适应屏幕
        webAnswer.getSettings().setLoadWithOverviewMode(true); //是否全屏显示
        webAnswer.getSettings().setLoadsImagesAutomatically(true);
        webAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
        webAnswer.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webAnswer.setWebViewClient(new MyWebViewClient());

        //按钮事件 - 返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });

        //题干预览
        gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked entity comes from the adapter behind the grid, so it is an element
                // of the list bound in onPostExecute.
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent.getItemAtPosition(position);
                previewHW(CONTENT_TAG, temp);
            }
        });

        //分析预览
        gridMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent.getItemAtPosition(position);
                previewHW(METHOD_TAG, temp);
            }
        });

        //答案预览
        gridAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent.getItemAtPosition(position);
                previewHW(ANSWER_TAG, temp);
            }
        });

        /**
         * 按钮事件 - 提交答案
         */
        btnOperate = (Button) findViewById(R.id.btnOperate);
        btnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 预览作业附件
     *
     * @param tag  标签
     * @param temp 实体类
     */
    private void previewHW(String tag, HomeWorkAttach_Entity temp) {
        // typeId and content are trimmed and compared as strings, and any typeId other than "2",
        // "3" or "4" does nothing.
        String typeID = temp.getTypeId().toString().trim();
        String content = temp.getContent().toString().trim();
        if (typeID.equals("4")) { //音频
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
            } else {
                // With net_or_local fixed to "net_type", the content is passed to playRecord as it
                // is, and MediaPlayer takes it as a path or URL.
                String net_or_local = "net_type";
                if (net_or_local.equals("local_type")) {
                    //http_type - 网络类型;local_type - 本地类类型
                    File mp3File = new File(content);
                    if (!mp3File.exists()) {
                        Toast.makeText(this, "无法获取MP3文件！请重新录制！", Toast.LENGTH_SHORT).show();
                    } else {
                        playRecord(content);
                    }
                } else {
                    playRecord(content);
                }
            }
        } else if (typeID.equals("3")) { //视频
            // Audio is stopped before a preview screen opens, so it does not keep playing behind
            // that screen.
            stopPlay();
            intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("video_url", content);
            startActivity(intent);
        } else if (typeID.equals("2")) { //图片
            stopPlay();
            intent = new Intent(this, DisplayHwImgActivity.class);
            intent.putExtra("imgURL", content);
            startActivity(intent);
        }
    }

    /**
     * 播放 - 录音
     *
     * @param recFilePath 文件路径
     */
    private void playRecord(String recFilePath) {
        try {
            // The completion listener posts STOP_PLAY so the player is stopped and released on the
            // main thread. prepareAsync() returns at once, and playback starts once the source is
            // ready. Any failure is only printed, so nothing plays and no message is shown.
            stopPlay();
            mPlayer = new MediaPlayer();
            //播放完毕响应
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    handler.sendEmptyMessage(STOP_PLAY);
                }
            });
            mPlayer.setDataSource(recFilePath);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here frees a player whose setDataSource or prepareAsync threw, and
            // clearing the field stops stopPlay from using it again.
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * 停止 - 播放
     */
    private void stopPlay() {
        try {
            // Does nothing when no player exists, so it can be called on every exit path and
            // before each new playback.
            if (null != mPlayer) {
                mPlayer.stop();
                mPlayer.release();
                //内存回收
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A player still preparing cannot be stopped, but is released all the same.
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * 关闭当前窗口
     */
    private void finishThisActivity() {
        // Playback is stopped first. The caller then receives result code 200 with the extra
        // result=success for every way of closing, including the HWID_IS_NONE error path.
        stopPlay();
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(200, intent);
        finish();
    }

    /**
     * 系统键盘按键响应动作
     *
     * @param keyCode 键位编码
     * @param event   按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes through finishThisActivity so the result is set. Returning false
        // leaves every key unconsumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
        }

        return false;
    }

    /**
     * 加载数据
     */
    private void initData() {
        //异步加载数据
        new AsyncTask<String, Integer, String>() {
            // Runs off the main thread. It builds the JSON request from the token, the user fields
            // and hwID, then posts it with action getHWDetailtAllInfo. Any exception is printed
            // and an empty string is returned, which onPostExecute treats as a failed load.
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyErExmDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    ClientKey.put("userType", userInfo.getUserType());

                    //加载独个作业信息
                    ClientKey.put("homeWorkID", hwID);
                    String classifyName = "Children";
                    String action = "getHWDetailtAllInfo";
                    // The endpoint is the user's stored server base URL followed by a fixed
                    // handler path.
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
                Log.i("AAAA", "result:" + result);
                try {
                    // An empty reply or the literal NONE_ACTION closes the screen through
                    // HWID_IS_NONE, and so does any exception thrown while the reply is parsed or
                    // bound.
                    if (!TextUtils.isEmpty(result) && !result.equals("NONE_ACTION")) {
                        hwInfoList = new ArrayList<HomeWork_Entity>();
                        hwContentList = new ArrayList<HomeWorkAttach_Entity>();
                        hwMethodList = new ArrayList<HomeWorkAttach_Entity>();
                        hwAnswerList = new ArrayList<HomeWorkAttach_Entity>();

                        //封装实体对象
                        hwInfoList = Main_HomeWorkService.getHomeWorkDetailInfo(result);
                        // The same reply string is parsed seven times, once per list, so each list
                        // is independent of the others.
                        hwContentList = Main_HomeWorkService.getHomeWorkContentInfo(result);
                        hwMethodList = Main_HomeWorkService.getHomeWorkMethodInfo(result);
                        hwAnswerList = Main_HomeWorkService.getHomeWorkAnswerInfo(result);

                        hwCtxtList = Main_HomeWorkService.getHWTxtContentInfo(result);
                        hwMtxtList = Main_HomeWorkService.getHWTxtMethodInfo(result);
                        hwAtxtList = Main_HomeWorkService.getHWTxtAnswerInfo(result);

                        //题干打印状态
                        String isSigned = Main_HomeWorkService.getSignState(result);
                        //客观题回答状态
                        String answerStatus = Main_HomeWorkService.getAnswerState(result);
                        //主观题批改状态
                        String isCrtd = Main_HomeWorkService.getCorrentState(result);

                        // isCorrented is set directly here so the answered check below can pick
                        // SET_CORRENT_STATUS. Only the exact string "true" counts for any of the
                        // three states.
                        if (!TextUtils.isEmpty(isCrtd) && isCrtd.equals("true")) {
                            isCorrented = true;
                        }

                        if (!TextUtils.isEmpty(answerStatus) && answerStatus.equals("true")) {
                            if (isCorrented) {
                                handler.sendEmptyMessage(SET_CORRENT_STATUS);
                            } else {
                                handler.sendEmptyMessage(SET_ANSWER_STATUS);
                            }
                        }

                        if (!TextUtils.isEmpty(isSigned) && isSigned.equals("true")) {
                            isSign = true;
                        }

                        // The title, auto-correct flag and type tag come from the first entry of
                        // hwInfoList only. Any exception in this block is printed and closes the screen.
                        String temp_title = hwInfoList.get(0).getTitle().toString().trim();
                        String is_autoCorrent = hwInfoList.get(0).getIsAutoCorrent().toString().trim();
                        if (!TextUtils.isEmpty(is_autoCorrent) && is_autoCorrent.equals("true")) {
                            isCanAutoCorrent = true;
                        }

                        // The title is rendered as HTML with the same image getter as the text
                        // sections.
                        txtTitle.setText(Html.fromHtml(temp_title, TextTool.imageGetter, null));
                        //加载贴空题目
                        String tempTag = hwInfoList.get(0).getTypeTag().toString().trim();
                        // Type tag "tk" loads the three WebViews through the handler, and any
                        // other tag binds the grids instead. LOAD_TXT_DATA is posted in both
                        // cases, and when LOAD_TK_DATA was sent it runs first, because messages
                        // are handled in order.
                        if (!TextUtils.isEmpty(tempTag) && tempTag.equals("tk")) {
                            handler.sendEmptyMessage(LOAD_TK_DATA);
                        } else {
                            //封装Adapter
                            contentAdapter = new ShowHWAttachAdapter(MyErExmDetailActivity.this, hwContentList);
                            methodAdapter = new ShowHWAttachAdapter(MyErExmDetailActivity.this, hwMethodList);
                            answerAdapter = new ShowHWAttachAdapter(MyErExmDetailActivity.this, hwAnswerList);

                            //绑定数据
                            gridContent.setAdapter(contentAdapter);
                            gridMethod.setAdapter(methodAdapter);
                            gridAnswer.setAdapter(answerAdapter);
                        }

                        handler.sendEmptyMessage(LOAD_TXT_DATA);
                    } else {
                        handler.sendEmptyMessage(HWID_IS_NONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HWID_IS_NONE);
                }
            }

        }.execute();
    }

    /**
     * 设置题干中的图片大小
     */
    private void SetImageStyle() {
        // Acts only on the stem WebView, whichever view has finished loading.
        webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
    }

    /**
     * Asks each of the three WebViews to report the width and height of every img through
     * imagelistner, and each report may post a resize message. Each call runs the scripts in all
     * three views, not just in the view whose page finished.
     */
    private void getImgWH() {
        webContent.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++) " +
                " { window.imagelistner.getCImageSize(objs[i].width,objs[i].height); " +
                " }" +
                "})()");

        webAnswer.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++) " +
                " { window.imagelistner.getAImageSize(objs[i].width,objs[i].height); " +
                " }" +
                "})()");

        webMethod.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++) " +
                " { window.imagelistner.getMImageSize(objs[i].width,objs[i].height); " +
                " }" +
                "})()");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { //重写父类方法，让新打开的网页在当前的WebView中显示
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Each time a page finishes in any of the three views, the stem images are styled at once
         * and then all three views are measured, which can trigger the resize cases in the
         * handler.
         */
        public void onPageFinished(WebView view, String url) {//页面加载完成
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            SetImageStyle();
            getImgWH();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) { //页面开始加载
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Exposed to JavaScript as imagelistner. The WebView calls its methods off the main thread, so
     * they only log and post messages for the handler to act on.
     */
    public class JsInterface {
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getCImageSize(String width, String height) {
            Log.i("BBBB", "c_width:" + width);
            Log.i("BBBB", "c_height:" + height);
            // JavaScript numbers arrive as strings, and parseInt needs integer text, so a value
            // such as 230.5 throws instead of posting. A width of 231 or more posts a resize,
            // while exactly 230 does not.
            if (Integer.parseInt(width) > 230) {
                handler.sendEmptyMessage(RESIZE_CONTENT);
            }
        }


        @JavascriptInterface
        public void getMImageSize(String width, String height) {
            Log.i("BBBB", "m_width:" + width);
            Log.i("BBBB", "m_height:" + height);
            if (Integer.parseInt(width) > 230) {
                handler.sendEmptyMessage(RESIZE_METHOD);
            }
        }

        @JavascriptInterface
        public void getAImageSize(String width, String height) {
            Log.i("BBBB", "a_width:" + width);
            Log.i("BBBB", "a_height:" + height);
            if (Integer.parseInt(width) > 230) {
                handler.sendEmptyMessage(RESIZE_ANSWER);
            }
        }
    }

    /**
     * 销毁当前窗口数据
     */
    @Override
    protected void onDestroy() {
        // Stops and releases any audio still playing when the screen is destroyed by a path other
        // than finishThisActivity.
        stopPlay();
        super.onDestroy();
    }

    /**
     * 处理子窗口返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 counts. Both branches post to the handler instead of setting the
        // flags directly, so the flags change in message order.
        if (requestCode == ANSWER_HW_CODE && resultCode == 200) {
            handler.sendEmptyMessage(SET_ANSWER_STATUS);
        } else if (requestCode == AUTOS_CORRENT_CODE && resultCode == 200) {
            handler.sendEmptyMessage(SET_CORRENT_STATUS);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
