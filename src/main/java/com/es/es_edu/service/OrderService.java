/*
 * Maps the "OrderInfo" array of an order reply to OrderEntity objects, one per order in array
 * order. A missing key in any entry throws JSONException, and no partial list is returned.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.OrderEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderService {
	public static List<OrderEntity> getOrderList(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		List<OrderEntity> list= new ArrayList<OrderEntity>();
		JSONArray array = jsonobj.getJSONArray("OrderInfo");
		for(int i=0;i<array.length();i++){
			JSONObject item = array.getJSONObject(i);
			String orderID = item.getString("OrderID");
			String tradeNo = item.getString("TradeNo");
			String productID = item.getString("ProductID");
			String productName = item.getString("ProductName");
			String productDescript = item.getString("ProductDescript");
			String orderTotalPrice = item.getString("OrderTotalPrice");
			String orderTypeId = item.getString("OrderTypeId");
			String siteCode = item.getString("SiteCode");
			String gmtCreateDate = item.getString("GmtCreateDate");
			String tradeStatus = item.getString("TradeStatus");
			String newStartDate = item.getString("NewStartDate");
			String newEndDate = item.getString("NewEndDate");
			// The thirteen arguments are positional, and the third is always the empty string, so
			// a new field must follow the order of the entity's constructor. Prices and dates stay
			// as the server's strings, unparsed.
			list.add(new OrderEntity(orderID, tradeNo, "", productID, productName, productDescript, 
					orderTotalPrice, orderTypeId, siteCode, gmtCreateDate, tradeStatus, newStartDate, newEndDate));
		}
		return list;
	}
}
