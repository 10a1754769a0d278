/*
 * Lists EduQT questions as rows showing the question as plain text and an answered or unanswered
 * label, in red or light grey. It reuses the list_item_edu_eval row layout, so its title and state
 * views are the same as in the evaluation list.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.edu_eval.EduQT;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;

import java.util.List;

public class EduEvalQTListAdapter extends BaseAdapter {

	public EduEvalQTListAdapter(Context context, List<EduQT> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	private LayoutInflater inflater;
	private List<EduQT> list;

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
			// 导入视图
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
		String tempTitle = list.get(position).getQuestion().trim();

		Spanned span = null;
		String mTxt = "";
		// The question is parsed as HTML, with images resolved by TextTool.imageGetter, and then
		// flattened with toString. Tags and styling therefore drop out, and only the text
		// characters reach the row.
		span = Html.fromHtml(tempTitle, TextTool.imageGetter, null);
		mTxt = span.toString().trim();

		viewHoder.txtTitle.setText(mTxt);
		// The state comes straight from the entity's boolean rather than from a string comparison,
		// so there is no text format to match.
		if (list.get(position).isAnswered()) {
			viewHoder.txtState.setText("[已解答]");
			viewHoder.txtState.setTextColor(Color.parseColor("#ff0000"));
		} else {
			viewHoder.txtState.setText("[未解答]");
			viewHoder.txtState.setTextColor(Color.parseColor("#cccccc"));
		}

		return convertView;

	}

	// 抽取出来的ViewHoder类
	class ViewHoder {
		TextView txtTitle;
		TextView txtState;
	}

}
