package wxpay;

import android.content.Context;

import com.es.es_edu.tools.MD5Tools;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import a3.TikuParser;

/**
 * WeChat APP pay with the order signed on the phone: nonce, order number, MD5 sign and XML of the
 * unified order, and the pay request handed to the WeChat app through the OpenSDK. The merchant's
 * app id, merchant number and API key are placeholders, like the order's.
 */
public class WxPayHelper {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String MCH_ID = "YOUR_MCH_ID";
	private static final String API_KEY = "YOUR_API_KEY";

	/** checkPayEnv: WeChat can pay. */
	private static final int PAY_ENV_OK = 1;
	/** checkPayEnv: the WeChat app is not installed. */
	private static final int PAY_ENV_NO_WECHAT = 2;
	/** checkPayEnv: the installed WeChat is too old to pay. */
	private static final int PAY_ENV_UNSUPPORTED = 3;

	private final IWXAPI wxApi;

	public WxPayHelper() {
		wxApi = WXAPIFactory.createWXAPI(appContext(), APP_ID);
	}

	/**
	 * This helper is built without a Context: the app's Application, which the OpenSDK and the
	 * settings need.
	 */
	static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int checkPayEnv() {
		if (!wxApi.isWXAppInstalled()) {
			return PAY_ENV_NO_WECHAT;
		}
		if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
			return PAY_ENV_UNSUPPORTED;
		}
		return PAY_ENV_OK;
	}

	public String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case PAY_ENV_NO_WECHAT:
				return "未安装微信，无法使用微信支付";
			case PAY_ENV_UNSUPPORTED:
				return "当前微信版本不支持支付，请升级微信";
			default:
				return "微信支付不可用";
		}
	}

	/**
	 * Hands the prepay order to the WeChat app; its answer comes back through WXPayEntryActivity.
	 */
	public void sendPayRequest(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = createNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		List<TikuParser> signParams = new LinkedList<TikuParser>();
		signParams.add(new TikuParser("appid", req.appId));
		signParams.add(new TikuParser("noncestr", req.nonceStr));
		signParams.add(new TikuParser("package", req.packageValue));
		signParams.add(new TikuParser("partnerid", req.partnerId));
		signParams.add(new TikuParser("prepayid", req.prepayId));
		signParams.add(new TikuParser("timestamp", req.timeStamp));
		req.sign = createSign(signParams);

		wxApi.registerApp(APP_ID);
		wxApi.sendReq(req);
	}

	/** 32 random hex digits. */
	public static String createNonceStr() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The time to the second and four random digits, e.g. 202612152130050421. */
	public static String createOutTradeNo() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return time + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
	}

	/**
	 * WeChat's MD5 sign: the parameters, already in name order, as name=value joined by "&",
	 * then "&key=" and the API key, MD5 in upper case.
	 */
	public static String createSign(List<TikuParser> params) {
		StringBuilder sb = new StringBuilder();
		for (TikuParser param : params) {
			sb.append(param.getName()).append('=').append(param.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return MD5Tools.MD5(sb.toString()).toUpperCase(Locale.ROOT);
	}

	/** The parameters as <xml><name>value</name>...</xml>. */
	public static String toXml(List<TikuParser> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (TikuParser param : params) {
			sb.append('<').append(param.getName()).append('>')
					.append(param.getValue())
					.append("</").append(param.getName()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}
}
