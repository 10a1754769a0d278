/*
 * Carries a WeChat pay response's fields. Only errCode and success can be read back, so callers
 * decide the outcome from those two.
 */
package wxpay;

/**
 * A WeChat pay response as WXPayEntryActivity passes it on.
 */
public class PayResult {

	private int respType;
	private int errCode;
	private String errStr;
	private String openId;
	private String transaction;
	private boolean success;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setRespType(int respType) {
		this.respType = respType;
	}

	public void setErrStr(String errStr) {
		this.errStr = errStr;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * success is set on its own, and nothing here derives it from errCode.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
