package com.es.es_edu.tools.pay;

import android.text.TextUtils;

/**
 * 支付宝返回的支付结果，格式为 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	/**
	 * 结果码，9000 为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
