/*
 * Shows a paged list of question banks fetched from the server for the keyword and qt_id passed in
 * the launching intent, and opens a detail screen for a tapped row. onCreate wires up the
 * pull-to-refresh list and starts loadData. Its callback replaces items and signals the handler
 * with 11 or 12. A footer pull calls loadNextPage, which raises page, appends parsed rows to the
 * same items list and sends 12, 13 or 0. Both requests share page, items, adapter and loadTask,
 * and buildParams reads page when it is called, so the increment must come first. The handler
 * turns the numeric codes into toasts, adapter setup, closing the screen or stopping the refresh
 * animation.
 */
package com.es.es_edu.ui.resource;

import a3.TikuParser;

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

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.resource.digit.DigitSubLibDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import j2.TikuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

/**
 * 推荐题库
 * */
public class RecommendTikuActivity extends AppCompatActivity {
    /**
     * The ListView inside pullRefreshList; rows are attached to it through setAdapter, and row
     * taps are read from it.
     */
    private ListView listView;
    private PullToRefreshListView pullRefreshList;
    private UserSession userSession = null;
    private Button backButton;
    private String keyWords = "";
    /**
     * Value of the qt_id extra, sent unchanged as qtId on every request; null when the launching
     * intent omits it.
     */
    private String qtId = "";
    private boolean keepPage = false;   //为true时加载更多不增加页码
    private int page = 1;  //需要传的第几页数  仅分页使用 不控制程序是否加载更多
    private ApiRequest loadTask = null; //异步任务实例缓存
    /**
     * Shared row list: loadData's callback replaces it with the parser's result, while
     * loadNextPage appends to it. Message 11 builds its adapter over whichever list items holds at
     * that moment.
     */
    private List items = null;
    /**
     * Stays null until message 11 finds rows or the first next page arrives; loadNextPage builds
     * it itself in that second case.
     */
    private TikuAdapter adapter = null;
    /**
     * Rebuilt on every row tap; only the latest one is kept.
     */
    private Intent intent = null;
    /**
     * onCreate
     * **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_tiku);
        ActivityCollector.getInstance().addActivity(this);
        // getStringExtra returns null when the extra is absent, and that value is passed on to
        // buildParams and TikuAdapter.
        keyWords = getIntent().getStringExtra("key_words");  //获取关键字
        qtId = getIntent().getStringExtra("qt_id");

        // Starts as an empty list so the size check under message 11 has something to read when
        // the first reply is NONE_DATA, because that path never replaces items.
        items = new ArrayList();

        userSession = new UserSession(this);
        backButton = findViewById(R.id.btnBack);
        pullRefreshList = findViewById(R.id.pull_refresh_list);
        // BOTH enables pulls at either end. onRefresh checks isHeaderShown() first and then isFooterShown().
        pullRefreshList.setMode(Mode.BOTH);

        // getLoadingLayoutProxy(false, true) targets only the footer layout, so these pull,
        // refreshing and release labels appear on the bottom pull that loads more rows.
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
                	finishRefreshAfterDelay();
                	// Returning here means a pull matching isHeaderShown() never requests data. Only the isFooterShown()
                	// branch loads a page.
                	return;
                }
                //加载更多
                if(pullRefreshList.isFooterShown()) {
                	//读取下一页数据
                	loadNextPage();
                }
            }
        });
        // Reaching the last row does nothing; more rows arrive only through a footer pull.
        pullRefreshList.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
			}

        });
        listView = pullRefreshList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is cast to TikuInfo, and its id and
                // name are trimmed before being passed as tk_exam_id and tk_exam_title.
                TikuInfo item = (TikuInfo) parent.getItemAtPosition(position);
                intent = new Intent(RecommendTikuActivity.this,DigitSubLibDetailActivity.class);
                intent.putExtra("tk_exam_id",item.getQuestionsID().trim());
                intent.putExtra("tk_exam_title",item.getQuestionsName().trim());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first request goes out with page 1 from the field initialiser.
        loadData();

    }
    /**
     * 暂停下拉刷新的动画显示
     * */
    private void finishRefreshAfterDelay() {
        try {
			// Posts message 14 to arrive 100 ms later. The stop therefore runs after the current
			// refresh callback has returned, and the UI thread is not held.
			//通知UI暂停刷新
		    handler.sendEmptyMessageDelayed(14, 100);
		} catch (Exception e) {
			String msg = e.getLocalizedMessage();
			Logger.d("", msg);
		}
     }
    /**
     * 构造数据请求的参数
     * **/
    private JSONObject buildParams(){
        // Collects the request fields. page and top are sent as strings, with top fixed at "10".
        // If a put throws, the error is logged and the partly filled object is still returned, so
        // the request goes out without the later keys.
        final JSONObject params = new JSONObject();
        try {
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("userId", userSession.getUserId());
            params.put("page", "" + page);
            params.put("top", "" + 10);
            params.put("keyword", keyWords);
            params.put("qtId", qtId);

        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
        return params;
    }
    /**
     * Bound to the Looper of the thread that constructs the activity. The codes are: 11 first
     * result ready, 12 empty reply, 13 no further rows, 14 stop the refresh animation.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // On the NONE_DATA path, this check ends with a toast and no adapter is set.
                    if(items.size() == 0) {
                        Toast.makeText(RecommendTikuActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Every 11 builds a fresh adapter over the whole list. A next-page append
                    // only notifies the adapter it already has.
                    adapter = new TikuAdapter(RecommendTikuActivity.this,items,keyWords);
                    listView.setAdapter(adapter);
                    break;
                case 12:  //服务器忙
                    Toast.makeText(RecommendTikuActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    // An empty reply closes the screen, whether it came from the first load or
                    // from a footer pull.
                    finish();
                    break;
                case 13:
                    Toast.makeText(RecommendTikuActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                    break;
                case  14:  //停止刷新下拉动画
                    // Reached through finishRefreshAfterDelay after a header pull.
                    pullRefreshList.onRefreshComplete();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * 加载数据
     * **/
    private void loadData(){
        try{
            final String serverUrl = userSession.getBaseUrl() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            final String tag = "RecommendTiKu";

            // The task is stored in loadTask so that onDestroy can cancel it; a later loadNextPage
            // overwrites this reference.
            loadTask = new ApiRequest(serverUrl, tag, this.buildParams(), "Children");
            loadTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResult(String result) {
                    //解析结果数据
                    Log.i("KKKK","result:" + result);
                    try{
                        // TextUtils.isEmpty also catches null, so a missing reply is handled like
                        // an empty one.
                        if(TextUtils.isEmpty(result)) {
                            handler.sendEmptyMessage(12);
                            return;
                        }
                        // NONE_DATA leaves items untouched, so message 11 still sees the empty
                        // list from onCreate.
                        if(result.equals("NONE_DATA")){
                            handler.sendEmptyMessage(11);
                            return;
                        }

                        // The parsed list replaces items outright. If parsing throws, the error is
                        // only logged and message 11 is never sent, so the screen stays empty with
                        // no toast.
                        items = TikuParser.parse(result);
                        handler.sendEmptyMessage(11);
                    }catch(Exception ex){
                        String msg = ex.getLocalizedMessage();
                        Logger.d("", msg);
                    }
                }
            });
            // Runs on a newly created cached thread pool, whereas loadNextPage uses execute().
            loadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }catch(Exception ex){
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
    }
    /**
     * 加载更多
     * **/
    private void loadNextPage(){
        try{
            // page is raised before buildParams reads it. Footer pulls therefore request pages 2,
            // 3, 4 and so on. The number keeps rising after a NONE_DATA reply too, so the next
            // pull asks for the page after that.
            if(!keepPage) {
                page = page + 1;
            }
            final String serverUrl = userSession.getBaseUrl() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            final String tag = "RecommendTiKu";

            loadTask = new ApiRequest(serverUrl, tag, this.buildParams(), "Children");
            loadTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResult(String result) {
                    //解析结果数据
                    List<TikuInfo> data = new ArrayList<>();
                    // 0 falls to the default branch, so a successful append or a parse failure sends a
                    // message the handler ignores and the list keeps its position.
                    int what = 0;
                    try{
                        if(TextUtils.isEmpty(result)) {
                            what = 12;
                        }else if(result.equals("NONE_DATA")){
                            what = 13;
                        }else{
                            try {
                                data = TikuParser.parse(result);
                                // A reply that parses to zero rows is reported the same way as
                                // NONE_DATA.
                                if (data.size() == 0) {
                                    what = 13;
                                } else {
                                    //合并列表数据
                                    items.addAll(data);
                                    if (adapter == null) {
                                        adapter = new TikuAdapter(RecommendTikuActivity.this,items,keyWords);
                                        listView.setAdapter(adapter);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }catch(Exception ex){
                                String msg = ex.getLocalizedMessage();
                                Logger.d("", msg);
                            }
                        }
                    }finally{
                        //停止动画刷新
                        pullRefreshList.onRefreshComplete();
                        // Because this runs in finally, the animation stops and a code is sent for
                        // every outcome, including a parse exception.
                        handler.sendEmptyMessage(what);
                    }
                }
            });
            loadTask.execute();
        }catch(Exception ex){
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
    }
    /**
     * onDestroy
     * **/
    @Override
    protected void onDestroy() {
        // Only the most recent request is held, so only that one can be cancelled. cancel(true)
        // asks for its running work to be interrupted, and clearing the field drops the reference.
        if(loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
        super.onDestroy();
    }
}
