/*
 * Drives a screen for reviewing papers that were already scored. It fetches the list of scored
 * papers and shows one paper image at a time, with a score box per subquestion. The user changes
 * those scores with score buttons or a popup grid, adds tick, cross or text marks, and the scores
 * are sent back before moving on. Every network call runs through an ApiRequest whose callback
 * stores the raw reply in a field and posts a code to messageHandler, which does all parsing and
 * view work. Startup is a chain: resetMarkBuffer posts 31, requestMarkList fills paperList through
 * 22, requestInitMarking and requestStatistics follow, 14 calls loadPaper, and 23 draws the
 * subquestion boxes, score boxes and stored marks. Paper changes from the buttons, swipes and
 * spinner go through submitScores, whose reply (16) or no-change code (26) picks the next paper
 * from the flags isAutoLoad, isReturningFromList, isPageSwitching, isFinishedMarking and
 * isFinishing.
 */
package com.es.es_edu.ui.study.papermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import b3.DashColors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.es.es_edu.entity.mark.PaperEntity;
import com.es.es_edu.entity.mark.PaperMarksEntity;
import com.es.es_edu.entity.mark.PaperQuestionEntity;
import com.es.es_edu.entity.mark.PositionEntity;
import com.es.es_edu.entity.mark.ReMarkPaperEntity;
import com.es.es_edu.entity.mark.SubMarkQuestionEntity;
import com.es.es_edu.ui.R;

import adapter.ScoreGridAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import n5.ApiRequest;
import util.Base64ImageHelper;
import util.DensityUtil;
import common.ScoreStore;

import o3.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import data.PaperDataStore;

/**
 * 加载回评或重评
 * Class name：LoadBackMarkActivity
 */
public class LoadBackMarkActivity extends AppCompatActivity {

    /**
     * Popup with a text field for a text mark; addPointMark shows it when the tool is "x", and its
     * confirm button hands the text to addTextMark, which dismisses it.
     */
    private PopupWindow inputPopup;
    private Button inputConfirmButton, inputCancelButton;
    /**
     * Grid adapter for the score popup, rebuilt in case 25 from scoreOptions each time
     * createScoreButtons completes, so grid positions line up with the button texts.
     */
    private ScoreGridAdapter scoreAdapter = null;
    private View inputPopupView;
    private EditText inputEditText;
    private AlertDialog.Builder alertBuilder = null;
    /**
     * Set while a showMessage dialog is up; further showMessage calls are dropped until that
     * dialog is dismissed.
     */
    private boolean isDialogShowing = false;
    /**
     * Texts of the score buttons for the current subquestion, such as "0", "0.5", "1" or "-1" for
     * a deduction; createScoreButtons clears and refills it, and the grid reads the entry at the
     * tapped position.
     */
    private List<String> scoreOptions;
    /**
     * Only the most recently started request; every request method overwrites it, so earlier
     * requests keep running untracked.
     */
    private ApiRequest requestTask = null;
    /**
     * Mark mode read from ScoreStore; the text "true" keeps the subquestion box layer visible and
     * changes which way case 30 shifts the layers.
     */
    private String markMode;
    /**
     * Whether the current layout is landscape; in landscape addSplitRangeLine subtracts the score
     * board width from its scale width, and case 30 skips its shift.
     */
    private boolean isLandscape;
    /**
     * Tag text of the mark touched while the tool is "clear_single"; removeSelectedMark matches it
     * against markList ids and view tags.
     */
    private String selectedPointId = "";
    /**
     * Receives the raw reply of the buffer reset; resetMarkBuffer posts 31 whatever it contains.
     */
    private String markTitle = "";
    private GridView scoreBoardGrid;
    /**
     * Row that holds the score buttons built by createScoreButtons.
     */
    private LinearLayout markOptionLayout;
    /**
     * Layer of dashed boxes, one per subquestion, drawn by addSplitRangeLine.
     */
    private RelativeLayout splitRangeLayout;
    /**
     * Layer for the score boxes, which are EditTexts tagged with their subquestion index as an
     * Integer, and for tick, cross and text marks, which are tagged with tagCounter.
     */
    private RelativeLayout markBoardLayout;
    private RelativeLayout contentLayout;
    /**
     * In zoom mode it restores the normal view; otherwise it ends the review by submitting and
     * then opening the marking page.
     */
    private Button backToMarkButton;
    /**
     * quickLoadLayout is the toolbar whose visibility and measured height case 30 uses to shift
     * the layers.
     */
    private LinearLayout quickLoadLayout, scoreBoardLayout;
    /**
     * Popup holding scoreBoardGrid, opened by openScorePanelButton and dismissed when a grid score
     * is tapped.
     */
    private PopupWindow markBoardPopup;
    private TextView titleText;
    private ImageView backImage, settingImage;
    /**
     * Lists the papers of paperList; picking another entry submits the shown paper and then loads
     * the picked one.
     */
    private Spinner questionSpinner;
    private Button pickLastButton, pickNextButton, openScorePanelButton, submitButton, showAllButton;
    private RelativeLayout paperParentLayout;
    private PhotoView paperImage;
    /**
     * Attacher that controls zoom on paperImage. Zoom is off while marking; a second finger
     * replaces it with a zoomable one, and backToMarkButton turns zoom off again.
     */
    private PhotoViewAttacher paperAttacher;
    //标记分类ID;
    private int tagCounter = 1;
    /**
     * Touch-down point on the paper area; the up event subtracts it to get the swipe deltas.
     */
    private float downX, downY;
    //标记列表
    private List<PaperMarksEntity> markList = null;
    //当前小题索引
    private int currentIndex = 0;
    /**
     * Layout of the paper: name, image size, score step and the subquestion list with boxes and
     * max scores. loadPaperContent parses it only while it is null, so the first paper's layout is
     * reused for every later paper, also after initViews runs again.
     */
    private PaperQuestionEntity paperQuestion = null;
    /**
     * Subquestions of paperQuestion; createScoreButtons, resetMarks and the settings button index
     * it with currentIndex.
     */
    private List<SubMarkQuestionEntity> subQuestions = null;
    /**
     * paperWidth and paperHeight are the image size in paper pixels, and paperWidth is the divisor
     * in scaleToPixels; scaledHeight is the on-screen height set by adjustPaperHeight; screenWidth
     * is read in loadPaperContent and stays 0 until the first paper loads.
     */
    private int paperWidth = 0, paperHeight = 0, scaledHeight = 0, screenWidth = 0;
    /**
     * Paper name shown in the title; case 12 drops everything up to the first ']'.
     */
    private String paperName = "";
    //当前试卷ID;
    private String paperId = "";
    /**
     * Screen point saved when the text tool is tapped, used by addTextMark once the text is
     * entered.
     */
    private float touchX = 0, touchY = 0;
    //标记类型 t为勾  c为叉  x为文字
    private String toolType = "";
    /**
     * Set to the current subquestion's max score before opening settings; loadPaperContent resets
     * it to "0".
     */
    private String lastScoreText = "0";
    private String markNote = "";
    /**
     * Text of the last chosen score button or grid entry; a negative text is a deduction from the
     * subquestion's max, and "-0" means full marks.
     */
    private String currentScoreText = "0";
    //初始化阅卷返回数据
    private String responseJson = "";
    //已阅卷子列表;
    private List<Integer> markedPoints = null;
    //已阅总数量
    private int markedCount = 0;
    //打分状态true为打分模式;
    private boolean isScoringMode = false, isTouchEnabled = false, isPositiveScore = true, autoListen = true;
    /**
     * Score step last applied by createScoreButtons, kept as text.
     */
    private String scoreStep = "1";
    private ArrayAdapter questionAdapter = null;

    /**
     * Papers already marked, in spinner order; currentPaperIndex selects the shown one, and
     * markedPoints holds the indexes submitted in this session.
     */
    private List<PaperEntity> paperList = null;
    /**
     * Raw replies of the list, paper and statistics requests, read by cases 22, 23 and 12. userId,
     * sessionToken and apiBaseUrl come from ScoreStore in initViews, and apiBaseUrl prefixes every
     * request URL.
     */
    private String paperListJson = "", paperResponseJson = "", statisticsJson = "",
            userId = "", sessionToken = "", apiBaseUrl = "";
    //当前试卷索引
    private int currentPaperIndex = 0;
    /**
     * Flags read by cases 16 and 26 to decide what follows a submit: isAutoLoad for a spinner
     * pick, isReturningFromList for the list page, isPageSwitching for a swipe, isFinishedMarking
     * for previous versus next, isFinishing for leaving to the marking page. isScoreSubmitted is
     * set on exit so the submit reply posts nothing.
     */
    private boolean isReturningFromList = false, isPageSwitching = false, isScoreChanged = false,
            isFinishedMarking = false, isScoreSubmitted = false, isAutoLoad = false, isFromMark = false,
            isFinishing = false;
    //当前试卷实体
    private ReMarkPaperEntity currentPaper = null;
    /**
     * Written "true" at the end of restoreMarks and saved with the instance state.
     */
    private String loadFinishedFlag = "false";
    /**
     * Raw submit reply, read by case 16.
     */
    private String submitResult = "";
    /**
     * Text for the debug log written by code 24.
     */
    private String debugStatus = "";

    /**
     * True while a second finger has put the paper into zoom mode; controls stay disabled until
     * backToMarkButton clears it.
     */
    private boolean isPinching = false;
    /**
     * Set by onConfigurationChanged so that case 14 restores the paper index and count saved to
     * ScoreStore before the views were rebuilt.
     */
    private boolean isConfigChanging = false;

    /**
     * Counts whole seconds spent on the current paper into elapsedSeconds, which is sent as
     * useTime. stopTimer nulls both objects, so a start after a stop schedules fresh ones.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int elapsedSeconds = 0;

    /**
     * Orientation preference last applied: empty or "land" means landscape, "port" means portrait.
     * onResume rebuilds the layout only when the stored value differs from this one.
     */
    private String orientationSetting = "";
    //是否已恢复过画面
    private boolean isResumed = false;

    /**
     * Each request callback writes its response into a field such as responseJson or submitResult and
     * then posts a code here. The handler reads the field when the message runs, so a later
     * response of the same kind arriving first overwrites the earlier one.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 400 invalid login, 11 and 25 rebuild the score buttons and grid, 12 title, 14
            // init reply, 16 submit reply, 22 list reply, 23 paper reply, 26 submit with no
            // change, 28 clear image, 29 back from the list page, 30 shift layers, 31 buffer reset
            // done, 33 open the marking page; 17, 18, 19 and 24 are messages, mark removal and
            // debug logging.
            switch (msg.what) {

                /**
                 * 用户信息失效
                 * */
                case 400:
                    Toast.makeText(LoadBackMarkActivity.this, "用户信息失效，请重新登录！", Toast.LENGTH_SHORT).show();
                    // The screen cannot work without a user id and token, so it closes after the
                    // notice.
                    finish();
                    break;
                /**
                 * 重新创建分数按钮;
                 * */
                case 11:
                    createScoreButtons();
                    break;

                /**
                 * 重置标记缓冲区域成功;
                 * */
                case 31:
                    // Buffer reset is done, or skipped when there is no paper id; the next step
                    // fetches the list of marked papers.
                    requestMarkList();
                    break;

                case 33:
                    // Posted after the final submit when the user chose to return to marking;
                    // opens that page and closes this one.
                    openLoadQuestionPage();
                    break;

                /**
                 * 更新已阅统计标题;
                 * */
                case 12:
                    try {
                        // statisticsJson is filled by requestStatistics, whose callback posts
                        // nothing, so the title only changes when 12 is posted later by
                        // loadPaperContent or a submit reply. Until that reply has arrived the
                        // field is empty and the title is left as it is.
                        if (!TextUtils.isEmpty(statisticsJson) && PaperDataStore.isSuccess(statisticsJson)) {
                            markedCount = Integer.parseInt(PaperDataStore.getStatisticCount(statisticsJson));
                            if (paperName.contains("]")) {
                                // Keeps the text after the first ']', e.g. "[B]Math" splits into
                                // "[B" and "Math". If nothing follows the ']', split returns one
                                // element and the index throws, which the catch below logs.
                                paperName = paperName.split("]")[1];
                            }
                            // Shows papers reviewed in this session over the server total, e.g.
                            // "Math-回评3/10份" after three submits with a total of 10.
                            titleText.setText(paperName + "-回评" + markedPoints.size() + "/" + markedCount + "份");
                        }
                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    break;

                /**
                 * 初始化阅卷返回;
                 * */
                case 14:
                    try {
                        // Reply of requestInitMarking. responseJson also carries the paper layout
                        // that loadPaperContent parses later in case 23.
                        if (!TextUtils.isEmpty(responseJson)) {
                            if (PaperDataStore.isSuccess(responseJson)) {
                                //是否配置更换
                                if (isConfigChanging) {
                                    isConfigChanging = false;
                                    //已阅数量;
                                    int _mpc = ScoreStore.getMarkedCount(LoadBackMarkActivity.this);
                                    //当前试卷索引;
                                    int _cpi = ScoreStore.getCurrentIndex(LoadBackMarkActivity.this);
                                    //记录当前已阅总数量
                                    if (_mpc <= paperList.size() && _cpi < paperList.size()) {
                                        // Saved values are used only when they fit the current
                                        // list: the index must be below its size and the count not
                                        // above it.
                                        currentPaperIndex = _cpi;
                                        markedCount = _mpc;
                                        //设置当前选中
                                        questionSpinner.setSelection(currentPaperIndex, false);
                                    }

                                }

                                // Loads the paper at currentPaperIndex, which is 0 on a first
                                // start. paperList is already filled because the init request is
                                // only sent from case 22.
                                loadPaper(paperList.get(currentPaperIndex).getSid());
                            } else {
                                String _errMsg = PaperDataStore.getErrorMessage(responseJson);
                                showMessage(_errMsg);
                            }
                        } else {
                            Toast.makeText(LoadBackMarkActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    break;

                /**
                 * 提交分数返回;
                 * */
                case 16:
                    try {

                        //如果是退出标识,则停止回评;
                        if (isFinishing) {
                            // On a return to marking the reply is not checked and no paper is
                            // loaded; case 33 leaves the screen.
                            isFinishing = false;
                            messageHandler.sendEmptyMessage(33);
                        } else {

                            isFinishing = false;
                            if (!TextUtils.isEmpty(submitResult)) {
                                if (PaperDataStore.isSuccess(submitResult)) {
                                    PaperDataStore.parseSubmitResult(submitResult);
                                } else {
                                    // A failed submit clears the subquestion box layer before the
                                    // error is shown.
                                    splitRangeLayout.removeAllViews();
                                    String _errMsg = PaperDataStore.getErrorMessage(submitResult);
                                    showMessage(_errMsg);
                                }
                            } else {
                                Toast.makeText(LoadBackMarkActivity.this, "提交失败,服务器无响应!", Toast.LENGTH_SHORT).show();
                            }

                            //记录提交成功后的索引
                            if (!markedPoints.contains(msg.arg1)) {
                                // The submitted paper's index is recorded and navigation continues
                                // even when the submit failed or returned nothing. markedPoints
                                // holds each index once.
                                markedPoints.add(msg.arg1);
                            }

                            // Refreshes the title so the count includes the paper just added to
                            // markedPoints.
                            messageHandler.sendEmptyMessage(12);

                            // isAutoLoad is set by the spinner, which changes currentPaperIndex
                            // before this runs, so this loads the newly chosen paper.
                            if (isAutoLoad) {
                                loadPaper(paperList.get(currentPaperIndex).getSid());
                            } else if (isReturningFromList) {
                                // Set by the show-all button after it submitted a changed score;
                                // the paper at currentPaperIndex is loaded and the flag cleared.
                                loadPaper(paperList.get(currentPaperIndex).getSid());
                                isReturningFromList = false;
                            } else if (isPageSwitching || msg.arg1 != currentPaperIndex) {
                                isPageSwitching = false;
                            } else if (isFinishedMarking) {
                                //回评如果打完分,自动跳前1题;
                                moveToPreviousQuestion();
                            } else {
                                //处理跳转下一题
                                moveToNextQuestion();
                            }
                        }

                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    break;

                /**
                 * 获取卷子集合成功;
                 * */
                case 22:
                    try {
                        if (!TextUtils.isEmpty(paperListJson)) {
                            if (PaperDataStore.isSuccess(paperListJson)) {
                                // Replaces the empty list from initViews with the parsed papers;
                                // the spinner shows each PaperEntity through its toString.
                                paperList = PaperDataStore.parsePaperList(paperListJson);
                                questionAdapter = new ArrayAdapter<PaperEntity>(LoadBackMarkActivity.this, android.R.layout.simple_spinner_item, paperList);
                                questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                questionSpinner.setAdapter(questionAdapter);
                                // Selects the first paper before the listener is attached; if the
                                // spinner still reports position 0 later, currentPaperIndex is
                                // also 0 and the listener does nothing.
                                questionSpinner.setSelection(0, false);
                                questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        //切换过程中,保存原页分数;
                                        PaperEntity _paper = (PaperEntity) parent.getItemAtPosition(position);
                                        String _selectedId = _paper.getSid();
                                        // currentPaperIndex changes after submitScores. The
                                        // submit sends currentPaper, the paper on screen,
                                        // and the follow-up message then loads the new index.
                                        if (currentPaperIndex != position) {
                                            isAutoLoad = true;
                                            submitScores();
                                            currentPaperIndex = position;
                                        }
                                        parent.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        parent.setVisibility(View.VISIBLE);
                                    }
                                });
                                //根据卷集合发送卷信息;
                                if (paperList.size() > 0) {
                                    // The list must be non-empty because case 14 reads
                                    // paperList.get(currentPaperIndex). The statistics reply only
                                    // fills statisticsJson.
                                    requestInitMarking();
                                    requestStatistics();
                                } else {
                                    Toast.makeText(LoadBackMarkActivity.this, "无法加载已阅卷数据!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String _errMsg = PaperDataStore.getErrorMessage(paperListJson);
                                showMessage(_errMsg);
                            }

                        } else {
                            Toast.makeText(LoadBackMarkActivity.this, "服务器错误,请与管理员联系!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    break;

                /**
                 * 获取指定卷数据成功;
                 * */
                case 23:
                    try {
                        if (!TextUtils.isEmpty(paperResponseJson)) {
                            if (PaperDataStore.isSuccess(paperResponseJson)) {
                                // The parse result replaces the new entity, and a null result
                                // shows the parse message instead of drawing.
                                currentPaper = new ReMarkPaperEntity();
                                currentPaper = PaperDataStore.parseReMarkPaper(paperResponseJson);
                                // The timer restarts for each loaded paper so useTime counts from
                                // here; stopTimer comes first because scheduling a TimerTask that
                                // is already scheduled throws IllegalStateException.
                                if (currentPaper != null) {

                                    //先停止计时器
                                    stopTimer();
                                    //启动计时器
                                    startTimer();
                                    String _base64 = currentPaper.getBase64Img();
                                    if (!TextUtils.isEmpty(_base64)) {
                                        RequestOptions _request = new RequestOptions()
                                                .error(R.mipmap.load_img_error)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                                        // Glide decodes the base64 image bytes in the background
                                        // and calls the target later, so the boxes and marks below
                                        // are laid out before the image appears.
                                        Glide.with(LoadBackMarkActivity.this)
                                                .load(Base64ImageHelper.decode(_base64))
                                                .apply(_request)
                                                .into(new SimpleTarget() {
                                                    @Override
                                                    public void onResourceReady(Object resource, Transition transition) {
                                                        setDrawable((Drawable) resource, transition);
                                                    }

                                                    private void setDrawable(Drawable drawable, Transition transition) {
                                                        if (drawable != null) {
                                                            //设置当前图片;
                                                            paperImage.setImageDrawable(drawable);
                                                        }
                                                    }
                                                });

                                        //启用所有控件
                                        setControlsEnabled(false);
                                        // setControlsEnabled(false) just before takes zoom mode
                                        // off, so the controls are enabled and the layers shown.
                                        // loadPaperContent clears the layers and markList, sizes
                                        // the paper and draws the boxes; restoreMarks must run
                                        // after it because it needs paperQuestion, scaledHeight
                                        // and the cleared markList.
                                        loadPaperContent(responseJson, true);
                                        restoreMarks();
                                    } else {
                                        Toast.makeText(LoadBackMarkActivity.this, "无法加载试题图片!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(LoadBackMarkActivity.this, "数据解析出错!", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                String _errMsg = PaperDataStore.getErrorMessage(paperResponseJson);
                                showMessage(_errMsg);
                            }
                        } else {
                            Toast.makeText(LoadBackMarkActivity.this, "服务器错误,请与管理员联系!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    break;

                /**
                 * 根据工具条的显示状态调整切图和标记的位置;
                 * */
                case 30: {
                    boolean isVisible = true;
                    int iGrapHeight;
                    boolean isUpMove;
                    // With markMode "true" the layers move up by half the toolbar height, but only
                    // while the toolbar is hidden; otherwise they move down by half its height
                    // while it is shown; with neither, nothing moves.
                    if (!TextUtils.isEmpty(markMode)
                            && markMode.equals("true")) {
                        //判断[显示所有|重置]工具条是否显示
                        isVisible = !quickLoadLayout.isShown();
                        //获取高度
                        iGrapHeight = quickLoadLayout.getMeasuredHeight();
                        isUpMove = false;

                    } else if (quickLoadLayout.isShown()) {
                        //获取高度
                        iGrapHeight = quickLoadLayout.getMeasuredHeight();
                        isUpMove = true;
                    } else {
                        iGrapHeight = 0;
                        isUpMove = false;
                        isVisible = false;
                    }
                    //一半
                    int iOneInGrap = iGrapHeight / 2;
                    if (isVisible) {

                        if (!isLandscape) {
                            if (screenWidth > 0) {
                                // screenWidth is still 0 until the first paper loads, so the 30
                                // posted from initViews moves nothing. Example: a toolbar of 80 px
                                // gives a step of 40, so a box with top margin 100 goes to 60 or
                                // 140; results below 0 are clamped to 0.
                                for (int i = 0; i < splitRangeLayout.getChildCount(); i++) {

                                    //获取当前布局下所有切图控件;
                                    View _self = splitRangeLayout.getChildAt(i);
                                    //获取布局参数
                                    RelativeLayout.LayoutParams _split = (RelativeLayout.LayoutParams) _self.getLayoutParams();
                                    int iTop = 0;
                                    //获取原距离;
                                    int iOldTop = _split.topMargin;
                                    if (isUpMove) {
                                        iTop = iOldTop + iOneInGrap;
                                    } else {
                                        iTop = iOldTop - iOneInGrap;
                                    }
                                    if (iTop < 0) {
                                        iTop = 0;
                                    }
                                    //重新设置距离;
                                    _split.setMargins(_split.leftMargin, iTop
                                            , _split.rightMargin, _split.bottomMargin);
                                    //控件重置;
                                    _self.setLayoutParams(_split);
                                }

                                // Score boxes and marks get the same shift as the subquestion
                                // boxes so they stay aligned with the paper.
                                for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
                                    //获取当前布局下所有标记控件;
                                    View _self = markBoardLayout.getChildAt(i);

                                    //获取布局参数
                                    RelativeLayout.LayoutParams _split = (RelativeLayout.LayoutParams) _self.getLayoutParams();

                                    int iTop = 0;
                                    int iOldTop = _split.topMargin;
                                    if (isUpMove) {
                                        iTop = iOldTop + iOneInGrap;
                                    } else {
                                        iTop = iOldTop - iOneInGrap;
                                    }
                                    if (iTop < 0) {
                                        iTop = 0;
                                    }
                                    //重新设置距离;
                                    _split.setMargins(_split.leftMargin, iTop
                                            , _split.rightMargin, _split.bottomMargin
                                    );
                                    //控件重置;
                                    _self.setLayoutParams(_split);

                                }
                            }
                        }
                    }
                    break;
                }

                /**
                 * 调试日志;
                 * */
                case 24:
                    Log.i("ZZZZ", "testLOG:" + debugStatus);
                    break;

                /**
                 * 创建分数面板;
                 * */
                case 25:
                    // Built from the same scoreOptions list as the buttons, so a tapped grid
                    // position gives the same text as the matching button.
                    scoreAdapter = new ScoreGridAdapter(LoadBackMarkActivity.this, scoreOptions);
                    scoreAdapter.setOnScoreClickListener(new ScoreGridAdapter.OnScoreClickListener() {
                        @Override
                        public void onScoreClick(int position) {
                            if (markBoardPopup != null && markBoardPopup.isShowing()) {
                                markBoardPopup.dismiss();
                            }
                            // A picked score turns touches on marks back on, which the
                            // clear_single tool needs.
                            isTouchEnabled = true;
                            currentScoreText = scoreOptions.get(position);
                            if (TextUtils.isEmpty(currentScoreText)) {
                                currentScoreText = "0";
                            }
                            float original = Float.parseFloat(currentScoreText);
                            float score = original;
                            // "-0" is compared as text because Float.parseFloat gives -0.0, which
                            // is not below 0. Example with max 10: "-3" stores 7, "-0" stores 10
                            // and shows "10", "4" stores 4.
                            if (!currentScoreText.equals("-0") && !currentScoreText.equals("-0.0")) {
                                //允许负分收集;
                                if (original < 0) {
                                    score = original + paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                                }
                            } else {
                                score = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                                currentScoreText = "" + score;
                                //去除.0
                                if (currentScoreText.contains(".0")) {
                                    currentScoreText = currentScoreText.split("\\.")[0];
                                }
                            }
                            //加载分数到标记板中;
                            setEditTextValue(currentScoreText);
                            // The box shows the chosen text, e.g. "-3", while the stored score is
                            // the converted value, 7; the modified flag makes submitScores send
                            // this paper.
                            currentPaper.getQtScoreList().get(currentIndex).setCurrentscore(score);
                            currentPaper.getQtScoreList().get(currentIndex).setModifyScore(true);
                        }
                    });
                    scoreBoardGrid.setAdapter(scoreAdapter);
                    break;

                /**
                 * 清空当前试卷图片;
                 * */
                case 28:
                    // Clears the previous image before the next paper's reply arrives.
                    Glide.with(LoadBackMarkActivity.this).load("").into(paperImage);
                    break;

                /**
                 * 从列表页返回,加载选中试卷;
                 * */
                case 29:
                    // currentPaperIndex was already set from the list page result, so the spinner
                    // listener sees no change and does not submit again.
                    questionSpinner.setSelection(currentPaperIndex, false);
                    //加载指定试卷,发送指定请求到后台;
                    loadPaper(paperList.get(currentPaperIndex).getSid());
                    break;

                /**
                 * 服务器错误
                 * */
                case 17:
                    Toast.makeText(LoadBackMarkActivity.this, "服务器错误，请与管理员联系!", Toast.LENGTH_SHORT).show();
                    break;

                /**
                 * 标记达到最大数量
                 * */
                case 18:
                    showMessage("已达到最大标记数了!");
                    break;

                /**
                 * 删除选中标记;
                 * */
                case 19:
                    removeSelectedMark();
                    break;

                /**
                 * 分数未修改,直接切换试卷;
                 * */
                case 26:
                    //如果是退出标识,则停止回评;
                    if (isFinishing) {
                        isFinishing = false;
                        messageHandler.sendEmptyMessage(33);
                    } else {
                        isFinishing = false;
                        // Same routing as case 16, but no index is added to markedPoints and there
                        // is no check of which paper is shown, since no request was made.
                        if (isAutoLoad) {
                            loadPaper(paperList.get(currentPaperIndex).getSid());
                            isReturningFromList = false;
                        } else if (isReturningFromList) {
                            loadPaper(paperList.get(currentPaperIndex).getSid());
                            isReturningFromList = false;
                        } else if (isPageSwitching) {
                            isPageSwitching = false;
                        } else if (isFinishedMarking) {
                            //回评如果打完分,自动跳前1题;
                            moveToPreviousQuestion();
                        } else {
                            //处理跳转下一题
                            moveToNextQuestion();
                        }
                    }

                    break;

                default:
                    break;
            }
            return false;
        }
    });

    // region ============点击事件=============
    private void moveToPreviousQuestion() {
        // Clears the image, zeroes the scores and removes all marks of the shown paper, then loads
        // the previous one. The spinner is moved after the index is updated, so its listener sees
        // no change and does not submit again. At index 0 only a message is shown.
        if (currentPaperIndex > 0) {
            //清空当前图片;
            messageHandler.sendEmptyMessage(28);

            resetMarks(true);
            currentPaperIndex--;
            questionSpinner.setSelection(currentPaperIndex, false);
            //加载指定试卷,发送指定请求到后台;
            loadPaper(paperList.get(currentPaperIndex).getSid());
        } else {
            showMessage("已至第一题!");
        }
    }

    private void moveToNextQuestion() {
        // Mirror of moveToPreviousQuestion going forward; at the last paper only a message is
        // shown.
        if (currentPaperIndex < paperList.size() - 1) {
            //清空当前图片;
            messageHandler.sendEmptyMessage(28);

            resetMarks(true);
            currentPaperIndex++;
            questionSpinner.setSelection(currentPaperIndex, false);
            //加载指定试卷,发送指定请求到后台;
            loadPaper(paperList.get(currentPaperIndex).getSid());
        } else {
            showMessage("已阅完当前所有试卷!");
        }
    }

    //endregion ============点击事件=============

    // region ============请求部分=============
    //获取已阅卷列表;
    private void requestMarkList() {
        try {
            // bTime and eTime are sent empty; the reply goes to case 22.
            JSONObject _jsObj = new JSONObject();
            _jsObj.put("userId", userId);
            _jsObj.put("pid", paperId);
            _jsObj.put("bTime", "");
            _jsObj.put("eTime", "");


            String _url = apiBaseUrl + "/phoneinterface/pickBackMarkList_P.edu";

            requestTask = new ApiRequest(_url, "", _jsObj, "");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    paperListJson = "";
                    paperListJson = content;
                    messageHandler.sendEmptyMessage(22);
                }
            });
            requestTask.execute();

        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    //发送请求获取指定卷数据
    private void loadPaper(String _selectedId) {
        try {
            //重置自动加载标识
            isAutoLoad = false;
            // isAutoLoad is cleared as soon as a load starts, so a later submit reply does not
            // load again; scoring restarts at the first subquestion.
            currentIndex = 0;

            JSONObject _jsObj = new JSONObject();
            _jsObj.put("userId", userId);
            _jsObj.put("pid", paperId);
            // sid is the id of the paper being loaded, taken from paperList.
            _jsObj.put("sid", _selectedId);

            String _url = apiBaseUrl + "/phoneinterface/pickupBackPaperA.edu";

            requestTask = new ApiRequest(_url, "", _jsObj, "");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    //设置当前试卷内容;
                    paperResponseJson = content;
                    messageHandler.sendEmptyMessage(23);
                }
            });
            requestTask.execute();

        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }


    /**
     * 设置控件是否可点击;
     */
    private void setControlsEnabled(boolean _isPinching) {
        // The argument is the zoom state: true disables every control and hides the box and mark
        // layers so only the zoomable image responds; false enables them again.
        if (_isPinching) {
            inputEditText.setEnabled(false);
            inputConfirmButton.setEnabled(false);
            inputCancelButton.setEnabled(false);
            quickLoadLayout.setEnabled(false);
            showAllButton.setEnabled(false);
            questionSpinner.setEnabled(false);
            pickLastButton.setEnabled(false);
            pickNextButton.setEnabled(false);
            openScorePanelButton.setEnabled(false);
            submitButton.setEnabled(false);
            scoreBoardGrid.setEnabled(false);
            settingImage.setEnabled(false);
            splitRangeLayout.setEnabled(false);
            splitRangeLayout.setVisibility(View.GONE);
            markBoardLayout.setEnabled(false);
            markBoardLayout.setVisibility(View.GONE);
            scoreBoardLayout.setEnabled(false);
            markOptionLayout.setEnabled(false);

            // setEnabled on a layout does not reach its children, so each score button is switched
            // on its own.
            for (int i = 0; i < markOptionLayout.getChildCount(); i++) {
                // 检查子视图是否是Button或其子类
                View view = markOptionLayout.getChildAt(i);
                if (view instanceof Button) {
                    Button childButton = (Button) view;
                    // 设置子Button为不可交互
                    childButton.setEnabled(false);
                }
            }

        } else {
            inputEditText.setEnabled(true);
            inputConfirmButton.setEnabled(true);
            inputCancelButton.setEnabled(true);
            quickLoadLayout.setEnabled(true);
            showAllButton.setEnabled(true);
            questionSpinner.setEnabled(true);
            pickLastButton.setEnabled(true);
            pickNextButton.setEnabled(true);
            openScorePanelButton.setEnabled(true);
            submitButton.setEnabled(true);
            scoreBoardGrid.setEnabled(true);
            settingImage.setEnabled(true);
            splitRangeLayout.setEnabled(true);
            // The box layer is hidden only when markMode is set to something other than "true"; an
            // empty markMode shows it.
            if (!TextUtils.isEmpty(markMode) && !markMode.equals("true")) {
                splitRangeLayout.setVisibility(View.GONE);
            } else {
                splitRangeLayout.setVisibility(View.VISIBLE);
            }
            markBoardLayout.setVisibility(View.VISIBLE);
            markBoardLayout.setEnabled(true);
            scoreBoardLayout.setEnabled(true);
            markOptionLayout.setEnabled(true);

            for (int i = 0; i < markOptionLayout.getChildCount(); i++) {
                // 检查子视图是否是Button或其子类
                View view = markOptionLayout.getChildAt(i);
                if (view instanceof Button) {
                    Button childButton = (Button) view;
                    // 设置子Button为可交互
                    childButton.setEnabled(true);
                }
            }
        }
    }

    //提交分数
    private void submitScores() {
        // Builds two payloads for the shown paper: scoreJson, the marks and score boxes as JSON
        // array text, and scoreMark, a "subid:score|" list. They are sent only when some
        // subquestion score was modified; otherwise the total is saved in paperList and 26 is
        // posted. An exception is only logged, and then nothing moves on.
        try {
            isScoreChanged = false;
            // Ticks, crosses and text marks come first, from markList, which also holds those
            // restored from the stored tags; the tag loop below therefore only rebuilds the score
            // box entries.
            StringBuilder _markedScores = new StringBuilder();
            for (int i = 0; i < markList.size(); i++) {
                if (_markedScores.length() > 0) {
                    _markedScores.append(",");
                }
                _markedScores.append(markList.get(i).getMarkJson());
            }

            // Score boxes keep their stored position and subquestion index but take the score from
            // qtScoreList, so edited scores are written into the tags.
            JSONArray _arr = new JSONArray(currentPaper.getTagsJsonArr());
            if (_arr.length() > 0) {
                for (int i = 0; i < _arr.length(); i++) {
                    JSONObject _makeObj = _arr.getJSONObject(i);
                    String _type = _makeObj.getString("t").trim();
                    String _wJson = "";

                    if (_type.equals("s")) {
                        String _x = _makeObj.getString("x").trim();
                        String _y = _makeObj.getString("y").trim();
                        int _sq = Integer.parseInt(_makeObj.getString("sq").trim());
                        float _cs = currentPaper.getQtScoreList().get(_sq).getCurrentscore();
                        // Scores are formatted with one decimal, and any value not ending in .5 is
                        // cut to a whole number: 7.5 gives "7.5", 7.0 gives "7", 7.3 gives "7". tw
                        // is the length of that text, e.g. 3 for "7.5".
                        String _s = String.format(Locale.US, "%.1f", _cs);
                        //非.5分时去除小数
                        if (!_s.contains(".5")) {
                            _s = "" + Float.valueOf(_cs).intValue();
                        }

                        _wJson = "{\"t\":\"s\",\"x\":" + "\"" + _x + "\"" + ",\"y\":" + "\"" + _y + "\""
                                + ",\"s\":" + "\"" + _s + "\"" + ",\"sq\":" + _sq + ",\"tw\":" + _s.length() + "}";

                    } else if (_type.equals("k")) {
                        int _sq = Integer.parseInt(_makeObj.getString("sq").trim());
                        float _cs = currentPaper.getQtScoreList().get(_sq).getCurrentscore();
                        String _s = String.format(Locale.US, "%.1f", _cs);
                        //非.5分时去除小数
                        if (!_s.contains(".5")) {
                            _s = "" + Float.valueOf(_cs).intValue();
                        }
                        // Type k has no position, only the subquestion and the score; type p below
                        // is the same without the p field.
                        _wJson = "{\"t\":\"k\",\"sq\":" + _sq + ",\"p\":" + 0 + ",\"s\":" + "\"" + _s + "\"}";
                    } else if (_type.equals("p")) {
                        int _sq = Integer.parseInt(_makeObj.getString("sq").trim());
                        float _cs = currentPaper.getQtScoreList().get(_sq).getCurrentscore();
                        String _s = String.format(Locale.US, "%.1f", _cs);
                        //非.5分时去除小数
                        if (!_s.contains(".5")) {
                            _s = "" + Float.valueOf(_cs).intValue();
                        }
                        _wJson = "{\"t\":\"p\",\"sq\":" + _sq + ",\"s\":" + "\"" + _s + "\"}";
                    }

                    if (!TextUtils.isEmpty(_wJson)) {
                        if (_markedScores.length() > 0) {
                            _markedScores.append(",");
                        }
                        _markedScores.append(_wJson);
                    }
                }
            }


            //先遍历分数;
            StringBuilder _bf = new StringBuilder();
            // The sum and the changed check cover every subquestion in qtScoreList, not only the
            // one on screen.
            float _sum = 0.0f;
            for (int i = 0; i < currentPaper.getQtScoreList().size(); i++) {

                if (currentPaper.getQtScoreList().get(i).isModifyScore()) {

                    isScoreChanged = true;
                }
                float currentScore = currentPaper.getQtScoreList().get(i).getCurrentscore();
                // Here only a ".0" ending is cut: 7.0 gives "7" and 7.3 stays "7.3". Example:
                // subid "a1" with 7.5 appends "a1:7.5|".
                String fmtScore = String.format(Locale.US, "%.1f", currentScore);
                //去除.0
                if (fmtScore.contains(".0")) {
                    fmtScore = fmtScore.split("\\.")[0];
                }

                String _subId = currentPaper.getQtScoreList().get(i).getSubid();
                _sum += currentScore;
                _bf.append(_subId + ":" + fmtScore);
                _bf.append("|");
            }

            //提交分数
            if (isScoreChanged) {
                String totalScore = String.format(Locale.getDefault(), "%.1f", _sum);
                if (totalScore.contains(".0")) {
                    totalScore = totalScore.split("\\.")[0];
                }
                // The brackets turn the comma-joined entries into JSON array text.
                _markedScores.append("]");
                _markedScores.insert(0, "[");
                //停止计时器
                stopTimer();
                // The timer was stopped just before, so useTime is fixed at the seconds spent on
                // this paper; totalScore is sent as the raw float sum.
                JSONObject _jsObj = new JSONObject();
                _jsObj.put("userId", userId);
                _jsObj.put("pid", paperId);
                _jsObj.put("studentId", currentPaper.getSid());
                _jsObj.put("totalScore", _sum);
                _jsObj.put("scoreMark", _bf.toString());
                _jsObj.put("scoreJson", _markedScores.toString());
                _jsObj.put("useTime", elapsedSeconds);
                _jsObj.put("normalFlag", "0");
                _jsObj.put("retain", "");
                _jsObj.put("isNormal", "normal");

                String _url = apiBaseUrl + "/phoneinterface/submitBackMarkScore.edu";
                // Index of the paper being submitted; the screen may move on before the reply.
                final int _submittedIndex = currentPaperIndex;
                requestTask = new ApiRequest(_url, "", _jsObj, "");
                requestTask.setCallback(new ApiRequest.ResponseCallback() {
                    @Override
                    public void onResponse(String content) {
                        //记录提交返回内容;
                        submitResult = content;
                        // After confirmExit the screen is closing, so the reply is stored but no
                        // handler step runs.
                        if (!isScoreSubmitted)
                            messageHandler.sendMessage(messageHandler.obtainMessage(16, _submittedIndex, 0));
                    }
                });

                requestTask.execute();

            } else {
                // isScoreSubmitted means the screen is closing, so nothing is saved or posted.
                if (!isScoreSubmitted) {

                    String totalScore = String.format(Locale.US, "%.1f", _sum);
                    // Only a zero total is shortened; 7.0 is stored as "7.0".
                    if (TextUtils.isEmpty(totalScore) || totalScore.equals("0.0")) {
                        totalScore = "0";
                    }
                    //保存当前分数
                    paperList.get(currentPaperIndex).setScore(totalScore);
                    //下一步/上一步
                    messageHandler.sendEmptyMessage(26);
                }

            }
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }


    //初始化阅卷
    private void requestInitMarking() {
        try {
            JSONObject _jsObj = new JSONObject();
            _jsObj.put("userId", userId);
            _jsObj.put("pid", paperId);
            String _url = apiBaseUrl + "/phoneinterface/initMarking.edu";
            // The reply goes to case 14, which loads the first paper.
            requestTask = new ApiRequest(_url, "", _jsObj, "");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    responseJson = content;
                    messageHandler.sendEmptyMessage(14);
                }
            });

            requestTask.execute();

        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }
    //endregion ============请求部分=============

    // region ============打开新页面==============

    /**
     * 打开阅卷页面
     */
    private void openLoadQuestionPage() {
        // _back_mark false opens that page for normal marking; this screen closes so back does not
        // return to it.
        Intent intent = new Intent(this, LoadQuestionMarkActivity.class);
        intent.putExtra("_pid", paperId);
        intent.putExtra("_back_mark", false);
        startActivity(intent);
        this.finish();
    }

    //endregion ============打开新页面==============
    // region ============自定义控件部分==============


    /**
     * 动态加载所有分数点;
     */
    private void createScoreButtons() {
        // Builds one button per step from 0 to the current subquestion's max, stores their texts
        // in scoreOptions and posts 25 to rebuild the grid. When currentIndex is past the list
        // only a debug line is logged.
        if (currentIndex < subQuestions.size()) {


            markOptionLayout.removeAllViews();
            //获取当前分小题最大分
            float _maxScore = subQuestions.get(currentIndex).getMaxmark();
            subQuestions.get(currentIndex).getMinmark();

            //优先取缓存的间隔分;
            String _cacheStep = ScoreStore.getScoreStep(LoadBackMarkActivity.this, paperId);
            //默认主观题间隔分加载;
            String _step = paperQuestion.getMinterval();

            // Step source: the step cached in ScoreStore for this paper, else the paper's own
            // interval when the cache is empty or "0", else 1. A parsed step of 0 is also forced
            // to 1 so the loop below ends.
            if (!TextUtils.isEmpty(_step) && (TextUtils.isEmpty(_cacheStep) || _cacheStep.equals("0"))) {
                _cacheStep = _step;
            }
            if (TextUtils.isEmpty(_cacheStep) || _cacheStep.equals("0")) {
                _cacheStep = "1";
            }
            float _x = Float.parseFloat(_cacheStep);

            if (_x == 0) {
                _x = 1;
            }

            if (!_cacheStep.equals(scoreStep)) {
                scoreStep = _cacheStep;
            }

            scoreOptions.clear();
            // Example with step 0.5 and max 3: seven buttons "0", "0.5", "1", "1.5", "2", "2.5",
            // "3". A step that does not divide the max stops below it: step 2 with max 5 gives 0,
            // 2 and 4.
            for (float i = 0; i <= _maxScore; i += _x) {

                final Button button = new Button(this);
                button.setTag(++tagCounter);

                // Float text is like "1.0" or "1.5"; texts containing ".5" are kept and all others
                // are cut to the whole number. With isPositiveScore false every label gets a
                // leading "-" and means a deduction.
                String btnText = "" + i;
                //.5
                if (btnText.contains(".5")) {
                    if (isPositiveScore) {
                        btnText = "" + i;
                    } else {
                        btnText = "-" + i;
                    }
                } else {
                    int fa = Float.valueOf(i).intValue();
                    if (isPositiveScore) {
                        btnText = "" + fa;
                    } else {
                        btnText = "-" + fa;
                    }
                }
                scoreOptions.add(btnText);
                button.setText(btnText);
                //字体大小
                button.setTextSize(14);
                //字体颜色
                int originalColor = getResources().getColor(R.color.color_gray);
                button.setTextColor(originalColor);
                //背景
                button.setBackgroundResource(R.drawable.mark_score_bg);
                //宽度设置50
                int _width = DensityUtil.dp2px(LoadBackMarkActivity.this, 50) - 14;
                //最大宽度
                button.setMaxWidth(_width);
                //最大高度
                button.setMaxHeight(_width);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_width, _width);

                // Portrait uses wider side margins than landscape.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.setMargins(12, 12, 12, 12);
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.setMargins(5, 12, 5, 12);
                }
                button.setLayoutParams(layoutParams);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            currentScoreText = button.getText().toString().trim();
                            //获取当前题的最大分
                            float currentMaxScore = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                            //判断选择的分数
                            float tmpScore = Float.parseFloat(currentScoreText);

                            // Scores above the max are refused with a dialog, and nothing is
                            // stored.
                            if (tmpScore > currentMaxScore) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoadBackMarkActivity.this);

                                builder.setTitle("提示");
                                builder.setMessage("该分值超出该题最大分值" + currentMaxScore + " 分了!!!");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show();
                                return;
                            }

                            isTouchEnabled = true;

                            if (TextUtils.isEmpty(currentScoreText)) {
                                currentScoreText = "0";
                            }

                            float original = Float.parseFloat(currentScoreText);

                            // Same conversion as the grid: "-0" is full marks and a negative text
                            // is taken off the max, e.g. "-2" with max 8 stores 6.
                            if (currentScoreText.equals("-0") || currentScoreText.equals("-0.0")) {
                                original = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                                currentScoreText = "" + original;
                                //去除.0
                                if (currentScoreText.contains(".0")) {
                                    String[] finalScore = currentScoreText.split("\\.");
                                    currentScoreText = finalScore[0];
                                }

                            } else {
                                //允许负分收集;
                                if (original < 0) {
                                    float sum = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                                    original = original + sum;
                                }
                            }

                            //加载分数到标记板中;
                            setEditTextValue(currentScoreText);

                            currentPaper.getQtScoreList().get(currentIndex).setCurrentscore(original);
                            currentPaper.getQtScoreList().get(currentIndex).setModifyScore(true);
                        } catch (Exception e) {
                            Logger.d("", e.getLocalizedMessage());
                        }
                    }
                });
                //动态加载按钮;
                markOptionLayout.addView(button);
            }
            messageHandler.sendEmptyMessage(25);
        } else {
            debugStatus = "CreateMarkPointButton .....";
            messageHandler.sendEmptyMessage(24);
        }
    }

    /**
     * 绘制子题的切图框
     */
    private void addSplitRangeLine(int _ux, int _uy, int _bx, int _by, int _screenWidth, int _index) {
        //创建view;
        View _view = new View(this);

        //横屏时减去分数栏宽度
        int iSub = _screenWidth;
        // Landscape shows the score board beside the paper, so the scale width is the screen minus
        // its width.
        if (isLandscape) {
            iSub = _screenWidth - scoreBoardLayout.getWidth();
        }

        int[] colors = DashColors.COLORS;
        int mod = colors[_index % colors.length];
        _view.setBackgroundResource(R.drawable.dash_shape);


        //切换线框图;
        int wAbs = Math.abs(_ux - _bx);
        int hAbs = Math.abs(_uy - _by);

        //获取差值
        int iLeftAbs = paperWidth - _bx;

        // Example with paperWidth 2000 and scale width 1000: a box from (200,300) to (800,600)
        // becomes 300 by 150 px placed at (100,150), with a right margin of scale(2000-800) = 600.
        int width = scaleToPixels(wAbs, iSub);
        int height = scaleToPixels(hAbs, iSub);
        int left = scaleToPixels(iLeftAbs, iSub);


        int sx = scaleToPixels(_ux, iSub);
        int sy = scaleToPixels(_uy, iSub);

        //内容区域高度
        int iGrapHeight = contentLayout.getMeasuredHeight();
        //判断是否小于父级框(标记框)
        int iTmpTop = 0;
        // When the scaled image is shorter than the content area it is centred, so boxes move down
        // by half the gap: content 900 px and image 700 px give 100 px.
        if (scaledHeight < iGrapHeight) {
            //对切图相对的进行偏移
            iTmpTop = (iGrapHeight - scaledHeight) / 2;
        }
        RelativeLayout.LayoutParams _splitParams = new RelativeLayout.LayoutParams(width, height);
        _splitParams.setMargins(sx, sy + iTmpTop, left, 0);
        _view.setLayoutParams(_splitParams);
        splitRangeLayout.addView(_view);

    }
    //endregion

    /**
     * 重置标记
     */
    private void resetMarks(boolean isNeedClear) {

        //重置分数;
        for (int j = 0; j < currentPaper.getQtScoreList().size(); j++) {
            // Scores are zeroed in both currentPaper and subQuestions before the button colours
            // are reset.
            currentPaper.getQtScoreList().get(j).setCurrentscore(0);
        }
        //重置分数
        for (int j = 0; j < subQuestions.size(); j++) {
            subQuestions.get(j).setCurrentscore(0);
        }

        //重置分数色块展示
        resetButtonColors();

        // true empties the mark layer and markList and returns scoring to the first subquestion;
        // false keeps the score boxes and only the s, k and p entries in markList.
        if (isNeedClear) {
            //重置题目索引
            currentIndex = 0;
            markBoardLayout.removeAllViews();
            markList.clear();
        } else {
            for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
                if (!(markBoardLayout.getChildAt(i) instanceof EditText)) {
                    markBoardLayout.removeViewAt(i);
                }
            }
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked.
            for (int i = markList.size() - 1; i >= 0; i--) {
                String _markJson = markList.get(i).getMarkJson();
                if (TextUtils.isEmpty(_markJson)) {
                    continue;
                }
                if (_markJson.startsWith("{\"t\":\"s\",")) {
                } else if (_markJson.startsWith("{\"t\":\"k\",")) {
                } else if (_markJson.startsWith("{\"t\":\"p\",")) {
                } else {
                    markList.remove(i);
                }
            }
        }
    }

    /**
     * @param unscaledNum 需要拉伸的像素
     * @param maxPixel    拉伸范围
     * @return 拉伸后的像素
     */
    private int scaleToPixels(float unscaledNum, int maxPixel) {
        // The input is cut to an int first and integer division rounds down: 1234.7 with max 1080
        // and paperWidth 2000 gives 1234*1080/2000 = 666. paperWidth must be non-zero or the
        // division throws ArithmeticException.
        return Float.valueOf(unscaledNum).intValue() * maxPixel / paperWidth;
    }

    // region ============加载试题部分==============

    //加载试卷切图到画布;
    private void loadPaperContent(String _json, boolean reload) {

        // Starts from an empty canvas: boxes, marks, the pending touch point and the tool are
        // cleared before the paper is drawn again.
        splitRangeLayout.removeAllViews();
        markBoardLayout.removeAllViews();
        markList.clear();

        //重置触点;
        touchX = 0;
        touchY = 0;
        lastScoreText = "0";
        toolType = "";
        //重置读取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenWidth is the display width, used as the scale width for the subquestion boxes.
        screenWidth = dm.widthPixels;

        isTouchEnabled = false;
        try {

            //每次载入先删除对象集合;
            subQuestions = new ArrayList<>();

            // paperQuestion is parsed only once; later papers share its layout.
            if (reload) {
                if (paperQuestion == null) {
                    currentIndex = 0;
                    //每次重置实体;
                    paperQuestion = new PaperQuestionEntity();
                    paperQuestion = PaperDataStore.parsePaperQuestion(_json);
                }
            }

            //获取参数集合
            if (paperQuestion != null) {
                //试卷题目名称
                paperName = paperQuestion.getPernname();
                //获取图片宽度,
                paperWidth = paperQuestion.getPaperwidth();
                //获取图片高度,
                paperHeight = paperQuestion.getPaperHeight();
                //设置显示图片的高度
                adjustPaperHeight();

                //记录子题数据集合
                subQuestions = paperQuestion.getSubQuestionList();

                // Draws one dashed box per subquestion, then builds the score buttons for
                // currentIndex.
                if (subQuestions != null && subQuestions.size() > 0) {
                    for (int i = 0; i < subQuestions.size(); i++) {
                        //记录左上角以及右下角坐标点
                        int _ux = subQuestions.get(i).getUl_x();
                        int _uy = subQuestions.get(i).getUl_y();
                        int _bx = subQuestions.get(i).getBr_x();
                        int _by = subQuestions.get(i).getBr_y();
                        //添加切图
                        addSplitRangeLine(_ux, _uy, _bx, _by, screenWidth, i);
                    }
                    //开始添加得分按钮
                    createScoreButtons();
                }
            }

            messageHandler.sendEmptyMessage(12);
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }

    }
    //endregion

    // region ============恢复已有标记==============
    private void restoreMarks() {

        try {
            // tagsJsonArr holds this paper's stored marks: s, k and p are score boxes for
            // subquestion sq; x, t and c are text, tick and cross marks.
            JSONArray _arr = new JSONArray(currentPaper.getTagsJsonArr());

            // A paper with no stored tags gets one k box per subquestion with score 0, and its
            // qtScoreList is replaced with zero scores keyed by subquestion id, so later code can
            // index both by sq.
            if (_arr.length() == 0) {
                StringBuilder sb = new StringBuilder();
                List<SubMarkQuestionEntity> qtScorePoints = new ArrayList<>();

                for (int i = 0; i < paperQuestion.getSubQuestionList().size(); i++) {
                    String _id = paperQuestion.getSubQuestionList().get(i).getSubid();

                    qtScorePoints.add(new SubMarkQuestionEntity(_id, 0));

                    String tagJson = "{\"t\":\"k\",\"sq\":" + i + ",\"p\":0" + ",\"s\":" + "\"" + 0 + "\"" + "}";

                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(tagJson);
                }
                sb.append("]");
                sb.insert(0, "[");
                currentPaper.getQtScoreList().clear();
                currentPaper.setQtScoreList(qtScorePoints);
                currentPaper.setTagsJsonArr(sb.toString());
                _arr = new JSONArray(sb.toString());
            }

            if (_arr.length() > 0) {
                List<PositionEntity> _posList = new ArrayList<>();
                for (int i = 0; i < _arr.length(); i++) {

                    JSONObject _makeObj = _arr.getJSONObject(i);
                    //标记类型
                    String _type = _makeObj.getString("t").trim();

                    if (_type.equals("k") || _type.equals("s") || _type.equals("p")) {
                        //创建分数框
                        float _line_view_width = 0, _line_view_height = 0;
                        // Score boxes are placed 60 px up and left of their anchor point.
                        int _line_offset = 60;
                        int left = 0;
                        int top = 0;

                        //sq = 小题索引
                        int _sqIndex = Integer.parseInt(_makeObj.getString("sq").trim());

                        if (_type.equals("s")) {
                            String x = _makeObj.getString("x").trim();
                            String y = _makeObj.getString("y").trim();
                            _line_view_width = Float.parseFloat(x);
                            _line_view_height = Float.parseFloat(y);
                            // Type s boxes sit at the stored point; k and p sit at the
                            // subquestion's upper-left corner, or at its first preset position
                            // when it has one. All are scaled by the content width.
                            left = scaleToPixels(_line_view_width, contentLayout.getMeasuredWidth()) - _line_offset;
                            top = scaleToPixels(_line_view_height, contentLayout.getMeasuredWidth()) - _line_offset;
                        } else {
                            int _left = paperQuestion.getSubQuestionList().get(_sqIndex).getUl_x();
                            int _top = paperQuestion.getSubQuestionList().get(_sqIndex).getUl_y();

                            List<PositionEntity> _itemPosList = new ArrayList<>();
                            _itemPosList = paperQuestion.getSubQuestionList().get(_sqIndex).getPre_posList();

                            if (_itemPosList != null && _itemPosList.size() > 0) {
                                _left = Float.valueOf(_itemPosList.get(0).getX()).intValue();
                                _top = Float.valueOf(_itemPosList.get(0).getY()).intValue();
                            }

                            left = scaleToPixels(_left, contentLayout.getMeasuredWidth()) - _line_offset;
                            top = scaleToPixels(_top, contentLayout.getMeasuredWidth()) - _line_offset;
                        }

                        //得分
                        String s = _makeObj.getString("s").trim();
                        final EditText edittext = new EditText(LoadBackMarkActivity.this);
                        final int finalSqIndex = _sqIndex;
                        edittext.setTag(_sqIndex);

                        // The shown score comes from qtScoreList when it has entries, so the
                        // stored s value is only a fallback; 7.0 is shown as "7".
                        float _cScore = 0;
                        if (currentPaper != null && currentPaper.getQtScoreList() != null && currentPaper.getQtScoreList().size() > 0) {
                            _cScore = currentPaper.getQtScoreList().get(_sqIndex).getCurrentscore();
                            s = "" + _cScore;
                        }

                        if (TextUtils.isEmpty(s)) {
                            s = "0";
                        }

                        //去除.0
                        if (s.contains(".0")) {
                            String[] splitScore = s.split("\\.");
                            s = splitScore[0];
                        }
                        edittext.setText(s);

                        // The box cannot be edited or focused; taps only select it.
                        edittext.setFocusable(false);
                        // 设置字体大小
                        edittext.setTextSize(20);
                        edittext.setFocusableInTouchMode(false);
                        edittext.setCursorVisible(false);
                        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                        //定义宽高
                        int _height = 120;
                        int _width = 120;

                        //内容区域高度
                        int contentHeight = contentLayout.getMeasuredHeight();
                        int iPopHeight = scaledHeight;
                        //判断是否小于父级框(标记框)
                        int iTmpTop = 0;
                        // Same centring offset as the subquestion boxes; after it the top is kept
                        // at least 120 px.
                        if (iPopHeight < contentHeight) {
                            //对切图相对的进行偏移
                            iTmpTop = (contentHeight - iPopHeight) / 2;
                        }
                        top = top + iTmpTop;

                        if (top < 120) {
                            top = 120;
                        }

                        RelativeLayout.LayoutParams _edittextParams =
                                new RelativeLayout.LayoutParams(_width, _height);
                        _edittextParams.setMargins(left, top, 0, 0);
                        edittext.setLayoutParams(_edittextParams);

                        edittext.setGravity(Gravity.CENTER);
                        edittext.setPadding(0, 0, 0, 0);
                        // Tapping a box highlights it, makes its subquestion current and posts 11
                        // so the buttons match that subquestion's max.
                        edittext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int j = 0; j < markBoardLayout.getChildCount(); j++) {

                                    View _self = markBoardLayout.getChildAt(j);
                                    if (_self instanceof EditText) {
                                        EditText _itemEditText = (EditText) _self;
                                        Object id = _itemEditText.getTag();
                                        if (id != null && Integer.parseInt(id.toString()) == finalSqIndex) {
                                            _itemEditText.setBackgroundResource(R.drawable.edit_bg_focus);
                                            int color = Color.WHITE;
                                            _itemEditText.setTextColor(color);
                                        } else {
                                            _itemEditText.setBackgroundResource(R.drawable.edit_bg);
                                            int color = Color.WHITE;
                                            _itemEditText.setTextColor(color);
                                        }
                                    }
                                }

                                //获取当前选择的索引;
                                String currentId = edittext.getTag().toString();
                                //设置当前选择的索引;
                                currentIndex = finalSqIndex;

                                //重新创建分数按钮;
                                messageHandler.sendEmptyMessage(11);
                            }
                        });
                        //添加动态edittext
                        markBoardLayout.addView(edittext);
                    } else {
                        // Text mark: its size is known only after layout, so it stays invisible
                        // and is centred on the scaled point in a posted Runnable; the markList
                        // entry is added there too, keeping the original x and y.
                        if (_type.equals("x")) {
                            //文字标记;
                            Log.i("ZZZZ", "===============【有x 文字标记】=======");
                            String markerValue = _makeObj.getString("tt").trim();
                            String tw = _makeObj.getString("tw").trim();

                            //textview;
                            final TextView textView = new TextView(LoadBackMarkActivity.this);
                            textView.setTag(++tagCounter);
                            textView.setBackgroundColor(Color.WHITE);
                            textView.setText(markerValue);
                            textView.setTextColor(Color.RED);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextSize(20);

                            // Touching a mark while the clear_single tool is active selects it and
                            // posts 19 to remove it; the listener does not consume the touch.
                            textView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (isTouchEnabled && toolType.equals("clear_single")) {
                                        //记录选择对象
                                        selectedPointId = textView.getTag().toString();
                                        messageHandler.sendEmptyMessage(19);
                                    }
                                    return false;
                                }
                            });

                            //横坐标
                            String x = _makeObj.getString("x").trim();
                            //纵坐标
                            String y = _makeObj.getString("y").trim();
                            float parseX = Float.parseFloat(x);
                            float parseY = Float.parseFloat(y);


                            final float posX = scaleToPixels(parseX, contentLayout.getMeasuredWidth());
                            final float posY = scaleToPixels(parseY, contentLayout.getMeasuredWidth());

                            textView.setVisibility(View.INVISIBLE);

                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //等到控件布局计算好，赋予计算好的size后计算
                                    int width = textView.getMeasuredWidth();
                                    int height = textView.getMeasuredHeight();

                                    int _iTop = Float.valueOf(posY).intValue() - height / 2;
                                    int _iLeft = Float.valueOf(posX).intValue() - width / 2;

                                    //内容区域高度
                                    int contentHeight = contentLayout.getMeasuredHeight();
                                    int iPopHeight = scaledHeight;
                                    //判断是否小于父级框(标记框)
                                    int iTmpTop = 0;
                                    if (iPopHeight < contentHeight) {
                                        //对切图相对的进行偏移
                                        iTmpTop = (contentHeight - iPopHeight) / 2;
                                    }
                                    _iTop = _iTop + iTmpTop;

                                    RelativeLayout.LayoutParams textParams =
                                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    textParams.setMargins(_iLeft, _iTop, 0, 0);
                                    textView.setLayoutParams(textParams);
                                    textView.setVisibility(View.VISIBLE);

                                    PositionEntity positionBegin = new PositionEntity(posX, posY);
                                    PositionEntity positionEnd = new PositionEntity(posX, posY);
                                    PositionEntity positionStrEnd = new PositionEntity(posX + width, posY + height);

                                    // tw is carried over unchanged from the stored tag.
                                    String markJson = "{\"t\":\"x\"" + ",\"x\":" + "\"" + x + "\"" + ",\"y\":" + "\"" + y + "\",\"tt\":" + JSONObject.quote(markerValue) + ",\"tw\":" + tw + "}";
                                    markList.add(new PaperMarksEntity(textView.getTag().toString(), "text", positionBegin, positionEnd, positionStrEnd, "s", markJson, -1, false));
                                }
                            });
                            markBoardLayout.addView(textView);

                        } else if (_type.equals("t")) {
                            //打勾标记;
                            Log.i("ZZZZ", "===============【有t 打勾】=======");
                            // Tick: a 100 px icon centred on the scaled point plus the centring
                            // offset; its markJson keeps the stored x and y text.
                            tagCounter++;

                            final ImageView imageView = new ImageView(LoadBackMarkActivity.this);
                            imageView.setTag(tagCounter);
                            imageView.setImageResource(R.mipmap.right_tag);
                            imageView.setPadding(10, 10, 10, 10);
                            imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (isTouchEnabled && toolType.equals("clear_single")) {
                                        //记录选择对象
                                        selectedPointId = imageView.getTag().toString();
                                        messageHandler.sendEmptyMessage(19);
                                    }
                                    return false;
                                }
                            });

                            //横坐标
                            String x = _makeObj.getString("x").trim();
                            //纵坐标
                            String y = _makeObj.getString("y").trim();
                            float parseX = Float.parseFloat(x);
                            float parseY = Float.parseFloat(y);

                            float posX = scaleToPixels(parseX, contentLayout.getMeasuredWidth());
                            float posY = scaleToPixels(parseY, contentLayout.getMeasuredWidth());

                            int _iLeft = Float.valueOf(posX).intValue() - 50;
                            int _iTop = Float.valueOf(posY).intValue() - 50;

                            //内容区域高度
                            int contentHeight = contentLayout.getMeasuredHeight();
                            int iPopHeight = scaledHeight;
                            //判断是否小于父级框(标记框)
                            int iTmpTop = 0;
                            if (iPopHeight < contentHeight) {
                                //对切图相对的进行偏移
                                iTmpTop = (contentHeight - iPopHeight) / 2;
                            }

                            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(100, 100);
                            imgParams.setMargins(_iLeft, _iTop + iTmpTop, 0, 0);
                            imageView.setLayoutParams(imgParams);
                            markBoardLayout.addView(imageView);

                            PositionEntity positionBegin = new PositionEntity(posX, posY);
                            PositionEntity positionEnd = new PositionEntity(_iLeft, _iTop);
                            PositionEntity positionStrEnd = new PositionEntity(_iLeft + 100, _iTop + 100);

                            String markJson = "{\"t\":\"t\"" + ",\"x\":" + "\"" + _makeObj.getString("x").trim() + "\"" + ",\"y\":" + "\"" + _makeObj.getString("y").trim() + "\"" + "}";
                            markList.add(new PaperMarksEntity(tagCounter + "", "img_right", positionBegin, positionEnd, positionStrEnd, "s", markJson, -1, false));


                        } else if (_type.equals("c")) {
                            //打叉标记;
                            Log.i("ZZZZ", "===============【有c 打叉】=======");

                            // Cross: placed and recorded like the tick, with the wrong icon.
                            tagCounter++;

                            final ImageView imageView = new ImageView(LoadBackMarkActivity.this);
                            imageView.setTag(tagCounter);
                            imageView.setImageResource(R.mipmap.wrong_tag);
                            imageView.setPadding(10, 10, 10, 10);
                            imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (isTouchEnabled && toolType.equals("clear_single")) {
                                        //记录选择对象
                                        selectedPointId = imageView.getTag().toString();
                                        messageHandler.sendEmptyMessage(19);
                                    }
                                    return false;
                                }
                            });

                            //横坐标
                            String x = _makeObj.getString("x").trim();
                            //纵坐标
                            String y = _makeObj.getString("y").trim();
                            float parseX = Float.parseFloat(x);
                            float parseY = Float.parseFloat(y);

                            float posX = scaleToPixels(parseX, contentLayout.getMeasuredWidth());
                            float posY = scaleToPixels(parseY, contentLayout.getMeasuredWidth());


                            int _iLeft = Float.valueOf(posX).intValue() - 50;
                            int _iTop = Float.valueOf(posY).intValue() - 50;

                            //内容区域高度
                            int contentHeight = contentLayout.getMeasuredHeight();
                            int iPopHeight = scaledHeight;
                            //判断是否小于父级框(标记框)
                            int iTmpTop = 0;
                            if (iPopHeight < contentHeight) {
                                //对切图相对的进行偏移
                                iTmpTop = (contentHeight - iPopHeight) / 2;
                            }

                            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(100, 100);
                            imgParams.setMargins(_iLeft, iTmpTop + _iTop, 0, 0);
                            imageView.setLayoutParams(imgParams);
                            markBoardLayout.addView(imageView);

                            PositionEntity positionBegin = new PositionEntity(posX, posY);
                            PositionEntity positionEnd = new PositionEntity(_iLeft, _iTop);
                            PositionEntity positionStrEnd = new PositionEntity(_iLeft + 100, _iTop + 100);

                            String markJson = "{\"t\":\"c\"" + ",\"x\":" + "\"" + _makeObj.getString("x").trim() + "\"" + ",\"y\":" + "\"" + _makeObj.getString("y").trim() + "\"" + "}";

                            markList.add(new PaperMarksEntity(tagCounter + "", "img_wrong", positionBegin, positionEnd, positionStrEnd, "s", markJson, -1, false));
                        }
                    }
                }

                //加载当前题目选择
                int startIndex = 0;
                // startIndex records whether a box for currentIndex exists; when none does, the
                // box of subquestion 0 is used and currentIndex is set back to 0.
                for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
                    View childAt = markBoardLayout.getChildAt(i);
                    if (childAt instanceof EditText) {
                        EditText _edit = (EditText) childAt;
                        String testid = _edit.getTag().toString();
                        int id = Integer.parseInt(testid);
                        if (currentIndex == id) {

                            startIndex = 1;
                            _edit.setBackgroundResource(R.drawable.edit_bg_focus);
                            int color = Color.WHITE;
                            _edit.setTextColor(color);
                            //重新设置背景
                            _edit.setBackgroundResource(R.drawable.edit_bg);
                            color = Color.WHITE;
                            _edit.setTextColor(color);
                        } else {
                            _edit.setBackgroundResource(R.drawable.edit_bg);
                            int color = Color.WHITE;
                            _edit.setTextColor(color);
                        }
                    }
                }

                if (startIndex == 0) {
                    for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
                        View childAt = markBoardLayout.getChildAt(i);
                        if (childAt instanceof EditText) {
                            EditText firstEdit = (EditText) childAt;
                            String currentId = firstEdit.getTag().toString();
                            if (currentId.equals("0")) {
                                firstEdit.setBackgroundResource(R.drawable.edit_bg);
                                int _color = Color.WHITE;
                                firstEdit.setTextColor(_color);
                                currentIndex = 0;
                                break;
                            }
                        }
                    }
                }
                loadFinishedFlag = "true";
            }
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    //endregion


    //region ============添加标记工具实现==============
    //添加标记;
    private void addPointMark(float x, float y) {

        // Type s places nothing. x, t and c each count against the limit of 10 entries in
        // markList, which includes marks restored from the server.
        if (toolType.equals("s")) {
            return;
        } else if (toolType.equals("x")) {

            if (markList.size() >= 10) {
                messageHandler.sendEmptyMessage(18);
            } else {
                // The point is kept until the text popup is confirmed.
                touchX = x;
                touchY = y;
                inputPopup.showAtLocation(inputPopupView, Gravity.BOTTOM, 0, 0);
            }
        } else if (toolType.equals("t")) {
            if (markList.size() >= 10) {
                messageHandler.sendEmptyMessage(18);
            } else {
                tagCounter++;
                final ImageView imageView = new ImageView(LoadBackMarkActivity.this);

                imageView.setTag(tagCounter);
                imageView.setImageResource(R.mipmap.right_tag);
                imageView.setPadding(10, 10, 10, 10);
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isTouchEnabled && toolType.equals("clear_single")) {
                            //记录选择对象
                            selectedPointId = imageView.getTag().toString();
                            messageHandler.sendEmptyMessage(19);
                        }
                        return false;
                    }
                });

                // The 100 px icon is centred on the touch.
                int left = Float.valueOf(x).intValue() - 50;
                int top = Float.valueOf(y).intValue() - 50;

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(100, 100);
                imgParams.setMargins(left, top, 0, 0);
                imageView.setLayoutParams(imgParams);
                markBoardLayout.addView(imageView);

                PositionEntity positionBegin = new PositionEntity(x, y);
                PositionEntity positionEnd = new PositionEntity(x, y);
                PositionEntity positionStrEnd = new PositionEntity(x + 100, y + 100);

                //换算比例 - 转换出原图坐标点;
                String fX = String.format(Locale.US, "%.1f", x * paperHeight / scaledHeight);
                // The touch is converted back to paper pixels by paperHeight/scaledHeight: with
                // 2800 and 1400, a touch at (300,500) is stored as "600.0" and "1000.0".
                String fY = String.format(Locale.US, "%.1f", y * paperHeight / scaledHeight);
                String markJson = "{\"t\":\"t\"" + ",\"x\":" + "\"" + fX + "\"" + ",\"y\":" + "\"" + fY + "\"" + "}";
                markList.add(new PaperMarksEntity(tagCounter + "", "img_right", positionBegin, positionEnd, positionStrEnd, "s", markJson, -1, false));
            }

        } else if (toolType.equals("c")) {

            if (markList.size() >= 10) {
                messageHandler.sendEmptyMessage(18);
            } else {

                tagCounter++;

                final ImageView imageView = new ImageView(LoadBackMarkActivity.this);
                imageView.setTag(tagCounter);
                imageView.setImageResource(R.mipmap.wrong_tag);
                imageView.setPadding(10, 10, 10, 10);
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isTouchEnabled && toolType.equals("clear_single")) {
                            //记录选择对象
                            selectedPointId = imageView.getTag().toString();
                            messageHandler.sendEmptyMessage(19);
                        }
                        return false;
                    }
                });

                int left = Float.valueOf(x).intValue() - 50;
                int top = Float.valueOf(y).intValue() - 50;

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(100, 100);
                imgParams.setMargins(left, top, 0, 0);
                imageView.setLayoutParams(imgParams);
                markBoardLayout.addView(imageView);

                PositionEntity positionBegin = new PositionEntity(x, y);
                PositionEntity positionEnd = new PositionEntity(x, y);
                PositionEntity positionStrEnd = new PositionEntity(x + 100, y + 100);

                //换算比例 - 转换出原图坐标点;
                String fX = String.format(Locale.US, "%.1f", x * paperHeight / scaledHeight);
                String fY = String.format(Locale.US, "%.1f", y * paperHeight / scaledHeight);
                String markJson = "{\"t\":\"c\"" + ",\"x\":" + "\"" + fX + "\"" + ",\"y\":" + "\"" + fY + "\"" + "}";
                markList.add(new PaperMarksEntity(tagCounter + "", "img_wrong", positionBegin, positionEnd, positionStrEnd, "s", markJson, -1, false));
            }
        }
    }

    //endregion
    //处理触点;
    private void handleTouchScore(float x, float y, MotionEvent event, boolean _isShowNav) {

        //重新读取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;

        // Touches before the layout is parsed are ignored.
        if (paperQuestion == null || paperQuestion.getSubQuestionList() == null) {
            return;
        }

        if (currentIndex < paperQuestion.getSubQuestionList().size()) {

            //获取当前小题边界框
            int _ux = paperQuestion.getSubQuestionList().get(currentIndex).getUl_x();
            int _bx = paperQuestion.getSubQuestionList().get(currentIndex).getBr_x();
            int _uy = paperQuestion.getSubQuestionList().get(currentIndex).getUl_y();
            int _by = paperQuestion.getSubQuestionList().get(currentIndex).getBr_y();

            // The current subquestion's box is scaled by the display width: x from 400 to 1200
            // with paperWidth 2000 and width 1080 becomes 216 to 648.
            _ux = scaleToPixels(_ux, width);
            _bx = scaleToPixels(_bx, width);
            _uy = scaleToPixels(_uy, width);
            _by = scaleToPixels(_by, width);

            String touchableText = "【不在有效果区域】";
            boolean isOkay = false;

            float tmpY = y;

            if (_isShowNav) {
                //减去状态栏和标题栏高度
                int iPtop = getStatusBarHeight(this);
                // Example: density 3 and a 72 px status bar give a 132 px title (44 dp), so y 500
                // becomes 296.
                int realHeight = (int) (float) (density * 44.0 + 0.5);
                tmpY = y - iPtop - realHeight;
            }

            //判断触点是否在当前小题范围内
            if (x > _ux && x < _bx && tmpY > _uy && tmpY < _by) {
                touchableText = "【在有效区域】";
                isOkay = true;
            }

            // In scoring mode a touch inside the box applies currentScoreText to the current
            // subquestion with the same deduction rules as the buttons; the box text is not
            // changed here.
            if (isScoringMode) {
                if (isOkay) {
                    String sX0 = String.format(Locale.getDefault(), "%.1f", x);
                    String sY0 = String.format(Locale.getDefault(), "%.1f", y);
                    float cScore = 0;
                    if (TextUtils.isEmpty(currentScoreText)) {
                        currentScoreText = "0";
                    }

                    float original = Float.parseFloat(currentScoreText);

                    if (currentScoreText.equals("-0") || currentScoreText.equals("-0.0")) {
                        original = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                        currentScoreText = "" + original;
                        if (currentScoreText.contains(".0")) {
                            currentScoreText = currentScoreText.split("\\.")[0];
                        }
                    } else {
                        //允许负分收集;
                        if (original < 0) {
                            float sum = paperQuestion.getSubQuestionList().get(currentIndex).getMaxmark();
                            original = original + sum;
                        }
                    }

                    cScore = original;
                    currentPaper.getQtScoreList().get(currentIndex).setCurrentscore(cScore);

                } else {
                    showMessage("请在当前题的有效范围内打分!");
                }

            } else {
                if (!toolType.equals("s")) {
                    // Outside scoring mode marks may go anywhere within the screen width and
                    // scaled height, not only inside the current box.
                    if (x > 0 && x < screenWidth && tmpY > 0 && tmpY < scaledHeight) {
                        addPointMark(x, tmpY);
                    } else {
                        showMessage("请在当前题的有效范围内标记!");
                    }
                }
            }

            Log.i("ZZZZ", touchableText + ",宽度:" + width + "px" + ",高度" + height + "px,密度:" + density + ",DPI:" + densityDpi);
            //屏幕触摸响应机制
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                Log.i("ZZZZ", "x:" + x + ",y:" + tmpY + ",down!");
            } else if (action == MotionEvent.ACTION_UP) {
                Log.i("ZZZZ", "x:" + x + ",y:" + tmpY + ",up!");
            } else if (action == MotionEvent.ACTION_MOVE) {
                Log.i("ZZZZ", "x:" + x + ",y:" + tmpY + ",move!");
            }

        } else {
            if (isScoringMode) {

                debugStatus = "PerformTouchEvent .....";
                messageHandler.sendEmptyMessage(24);
            } else {
                Log.i("ZZZZ", "Touch Out Of Range!!!");
            }
        }
    }

    // region ============保存页面参数==============

    private void saveState(Bundle outState) {

        // Only the count, the paper index and the load flag are saved.
        outState.putInt("markedCount", markedCount);
        outState.putInt("currentStudentIndex", currentPaperIndex);
        outState.putString("loadFinish", loadFinishedFlag);
    }

    // endregion

    /**
     * 删除当前标记;
     */
    private void removeSelectedMark() {

        if (TextUtils.isEmpty(selectedPointId))
            return;

        // The list entry is removed only together with a view whose tag text matches.
        int _selectedIndex = -1;
        //从集合中获取对象
        for (int i = 0; i < markList.size(); i++) {

            String _self = markList.get(i).getId();

            if (selectedPointId.equals(_self)) {
                _selectedIndex = i;
                break;
            }
        }
        //遍历层级关系,删除标记
        for (int i = 0; i < markBoardLayout.getChildCount(); i++) {

            String selectedId = markBoardLayout.getChildAt(i).getTag().toString();

            if (selectedPointId.equals(selectedId)) {
                markBoardLayout.removeViewAt(i);
                //删除点对象
                if (_selectedIndex >= 0) {
                    markList.remove(_selectedIndex);
                }
                break;
            }

        }
    }

    /**
     * 重置缓冲区域
     */
    private void resetMarkBuffer() {

        try {

            // Reads the login from ScoreStore again rather than from the fields.
            String _userId = ScoreStore.getUserId(this);
            String _sessionToken = ScoreStore.getSessionToken(this);

            if (TextUtils.isEmpty(_userId)
                    || TextUtils.isEmpty(_sessionToken)) {
                //用户信息失效
                messageHandler.sendEmptyMessage(400);
                return;
            }

            if (TextUtils.isEmpty(paperId)) {
                //无试卷ID时直接请求已阅卷列表
                messageHandler.sendEmptyMessage(31);
                return;
            }
            //构建请求json
            JSONObject _json = new JSONObject();
            _json.put("userId", _userId);
            _json.put("pid", paperId);

            String _url = apiBaseUrl + "/phoneinterface/resetMarkBuffer.edu";
            requestTask = new ApiRequest(_url, "", _json, "");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    // The reply is not checked; 31 continues the chain either way.
                    markTitle = content;
                    messageHandler.sendEmptyMessage(31);
                }
            });

            requestTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    //重置分数按钮颜色
    private void resetButtonColors() {
        // Every score button returns to gray text on white.
        for (int i = 0; i < markOptionLayout.getChildCount(); i++) {
            // 检查子视图是否是Button或其子类
            View view = markOptionLayout.getChildAt(i);
            if (view instanceof Button) {
                Button childButton = (Button) view;

                int originalColor = getResources().getColor(R.color.color_gray);
                childButton.setTextColor(originalColor);

                // 恢复子Button的背景颜色为白色
                childButton.setBackgroundColor(Color.WHITE);
            }
        }
    }


    /**
     * Sets the paper area height so the image keeps its aspect ratio at the parent's width, and
     * records it in scaledHeight.
     */
    private void adjustPaperHeight() {

        //如果W,H都为0,弹出图片加载失败
        if (paperWidth != 0 && paperHeight != 0) {

            //获取当前父级元素宽度
            int iScreenWidth = paperParentLayout.getWidth();
            ViewGroup.LayoutParams _params = paperParentLayout.getLayoutParams();
            // Example: parent 1080 px wide, paper 2000 by 2800, gives 1080*2800/2000 = 1512 px. If
            // the parent has not been laid out its width is 0, and so is scaledHeight.
            int newHeight = iScreenWidth * paperHeight / paperWidth;
            //重新设定控件高度
            _params.height = newHeight;
            //记录新高度;
            scaledHeight = newHeight;
        } else {
            showMessage("图片加载失败!");
        }
    }

    private void showMessage(String msg) {
        // Only one message dialog at a time. The flag is cleared when the dialog is dismissed.
        if (!isDialogShowing) {
            isDialogShowing = true;
            alertBuilder = new AlertDialog.Builder(LoadBackMarkActivity.this);

            alertBuilder.setTitle("提示");
            alertBuilder.setMessage(msg);

            //创建弹出框按钮
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShowing = false;
                }
            };
            alertBuilder.setPositiveButton("确  定", dialogListener);
            alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                }
            });

            alertBuilder.show();
        }
    }

    private void startTimer() {

        // The count restarts at 0; ticks begin one second after scheduling.
        elapsedSeconds = 0;
        //计时器重启
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds += 1;
                }
            };
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void stopTimer() {
        //终止计时器
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so both objects are dropped and rebuilt by
            // startTimer.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 设置当前标记值
     */
    private void setEditTextValue(String score) {
        //遍历层级关系,加载当前编辑索引对应的分值
        int _total = markBoardLayout.getChildCount();
        for (int j = 0; j < _total; j++) {
            View _self = markBoardLayout.getChildAt(j);
            if (_self instanceof EditText) {
                EditText _itemEditText = (EditText) _self;
                Object id = _itemEditText.getTag();
                // Score box tags are the subquestion index, so the box of currentIndex gets the
                // text.
                if (id != null && Integer.parseInt(id.toString()) == currentIndex) {
                    _itemEditText.setText(score);
                    //加载完毕,跳出当前循环
                    break;
                }
            }
        }
    }

    /**
     * 添加文字标记
     */
    private void addTextMark() {

        // Same cap of 10 marks as addPointMark.
        if (markList.size() >= 10) {
            showMessage("最多添加10个标记！");
            return;
        }

        final TextView textView = new TextView(LoadBackMarkActivity.this);
        textView.setTag(++tagCounter);
        textView.setBackgroundColor(Color.WHITE);
        textView.setText(markNote);
        textView.setTextColor(Color.RED);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTouchEnabled && toolType.equals("clear_single")) {
                    //记录选择对象
                    selectedPointId = textView.getTag().toString();
                    messageHandler.sendEmptyMessage(19);
                }
                return false;
            }
        });

        // The touch point is copied now so the Runnable places the mark where the tool was tapped.
        final float posX = touchX;
        final float posY = touchY;
        //弹窗关闭时会清空标记内容,先保留一份
        final String note = markNote;

        textView.setVisibility(View.INVISIBLE);

        textView.post(new Runnable() {
            @Override
            public void run() {
                //等到控件布局计算好，赋予计算好的size后计算
                int width = textView.getMeasuredWidth();
                int height = textView.getMeasuredHeight();
                int _iTop = Float.valueOf(posY).intValue() - height / 2;
                int _iLeft = Float.valueOf(posX).intValue() - width / 2;

                RelativeLayout.LayoutParams textParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(_iLeft, _iTop, 0, 0);
                textView.setLayoutParams(textParams);

                //渲染完控件后再取消不可见,防止快速执行后,将旧坐标记录进去.
                textView.setVisibility(View.VISIBLE);
                PositionEntity positionBegin = new PositionEntity(posX, posY);
                PositionEntity positionEnd = new PositionEntity(posX, posY);
                PositionEntity positionStrEnd = new PositionEntity(posX + width, posY + height);

                //获取文字宽度
                int iShowSize = 0;
                // The width sent to the server counts characters above code 128 as 2 and others as
                // 1: "ab中" gives 4.
                for (int i = 0; i < note.length(); i++) {
                    //当前字符
                    char _self = note.charAt(i);
                    if (_self > 128) {
                        iShowSize += 2;
                    } else {
                        iShowSize += 1;
                    }
                }

                //换算成原图坐标
                float sX0 = touchX * paperHeight / scaledHeight;
                // Converted to paper pixels by paperHeight/scaledHeight, as in addPointMark.
                float sY0 = touchY * paperHeight / scaledHeight;

                String orX = String.format(Locale.US, "%.1f", sX0);
                String orY = String.format(Locale.US, "%.1f", sY0);

                String markJson = "{\"t\":\"x\"" + ",\"x\":" + "\"" + orX + "\"" + ",\"y\":" + "\"" + orY + "\",\"tt\":" + JSONObject.quote(note) + ",\"tw\":" + iShowSize + "}";
                markList.add(new PaperMarksEntity(tagCounter + "", "text",
                        positionBegin, positionEnd, positionStrEnd, "s",
                        markJson, -1, false));
            }
        });

        markBoardLayout.addView(textView);

        // Dismissing clears the typed text and markNote so the next mark starts empty.
        if (inputPopup != null && inputPopup.isShowing()) {
            inputEditText.setText("");
            markNote = "";
            inputPopup.dismiss();
        }
    }

    //分辨划动方向;
    private int detectSwipeDirection(float deltaX, float deltaY) {
        Log.i("AAAA", "x轴距离差：" + deltaX + "y轴距离差：" + deltaY);
        // The larger delta decides the axis and ties count as vertical. Example: dx 120, dy -30
        // gives 114 (previous); dx -200, dy 40 gives 108 (next); 98 and 116 are down and up, which
        // the touch listener ignores.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // 水平方向滑动
            if (deltaX > 0) {
                // 右滑，跳转到上一份
                return 114;
            } else {
                // 左滑，跳转到下一份
                return 108;
            }
        } else {
            // 垂直方向滑动
            if (deltaY > 0) {
                // 下滑
                return 98;
            } else {
                // 上滑
                return 116;
            }
        }
    }

    //region ============请求==============
    //获取已阅卷统计;
    private void requestStatistics() {
        try {
            JSONObject _jsObj = new JSONObject();
            _jsObj.put("userId", userId);
            _jsObj.put("pid", paperId);
            String _url = apiBaseUrl + "/phoneinterface/markingStatistic.edu";
            requestTask = new ApiRequest(_url, "", _jsObj, "");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    // Only stored; case 12 reads it when that code is next posted.
                    statisticsJson = content;
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * Looks up the system status bar height in pixels by resource name; when the name is not
     * found, getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Binds the views of the layout just set, resets the lists and flags, wires the listeners and
     * starts the load chain; it runs again after each layout rebuild, which reloads the list from
     * the server.
     */
    private void initViews() {
        // 在这里初始化各个控件
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isFinishing = false;

        // _pid is the paper id sent with every request; when it is empty the buffer reset request
        // is skipped.
        paperId = getIntent().getStringExtra("_pid");
        boolean isBackMark = getIntent().getBooleanExtra("_back_mark", false);
        //判断标记来源
        isFromMark = getIntent().getBooleanExtra("_is_from_mark", false);
        isPinching = false;
        isScoreSubmitted = false;
        markList = new ArrayList<>();
        paperList = new ArrayList<>();
        subQuestions = new ArrayList<>();
        scoreOptions = new ArrayList<>();
        markedPoints = new ArrayList<>();

        backImage = findViewById(R.id.imgBack);
        titleText = findViewById(R.id.txtTitle);
        settingImage = findViewById(R.id.imgSetting);

        contentLayout = findViewById(R.id.rlContentView);
        paperParentLayout = findViewById(R.id.rlPaperParent);
        paperImage = findViewById(R.id.imgPaper);
        //绑定Image
        paperAttacher = new PhotoViewAttacher(paperImage);
        //禁用图像缩放;
        paperAttacher.setZoomable(false);
        paperAttacher.update();

        quickLoadLayout = findViewById(R.id.llFastLoadQt);
        pickLastButton = findViewById(R.id.btnPickLastQt);
        pickNextButton = findViewById(R.id.btnPickNextQt);
        openScorePanelButton = findViewById(R.id.btnOpenScorePanel);
        submitButton = findViewById(R.id.btnSubmitBackMark);
        showAllButton = findViewById(R.id.btnShowAllPaper);
        questionSpinner = findViewById(R.id.spinnerQtIndex);
        splitRangeLayout = findViewById(R.id.rlSplitRangeGrid);
        markBoardLayout = findViewById(R.id.rlPaperMarkBoard);
        backToMarkButton = findViewById(R.id.btnBackToMark);
        markOptionLayout = findViewById(R.id.llOptMarkScore);
        scoreBoardLayout = findViewById(R.id.llScoreBoard);

        //返回当前卷子,并恢复缩放
        backToMarkButton.setText("返回阅卷");

        backToMarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In zoom mode the button leaves zoom; otherwise it sets isFinishing and submits,
                // and the reply or 26 then posts 33 to open the marking page.
                if (isPinching) {
                    //修改当前多点触摸状态
                    isPinching = false;

                    //恢复所有按钮;
                    setControlsEnabled(isPinching);
                    isTouchEnabled = true;
                    //修改按钮名称
                    backToMarkButton.setText("返回阅卷");
                    //重新绑定缩放方式.
                    paperAttacher.setZoomable(false);
                    paperAttacher.update();
                } else {
                    //退出标识
                    isFinishing = true;
                    //提交分数,然后跳转界面
                    submitScores();
                }
            }
        });
        pickLastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous button: isFinishedMarking makes the follow-up step back; the next and
                // submit buttons clear it to step forward.
                isFinishedMarking = true;
                submitScores();
            }
        });
        pickNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinishedMarking = false;
                submitScores();
            }
        });
        openScorePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markBoardPopup.showAtLocation(quickLoadLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinishedMarking = false;
                submitScores();
            }
        });
        // The list page starts without waiting for the submit reply; isReturningFromList makes
        // that reply load the paper at currentPaperIndex.
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //切换列表时;
                // The changed total is stored in paperList before the list is passed on, so the
                // list page shows it.
                isScoreChanged = false;
                //判断是否修改分数;
                float sum = 0;

                for (int i = 0; i < currentPaper.getQtScoreList().size(); i++) {
                    if (currentPaper.getQtScoreList().get(i).isModifyScore()) {
                        isScoreChanged = true;
                    }
                    //总分累加分数
                    float currentScore = currentPaper.getQtScoreList().get(i).getCurrentscore();
                    sum += currentScore;
                }
                if (isScoreChanged) {
                    // The total text drops ".0", e.g. 12.0 becomes "12".
                    String finalScore = "" + sum;
                    //去除.0
                    if (finalScore.contains(".0")) {
                        String[] tmpScore = finalScore.split("\\.");
                        finalScore = tmpScore[0];
                    }
                    paperList.get(currentPaperIndex).setScore(finalScore);
                    isReturningFromList = true;
                    //调用提交分数;
                    submitScores();
                }

                //跳转列表页
                Intent _intent = new Intent(LoadBackMarkActivity.this, ShowAllBakMarkListActivity.class);
                _intent.putExtra("dataList", (Serializable) paperList);
                startActivityForResult(_intent, 2);
            }
        });

        //返回事件
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出提示框;
                confirmExit();
            }
        });

        //标记配置设置;
        settingImage.setOnClickListener(new View.OnClickListener() {
            // isResumed is cleared so onResume rechecks the orientation and mark mode on return.
            @Override
            public void onClick(View v) {
                //重置标识,返回时重新加载
                isResumed = false;
                Intent _intent = new Intent(LoadBackMarkActivity.this, MarkScoreSetActivity.class);

                //容错
                if (subQuestions != null && subQuestions.size() > 0) {
                    // currentIndex is kept within the subquestion list before its max is read;
                    // with no subquestions the page is not opened.
                    if (currentIndex >= subQuestions.size()) {
                        currentIndex = subQuestions.size() - 1;
                    }
                }

                if (subQuestions.size() == 0) {
                    Toast.makeText(LoadBackMarkActivity.this, "参数无效!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The settings page gets the current subquestion's max and the paper's own step;
                // its result code 100 rebuilds the buttons.
                lastScoreText = subQuestions.get(currentIndex).getMaxmark() + "";
                _intent.putExtra("current_max_score", lastScoreText);
                _intent.putExtra("current_step", paperQuestion.getMinterval());
                _intent.putExtra("_pid", paperId);
                _intent.putExtra("isBackMark", "true");
                startActivityForResult(_intent, 1);
            }
        });

        // A second finger enters zoom mode, and a swipe with both deltas above 10 px submits and
        // changes paper. The listener returns true, so these touches never reach onTouchEvent.
        paperParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                //设置触摸标识
                float mDownX1, mDownY1;
                mDownX1 = ev.getX();
                mDownY1 = ev.getY();

                switch (ev.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        downX = mDownX1;
                        downY = mDownY1;
                        Log.i("AAAA", "=====ACTION_DOWN==========");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        ev.getPointerCount();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        isTouchEnabled = false;
                        Log.i("AAAA", "=====多指触摸==========");
                        isPinching = true;

                        // A new attacher with zoom on replaces the non-zooming one.
                        paperAttacher = new PhotoViewAttacher(paperImage);
                        //启用图像缩放;
                        paperAttacher.setZoomable(true);
                        paperAttacher.update();
                        backToMarkButton.setText("返回");
                        //设置多点触摸后,禁用所有按钮;
                        setControlsEnabled(isPinching);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("AAAA", "=====ACTION_UP==========");
                        isPageSwitching = false;
                        float mUpX = mDownX1 - downX;
                        float mUpY = mDownY1 - downY;
                        // Example: down at (500,400) and up at (300,420) give dx -200 and dy 20, a
                        // left swipe to the next paper. A swipe whose dy is 10 px or less is
                        // ignored however long it is.
                        if (!isPinching) {
                            //滑动距离需大于10
                            if (Math.abs(mUpX) > 10 && Math.abs(mUpY) > 10) {
                                int direction = detectSwipeDirection(mUpX, mUpY);
                                // isPageSwitching stops the submit reply from moving again, since
                                // the move is made right here.
                                if (direction == 114) {
                                    isPageSwitching = true;
                                    //先提交,再切换上一份;
                                    submitScores();
                                    moveToPreviousQuestion();
                                } else if (direction == 108) {
                                    isPageSwitching = true;
                                    //先提交,再切换下一份;
                                    submitScores();
                                    moveToNextQuestion();
                                }
                            }
                        }
                        break;
                    default:
                        // 其他手势事件
                        break;
                }

                return true;
            }
        });

        // 创建弹出窗口的布局
        inputPopupView = LayoutInflater.from(this).inflate(R.layout.pop_win_input_txt, null);
        inputEditText = inputPopupView.findViewById(R.id.popEditText);
        inputConfirmButton = inputPopupView.findViewById(R.id.popBtnConfig);
        inputCancelButton = inputPopupView.findViewById(R.id.popBtnCancel);

        // Focusable and dismissed by a touch outside, like markBoardPopup below.
        inputPopup = new PopupWindow(inputPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置 PopupWindow属性
        inputPopup.setFocusable(true);
        inputPopup.setBackgroundDrawable(new BitmapDrawable(null, ""));
        inputPopup.setOutsideTouchable(true);
        inputPopup.setTouchable(true);

        inputConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                markNote = inputEditText.getText().toString().trim();

                if (TextUtils.isEmpty(markNote)) {
                    Toast.makeText(LoadBackMarkActivity.this, "标记内容不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The text must be 1 to 20 characters after trimming.
                if (markNote.length() > 20) {
                    Toast.makeText(LoadBackMarkActivity.this, "标记内容不能超过20个字符!", Toast.LENGTH_SHORT).show();
                    return;
                }

                addTextMark();
            }
        });

        inputCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //清空标记内容;
                markNote = "";
                if (inputPopup != null && inputPopup.isShowing()) {
                    inputPopup.dismiss();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.pop_win_mark_board, null);
        scoreBoardGrid = popupView.findViewById(R.id.popGridScoreBoard);

        // 创建PopupWindow对象
        markBoardPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow的属性
        markBoardPopup.setFocusable(true);
        markBoardPopup.setBackgroundDrawable(new BitmapDrawable(null, ""));
        markBoardPopup.setOutsideTouchable(true);
        markBoardPopup.setTouchable(true);

        //获取全局缓存参数
        userId = ScoreStore.getUserId(this);
        sessionToken = ScoreStore.getSessionToken(this);
        apiBaseUrl = ScoreStore.getBaseUrl(this);

        // Without a stored login the chain is not started, and case 400 closes the screen.
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(sessionToken)) {
            //用户信息失效
            messageHandler.sendEmptyMessage(400);
            return;
        }

        int mCurrentOrientation = getResources().getConfiguration().orientation;

        //重置已阅卷缓冲区
        resetMarkBuffer();
        // resetMarkBuffer only starts the request chain; markMode is read here before any reply,
        // then 30 shifts the layers.
        markMode = ScoreStore.getMarkMode(this);
        messageHandler.sendEmptyMessage(30);
    }

    //退出提示
    private void confirmExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出前阅卷吗？？");
        // Confirming sets isScoreSubmitted so the last submit is sent with no follow-up step and,
        // when scores changed, is left running in onDestroy; the screen then closes at once.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //最后一份标记完提交;
                isScoreSubmitted = true;
                submitScores();
                finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 显示对话框
        builder.show();
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 from settings means the step may have changed, so the buttons are rebuilt
        // from ScoreStore; result 101 from the list page carries the chosen index, which case 29
        // loads.
        if (requestCode == 1 && resultCode == 100) {
            if (data != null) {
                String result = data.getStringExtra("result");
                messageHandler.sendEmptyMessage(11);
            }
        } else if (requestCode == 2 && resultCode == 101) {

            if (data != null) {
                currentPaperIndex = data.getIntExtra("slctIndex", 0);
                messageHandler.sendEmptyMessage(29);
            }
        }
    }

    ////region ============设置横竖屏==============
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Progress goes to ScoreStore because initViews below clears the lists and restarts the
        // load chain; case 14 reads it back.
        isConfigChanging = true;
        //记录当前已阅总数量
        ScoreStore.saveMarkProgress(this, markedCount, currentPaperIndex);

        orientationSetting = ScoreStore.getOrientation(this);
        // The preference forces an orientation: empty or "land" gives landscape, "port" portrait;
        // isLandscape then follows the configuration actually received.
        if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (!TextUtils.isEmpty(orientationSetting) && orientationSetting.equals("port")) {
            //竖屏
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前是横屏模式
            isLandscape = true;
        } else {
            isLandscape = false;
        }

        // 切换页面布局
        setContentView(R.layout.activity_load_back_mark);
        // The layout is inflated again for the new orientation before the views are bound.
        initViews();

        markMode = ScoreStore.getMarkMode(this);
        messageHandler.sendEmptyMessage(30);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //输入法弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // isLandscape is first taken from the preference and then overridden by the current
        // configuration.
        isLandscape = false;
        orientationSetting = ScoreStore.getOrientation(this);
        if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
            //横屏
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (!TextUtils.isEmpty(orientationSetting) && orientationSetting.equals("port")) {
            //竖屏
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }

        setContentView(R.layout.activity_load_back_mark);
        //绑定控件
        initViews();
    }
    //endregion


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestTask holds only the most recent request, so only that one is cancelled. The
        // final submit sent on exit is left to finish.
        if (requestTask != null && !(isScoreSubmitted && isScoreChanged)
                && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
            requestTask = null;
        }

        //计时器
        stopTimer();
    }

    /**
     * Back asks for confirmation instead of closing; repeated events from a held key are passed
     * on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            // 返回true表示事件已被消费
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs once after creation and again after returning from settings. The layout is rebuilt
        // only when the stored orientation changed; markMode is read again and 30 shifts the
        // layers either way.
        if (!isResumed) {
            isResumed = true;

            //获取屏幕方向设置
            String _orientation = ScoreStore.getOrientation(this);
            if (TextUtils.isEmpty(_orientation)) {
                _orientation = "";
            }

            if (!orientationSetting.equals(_orientation)) {
                orientationSetting = _orientation;

                if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
                    //横屏
                    isLandscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (!TextUtils.isEmpty(orientationSetting) && orientationSetting.equals("port")) {
                    //竖屏
                    isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isLandscape = false;
                }
                setContentView(R.layout.activity_load_back_mark);
                initViews();
            }

            markMode = ScoreStore.getMarkMode(this);
            messageHandler.sendEmptyMessage(30);
        }
    }

    /**
     * Only logs; the state is saved in the Bundle variant below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e("ZZZZ", "==============onSaveInstanceState:【3】=================");
    }

    /**
     * Touches not consumed by the paper area reach here and are handled with the status bar and
     * title height subtracted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 处理触摸事件
        float x = event.getX();
        float y = event.getY();
        //向内传递触点;true表示减去状态栏和标题栏高度
        handleTouchScore(x, y, event, true);

        return super.onTouchEvent(event);
    }

    /**
     * Only logs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("ZZZZ", "=============加载完成控件==========");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("ZZZZ", "==============onSaveInstanceState:【1】=================");
        // Adds the review count, paper index and load flag to the saved state.
        saveState(outState);
    }
}
