/*
 * Handles a scanned QR code by reading the scanned text from the launching intent, taking its
 * "key" query parameter, and, when the user taps confirm, posting the stored user name, saved
 * password and that key to the scanned address. Every outcome goes through handler: code 12 shows
 * a failure toast and closes the screen, and code 15 shows the server's message (or the failure
 * text) and closes it. The request is sent only when the scanned address, with its query removed,
 * begins with the session's server URL followed by a slash.
 */
package com.es.es_edu.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import n5.ActivityCollector;
import n5.JsonPostRequest;

import o3.Logger;

import q2.UserSession;

import org.json.JSONObject;

public class ScanQrResActivity extends AppCompatActivity {

    /**
     * Created anew on each confirm tap in requestScanResult.
     */
    private JsonPostRequest requestTask = null;
    private UserSession userSession = null;
    /**
     * Filled in onCreate from the "key" query parameter and sent in the JSON body of the request.
     */
    private String qrKey = "";
    private String codedUrl = "";
    /**
     * Stays empty unless the server reply carries a non-empty "message"; code 15 then falls back
     * to the failure text.
     */
    private String resultMessage = "";

    private Bitmap qrBitmap = null;

    private Button backButton;
    private Button configButton;
    private Button cancelButton;

    /**
     * Both codes end in finish(), so a failure or a server answer leaves the screen after a single
     * toast.
     */
    private Handler handler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 12:
                            Toast.makeText(ScanQrResActivity.this, "扫描失败!", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 15:// 扫描结果处理
                            if (TextUtils.isEmpty(resultMessage)) resultMessage = "扫描失败!";
                            Toast.makeText(ScanQrResActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                    return false;
                }
            }
    );

    /**
     * Builds the JSON body, checks the target address against the session's server and starts the
     * async post; the callback always ends by sending code 15, whatever the reply.
     */
    private void requestScanResult() {

        try {
            JSONObject params = new JSONObject();
            // Reads the same "sharedata" preferences file that ShowAppInfoActivity writes to; an
            // empty or missing password fails at once without any request.
            String password = getSharedPreferences("sharedata", Context.MODE_PRIVATE).getString("pw", "");
            if (TextUtils.isEmpty(password)) {
                handler.sendEmptyMessage(12);
                return;
            }
            params.put("userName", userSession.getUserName());
            params.put("passWord", password);
            params.put("key", qrKey);

            String url = codedUrl;
            // Everything from the first '?' onward is dropped, so the key travels only in the JSON
            // body and not in the query string.
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            // The trailing slash matters: if the server URL ends in "/edu", an address starting
            // "/education/..." is refused because the prefix must be "/edu/".
            if (!url.startsWith(userSession.getServerUrl() + "/")) {
                handler.sendEmptyMessage(12);
                return;
            }

            requestTask = new JsonPostRequest(url, params);
            requestTask.setCallback(new JsonPostRequest.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // An empty reply skips parsing and still reaches code 15, which then shows the
                    // failure text.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject rt = new JSONObject(result);
                            // getString throws if "status" or "message" is missing; the catch logs
                            // it and leaves resultMessage as it was.
                            String status = rt.getString("status").trim();
                            String message = rt.getString("message").trim();
                            if (!TextUtils.isEmpty(message)) resultMessage = message;
                        } catch (Exception ex) {
                            Logger.d("", ex.getLocalizedMessage());
                        }
                    }
                    handler.sendEmptyMessage(15);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            handler.sendEmptyMessage(12);
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_res);
        ActivityCollector.getInstance().addActivity(this);

        codedUrl = getIntent().getStringExtra("codedContent");
        // isEmpty also covers a missing extra, which comes back as null.
        if (TextUtils.isEmpty(codedUrl)) {
            handler.sendEmptyMessage(12);
            return;
        }

        try {
            Uri uri = Uri.parse(codedUrl);
            if (uri == null) {
                handler.sendEmptyMessage(12);
                return;
            }
            // getQueryParameter returns null when there is no "key" parameter, and the isEmpty
            // check catches that case too.
            qrKey = uri.getQueryParameter("key");
            if (TextUtils.isEmpty(qrKey)) {
                handler.sendEmptyMessage(12);
                return;
            }
        } catch (Exception ex) {
            handler.sendEmptyMessage(12);
            Logger.d("", ex.getLocalizedMessage());
        }

        userSession = new UserSession(this);

        backButton = findViewById(R.id.btnBack);
        configButton = findViewById(R.id.btnConfig);
        cancelButton = findViewById(R.id.btnCancel);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The network call starts only from this button, never from onCreate.
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScanResult();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
