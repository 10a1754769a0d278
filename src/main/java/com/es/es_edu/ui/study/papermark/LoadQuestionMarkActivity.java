/*
 * Runs the marking screen for one question: it resets and initialises the server's marking state,
 * fetches each student's answer image with the question layout, draws every sub-question's scoring
 * range, and lets the marker place scores, right and wrong marks and text notes before submitting.
 * Each ApiRequest callback stores its raw response in a field and posts a numbered message.
 * messageHandler parses that response and starts the next step (27, 14, 12 and 15, then loadPaper;
 * 13, 16, 15 for the next paper). Screen positions become paper pixels through paperWidth,
 * paperHeight, displayHeight and a vertical centring offset. currentSubIndex advances one
 * sub-question per score, and passing the last one triggers submission.
 */
package com.es.es_edu.ui.study.papermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.es.es_edu.entity.mark.SubMarkQuestionEntity;
import com.es.es_edu.ui.R;

import adapter.ScoreGridAdapter;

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

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import data.PaperDataStore;

public class LoadQuestionMarkActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Draws one sub-question's range as a dashed view on splitRangeLayout. Paper coordinates are
     * scaled by scaleCoordinate against the usable width, which is the screen width minus the
     * score panel in landscape. Example: paper width 2000, usable width 1000 and range
     * (200,400)-(800,700) give a 300x150 view with left margin 100, top margin 200 plus the shift,
     * and right margin (2000-800)/2=600. displayHeight must already be set by resizePaperView, or
     * the shift below is computed from a stale height.
     */
    private void addRangeDash(int startX, int startY, int endX, int endY, int displayW, int pos) {
        final View dashView = new View(this);
        int displayWidth = displayW;
        if (isLandscape) {
            displayWidth = displayWidth - scoreBoardPanel.getWidth();
        } //横屏。

        final int dashColor = DashColors.COLORS[pos % DashColors.COLORS.length]; //标签颜色。
        dashView.setBackgroundResource(R.drawable.dash_shape);

        int widthPx = Math.abs(startX - endX);
        int heightPx = Math.abs(startY - endY);
        // The right margin is measured from the paper's right edge in paper pixels and then scaled
        // like the other values.
        int rightPx = paperWidth - endX;//距离右边界。

        int finalWidthPx = scaleCoordinate(widthPx, displayWidth);
        int finalHeightPx = scaleCoordinate(heightPx, displayWidth);
        int finalRightPx = scaleCoordinate(rightPx, displayWidth);
        int finalLeftPx = scaleCoordinate(startX, displayWidth);
        int finalTopPx = scaleCoordinate(startY, displayWidth);

        // When the image is shorter than contentLayout it sits centred, so boxes move down by half
        // the spare height. Example: contentLayout 1800 tall and displayHeight 1620 give shiftH
        // 90. When the image fills or overflows the layout, no shift is applied.
        int contentLayoutH = this.contentLayout.getMeasuredHeight();
        int shiftH = 0;
        if (displayHeight < contentLayoutH) {
            shiftH = (contentLayoutH - displayHeight) / 2;
        }
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidthPx, finalHeightPx);
        lp.setMargins(finalLeftPx, finalTopPx + shiftH, finalRightPx, 0);

        dashView.setLayoutParams(lp);
        splitRangeLayout.addView(dashView);
    }


    /**
     * View references are bound again by initViews every time the layout is inflated, because
     * onCreate, onConfigurationChanged and onResume may each call setContentView.
     */
    private RelativeLayout splitAreaLayout,contentLayout,splitRangeLayout, markBoardLayout, paperParentLayout;
    private LinearLayout optMarkScoreLayout,fastLoadLayout,markBoardPanel, scoreBoardPanel;

    private Button backToMarkButton, clearAllButton, addWordMarkButton;
    private CheckBox addModeCheck, commonScoreCheck, showRangeGridCheck;
    private ImageView addRightMarkImage, addWrongMarkImage, clearClickMarkImage,backImage,settingImage,showMarkBoardImage;
    private PhotoView paperImage;
    private TextView titleText,scoreAnimText;
    private ScrollView questionScroll;
    private Bitmap bitmap = null;

    private PhotoViewAttacher photoViewAttacher;
    /**
     * Paper image size in paper pixels, taken from the loaded question. scaleCoordinate divides by
     * paperWidth and the mark conversions divide by displayHeight, so loadPaper must set both
     * before any range box or mark is placed.
     */
    private int paperWidth = 0, paperHeight = 0;
    private String markMode = "";
    /**
     * Each entry's id equals the tag of its view in markBoardLayout, which removeSelectedMark
     * relies on to delete both together. submitMarks sends each entry's JSON. Score labels are
     * entries too, so they count toward the 10-mark limit that the tool buttons check.
     */
    private List<PaperMarksEntity> marksList = null;  //标签集合。
    private PopupWindow popupWindow;     //小纸条弹框。
    private EditText popupEditText;         //小纸条输入框。
    private float touchX = 0, touchY = 0;              //x,y坐标。
    /**
     * displayHeight is the image height on screen, derived in resizePaperView. displayWidth is the
     * full screen width, set in loadPaper.
     */
    private int displayHeight = 0, displayWidth = 0, readCount = 0, timeLimit = 0;       //显示高、宽，已阅数量，阅卷时间下限（秒）。
    private boolean isMarkingActive = false, isTapScoreMode = false, isPinchZooming = false, isLandscape; //是否标记模式,是否点按打分,是否缩放中,是否横屏。
    private boolean isPositiveScore = true; //是否正分。
    private String inputText = "", paperId = "", selectedMarkId = "", userId = "",sessionKey = "",baseUrl = ""; //输入文字，试卷ID，被选中的标记ID，登录ID，会话，加载地址。
    private String scoreStep = "1", maxScoreText = "0",exceptionMessage = "",orientationSetting = "",totalScore = "";
    private View popupView;     //弹框视图。
    private Button popupConfirmButton, popupCancelButton;
    private PaperEntity paper = null;
    private PaperQuestionEntity paperQuestion;
    private List subQuestions;
    private GridView tempScoreGrid;
    /**
     * Values used in this class: "s" for scoring, "t" for a right mark, "c" for a wrong mark, "x"
     * for a text note, plus "clear_single" and "clear_all". addMarkAt does nothing for an empty
     * string, "clear_single" or "clear_all".
     */
    private String markTool = "";    //标注工具。
    /**
     * scoreInput holds the label of the last score button pressed. handleTouch reads it in
     * tap-score mode when the marker taps the paper.
     */
    private String exceptionResult = "",statisticsResult = "",markBoardToggle = "",scoreInput = "0"; //异常卷返回结果。统计返回结果。是否显示快捷栏。分数栏输入分数的值。
    /**
     * markIdCounter is the single source of view tags and mark ids for score buttons, marks and
     * labels. It is pre-incremented, so the first id it hands out is 2.
     */
    private int currentSubIndex = 0,markIdCounter = 1,markingSeconds = 0; //当前小题索引，标签ID计数器，阅卷秒数。
    private AlertDialog.Builder alertBuilder = null;    //提示框对象。
    /**
     * Holds only the most recently started request. handleTouch checks its status before
     * auto-submitting, and onDestroy cancels it if it has not finished.
     */
    private ApiRequest requestTask = null;
    /**
     * These are raw response strings. Each request callback writes its field just before posting
     * the matching message, and the handler reads it back.
     */
    private String initMarkingResult = "", pickPaperResult = "", submitResult = "";
    private ScoreGridAdapter scoreAdapter = null;
    /**
     * Labels such as "3分" shown by tempScoreGrid through scoreAdapter, one for each placed score
     * label. loadPaper and the clear-all dialog empty it.
     */
    private List scoreList = null;
    /**
     * alertShowing is true while a showAlert dialog is open; showAlert drops any further messages
     * until OK is pressed.
     */
    private boolean alertShowing = false, unusedFlag = true;
    private String paperLoadedFlag = "false";
    private String unusedText = "";
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Centre of the last score label computed by addScoreMark, in screen pixels.
     */
    private float currentX = 0, currentY = 0;

    /**
     * Receives touches that no view consumed. paperParentLayout's listener consumes its own
     * events, so this path covers taps elsewhere in the window. Its coordinates are window-based,
     * hence isMainPaper true, which makes handleTouch subtract the status and title bar heights.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Log.i("AAAA", "========onTouchEvent=========");
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isMarkingActive && !isPinchZooming) {
            handleTouch(x, y, event, true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Central dispatcher. Request callbacks and UI code post numeric codes, and all parsing, UI
     * changes and request chaining happen here on the thread that created the activity.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //标注缓存重置后，请求初始化。
                case 27: {
                    // Message 27 follows resetMarkBuffer, whether or not that method actually
                    // contacted the server.
                    requestInitMarking();
                    break;
                }
                //加载初始化标注。
                case 14: {
                    try {
                        // A valid init response enables the controls (setControlsEnabled(false)
                        // turns them on). It then starts both the read-count and next-paper
                        // requests, and requestTask ends up holding the second one.
                        if (!TextUtils.isEmpty(initMarkingResult)) {
                            if (PaperDataStore.isValid(initMarkingResult)) {
                                setControlsEnabled(false);
                                requestStatistics();
                                requestPickPaper();
                            } else {
                                setControlsEnabled(true);
                                String msgInfo = PaperDataStore.getMessage(initMarkingResult);
                                showAlert(msgInfo);
                            }
                        } else {
                            Toast.makeText(LoadQuestionMarkActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                //获取标注阅卷信息。
                case 15: {
                    try {
                        // Timing restarts for every fetched paper. The old Timer and TimerTask are
                        // cancelled and dropped first, because a TimerTask cannot be scheduled
                        // twice; startTimer then creates fresh ones.
                        stopTimer();
                        startTimer();
                        if (!TextUtils.isEmpty(pickPaperResult)) {
                            if (PaperDataStore.isValid(pickPaperResult)) {
                                paper = PaperDataStore.parsePaper(pickPaperResult);
                                if (paper != null) {
                                    String strPic = paper.getPaper();
                                    if (!TextUtils.isEmpty(strPic)) {
                                        //加载试题图片。
                                        RequestOptions options;
                                        options = new RequestOptions().error(R.mipmap.load_img_error).diskCacheStrategy(DiskCacheStrategy.ALL);
                                        // The paper string goes through Base64ImageHelper.decode
                                        // before Glide loads it. The target replaces paperImage's
                                        // content only when Glide delivers a non-null drawable,
                                        // and shows the error image on failure.
                                        Glide.with(LoadQuestionMarkActivity.this).load(Base64ImageHelper.decode(strPic)).apply(options).into(new SimpleTarget() {
                                            public void setDrawable(Drawable drawable, Transition transition) {
                                                if (drawable != null) {
                                                    paperImage.setImageDrawable(drawable);
                                                }
                                            }

                                            @Override
                                            public void onResourceReady(Object resource, Transition transition) {
                                                setDrawable((Drawable) resource, transition);
                                            }
                                        });


                                        setControlsEnabled(false);
                                        // The question layout comes from the stored init response,
                                        // not from this one. Ranges, the score grid and the score
                                        // buttons are therefore rebuilt from initMarkingResult for
                                        // every new paper.
                                        loadPaper(initMarkingResult);
                                    } else {
                                        Toast.makeText(LoadQuestionMarkActivity.this, "无法加载试题图片!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(LoadQuestionMarkActivity.this, "无法加载试题图片!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                setControlsEnabled(true);
                                String msgInfo = PaperDataStore.getMessage(pickPaperResult);
                                showAlert(msgInfo);
                            }
                        } else {
                            Toast.makeText(LoadQuestionMarkActivity.this, "服务器错误,请与管理员联系!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                //提交标注结果。
                case 16: {
                    try {
                        // Shows the submitted total, held in totalScore by submitMarks, with an
                        // animation for one second before hiding it. This happens whether or not
                        // the submission succeeded.
                        scoreAnimText.setText(totalScore);
                        scoreAnimText.setVisibility(View.VISIBLE);

                        Animation textAnimation = AnimationUtils.loadAnimation(LoadQuestionMarkActivity.this, R.anim.txt_score_anim);
                        scoreAnimText.startAnimation(textAnimation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scoreAnimText.setVisibility(View.GONE);
                            }
                        }, 1000);

                        if (!TextUtils.isEmpty(submitResult)) {
                            if (PaperDataStore.isValid(submitResult)) {
                                // On success: scoring restarts at the first sub-question, the read
                                // count rises and the title is refreshed through message 24. The
                                // old image and marks are cleared, and the next paper is
                                // requested.
                                currentSubIndex = 0;

                                // The response is handed to PaperDataStore.clear before the local
                                // state is reset.
                                PaperDataStore.clear(submitResult);
                                readCount = readCount + 1;
                                messageHandler.sendEmptyMessage(24);

                                // Asks Glide to load an empty model into paperImage, which
                                // replaces the previous student's answer while the next paper is
                                // fetched.
                                Glide.with(LoadQuestionMarkActivity.this).load("").into(paperImage);

                                setControlsEnabled(false);
                                resetMarks();
                                requestPickPaper();
                            } else {
                                // On a rejected submission the controls are re-enabled and the
                                // range boxes are removed. The placed marks stay on the board, and
                                // the server message is shown.
                                setControlsEnabled(true);
                                splitRangeLayout.removeAllViews();

                                String msgInfo = PaperDataStore.getMessage(submitResult);
                                showAlert(msgInfo);
                            }
                        } else {
                            Toast.makeText(LoadQuestionMarkActivity.this, "提交失败,服务器无响应!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                //阅过数量统计数据
                case 12: {
                    try {
                        if (!TextUtils.isEmpty(statisticsResult)) {
                            if (PaperDataStore.isValid(statisticsResult)) {
                                // readCount comes straight from the statistics value. A
                                // non-numeric value throws, and the catch below logs it without
                                // touching the title.
                                readCount = Integer.parseInt(PaperDataStore.getValue(statisticsResult));

                                String subName = "";
                                if (paperQuestion != null) {
                                    subName = paperQuestion.getPernname();
                                }
                                // Drops any bracketed prefix from the question name. Example:
                                // "[3]填空题" splits into "[3" and "填空题", so the title becomes
                                // "填空题-已阅N份".
                                if (subName.contains("]")) {
                                    String[] tmpName = subName.split("]");
                                    subName = tmpName[1];
                                }
                                titleText.setText(subName + "-已阅" + readCount + "份");
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                // Handles the result of an exception-paper submission. It follows the same
                // next-paper flow as a normal submission, but shows no score animation and does
                // not change the controls.
                case 23: {//处理异常卷返回结果
                    try {
                        if (!TextUtils.isEmpty(exceptionResult)) {
                            if (PaperDataStore.isValid(exceptionResult)) {
                                showAlert("异常卷提交成功!");
                                readCount = readCount + 1;
                                messageHandler.sendEmptyMessage(24);

                                Glide.with(LoadQuestionMarkActivity.this).load("").into(paperImage);

                                resetMarks();
                                requestPickPaper();
                            } else {
                                String msgInfo = PaperDataStore.getMessage(exceptionResult);
                                showAlert(msgInfo);
                            }
                        } else {
                            Toast.makeText(LoadQuestionMarkActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                // Only redraws the title from the local readCount. The last statistics response
                // serves as a validity check, so counts raised after submissions appear without
                // another request.
                case 24: {
                    try {
                        if (!TextUtils.isEmpty(statisticsResult)) {
                            if (PaperDataStore.isValid(statisticsResult)) {
                                String subName = "";
                                if (paperQuestion != null) {
                                    subName = paperQuestion.getPernname();
                                }
                                if (subName.contains("]")) {
                                    String[] tmpName = subName.split("]");
                                    subName = tmpName[1];
                                }

                                titleText.setText(subName + "-已阅" + readCount + "份");
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error("", ex.getLocalizedMessage());
                    }
                    break;
                }
                // Rebuilds the score strip for the current sub-question, using whichever style
                // commonScoreCheck selects.
                case 11:
                    if (commonScoreCheck.isChecked()) {
                        showCommonScores();
                    } else {
                        showScoreRange();
                    }
                    break;
                case 17:
                    Toast.makeText(LoadQuestionMarkActivity.this, "服务器错误，请与管理员联系!", Toast.LENGTH_SHORT).show();
                    break;
                // Submits the current paper. This is posted once the last sub-question has been
                // scored.
                case 13:
                    submitMarks();
                    break;
                case 18:
                    showAlert("已达到最大标记数了!");
                    break;
                // Posted by a mark's touch listener after it stores selectedMarkId while the
                // clear-single tool is active.
                case 19: //点击标记。
                    removeSelectedMark();
                    break;
                case 20: {
                    requestPickPaper();
                    break;
                }
                case 21: {
                    requestException();
                    break;
                }
                // Sent by initViews when the stored user id, session key or base URL is empty. It
                // closes the screen.
                case 400: {
                    Toast.makeText(LoadQuestionMarkActivity.this, "用户信息失效，请重新登录!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                case 22: {
                    Toast.makeText(LoadQuestionMarkActivity.this, "数据错误!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 26: {
                    //快捷栏显隐后，按其半高平移范围框与标记。
                    int barHeight;
                    boolean isHide = true;
                    boolean moveDown;
                    // With the quick bar enabled, the bar is shown and the mark panel hidden. The
                    // overlays move up only when the bar was hidden before, so a repeated message
                    // while the bar is visible shifts nothing.
                    if (!TextUtils.isEmpty(markBoardToggle) && markBoardToggle.equals("true")) {
                        isHide = !fastLoadLayout.isShown();
                        markBoardPanel.setVisibility(View.GONE);

                        //需要放在前面。
                        fastLoadLayout.setEnabled(true);
                        fastLoadLayout.setVisibility(View.VISIBLE);
                        barHeight = fastLoadLayout.getMeasuredHeight();
                        moveDown = false;
                    } else {
                        // With the quick bar disabled, the overlays move down only when the bar
                        // was visible; otherwise barHeight is 0 and nothing moves.
                        if (fastLoadLayout.isShown()) {
                            barHeight = fastLoadLayout.getMeasuredHeight();
                            moveDown = true;
                        } else {
                            isHide = false;
                            barHeight = 0;
                            moveDown = false;
                        }
                        fastLoadLayout.setVisibility(View.GONE);
                        markBoardPanel.setVisibility(View.GONE);
                    }

                    int moveY = barHeight / 2;
                    // Shifting happens only in portrait, and only once loadPaper has set
                    // displayWidth. Tops are clamped at 0. Example: a 120-pixel bar moves every
                    // range box and every mark by 60 pixels.
                    if (isHide && !isLandscape && displayWidth > 0) {
                        for (int i = 0; i < splitRangeLayout.getChildCount(); i++) {
                            View dv = splitRangeLayout.getChildAt(i);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dv.getLayoutParams();

                            int top = lp.topMargin;
                            if (moveDown) {
                                top = top + moveY;
                            } else {
                                top = top - moveY;
                            }

                            if (top < 0)
                                top = 0;

                            lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin);
                            dv.setLayoutParams(lp);
                        }

                        for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
                            View dv = markBoardLayout.getChildAt(i);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dv.getLayoutParams();

                            int top = lp.topMargin;
                            if (moveDown) {
                                top = top + moveY;
                            } else {
                                top = top - moveY;
                            }

                            if (top < 0)
                                top = 0;

                            lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin);
                            dv.setLayoutParams(lp);
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * 添加预置打分。
     *
     * @param displayW 显示宽度
     * @param score    分数
     */
    private void addPresetScores(int displayW, String score) {
        Log.i("AAAA", "【自动添加预置打分点】");
        // Places a score label at each preset position of the current sub-question. csc is true
        // because these positions are in paper pixels, and previewMode is true so the labels get
        // the centring shift and "k" JSON. With no preset positions, nothing is drawn or recorded.
        List<PositionEntity> posList = new ArrayList<>();
        posList = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getPre_posList();

        if (posList != null && posList.size() > 0) {
            for (int k = 0; k < posList.size(); k++) {
                addScoreMark(true, true, posList.get(k).getX(), posList.get(k).getY(), displayW, score);
            }
        }
    }

    /**
     * 添加一个手动打分点(缩放后)
     *
     * @param previewMode 是否预置打分
     * @param csc         是否按显示宽度缩放坐标
     */
    private void addScoreMark(boolean previewMode, boolean csc, float rx, float ry, int displayW, String score) {
        // A position of (0,0) is treated as unset and skipped, so no label, JSON entry or grid
        // item is created.
        if (rx == 0 && ry == 0)
            return;

        int displayWidth = displayW;

        TextView textView = new TextView(LoadQuestionMarkActivity.this);
        // addHandScore reads markIdCounter without incrementing it, so this tag equals the id of
        // the matching marksList entry.
        textView.setTag(++markIdCounter);

        textView.setText(score);
        textView.setTextColor(Color.RED);
        textView.setBackgroundResource(R.drawable.edit_bg);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);

        Float lx, ly;
        int h = 120, w = 120;
        // Preset positions are in paper pixels and need scaling. Tap positions from handleTouch
        // are already screen pixels and are used as given.
        if (csc) {
            currentX = scaleCoordinate(rx, displayWidth);
            currentY = scaleCoordinate(ry, displayWidth);
        } else {
            currentX = rx;
            currentY = ry;
        }
        lx = currentX;
        ly = currentY;
        int lxPx = lx.intValue();
        int lyPx = ly.intValue();

        // The 120x120 label is centred on the point by moving its top-left corner 60 pixels up and
        // left.
        int ty = lyPx - 60;
        int tx = lxPx - 60;

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);//设置按钮大小

        int contentLayoutH = this.contentLayout.getMeasuredHeight();

        int shiftH = 0;
        // Only preset positions, which come from paper space, get the centring shift. Tap
        // positions already include it.
        if (previewMode && displayHeight < contentLayoutH) {
            shiftH = (contentLayoutH - displayHeight) / 2;
        }
        lp.setMargins(tx, ty + shiftH, 0, 0);
        textView.setLayoutParams(lp);

        // addHandScore may refuse, for example when the score exceeds the sub-question's maximum.
        // Then no view and no grid entry is added, and handleTouch notices because marksList did
        // not grow.
        boolean result = addHandScore(previewMode, score, rx, ry, lxPx, 0, lyPx, w, h);
        if (result) {
            scoreList.add(new String(score + "分"));
            scoreAdapter.notifyDataSetChanged();

            markBoardLayout.addView(textView);
            if (currentSubIndex >= subQuestions.size()) {
                //全部完成。
                messageHandler.sendEmptyMessage(13);
            }
        }
    }

    /**
     * 退出缩放，回到打分模式。
     */
    private void enterReviewMode() {
        // Leaves pinch-zoom: it re-enables the controls, turns marking back on, disables zooming
        // on the current attacher and hides the temporary score grid. submitMarks calls it so the
        // screen returns to marking for the next paper.
        isPinchZooming = false;
        setControlsEnabled(false);
        isMarkingActive = true;
        backToMarkButton.setText("进入回评");
        photoViewAttacher.setZoomable(false);
        photoViewAttacher.update();

        tempScoreGrid.setVisibility(View.GONE);
    }

    /**
     * 重设所有标签
     */
    private void resetMarks() {
        //清除所有标签。
        currentSubIndex = 0;
        // Zeroes the scores in both the question's sub-question list and subQuestions. It then
        // removes the tool highlights, every mark view and every marksList entry. scoreList is
        // left alone, and callers clear it themselves.
        for (int i = 0; i < paperQuestion.getSubQuestionList().size(); i++) {
            ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(i)).setCurrentscore(0F);
        }

        for (int i = 0; i < subQuestions.size(); i++) {
            ((SubMarkQuestionEntity) subQuestions.get(i)).setCurrentscore(0F);
        }

        resetButtonColors();
        addRightMarkImage.setBackgroundResource(0x00000000);
        addWrongMarkImage.setBackgroundResource(0x00000000);
        addWordMarkButton.setBackgroundResource(0x00000000);
        clearClickMarkImage.setBackgroundResource(0x00000000);

        markBoardLayout.removeAllViews();
        marksList.clear();
    }

    /**
     * 设置控件的生效和不生效状态。
     *
     * @param markOps 为true时禁用标注工具条。
     */
    private void setControlsEnabled(boolean markOps) {
        // true is passed while pinch-zooming: tools and the popup controls are disabled and both
        // overlays are hidden. false enables them again and shows range boxes only if
        // showRangeGridCheck is ticked. The score strip stays enabled in both cases.
        if (markOps) {
            popupEditText.setEnabled(false);
            popupConfirmButton.setEnabled(false);
            popupCancelButton.setEnabled(false);
            settingImage.setEnabled(false);
            splitRangeLayout.setEnabled(false);
            splitRangeLayout.setVisibility(View.GONE);
            markBoardLayout.setEnabled(false);
            markBoardLayout.setVisibility(View.GONE);
            markBoardPanel.setEnabled(false);
            showMarkBoardImage.setEnabled(false);
            addModeCheck.setEnabled(false);
            commonScoreCheck.setEnabled(false);
            showRangeGridCheck.setEnabled(false);
            addRightMarkImage.setEnabled(false);
            addWrongMarkImage.setEnabled(false);
            clearClickMarkImage.setEnabled(false);
            addWordMarkButton.setEnabled(false);
            clearAllButton.setEnabled(false);
            optMarkScoreLayout.setEnabled(true);
            scoreBoardPanel.setEnabled(true);
            fastLoadLayout.setEnabled(false);
        } else {
            popupEditText.setEnabled(true);
            popupConfirmButton.setEnabled(true);
            popupCancelButton.setEnabled(true);
            settingImage.setEnabled(true);
            if (showRangeGridCheck.isChecked()) {
                splitRangeLayout.setVisibility(View.VISIBLE);
            }
            splitRangeLayout.setEnabled(true);
            markBoardLayout.setVisibility(View.VISIBLE);
            markBoardLayout.setEnabled(true);
            markBoardPanel.setEnabled(true);
            scoreBoardPanel.setEnabled(true);
            showMarkBoardImage.setEnabled(true);
            addModeCheck.setEnabled(true);
            commonScoreCheck.setEnabled(true);
            showRangeGridCheck.setEnabled(true);
            addRightMarkImage.setEnabled(true);
            addWrongMarkImage.setEnabled(true);
            clearClickMarkImage.setEnabled(true);
            addWordMarkButton.setEnabled(true);
            clearAllButton.setEnabled(true);
            optMarkScoreLayout.setEnabled(true);
            fastLoadLayout.setEnabled(true);

            // Every button in the score strip is re-enabled individually, because enabling the
            // strip's layout does not enable its children.
            for (int i = 0; i < optMarkScoreLayout.getChildCount(); i++) {
                View childView = optMarkScoreLayout.getChildAt(i);
                if (childView instanceof Button) {
                    Button scoreButton = (Button) childView;
                    scoreButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * 显示常用打分点。
     */
    private void showCommonScores() {
        // Builds score buttons from the comma-separated list stored for this paper id, and only
        // while a sub-question remains.
        optMarkScoreLayout.removeAllViews();

        if (currentSubIndex < subQuestions.size()) {
            float maxScore = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getMaxmark();
            float minScore = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getMinmark();

            String commonScore = ScoreStore.getCommonScores(LoadQuestionMarkActivity.this,paperId);
            if (TextUtils.isEmpty(commonScore)) {
                // Unchecking fires commonScoreCheck's listener, which already calls
                // showScoreRange. The explicit call below then rebuilds the strip a second time.
                commonScoreCheck.setChecked(false);
                showAlert("请先设置常用打分！");

                showScoreRange();
                return;
            }

            String[] strScores;
            // Example: "2,3.5,5" gives buttons "2", "3.5" and "5". A value without ".5" is parsed
            // as an integer, so "05" is shown as "5".
            if (commonScore.contains(",")) {
                strScores = commonScore.split(",");
            } else {
                strScores = new String[1];
                strScores[0] = commonScore;
            }
            for (int n = 0; n < strScores.length; n++) {
                Button btn = new Button(this);
                btn.setTag(++markIdCounter);

                String sc = strScores[n];
                if (sc.contains(".5")) {
                    btn.setText(sc + "");
                } else {
                    btn.setText(Integer.parseInt(sc) + "");
                }

                btn.setTextSize(14);
                btn.setTextColor(getResources().getColor(R.color.color_gray));
                btn.setBackgroundResource(R.drawable.mark_score_bg);

                // Each button is a square 50dp wide minus 14 pixels.
                int btnWidth = DensityUtil.dpToPx(this, 50) - 14;
                btn.setMaxWidth(btnWidth);
                btn.setMaxHeight(btnWidth);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(btnWidth, btnWidth);

                // Portrait centres the buttons vertically with 12-pixel margins all round.
                // Landscape centres them horizontally with narrower side margins of 5 pixels.
                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏。
                    lparams.gravity = Gravity.CENTER_VERTICAL;
                    lparams.setMargins(12, 12, 12, 12);

                } else {
                    lparams.gravity = Gravity.CENTER_HORIZONTAL;
                    lparams.setMargins(5, 12, 5, 12);
                }
                btn.setLayoutParams(lparams);

                // A click passes the button to handleScoreClick, which takes the label text as the
                // score.
                btn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleScoreClick(btn);
                    }
                });

                optMarkScoreLayout.addView(btn);
            }
        }
    }

    /**
     * 显示分数条。
     */
    private void showScoreRange() {
        // Builds one button for each step from 0 up to the current sub-question's maximum,
        // inclusive.
        optMarkScoreLayout.removeAllViews();

        if (currentSubIndex < subQuestions.size()) {
            float maxScore = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getMaxmark();
            float minScore = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getMinmark();

            String minMarkAccord = ScoreStore.getScoreStep(LoadQuestionMarkActivity.this, paperId);
            String currentStep = paperQuestion.getMinterval();
            // Step precedence: the step stored for this paper, then the question's minterval when
            // the stored one is empty or "0", then "1". Example: stored "0" and minterval "0.5"
            // give 0.5, while stored "2" gives 2 whatever minterval says.
            if (!TextUtils.isEmpty(currentStep) && (TextUtils.isEmpty(minMarkAccord) || minMarkAccord.equals("0")) ) {
                minMarkAccord = currentStep;
            }
            if (TextUtils.isEmpty(minMarkAccord) || minMarkAccord.equals("0")) {
                minMarkAccord = "1";
            }
            float parsedMarkAccord = Float.parseFloat(minMarkAccord);  //分数间隔点。
            if (parsedMarkAccord == 0)
                parsedMarkAccord = 1;

            if (!minMarkAccord.equals(scoreStep))
                scoreStep = minMarkAccord;

            // Example: maximum 2 and step 0.5 give labels "0", "0.5", "1", "1.5" and "2". Whole
            // values print as "n.0", which has no ".5", so they are shown as integers.
            for (float k = 0; k <= maxScore; k = k + parsedMarkAccord) {
                Button btn = new Button(this);
                btn.setTag(++markIdCounter);

                String strScore = k + "";
                if (strScore.contains(".5")) {
                    // In deduction mode the labels get a "-" prefix. Scoring later treats "-n" as
                    // maximum minus n and "-0" as full marks. Example: maximum 5 turns "-2" into
                    // 3.
                    if (isPositiveScore)
                        btn.setText(k + "");
                    else
                        btn.setText("-" + k);
                } else {
                    int sc = Float.valueOf(k).intValue();
                    if (isPositiveScore)
                        btn.setText(sc + "");
                    else
                        btn.setText("-" + sc);
                }

                btn.setTextSize(14);
                btn.setTextColor(getResources().getColor(R.color.color_gray));
                btn.setBackgroundResource(R.drawable.mark_score_bg);
                int btnWidth = DensityUtil.dpToPx(this, 50) - 14;

                btn.setMaxWidth(btnWidth);
                btn.setMaxHeight(btnWidth);
                btn.setPadding(0,0,0,0);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(btnWidth, btnWidth);

                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏。
                    lparams.gravity = Gravity.CENTER_VERTICAL;
                    lparams.setMargins(12, 12, 12, 12);
                } else {
                    lparams.gravity = Gravity.CENTER_HORIZONTAL;
                    lparams.setMargins(5, 12, 5, 12);
                }

                btn.setLayoutParams(lparams);

                btn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleScoreClick(btn);
                    }
                });

                optMarkScoreLayout.addView(btn);
            }
        }
    }

    /**
     * 打开回评界面。
     */
    private void openBackMark() {
        // Opens the review screen for the same paper id and closes this one, so marking restarts
        // through onCreate when the marker comes back.
        Intent intent = new Intent(LoadQuestionMarkActivity.this, LoadBackMarkActivity.class);
        intent.putExtra("_pid", paperId);
        intent.putExtra("_back_mark", true);
        intent.putExtra("_is_from_mark", true);
        startActivity(intent);

        LoadQuestionMarkActivity.this.finish();
    }

    /**
     * 显示清除对话框提示。
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("提示");
        builder.setMessage("确定清除所有标记吗？？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming clears all marks and the grid's labels and restarts scoring at the
                // first sub-question. Message 11 then rebuilds the score strip for that
                // sub-question.
                resetMarks();
                scoreList.clear();
                if (scoreAdapter != null)
                    scoreAdapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessage(11);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

    /**
     * 请求标注初始化。
     */
    private void requestInitMarking() {
        try {
            // Sends the user id and paper id. The response goes to message 14, which starts the
            // statistics and next-paper requests.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);

            String url = baseUrl + "/phoneinterface/initMarking.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    initMarkingResult = result;
                    messageHandler.sendEmptyMessage(14);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 请求获取标注阅卷信息。
     */
    private void requestPickPaper() {
        try {
            // Fetches the next student's paper for this paper id. Message 15 handles it, and it
            // runs again after each successful submission or exception paper.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);

            String url = baseUrl + "/phoneinterface/pickThePaper.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    pickPaperResult = result;
                    messageHandler.sendEmptyMessage(15);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 加载试卷信息。
     *
     * @param result 初始化标注返回结果
     */
    private void loadPaper(String result) {
        try {
            // Clears everything from the previous paper: grid labels, range boxes, the text-note
            // anchor, the current tool and the sub-question index.
            scoreList.clear();
            tempScoreGrid.setVisibility(View.GONE);
            Log.i("AAAA", "PADDINGTOP:" + paperImage.getPaddingTop() + ",Height:" + paperImage.getMeasuredHeight());
            splitRangeLayout.removeAllViews();  //移除掉原有的范围框。
            touchX = 0;
            touchY = 0;
            maxScoreText = "0";
            markTool = "";  //标注工具。
            currentSubIndex = 0;

            DisplayMetrics dm = new DisplayMetrics();

            // displayWidth is the full screen width. Landscape callers subtract the score panel
            // width themselves.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayWidth = dm.widthPixels;
            // Marking stays off until the marker picks a tool or score, so handleTouch is not
            // called for taps before then.
            isMarkingActive = false;

            paperQuestion = PaperDataStore.parseQuestion(result);
            // Without a parsable question only the title is refreshed, and no ranges or buttons
            // are drawn.
            if (paperQuestion == null) {
                messageHandler.sendEmptyMessage(24);
                return;
            }

            String markTime = paperQuestion.getTimeinterval();
            // The time limit is a whole number of seconds. Empty, "0", "0.5" and ".5" become 1,
            // and other values are truncated. Example: "1.5" gives 1 and "3" gives 3.
            if (TextUtils.isEmpty(markTime) || markTime.equals("0") || markTime.equals("0.5") || markTime.equals(".5"))
                markTime = "1";
            timeLimit = Double.valueOf(markTime).intValue();

            paperWidth = paperQuestion.getPaperwidth();
            paperHeight = paperQuestion.getPaperHeight();

            // paperWidth and paperHeight must be set before resizePaperView runs. It must run
            // before addRangeDash and any mark, because they use displayHeight.
            resizePaperView();

            this.subQuestions = paperQuestion.getSubQuestionList();
            // The temporary grid gets one column per sub-question.
            setupScoreGrid(subQuestions.size());

            if (subQuestions != null && subQuestions.size() > 0) {
                for (int k = 0; k < subQuestions.size(); k++) {
                    int ul_x = ((SubMarkQuestionEntity) subQuestions.get(k)).getUl_x();
                    int ul_y = ((SubMarkQuestionEntity) subQuestions.get(k)).getUl_y();
                    int br_x = ((SubMarkQuestionEntity) subQuestions.get(k)).getBr_x();
                    int br_y = ((SubMarkQuestionEntity) subQuestions.get(k)).getBr_y();
                    // Range colours are picked by sub-question index, cycling through DashColors.
                    addRangeDash(ul_x, ul_y, br_x, br_y, displayWidth, k);
                } //增加小题打分范围标签。

                if (commonScoreCheck.isChecked()) {
                    showCommonScores();
                } else {
                    showScoreRange();
                }
                paperLoadedFlag = "true"; //试题加载成功。
            }

            messageHandler.sendEmptyMessage(24);
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 重置标注缓存。
     */
    private void resetMarkBuffer() {
        // With missing credentials or paper id the server call is skipped and initialisation goes
        // straight to message 27.
        try {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(baseUrl)) {
                messageHandler.sendEmptyMessage(27);
                return;
            }

            if (TextUtils.isEmpty(paperId)) {
                messageHandler.sendEmptyMessage(27);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);

            String url = baseUrl + "/phoneinterface/resetMarkBuffer.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    // Continues to initialisation whatever the reset response says.
                    messageHandler.sendEmptyMessage(27);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 缩放试题容器，按容器宽度计算显示高度。
     */
    private void resizePaperView() {
        // With an unknown paper size the user is alerted and displayHeight keeps its previous
        // value.
        if (paperWidth == 0 || paperHeight == 0) {
            showAlert("图片加载失败!");
            return;
        }

        int widthScreen = paperParentLayout.getWidth();
        ViewGroup.LayoutParams para = paperParentLayout.getLayoutParams();

        // The height keeps the paper's aspect ratio at the container width. Example: width 1080
        // and paper 2000x3000 give 1080*3000/2000 = 1620.
        displayHeight = widthScreen * paperHeight / paperWidth; //显示图片的最终高度。

        para.height = displayHeight;
    }

    /**
     * 坐标转换。
     */
    private int scaleCoordinate(float coordinate, int targetWidth) {
        // The coordinate is truncated first and the division is integer division. Example: 501.7
        // with target 1000 and paper width 2000 gives 501*1000/2000 = 250.
        return (Float.valueOf(coordinate).intValue() * targetWidth / paperWidth);
    }

    /**
     * 提交异常卷。
     */
    private void requestException() {
        try {
            // An exception paper needs a fetched paper for its student id; without one, message 22
            // shows a data error.
            if (paper == null) {
                messageHandler.sendEmptyMessage(22);
                return;
            }

            // Stopping the timer first keeps markingSeconds fixed as the time spent on this paper
            // while it is sent.
            stopTimer();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);
            jsonObject.put("studentid", paper.getSid());
            jsonObject.put("markingtime", markingSeconds);
            // The reason comes from the settings screen's result code 101.
            jsonObject.put("reason", exceptionMessage);
            jsonObject.put("tags", 1);
            jsonObject.put("marktype", paper.getRtype());

            String url = baseUrl + "/phoneinterface/paperException.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    exceptionResult = result;
                    messageHandler.sendEmptyMessage(23);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 显示提示对话框。
     */
    private void showAlert(String message) {
        // Only one alert is shown at a time, and messages that arrive while it is open are
        // dropped. The dialog cannot be cancelled, so only its OK button clears the flag.
        if (alertShowing) //已有提示框时不再弹出。
            return;

        alertShowing = true;

        alertBuilder = new AlertDialog.Builder(LoadQuestionMarkActivity.this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertShowing = false;
            }
        });

        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    /**
     * 开启定时器Timer。
     */
    private void startTimer() {
        // Counting restarts at 0. The task first runs after one second and then once per second.
        markingSeconds = 0;
        if (timer == null)
            timer = new Timer();

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. The UI thread reads the value in
                    // handleTouch, handleScoreClick, submitMarks and requestException.
                    markingSeconds++;
                }
            };
        }

        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 1 * 1000, 1000);
        }
    }

    /**
     * 停止定时器。
     */
    private void stopTimer() {
        // Both are cancelled and set to null so that the next startTimer builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 显示退出对话框提示。
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("提示");
        builder.setMessage("确定退出前阅卷吗？？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

    /**
     * 移除被点击的标签。
     */
    private void removeSelectedMark() {
        // Removes the mark whose tag equals selectedMarkId. Score labels have no touch listener,
        // so the clear-single tool cannot select them.
        if (TextUtils.isEmpty(selectedMarkId))
            return;

        int mCount = 0;
        for (int i = 0; i < marksList.size(); i++) {
            if (selectedMarkId.equals(marksList.get(i).getId())) {
                mCount = i;
                break;
            }
        }

        // The view and its list entry are removed only when a board child with the same tag
        // exists.
        for (int i = 0; i < markBoardLayout.getChildCount(); i++) {
            String textId = markBoardLayout.getChildAt(i).getTag().toString();

            if (selectedMarkId.equals(textId)) {
                markBoardLayout.removeViewAt(i);
                marksList.remove(mCount);
                break;
            }
        }
    }

    /**
     * 处理触摸事件。
     */
    private void handleTouch(float x, float y, MotionEvent ev, boolean isMainPaper) {
        // Handles a finished tap on the paper. isMainPaper is true for window coordinates from
        // onTouchEvent and false for view coordinates from paperParentLayout's listener. It either
        // scores the current sub-question or places a mark.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayW = dm.widthPixels;  //这里包括右侧得分区
        // In landscape the score panel sits beside the paper, so its width is not part of the
        // image width used for scaling.
        if (isLandscape)
            displayW = displayW - scoreBoardPanel.getWidth();
        float density = dm.density;

        // Once every sub-question is scored, a touch in tap-score mode submits through message
        // 13 unless a request is still running; in other modes it is ignored.
        if (this.paperQuestion == null || currentSubIndex >= paperQuestion.getSubQuestionList().size()) {
            if (isTapScoreMode) {
                if (requestTask == null || requestTask.getStatus() == AsyncTask.Status.FINISHED)
                    messageHandler.sendEmptyMessage(13);
                return;
            }
            Log.i("ZZZZ", "Touch Out Of Range!!!");
            return;
        }

        // Takes the current sub-question's range in paper pixels and scales it to screen pixels,
        // the same way addRangeDash drew it.
        int sx = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getUl_x();
        int ex = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getBr_x();

        int sy = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getUl_y();
        int ey = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getBr_y();

        sx = scaleCoordinate(sx, displayW); //试卷有效区间按比例缩放了。
        ex = scaleCoordinate(ex, displayW);
        sy = scaleCoordinate(sy, displayW);
        ey = scaleCoordinate(ey, displayW);

        //整屏触摸时扣除状态栏和标题栏高度。
        float adjustedY = y;
        if (isMainPaper) {
            int statusBarHeight = getStatusBarHeight(this);
            // Window coordinates include the status bar and a 44dp title bar, rounded to pixels.
            // Example: density 3 gives 132 pixels, and with a 72-pixel status bar a tap at y 1000
            // becomes 796.
            adjustedY = y - statusBarHeight - (int) (float) (density * 44.0 + 0.5);
        }

        int shiftH = 0;
        int contentLayoutH = this.contentLayout.getMeasuredHeight();

        if (displayHeight < contentLayoutH) {
            shiftH = (contentLayoutH - displayHeight) / 2;
        }

        // The inequalities are strict, so a tap exactly on a range edge is outside. The vertical
        // range is moved by the same centring shift as the drawn boxes.
        boolean bounds = (x > sx && x < ex && adjustedY > (sy + shiftH) && adjustedY < (ey + shiftH));

        if (isTapScoreMode && markTool.equals("s")) { //只有点按打分模式才有效。
            if (bounds) //必须在分数范围里点，才有效
            {
                // The time limit applies only to the last sub-question. Example: a limit of 5
                // seconds blocks the final score at 3 seconds and allows it at 5.
                if (currentSubIndex + 1 >= subQuestions.size() && markingSeconds < timeLimit) {
                    showAlert("阅卷时间不能低于" + timeLimit + "秒!!!");
                    return;
                }
                // Rounds the tap to one decimal. Locale.US keeps a "." decimal separator, so
                // Float.parseFloat below can read it on any device locale.
                String strX = String.format(Locale.US, "%.1f", x);
                String strY = String.format(Locale.US, "%.1f", y);

                if (TextUtils.isEmpty(scoreInput))
                    scoreInput = "0";

                float markScore = Float.parseFloat(scoreInput);
                // "-0" means full marks, and the label becomes the maximum without ".0". Any other
                // negative value is deducted from the maximum. Example: maximum 10 and "-3" store
                // 7, while the label stays "-3".
                if (scoreInput.equals("-0") || scoreInput.equals("-0.0")) {
                    markScore = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
                    scoreInput = markScore + "";
                    if (scoreInput.contains(".0"))
                        scoreInput = scoreInput.split("\\.")[0];
                } else if (markScore < 0) {
                    markScore = markScore + ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
                }

                // addScoreMark returns nothing, so success is detected by marksList growing. A
                // refused score leaves currentSubIndex unchanged.
                int markCount = marksList.size();
                addScoreMark(false, false, Float.parseFloat(strX), Float.parseFloat(strY), displayW, scoreInput);
                if (marksList.size() == markCount)
                    return;

                ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).setCurrentscore(markScore);
                // Scoring moves to the next sub-question. Passing the last one submits through
                // message 13, and otherwise message 11 rebuilds the strip for the new maximum.
                currentSubIndex = currentSubIndex + 1;
                if (currentSubIndex >= subQuestions.size()) {
                    //全部完成。
                    messageHandler.sendEmptyMessage(13);
                    return;
                }
                messageHandler.sendEmptyMessage(11);
            } else {
                showAlert("请在当前题的有效范围内打分!");
            }
        } else if (!markTool.equals("s")) {
            // Marks may go anywhere on the image, not only inside the current range. In landscape
            // the score panel width is excluded.
            int paperImageWidth = displayWidth;
            if (isLandscape)
                paperImageWidth = displayWidth - scoreBoardPanel.getWidth();

            // Example: width 1080, displayHeight 1620 and contentLayout 1800 give shiftH 90, so y
            // must lie between 90 and 1710.
            if (x > 0 && x < paperImageWidth && adjustedY > shiftH && adjustedY < (displayHeight < contentLayoutH ? (displayHeight + shiftH) : displayHeight)) {
                addMarkAt(x, adjustedY);
            } else {
                showAlert("请在当前题的有效范围内标记!");
            }
        }

        // Only logs the action; handleTouch is called only for ACTION_UP events.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("ZZZZ", "x:" + x + ",y:" + adjustedY + ",down!");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("ZZZZ", "x:" + x + ",y:" + adjustedY + ",move!");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("ZZZZ", "x:" + x + ",y:" + adjustedY + ",up!");
                break;
        }

    }

    /**
     * 添加标记到图片上。
     */
    private void addMarkAt(float x, float y) {
        // Creates the mark for the current tool at a screen point. The right and wrong tools add
        // an image and a JSON entry at once. The text tool only opens the input popup.
        if (markTool.equals("s")) {
            return;
        } else if (markTool.equals("x")) {
            //文字批语。
            if (marksList.size() >= 10) {
                // Each mark kind is capped at 10 entries in marksList, and score labels count
                // toward that total.
                messageHandler.sendEmptyMessage(18);
                return;
            }

            // The point is kept in touchX and touchY, because addTextMark places the note only
            // after the popup's confirm button is pressed.
            touchX = x;
            touchY = y;
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
            popupEditText.setText("");
            inputText = "";
        } else if (markTool.equals("t")) { //正确标记。
            if (marksList.size() >= 10) {
                messageHandler.sendEmptyMessage(18);
                return;
            }
            int tid = ++markIdCounter;

            final ImageView markImage = new ImageView(LoadQuestionMarkActivity.this);
            markImage.setTag(tid);

            markImage.setImageResource(R.mipmap.right_tag);
            markImage.setPadding(10, 10, 10, 10);
            // While the clear-single tool is active, touching this image selects it for removal
            // through message 19. Returning false lets the touch continue to other handlers.
            markImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isMarkingActive) {
                        if (markTool.equals("clear_single")) {
                            selectedMarkId = markImage.getTag().toString();
                            messageHandler.sendEmptyMessage(19);
                        }
                    }

                    return false;
                }
            });

            int lx = Float.valueOf(x).intValue();
            int ly = Float.valueOf(y).intValue();

            int w = 100, h = 100;
            // The 100x100 image is centred on the point.
            int tx = lx - 50, ty = ly - 50;

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);//设置按钮大小
            lp.setMargins(tx, ty, 0, 0);
            markImage.setLayoutParams(lp);
            markBoardLayout.addView(markImage);

            // ae and be are both the touch point; ce is 100 pixels right and down from it.
            PositionEntity ae = new PositionEntity(x, y);
            PositionEntity be = new PositionEntity(x, y);
            PositionEntity ce = new PositionEntity(x + 100, y + 100);

            //以下是换算到试卷图片上的坐标。
            float txRate = (x * paperHeight) / displayHeight; //比例是按高的。
            float tyRate = y;

            int contentLayoutH = contentLayout.getMeasuredHeight();
            if (displayHeight < contentLayoutH)  //高不足，扣除上下偏移。
            {
                tyRate = y - (contentLayoutH - displayHeight) / 2;
            }

            // Example: paper 2000x3000, displayHeight 1620 and contentLayout 1800 give a shift of
            // (1800-1620)/2=90. A tap at (540, 900) is stored as x 540*3000/1620=1000.0 and y
            // (900-90)*3000/1620=1500.0.
            tyRate = (tyRate * paperHeight) / displayHeight;

            // Coordinates are written with one decimal in Locale.US so the JSON always uses a "."
            // separator.
            String jsonText = "{\"t\":\"t\",\"x\":\"" + String.format(Locale.US, "%.1f", txRate) + "\",\"y\":\"" + String.format(Locale.US, "%.1f", tyRate) + "\"}";

            // Registered with the tag as id, so the touch listener above and removeSelectedMark
            // can find this entry.
            marksList.add(new PaperMarksEntity(tid + "", "img_right", ae, be, ce, "s", jsonText, -1, false));
        } else if (markTool.equals("c")) { //错误标记。
            if (marksList.size() >= 10) {
                messageHandler.sendEmptyMessage(18);
                return;
            }

            int tid = ++markIdCounter;
            final ImageView markImage = new ImageView(LoadQuestionMarkActivity.this);
            markImage.setTag(tid);

            markImage.setImageResource(R.mipmap.wrong_tag);
            markImage.setPadding(10, 10, 10, 10);
            markImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isMarkingActive) {
                        if (markTool.equals("clear_single")) {
                            selectedMarkId = markImage.getTag().toString();
                            messageHandler.sendEmptyMessage(19);
                        }
                    }

                    return false;
                }
            });

            int originX = Float.valueOf(x).intValue();
            int originY = Float.valueOf(y).intValue();

            int w = 100, h = 100;
            int tx = originX - 50;
            int ty = originY - 50;

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);//设置按钮大小
            lp.setMargins(tx, ty, 0, 0);
            markImage.setLayoutParams(lp);
            markBoardLayout.addView(markImage);

            PositionEntity ae = new PositionEntity(x, y);
            PositionEntity be = new PositionEntity(x, y);
            PositionEntity ce = new PositionEntity(x + 100, y + 100);

            //以下是换算到试卷图片上的坐标。
            float txRate = (x * paperHeight) / displayHeight; //比例是按高的。
            float tyRate = y;
            int contentLayoutH = contentLayout.getMeasuredHeight();
            if (displayHeight < contentLayoutH)  //高不足，扣除上下偏移。
            {
                tyRate = y - (contentLayoutH - displayHeight) / 2;
            }
            tyRate = (tyRate * paperHeight) / displayHeight;

            String jsonText = "{\"t\":\"c\",\"x\":\"" + String.format(Locale.US, "%.1f", txRate) + "\",\"y\":\"" + String.format(Locale.US, "%.1f", tyRate) + "\"}";

            marksList.add(new PaperMarksEntity(tid + "", "img_wrong", ae, be, ce, "s", jsonText, -1, false));
        } else if (markTool.equals("clear_single")) { //清理单个。
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's "status_bar_height" dimension by name and returns its pixel
        // size.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 初始化界面数据。
     */
    private void initViews() {
        // Sets up one marking session: data holders, views, listeners and the text-note popup. It
        // then starts the reset, init and fetch chain. onCreate, onConfigurationChanged and
        // onResume call it after inflating the layout.
        paperId = getIntent().getStringExtra("_pid");

        markMode = ScoreStore.getMarkMode(LoadQuestionMarkActivity.this);
        // Empty holders let handlers and listeners run before the first paper loads. resetMarks
        // and removeSelectedMark, for example, need non-null lists.
        paper = new PaperEntity();
        paperQuestion = new PaperQuestionEntity();
        marksList = new ArrayList<PaperMarksEntity>();
        subQuestions = new ArrayList<SubMarkQuestionEntity>();
        scoreList = new ArrayList();

        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        settingImage = (ImageView) findViewById(R.id.imgSetting);
        splitAreaLayout = (RelativeLayout) findViewById(R.id.rlSplitPaperArea);
        paperImage = (PhotoView) findViewById(R.id.imgPaper);
        // Zoom stays off until a second finger touches paperParentLayout, so single taps are free
        // for marking.
        photoViewAttacher = new PhotoViewAttacher(paperImage);
        photoViewAttacher.setZoomable(false);
        photoViewAttacher.update();

        contentLayout = (RelativeLayout) findViewById(R.id.rlContentView);
        questionScroll = (ScrollView) findViewById(R.id.scrollViewQuestion);
        paperParentLayout = (RelativeLayout) findViewById(R.id.rlPaperParent);
        splitRangeLayout = (RelativeLayout) findViewById(R.id.rlSplitRangeGrid);
        markBoardLayout = (RelativeLayout) findViewById(R.id.rlPaperMarkBoard);
        backToMarkButton = (Button) findViewById(R.id.btnBackToMark);
        scoreAnimText = (TextView)findViewById(R.id.txtScoreAnim);
        addModeCheck = (CheckBox) findViewById(R.id.cBoxAddMode);
        commonScoreCheck = (CheckBox) findViewById(R.id.cBoxCommonScore);
        showRangeGridCheck = (CheckBox) findViewById(R.id.cBoxShowRangeGrid);
        addRightMarkImage = (ImageView) findViewById(R.id.imgAddRightMark);
        addWrongMarkImage = (ImageView) findViewById(R.id.imgAddWrongMark);
        addWordMarkButton = (Button) findViewById(R.id.btnAddWordMark);
        clearClickMarkImage = (ImageView) findViewById(R.id.imgClearClickMark);
        clearAllButton = (Button) findViewById(R.id.btnClearAll);
        optMarkScoreLayout = (LinearLayout) findViewById(R.id.llOptMarkScore);
        markBoardPanel = (LinearLayout) findViewById(R.id.llMarkBoard);
        scoreBoardPanel = (LinearLayout) findViewById(R.id.llScoreBoard);
        showMarkBoardImage = (ImageView) findViewById(R.id.imgShowMarkBoard);
        fastLoadLayout = (LinearLayout) findViewById(R.id.llFastLoadQt);

        tempScoreGrid = (GridView) findViewById(R.id.tempScoreGrid);
        tempScoreGrid.setVisibility(View.GONE);

        backToMarkButton.setText("进入回评");   //先设置成进入回评模式。
        scoreAnimText.setVisibility(View.GONE);

        backToMarkButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While zoomed, this button leaves zoom; otherwise it opens the review screen.
                if (isPinchZooming) {
                    enterReviewMode();
                } else {
                    openBackMark();
                }
            }
        });

        addModeCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the score strip between positive labels and deduction labels, then
                // rebuilds it as a range strip.
                if (isChecked) {
                    isPositiveScore = true;
                } else {
                    isPositiveScore = false;
                }

                showScoreRange();
            }
        });

        commonScoreCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showCommonScores();
                } else {
                    showScoreRange();
                }
            }
        });

        // A stored mark mode of "false" selects tap-score mode. There a score button only selects
        // a score, and a tap inside the range places it. In the other mode a score button places
        // the score at the preset positions at once.
        if (!TextUtils.isEmpty(markMode) && markMode.equals("false"))
            isTapScoreMode = true;
        else
            isTapScoreMode = false;

        showRangeGridCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    splitRangeLayout.setVisibility(View.VISIBLE);
                } else {
                    splitRangeLayout.setVisibility(View.GONE);
                }
            }
        });

        addRightMarkImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a tool is refused once 10 marks exist. Otherwise it highlights this
                // tool, clears the other highlights and turns marking on.
                if (marksList.size() >= 10) {
                    messageHandler.sendEmptyMessage(18);
                    return;
                }

                addWrongMarkImage.setBackgroundResource(0x00000000);
                addWordMarkButton.setBackgroundResource(0x00000000);
                clearClickMarkImage.setBackgroundResource(0x00000000);

                isMarkingActive = true;
                markTool = "t";

                resetButtonColors();
                addRightMarkImage.setBackgroundResource(R.color.color_light_blue);
            }
        });

        addWrongMarkImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marksList.size() >= 10) {
                    messageHandler.sendEmptyMessage(18);
                    return;
                }

                addRightMarkImage.setBackgroundResource(0x00000000);
                addWordMarkButton.setBackgroundResource(0x00000000);
                clearClickMarkImage.setBackgroundResource(0x00000000);

                isMarkingActive = true;
                markTool = "c";

                resetButtonColors();
                addWrongMarkImage.setBackgroundResource(R.color.color_light_blue);
            }
        });

        addWordMarkButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marksList.size() >= 10) {
                    messageHandler.sendEmptyMessage(18);
                    return;
                }

                addRightMarkImage.setBackgroundResource(0x00000000);
                addWrongMarkImage.setBackgroundResource(0x00000000);
                clearClickMarkImage.setBackgroundResource(0x00000000);

                isMarkingActive = true;
                markTool = "x";

                resetButtonColors();
                addWordMarkButton.setBackgroundResource(R.color.color_light_blue);
            }
        });

        clearClickMarkImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-single has no limit. Its effect comes from the touch listeners on right
                // marks, wrong marks and text notes.
                isMarkingActive = true;
                markTool = "clear_single";

                addRightMarkImage.setBackgroundResource(0x00000000);
                addWrongMarkImage.setBackgroundResource(0x00000000);
                addWordMarkButton.setBackgroundResource(0x00000000);

                resetButtonColors();
                clearClickMarkImage.setBackgroundResource(R.color.color_light_blue);
            }
        });

        clearAllButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtonColors();

                // Marking is switched off so that paper taps do nothing while the confirmation
                // dialog decides whether to wipe everything.
                markTool = "clear_all";
                isMarkingActive = false;

                showClearDialog();
            }
        });

        backImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        settingImage.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoadQuestionMarkActivity.this, MarkScoreSetActivity.class);

                if (subQuestions != null && subQuestions.size() > 0) {
                    // After the last sub-question the index is held at the last one, so the
                    // settings screen gets a real maximum score.
                    if (currentSubIndex >= subQuestions.size())
                        currentSubIndex = subQuestions.size() - 1;
                }

                if (currentSubIndex < subQuestions.size())
                    maxScoreText = ((SubMarkQuestionEntity) subQuestions.get(currentSubIndex)).getMaxmark() + "";
                String currentStep = paperQuestion.getMinterval();

                intent.putExtra("current_max_score", maxScoreText);
                intent.putExtra("current_step", currentStep);
                intent.putExtra("_pid", paperId);
                // Request code 1. onActivityResult treats result 100 as new score settings and
                // result 101 as an exception-paper reason.
                startActivityForResult(intent, 1);
            }
        });

        paperParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // Local view coordinates are passed with isMainPaper false, so no bar
                        // heights are subtracted.
                        if (isMarkingActive && !isPinchZooming) {
                            Log.i("AAAA", "======== rlPaperParent.setOnTouchListener=========");
                            handleTouch(x, y, event, false);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        event.getPointerCount();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger switches to zoom: marking stops, and a new zoomable
                        // attacher is created for paperImage. The temporary score grid appears and
                        // the tools are disabled until enterReviewMode.
                        isMarkingActive = false;

                        Log.i("AAAA", "=====多指触摸==========");
                        int nTouchNum = event.getPointerCount();
                        if (nTouchNum > 1) {
                            if (!isPinchZooming) {
                                isPinchZooming = true;
                            }

                            photoViewAttacher = new PhotoViewAttacher(paperImage);
                            photoViewAttacher.setZoomable(true);
                            photoViewAttacher.update();
                            backToMarkButton.setText("返回");

                            tempScoreGrid.setVisibility(View.VISIBLE);
                            scoreAdapter.notifyDataSetChanged();

                            setControlsEnabled(isPinchZooming);
                        }
                        break;
                }

                // Consuming every event keeps these touches from also reaching the activity's
                // onTouchEvent.
                return true;
            }
        });

        popupView = LayoutInflater.from(LoadQuestionMarkActivity.this).inflate(R.layout.pop_win_input_txt, null);
        popupEditText = (EditText) popupView.findViewById(R.id.popEditText);
        popupConfirmButton = (Button) popupView.findViewById(R.id.popBtnConfig);
        popupCancelButton = (Button) popupView.findViewById(R.id.popBtnCancel);

        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,  //width
                ViewGroup.LayoutParams.WRAP_CONTENT   //height
        );

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        //输入法弹出时调整弹框位置。
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupConfirmButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A note must be non-empty after trimming and at most 20 characters long.
                inputText = popupEditText.getText().toString().trim();

                if (TextUtils.isEmpty(inputText)) {
                    showAlert("标记内容不能为空!");
                    return;
                }
                if (inputText.length() > 20) {
                    showAlert("标记内容不能超过20个字符!");
                    return;
                }

                addTextMark();
            }
        });

        popupCancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText = "";
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });

        userId = ScoreStore.getUserId(LoadQuestionMarkActivity.this);
        sessionKey = ScoreStore.getSessionKey(LoadQuestionMarkActivity.this);
        baseUrl = ScoreStore.getBaseUrl(LoadQuestionMarkActivity.this);

        // Without stored credentials the screen closes through message 400, and no request or
        // orientation setup follows.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(baseUrl)) {
            messageHandler.sendEmptyMessage(400);
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait both panels stay visible and the panel toggle is hidden. Only landscape
            // lets the marker toggle the mark panel.
            markBoardPanel.setVisibility(View.VISIBLE); //竖屏时永远不隐藏。
            scoreBoardPanel.setVisibility(View.VISIBLE);

            showMarkBoardImage.setEnabled(false);
            showMarkBoardImage.setVisibility(View.GONE);
        } else {
            //横屏时可切换标注工具栏。
            showMarkBoardImage.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markBoardPanel.isShown()) {
                        markBoardPanel.setVisibility(View.GONE);
                    } else {
                        markBoardPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        scoreBoardPanel.getHeight();
        // Starts the reset, init, statistics and paper-fetch chain.
        resetMarkBuffer();

        markBoardToggle = ScoreStore.getMarkBoardToggle(LoadQuestionMarkActivity.this);
        // Applies the stored quick-bar setting through message 26.
        messageHandler.sendEmptyMessage(26);
    }

    /**
     * 恢复分数按钮的默认颜色。
     */
    private void resetButtonColors() {
        // Returns every score button to grey text on white, which removes the tap-score selection
        // highlight.
        for (int i = 0; i < optMarkScoreLayout.getChildCount(); i++) {
            View childView = optMarkScoreLayout.getChildAt(i);
            if (childView instanceof Button) {
                Button scoreButton = (Button) childView;

                scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
                scoreButton.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * 初始化临时分数网格。
     */
    private void setupScoreGrid(int num) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //横向网格：
        int totalWidth = DensityUtil.dpToPx(this, 66) * num;
        int columnWidth = DensityUtil.dpToPx(this, 66);

        LinearLayout.LayoutParams lparams;

        lparams = new LinearLayout.LayoutParams(totalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tempScoreGrid.setLayoutParams(lparams);

        tempScoreGrid.setColumnWidth(columnWidth);
        tempScoreGrid.setHorizontalSpacing(0);
        tempScoreGrid.setStretchMode(GridView.NO_STRETCH);
        tempScoreGrid.setNumColumns(num);

        // The adapter shares scoreList, so adding a label and calling notifyDataSetChanged updates
        // the grid.
        scoreAdapter = new ScoreGridAdapter(LoadQuestionMarkActivity.this, scoreList);
        tempScoreGrid.setAdapter(scoreAdapter);

    }

    /**
     * 处理分数按钮点击事件。
     */
    private void handleScoreClick(Button mBtn) {
        try {
            //阅卷时间不足时不允许完成最后一题。
            if (currentSubIndex + 1 >= subQuestions.size() && markingSeconds < timeLimit) {
                showAlert("阅卷时间不能低于" + timeLimit + "秒!!!");
            } else {
                addRightMarkImage.setBackgroundResource(0x00000000);
                addWrongMarkImage.setBackgroundResource(0x00000000);
                addWordMarkButton.setBackgroundResource(0x00000000);
                clearClickMarkImage.setBackgroundResource(0x00000000);

                scoreInput = mBtn.getText().toString().trim();

                final float maxScore = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
                // A label above the maximum is refused with a dialog. Deduction labels are
                // negative and never trigger it.
                if (Float.parseFloat(scoreInput) > maxScore) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoadQuestionMarkActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("该分值超出该题最大分值" + maxScore + " 分了!!!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.show();
                    return;
                }

                // Selecting a score switches the paper to scoring, so taps inside the range place
                // it.
                markTool = "s"; //设置为打分模式。
                isMarkingActive = true;

                // In tap-score mode only the pressed button is highlighted; the score itself is
                // placed by handleTouch.
                if (isTapScoreMode) {
                    for (int i = 0; i < optMarkScoreLayout.getChildCount(); i++) {  //恢复初始的，再改选中项。
                        View childView = optMarkScoreLayout.getChildAt(i);
                        if (childView instanceof Button) {
                            Button scoreButton = (Button) childView;

                            scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
                            scoreButton.setBackgroundColor(Color.WHITE);
                        }
                    }

                    mBtn.setBackgroundColor(getResources().getColor(R.color.color_dark_green));
                    mBtn.setTextColor(Color.WHITE);

                    return;
                }

                scoreInput = mBtn.getText().toString().trim();
                if (TextUtils.isEmpty(scoreInput))
                    scoreInput = "0";

                int displayW = displayWidth;
                if (isLandscape)
                    displayW = displayW - scoreBoardPanel.getWidth();

                // Same "-0" and deduction rules as in handleTouch. Example: maximum 8 and "-2"
                // store 6, while the preset labels show "-2".
                float markScore = Float.parseFloat(scoreInput);
                if (scoreInput.equals("-0") || scoreInput.equals("-0.0")) {
                    markScore = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
                    scoreInput = markScore + "";
                    if (scoreInput.contains(".0"))
                        scoreInput = scoreInput.split("\\.")[0];
                } else if (markScore < 0) {
                    markScore = markScore + ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
                }

                // The score is recorded for the sub-question even when it has no preset positions
                // and no label appears.
                addPresetScores(displayW, scoreInput);
                ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).setCurrentscore(markScore);
                currentSubIndex = currentSubIndex + 1;
                if (currentSubIndex >= subQuestions.size()) {
                    //全部完成。
                    messageHandler.sendEmptyMessage(13);
                    return;
                } else {
                    messageHandler.sendEmptyMessage(11);
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 添加一个文本标记。
     */
    private void addTextMark() {
        // Creates a text note centred at the point saved by addMarkAt, after the popup's input has
        // been checked.
        if (marksList.size() >= 10) {
            showAlert("最多添加10个标记！");
            return;
        }

        final int tid = ++markIdCounter;
        final TextView textView = new TextView(LoadQuestionMarkActivity.this);
        textView.setTag(tid);

        textView.setBackgroundResource(R.color.light_red);
        textView.setPadding(4, 4, 4, 4);

        textView.setText(inputText);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        // While the clear-single tool is active, touching the note selects it for removal through
        // message 19.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isMarkingActive) {
                    if (markTool.equals("clear_single")) {
                        selectedMarkId = textView.getTag().toString();
                        messageHandler.sendEmptyMessage(19);
                    }
                }

                return false;
            }
        });

        //增加视图。
        final float startX = touchX;
        final float startY = touchY;

        // The note stays invisible until the posted runnable has its measured size and can centre
        // it on the touch point.
        textView.setVisibility(View.INVISIBLE);
        textView.post(new Runnable() {
            @Override
            public void run() {
                int tw = textView.getMeasuredWidth();
                int th = textView.getMeasuredHeight();

                int tx = Float.valueOf(startX).intValue();
                int ty = Float.valueOf(startY).intValue();

                tx = tx - tw / 2;
                ty = ty - th / 2;

                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(tx, ty, 0, 0);
                textView.setLayoutParams(lp);
                textView.setVisibility(View.VISIBLE);

                PositionEntity ae = new PositionEntity(startX, startY);     //原点
                PositionEntity be = new PositionEntity(startX, startY);     //原点
                PositionEntity ce = new PositionEntity(startX + tw, startY + th);

                // Counts the text width in units: each character above code 128 counts 2, others
                // count 1. Example: "好A" gives 3.
                int twords = 0;
                for (int k = 0; k < inputText.length(); k++) {
                    char chara = inputText.charAt(k);
                    if (chara > 128) {
                        twords = twords + 2;
                    } else {
                        twords = twords + 1;
                    }
                }

                // Converts the point with the same height-based ratio and centring offset as right
                // and wrong marks.
                float txRate = (touchX * paperHeight) / displayHeight; //比例是按高的。
                float tyRate = touchY;

                int contentLayoutH = contentLayout.getMeasuredHeight();
                if (displayHeight < contentLayoutH)  //高不足，扣除上下偏移。
                {
                    tyRate = touchY - (contentLayoutH - displayHeight) / 2;
                }

                tyRate = (tyRate * paperHeight) / displayHeight;

                // JSONObject.quote escapes the note text, so quotes and backslashes in it keep the
                // JSON valid.
                String jsonText = "{\"t\":\"x\",\"x\":\"" + String.format(Locale.US, "%.1f", txRate) + "\",\"y\":\"" + String.format(Locale.US, "%.1f", tyRate) + "\",\"tt\":" + JSONObject.quote(inputText) + ",\"tw\":" + twords + "}";
                // The list entry is added only when the runnable runs, after the view has been
                // laid out.
                marksList.add(new PaperMarksEntity(markIdCounter + "", "text", ae, be, ce, "s", jsonText, -1, false));
            }
        });

        // The view is added now so it can be measured; the popup then closes.
        markBoardLayout.addView(textView);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 请求阅卷统计数据
     */
    private void requestStatistics() {
        try {
            // Requests the marker's read count for this paper. Message 12 shows it in the title.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);

            String url = baseUrl + "/phoneinterface/markingStatistic.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    statisticsResult = result;
                    messageHandler.sendEmptyMessage(12);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    /**
     * 提交标记结果。
     */
    private void submitMarks() {
        try {
            // Leaves zoom and re-enables the controls before sending, so the screen is in marking
            // state for the next paper.
            enterReviewMode();

            StringBuilder sbJson = new StringBuilder();
            // Joins each mark's JSON with commas; brackets are added after the scores. Example:
            // two marks give "[{…},{…}]" and no marks give "[]".
            for (int i = 0; i < marksList.size(); i++) {
                if (sbJson.length() > 0)
                    sbJson.append(",");
                sbJson.append(marksList.get(i).getMarkJson());
            }

            //小题分数统计。
            StringBuilder scoreMarkJsonBuilder = new StringBuilder();

            float scoreSum = 0;
            // Builds "subid:score|" for every sub-question and sums the scores. Example: 3.0 and
            // 2.5 give "a1:3|a2:2.5|" with a total of 5.5.
            for (int t = 0; t < paperQuestion.getSubQuestionList().size(); t++) {
                float k = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(t)).getCurrentscore(); //获得当前节点分数。
                String score_str = String.format(Locale.US, "%.1f", k);
                // One-decimal values ending in ".0" lose the decimal, so 3.0 is sent as "3" while
                // 2.5 stays "2.5".
                if (score_str.contains(".0")) {
                    String temp[] = score_str.split("\\.");
                    score_str = temp[0];
                }
                String subid = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(t)).getSubid();
                scoreSum = scoreSum + k;

                scoreMarkJsonBuilder.append(subid + ":" + score_str);
                scoreMarkJsonBuilder.append("|");
            }
            String total_str = String.format(Locale.US, "%.1f", scoreSum);

            if (total_str.contains(".0")) {
                String temp[] = total_str.split("\\.");
                total_str = temp[0];
            }

            sbJson.append("]");
            sbJson.insert(0, "[");

            //停止计时。
            stopTimer();

            if (TextUtils.isEmpty(total_str) || total_str.equals("0.0")) {
                total_str = "0";
            }
            // Kept for message 16, which shows the total in the score animation.
            totalScore = total_str;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", paperId);
            jsonObject.put("studentId", paper.getSid());
            jsonObject.put("totalScore", total_str);
            jsonObject.put("scoreMark", scoreMarkJsonBuilder.toString());
            jsonObject.put("scoreJson", sbJson.toString());
            // useTime is the seconds counted since this paper was fetched. The timer has already
            // stopped, so the value is final.
            jsonObject.put("useTime", markingSeconds);
            jsonObject.put("normalFlag", "0");
            jsonObject.put("retain", "");
            jsonObject.put("isNormal", "normal");

            String url = baseUrl + "/phoneinterface/submitMarkScore.edu";
            requestTask = new ApiRequest(url, "", jsonObject, "");

            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    submitResult = result;
                    messageHandler.sendEmptyMessage(16);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.error("", ex.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 means the score settings changed, so the strip is rebuilt. Result 101 carries
        // an exception reason and submits the paper as an exception.
        if (requestCode == 1) {
            if (resultCode == 100) {//设置返回
                if (data != null) {
                    String maxScoreResult = data.getStringExtra("result");

                    messageHandler.sendEmptyMessage(11); //更新分值。
                }
            } else if (resultCode == 101) {//异常卷返回
                if (data != null) {
                    exceptionMessage = data.getStringExtra("exc_msg");
                    messageHandler.sendEmptyMessage(21); //提交异常卷。
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //按设置调整横竖屏。
        orientationSetting = ScoreStore.getOrientation(LoadQuestionMarkActivity.this);

        if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationSetting.equals("port")) {
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The actual new configuration decides isLandscape, whatever the preference requested.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏
            isLandscape = true;
        } else {
            isLandscape = false;
        }

        // Inflating the layout again and calling initViews replaces marksList and the view
        // references. Marks placed before rotation are dropped, and marking state is reset on the
        // server again.
        setContentView(R.layout.activity_load_question_mark);

        initViews();
        markBoardToggle = ScoreStore.getMarkBoardToggle(LoadQuestionMarkActivity.this);
        messageHandler.sendEmptyMessage(26);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the window has room for the paper image.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    //去掉状态栏。

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        isLandscape = false;
        // Same preference mapping as in onConfigurationChanged; the current configuration then
        // overrides isLandscape.
        orientationSetting = ScoreStore.getOrientation(LoadQuestionMarkActivity.this);

        if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationSetting.equals("port")) {
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        int screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }

        setContentView(R.layout.activity_load_question_mark);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An unfinished request is cancelled so its callback does not post into the closed screen.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
            requestTask = null;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        }

        // Stops the Timer thread so it stops counting after the screen closes.
        stopTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press asks for confirmation instead of closing; repeated key events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String storedOrientation = ScoreStore.getOrientation(LoadQuestionMarkActivity.this);

        if (TextUtils.isEmpty(storedOrientation))
            storedOrientation = "";

        // Relayouts only when the stored orientation preference differs from the last one read,
        // for example after changing it in the settings screen. A relayout reinitialises the whole
        // screen.
        if (!storedOrientation.equals(orientationSetting == null ? "" : orientationSetting)) {
            orientationSetting = storedOrientation;
            if (TextUtils.isEmpty(orientationSetting) || orientationSetting.equals("land")) {
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientationSetting.equals("port")) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            int screenOrientation = getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                isLandscape = false;
            }

            setContentView(R.layout.activity_load_question_mark);
            initViews();
        }
        // The quick-bar setting is applied again on every resume, because the settings screen may
        // have changed it.
        markBoardToggle = ScoreStore.getMarkBoardToggle(LoadQuestionMarkActivity.this);
        messageHandler.sendEmptyMessage(26);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs; no marking state is saved for recreation.
        super.onSaveInstanceState(outState);
        Log.e("ZZZZ", "==============onSaveInstanceState:【1】=================");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e("ZZZZ", "==============onSaveInstanceState:【3】=================");
    }

    /**
     * 记录一个打分标签的JSON。
     *
     * @param previewMode   是否预置打分
     * @param score         分数
     * @param rx            点击或预置点的x坐标
     * @param ry            点击或预置点的y坐标
     * @param elementX      标签左上角x
     * @param reserved      未使用
     * @param elementY      标签左上角y
     * @param elementWidth  标签宽
     * @param elementHeight 标签高
     * @return 是否继续添加该标签视图
     */
    private boolean addHandScore(boolean previewMode, String score, float rx, float ry, int elementX, int reserved, int elementY, int elementWidth, int elementHeight) {
        // Records the JSON for one score label and reports whether the caller should add the label
        // view. The score is validated against the current sub-question's maximum.
        Log.i("AAAA", "【添加手动打分JSON】");

        //分数大于该题的最大分数时提示。
        float maxScore = ((SubMarkQuestionEntity) paperQuestion.getSubQuestionList().get(currentSubIndex)).getMaxmark();
        // Scores above the maximum show a dialog and return false, so no entry or view is added.
        if (Float.parseFloat(score) > maxScore) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoadQuestionMarkActivity.this);
            builder.setTitle("提示");
            builder.setMessage("该分值超出该题最大分值" + maxScore + " 分了!!!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();
            return false;
        }

        if (TextUtils.isEmpty(score))
            score = "0";

        float markScore = Float.parseFloat(score);

        // A negative score is a deduction from the maximum. Example: maximum 6 and "-1" record 5.
        if (markScore < 0) {
            markScore = markScore + maxScore;
        }

        int charIndex = 0;
        int width = 0;

        PositionEntity ae = new PositionEntity(elementX, elementY);
        PositionEntity be = new PositionEntity(elementX, elementY);
        PositionEntity ce = new PositionEntity(elementX + elementWidth, elementY + elementHeight);

        // Formats with one decimal and drops ".0". Example: 5.0 is written as "5" and 4.5 as
        // "4.5".
        String score_str = String.format(Locale.US, "%.1f", markScore);
        if (score_str.contains(".0")) {
            String temp[] = score_str.split("\\.");
            score_str = temp[0];
        }

        // Counts the label width the same way as text notes: characters above code 128 count 2,
        // others count 1.
        for (charIndex = 0; charIndex < score_str.length(); charIndex++) {
            char chara = score_str.charAt(charIndex);
            if (chara > 128) {
                width = width + 2;
            } else {
                width = width + 1;
            }
        }

        String json;
        if (!previewMode) {
            // A tap label stores its paper-pixel position, converted like right and wrong marks,
            // along with its score, sub-question index and width.
            float ratX = (rx * paperHeight) / displayHeight;
            float ratY = ry;

            int contentLayoutH = contentLayout.getMeasuredHeight();
            if (displayHeight < contentLayoutH)  //高不足，扣除上下偏移。
            {
                ratY = ry - (contentLayoutH - this.displayHeight) / 2;
            }

            ratY = (ratY * paperHeight) / displayHeight;

            json = "{\"t\":\"s\",\"x\":\"" + String.format(Locale.US, "%.1f", ratX) + "\",\"y\":\"" + String.format(Locale.US, "%.1f", ratY) + "\",\"s\":\"" + score_str + "\",\"sq\":" + currentSubIndex + ",\"tw\":" + width + "}";
        } else {
            // A preset label stores only the sub-question index and score, under type "k".
            json = "{\"t\":\"k\",\"sq\":" + currentSubIndex + ",\"p\":0,\"s\":\"" + score_str + "\"}";
        }

        // The id matches the tag addScoreMark gave the view. The sub-question index ties the entry
        // to the score it represents.
        marksList.add(new PaperMarksEntity(markIdCounter + "", "score", ae, be, ce, "s", json, currentSubIndex, false));
        Log.i("AAAA", "addHandMarkScoreJson currentSubIndex:" + currentSubIndex);
        if (currentSubIndex >= subQuestions.size()) {
            //全部完成。
            messageHandler.sendEmptyMessage(13);
            return false;
        }
        return true;
    }

}
