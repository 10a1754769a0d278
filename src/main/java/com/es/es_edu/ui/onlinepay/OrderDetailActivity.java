/*
 * Shows one order's details. Each value is read as a string extra from the launching Intent and
 * written into its text view, and only the pay type and status are mapped to display text.
 */
package com.es.es_edu.ui.onlinepay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.es.es_edu.tools.pay.TradeStatus;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.DigitalUtils;
import com.es.es_edu.utils.ExitApplication;

/**
 * 订单详情
 */
public class OrderDetailActivity extends Activity {

	private String status, payType, userName, loginName, name, order, payTime, price, startTime, endTime;
	private TextView txtUserName, txtPayTime, txtName, txtOrder, txtPayType, txtPrice, txtStartTime, txtEndTime, txtStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_order_detail);
		ExitApplication.getInstance().addActivity(this) ;
		name = getIntent().getStringExtra("productName");
		price = getIntent().getStringExtra("price");
		order = getIntent().getStringExtra("orderId");
		status = getIntent().getStringExtra("tradeStatus");
		payType = getIntent().getStringExtra("payType");
		userName = getIntent().getStringExtra("userName");
		payTime = getIntent().getStringExtra("payTime");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		loginName = getIntent().getStringExtra("loginName");

		txtName = (TextView)findViewById(R.id.txtName);
		txtPrice = (TextView)findViewById(R.id.txtPrice);
		txtOrder = (TextView)findViewById(R.id.txtOrder);
		txtStatus = (TextView)findViewById(R.id.txtStatus);
		txtPayType = (TextView)findViewById(R.id.txtPayType);
		txtUserName = (TextView)findViewById(R.id.txtUserName);
		txtPayTime = (TextView)findViewById(R.id.txtPayTime);
		txtStartTime = (TextView)findViewById(R.id.txtStartTime);
		txtEndTime = (TextView)findViewById(R.id.txtEndTime);

		// The payType extra must be present, because equals on null throws. The value "cash" shows
		// as cash payment, and any other value shows as Alipay payment.
		if (payType.equals("cash")) {
			payType = "现金支付" ;
		} else {
			payType = "支付宝支付" ;
		}
		txtName.setText(name);
		// The price is formatted by DigitalUtils and shown with a leading minus sign.
		txtPrice.setText("-" + DigitalUtils.getDigit2Point(price)) ;
		txtOrder.setText(order);
		// The raw trade status code is turned into display text by TradeStatus.getCNStatus.
		txtStatus.setText(TradeStatus.getCNStatus(status));
		txtPayType.setText(payType);
		// Example: userName U and loginName u1 are shown as "U ( u1 )".
		txtUserName.setText(userName + " ( " + loginName + " )");
		txtPayTime.setText(payTime);
		txtStartTime.setText(startTime);
		txtEndTime.setText(endTime);
		
		
	}
}
