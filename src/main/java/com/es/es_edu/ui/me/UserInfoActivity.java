/*
 * Shows the signed-in user's profile. On creation a background task posts the stored login name
 * and password, the user id and a token key to Login.ashx with action getMyDetailInfo. The reply
 * is parsed into entities, and a main-thread Handler copies the first entity into cached fields
 * and text views, then loads a head image from the app's head-image directory. The cached fields
 * are passed as extras to the edit screen. The back key and a successful head-image change both
 * close this screen through finishThisActivity, which returns RESULT_CODE and a "result" extra to
 * the caller.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends Activity
{
    /**
     * Result code the caller receives when this screen closes through finishThisActivity; the edit
     * button's plain finish does not set it.
     */
    public static final int RESULT_CODE=200;//finish自身返回的结果码

    //消息码
    private static final int SUCCESS =300;
    /**
     * Sent when the reply is empty or one of the two server sentinel strings, or when parsing
     * throws.
     */
    private static final int SERVER_ERROR = 500;

    /**
     * Supplies the user id and server base URL for the request; it is created in onCreate before
     * initData, which reads it on the background thread.
     */
    private GetUserInfo userInfo=null;
    /**
     * Assigned in onPostExecute just before SUCCESS is sent; the handler reads only element 0.
     */
    private List<UserInfo_Entity> list=null;

    private TextView txt_userName;
    private TextView txt_loginName;
    private TextView txt_sex;
    private TextView txt_tel;
    private TextView txt_personSigned;

    private ImageView imgHead;

    //以下成员变量名称与userinfo_entity相同
    private String name="";
    /**
     * These cached values stay empty strings until SUCCESS fills them, so pressing edit before
     * loading finishes passes empty extras.
     */
    private String loginName="";
    private String sex="";
    private String tel="";
    private String qq="";
    private String chart="";
    private String mail="";
    private String signed="";

    //修改密码
    private RelativeLayout layout_modifyPW;

    //修改头像
    private RelativeLayout layoutChangeHeadImg;

    private Button btnBack;
    private Button btnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ExitApplication.getInstance().addActivity(this);

        userInfo=new GetUserInfo(UserInfoActivity.this);

        // Views are bound first so they exist when the asynchronous load's handler writes into
        // them.
        initUI();
        initData();
    }

    private void initUI()
    {
        btnBack=(Button)findViewById(R.id.activity_system_set_btnBack);
        btnEdit=(Button)findViewById(R.id.btnEdit);

        imgHead=(ImageView)findViewById(R.id.imgHead);

        txt_userName=(TextView)findViewById(R.id.txt_userName);
        txt_loginName=(TextView)findViewById(R.id.txt_loginName);
        txt_sex=(TextView)findViewById(R.id.txt_sex);
        txt_tel=(TextView)findViewById(R.id.txt_tel);
        txt_personSigned=(TextView)findViewById(R.id.txt_personSigned);

        //修改头像
        layoutChangeHeadImg=(RelativeLayout)findViewById(R.id.layoutChangeHeadImg);

        //修改密码
        layout_modifyPW=(RelativeLayout)findViewById(R.id.layout_modifyPW);

        //修改密码
        layout_modifyPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ModifyPWActivity.class);
                startActivity(intent);
            }
        });

        //修改头像
        layoutChangeHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this, ChangeHeadImgActivity.class);
                // Request code 2 is the one onActivityResult matches to close this screen after a
                // head-image change.
                startActivityForResult(intent, 2);
            }
        });

        //返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //编辑用户详细信息
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the values cached by the SUCCESS branch, not the text view contents.
                Intent intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);

                //向 EditUserInfoActivity 传递数据
                intent.putExtra("name", name);
                intent.putExtra("loginName", loginName);
                intent.putExtra("sex", sex);
                intent.putExtra("tel", tel);
                intent.putExtra("qq",qq);
                intent.putExtra("chart", chart);
                intent.putExtra("mail", mail);
                intent.putExtra("signed", signed);

                startActivity(intent);

                // Finishes without setResult, so the caller gets Android's default RESULT_CANCELED
                // rather than RESULT_CODE.
                finish();//关闭当前activity
            }
        });
    }

    //数据初始化
    private void initData()
    {
        //异步加载
        new AsyncTask<String,Integer,String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                String result="";

                try
                {
                    // Credentials come from the private "sharedata" preferences under "un" and
                    // "pw"; a missing key yields null, and JSONObject.put with a null value leaves
                    // that field out of the request.
                    SharedPreferences sharedPreferences = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
                    String getUserName = sharedPreferences.getString("un", null);
                    String getPassword = sharedPreferences.getString("pw", null);

                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(UserInfoActivity.this));
                    ClientKey.put("userId", userInfo.getId());

                    ClientKey.put("loginName", getUserName);
                    ClientKey.put("passWord", getPassword);

                    String classifyName = "Children";
                    String action = "getMyDetailInfo";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Login.ashx";

                    // Any exception above leaves result as "", which onPostExecute treats as a
                    // server error.
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                try
                {
                    // An empty reply or either sentinel string counts as failure; any other text
                    // is handed to the parser.
                    if (TextUtils.isEmpty(result) || result.equals("NONE_DATA") || result.equals("NONE_ACTION"))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {
                        list = new ArrayList<UserInfo_Entity>();
                        // Replaces the list created on the previous line; if parsing throws, the
                        // catch below sends SERVER_ERROR instead of SUCCESS.
                        list = UserInfo_Service.getMyDetailInfo(result);
                        handler.sendEmptyMessage(SUCCESS);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }.execute();
    }

    //处理用户信息加载结果
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Runs on the main thread, so view updates here are allowed after the background
            // request.
            switch (msg.what)
            {
                //加载用户信息成功
                case SUCCESS:
                {
                    //初始化用户信息
                    name = list.get(0).getName().trim();
                    // Only the first entity is used, so the list must be non-empty and every
                    // getter must return non-null for trim to succeed.
                    loginName = list.get(0).getLoginName().trim();
                    sex = list.get(0).getSex().trim();
                    tel = list.get(0).getTel().trim();
                    qq =  list.get(0).getQq().trim();
                    chart =  list.get(0).getChart().trim();
                    mail =  list.get(0).getEmail().trim();
                    signed = list.get(0).getSignInfo().trim();

                    //赋值
                    txt_userName.setText(name);
                    // qq, chart and mail are not displayed; they are kept only to forward to the
                    // edit screen.
                    txt_loginName.setText(loginName);
                    txt_sex.setText(sex);
                    txt_tel.setText(tel);
                    txt_personSigned.setText(signed);

                    // The head image is always read from the fixed file name head.jpg in the
                    // head-image directory.
                    String iconPathName=AppFilePath.HeadImgDir(UserInfoActivity.this)+"head.jpg";
                    Log.i("KKKK",iconPathName);

                    //显示头像
                    File file=new File(iconPathName);
                    Bitmap bm=null;
                    // The view is replaced only when the file exists and decodes to a non-null
                    // bitmap; otherwise the layout's default image stays.
                    if(file.exists())
                    {
                       bm= FileUtils.returnBm(iconPathName);
                    }
                    if(bm!=null)
                    {
                       imgHead.setImageBitmap(bm);
                    }

                    break;
                }

                //加载用户信息失败
                case SERVER_ERROR:
                {
                    Toast.makeText(UserInfoActivity.this,"服务器错误！",Toast.LENGTH_SHORT).show();

                    break;
                }
            }

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a Handler built this way.
            return false;
        }
    });

    //手机系统back按钮事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Sets the success result and finishes before the event goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finishThisActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    //finish自身返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //头像修改成功,finish当前activity
        if (requestCode == 2 && resultCode == ChangeHeadImgActivity.RESULT_CODE)
        {
            // Closes this screen only when the child activity's "result" extra equals "seccess",
            // the same string finishThisActivity sends.
            if (data.getExtras().getString("result").equals("seccess"))
            {
                finishThisActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //finish自身返回值
    private void finishThisActivity()
    {
        Intent intent = new Intent();
        // Callers can test this extra against the same "seccess" string this screen checks from
        // ChangeHeadImgActivity.
        intent.putExtra("result", "seccess");

        setResult(RESULT_CODE, intent);
        finish();
    }
}
