/*
 * Bundles the details of one purchase order into a mutable record: identifiers, buyer, product,
 * price, site code, creation time, trade status and a new start and end date. All thirteen values
 * are strings, set together by the constructor or one at a time through the setters, with no
 * parsing or validation anywhere.
 */
package com.es.es_edu.entity;

public class OrderEntity {
	//订单号
	private String orderID;
	//外部订单号
	private String tradeNo;
	//购买者ID 邮箱或者手机
	private String buyerLoginId;
	//商品ID
	private String productID;
	private String productName;
	private String productDescript;
	//订单总额
	private String orderTotalPrice;
	private String orderTypeId;
	//课程学校标识
	private String siteCode;
	/**
	 * Creation time is kept as text; nothing here parses or compares it, so its format is whatever
	 * the caller supplies.
	 */
	private String gmtCreateDate;
	/**
	 * Trade status is free text; this class enforces no set of allowed values.
	 */
	private String tradeStatus;
	/**
	 * The new start and end dates are independent strings; nothing checks that the start comes
	 * before the end.
	 */
	private String newStartDate;
	private String newEndDate;
	/**
	 * Arguments map one-to-one onto the fields in declaration order; because all thirteen
	 * parameters are String, swapping two of them still compiles and quietly stores values in the
	 * wrong fields.
	 */
	public OrderEntity(String orderID, String tradeNo, String buyerLoginId,
			String productID, String productName, String productDescript,
			String orderTotalPrice, String orderTypeId, String siteCode,
			String gmtCreateDate, String tradeStatus, String newStartDate,
			String newEndDate) {
		super();
		this.orderID = orderID;
		this.tradeNo = tradeNo;
		this.buyerLoginId = buyerLoginId;
		this.productID = productID;
		this.productName = productName;
		this.productDescript = productDescript;
		this.orderTotalPrice = orderTotalPrice;
		this.orderTypeId = orderTypeId;
		this.siteCode = siteCode;
		this.gmtCreateDate = gmtCreateDate;
		this.tradeStatus = tradeStatus;
		this.newStartDate = newStartDate;
		this.newEndDate = newEndDate;
	}
	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public String getBuyerLoginId() {
		return buyerLoginId;
	}
	public void setBuyerLoginId(String buyerLoginId) {
		this.buyerLoginId = buyerLoginId;
	}
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductDescript() {
		return productDescript;
	}
	public void setProductDescript(String productDescript) {
		this.productDescript = productDescript;
	}
	public String getOrderTotalPrice() {
		return orderTotalPrice;
	}
	/**
	 * Any string is accepted here, including non-numeric text, so callers that do arithmetic on
	 * the total must parse it themselves.
	 */
	public void setOrderTotalPrice(String orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}
	public String getOrderTypeId() {
		return orderTypeId;
	}
	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	public String getGmtCreateDate() {
		return gmtCreateDate;
	}
	public void setGmtCreateDate(String gmtCreateDate) {
		this.gmtCreateDate = gmtCreateDate;
	}
	public String getTradeStatus() {
		return tradeStatus;
	}
	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	public String getNewStartDate() {
		return newStartDate;
	}
	public void setNewStartDate(String newStartDate) {
		this.newStartDate = newStartDate;
	}
	public String getNewEndDate() {
		return newEndDate;
	}
	public void setNewEndDate(String newEndDate) {
		this.newEndDate = newEndDate;
	}

}
