/*
 * Maps payment-related JSON responses into AliPayEntity lists. getPayStatus walks the payInfo
 * array and yields one entity per element. The other three methods read a single object under the
 * capitalised key Children and wrap it in a one-element list, so callers can treat both shapes as
 * lists. A missing key makes a JSONException stop the method.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.AliPayEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliPay_Service {
	public static List<AliPayEntity> getPayStatus(String json) throws Exception {

		JSONObject jsonobj = new JSONObject(json);

		List<AliPayEntity> list = new ArrayList<AliPayEntity>();

		JSONArray array = jsonobj.getJSONArray("payInfo");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);

			String payStatus = item.getString("payStatus");
			String isOpenPay = item.getString("isOpenPay");
			String expiringDate = item.getString("expiringDate");
			// Only the status, open flag and expiry date are carried; each element becomes a
			// three-string entity.
			list.add(new AliPayEntity(payStatus, isOpenPay, expiringDate));
		}

		return list;
	}

	public static List<AliPayEntity> getServerPayInfo(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);

		List<AliPayEntity> list = new ArrayList<AliPayEntity>();

		JSONObject item = jsonobj.getJSONObject("Children");

		String checkServerIP = item.getString("checkServerIP");
		String checkStatus = item.getString("checkStatus");
		String isOpenPay = item.getString("isOpenPay");
		String payStatus = item.getString("payStatus");
		String startDate = item.getString("startDate");
		// The response's endDate is passed in the expiring-date position, matching the field that
		// getPayStatus fills from expiringDate.
		String expiringDate = item.getString("endDate");
		list.add(new AliPayEntity(checkServerIP, checkStatus, isOpenPay,
				payStatus, startDate, expiringDate));

		return list;
	}

	public static List<AliPayEntity> getMemoIsPay(String json) throws Exception {

		JSONObject jsonobj = new JSONObject(json);

		List<AliPayEntity> list = new ArrayList<AliPayEntity>();

		JSONObject item = jsonobj.getJSONObject("Children");

		String isOpenPay = item.getString("isOpenPay");
		String memo = item.getString("memo");
		// When parsing succeeds, the returned list holds exactly one entity built from the open
		// flag and memo.
		list.add(new AliPayEntity(isOpenPay, memo));
		return list;
	}

	public static List<AliPayEntity> getAliPayInfo(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);

		List<AliPayEntity> list = new ArrayList<AliPayEntity>();

		JSONObject item = jsonobj.getJSONObject("Children");

		String notifyPage = item.getString("NotifyPayUrl");
		String partner = item.getString("Partner");
		String seller = item.getString("Seller");
		String rsaPrivate = item.getString("RsaPrivate");
		String rsaPublic = item.getString("getRsaPublic");

		list.add(new AliPayEntity(notifyPage, partner, seller, rsaPrivate,
				rsaPublic));

		return list;
	}

}
