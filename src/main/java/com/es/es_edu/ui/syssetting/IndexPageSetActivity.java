/*
 * Lets the user edit the server IP and port kept in the local ip_address table. onCreate opens a
 * writable database and fills the two fields from the row with _id 1. Saving checks both fields
 * and updates the row whose id comes from a string resource. On success it mirrors the values into
 * the "sharedata" preferences, then closes the database and returns a result to the caller. The
 * cursor, database and helper are kept as fields so onDestroy and both buttons can close them.
 */
package com.es.es_edu.ui.syssetting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.tools.FilterCharacterTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

public class IndexPageSetActivity extends Activity implements View.OnClickListener{

	private EditText editTxtIP,editTxtPort;
	private Button saveBtn,BtnBack;
	private DBHelper helper;
	private SQLiteDatabase db=null;
	private final ContentValues cv=new ContentValues();
	private String ip,port;
	private Cursor cursor=null;
	private FilterCharacterTool filterTool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_page_set);
		ExitApplication.getInstance().addActivity(this);
		helper=new DBHelper(this);
		db=helper.getWritableDatabase();
		//获取 各组件
		editTxtIP=(EditText)findViewById(R.id.activity_set_index_page_editTxtIP);
		editTxtPort=(EditText)findViewById(R.id.activity_set_index_page_editTxtPort);
		saveBtn=(Button)findViewById(R.id.activity_set_index_page_SaveBtn);
		BtnBack=(Button)findViewById(R.id.activity_set_index_page_btnBack);
		//设定 监听器
		saveBtn.setOnClickListener(this);
		BtnBack.setOnClickListener(this);
		//从表中查询出 默认的ip,port
		try{
			String sql="select * from ip_address where _id=?";
			// Columns 1 and 2 of the first matching row are read as IP and port. If either is
			// null, trim throws, the catch only prints the error, and the fields stay empty.
			cursor=db.rawQuery(sql,new String[]{"1"});
			if(cursor.moveToNext()){
				String mip=cursor.getString(1).trim();
				String mport=cursor.getString(2).trim();
				editTxtIP.setText(mip);
				editTxtPort.setText(mport);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}//try..catch
	}//onCreate

	@Override
	protected void onDestroy() {
		// Each resource is closed only if it is still open, since the save and back paths may
		// already have closed them.
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		if(db != null && db.isOpen()){
			db.close();
		}
		if(helper != null){
			helper.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_set_index_page_SaveBtn:
				//获取IP PORT 输入值
				ip=editTxtIP.getText().toString().trim();
				port=editTxtPort.getText().toString().trim();

				int ecolor=ContextCompat.getColor(this,R.color.red);
				String eIPString="IP地址不能为空！";
				String ePortString="端口号不能为空！";
				ForegroundColorSpan fgcspan=new ForegroundColorSpan(ecolor);
				// The IP is checked first, and the port error shows only once the IP is non-empty,
				// so at most one field shows an error per click.
				if(ip.equals("")||ip==null){
					SpannableStringBuilder ssbuilder=new SpannableStringBuilder(eIPString);
					ssbuilder.setSpan(fgcspan,0,eIPString.length(),0);
					editTxtIP.requestFocus();
					editTxtIP.setError(ssbuilder);
				}else{
					if(port.equals("")||port==null){
						SpannableStringBuilder ssbuilder=new SpannableStringBuilder(ePortString);
						ssbuilder.setSpan(fgcspan,0,ePortString.length(),0);
						editTxtPort.requestFocus();
						editTxtPort.setError(ssbuilder);
					}else{
						try{
							cv.put("ip",ip);
							cv.put("port",port);
							//默认 IP 记录的 Id
							String[] whereArgs={String.valueOf(getResources().getString(R.string.default_ip_id))};
							// update returns the number of changed rows, and only exactly one
							// counts as success. If the default row is missing, n is 0 and the
							// failure toast shows.
							int n=db.update("ip_address",cv,"_id=?",whereArgs);
							if(n==1){
								// Preferences are written only after the database update
								// succeeded, so both stores then hold the same ip and port.
								SharedPreferences sharedPreferences=this.getSharedPreferences("sharedata",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor=sharedPreferences.edit();
								editor.putString("ip",ip);
								editor.putString("port",port);
								editor.apply();
								Toast.makeText(this,"首页设置成功！",Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(this,"首页设置失败！",Toast.LENGTH_SHORT).show();
							}
							if(cursor != null){
								cursor.close();
							}
							//关闭数据库
							if(db != null){
								db.close();
							}
							if(helper != null){
								helper.close();
							}
							// The screen closes after success and after a failed update alike, but
							// not when a field check fails, so the user can correct the input.
							finishThisActivity();
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}//if to split  2
				}//if to split  1
				break;
			case R.id.activity_set_index_page_btnBack:
				if(cursor != null){
					cursor.close();
				}
				db.close();
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * 调用onActivityResult 方法 返回数据
	 */
	private void finishThisActivity(){
		Intent intent=new Intent();
		intent.putExtra("result","seccess");
		// Code 200 and the "result" extra are set after any completed save attempt, including one
		// where no row was updated.
		setResult(200,intent);
		//关闭当前Activity
		finish();
	}
}
