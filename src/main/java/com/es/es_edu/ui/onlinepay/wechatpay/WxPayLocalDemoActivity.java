/*
 * Runs a WeChat APP payment in two steps that the user triggers. The sign button builds a signed
 * unified-order XML on the device and posts it through HttpClient. The pay button reads the
 * prepay_id from the parsed reply and starts payment through WxPayHelper. Network and broadcast
 * callbacks only store their results in fields and post a message code to the handler, which does
 * all the view work. The payment result comes back as an in-app broadcast, registered in onCreate
 * and unregistered in onDestroy, so the sign step must succeed before paying does anything.
 */
package com.es.es_edu.ui.onlinepay.wechatpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.es.es_edu.ui.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import helper.ActivityHelper;
import wxpay.HttpClient;
import parser.JsonParser;
import wxpay.PayResult;
import a3.TikuParser;
import wxpay.WxPayHelper;

/**
 * 微信APP支付(自行开发签名)
 */
public class WxPayLocalDemoActivity extends AppCompatActivity {

    /**
     * Created and registered by registerPayReceiver during onCreate; onDestroy unregisters this
     * same instance.
     */
    private BroadcastReceiver payResultReceiver = null;


    private IWXAPI wxApi;
    /**
     * Built during field initialization without an explicit looper, so it is bound to the main
     * thread that constructs the activity. Background callbacks post codes here: 10 means a sign
     * reply arrived, 11 means the sign request failed, 12 means a payment result broadcast was
     * received.
     */
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 10:
                    // The raw reply is parsed into payParams, which payWithPrepayId later reads
                    // prepay_id from, and the unparsed reply is also shown as text.
                    payParams = JsonParser.parse(signResult);
                    msgText.setText(signResult);
                    break;
                case 11:
                    Toast.makeText(
                            WxPayLocalDemoActivity.this,
                            "签名失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    msgText.setText(payResultInfo);
                    // Success needs all three: a result object exists, errCode is 0, and the
                    // broadcast's isSuccess flag is true; any other combination shows the failure
                    // toast.
                    if (payResp != null && (payResp.getErrCode() == 0) && payResp.isSuccess()) {
                        //支付成功
                        Toast.makeText(WxPayLocalDemoActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                    }else {
                        //支付失败
                        Toast.makeText(WxPayLocalDemoActivity.this, "失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private String signResult = "";
    private Map payParams;
    private String payResultInfo = "";
    private PayResult payResp = null;
    private Button signButton;
    private Button payButton;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        setContentView(R.layout.activity_wx_pay_local_demo);

        signButton = findViewById(R.id.btnSign);
        payButton = findViewById(R.id.btnWeChatPay);
        msgText = findViewById(R.id.txtMsg);

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSignature();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithPrepayId();
            }
        });

        registerPayReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    /**
     * 显示提醒框
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                WxPayLocalDemoActivity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.config,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Confirming the dialog closes the whole activity, not only the dialog.
                        finish();
                    }
                });
        builder.create().show();
    }

    private String buildUnifiedOrderXml(){
        String outTradeNo;
        String body;
        String totalFee;
        String tradeType;
        String spbillCreateIp;

        String mAppId = "YOUR_WECHAT_APP_ID";

        //商户号
        String mMchId = "YOUR_MCH_ID";

        // A fresh nonce and a fresh out_trade_no are made on each call, so every press of the sign
        // button produces a distinct order.
        String nonceStr = WxPayHelper.createNonceStr();
        String notifyUrl = "http://pay.example/MobileURL/es_wechat_app_notify.aspx";
        // WeChat Pay counts total_fee in fen, the smallest currency unit, so this order is for one
        // fen.
        totalFee = "1";
        body = "示例平台服务费";
        tradeType = "APP";
        outTradeNo = WxPayHelper.createOutTradeNo();
        spbillCreateIp = ActivityHelper.getIpAddress(WxPayLocalDemoActivity.this);
        try {
            // Fields are added in ascending key order, appid through trade_type, which is the
            // sorted key order the WeChat Pay signature scheme uses.
            List<TikuParser> unifiedOrders = new LinkedList<TikuParser>();
            unifiedOrders.add(new TikuParser("appid", mAppId));
            unifiedOrders.add(new TikuParser("body", body));
            unifiedOrders.add(new TikuParser("mch_id", mMchId));
            unifiedOrders.add(new TikuParser("nonce_str", nonceStr));
            unifiedOrders.add(new TikuParser("notify_url", notifyUrl));
            unifiedOrders.add(new TikuParser("out_trade_no", outTradeNo));
            unifiedOrders.add(new TikuParser("spbill_create_ip",
                    spbillCreateIp));
            unifiedOrders.add(new TikuParser("total_fee", totalFee));
            unifiedOrders.add(new TikuParser("trade_type", tradeType));

            // The signature is computed over the nine fields before "sign" itself is appended, so
            // sign is never part of its own input.
            String sign = WxPayHelper.createSign(unifiedOrders);
            unifiedOrders.add(new TikuParser("sign", sign));
            String xmlstring = WxPayHelper.toXml(unifiedOrders);
            return xmlstring;
        } catch (Exception e) {
            // Any failure while signing or building the XML yields null instead of an exception,
            // and requestSignature passes that value on to HttpClient.post.
            return null;
        }
    }

    /**
     * 获取签名
     */
    private void requestSignature(){
        String signXml = buildUnifiedOrderXml();
        HttpClient.post(signXml, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String error) {
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onSuccess(String result) {
                // The field is written before the message is sent so that handler case 10 reads
                // the new reply.
                signResult = result;
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * 调起app的预支付功能
     */
    private void payWithPrepayId() {
        // Does nothing until a sign reply has been parsed into payParams.
        if (payParams == null) return;
        String prepayId = (String) payParams.get("prepay_id");
        WxPayHelper wxPayHelper = new WxPayHelper();
        // Only code 1 goes on to send the pay request. Any other code is turned into text by
        // getErrorMessage and shown in a dialog that ends the activity when confirmed.
        int errorCode = wxPayHelper.checkPayEnv();
        if (errorCode == 1) {
            wxPayHelper.sendPayRequest(prepayId);
        } else {
            showDialog(wxPayHelper.getErrorMessage(errorCode));
        }
    }

    /**
     * 注册支付结果广播接收器
     */
    private void registerPayReceiver(){
        payResultReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context,Intent intent){
                // Reacts only to the action the filter below registers; extras are read from the
                // same intent.
                if(intent.getAction().equals("com.es.broadcast.mm.pay.callbak")){
                    // -99999 is the fallback when the sender left out respType or errCode.
                    int respType = intent.getExtras().getInt("respType",-99999);
                    int errCode = intent.getExtras().getInt("errCode",-99999);
                    String errStr = intent.getExtras().getString("errStr");
                    String openId = intent.getExtras().getString("openId");
                    String transaction = intent.getExtras().getString("transaction");
                    boolean isSuccess = intent.getExtras().getBoolean("isSuccess");

                    String strMessage = "respType:"+respType+"\n\r";
                    strMessage+="errCode:"+errCode+"\n\r";
                    strMessage+="errStr:"+errStr+"\n\r";
                    strMessage+="openId:"+openId+"\n\r";
                    strMessage+="transaction:"+transaction+"\n\r";

                    // Both result fields are set before message 12 is posted, so the handler sees
                    // this broadcast's values.
                    payResultInfo = strMessage;

                    payResp = new PayResult();

                    payResp.setRespType(respType);
                    payResp.setErrCode(errCode);
                    payResp.setErrStr(errStr);
                    payResp.setOpenId(openId);
                    payResp.setTransaction(transaction);
                    payResp.setSuccess(isSuccess);

                    handler.sendEmptyMessage(12);
                }
            }
        };

        //intent-filter
        IntentFilter filter = new IntentFilter("com.es.broadcast.mm.pay.callbak");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, payResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
