/*
 * Lists the career tests from the server and opens the matching quiz for the one tapped. initData
 * fetches the list in an AsyncTask and fills two parallel lists: dataList for the entities and
 * names for the adapter. A tap maps the entry's load rule code to one of four quiz screens.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.CareerPlanEntity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.lifeplan.CareerTestResListActivity;
import com.es.es_edu.ui.me.lifeplan.LoadHldCQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadHldSQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadMBTICQtActivity;
import com.es.es_edu.ui.me.lifeplan.LoadMBTISQtActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生涯规划: the career tests (getTestTitleList on MyZone/CareerPlan.ashx). A test opens the quiz
 * its loadRuleCode names (HLD_C Holland with self-rating tables, HLD_S Holland yes/no, MBTI_C MBTI
 * scales, MBTI_S MBTI two options) with extras titleId and code; "我的测试结果" lists my results.
 */
public class LifePlanActivity extends Activity {

	private GetUserInfo userInfo;
	/**
	 * dataList and names share indices, so the list position picks the entity behind a row.
	 */
	private final List<CareerPlanEntity> dataList = new ArrayList<CareerPlanEntity>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_plan);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnResult = (Button) findViewById(R.id.btnResult);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTest(dataList.get(position));
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LifePlanActivity.this, CareerTestResListActivity.class));
			}
		});
		initData();
	}

	private void openTest(CareerPlanEntity temp) {
		// A null code becomes "" so the equals chain can run. Any code other than the four shows
		// 暂不支持该测试！ and opens nothing.
		String rule = temp.getLoadRuleCode() == null ? "" : temp.getLoadRuleCode();
		Class<?> c;
		if (rule.equals("HLD_C")) {
			c = LoadHldCQtActivity.class;
		} else if (rule.equals("HLD_S")) {
			c = LoadHldSQtActivity.class;
		} else if (rule.equals("MBTI_C")) {
			c = LoadMBTICQtActivity.class;
		} else if (rule.equals("MBTI_S")) {
			c = LoadMBTISQtActivity.class;
		} else {
			Toast.makeText(this, "暂不支持该测试！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, c);
		// The quiz screen receives titleId and code; code was set from the JSON row at load time.
		intent.putExtra("titleId", temp.getTitleId());
		intent.putExtra("code", temp.getCode());
		startActivity(intent);
	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Any failure while building or posting the request leaves the result as "", which
				// onPostExecute reports as a server error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(LifePlanActivity.this));
					ClientKey.put("userId", userInfo.getId());
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyZone/CareerPlan.ashx";
					result = NetUtils.PostDataToServer(requestUrl, "getTestTitleList",
							ClientKey, "Children");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(LifePlanActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
					return;
				}
				// NONE_DATA leaves the list as it was.
				if (result.equals("NONE_DATA")) {
					Toast.makeText(LifePlanActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONArray array = new JSONObject(result).getJSONArray("children");
					// Both lists are cleared together before refilling, so a reload doesn't
					// duplicate rows and the indices stay matched.
					dataList.clear();
					names.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						// getString makes titleId, titleName, loadRuleCode and code required: a
						// row missing one throws into the catch, which ends the loop before
						// notifyDataSetChanged. The optString fields fall back to "".
						CareerPlanEntity temp = new CareerPlanEntity(o.getString("titleId"),
								o.getString("titleName"), o.optString("classifyId"),
								o.optString("classifyName"), o.optString("explan"),
								o.getString("loadRuleCode"), o.optString("resultRuleCode"),
								o.optString("remarks"));
						temp.setCode(o.getString("code"));
						dataList.add(temp);
						// A row shows the title, plus the explanation on a second line when there
						// is one: "MBTI" and "性格测试" give "MBTI\n性格测试".
						names.add(TextUtils.isEmpty(temp.getExplan()) ? temp.getTitleName()
								: temp.getTitleName() + "\n" + temp.getExplan());
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
