/*
 * Loads the list of password-recovery service staff from the unified server and shows it in a
 * ListView. ApiRequest runs the call asynchronously, and its callback parses the reply into
 * records and hands the outcome to handler. Code 11 sets the adapter or shows a "no records"
 * toast, and code 12 shows a "server busy" toast. Tapping a row opens ForgetPwDetailActivity with
 * that person's trimmed fields and a combined area string. Closing the screen cancels a request
 * that has not finished.
 */
package com.es.es_edu.ui.main.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import j2.ServicerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import n5.ActivityCollector;

import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import y2.UserInfoJsonParser;

public class ForgetPwListActivity extends AppCompatActivity {

    /**
     * Starts as an empty list in onCreate and is replaced by the parsed list before code 11 is
     * sent.
     */
    private List records = null;

    private ServicerListAdapter adapter = null;

    private ListView listView;

    private Button backButton;

    private ApiRequest requestTask = null;

    /**
     * Code 13 shows the same text as an empty result under code 11.
     */
    private Handler handler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 11:
                            if (records != null && records.size() > 0) {
                                adapter = new ServicerListAdapter(ForgetPwListActivity.this, records);
                                listView.setAdapter(adapter);
                            } else {
                                Toast.makeText(ForgetPwListActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 12:
                            Toast.makeText(ForgetPwListActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                            break;
                        case 13:
                            Toast.makeText(ForgetPwListActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    return false;
                }
            }
    );

    /**
     * Sends a fresh random token, a UUID with its hyphens removed (32 hex characters), together
     * with userId "0".
     */
    private void loadServicers() {
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", UUID.randomUUID().toString().replace("-", ""));
            params.put("userId", "0");
            // The address is made of the protocol and host string resources plus a fixed service
            // path.
            String requestUrl = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/ESEduMobileURL/Service/Service.ashx";
            requestTask = new ApiRequest(requestUrl, "getForgtPwServicerList", params, "Children");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResult(String resultStr) {
                    Log.i("BBBB", "result:" + resultStr);
                    try {
                        // An empty reply is treated like a server error and shows the busy toast,
                        // not the no-records toast.
                        if (TextUtils.isEmpty(resultStr)) {
                            handler.sendEmptyMessage(12);
                            return;
                        }
                        // If parsing throws, records keeps its earlier value and the busy toast is
                        // shown instead.
                        records = UserInfoJsonParser.parseUserList(resultStr);
                        handler.sendEmptyMessage(11);
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                        handler.sendEmptyMessage(12);
                    }
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            // A failure while building the request is only logged, and no toast is shown.
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_list);
        ActivityCollector.getInstance().addActivity(this);

        // Gives code 11 a non-null list to check before any reply arrives.
        records = new ArrayList();


        listView = (ListView) findViewById(R.id.listView);
        backButton = (Button) findViewById(R.id.btnBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 记录点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获得对应选中项item对象
                UserInfo_Entity entity = (UserInfo_Entity) parent.getItemAtPosition(position);
                // Rows with no item behind them are ignored.
                if (entity == null) return;

                Intent intent = new Intent(ForgetPwListActivity.this, ForgetPwDetailActivity.class);
                // Empty id and service flag make the detail screen's close button simply close it.
                intent.putExtra("contactID", "");
                intent.putExtra("isFromService", "");
                intent.putExtra("name", entity.getName().trim());
                intent.putExtra("phoneNumber", entity.getTel().trim());
                intent.putExtra("qq", entity.getQq().trim());
                intent.putExtra("weChat", entity.getChart().trim());
                intent.putExtra("email", entity.getEmail().trim());
                intent.putExtra("headImgUrl", entity.getMemoImg().trim());

                String provinceName = entity.getProvinceName().trim();
                String cityName = entity.getCityName().trim();
                String areaName = entity.getAreaName().trim();
                String area = "";


                // Joins the non-empty parts with "-" only between parts: province "A", an empty
                // city and area "C" give "A-C".
                if (!TextUtils.isEmpty(provinceName)) {
                    area = area + provinceName;
                }
                if (!TextUtils.isEmpty(cityName)) {
                    if (!TextUtils.isEmpty(area)) area += "-";
                    area = area + cityName;
                }
                if (!TextUtils.isEmpty(areaName)) {
                    if (!TextUtils.isEmpty(area)) area += "-";
                    area = area + areaName;
                }
                intent.putExtra("area", area);
                startActivity(intent);
            }
        });

        loadServicers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request that is still pending or running is cancelled; cancel(true) also
        // interrupts its worker thread.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }
}
