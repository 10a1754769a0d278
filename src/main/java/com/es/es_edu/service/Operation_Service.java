/*
 * Parses an operation reply from its "status" array into OperationResultEntity pairs of state and
 * operation name.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.OperationResultEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Operation_Service {
	/**
	 * Each "status" entry gives one result, in order, with both values kept as strings. An empty
	 * array returns an empty list, while a missing key throws JSONException.
	 */
	public static  List<OperationResultEntity> getOperationResult(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<OperationResultEntity> operationResult = new ArrayList<OperationResultEntity>();
		JSONArray array = jsonobj.getJSONArray("status");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String operationStates = item.getString("operationStates");
			String witchOperation = item.getString("witchOperation");
			operationResult.add(new OperationResultEntity(operationStates, witchOperation));
		}
		return operationResult;
	}
}
