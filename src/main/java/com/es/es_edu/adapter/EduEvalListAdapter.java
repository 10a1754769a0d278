/*
 * Shows each UserTypeEntity as a row with a title cut to 13 characters and a submitted or
 * unsubmitted label, coloured red or black. Row views are inflated once and reused through a
 * holder kept in the view's tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.UserTypeEntity;
import com.es.es_edu.ui.R;

import java.util.List;

public class EduEvalListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserTypeEntity> list;

	public EduEvalListAdapter(Context context, List<UserTypeEntity> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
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

		ViewHoder viewHoder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_edu_eval, null);
			viewHoder = new ViewHoder();
			viewHoder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			viewHoder.txtState = (TextView) convertView
					.findViewById(R.id.txtState);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		// 在此处给视图绑定真实的数据
		String tempTitle = list.get(position).getName().toString().trim();
		String tempSate = list.get(position).getState().toString().trim();
		// Names longer than 13 characters are cut to their first 13 plus "...", so a 20-character
		// name shows as 16 characters.
		if (tempTitle.length() > 13) {
			tempTitle = tempTitle.substring(0, 13) + "...";
		}
		// Only the exact text "true" after trimming counts as submitted; any other value, such as
		// "TRUE" or an empty string, shows the unsubmitted label in black.
		if (tempSate.equals("true")) {
			viewHoder.txtState.setText("[已提交]");
			viewHoder.txtState.setTextColor(Color.RED);
		} else {
			viewHoder.txtState.setText("[未提交]");
			viewHoder.txtState.setTextColor(Color.BLACK);
		}
		viewHoder.txtTitle.setText(tempTitle);

		return convertView;
	}

	// 抽取出来的ViewHoder类
	class ViewHoder {
		TextView txtTitle;
		TextView txtState;
	}

}
