/*
 * Shows a pull-to-refresh list that can be pulled from the top or the bottom, plus a back button
 * that finishes the activity. Each pull stamps the current date and time as the last-updated
 * label. A header pull then calls refresh() and a footer pull calls loadMore().
 */
package com.es.es_edu.ui.myquestion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyQtDetailActivity extends AppCompatActivity {
	private Button backButton;
	private ListView listView;
	private PullToRefreshListView refreshListView;

	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			}
			return false;
		}
	});

	private void loadMore() {

	}

	private void refresh() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qt_detail);

		backButton = (Button) findViewById(R.id.btnBack);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshListView
				.setMode(PullToRefreshBase.Mode.BOTH);

		// set the pull, refreshing and release labels of the footer
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.data_loading));
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						// The date and time are taken when the pull fires and shown in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// update the label on the UI
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A header pull goes to refresh() and a footer pull goes to loadMore(); if
						// neither is shown, only the label changes.
						if (refreshListView.isHeaderShown()) {
							refresh();
						} else if (refreshListView.isFooterShown()) {
							loadMore();
						}
					}
				});

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		// The inner ListView wrapped by the pull-to-refresh view, kept for adapter and row access.
		listView = refreshListView.getRefreshableView();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
