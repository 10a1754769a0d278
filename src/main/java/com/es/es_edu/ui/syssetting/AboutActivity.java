package com.es.es_edu.ui.syssetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.es.es_edu.tools.dateutils.DateUtilTools;
import com.es.es_edu.tools.getappinfo.GetAppInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

public class AboutActivity extends Activity {

	private Button btnBack,btnConfig;
	private TextView txtAppNameVersion,txtCopyRight,txtEnCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ExitApplication.getInstance().addActivity(this);
		//获取 各组件
		btnBack=(Button)findViewById(R.id.btnBack);
		btnConfig=(Button)findViewById(R.id.btnConfig);
		txtAppNameVersion=(TextView)findViewById(R.id.txt_AppNameVersion);
		txtCopyRight=(TextView)findViewById(R.id.txtCopyRight);
		txtEnCopy=(TextView)findViewById(R.id.txtEnCopy);
		// 获取应用名称
		String appName=getResources().getString(R.string.app_name);
		// 获取版权所属方
		String copyOwn=getResources().getString(R.string.copy_own);
		//获取版本号
		String appVersion= GetAppInfo.getVersionName(this);
		//app 公司或个人名称
		String appCompanyName= getResources().getString(R.string.app_company_name);
		//获取当前年份
		String year=""+ DateUtilTools.getYear();
		//显示应用名称以及应用版本号
		txtAppNameVersion.setText(appName+"  "+appVersion);
		//显示版权所属方
		txtCopyRight.setText(appCompanyName+"  "+copyOwn);
		//获取 版权信息  英文
		String pref=getResources().getString(R.string.copy_right_pre);
		String stuf=getResources().getString(R.string.copy_right_stuf);
		//显示英文版权信息
		txtEnCopy.setText(pref+year+stuf);
		//确定 按钮
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons only call finish, so confirming and going back behave the same.
				finish();
			}
		});
		//返回 按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
