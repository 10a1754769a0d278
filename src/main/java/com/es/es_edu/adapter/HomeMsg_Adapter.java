/*
 * Binds home-screen message entries to list_item_home rows for an AdapterView. getView reuses
 * recycled rows through a ViewHolder kept as the row tag. It then fills the icon through Glide, a
 * name from Home_Service.getName, a title cut to 12 characters, the time up to its first space and
 * an unread badge. The entity list is only read here, so callers that change it must call
 * notifyDataSetChanged.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.util.Log;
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
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;

import java.util.List;

public class HomeMsg_Adapter extends BaseAdapter {
    private Context context;
    private List<HomeMsg_Entity> list;
    private LayoutInflater inflater;

    public HomeMsg_Adapter(Context context, List<HomeMsg_Entity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are found only when a row is first inflated; a recycled row returns its
        // ViewHolder through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_home, null);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.imgFunction);
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.txtFunctionName);
            viewHolder.txtTitle = (TextView) convertView
                    .findViewById(R.id.txtTitle);
            viewHolder.txtTime = (TextView) convertView
                    .findViewById(R.id.txtDate);
            viewHolder.txtUnreadCount = (TextView) convertView.findViewById(R.id.txt_unread);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String title = list.get(position).getTitle();
        String tempType = list.get(position).getFunctionType();

        String tempName = Home_Service.getName(list.get(position)
                .getFunctionName());
        Log.i("AAAA", "title:" + title + ",tempType:" + tempType);
        String friendPic = list.get(position).getFriendPic().toString().trim();
        // FRIEND_MSG rows add a signature built from newTime, so Glide treats a changed time as a
        // new cache key and loads the picture again.
        if (tempType.equals("FRIEND_MSG")) {
            Glide.with(context)
                    .load(friendPic)
                    .signature(new ObjectKey(list.get(position).getNewTime().toString()))
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(viewHolder.imageView);

        } else {
            // Other types load the same friendPic string, but while loading or on failure they
            // show the drawable that Home_Service.getImgIcon gives for the entry id.
            Glide.with(context)
                    .load(friendPic)
                    .placeholder(Home_Service.getImgIcon(list.get(position).getId()))
                    .error(Home_Service.getImgIcon(list.get(position).getId()))
                    .into(viewHolder.imageView);

        }
        viewHolder.txtName.setText(tempName);
        // A 15-character title shows its first 12 characters plus "..."; titles of 12 or fewer
        // characters are unchanged.
        if (title.length() > 12) {
            title = title.substring(0, 12) + "...";
        }
        viewHolder.txtTitle.setText(title);
        String time = list.get(position).getNewTime().toString();
        // Keeps only the text before the first space, so "A B" shows as "A"; a time with no space
        // is shown whole.
        if (time.indexOf(" ") != -1) {
            time = time.substring(0, time.indexOf(" "));
        }
        viewHolder.txtTime.setText(time);
        String tempUnreadCount = list.get(position).getUnReadCount();
        // Empty, "0" or null hides the badge. The equals calls are made on the literals, so a null
        // count reaches the last test without throwing.
        if ("".equals(tempUnreadCount) || "0".equals(tempUnreadCount) || null == tempUnreadCount) {
            viewHolder.txtUnreadCount.setVisibility(View.GONE);
        } else {
            try {
                // Numeric counts are capped at 99, so "150" shows 99. A value too large for an int
                // makes parseInt throw, which is caught and printed.
                if (CheckTelNumber.isNumeric(tempUnreadCount)) {
                    int number = Integer.parseInt(tempUnreadCount);
                    if (number > 99) {
                        number = 99;
                    }
                    viewHolder.txtUnreadCount.setVisibility(View.VISIBLE);
                    viewHolder.txtUnreadCount.setText(number + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView txtName;
        TextView txtTitle;
        TextView txtTime;
        TextView txtUnreadCount;
    }


}
