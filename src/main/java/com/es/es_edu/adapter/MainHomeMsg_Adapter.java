/*
 * Binds home-screen message rows, each showing an icon, a function name, a title, a trimmed time
 * and an unread badge. Friend messages load the sender's picture through Glide, keyed by the
 * message time. Other rows pick a drawable from the tag name and the page string given at
 * construction. The unread badge appears only for a numeric count other than "0", and it is capped
 * at 99.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.service.Home_Service;
import com.es.es_edu.tools.GetFncDrawable;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 主界面首页消息 自定义控件
 * 
 */
public class MainHomeMsg_Adapter extends BaseAdapter {

	private List<HomeMsg_Entity> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Passed to GetFncDrawable.GetDrb together with the row's tag name when the icon is chosen.
	 */
	private String page;

	// 条目的控件
	class ViewHolder {
		ImageView imageView;
		TextView txtName, txtTitle, txtTime, txtUnreadCount;
	}

	public MainHomeMsg_Adapter(Context context, List<HomeMsg_Entity> list,
			String page) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.page = page;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Inflated without a parent, so layout params from the XML root are not applied.
			convertView = inflater.inflate(R.layout.list_item_home, null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imgFunction);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtFunctionName);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txtDate);
			viewHolder.txtUnreadCount = (TextView) convertView
					.findViewById(R.id.txt_unread);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		int tempInt = 0;
		String tempName, tempType, tempUnreadCount;
		String title = list.get(position).getTitle();// 内容
		tempType = list.get(position).getFunctionType();// FunctionType
		String functionName = list.get(position).getFunctionName();// FunctionName
		// The shown name is mapped from the function name by Home_Service, not taken straight from
		// the entity.
		tempName = Home_Service.getName(functionName);
		// Trimmed before the type check, so a null friend picture throws even for rows that are
		// not friend messages.
		String friendPic = list.get(position).getFriendPic().trim();

		// The type must be non-null, because equals is called on it directly.
		if (tempType.equals("FRIEND_MSG")) {// 好友消息
			Glide.with(context)
					.load(friendPic)
					.signature(
							new ObjectKey(list.get(position).getNewTime()))
					.placeholder(R.drawable.empty_photo)
					.error(R.drawable.empty_photo).into(viewHolder.imageView);
		} else {
			String tags = list.get(position).getTagName().trim();
			// A drawable resource id chosen from tag and page; if it fails to load, Glide shows
			// the system-settings icon.
			final int drb = GetFncDrawable.GetDrb(tags, page);
			Glide.with(context).load(drb).error(R.drawable.icon_system_set)
					.into(viewHolder.imageView);
		}

		// 设置内容
		viewHolder.txtName.setText(tempName);
		viewHolder.txtTitle.setText(title);
		String time = list.get(position).getNewTime();
		int num = 0;
		// Only the text before the first space is kept; a time with no space is shown whole.
		if (time.contains(" ")) {
			num = time.indexOf(" ");
			time = time.substring(0, num);
		}
		viewHolder.txtTime.setText(time);// 时间
		// 以下是设置未读数
		if (!TextUtils.isEmpty(tempUnreadCount = list.get(position)
				.getUnReadCount()) && !tempUnreadCount.equals("0")) {
			// parseInt can still throw on values that pass isNumeric, for example ones too long
			// for an int, so the exception is caught and logged and the row still binds.
			try {
				// 确定是数字
				if (CheckTelNumber.isNumeric(tempUnreadCount)) {
					tempInt = Integer.parseInt(tempUnreadCount);
					// Example: a count of "150" parses to 150 and is shown as 99, while "7" shows
					// 7.
					tempInt = tempInt > 99 ? 99 : tempInt;// 99为限定值
					viewHolder.txtUnreadCount.setVisibility(View.VISIBLE);
					viewHolder.txtUnreadCount.setText(tempInt + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Hides the badge for an empty count or a count of "0".
			viewHolder.txtUnreadCount.setVisibility(View.GONE);
		}
		return convertView;
	}
}
