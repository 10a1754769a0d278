/*
 * Receives WeChat Pay results through the WeChat open SDK and relays each one as a broadcast
 * limited to this app's package. It then finishes at once, acting only as a relay. onCreate and
 * onNewIntent both pass their intent to handleIntent, which calls back onReq or onResp.
 */
package com.es.es_edu.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AAAA","==========onCreate=============");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("AAAA","==========onNewIntent=============");
		// Keeps getIntent returning the latest intent after a relaunch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("AAAA","==========onReq=============");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("AAAA","==========onResp=============");
		Log.i("AAAA","onResp errCode:"+resp.errCode);
		Log.i("AAAA","onResp getType:"+resp.getType());
		
		Intent broadcastIntent=new Intent("com.es.broadcast.mm.pay.callbak");
		// Limits delivery to receivers inside this app's package.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("respType", resp.getType());
		
		// The isSuccess extra is added only for a pay response with errCode 0; any other code only
		// shows a toast, and non-pay responses show their type and code.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == 0){
            	broadcastIntent.putExtra("isSuccess", true);
            }else if(resp.errCode == -1){
            	Toast.makeText(this, "APPID错误" + resp.errCode, Toast.LENGTH_SHORT).show();
            }else if(resp.errCode == -2){
            	Toast.makeText(this, "用户取消", Toast.LENGTH_SHORT).show();
            }else if(resp.errCode == -3){
            	Toast.makeText(this, "发送失败" + resp.errCode, Toast.LENGTH_SHORT).show();
            }else if(resp.errCode == -4){
            	Toast.makeText(this, "未授权" + resp.errCode, Toast.LENGTH_SHORT).show();
            }else if(resp.errCode == -5){
            	Toast.makeText(this, "不支持" + resp.errCode, Toast.LENGTH_SHORT).show();
            }else if(resp.errCode == -6){
            	Toast.makeText(this, "签名错误" + resp.errCode, Toast.LENGTH_SHORT).show();
            }else{
            	Toast.makeText(this, "参数错误" + resp.errCode, Toast.LENGTH_SHORT).show();
            }
        }else{
        	Toast.makeText(this, "参数错误" + resp.getType() + "," + resp.errCode, Toast.LENGTH_SHORT).show();
        }
		// These extras are attached for every response, whichever branch ran above.
		broadcastIntent.putExtra("errCode", resp.errCode);
		broadcastIntent.putExtra("errStr", resp.errStr);
		broadcastIntent.putExtra("openId", resp.openId);
		broadcastIntent.putExtra("transaction", resp.transaction);
		this.sendBroadcast(broadcastIntent);
		// Finishes after broadcasting, so the activity shows nothing further to the user.
		this.finish();
	}
}
