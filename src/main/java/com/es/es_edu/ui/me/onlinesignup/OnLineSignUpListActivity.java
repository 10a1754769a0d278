/*
 * Loads the current user's sign-up items and shows them in a RecyclerView. onCreate sets up the
 * list and calls loadSignUpList, which shows a mask, sends "getSignUpList", stores the reply in
 * responseText and posts message 11. The handler then hides the mask and rebuilds signUpList from
 * the parsed reply. Tapping an item opens OnLineSignUpDoActivity with that item's fields as
 * extras, and a "success" result from that screen clears the list and reloads it.
 */
package com.es.es_edu.ui.me.onlinesignup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.SignUpEntity;
import com.es.es_edu.ui.R;

import j2.SignUpAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.ResponseParser;

public class OnLineSignUpListActivity extends AppCompatActivity {
    // 参数
    private SignUpAdapter adapter = null;
    private NetworkTask request = null;

    // 声明变量
    private UserSession session = null;
    // 控件
    private Button backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Covers the list while a load is in flight; loadSignUpList shows it and message 11 hides it.
     */
    private RelativeLayout maskLayout;
    // 报名列表数据
    private List signUpList;
    // 服务器返回的数据
    private String responseText;
    // 异步消息结果处理
    private final Handler handler = new Handler(new Handler.Callback() {
        // Runs after the loadSignUpList callback has stored responseText, so it always works on
        // the latest reply.
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == 11) {
                    // The mask is hidden first, so it goes away on every reply, including empty
                    // ones.
                    maskLayout.setVisibility(View.GONE);

                    // responseText holds the latest reply. It is empty when the last load
                    // returned no text.
                    if (TextUtils.isEmpty(responseText)) {
                        Toast.makeText(OnLineSignUpListActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Old rows are cleared and the adapter is notified before parsing, so a
                        // reply with no items leaves an empty list rather than stale rows.
                        signUpList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        List datalist = ResponseParser.parseSignUpList(responseText);

                        if (datalist.size() > 0) {
                            // The list is empty at this point, so inserting at index 0 fills it in
                            // reply order.
                            signUpList.addAll(0, datalist);

                            if (adapter == null) {
                                // The adapter is built on signUpList, and the click listener
                                // indexes that same list by pos, so both must keep the same order.
                                adapter = new SignUpAdapter(OnLineSignUpListActivity.this, signUpList);
                                recyclerView.setAdapter(adapter);

                                // 设置点击事件
                                adapter.setOnItemClickListener(new SignUpAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int pos) {
                                        SignUpEntity signUp = (SignUpEntity) signUpList.get(pos);

                                        Intent intent = new Intent(OnLineSignUpListActivity.this, OnLineSignUpDoActivity.class);
                                        // These extra keys must match the ones
                                        // OnLineSignUpDoActivity reads in onCreate; request code 1
                                        // is the value onActivityResult checks.
                                        intent.putExtra("signUpId", signUp.getId());
                                        intent.putExtra("isLimit", signUp.getIsLimit());
                                        intent.putExtra("startDate", signUp.getStartDate());
                                        intent.putExtra("endDate", signUp.getEndDate());
                                        intent.putExtra("userCount", signUp.getCount());
                                        intent.putExtra("title", signUp.getTitle());
                                        intent.putExtra("content", signUp.getContent());
                                        intent.putExtra("accepter", signUp.getAccepter());
                                        intent.putExtra("status", signUp.getStatus());

                                        // 跳转到在线报名处理界面
                                        startActivityForResult(intent, 1);
                                    }
                                });
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A reply that parses to no items still clears the list and only shows
                            // a notice.
                            Toast.makeText(OnLineSignUpListActivity.this, "无数据记录!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception ex) {
                // Parse or view errors are logged and reported with the busy message.
                String message = String.valueOf(ex.getLocalizedMessage());
                Objects.requireNonNull(message);
                Logger.error("", message);
                Toast.makeText(OnLineSignUpListActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_sign_up_list);

        session = new UserSession(this);

        // Created before loadSignUpList runs, because the handler clears and fills this list.
        signUpList = new ArrayList();

        backButton = (Button) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // 返回按钮处理
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText("在线报名");

        // 设置布局管理器，可直接在xml中设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 添加分割线
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dr = ContextCompat.getDrawable(this, R.drawable.r_gay_divider);
        divider.setDrawable(dr);
        recyclerView.addItemDecoration(divider);

        // Found before loadSignUpList, which shows the mask straight away.
        maskLayout = (RelativeLayout) findViewById(R.id.rlMask);

        loadSignUpList();
    }

    // 加载在线报名清单
    private void loadSignUpList() {
        try {
            // Each call sends a fresh random tokenKey with action "getSignUpList" to the same
            // SignUp.ashx endpoint that the detail screen uses.
            maskLayout.setVisibility(View.VISIBLE);

            JSONObject params = new JSONObject();
            params.put("tokenKey", UUID.randomUUID().toString());
            params.put("userId", session.getUserId());

            String url = session.getServerUrl() + "/ESEduMobileURL/Sign/SignUp.ashx";
            request = new NetworkTask(url, "getSignUpList", params, "Children", 20);
            // 从网络获取数据
            request.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String txt) {
                    // 保存返回数据
                    responseText = txt;
                    // 推送消息到handler
                    handler.sendEmptyMessage(11);
                }
            });
            request.execute();
        } catch (Exception ex) {
            // If the request cannot be built or started, message 11 is never sent and the mask
            // stays visible.
            String message = String.valueOf(ex.getLocalizedMessage());
            Objects.requireNonNull(message);
            Logger.error("", message);
        }
    }

    // 返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从在线报名处理界面返回
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String result = extras.getString("result");

            if (!TextUtils.isEmpty(result)) {
                if (result.equals("success")) {
                    // Rows are cleared before the reload so stale statuses disappear while the
                    // mask covers the list.
                    signUpList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    loadSignUpList();
                }
            }
        }
    }
}
