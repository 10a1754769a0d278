/*
 * Payment settings stored as plain strings and filled through one of four constructors, each
 * setting a different subset of fields and leaving the rest null. The constructors cover, in turn:
 * pay status with open flag and deadline; notify page, partner, seller and two RSA key strings;
 * open flag with a note; and check-server address and status with a start and end date. Setters
 * can fill any field afterwards; nothing is validated.
 */
package com.es.es_edu.entity;

public class AliPayEntity {
	private String payStatus;//缴费状态
	private String isOpenPay;//是否开启缴费功能
	private String expiringDate;//缴费截止日期
	
	private String checkServerIP;
	private String checkStatus;//校检状态
	private String startDate;//开启日期
	
	
	private String memo;//说明
	
	/**
	 * Three-string form: sets pay status, open flag and expiry date only.
	 */
	public AliPayEntity(String payStatus, String isOpenPay, String expiringDate) {
		this.payStatus = payStatus;
		this.isOpenPay = isOpenPay;
		this.expiringDate = expiringDate;
	}
	
	/**
	 * These fields are declared between constructors but belong to the same object; only the
	 * five-argument constructor assigns them.
	 */
	private String notifyPage;//回调页面
	private String partner;//合作者身份ID
	private String seller;//收款支付宝账号
	private String rsaPrivate;//RSA私钥
	private String rsaPublic;//支付宝RSA公钥，用于验签
	
	/**
	 * Stores the notify page, partner, seller and both key strings exactly as passed; nothing is
	 * parsed or checked here.
	 */
	public AliPayEntity(String notifyPage, String partner, String seller,String rsaPrivate, String rsaPublic) {
		this.notifyPage = notifyPage;
		this.partner = partner;
		this.seller = seller;
		this.rsaPrivate = rsaPrivate;
		this.rsaPublic = rsaPublic;
	}

	/**
	 * Two-string form; its first argument is isOpenPay, whereas the three-string form starts with
	 * payStatus, so the argument count alone decides which fields are set.
	 */
	public AliPayEntity(String isOpenPay,String memo) {
		this.isOpenPay = isOpenPay;
		this.memo = memo;
	}
	
	/**
	 * Six-string form; here isOpenPay comes before payStatus, the reverse of the three-string
	 * form.
	 */
	public AliPayEntity(String checkServerIP, String checkStatus,String isOpenPay, String payStatus, String startDate,String expiringDate) {
		this.checkServerIP = checkServerIP;
		this.checkStatus = checkStatus;
		this.isOpenPay = isOpenPay;
		this.payStatus = payStatus;
		this.startDate = startDate;
		this.expiringDate = expiringDate;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getIsOpenPay() {
		return isOpenPay;
	}

	public void setIsOpenPay(String isOpenPay) {
		this.isOpenPay = isOpenPay;
	}

	public String getExpiringDate() {
		return expiringDate;
	}

	public void setExpiringDate(String expiringDate) {
		this.expiringDate = expiringDate;
	}

	public String getCheckServerIP() {
		return checkServerIP;
	}

	public void setCheckServerIP(String checkServerIP) {
		this.checkServerIP = checkServerIP;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getMemo() {
		return memo;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getNotifyPage() {
		return notifyPage;
	}

	public void setNotifyPage(String notifyPage) {
		this.notifyPage = notifyPage;
	}
	
	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getRsaPrivate() {
		return rsaPrivate;
	}

	public void setRsaPrivate(String rsaPrivate) {
		this.rsaPrivate = rsaPrivate;
	}
	
	public String getRsaPublic() {
		return rsaPublic;
	}

	public void setRsaPublic(String rsaPublic) {
		this.rsaPublic = rsaPublic;
	}
}
