/*
 * Maps the four trade status codes to Chinese display text; any other code is returned unchanged.
 */
package com.es.es_edu.tools.pay;

/**
 * 交易状态类
 * 
 */
public class TradeStatus {
	public static String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
	public static String TRADE_CLOSED = "TRADE_CLOSED";
	public static String TRADE_SUCCESS = "TRADE_SUCCESS";
	public static String TRADE_FINISHED = "TRADE_FINISHED";

	public static String getCNStatus(String status) {

		// Each comparison calls equals on the argument, so status must not be null.
		if (status.equals(WAIT_BUYER_PAY))
			status = "等待付款";
		else if (status.equals(TRADE_CLOSED))
			status = "交易关闭";
		else if (status.equals(TRADE_SUCCESS))
			status = "交易成功";
		else if (status.equals(TRADE_FINISHED))
			status = "交易结束";

		return status;
	}
}
