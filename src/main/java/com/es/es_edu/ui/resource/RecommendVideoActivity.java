/*
 * Shows a list of recommended videos fetched for the key_words extra and starts the movie player
 * for a tapped row. loadData runs once from onCreate and reports through handler codes 11, 13 or
 * 14. A footer pull calls loadMore, which raises loadCount, appends parsed rows to items and sends
 * 11, 12 or 0. Both requests come from buildRequest, which reads loadCount and pageSize when it is
 * called, so the increment must happen first. Code 12 sets noMoreData, and loadMore checks that
 * flag to stop raising loadCount. A header pull only stops the animation after a delay.
 */
package com.es.es_edu.ui.resource;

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

import b3.TokenUtil;

import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import j2.VideoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.VideoParser;

/**
 * 推荐视频
 * */
public class RecommendVideoActivity extends AppCompatActivity {
    private PullToRefreshListView pullRefreshList;
    private Button backButton;
    private VideoAdapter adapter;
    private List<VideoRes_Entity> items = null;
    private ListView listView;
    /**
     * Set by handler code 12 and never cleared; after that, loadMore keeps sending the same
     * loadCount.
     */
    boolean noMoreData = false;
    /**
     * Sent as loadCount: 0 for the first request, 1 after the first footer pull that raised it,
     * and so on.
     */
    private int loadCount = 0;
    private String keyWords = "";
    /**
     * Sent unchanged as pageSize on every request.
     */
    private int pageSize = 10;
    private UserSession userSession = null;
    /**
     * Holds only the latest request; each loadData or loadMore call overwrites it.
     */
    private ApiRequest loadTask = null;
    /**
     * onCreate
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_video);
        ActivityCollector.getInstance().addActivity(this);
        // Null when the extra is absent; the value is sent as mKeyWords.
        keyWords = getIntent().getStringExtra("key_words");  //获取关键字

        // Starts empty and is replaced by the list that loadData parses, so the checks under codes
        // 13 and 14 read whichever list is current.
        items = new ArrayList<>();
        userSession = new UserSession(this);
        backButton = findViewById(R.id.btnBack);
        pullRefreshList = findViewById(R.id.pull_refresh_list);
        // BOTH enables pulls at either end. onRefresh checks isHeaderShown() first and then isFooterShown().
        pullRefreshList.setMode(Mode.BOTH);

        // getLoadingLayoutProxy(false, true) addresses only the footer, so these labels belong to
        // the bottom pull that loads more rows.
        pullRefreshList.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_to_load));
        pullRefreshList.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.data_loading));
        pullRefreshList.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.release_to_load));
        pullRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, sets the current date and time as the last-updated
                // label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 更新标签
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
               //下拉刷新
                if(pullRefreshList.isHeaderShown()) {
                	//停止刷新
                	stopRefreshDelayed();
                	// A pull matching isHeaderShown() only stops the animation. Data is requested only in the
                	// isFooterShown() branch.
                	return;
                }
                //加载更多
                if(pullRefreshList.isFooterShown()) {
                	//读取下一页数据
                	loadMore();
                }
            }
        });
        // Reaching the last row triggers nothing; more rows come only from a footer pull.
        pullRefreshList.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
			}

        });
        listView = pullRefreshList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's link URL and name are passed as stored, together with the fixed
                // from_tag value from_video_res.
                VideoRes_Entity video = (VideoRes_Entity)parent.getItemAtPosition(position);
                String video_url = video.getLinkUrl();
                Intent intent = new Intent(RecommendVideoActivity.this,MoviePlayerActivity.class);
                Log.i("KKKK","video_url:" + video_url);
                intent.putExtra("video_url",video_url);
                intent.putExtra("video_title",video.getVideoName());
                intent.putExtra("from_tag","from_video_res");
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadData(); //加载数据
    }
    /**
     * onDestroy
     * **/
    @Override
    protected void onDestroy() {
        // Cancels only the most recent request, and only if it has not finished; the reference
        // itself is kept.
        if(loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        }
        super.onDestroy();
    }
    /**
     * 构造数据请求
     * **/
    private ChatRequest buildRequest(){
        // ChatRequest only carries the url, role, params and tag, which loadData and loadMore
        // unpack into an ApiRequest. pageSize and loadCount go in as numbers. If a put throws, the
        // error is logged and the request is returned with whatever was set, possibly without a
        // URL.
        final ChatRequest request = new ChatRequest();
        try{
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("userId",userSession.getUserId());
            params.put("pageSize",pageSize);
            params.put("loadCount",loadCount);
            params.put("mKeyWords", keyWords);
            request.setUrl(userSession.getBaseUrl() + "/ESEduMobileURL/Resources/VideoRes.ashx");
            request.setRole("Children");
            request.setParams(params);
            request.setTag("RecommendVideoRes");
        }catch(Exception ex){
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
        return request;
    }
    /**
     * 处理消息
     * **/
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The codes are: 11 empty reply (close the screen), 12 no further rows, 13 first
            // result ready, 14 first reply was NONE_DATA.
            switch(msg.what){
                case 11:
                    Toast.makeText(RecommendVideoActivity.this,"服务器繁忙,请稍后再试!",Toast.LENGTH_SHORT).show();
                    RecommendVideoActivity.this.finish();
                    break;
                case 12:
                    // The flag is set when this message is handled, so it only affects loadMore
                    // calls made after that.
                    noMoreData = true;
                    Toast.makeText(RecommendVideoActivity.this,"没有更多数据了！",Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    if(RecommendVideoActivity.this.items.size() > 0 ) {
                        // A fresh adapter over the list that loadData just stored replaces any
                        // earlier adapter.
                        adapter = new VideoAdapter(RecommendVideoActivity.this, items,listView);
                        listView.setAdapter(adapter);
                    }else{
                        Toast.makeText(RecommendVideoActivity.this,"无记录！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 14:
                    // Any rows already shown are cleared so that the list matches the empty reply.
                    // The no-record toast appears either way.
                    if(items != null && items.size() > 0){
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(RecommendVideoActivity.this,"无记录！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * 加载更多
     * **/
    private void loadMore(){
        // The counter is raised before buildRequest reads it. Example: the first pull sends 1 and
        // the second sends 2. If that reply is NONE_DATA, code 12 sets noMoreData, and every later
        // pull sends 2 again.
        if(!noMoreData) {
            loadCount = loadCount + 1;
        }
        //构造数据请求参数

        final ChatRequest request = buildRequest();
        loadTask = new ApiRequest(request.getUrl(), request.getTag(), request.getParams(),request.getRole());
        loadTask.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onResult(String result) {
                //解析结果数据
                Log.i("KKKK","result:" + result);
                int what = 0;
                List<VideoRes_Entity> data = new ArrayList<>();
                // The early returns below still run the finally block, so the animation stops and
                // what, already set to 11 or 12, is sent.
                try{
                    if(TextUtils.isEmpty(result)) {
                        what = 11;
                        return;
                    }
                    if(result.equals("NONE_DATA")){
                        what = 12;
                        return;
                    }
                    try{
                        data = VideoParser.parse(result);
                        // A reply that parses to zero rows counts the same as NONE_DATA.
                        if(data.size() <= 0){
                            what = 12;
                            return;
                        }

                        //合并列表数据
                        items.addAll(data);
                        // The adapter is built here only when the first load produced no adapter;
                        // either way it is told that the list grew.
                        if (adapter == null) {
                            adapter = new VideoAdapter(RecommendVideoActivity.this, items,listView);
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }catch(Exception ex){
                        Logger.d("", ex.getLocalizedMessage());
                    }
                }finally{
                    pullRefreshList.onRefreshComplete();
                    handler.sendEmptyMessage(what);
                }
            }
        });
        loadTask.execute();
    }
    /**
     * 加载数据
     * **/
    private void loadData(){
        // Uses loadCount 0, since no footer pull has run yet.
        final ChatRequest request = buildRequest();
        loadTask = new ApiRequest(request.getUrl(), request.getTag(), request.getParams(),request.getRole());
        loadTask.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onResult(String result) {
                //解析结果数据
                Log.i("BBBB","result:" + result);
                try{
                    if(TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(11);
                        return;
                    }
                    if(result.equals("NONE_DATA")){
                        handler.sendEmptyMessage(14);
                        return;
                    }
                    // The parsed list replaces items. If parsing throws, the error is only logged
                    // and no message is sent, so the screen stays empty.
                    items = VideoParser.parse(result);
                    handler.sendEmptyMessage(13);
                }catch(Exception ex){
                    String msg = ex.getLocalizedMessage();
                    Logger.d("", msg);
                }
            }
        });
        // Runs on a newly created cached thread pool, while loadMore uses execute().
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }
    /**
     * 暂停下拉刷新动画效果
     * */
    private void stopRefreshDelayed() {
        try {
			// Posts onRefreshComplete() to run 500 ms later, so the refresh callback returns at once
			// and the UI thread is not held.
			//通知UI暂停刷新
		    handler.postDelayed(pullRefreshList::onRefreshComplete, 500);
		} catch (Exception e) {
			String msg = e.getLocalizedMessage();
			Logger.d("", msg);
		}
     }
}
