/*
 * Shows the reply thread of one suggestion as plain text rows, where entry 0 is the suggestion
 * itself and later entries are its replies. getView compares each entry's adding user id with that
 * of entry 0 to decide who wrote the reply. methodType then picks which name getter is used and
 * whether the name comes before or after the fixed reply phrase.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.Main_MySuggest_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class Main_MySuggestDetailAdapter extends BaseAdapter {
	private List<Main_MySuggest_Entity> list;
	private LayoutInflater inflater;
	private String methodType;

	public Main_MySuggestDetailAdapter(Context context, String id,
			List<Main_MySuggest_Entity> list, String methodType) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.methodType = methodType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_txt, null);
			viewHolder.txtView = (TextView) convertView
					.findViewById(R.id.list_item_txt_textView1);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// userID is read from entry 0 on every bind, so the list must be non-empty and entry 0
		// must carry a non-null adding user id.
		String userID = list.get(0).getAddUserId().toString();
		String tempID = list.get(position).getAddUserId().toString();
		// Row 0 is bound to empty text, so the suggestion entry takes a slot but shows nothing in
		// this list.
		if (position == 0) {
			viewHolder.txtView.setText("");
		}
		// 关于我的提议记录
		else if (this.methodType.equals("receive")) {
			// In "receive" mode, a reply added by entry 0's adder is labelled with getAddUserName
			// before the phrase; a reply by anyone else puts the fixed self label first and
			// getAddUserName after the phrase.
			if (tempID.equals(userID)) {
				viewHolder.txtView
						.setText(list.get(position).getAddUserName()
								+ " 回复   我  :"
								+ list.get(position).getContent());
			} else {
				viewHolder.txtView.setText("我 回复  "
						+ list.get(position).getAddUserName() + "： "
						+ list.get(position).getContent());
			}
		}
		// 我的提议记录
		else {

			// Any methodType other than "receive" lands here and uses getUserName instead of
			// getAddUserName, with the name order flipped against the receive branch.
			if (tempID.equals(userID)) {
				viewHolder.txtView.setText("我  回复   "
						+ list.get(position).getUserName() + ":"
						+ list.get(position).getContent());
			} else {
				viewHolder.txtView.setText(list.get(position).getUserName()
						+ " 回复 我： " + list.get(position).getContent());
			}
		}

		return convertView;
	}

	class ViewHolder {

		public TextView txtView;

	}
}
