/*
 * Shows a service-center screen that loads contact data from a backend and fills two phone rows
 * and two lists with it. onCreate binds the views, wires tap-to-dial on the phone rows, sizes both
 * background images to their bitmaps' aspect ratio once layout gives them a width, and starts a
 * single NetworkTask. The task's callback stores the raw response in responseData and posts
 * message 11 to handler. The handler parses the QQ list, the other list and both phone numbers
 * from that string, then calls initLists to attach adapters. onDestroy cancels the task only if it
 * is still running.
 */
package com.es.es_edu.ui.main.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;


import adapter.QqAdapter;
import adapter.OtherAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import o3.Logger;

import common.NetworkTask;

import org.json.JSONObject;

import parser.MarkMsgParser;

public class ServiceCenterNewActivity extends AppCompatActivity {
    // 此类的运行日志
    private static final String TAG = "";
    private Button btnBack;
    private ImageView imgHeadBg;
    private ImageView imgContentBg;
    private LinearLayout llTel1;
    private TextView txtTel1;
    private LinearLayout llTel2;
    private TextView txtTel2;
    private RecyclerView recyclerQQ;
    private RecyclerView recyclerQt;
    // 运行之依赖
    private QqAdapter qqAdapter = null;
    private OtherAdapter otherAdapter = null;
    /**
     * Raw response string passed from the network callback to the handler; it is written before
     * message 11 is sent, so the handler parses the response that triggered it.
     */
    private String responseData;

    private AlertDialog.Builder alertBuilder = null;
    private AlertDialog alertDialog = null;
    /**
     * Start as empty ArrayLists in onCreate and are replaced by the parsed lists when message 11
     * arrives.
     */
    private List qqList = null;
    private List otherList = null;
    /**
     * Only message 11 does any work. Returning false lets the Handler's own handleMessage run as
     * well. A parse exception is logged and skips the remaining steps, so the phone texts or lists
     * may stay as they were.
     */
    private Handler handler =  new Handler((msg)-> {
        try {
            if(msg.what == 11){
                qqList = MarkMsgParser.parseQqList(responseData);
                otherList = MarkMsgParser.parseOtherList(responseData);
                txtTel1.setText(MarkMsgParser.parseTelOne(responseData));
                txtTel2.setText(MarkMsgParser.parseTelTwo(responseData));
                // Runs after both lists are parsed, so the new adapters receive the fresh lists
                // and not the empty ones from onCreate.
                initLists();
            }
            return false;
        }catch (Exception e){
            Logger.d(TAG,String.valueOf(e.getLocalizedMessage()));
            return false;
        }
    });
    private NetworkTask requestTask = null;

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so the
     * user still confirms it.
     */
    public void dialNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task that is pending or already finished is left alone. cancel(true) may interrupt the
        // worker thread, and clearing the field drops the reference.
        if (requestTask != null && !requestTask.isCancelled()) {
            if(requestTask.getStatus() == AsyncTask.Status.RUNNING) {
                // Stop the request that is still running.
                requestTask.cancel(true);
                requestTask = null;
            }
        }
    }

    // region 1 初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center_new);
         btnBack =(Button) findViewById(R.id.btnBack);
         imgHeadBg = findViewById(R.id.imgHeadBg);
         imgContentBg = findViewById(R.id.imgContentBg);
         llTel1 = findViewById(R.id.llTel1);
         txtTel1 = findViewById(R.id.txtTel1);
         llTel2 = findViewById(R.id.llTel2);
         txtTel2 = findViewById(R.id.txtTel2);
         recyclerQQ = findViewById(R.id.recyclerQQ);
         recyclerQt = findViewById(R.id.recyclerQt);

        // With nested scrolling off, the two lists do not take part in nested scrolling and do not
        // consume scroll gestures themselves.
        recyclerQQ.setNestedScrollingEnabled(false);
        recyclerQt.setNestedScrollingEnabled(false);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCenterNewActivity.this.finish();
            }
        });

        llTel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims the ends and removes dashes, so " 010-1234-5678 " becomes "01012345678".
                // Before the response arrives the text is empty, so a tap does nothing.
                String phoneNumber = txtTel1.getText().toString().trim().replace("-","");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    dialNumber(phoneNumber);
                }
            }
        });

        llTel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = txtTel2.getText().toString().trim().replace("-","");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    dialNumber(phoneNumber);
                }
            }
        });

        // Scale the header image height to the view width, keeping the bitmap's aspect ratio.
        imgHeadBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = imgHeadBg.getWidth();

                // Width is 0 before the first layout pass. The listener stays registered until a
                // positive width appears and is then removed at the end of this block, so the
                // resize runs once.
                if (w>0) {

                    BitmapFactory.Options op = new BitmapFactory.Options();

                    // With inJustDecodeBounds set, decodeResource only fills outWidth and
                    // outHeight and does not allocate the bitmap.
                    op.inJustDecodeBounds = true;

                    BitmapFactory.decodeResource(getResources(), R.mipmap.icon_zxfw_head, op);

                    op.inSampleSize = 1;

                    op.inJustDecodeBounds = false;

                    int h = op.outHeight;

                    w = op.outWidth;

                    // Height follows the bitmap's ratio with integer division: a 750x300 bitmap in
                    // a 1080-wide view gives 300*1080/750 = 432.
                    imgHeadBg.getLayoutParams().height = (h*imgHeadBg.getWidth())/w;

                    imgHeadBg.invalidate();  // refresh ImageView.

                    imgHeadBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }

        });

        // Same one-time sizing as the header image, using the content bitmap's dimensions.
        imgContentBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = imgContentBg.getWidth();

                if (w>0) {

                    BitmapFactory.Options op = new BitmapFactory.Options();

                    op.inJustDecodeBounds = true;

                    BitmapFactory.decodeResource(getResources(), R.mipmap.icon_zxfw_m, op);

                    op.inSampleSize = 1;

                    op.inJustDecodeBounds = false;

                    int h = op.outHeight;

                    w = op.outWidth;

                    imgContentBg.getLayoutParams().height = (h*imgContentBg.getWidth())/w;

                    imgContentBg.invalidate();  // refresh ImageView.

                    imgContentBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }

        });

        // Non-null empty lists, so nothing that reads them before the response sees null.
        qqList = new ArrayList();
        otherList = new ArrayList();

        // 3. request backend services.
        requestServiceData();

    }

    // endregion

    // region 2 后台通讯数据获取

    private void requestServiceData(){
        try {
            // 1. define the necessary params for the service request.
            final JSONObject jsonParams = new JSONObject();
            // A fresh random UUID is sent as tokenKey on every request.
            jsonParams.put("tokenKey", UUID.randomUUID().toString());
            // 2. define the target actionName.
            final String actionName = "ServiceQQQuestion";

            String ip_url_core = getString(R.string.current_protocol)+getString(R.string.unify_jxhd_ip);
            // The base URL comes from the protocol and host string resources; the service path is
            // appended next.
            String ip_url = ip_url_core.startsWith(getString(R.string.current_protocol)) ? ip_url_core : getString(R.string.current_protocol)+ip_url_core;
            String coreURL = ip_url+"/ESEduMobileURL/Service/Service.ashx";

            // The task is kept in a field so onDestroy can cancel it.
            requestTask = new NetworkTask(coreURL, actionName, jsonParams, "Children", 5);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // Only stores the result and signals the handler; parsing and view updates
                    // happen in the handler on its looper's thread, not in this callback.
                    responseData = result;

                    handler.sendEmptyMessage(11);
                }
            });

            // Any exception from building the parameters or starting the task is caught below and
            // only logged, so the screen stays with empty lists.
            requestTask.execute();
        } catch (Exception e) {
            Logger.d(TAG,String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Builds fresh adapters from the current qqList and otherList. Each RecyclerView gets a
     * vertical LinearLayoutManager and a divider taken from the same drawable.
     */
    private void initLists() {
        try {
            qqAdapter = new QqAdapter(ServiceCenterNewActivity.this, qqList);
            otherAdapter = new OtherAdapter(ServiceCenterNewActivity.this, otherList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerQQ.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            // requireNonNull throws if the divider drawable cannot be loaded. The catch below logs
            // it, and the lists are then left without adapters.
            dividerItemDecoration.setDrawable(
                    Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.r_gay_divider))
            );

            recyclerQQ.addItemDecoration(dividerItemDecoration);
            recyclerQQ.setAdapter(qqAdapter);
            qqAdapter.setOnItemClickListener(new QqAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Item clicks are not handled.
                }
            });

            // Other list.
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
            // The second list needs its own layout manager and decoration, because a LayoutManager
            // cannot be attached to two RecyclerViews.
            recyclerQt.setLayoutManager(linearLayoutManager2);
            DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            dividerItemDecoration2.setDrawable(
                    Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.r_gay_divider))
            );

            recyclerQt.addItemDecoration(dividerItemDecoration2);
            // The other list gets no item click listener.
            recyclerQt.setAdapter(otherAdapter);

        } catch (Exception e) {
            Logger.d(TAG,String.valueOf(e.getLocalizedMessage()));
        }
    }

    // endregion

}
