/*
 * Confirms and runs an Alipay purchase of one product whose details arrive as Intent extras. The
 * user picks the Alipay row and confirms a dialog. GetServerOrder then posts the user's keys on a
 * background task and hands the reply to the handler as VALIDATE_RESULT. The handler pulls out
 * out_trade_no, notify_url and sign, URL-encodes the sign inside the reply and calls pay, which
 * runs PayTask on its own thread and posts SDK_PAY_FLAG back. On status 9000, SubmitValidateOrder
 * reports the order to the host taken from notify_url, and its reply closes the screen; orderID,
 * validateServerIP and isOperating carry state between these steps.
 */
package com.es.es_edu.ui.onlinepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.pay.PayResult;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.DigitalUtils;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ConfigPayActivity extends Activity implements View.OnClickListener {
	// 与服务器端约定的验证码（需要同步到服务器端）
	private String enKeyCode = "123456";
	/**
	 * Set once from Intent extras in initUI. currentPayID and currentPayTag go to the server as
	 * typeID/typeName and later as setMealId/setMealName, and currentPrice goes as totalFee.
	 */
	private String currentPayID = "" ;
	private String currentPayTag = "" ;
	private String currentPrice = "";
	/**
	 * Set to true on a 9000 pay status and back to false when the order-save reply arrives; while
	 * it is true, onKeyDown consumes the back key instead of finishing.
	 */
	private boolean isOperating = false ;  //当前是否有操作事件
	private Button btnBack, btnConfigPay;
	/**
	 * Empty until the Alipay row is tapped, and while it is empty the confirm button opens
	 * nothing.
	 */
	private String payType = "" ; //付费类型
	private String otherPayQRCode = ""; 
	private String mStudentId = "" ;
	private TextView txtPrice, txtTotal, txtName;
	private LinearLayout ll_alipay, ll_otherPay;
	private RelativeLayout rl_validating; 
	private ImageView imgViewAliPay, imgViewOtherPay;
	private GetUserInfo userInfo = null;
	private static final String ALY_PAY = "ALY_PAY";
	private static final String OTHER_PAY = "OTHER_PAY";
	private static final int REQUEST_CODE = 100; //第三方支付请求码
	
	//定义本收据Activity发送探测请求的handler标识值	
	private static final int BEGIN_VALIDATE = 200;
	//定义本收据Activity从服务器收到响应的handler标识值	
	private static final int VALIDATE_RESULT = 300;
	private static final int GOTO_PAY = 999;
	/**
	 * Both codes are sent by SubmitValidateOrder and both end the activity; they differ only in
	 * the toast shown.
	 */
	private static final int UPDATE_SUCCESS = 22;
	private static final int UPDATE_FALSE = 33;
	private String productSubject = "";
	private String productDescript = "" ; 
	/**
	 * Filled from the signed-order reply in VALIDATE_RESULT and read later by SubmitValidateOrder,
	 * so that call depends on an earlier reply that passed the empty checks.
	 */
	private String validateServerIP = "" ; 
	private String orderID = "";
	private static final int SDK_PAY_FLAG = 11;
	/**
	 * Created during construction on the main thread, so it runs there; the AsyncTask results and
	 * the pay thread post here before any view is touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BEGIN_VALIDATE:
				rl_validating.setVisibility(View.VISIBLE);
				break;
			case VALIDATE_RESULT:
				rl_validating.setVisibility(View.GONE);
				// An empty reply, which GetServerOrder returns when the request throws, or the
				// literal "false" falls to the last else and shows the verification-failed toast.
				String result = msg.obj.toString().trim() ;
				Log.i("CCCC", "validateresult:" + result);
				
				//“服务器异常”不需要解析
				if (!TextUtils.isEmpty(result) && !result.equals("false")) {  //后台服务器无异常
					// 验证未知异常
					if (result.equals("OVERDUE_KEY")){
						Toast.makeText(ConfigPayActivity.this, "用户信息过期，请退出重新登录！", Toast.LENGTH_SHORT).show();
					} else if (result.equals("userInfoNotFull")) {
						Toast.makeText(ConfigPayActivity.this, "用户信息不完善，请与管理员联系完善用户信息！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							orderID = GetOrderID(result) ;
							validateServerIP = getServerIP(result);
							
							// Both values must be non-empty: the order id is sent back later, and
							// validateServerIP is the only target SubmitValidateOrder has.
							if (TextUtils.isEmpty(orderID) || TextUtils.isEmpty(validateServerIP)) {
								Toast.makeText(ConfigPayActivity.this, "服务器订单信息错误，请稍后再试！", Toast.LENGTH_SHORT).show();
								return ;
							}

							// 请求成功，解析服务器签名信息
							String sign = GetSignCode(result);
							// Example: a reply holding sign="a+b/c" gives sign a+b/c and enSign
							// a%2Bb%2Fc, so the quotes stay in the reply and only the value inside
							// them changes.
							String enSign = getEnUrl(sign) ;
							if(TextUtils.isEmpty(sign) || TextUtils.isEmpty(enSign)) {
								Toast.makeText(ConfigPayActivity.this, "参数错误，请稍后再试！", Toast.LENGTH_SHORT).show();
								return ;
							}
							
							// String.replace swaps every occurrence of the raw sign text, and the
							// rest of the order string reaches pay unchanged.
							result = result.replace(sign, enSign);
							pay(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else{ //后台服务出现异常
					Toast.makeText(ConfigPayActivity.this, "用户验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATE_SUCCESS:
				Toast.makeText(ConfigPayActivity.this, "数据更新成功！等待服务器数据同步，请稍后查看！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break ;
			case UPDATE_FALSE:
				Toast.makeText(ConfigPayActivity.this, "对不起更新失败！请及时与管理员联系处理！", Toast.LENGTH_LONG).show();
				finishThisActivity();
				break ;
			case SDK_PAY_FLAG: {
                Log.i("AAAA", msg.obj.toString());
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                	// Set before the save request starts, so a back press during that request
                	// cannot finish the screen with a success result.
                	isOperating = true ;
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(ConfigPayActivity.this, "支付成功，等待数据更新。。。", Toast.LENGTH_SHORT).show();
                    //将信息发送至服务器，告知数据更新
                    SubmitValidateOrder();  
                    
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 判断resultStatus 为非“9000”则代表可能支付失败 “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    Toast.makeText(ConfigPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(ConfigPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                }
                break;
            }
			default:
				break ;
			}
		}
	} ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_pay);
		ExitApplication.getInstance().addActivity(this) ;
		initUI() ;
	}
	
	private void initUI() {
		// student_id defaults to "" when absent and is sent later as mStudentId.
		SharedPreferences shareData = getSharedPreferences("sharedata", 0);
		mStudentId = shareData.getString("student_id", "") ;
		userInfo = new GetUserInfo(ConfigPayActivity.this);
		// All five extras must be supplied, because a missing one returns null and trim then
		// throws during onCreate.
		productSubject = getIntent().getStringExtra("productName").trim();
		productDescript = getIntent().getStringExtra("productDescript").trim();
		currentPayID = getIntent().getStringExtra("currentPayID").trim();
		currentPayTag = getIntent().getStringExtra("currentPayTag").trim();
		currentPrice = getIntent().getStringExtra("currentPrice").trim();
		rl_validating = (RelativeLayout)findViewById(R.id.rl_validating);
		txtName = (TextView)findViewById(R.id.txtName) ;
		txtPrice = (TextView)findViewById(R.id.txtPrice) ;
		txtTotal = (TextView)findViewById(R.id.txtTotal) ;
		
		btnBack = (Button)findViewById(R.id.btnBack) ;
		btnConfigPay = (Button)findViewById(R.id.btnConfigPay) ;
		
		ll_alipay = (LinearLayout)findViewById(R.id.ll_alipay) ;
		ll_otherPay = (LinearLayout)findViewById(R.id.ll_otherPay) ;
		imgViewAliPay = (ImageView)findViewById(R.id.imgViewAliPay) ;
		imgViewOtherPay = (ImageView)findViewById(R.id.imgViewOtherPay) ;

		btnBack.setOnClickListener(this);
		btnConfigPay.setOnClickListener(this);
		ll_alipay.setOnClickListener(this) ;
		ll_otherPay.setOnClickListener(this);
		
		rl_validating.setVisibility(View.GONE);
		txtName.setText(productSubject) ;
		txtPrice.setText(DigitalUtils.getDigit2Point(currentPrice) + " 元") ;
		txtTotal.setText(DigitalUtils.getDigit2Point(currentPrice) + " 元") ;
		// Grey until a pay type is chosen; tapping the Alipay row turns it orange.
		btnConfigPay.setBackgroundColor(Color.parseColor("#bbbbbb"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish() ;
			break;
		case R.id.btnConfigPay:
			// Only ALY_PAY leads to the confirm dialog; with no selection the tap does nothing.
			if (payType.equals(ALY_PAY)) {
				isCofigPayDialog() ;
			} else if (payType.equals(OTHER_PAY)) {
			}
			break;
		case R.id.ll_alipay:
			btnConfigPay.setBackgroundColor(Color.parseColor("#ffb000"));
			payType = ALY_PAY; 
			imgViewAliPay.setBackgroundResource(R.drawable.icon_checked) ;
			imgViewOtherPay.setBackgroundResource(R.drawable.icon_unchecked) ;
			break ;
		default:
			break;
		}
	}
	
	/**
	 * 确认弹框
	 */
	private void isCofigPayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_pay);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before the server request starts, and Cancel only
				// dismisses it.
				configPay() ; 
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 付款
	 */
	private void configPay() {
		GetServerOrder() ; //获取服务器签名信息
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode , Intent data) {
		// Only a reply to REQUEST_CODE with result code 200 and a "success" extra closes this
		// screen, which then passes its own success result up to its caller.
		if ( (requestCode == REQUEST_CODE) && resultCode == 200 ) {
			 String result = data.getExtras().getString("result");  
			 if (result.equals("success")) {
				 finishThisActivity() ;	 
			 }
		}

		super.onActivityResult(requestCode, resultCode, data);
	};
	
	/**
	 * 支付宝支付业务
	 * 
	 * @param payInfo
	 */
	private void pay(String payInfo) {
		final String EnSign = payInfo;
		Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfigPayActivity.this);
                // PayTask.pay blocks until the Alipay flow returns, which is why it runs on this
                // separate thread instead of the main one.
                String result = alipay.pay(EnSign , true);;

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string goes to the main thread, where SDK_PAY_FLAG parses its
                // status.
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}

	/**
	 * 将验证信息发送至服务器，获取签名订单
	 */
	private void GetServerOrder() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					// The request identifies the user by token and id and names the product by
					// currentPayID and currentPayTag. The handler expects either an &-joined order
					// string or one of the keywords OVERDUE_KEY, userInfoNotFull or false.
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ConfigPayActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("validateKey", "VALIDATE_KEY_PLACEHOLDER");
					ClientKey.put("encodeKey", "ENCODE_KEY_PLACEHOLDER");
					ClientKey.put("typeID", currentPayID);
					ClientKey.put("typeName", currentPayTag);
					String classifyName = "Children";
					String action = "GetSignOrder";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SysSetting/Check.ashx";

					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey , classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Returns "" when any step throws, which the handler treats as a failed check.
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("CCCC", "validate result:" + result);
				try {
					Message msg = handler.obtainMessage(VALIDATE_RESULT, result);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 显示支付宝SDK版本
	 */
	public void getSDKVersion() {
        // Shows the Alipay SDK version string as a short toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }
	
	private void SubmitValidateOrder() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ConfigPayActivity.this));
					ClientKey.put("userId", userInfo.getId());      
					ClientKey.put("orderId", orderID); //后台订单号
					ClientKey.put("serverIP", userInfo.getServerBaseURL());
					ClientKey.put("totalFee", currentPrice);
					ClientKey.put("setMealId", currentPayID);
					ClientKey.put("setMealName", currentPayTag);  //payName
					ClientKey.put("mStudentId", mStudentId);
					ClientKey.put("validateKey", enKeyCode);
					String classifyName = "Children";
					String action = "saveUserOrder";
					String requestUrl = validateServerIP + "/MobileURL/NotifyClient.ashx";

					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey , classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// isOperating is cleared before the check so the back key works again. Any
					// reply other than exactly "success", including "" after an exception, counts
					// as failure.
					isOperating = false ;
					if (result.equals("success")) {
						handler.sendEmptyMessage(UPDATE_SUCCESS); 
					} else {
						handler.sendEmptyMessage(UPDATE_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 获取后台订单号
	 * @param res
	 * @return
	 */
	public static String GetOrderID(String res) {
		 // Splits the reply on & and returns the first out_trade_no= field with every double quote
		 // removed. For example, a&out_trade_no="A1"&b gives A1. A reply with no & or no such
		 // field gives "".
		 String orderID = "" ;
	    if(res.indexOf("&")!=-1){    
	       String[] s = res.split("&");    
	       for(int i=0;i<s.length;i++){    
	           System.out.println(s[i]);  
	           if (s[i].startsWith("out_trade_no=")) {
				  orderID = s[i].replace("\"", "").replace("out_trade_no=", "");
				  break  ;
	           }
	       }       
	    } ;
	    return orderID;
	 }
	
	/**
	 * 获取服务器地址
	 * @param res
	 * @return
	 */
	public static String getServerIP(String res) {
		 String orderID = "" ;
		 String ip = "" ;
	    if(res.indexOf("&")!=-1){    
	       String[] s = res.split("&");    
	       for(int i=0;i<s.length;i++){    
	           System.out.println(s[i]);  
	           if (s[i].startsWith("notify_url=")) {
				  orderID = s[i].replace("\"", "").replace("notify_url=", "");
				  break  ;
	           }
	       }       
	    } ;
	    //获取IP
	    if (!orderID.equals("") && orderID != null && orderID.indexOf("/") != -1) {
	    	String[] s = orderID.split("/");    
		    if(s.length > 2) { 
		    	ip = s[2];				
		    } ;
	    }
	    if(ip != null && !ip.equals("")) {
	    	 ip = "http://" + ip ;
	    }
	   
	    return ip;
	 }
	
	/**
	 * Percent-encodes the text as UTF-8 form data, so + becomes %2B, / becomes %2F and a space
	 * becomes +. It returns "" only if the UTF-8 charset were unsupported.
	 */
	public static String getEnUrl(String payInfo) {
		String enCode = "" ;
		try {
			enCode = URLEncoder.encode(payInfo,"UTF-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return enCode;
	}
	
	/**
	 * 获取后台签名信息
	 * @param res
	 * @return
	 */
	public static String GetSignCode(String res) {
		 // Uses the same scan as GetOrderID, but for the sign= field. Matching is done on the
		 // prefix, so any = padding inside the value is kept.
		 String orderID = "" ;
	    if(res.indexOf("&")!=-1){    
	       String[] s = res.split("&");    
	       for(int i=0;i<s.length;i++){    
	           System.out.println(s[i]);  
	           if (s[i].startsWith("sign=")) {
				  orderID = s[i].replace("\"", "").replace("sign=", "");
				  break  ;
	           }
	       }       
	    } ;
	    return orderID;
	 }
	
	private void finishThisActivity() {
		// Every caller gets result code 200 with result=success, including the UPDATE_FALSE path
		// and the back key.
		Intent intent=new Intent();
		intent.putExtra("result","success");
	  	setResult(200, intent);
		finish() ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A first back press finishes with the success result unless a save is in progress.
		// Repeated back events are consumed, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isOperating ) 
				finishThisActivity();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
