/*
 * Shows a paged, pull-to-refresh list of recommended teaching resources filtered by a keyword
 * passed in the starting intent. onCreate calls loadFirstPage to fetch page index 0, and pulling
 * the footer calls loadNextPage, which advances loadCount and appends the parsed items. Both
 * loaders build their request through buildRequest, which reads the current pageSize, loadCount
 * and keyWords fields, so loadCount must be changed before the request is built. Results reach the
 * handler as message codes, and tapping a row opens TeachResInfoActivity with that row's fields.
 * Pulling the header only hides the spinner after a delay and does not reload.
 */
package com.es.es_edu.ui.resource;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import adapter.TeachResAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import parser.TeachResParser;

import b3.TokenUtil;
import q2.UserSession;

/**
 * 推荐优质教学资源信息列表页面
 */
public class RecommendTchActivity extends AppCompatActivity {

    private Button backButton;
    /**
     * Bound to the main thread by being created during construction. Codes: 11 means the server
     * gave an empty reply, 12 means no more pages, 13 means the search has no records, and 14
     * means the first page is parsed and ready; other codes, such as the 0 that loadNextPage posts
     * on success, do nothing.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 11:
                    Toast.makeText(RecommendTchActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // Once this is set it stays true, so later footer pulls stop advancing
                    // loadCount and ask for the same page index again.
                    noMoreData = true;
                    Toast.makeText(RecommendTchActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(RecommendTchActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    // Clears rows left over from an earlier load so the empty result is also shown
                    // in the list.
                    if(items.size()>0){
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 14:
                    if (items.size() > 0) {
                        // A new adapter is built because loadFirstPage replaced items with a new
                        // list, which an older adapter would not be showing.
                        adapter = new TeachResAdapter(RecommendTchActivity.this, items, keyWords);
                        listView.setAdapter(adapter);
                    }else{
                        Toast.makeText(RecommendTchActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Set from the "key_words" extra in onCreate; it is sent as mKeyWords and also given to the
     * adapter.
     */
    private String keyWords = "";

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ApiRequest loadTask = null;
    private List<TeachRes_Entity> items = null;
    private TeachResAdapter adapter = null;
    private UserSession userSession = null;
    /**
     * loadCount is the zero-based page index sent to the server next to pageSize. For example,
     * after two successful footer pulls loadCount is 2, so the request asks for the third block of
     * 10 rows.
     */
    private int pageSize = 10;
    private int loadCount = 0;
    boolean noMoreData = false;

    /**
     * 创建请求实体
     *
     * @return
     */
    private ChatRequest buildRequest() {
        ChatRequest chatRequest = new ChatRequest();
        JSONObject pms = new JSONObject();
        try {
            // If a put fails, the error is logged and the request is still sent with whatever
            // fields were added before it.
            pms.put("tokenKey", TokenUtil.getTokenKey(RecommendTchActivity.this));
            pms.put("userId", userSession.getUserId());
            pms.put("pageSize", pageSize);
            pms.put("loadCount", loadCount);
            pms.put("mKeyWords", keyWords);
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
        String url = userSession.getServerUrl() + "/ESEduMobileURL/Resources/TeachRes.ashx";
        chatRequest.setAction("RecommendTeachRes");
        chatRequest.setModule("Children");
        chatRequest.setUrl(url);
        chatRequest.setParams(pms);
        return chatRequest;
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        final ChatRequest chatRequest = buildRequest();
        loadTask = new ApiRequest(chatRequest.getUrl(), chatRequest.getAction(),chatRequest.getParams(),chatRequest.getModule());
        loadTask.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                Log.i("KKKK","result:"+result);
                try {
                    // A null or empty reply counts as a server error (code 11), not as "no data".
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(11);
                        return;
                    }
                    // The server answers with the literal string NONE_DATA when the search has no
                    // records.
                    if(result.equals("NONE_DATA")){
                        //无记录
                        handler.sendEmptyMessage(13);
                        return;
                    }
                    // Replaces the whole list instead of appending; case 14 then attaches a new
                    // adapter to it.
                    items = TeachResParser.parse(result);
                    handler.sendEmptyMessage(14);
                } catch (Exception ex) {
                    Logger.d("", ex.getLocalizedMessage());
                }
            }
        });
        // Runs on a new cached thread pool rather than the default serial executor that
        // loadNextPage uses through execute().
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        try {
            // advanced records whether this call raised loadCount, so the error path below undoes
            // only its own increment.
            final boolean advanced = !noMoreData;
            if (advanced) {
                loadCount += 1;
            }
            final ChatRequest chatRequest = buildRequest();
            loadTask = new ApiRequest(chatRequest.getUrl(), chatRequest.getAction(),chatRequest.getParams(),chatRequest.getModule());
            loadTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    List<TeachRes_Entity> entityList = new ArrayList<>();
                    // state 0 means rows were appended, and the handler ignores it.
                    int state = 0;
                    if (TextUtils.isEmpty(result)) {
                        state = 11; //错误
                    } else {
                        if (result.equals("NONE_DATA")) {
                            //没有更多数据
                            state = 12;
                        } else {
                            try {
                                entityList = TeachResParser.parse(result);
                                if (entityList.size() > 0) {
                                    items.addAll(entityList);
                                    // Creates the adapter lazily in case the first page never
                                    // produced one, for example when it came back empty.
                                    if (adapter == null) {
                                        adapter = new TeachResAdapter(RecommendTchActivity.this, items, keyWords);
                                        listView.setAdapter(adapter);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    //是最后一页
                                    state = 12;
                                }
                            } catch (Exception ex) {
                                Logger.d("", ex.getLocalizedMessage());
                            }
                        }
                    }
                    // Undoes the page step on a server error. For example, loadCount goes from 2
                    // to 3 before the request; an empty reply sets it back to 2, so the next pull
                    // asks for index 3 again.
                    if (state == 11 && advanced) {
                        loadCount -= 1;
                    }
                    //停止加载
                    refreshListView.onRefreshComplete();
                    // 更新UI
                    handler.sendEmptyMessage(state);
                }
            });
            loadTask.execute();
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    /**
     * 关闭刷新控件加载状态
     */
    private void completeRefresh(){
        try{
            // The header pull triggers no reload; it only hides the refresh indicator after 500
            // ms.
            handler.postDelayed(refreshListView::onRefreshComplete, 500);
        }catch (Exception e){
            Logger.d("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_tch);
        ActivityCollector.getInstance().addActivity(this);
        keyWords = getIntent().getStringExtra("key_words");
        userSession = new UserSession(this);
        items = new ArrayList<>();
        backButton = findViewById(R.id.btnBack);
        refreshListView = findViewById(R.id.pull_refresh_list);
        //设置上拉刷新、下拉加载模式
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置刷新文字
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        //下拉刷新或上拉加载监听器
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                //设置最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The header and footer are told apart by which one is showing: the header only
                // ends the refresh, and the footer loads the next page.
                if (refreshListView.isHeaderShown()) {
                    completeRefresh();
                } else if (refreshListView.isFooterShown()) {
                    loadNextPage();
                }
            }
        });

        //最后一个列表项可见监听器
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        listView = refreshListView.getRefreshableView();

        //列表项点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 列表项点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter and is cast to TeachRes_Entity.
                TeachRes_Entity entity = (TeachRes_Entity) parent.getItemAtPosition(position);
                String resId = entity.getId();
                String resTitle = entity.getTitle();
                String resDescrip = entity.getDescripe();
                String resType = entity.getResType();
                String resDate = entity.getPublishDate();
                String resUrl =entity.getResUrl();
                // Details open only when the row has a non-empty id; otherwise a failure toast is
                // shown.
                if(!TextUtils.isEmpty(resId)){

                    //跳转到资源详情页面
                    Intent teachresinfo = new Intent(RecommendTchActivity.this, TeachResInfoActivity.class);
                    teachresinfo.putExtra("res_Id", resId);
                    teachresinfo.putExtra("res_title", resTitle);
                    teachresinfo.putExtra("res_descrip", resDescrip);
                    teachresinfo.putExtra("res_type", resType);
                    teachresinfo.putExtra("res_date", resDate);
                    teachresinfo.putExtra("res_url", resUrl);
                    Log.i("KKKK","res_url:"+resUrl);
                    RecommendTchActivity.this.startActivity(teachresinfo);
                }else{
                    Toast.makeText(RecommendTchActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                }

            }

        });

        //返回按钮点击监听器
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecommendTchActivity.this.finish();
            }
        });

        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        // Cancels a load that is still running so it does not keep working after the activity is
        // gone; the field is cleared only in that case.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}
