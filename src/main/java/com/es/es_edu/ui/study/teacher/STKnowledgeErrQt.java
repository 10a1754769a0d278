/*
 * Shows the questions a class answered wrongly for one knowledge point of an exam as a four-column
 * grid, and opens a detail screen for the question tapped. onCreate reads the exam, class, course,
 * question-id, user and server values from the launching intent, shows a mask and calls
 * loadMistakes. loadMistakes shows a cached response at once when one is accepted; otherwise it
 * sends a request whose callback stores the reply in responseData and sends message 11, which runs
 * showMistakes. showMistakes parses the reply, fills questionList, caches the reply and builds or
 * refreshes the grid. A tap records selectedPos and sends message 12, which runs
 * startQuestionDetail.
 */
package com.es.es_edu.ui.study.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;
import util.Md5Utils;
import b3.TokenUtil;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.ui.R;

import adapter.KnowledgeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import adapter.QuestionAdapter;

import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;

import helper.DifficultyHelper;

import cache.AnswerCache;

public class STKnowledgeErrQt extends AppCompatActivity {
    private RecyclerView questionRecycler;
    private RecyclerView knowledgeRecycler;
    private ImageView backImage;
    private Button backButton;
    private RelativeLayout maskLayout;
    /**
     * Index of the tapped question, starting at 0. The grid's click listener writes it just before
     * sending message 12, and startQuestionDetail reads it.
     */
    private int selectedPos;
    private String examId;
    private String classId;
    private String courseName;
    private String qtIds;
    private String serverUrl;

    /**
     * Raw list of TSPaperAswFxEntity items. QuestionAdapter receives this same object, so
     * showMistakes changes it in place rather than replacing it, and the whole list is handed to
     * the detail screen.
     */
    private List questionList = null;
    /**
     * Holds at most one entry, the knowledge point passed in the intent, and stays empty when that
     * extra is absent.
     */
    private List knowledgeList;
    private NetworkTask requestTask = null;
    private QuestionAdapter questionAdapter = null;
    private KnowledgeAdapter knowledgeAdapter = null;
    private AlertDialog.Builder dialogBuilder = null;
    private String userId;
    private String roleId;
    private String updateDate;
    /**
     * JSON text from the cache or the network. It must be set before showMistakes runs, because
     * that method reads only this field.
     */
    private String responseData;
    /**
     * Message 11 means response data is ready and 12 means a question was tapped. Any other code
     * does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 11:
                    showMistakes();
                    break;
                case 12:
                    startQuestionDetail();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_knowledge_err_qt);

        questionList = new ArrayList<TSPaperAswFxEntity>();
        knowledgeList = new ArrayList<KnowledgeEntity>();
        KnowledgeEntity oneKl = (KnowledgeEntity) getIntent().getSerializableExtra("s_knowledge");
        if (oneKl != null) {
            knowledgeList.add(oneKl);
        }
        examId = getIntent().getStringExtra("exam_id");
        classId = getIntent().getStringExtra("class_id");
        courseName = getIntent().getStringExtra("courseName");
        qtIds = getIntent().getStringExtra("qtids");
        serverUrl = getIntent().getStringExtra("serverUrl");
        userId = getIntent().getStringExtra("user_id");
        roleId = getIntent().getStringExtra("role_id");
        updateDate = getIntent().getStringExtra("update_date");
        selectedPos = 0;

        backButton = (Button) this.findViewById(R.id.btnBackToOne);
        backImage = (ImageView) this.findViewById(R.id.imgBack);
        knowledgeRecycler = (RecyclerView) this.findViewById(R.id.recyclerViewKl);
        questionRecycler = (RecyclerView) this.findViewById(R.id.recyclerViewQt);
        maskLayout = (RelativeLayout) this.findViewById(R.id.layoutMash);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        knowledgeRecycler.setNestedScrollingEnabled(false);
        questionRecycler.setNestedScrollingEnabled(false);

        knowledgeAdapter = new KnowledgeAdapter(this, knowledgeList);
        LinearLayoutManager knowledgeLayoutManager = new LinearLayoutManager(this);
        knowledgeRecycler.setLayoutManager(knowledgeLayoutManager);
        knowledgeRecycler.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(STKnowledgeErrQt.this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.r_gay_divider);
        divider.setDrawable(dividerDrawable);
        knowledgeRecycler.addItemDecoration(divider);
        knowledgeRecycler.setAdapter(knowledgeAdapter);
        knowledgeAdapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        maskLayout.setVisibility(View.VISIBLE);
        loadMistakes();
    }

    /**
     * A new builder is made on every call. The dialog is titled "Notice", and its OK button only
     * closes it.
     */
    private void showMessageDialog(String message) {
        dialogBuilder = new AlertDialog.Builder(STKnowledgeErrQt.this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    private void startQuestionDetail(){
        // Exactly the entry at selectedPos is marked selected and all others are cleared. For
        // example, with selectedPos 2 in a five-item list, only index 2 becomes true, so the grid
        // highlights a single question.
        for(int i = 0; i<questionList.size(); i++) {
            if(i == selectedPos) {
                ((TSPaperAswFxEntity)questionList.get(i)).setSelected(true);

            }else {
                ((TSPaperAswFxEntity)questionList.get(i)).setSelected(false);
            }
        }
        questionAdapter.notifyDataSetChanged();
        Intent intent = new Intent(STKnowledgeErrQt.this, STErrQuestionDtl.class);
        // The full list and the position are sent together so the detail screen can start at the
        // tapped question. The cast relies on the list being the ArrayList created in onCreate.
        intent.putExtra("qt_list", (Serializable) questionList);
        intent.putExtra("qt_pos", selectedPos);
        intent.putExtra("user_id", userId);
        intent.putExtra("serverUrl", serverUrl);
        intent.putExtra("exam_id", examId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("update_date", updateDate);
        startActivity(intent);
    }

    private void loadMistakes() {
        try {
            // The key joins exam, class and course with the Md5Utils.encrypt form of qtIds.
            // showMistakes rebuilds the same key when saving, so the two must stay identical or
            // saved data is never found.
            String cacheKey = "TchExam/" + examId + "/" + classId + "/" + courseName + "/" + Md5Utils.encrypt(qtIds);
            String cacheDir = "QtMistakesList";

            // The lookup also receives updateDate. Cached text is used only if
            // DifficultyHelper.isValid accepts it, and in that case no request is sent.
            String cachedData = AnswerCache.load(STKnowledgeErrQt.this, this.userId, cacheKey, this.updateDate, cacheDir);
            if (DifficultyHelper.isValid(cachedData)) {
                this.responseData = cachedData;
                showMistakes();
                return;
            }

            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(STKnowledgeErrQt.this));
            params.put("examID", this.examId);
            params.put("classID", this.classId);
            params.put("courseName", this.courseName);
            params.put("qtids", this.qtIds);
            String url = this.serverUrl + "/Interface/funcForMobile_T.ashx";

            this.requestTask = new NetworkTask(url, "QtMistakesList", params, "", 180);
            this.requestTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(final String data) {
                    // The callback only stores the data and posts message 11. The parsing and view
                    // updates therefore run in the handler instead of inside the callback.
                    responseData = data;
                    handler.sendEmptyMessage(11);
                }
            });
            this.requestTask.execute(new String[0]);
        } catch (Exception e) {
            // Any exception while building or sending the request is only logged, and no request
            // goes out.
            Logger.d("", e.getLocalizedMessage());
        }
    }
    private void showMistakes() {
        try {
            List<MarkMsgEntity> msgList;
            // A null or empty reply shows "server busy, try again later" with code -1 and removes
            // the mask.
            if(TextUtils.isEmpty(this.responseData)){
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                maskLayout.setVisibility(View.GONE);
                return;
            }

            List<TSPaperAswFxEntity> questions = new ArrayList<>();
            msgList = MarkMsgParser.parseMarkMsgList(this.responseData);
            // Success means the first parsed message's text is exactly "true". The question list
            // is then parsed from the same JSON.
            if (msgList != null && msgList.get(0).getMsg().equals("true")) {
                questions = DifficultyHelper.parseQuestionList(this.responseData);
                // Only a non-empty result replaces the list and is saved. An empty success keeps
                // the previous questions and the cache untouched.
                if(questions.size() > 0){
                    questionList.clear();
                    questionList.addAll(0, questions);
                    String cacheKey = "TchExam/" + this.examId + "/" + this.classId + "/" + this.courseName + "/" + Md5Utils.encrypt(qtIds);
                    String cacheDir = "QtMistakesList";

                    String cacheResult = AnswerCache.save(STKnowledgeErrQt.this, this.updateDate, this.userId, cacheKey, cacheDir, this.responseData);
                    if (!TextUtils.isEmpty(cacheResult) && !cacheResult.equals("CACHE_SUCCESS")) {
                        cacheResult.equals("ALREADY_CACHED");
                    }
                }

                // The adapter, grid manager and spacing are set up only on the first successful
                // load. Later loads just notify the existing adapter.
                if (questionAdapter == null) {
                    questionAdapter = new QuestionAdapter(this, questionList);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    questionRecycler.setLayoutManager(gridLayoutManager);
                    // Posting defers the spacing calculation until the grid has been laid out, so
                    // getWidth returns its real width. For example, if dp2px(74) gives 222 and the
                    // grid is 1080 wide, the gap is (1080 - 888) / 3 = 64 before px2dp converts
                    // it.
                    questionRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            int imgW = SpaceItemDecoration.dp2px(74.0F);
                            int spaceW = (questionRecycler.getWidth() - (imgW * 4)) / 3;
                            // When four cells do not fit, the width is smaller than four cells and
                            // the gap goes negative. It is replaced by 4 before conversion.
                            spaceW = spaceW < 0 ? 4 : spaceW;
                            spaceW = SpaceItemDecoration.px2dp(spaceW);
                            questionRecycler.addItemDecoration(new SpaceItemDecoration(spaceW));
                        }
                    });
                    questionRecycler.setAdapter(questionAdapter);
                    questionAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The position is stored first because startQuestionDetail reads it
                            // when message 12 is handled.
                            selectedPos = position;
                            handler.sendEmptyMessage(12);
                        }
                    });
                }else {
                    questionAdapter.notifyDataSetChanged();
                }

            }else{
                // On failure the first message's text is shown. An empty text becomes "server
                // busy, try again later", and "false" becomes "no data records".
                String message = msgList.get(0).getMsg();
                if(TextUtils.isEmpty(message)) {
                    message = "服务器繁忙,请稍后再试!";
                }else{
                    if(message.equals("false")) {
                        message = "无数据记录!";
                    }
                }
                showMessageDialog(message);
            }
            // The mask is hidden after both the success and the failure branch.
            maskLayout.setVisibility(View.GONE);
        }catch(Exception e){
            // A parsing exception also removes the mask and shows "data parsing failed" before
            // logging the error.
            maskLayout.setVisibility(View.GONE);
            showMessageDialog("数据解析失败!");
            Logger.d("", e.getLocalizedMessage());
        }
    }
}
