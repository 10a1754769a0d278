/*
 * Forwards each edit of one EditText to a Handler, posting the field's current trimmed text as
 * message 99 under the key txt_value.
 */
package com.es.es_edu.lstner;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class TxtWatcher implements TextWatcher{

	private EditText et;
	private Handler handler;
	
	//----构造方法---
	public TxtWatcher(EditText et, Handler handler) {
		super();
		this.et = et;
		this.handler = handler;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than the changed span s, so an edit that only adds or
		// removes leading or trailing spaces still sends a message, with the same value as before.
		String value = getEditTxtValue();
		Message msg = handler.obtainMessage(99);
		msg.getData().putString("txt_value",value);
		handler.sendMessage(msg);
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.i("ZZZZ", "------afterTextChanged-------");
	}
	
	/**
	 * 获取输入后的真实值
	 * @return 去除首尾空白后的输入内容
	 */
	public String getEditTxtValue(){
		return et.getText().toString().trim();
	}
}
