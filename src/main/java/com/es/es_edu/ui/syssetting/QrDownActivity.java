/*
 * Shows a QR code for an APK download URL built from protocol, host and port string resources, and
 * frees that bitmap when the screen is destroyed.
 */
package com.es.es_edu.ui.syssetting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.qr_tool.EncodingHandler;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

public class QrDownActivity extends Activity {

	private ImageView imgQR;
	private Button btnBack;
	private String APP_URL="";
	/**
	 * Passed to the encoder as the QR image size; the bitmap is generated once, in onCreate.
	 */
	private int QR_Height=400;
	private Bitmap bm=null;
	private GetUserInfo userInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_down);
		ExitApplication.getInstance().addActivity(this);
		userInfo=new GetUserInfo(this);
		//获取各组件
		imgQR=(ImageView) findViewById(R.id.imgQR);
		btnBack=(Button) findViewById(R.id.btnBack);
		//设置监听器
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try{
			String mIP=this.getString(R.string.current_protocol)+this.getString(R.string.default_ip)+":"+this.getString(R.string.default_port);
			APP_URL=mIP+"/ESEduMobileURL/APK/EsEdu.apk";
			Log.i("FFFF","APP_URL:"+APP_URL);
			// If encoding throws or returns null, the image view keeps what the layout gave it and
			// the error is only printed.
			bm= EncodingHandler.createQRCode(APP_URL,QR_Height);
			if(bm != null){
				imgQR.setImageBitmap(bm);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 释放内存中的二维码图像
	 */
	private void releaseData(){
		if(bm != null && !bm.isRecycled()){
			bm.recycle();
			bm=null;
		}
		// The field is cleared after recycle so a second call skips the bitmap; a garbage
		// collection is then requested.
		System.gc();
	}

	@Override
	protected void onDestroy() {
		releaseData();
		super.onDestroy();
	}
}
