/*
 * Loads the signed-in user's classes and students from the server and shows them in two
 * multi-select grids, returning the chosen ids to the caller. onCreate reads the ids the caller
 * already chose from the "slct_cls" and "slct_stu" extras, then starts InitDataAsyncTask. That
 * task fetches JSON through getServerData, parses it into clasList and stuList, and posts
 * INIT_DATA or SERVER_ERROR to the handler. The handler marks the preselected entries and attaches
 * the adapters. The publish button gathers every selected id and finishes with result code 200.
 */
package com.es.es_edu.ui.myhomework;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsUserAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择班级或学生 使用Android中的GridView控件自定义多选界面
 */
public class ChsClsStdtActivity extends AppCompatActivity {
    private GridView gridCls, gridStu;
    private Button btnPublish, btnBack;
    /**
     * Both start empty and are replaced by the parsed lists in onPostExecute; finishThisActivity
     * reads the isSelected flags on the same entity objects handed to the adapters, and before
     * loading ends it finds nothing selected.
     */
    private List<UserInfo_Entity> stuList, clasList;
    private ChsUserAdapter classAdapter, stuAdapter;
    private GetUserInfo userInfo = null;
    /**
     * Ids passed in by the caller; they default to empty lists so the matching loops simply skip
     * when an extra is absent.
     */
    List<String> postSlctClsList = null;
    List<String> postSlctStuList = null;

    private static final int INIT_DATA = 12;
    private static final int SERVER_ERROR = 11;
    private InitDataAsyncTask initTask = null;
    /**
     * Built while the activity is constructed on the main thread, so the callback runs on the main
     * looper and may touch the grids.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    // An empty class list only shows a notice; the code below still runs and
                    // attaches empty adapters.
                    if (clasList.size() == 0) {
                        Toast.makeText(ChsClsStdtActivity.this, "未匹配班级,请与管理员联系!", Toast.LENGTH_SHORT).show();
                    }
                    //将传入的已选班级或者学生标记为选中
                    for (int i = 0; i < clasList.size(); i++) {
                        for (int j = 0; j < postSlctClsList.size(); j++) {
                            if (clasList.get(i).getId().equals(postSlctClsList.get(j))) {
                                clasList.get(i).setSelected(true);
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < stuList.size(); i++) {
                        for (int j = 0; j < postSlctStuList.size(); j++) {
                            if (stuList.get(i).getId().equals(postSlctStuList.get(j))) {
                                stuList.get(i).setSelected(true);
                                break;
                            }
                        }
                    }

                    // New adapters are built on every INIT_DATA so they wrap the lists just
                    // parsed, not the empty ones from onCreate.
                    classAdapter = new ChsUserAdapter(ChsClsStdtActivity.this, clasList);
                    stuAdapter = new ChsUserAdapter(ChsClsStdtActivity.this, stuList);
                    gridCls.setAdapter(classAdapter);
                    gridStu.setAdapter(stuAdapter);
                    break;
                case SERVER_ERROR:
                    Toast.makeText(ChsClsStdtActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run too, which does nothing on
            // a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chs_cls_stdt);
        //将该Activity添加到list中
        ExitApplication.getInstance().addActivity(this);

        stuList = new ArrayList<>();
        clasList = new ArrayList<>();
        postSlctClsList = new ArrayList<>();
        postSlctStuList = new ArrayList<>();

        // When the extra is missing, the empty list from the step above is kept rather than
        // replaced with null.
        if (getIntent().getStringArrayListExtra("slct_cls") != null) {
            postSlctClsList = getIntent().getStringArrayListExtra("slct_cls");
        }
        if (getIntent().getStringArrayListExtra("slct_stu") != null) {
            postSlctStuList = getIntent().getStringArrayListExtra("slct_stu");
        }

        //获取用户信息
        userInfo = new GetUserInfo(this);

        gridCls = (GridView) findViewById(R.id.gridCls);
        gridStu = (GridView) findViewById(R.id.gridStu);
        btnPublish = (Button) findViewById(R.id.btnPublish);
        btnBack = (Button) findViewById(R.id.btnBack);

        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChsClsStdtActivity.this.finish();
            }
        });

        //点击确定即返回所选择的班级或者学生
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });

        // Started last, after the grids are found, because the handler's INIT_DATA branch sets
        // adapters on them.
        initTask = new InitDataAsyncTask();
        initTask.execute();

    }


    /**
     * 异步加载数据
     */
    private class InitDataAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, so the blocking network post cannot freeze the UI.
            return getServerData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.i("KKKK", "result:" + result);
                // getServerData returns "" on any exception, so a failed request and an empty
                // reply both end up here.
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else {
                    //通过JSON解析出班级和学生列表
                    clasList = UserInfo_Service.getMClassList(result);
                    stuList = UserInfo_Service.getMStudentList(result);
                    handler.sendEmptyMessage(INIT_DATA);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(SERVER_ERROR);
            }
        }
    }

    /**
     * 获取从服务器返回的数据
     *
     * @return String
     */
    private String getServerData() {
        // Stays empty if anything below throws, which onPostExecute treats as a server error.
        String result = "";
        try {
            // The request body carries only the token key and user id; the action and classify
            // name travel as separate arguments to PostDataToServer.
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userInfo.getId());
            String ClassifyName = "Children";
            String Action = "getClassStudent";
            //根据用户Id获取班级及学生信息
            String RequestURL = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/GetClassInfo.ashx";
            result = NetUtils.PostDataToServer(RequestURL, Action, ClientKey, ClassifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 结束当前的Activity并返回所选班级和学生的Id
     */
    private void finishThisActivity() {
        ArrayList<String> tmpSlctClsList = new ArrayList<>();
        ArrayList<String> tmpSlctStuList = new ArrayList<>();

        for (int i = 0; i < clasList.size(); i++) {
            if (clasList.get(i).isSelected() == true) {
                tmpSlctClsList.add(clasList.get(i).getId());
            }
        }

        for (int i = 0; i < stuList.size(); i++) {
            if (stuList.get(i).isSelected() == true) {
                tmpSlctStuList.add(stuList.get(i).getId());
            }
        }

        // Returning requires at least one class or one student; otherwise the screen stays open.
        if ((tmpSlctClsList.size() == 0) && (tmpSlctStuList.size() == 0)) {
            Toast.makeText(this, "至少选择一个班级或一个学生!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", "success");
            intent.putStringArrayListExtra("slct_cls", tmpSlctClsList);
            intent.putStringArrayListExtra("slct_stu", tmpSlctStuList);
            // The caller receives result code 200, "result" set to "success", and both id lists,
            // either of which may be empty.
            setResult(200, intent);
            finish();
        }
    }

}
