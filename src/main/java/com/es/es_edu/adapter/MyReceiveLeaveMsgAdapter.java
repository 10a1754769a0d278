/*
 * Displays received leave-message entries in rows with the sender's avatar, name and date, HTML
 * content that may contain inline images, a second date and a nested FullListView of comments
 * bound through MyCommentAdapter. The avatar and inline images load through a Volley ImageLoader.
 * That loader is built on a request queue shared by all instances of this class and on the
 * LruImageCache singleton. The adapter handles no row actions itself. Tapping the comment icon
 * stores the tapped view in MyReceiveMsgActivity.tempView and posts SHOW_POPUP_WIN with the entry
 * to the Handler. The nested comment adapters post their delete messages to that same Handler.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myleavemsg.MyReceiveMsgActivity;

import java.util.ArrayList;
import java.util.List;

public class MyReceiveLeaveMsgAdapter extends BaseAdapter {
	class ViewHolder {
		NetworkImageView imgHead;
		ImageView imgComment;
		TextView txtName;
		TextView txtDate;
		TextView txtContent;
		TextView txtCDate;
		FullListView listViewComment;
		TextView txtDel;
	}

	private List<Suggest_Entity> dataList;
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	private MyCommentAdapter cAdapter;
	private List<CommentEntity> commentList;
	private FullListView tempListViewComment;
	private String userId = "";
	// 头像图片加载
	private RequestQueue queue;
	/**
	 * Static, so the queue is created once, on the first construction of this class, and reused by
	 * later instances.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader;

	public MyReceiveLeaveMsgAdapter(Context context,
			List<Suggest_Entity> dataList, Handler handler, String userId) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		this.userId = userId;

		// All adapter instances share one Volley request queue, and the bitmap cache is the
		// single LruImageCache instance.
		if (sharedQueue == null) {
			// Using the application context keeps this long-lived queue from holding on to the
			// Context passed in.
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_in_listview, null);
			viewHolder.imgHead = (NetworkImageView) convertView
					.findViewById(R.id.img_head);
			viewHolder.imgComment = (ImageView) convertView
					.findViewById(R.id.img_comment);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewHolder.txtContent = (TextView) convertView
					.findViewById(R.id.txt_content);
			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txt_date);
			viewHolder.txtCDate = (TextView) convertView
					.findViewById(R.id.txt_cDate);
			viewHolder.listViewComment = (FullListView) convertView
					.findViewById(R.id.listView_comment);
			viewHolder.txtDel = (TextView) convertView
					.findViewById(R.id.txtIsDid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		commentList = new ArrayList<CommentEntity>();
		commentList = dataList.get(position).getListCommnet();
		// A new MyCommentAdapter is built on every bind, so the nested list shows the current
		// entry's comments even in a recycled row. It receives the same Handler and user id, so
		// its messages reach the same activity.
		cAdapter = new MyCommentAdapter(context, commentList, "receive",
				handler, this.userId);
		viewHolder.listViewComment.setAdapter(cAdapter);
		tempListViewComment = viewHolder.listViewComment;

		viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view is stored before the message is sent, so it is already in place
				// when the Handler handles SHOW_POPUP_WIN. The message itself carries only the
				// entry.
				MyReceiveMsgActivity.tempView = null;
				MyReceiveMsgActivity.tempView = v;
				Message msg = new Message();
				msg.obj = dataList.get(position);
				msg.what = MyReceiveMsgActivity.SHOW_POPUP_WIN;
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempId = dataList.get(position).getId();
				Message msg = new Message();
				msg.obj = tempId;
				msg.what = MyReceiveMsgActivity.DEL_DATA;
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtDel.setEnabled(false);
		viewHolder.txtDel.setVisibility(View.GONE);
		viewHolder.txtName.setText(dataList.get(position).getUserName());
		String temp_date = dataList.get(position).getAddDate();
		// Keeps the text before the last space, so "A B C" becomes "A B", and a value with no
		// space stays whole. A null date throws at contains.
		if (temp_date.contains(" ")) {
			temp_date = temp_date.substring(0, temp_date.lastIndexOf(" "));
		}
		viewHolder.txtDate.setText(temp_date);

		// 解析内容中的图片
		Spanned sp = Html.fromHtml(
				TextTool
						.ReturnEncChar(dataList.get(position).getContent()),
				new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							// notifyDataSetChanged is handed to loaderDrawable as a callback, so
							// the loader can ask the list to rebind once an image becomes
							// available.
							drawable = TextTool.loaderDrawable(context, imageLoader, source, MyReceiveLeaveMsgAdapter.this::notifyDataSetChanged);
							// Bounds are set to the intrinsic size; without them the image span
							// would be drawn with empty bounds.
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						} catch (Exception e) {
							// Any failure, including a null drawable reaching setBounds, returns
							// null, so the rest of the content still renders.
							return null;
						}
						return drawable;
					}
				}, null);

		viewHolder.txtContent.setText(sp);
		viewHolder.txtCDate.setText(dataList.get(position).getAddConDate());
		Suggest_Entity temp_data = dataList.get(position);
		String temp_url = temp_data.getHeadImgUrl();
		viewHolder.imgHead.setTag(temp_url);
		// Both branches set the default image because rows are recycled. Passing a null URL makes
		// NetworkImageView cancel any request left from the previous entry and show that default
		// image.
		if (temp_url != null && !temp_url.equals("")) {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo); // default image
			viewHolder.imgHead.setErrorImageResId(R.drawable.empty_photo); // image on load failure
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		} else {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(null, imageLoader);
		}

		return convertView;
	}

}
