/*
 * Shows one contact's details taken from intent extras: name, area, phone, QQ, WeChat and email as
 * text, plus a head image loaded with Glide that uses the face drawable as both placeholder and
 * error image. When the "isFromService" extra equals "true", the close button is relabelled as
 * "send message" and opens ContactServiceActivity with the contact's id and name. In all other
 * cases that button closes the screen, and the back button always closes it.
 */
package com.es.es_edu.ui.main.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import b3.ContactHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.ContactServiceActivity;

import n5.ActivityCollector;

public class ForgetPwDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView headImage;
    private TextView nameText, areaText, qqText, weChatText, emailText, phoneText;
    private ImageView qqIcon, weChatIcon, emailIcon;

    private Button closeButton, backButton;

    private String contactId = "";
    private String contactName = "";
    private String area = "";
    private String phoneNumber = "";
    private String qq = "";
    private String weChatId = "";
    private String placeholderText = "";
    private String email = "";
    private String headImgUrl = "";

    /**
     * Replaced by the intent extra in initViews and may become null, so every check tests for
     * empty before comparing.
     */
    private String fromService = "false";

    private ContactHelper contactHelper = null;

    private void initViews() {

        // Any extra that is missing comes back as null, and setText then shows an empty field.
        fromService = getIntent().getStringExtra("isFromService");

        contactId = getIntent().getStringExtra("contactID");
        contactName = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        qq = getIntent().getStringExtra("qq");
        weChatId = getIntent().getStringExtra("weChat");
        email = getIntent().getStringExtra("email");
        headImgUrl = getIntent().getStringExtra("headImgUrl");
        area = getIntent().getStringExtra("area");

        contactHelper = new ContactHelper(this);

        headImage = findViewById(R.id.imgHead);
        nameText = findViewById(R.id.txtName);
        areaText = findViewById(R.id.txtArea);
        qqText = findViewById(R.id.txtQQ);
        weChatText = findViewById(R.id.txtChart);
        emailText = findViewById(R.id.txtEmail);
        phoneText = findViewById(R.id.txtTelNumber);

        qqIcon = findViewById(R.id.imgQQ);
        weChatIcon = findViewById(R.id.imgChart);
        emailIcon = findViewById(R.id.imgEmail);

        closeButton = findViewById(R.id.btnClose);
        backButton = findViewById(R.id.btnBack);

        nameText.setText(contactName);
        areaText.setText(area);
        phoneText.setText(phoneNumber);

        qqText.setText(qq);
        weChatText.setText(weChatId);
        emailText.setText(email);


        // 头像
        RequestOptions options = new RequestOptions()
                .error(R.drawable.face)
                .placeholder(R.drawable.face);
        // The face drawable shows while the image loads and stays if loading fails.
        Glide.with(this).load(headImgUrl).apply(options).into(headImage);

        // 图标及按钮点击事件
        qqIcon.setOnClickListener(this);
        weChatIcon.setOnClickListener(this);
        emailIcon.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Uses the same test as onClick, so the button's label always matches what tapping it
        // does.
        if (!TextUtils.isEmpty(fromService) && fromService.equals("true")) {
            closeButton.setText("发送消息");
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnClose and btnBack are handled here; any other view id does nothing.
        int id = v.getId();
        if (id == R.id.btnClose) {
            if (!TextUtils.isEmpty(fromService) && fromService.equals("true")) {
                Intent intent = new Intent(ForgetPwDetailActivity.this, ContactServiceActivity.class);
                // The target screen reads the name under "contactName", while this screen receives
                // it as "name".
                intent.putExtra("contactID", contactId);
                intent.putExtra("contactName", contactName);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (id == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_detail);
        ActivityCollector.getInstance().addActivity(this);
        initViews();
    }
}
