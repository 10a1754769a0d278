/*
 * Renders comments as rows of the form author, " @ ", receiver, ": ", content, with the author and
 * receiver names coloured, and shows the comment's date. The message adapters below create one
 * instance per row and pass in their shared Handler and the current user id. Whether a row's
 * delete text is shown depends on comparing the comment's trimmed author id with that user id.
 * Tapping the delete text posts the comment id to the Handler.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.ui.R;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
	class ViewHolder {
		TextView txtComment;
		TextView txtDate;
		TextView txtDelComment;
	}

	private List<CommentEntity> commentList;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Rebuilt from scratch on every getView call; no state carries over from one row to the next.
	 */
	private SpannableStringBuilder builder = null;
	private String method = "";
	private String userId = "";// 当前登陆用户

	public MyCommentAdapter(Context context, List<CommentEntity> commentList,
			String method, Handler handler, String userId) {
		inflater = LayoutInflater.from(context);
		this.commentList = commentList;
		this.method = method;
		this.handler = handler;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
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
			convertView = inflater.inflate(R.layout.list_item_comment, null);
			viewHolder.txtComment = (TextView) convertView
					.findViewById(R.id.txtContent);
			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txtDate);
			viewHolder.txtDelComment = (TextView) convertView
					.findViewById(R.id.txtDelComment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String tempAddUser=commentList.get(position).getUserName();
		String tempReceiver=commentList.get(position).getcReceiverName();
		String tempContent=commentList.get(position).getContent();
		String at=" @ ";
		String to=": ";
		// The span offsets below depend on this exact concatenation order and on at and to keeping
		// their current lengths.
		String tempResult=tempAddUser+at+tempReceiver+to+tempContent;
		builder = new SpannableStringBuilder(tempResult);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				Color.rgb(38,160,245));
		ForegroundColorSpan whiteSpan = new ForegroundColorSpan(
				Color.rgb(38,160,245));
		builder.setSpan(redSpan, 0, tempAddUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts one character before the receiver name and ends right after it.
		// For author "Tom" and receiver "Ann", 3+3-1 = 5 is the space after "@" and 3+3+3 = 9 is
		// the exclusive end, so " Ann" is coloured. Both spans use the same colour.
		builder.setSpan(whiteSpan, tempAddUser.length()+at.length()-1, tempAddUser.length()+at.length()+tempReceiver.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		viewHolder.txtComment.setText(builder);
		viewHolder.txtDate.setText(commentList.get(position).getAddDate());
		if (!userId.equals(commentList.get(position).getUserId().trim())) {
			viewHolder.txtDelComment.setEnabled(true);
			viewHolder.txtDelComment.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, so a recycled row posts the id of the
			// comment it currently shows. The message carries what = 8 and the comment id in obj.
			viewHolder.txtDelComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.obj=commentList.get(position).getId();
					msg.what=8;
					handler.sendMessage(msg);
				}
			});
		} else {
			// Each branch sets both enabled and visibility, so a recycled row cannot keep the
			// other branch's state.
			viewHolder.txtDelComment.setEnabled(false);
			viewHolder.txtDelComment.setVisibility(View.GONE);
		}

		return convertView;
	}

}
