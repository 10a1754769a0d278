/*
 * Builds the rows of a suggestion list. Each row shows the poster's name, a date cut at its last
 * space, and HTML content whose inline images load through a Volley ImageLoader over the
 * LruImageCache singleton. Each row also holds a nested comment list driven by its own
 * MyCommentAdapter, and a head image in a NetworkImageView. Taps are not handled here: the comment
 * icon and the delete text post messages to the supplied Handler, carrying either the whole entry
 * or its id. Every instance uses one static RequestQueue, created by the first constructor call.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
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
import com.es.es_edu.tools.imagetool.ImgTools;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.mysuggest.MainSendMySuggest_Activity;

import java.util.ArrayList;
import java.util.List;

public class MySendSuggestAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;
	private List<Suggest_Entity> dataList;
	private Handler handler;
	private List<CommentEntity> commentList;
	private MyCommentAdapter cAdapter;
	private String serverUrl;
	private FullListView tempListViewComment;
	private String userId;

	private RequestQueue queue;
	/**
	 * Static, so it is shared by every instance of this adapter. It is built from the application
	 * context, not from the caller's context.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader;

	public MySendSuggestAdapter(Context context, List<Suggest_Entity> entity,
			Handler handler, String serverUrl, String userId) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = entity;
		this.handler = handler;
		this.serverUrl = serverUrl;
		this.userId = userId;

		// 初始化缓存机制
		if (sharedQueue == null) {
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
		// Ids are list positions, so an entry's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_in_listview,
					null);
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
			// The holder is kept as the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 初始化评论数据
		commentList = new ArrayList<CommentEntity>();

		// Each bind gives the nested list a new MyCommentAdapter over this entry's own comments,
		// in "send" mode with the same handler and userId. The cAdapter and tempListViewComment
		// fields keep only the last row bound.
		commentList = dataList.get(position).getListCommnet();

		cAdapter = new MyCommentAdapter(context, commentList, "send", handler,
				userId);
		viewHolder.listViewComment.setAdapter(cAdapter);
		tempListViewComment = viewHolder.listViewComment;
		// The listeners are set again on every bind, so a recycled row reports its current
		// position and not the one it was first built for.
		viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view goes into a static field before the message is queued, so it is
				// already set when the handler runs.
				MainSendMySuggest_Activity.tempView = v;

				Message msg = new Message();
				// obj carries the whole Suggest_Entity for SHOW_POPUP_WIN, while the delete
				// message below carries only the id string.
				msg.obj = dataList.get(position);
				msg.what = MainSendMySuggest_Activity.SHOW_POPUP_WIN;
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempId;
				tempId = dataList.get(position).getId();

				Message msg = new Message();
				msg.obj = tempId;
				msg.what = MainSendMySuggest_Activity.DEL_DATA;
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtName.setText(dataList.get(position).getAddUserName());
		String temp_date = dataList.get(position).getAddDate();
		// Cut at the last space: "A B C" becomes "A B". A value with no space is shown whole.
		if (temp_date.contains(" ")) {
			temp_date = temp_date.substring(0, temp_date.lastIndexOf(" "));
		}
		viewHolder.txtDate.setText(temp_date);
		// 匹配图片
		String tempContent = dataList.get(position).getContent();
		// The content passes through ImgTools.returnFullImgURL with serverUrl and then
		// TextTool.ReturnEncChar before Html.fromHtml parses it.
		tempContent = ImgTools.returnFullImgURL(tempContent, serverUrl);
		Log.i("CCCC", tempContent);
		Spanned sp = Html.fromHtml(TextTool.ReturnEncChar(tempContent),
				new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable;
						try {
							drawable = TextTool.loaderDrawable(context, imageLoader, source, MySendSuggestAdapter.this::notifyDataSetChanged);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());

						} catch (Exception e) {
							drawable = null;
						}
						return drawable;
					}
				}, null);

		// The parsed text is set with its spans, so an image shows once the image loader has it.
		viewHolder.txtContent.setText(sp);
		viewHolder.txtCDate.setText(dataList.get(position).getAddConDate());

		// 设置图片缓存
		Suggest_Entity temp_data = dataList.get(position);
		String temp_url = temp_data.getHeadImgUrl();
		Log.i("CCCC", String.valueOf(temp_url));
		viewHolder.imgHead.setTag(temp_url);
		// A null or empty URL passes null to setImageUrl, which drops any request left from a
		// recycled row and shows the empty_photo default.
		if (temp_url == null || temp_url.equals("")) {
			viewHolder.imgHead
					.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(null, imageLoader);
		} else {
			viewHolder.imgHead
					.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead
					.setErrorImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views. It is created once per inflated row and reused through the
	 * view tag.
	 */
	class ViewHolder {
		NetworkImageView imgHead;
		ImageView imgComment;
		TextView txtName;
		TextView txtContent;
		TextView txtDate;
		TextView txtCDate;
		FullListView listViewComment;
		TextView txtDel;
	}

}
