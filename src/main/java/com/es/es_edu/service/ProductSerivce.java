/*
 * Parses product catalogue JSON into ProductEntity objects through two constructors: one for plan
 * offers from "setMeal" and one for products from "product". Both keep array order, keep prices
 * and dates as strings, and throw JSONException when an entry lacks a key.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ProductEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSerivce {
	/**
	 * Uses the seven-argument constructor; "Price" is not parsed as a number.
	 */
	public static List<ProductEntity> getSetMeal(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		List<ProductEntity> list= new ArrayList<ProductEntity>();
		JSONArray array = jsonobj.getJSONArray("setMeal");
		for(int i=0;i<array.length();i++){
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String unitName = item.getString("UnitName");
			String type = item.getString("Type");
			String typeName = item.getString("TypeName");
			String price = item.getString("Price");
			String addDate = item.getString("AddDate");
			list.add(new ProductEntity(id, name, unitName, type, typeName, price, addDate));
		}
		return list;
	}
	
	/**
	 * Uses the five-argument constructor, so plan fields such as unit name and price are not read
	 * from this array.
	 */
	public static List<ProductEntity> getProduct(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		List<ProductEntity> list= new ArrayList<ProductEntity>();
		JSONArray array = jsonobj.getJSONArray("product");
		for(int i=0;i<array.length();i++){
			JSONObject item = array.getJSONObject(i);
			String productId = item.getString("ID");
			String productName = item.getString("Name");
			String productDescript = item.getString("Descript");
			String productTypeId = item.getString("TypeId");
			String productAddDate = item.getString("AddDate");
			list.add(new ProductEntity(productId, productName, productDescript, productTypeId, productAddDate));
		}
		return list;
	}
}
