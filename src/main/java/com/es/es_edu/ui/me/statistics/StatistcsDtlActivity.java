/*
 * Loads login records for the user whose id arrives in the "user_id" extra and shows them, ten per
 * page, in a pull-to-refresh list. initData fetches the first page, a footer pull appends the next
 * page, and a header pull asks for records newer than the top row and puts them at the head of the
 * list. All three requests go through getServerData, which reads the shared fields firstRecTime,
 * loadCount and selectUserId at call time. Each result is turned into a code and posted to
 * handler, which shows a toast. Tapping a row opens StatistcsPsnInfoActivity with that row's
 * fields.
 */
package com.es.es_edu.ui.me.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.StatistcsDtlAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.service.StatisticsSerivce;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 在线统计
 *
 */
public class StatistcsDtlActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener
{

	private Button btnBack;// 返回
	private ListView listView;// 内容
	private PullToRefreshView pull_refresh_view;

	/**
	 * These are the message codes handler switches on; the pull tasks also post 0 when a page
	 * arrived normally, and no case matches 0, so nothing is shown.
	 */
	private static final int SERVER_ERROR = 10;// 服务器错误
	private static final int NONE_DATA = 11;// 无数据
	private static final int NO_MORE_DATA = 12;// 没有更多数据
	private static final int NO_NEW_DATA = 13;// 没有更新的数据

	/**
	 * Only handler sets this, on NO_MORE_DATA; once it is true, footer pulls stop raising
	 * loadCount, so later pulls ask for the same last page again.
	 */
	private boolean loadAllDatafinish = false;// 是否加载完所有的服务器数据
	/**
	 * Empty until a header pull copies the top row's first-login date here; after that every
	 * request sends it, footer pulls included.
	 */
	private String firstRecTime = "";// 第一条显示记录的创建时间或结束时间
	/**
	 * Sent with pageSize 10 as the page index: the initial load sends 0, the first footer pull 1,
	 * the second 2.
	 */
	private int loadCount = 0;// 加载的次数
	private String selectUserId = "";// 点击的用户编号

	private List<StatisticsEntity> list = null;
	private StatistcsDtlAdapter adapter = null;// 写入数据的适配器
	private GetUserInfo userInfo = null;

	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistcs_dtl);
		ExitApplication.getInstance().addActivity(this);

		initUI();
		initData();
	}

	/**
	 * @Description: 初始化控件
	 */
	private void initUI()
	{
		selectUserId = getIntent().getStringExtra("user_id");

		userInfo = new GetUserInfo(this);
		list = new ArrayList<StatisticsEntity>();
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

		// 返回
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter holds the list of StatisticsEntity, so the item at the tapped
				// position can be cast directly.
				StatisticsEntity temp = (StatisticsEntity) parent.getItemAtPosition(position);
				String name = temp.getUserName();
				String loginTime = temp.getFirstLoginDate();
				String lastTime = temp.getNewestLoginDate();
				String onLineTime = temp.getOnLineTime();
				String device = temp.getOs();
				String ip = temp.getIp();

				// The extra keys here must match the ones StatistcsPsnInfoActivity reads.
				intent = new Intent(StatistcsDtlActivity.this, StatistcsPsnInfoActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("login_time", loginTime);
				intent.putExtra("last_time", lastTime);
				intent.putExtra("online_time", onLineTime);
				intent.putExtra("device", device);
				intent.putExtra("ip", ip);
				startActivity(intent);
			}
		});

		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);
	}

	/**
	 * @param isLoadnewData 是否加载新的数据
	 * @return String
	 * @Description: 从服务器获取在线统计信息
	 */
	private String getServerData(String isLoadnewData)
	{
		// Stays empty if building or posting the request throws; every caller treats an empty
		// reply as a server error.
		String result = "";

		try
		{
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(StatistcsDtlActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("selectUserId", selectUserId);
			ClientKey.put("isLoadNewData", isLoadnewData);
			ClientKey.put("firstRecordDate", firstRecTime);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);

			String classifyName = "Children";
			String action = "UserLoginRecord";
			String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";

			// This does network I/O, so it is only called from doInBackground.
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * @Description: 初始化数据
	 */
	private void initData()
	{
		new AsyncTask<String, Integer, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{
				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					// The only adapter is built here, before the reply is read,
					// so the pull handlers can append and call notifyDataSetChanged.
					adapter = new StatistcsDtlAdapter(StatistcsDtlActivity.this, list);
					listView.setAdapter(adapter);

					if (TextUtils.isEmpty(result))// 服务器错误
					{
						handler.sendEmptyMessage(SERVER_ERROR);
					}
					else
					{
						// If parsing throws, the catch below reads the reply instead; the initial
						// load never touches loadCount.
						list.addAll(StatisticsSerivce.getLoginRecList(result));
						adapter.notifyDataSetChanged();

						if (list.size() <= 0)// 无数据
						{
							handler.sendEmptyMessage(NONE_DATA);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A reply that is the literal "NONE_DATA" fails to parse and lands here, so it
					// shows "no records"; any other unparsable reply shows a server error.
					handler.sendEmptyMessage("NONE_DATA".equals(result) ? NONE_DATA : SERVER_ERROR);
				}
			}

		}.execute();
	}

	/**
	 * Created on the main thread, so the toasts and the loadAllDatafinish flag are handled there
	 * even though codes come from task callbacks.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SERVER_ERROR:// 服务器错误
				Toast.makeText(StatistcsDtlActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;

			case NONE_DATA:// 无数据
				Toast.makeText(StatistcsDtlActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
				break;

			case NO_MORE_DATA:// 没有更多数据
				loadAllDatafinish = true;
				Toast.makeText(StatistcsDtlActivity.this, "没有更多的数据了!", Toast.LENGTH_SHORT).show();
				break;

			case NO_NEW_DATA:// 没有更新的数据
				Toast.makeText(StatistcsDtlActivity.this, "没有更新的数据了!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		new AsyncTask<Void, Void, String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				// The page index is raised before the request so the next page is asked for;
				// onPostExecute lowers it again if the request fails.
				if (!loadAllDatafinish)// 判断是否加载完所有的数据
				{
					loadCount++;
				}

				String result = "";
				try
				{
					result = getServerData("false");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				List<StatisticsEntity> virtualData = new ArrayList<StatisticsEntity>();

				int resultState = 0;
				if (TextUtils.isEmpty(result))// 服务器错误
				{
					// Rolling back means a retry asks for the same page: loadCount 2 goes to 3 for
					// the request, the reply is empty, and it drops back to 2.
					resultState = SERVER_ERROR;
					if (!loadAllDatafinish)
					{
						loadCount--;
					}
				}
				else if (result.equals("NONE_DATA"))// 无数据
				{
					// The server's "NONE_DATA" reply marks the end of the pages, the same as an
					// empty parsed page below.
					resultState = NO_MORE_DATA;
				}
				else
				{
					try
					{
						virtualData = StatisticsSerivce.getLoginRecList(result); // 获取数据
						list.addAll(virtualData);
						if (virtualData.size() <= 0)// 没有更多数据
						{
							resultState = NO_MORE_DATA;
						}

						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						resultState = SERVER_ERROR;
						if (!loadAllDatafinish)
						{
							loadCount--;
						}
					}
				}

				// The footer spinner is closed on every path, success or failure, before the code
				// is posted.
				pull_refresh_view.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		new AsyncTask<Void, Void, String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				String result = "";
				try
				{
					// With an empty list, firstRecTime keeps its last value, which is empty before
					// any header pull.
					if (list.size() > 0)
					{
						firstRecTime = list.get(0).getFirstLoginDate();// 获取第一条加载好的数据的创建时间或结束时间
					}
					result = getServerData("true");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				List<StatisticsEntity> virtualData = new ArrayList<StatisticsEntity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result))// 服务器错误
				{
					resultState = SERVER_ERROR;
				}
				else if (result.equals("NONE_DATA"))// 没有更新的数据了
				{
					resultState = NO_NEW_DATA;
				}
				else
				{
					try
					{
						virtualData = StatisticsSerivce.getLoginRecList(result);// 获取数据
						// Newer records are inserted at index 0 so they appear above the rows
						// already shown.
						list.addAll(0, virtualData);
						if (virtualData.size() <= 0)// 没有更新的数据了
						{
							resultState = NO_NEW_DATA;
						}

						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						// A parse failure here leaves resultState at 0, so no toast is shown, and
						// loadCount is not touched.
						e.printStackTrace();
					}
				}

				pull_refresh_view.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();
	}
}
