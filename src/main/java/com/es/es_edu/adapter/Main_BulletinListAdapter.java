/*
 * Binds bulletin groups, each holding a list of Bulletin_Entity records. The first record fills
 * the row's time, title and image. Any further records go into a nested FullListView through a
 * BulletinSub_Adapter. Tapping the first image or a nested item sends the record id to the Handler
 * as a message with what 1000. Images load through a Volley ImageLoader backed by a static request
 * queue that all instances share, plus the LruImageCache instance.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.entity.List_BulletinEntity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表<br/>
 */
public class Main_BulletinListAdapter extends BaseAdapter {

	private Context context;
	private BulletinSub_Adapter sub_Adapter;
	private List<List_BulletinEntity> dataList;
	private LayoutInflater inflater;// 视图容器
	private Handler handler;
	private RequestQueue queue;
	/**
	 * Static, so it is created once from the application context and reused by every later
	 * instance.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader;

	/**
	 * All adapters share one Volley queue; images go through the cache from
	 * LruImageCache.instance().
	 */
	public Main_BulletinListAdapter(Context context,
			List<List_BulletinEntity> dataList, Handler handler) {
		this.inflater = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		// Each adapter builds its own ImageLoader, but all of them share the queue and the cache,
		// so cached bitmaps carry over between instances.
		imageLoader = new ImageLoader(queue, lruImageCache);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_bulletinlist, null);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			viewHolder.txtFirstTitle = (TextView) convertView
					.findViewById(R.id.txtFirstRecordTitle);
			viewHolder.imgFirstRecord = (NetworkImageView) convertView
					.findViewById(R.id.firstRecordImg);
			viewHolder.listViewOther = (FullListView) convertView
					.findViewById(R.id.listViewOther);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Message code the handler uses to tell a bulletin-open request apart, for both the first
		// image and nested items.
		final int CONSTANT = 1000;
		// Every group must hold at least one record, since index 0 is read without a check.
		viewHolder.txtTime.setText(dataList.get(position).getList().get(0).getAddDate());
		viewHolder.txtFirstTitle.setText(dataList.get(position).getList().get(0).getTitle());
		final String temp_url = dataList.get(position).getList().get(0).getImgUrl().toString().trim();

		// An empty URL is passed as null, which makes NetworkImageView cancel any load left from
		// the recycled row and show the default image.
		if (!TextUtils.isEmpty(temp_url)) {
			viewHolder.imgFirstRecord.setDefaultImageResId(R.drawable.bulletin_a);
			viewHolder.imgFirstRecord.setErrorImageResId(R.drawable.bulletin_a);
			viewHolder.imgFirstRecord.setImageUrl(temp_url, imageLoader);
		} else {
			viewHolder.imgFirstRecord.setDefaultImageResId(R.drawable.bulletin_a);
			viewHolder.imgFirstRecord.setImageUrl(null, imageLoader);
		}
		// 在该公告类别下的子公告
		if (dataList.get(position).getList().size() > 1) {
			List<Bulletin_Entity> list = new ArrayList<Bulletin_Entity>();
			for (int i = 1; i < dataList.get(position).getList().size(); i++) {
				list.add(dataList.get(position).getList().get(i));
			}
			// A new sub-adapter is built on every bind, and the field only ever holds the most
			// recent one.
			this.sub_Adapter = new BulletinSub_Adapter(context, list, imageLoader);
			viewHolder.listViewOther.setAdapter(sub_Adapter);
			viewHolder.listViewOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the entity from the nested list's own adapter, so the inner position
					// index is correct here.
					Bulletin_Entity temp = (Bulletin_Entity) parent.getItemAtPosition(position);
					String tempId = temp.getId();
					Message msg = new Message();
					msg.what = CONSTANT;
					msg.obj = tempId;
					handler.sendMessage(msg);
				}
			});
		} else {
			// Clears the nested list and its listener, so a recycled row cannot show or send
			// sub-bulletins from another group.
			viewHolder.listViewOther.setAdapter(null);
			viewHolder.listViewOther.setOnItemClickListener(null);
		}

		// 点击首条公告图片，发送其 id
		viewHolder.imgFirstRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads from dataList when tapped, not when bound, using the position captured for
				// this row.
				String tempID = dataList.get(position).getList().get(0).getId();
				Message msg = new Message();
				msg.what = CONSTANT;
				msg.obj = tempID;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView txtTime, txtFirstTitle;
		NetworkImageView imgFirstRecord;
		FullListView listViewOther;
	}

}
