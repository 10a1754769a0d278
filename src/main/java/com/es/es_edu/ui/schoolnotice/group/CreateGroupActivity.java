/*
 * Collects a group name, an optional description and a shared flag, posts them to the server's
 * addGroup method, and closes with result code 200 once the server answers success. add checks the
 * title on the main thread, copies the inputs into fields, then an AsyncTask sends them. The
 * outcome is posted to handler, which shows a toast and, on success, finishes the activity.
 */
package com.es.es_edu.ui.schoolnotice.group;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

public class CreateGroupActivity extends AppCompatActivity {
    /**
     * Message codes posted from onPostExecute; SERVER_ERROR covers both an empty reply and any
     * reply other than success.
     */
    private static final int SERVER_ERROR = 10;

    private static final int ADD_SUCCESS = 11;

    private Button btnBack;

    private CheckBox checkBox;

    private Button btnPublish;

    private EditText editTxtTitle;

    private EditText editTxtContent;


    private GetUserInfo userInfo = null;

    private String title = "";

    private String descript = "";

    /**
     * Sent to the server as the string true or false rather than a JSON boolean.
     */
    private String isCommon = "false";

    /**
     * Shows the outcome on the main thread; only ADD_SUCCESS closes the screen.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SERVER_ERROR:
                    Toast.makeText(CreateGroupActivity.this, "添加失败！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case ADD_SUCCESS:
                    Toast.makeText(CreateGroupActivity.this, "添加成功！", Toast.LENGTH_SHORT)
                            .show();
                    finishThisActivity();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        ExitApplication.getInstance().addActivity(this);
        userInfo = new GetUserInfo(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnPublish = (Button) findViewById(R.id.btnPublish);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        editTxtTitle = (EditText) findViewById(R.id.editTxtTitle);
        editTxtContent = (EditText) findViewById(R.id.editTxtContent);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller receives the default canceled result
                // rather than 200.
                CreateGroupActivity.this.finish();
            }
        });
        btnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add();
            }
        });
    }

    private void add() {
        title = editTxtTitle.getText().toString().trim();
        // A blank or whitespace-only title stops here with a toast and focus on the field; nothing
        // is sent.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(CreateGroupActivity.this, "分组名称不能为空!", Toast.LENGTH_SHORT)
                    .show();
            editTxtTitle.requestFocus();
        } else {
            descript = editTxtContent.getText().toString().trim();
            if (TextUtils.isEmpty(descript)) {
                descript = "";
            }
            // The checkbox state becomes the isCommon string sent with the request.
            if (checkBox.isChecked()) {
                isCommon = "true";
            } else {
                isCommon = "false";
            }
            // All three fields are set above before execute, so the background thread reads the
            // values just entered.
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = "";
                    try {
                        JSONObject ClientKey = new JSONObject();
                        ClientKey.put("tokenKey",
                                CreateLoginInfo.GetTokenKey(CreateGroupActivity.this));
                        ClientKey.put("userId", userInfo.getId());
                        ClientKey.put("groupName", title);
                        ClientKey.put("descript", descript);
                        ClientKey.put("isCommon", isCommon);

                        String barName = "Children";
                        String methodName = "addGroup";
                        String szTargetUrl = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/Group/Group.ashx";
                        result = NetUtils.PostDataToServer(szTargetUrl, methodName,
                                ClientKey, barName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Stays empty when building or sending the request throws, which leads to the
                    // SERVER_ERROR branch.
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Log.i("DDDD", "result:" + result);
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // Only a reply equal to success, ignoring case, counts as added; any
                            // other text is shown as a failure.
                            if (result.equalsIgnoreCase("success")) {
                                handler.sendEmptyMessage(ADD_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(SERVER_ERROR);
                            }
                        } else {
                            handler.sendEmptyMessage(SERVER_ERROR);
                        }
                    } catch (Exception e) {
                        // An exception here posts no message, so no toast is shown.
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }

    /**
     * 添加分组成功后关闭当前界面
     */
    private void finishThisActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        // Same code 200 with result=success that ChsOtherActivity returns, letting the caller
        // detect a completed add.
        setResult(200, intent);
        finish();
    }
}
