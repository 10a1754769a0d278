/*
 * Queries wage details for the logged-in user and shows the server's HTML reply in a WebView.
 * Three spinners set yearTAG, monthTAG and typeTAG from the chosen entity's id. The search button
 * refuses to run until all three are non-empty, then shows a mask and posts them with a token to
 * Wages.ashx on a GetWagesTask. On creation a first request runs with isFirstLoad "true", which
 * clears the three tags before building the request. The reply reaches a main-thread Handler
 * through requestResult, and the WebView's progress callback hides the mask once loading reaches
 * 100.
 */
package com.es.es_edu.ui.me;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MyClassEntity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint about JavaScript is suppressed because the WebView enables it for the server HTML.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WagesActivity extends AppCompatActivity {
    private RelativeLayout rlMask;
    private Button btnBack;
    private Button btnSearch;
    private Spinner spinnerYear;
    private Spinner spinnerMonth;
    private Spinner spinnerType;
    private WebView webView;
    private TextView txtProgress;

    /**
     * Kept so its progress callbacks update the shared progress field and mask.
     */
    private MyWebChromeClient xwebchromeclient = null;
    /**
     * Holds the most recent task; each request builds a new one because an AsyncTask can execute
     * only once.
     */
    private GetWagesTask getWagesTask = null;
    private GetUserInfo userInfo = null;
    private ArrayAdapter<MyClassEntity> spYearAdapter = null;
    private ArrayAdapter<MyClassEntity> spMonthAdapter = null;
    private ArrayAdapter<MyClassEntity> spTypeAdapter = null;
    private List<MyClassEntity> yearList = null;
    private List<MyClassEntity> monthList = null;
    private List<MyClassEntity> typeList = null;

    /**
     * SET_PROGRESS refreshes the progress text; LOAD_RESULT loads or rejects requestResult.
     */
    private final static int SET_PROGRESS = 11;
    private final static int LOAD_RESULT = 12;

    /**
     * An empty tag means the placeholder entry is selected.
     */
    private String yearTAG = "";
    private String monthTAG = "";
    private String typeTAG = "";
    private String userId = "";
    /**
     * Last WebView load progress, 0 to 100; the value 100 means the mask can be hidden.
     */
    private int progress = 0;
    /**
     * Written in onPostExecute and read by the LOAD_RESULT branch on the same main thread.
     */
    private String requestResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wages);

        userInfo = new GetUserInfo(this);

        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {

        }

        //始终使用当前登录用户的ID
        userId = userInfo.getId();

        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        typeList = new ArrayList<>();

        rlMask = (RelativeLayout) findViewById(R.id.rlMask);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        spinnerYear = (Spinner) findViewById(R.id.spinnerYear);
        spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        webView = (WebView) findViewById(R.id.webView);
        txtProgress = (TextView) findViewById(R.id.txtProgress);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order year, month, type, and only the first empty one is
                // reported.
                if (TextUtils.isEmpty(yearTAG)) {
                    Toast.makeText(WagesActivity.this, "请选择年!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(monthTAG)) {
                    Toast.makeText(WagesActivity.this, "请选择月!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(typeTAG)) {
                    Toast.makeText(WagesActivity.this, "请选择工资类型!", Toast.LENGTH_SHORT).show();
                } else {
                    // The mask is shown before the task starts. It is hidden when WebView progress
                    // reaches 100, or when the result is empty.
                    rlMask.setVisibility(View.VISIBLE);
                    // "false" keeps the selected tags, unlike the initial "true" request.
                    getWagesTask = new GetWagesTask("false");
                    getWagesTask.execute();
                }
            }
        });

        //初始化年
        yearList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Each year is inserted at index 0, so with current year Y the list ends as Y, Y-1, Y-2,
        // Y-3, newest first.
        for (int i = 3; i >= 0; i--) {
            yearList.add(0, new MyClassEntity((year - i) + "", (year - i) + "年"));
        }
        // The placeholder goes to the front with an empty id; the spinner starts on position 0, so
        // yearTAG stays empty until a real year is picked.
        yearList.add(0, new MyClassEntity("", "选择年"));

        //初始化月
        monthList.add(new MyClassEntity("", "选择月"));
        // Month ids are plain numbers with no leading zero, for example id "3" labelled "3月".
        for(int i=1;i<=13;i++){
            monthList.add(new MyClassEntity(i+"",i+"月"));
        }

        //初始化类型
        typeList.add(new MyClassEntity("", "工资类型"));
        // These ids, "base" and "performance", are what the request sends as wagesType.
        typeList.add(new MyClassEntity("base", "基本工资"));
        typeList.add(new MyClassEntity("performance", "绩效工资"));

        //绑定数据
        spYearAdapter = new ArrayAdapter<MyClassEntity>(this, android.R.layout.simple_spinner_item, yearList);
        spYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(spYearAdapter);

        spMonthAdapter = new ArrayAdapter<MyClassEntity>(this, android.R.layout.simple_spinner_item, monthList);
        spMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(spMonthAdapter);

        spTypeAdapter = new ArrayAdapter<MyClassEntity>(this, android.R.layout.simple_spinner_item, typeList);
        spTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(spTypeAdapter);

        //绑定事件
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the selected entity's id into yearTAG; picking the placeholder resets it
                // to "".
                MyClassEntity temp = (MyClassEntity) parent.getItemAtPosition(position);
                yearTAG = temp.getId();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyClassEntity temp = (MyClassEntity) parent.getItemAtPosition(position);
                monthTAG = temp.getId();
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyClassEntity temp = (MyClassEntity) parent.getItemAtPosition(position);
                typeTAG = temp.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // JavaScript is enabled for the HTML the server returns; the client below enables it again
        // on each page start and finish.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        xwebchromeclient = new MyWebChromeClient();
        webView.setWebChromeClient(xwebchromeclient);
        webView.setWebViewClient(new MyWebViewClient());

        // The first request passes "true", so getWages clears all three tags before sending.
        getWagesTask = new GetWagesTask("true");
        getWagesTask.execute();
    }

    /**
     * Runs on the GetWagesTask background thread. It builds the JSON from the current tags and
     * user id and returns the raw reply, or "" if anything throws.
     */
    private String getWages(String isFirstLoad) {
        //如果isFirstLoad设置为true，则重置yearTAG、monthTAG、typeTAG的值
        if (isFirstLoad.equals("true")) {
            // The reset happens inside the background task, so the initial request always carries
            // empty year, month and wage type.
            yearTAG = "";
            monthTAG = "";
            typeTAG = "";
        }

        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userId);
            ClientKey.put("year", yearTAG);
            ClientKey.put("month", monthTAG);
            ClientKey.put("wagesType", typeTAG);
            ClientKey.put("isFirstLoad", isFirstLoad);

            String classifyName = "Children";
            String action = "getWages";
            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/Wages.ashx";
            // Left as "" when an exception occurs, which the LOAD_RESULT branch treats as a server
            // error.
            result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SET_PROGRESS: {
                    txtProgress.setText("正在查询 ...");
                    // Hides the mask here as well as in onProgressChanged, based on the shared
                    // progress value.
                    if (progress == 100) {
                        rlMask.setVisibility(View.GONE);
                    }
                    break;
                }
                case LOAD_RESULT: {
                    // An empty reply means the request failed. The WebView will not load anything,
                    // so the mask must be hidden here.
                    if (TextUtils.isEmpty(requestResult)) {
                        Toast.makeText(WagesActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        rlMask.setVisibility(View.GONE);
                    } else {
                        // Loads the reply as an HTML string with no base URL and UTF-8 encoding.
                        webView.loadDataWithBaseURL(null, requestResult, "text/html", "UTF-8", null);
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Records each progress value and hides the mask at 100. It then posts SET_PROGRESS so the
     * handler refreshes the status text.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progress = newProgress;
            if (progress == 100) {
                rlMask.setVisibility(View.GONE);
            }
            handler.sendEmptyMessage(SET_PROGRESS);
        }
    }

    /**
     * Re-enables JavaScript when each page starts and finishes; the other overrides keep the
     * default behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Carries the isFirstLoad flag as a string, because getWages compares it against "true".
     */
    private class GetWagesTask extends AsyncTask<String, Integer, String> {
        private String isFirstLoad;

        public GetWagesTask(String isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        @Override
        protected String doInBackground(String... params) {
            return getWages(isFirstLoad);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // requestResult is stored before LOAD_RESULT is posted, so the handler always reads
            // this task's reply.
            requestResult = result;
            handler.sendEmptyMessage(LOAD_RESULT);
        }
    }

}
