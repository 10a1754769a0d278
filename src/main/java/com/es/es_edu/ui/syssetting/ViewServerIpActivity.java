/*
 * Shows the default server address, lists the saved server entries and lets the user set or clear
 * a temporary server address through ServerSettings. onCreate records the temporary address,
 * trimmed and without its scheme, in oldIp when the screen opens. onDestroy reads it again with
 * the same normalisation and stores an IP-changed flag of "true" or "", so changes made in the
 * dialog or by clearing are only reported once the screen closes. The add dialog saves a name and
 * an address, and can also reset AnswerCache for the current user. Exceptions during setup,
 * teardown or dialog building are caught and logged with Logger.d.
 */
package com.es.es_edu.ui.syssetting;

import cache.AnswerCache;
import cache.ServerSettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import adapter.ServerListAdapter;

import java.util.ArrayList;
import java.util.List;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

public class ViewServerIpActivity extends AppCompatActivity {

    private TextView txtCurrentName, txtCurrentIp, txtClearIp;
    private Button btnBack;
    private ImageView imgAddBtn;
    private RecyclerView recyclerView;

    private ServerListAdapter adapter = null;
    private List ipList = null;
    /**
     * Holds the current add-address dialog so that a second tap on add can dismiss the open one,
     * and so the dialog's button listeners can close it.
     */
    private AlertDialog dialog = null;
    private AlertDialog.Builder builder = null;

    /**
     * Created in onCreate; its getUserId is what AnswerCache.reset receives when the dialog
     * checkbox is ticked.
     */
    private UserSession serverIpHelper = null;

    /**
     * Temporary address as it stood when the screen opened, trimmed and without scheme; stays ""
     * when none was stored. onDestroy compares against it.
     */
    private String oldIp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_server_ip);
        serverIpHelper = new UserSession(this);

        btnBack = (Button) findViewById(R.id.btnBack);

        txtCurrentName = (TextView) findViewById(R.id.txtCurrentName);
        txtCurrentIp = (TextView) findViewById(R.id.txtCurrentIp);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imgAddBtn = (ImageView) findViewById(R.id.imgAddBtn);
        txtClearIp = (TextView) findViewById(R.id.txtClearIP);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewServerIpActivity.this.finish();
            }
        });
        imgAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddIpDialog();
            }
        });
        txtClearIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空当前地址和名称
                ServerSettings.setTempServerIp(ViewServerIpActivity.this, "", "");
                // Writes an empty name and address only; the change flag is worked out later in
                // onDestroy from whatever getTempServerIp then returns.
                showMessage("清空IP成功！");
            }
        });


        // Every step below shares one try, so a parse failure skips the rest: a default entry
        // without NodeName makes getString throw, and the adapter is never attached.
        try {
            ipList = new ArrayList();
            UserSession dbHelper = new UserSession(ViewServerIpActivity.this);
            // Replaces the empty list created just above; the adapter receives this returned list.
            ipList =  ServerSettings.getServerIpList(this);

            String strTemp = ServerSettings.getTempServerIp(this);

            //本次打开原来的IP
            oldIp = "";
            if(!TextUtils.isEmpty(strTemp)){
                JSONObject jsonObj = new JSONObject(strTemp);
                String ip = jsonObj.getString("ServiceUrl");
                if(ip == null){
                    ip = "";
                }
                ip = ip.trim().replace("http://", "").replace("https://", "");
                oldIp = ip;
            }

            //设置默认显示
            String defaultIpStr = ServerSettings.getDefaultServerIp(this);
            // The default entry is shown raw, scheme included; with none stored both labels fall
            // back to placeholder text.
            if(!TextUtils.isEmpty(defaultIpStr)){
                JSONObject ipObj = new JSONObject(defaultIpStr);
                String ip = ipObj.getString("ServiceUrl");
                String name = ipObj.getString("NodeName");
                //显示默认IP
                txtCurrentIp.setText("地址:" + ip);
                txtCurrentName.setText("名称:" + name);
            }else{
                txtCurrentIp.setText("地址:无");
                txtCurrentName.setText("名称:无");
            }

            adapter = new ServerListAdapter(this, ipList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            recyclerView.setAdapter(adapter);

            //recyclerView绑定点击事件
            adapter.setOnItemClickListener(new ServerListAdapter.ItemClickListener(){
                @Override
                public void onItemClick(View v, int position) {
                }
            });
            recyclerView.setAdapter(adapter);

        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.d("", "【ViewServerIpActivity onDestroy】");
            //设置IP修改标识
            String newIp = "";
            String strTemp = ServerSettings.getTempServerIp(ViewServerIpActivity.this);
            if(!TextUtils.isEmpty(strTemp)){
                JSONObject jsonObj = new JSONObject(strTemp);
                String ip = jsonObj.getString("ServiceUrl");
                if(ip == null){
                    ip = "";
                }
                ip = ip.trim().replace("http://", "").replace("https://", "");
                newIp = ip;
            }

            // With oldIp "host:80", a new value "host:81" stores "true"; an unchanged value stores
            // "", which overwrites any earlier flag.
            if(!newIp.equals(oldIp)){
                //IP地址发生切换
                ServerSettings.setIpChanged(this, "true");
            }else{
                ServerSettings.setIpChanged(this, "");
            }
        }catch (Exception ex){
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }

    }

    private void showMessage(String message)
    {
        // A new builder is made on each call; the OK button does nothing beyond closing the
        // dialog.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);

        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.show();
    }

    //打开指定IP弹窗设置
    private void openAddIpDialog(){

        try {
            // Dismissed before the field is replaced, so only one dialog stays open and the
            // listeners refer to the newest one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            //当前使用的IP地址和名称
            String nodeUrlStr = "";
            String nodeNameStr = "";

            // Pre-fills the fields from the stored temporary entry using its raw ServiceUrl, which
            // is not scheme-stripped here.
            String tempServerIpNode = ServerSettings.getTempServerIp(ViewServerIpActivity.this);
            if(!TextUtils.isEmpty(tempServerIpNode)){
                JSONObject nodeObj = new JSONObject(tempServerIpNode);
                nodeUrlStr = nodeObj.getString("ServiceUrl");
                nodeNameStr = nodeObj.getString("NodeName");
            }

            View addTempIpView = LayoutInflater.from(this).inflate(R.layout.add_temp_ip_dialog, null);
            final TextView title = (TextView) addTempIpView
                    .findViewById(R.id.title);
            title.setText("IP指定");
            final EditText ipStr = (EditText) addTempIpView
                    .findViewById(R.id.editIp);
            final EditText siteNameStr = (EditText) addTempIpView
                    .findViewById(R.id.editSiteName);
            //当前地址
            ipStr.setText(nodeUrlStr);
            siteNameStr.setText(nodeNameStr);

            TextView txtClose = addTempIpView
                    .findViewById(R.id.txtClose);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            final CheckBox dialogCheck = (CheckBox) addTempIpView
                    .findViewById(R.id.dialogCheck);
            Button sureBtn = (Button) addTempIpView
                    .findViewById(R.id.positiveButton);
            Button cancleBtn = (Button) addTempIpView
                    .findViewById(R.id.negativeButton);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //名称
                    String siteName = siteNameStr.getText().toString().trim();
                    if(TextUtils.isEmpty(siteName)){
                        // A blank name falls back to a fixed label; a blank address is still
                        // saved.
                        siteName = "测试IP";
                    }
                    //IP
                    String ip = ipStr.getText().toString().trim();
                    if(TextUtils.isEmpty(ip)){
                        ip = "";
                    }
                    //格式化
                    ip = ip.replace("：", ":").replace("@", "")
                            .replace("*", "").replace("。",".");
                    ServerSettings.setTempServerIp(ViewServerIpActivity.this, siteName, ip);
                    if (dialogCheck.isChecked()) {
                        // Only when ticked; the user id comes from the session created in
                        // onCreate.
                        AnswerCache.reset(ViewServerIpActivity.this, serverIpHelper.getUserId());
                    }
                    dialog.dismiss();
                    showMessage("设置成功！");
                }
            });
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //弹出对话框
            AlertDialog.Builder updateDialog = new AlertDialog.Builder(ViewServerIpActivity.this);
            updateDialog.setView(addTempIpView);
            updateDialog.setCancelable(true);
            dialog = updateDialog.create();
            Window window = dialog.getWindow();
            // Transparent window background so only the inflated layout's own background shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        }catch (Exception ex){
            String msg = ex.getLocalizedMessage();
            Logger.d("", msg);
        }
    }
}
