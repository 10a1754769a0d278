/*
 * Renders homework entries as rows with a teacher line, a title line, and a line giving the
 * wrong-answer count and the date, plus the teacher's head image. Each value is trimmed. The
 * teacher and title lines get a Chinese label and are cut to 16 characters plus "...". Head images
 * load with Glide using a time-based signature, placeholder and error image.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.tools.dateutils.DateUtilTools;
import com.es.es_edu.ui.R;

import java.util.List;

public class ClsErrExmAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HomeWork_Entity> list;

    public ClsErrExmAdapter(Context context, List<HomeWork_Entity> list) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_cls_err, parent, false);

            holder = new ViewHolder();

            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtStuCount = (TextView) convertView.findViewById(R.id.txtStuCount);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Each getter result is trimmed before use, and the date is cut down below.
        String date = list.get(position).getAddDate().toString().trim();
        String name = list.get(position).getUserName().toString().trim();
        String imgUrl = list.get(position).getUserImgURL().toString().trim();
        String stuCount = list.get(position).getStudentCount().toString().trim();
        String title = list.get(position).getTitle().toString().trim();

        // Keeps only the text before the first space, so a value holding a date and a time
        // separated by a space shows just the date.
        if (date.indexOf(" ") != -1) {
            date = date.substring(0, date.indexOf(" "));
        }

        // The label, padding spaces included, is 10 characters and counts toward the 16-character
        // limit. For example, an 8-character name makes 18 characters, which is cut to 16 plus
        // "...", leaving 6 characters of the name.
        name = "教       师：" + name;

        if (name.length() > 16) {

            name = name.substring(0, 16) + "...";
        }

        // This label is 5 characters, so only 11 characters of the title fit before "..." is
        // added.
        title = "作业简介：" + title;

        if (title.length() > 16) {

            title = title.substring(0, 16) + "...";
        }

        // The count line is not truncated; it appends " 人", four spaces, the time label and the
        // date.
        stuCount = "做错人数：" + stuCount + " 人" + "    " + "时间：" + date;

        holder.txtTeacher.setText(name);
        holder.txtTitle.setText(title);
        holder.txtStuCount.setText(stuCount);

        // The cache key includes the value from DateUtilTools.getTimeNow(), so a cached copy is
        // reused only while that value stays the same, and the image is fetched again once it
        // changes.
        Glide.with(context)
                .load(imgUrl)
                .signature(new ObjectKey(DateUtilTools.getTimeNow()))
                .placeholder(R.drawable.empty_photo)
                .error(R.drawable.empty_photo)
                .into(holder.imgHead);

        return convertView;
    }

    /**
     * Caches the head image and the three text views for reuse when a row is recycled.
     */
    class ViewHolder {

        ImageView imgHead;
        TextView txtTeacher;
        TextView txtTitle;
        TextView txtStuCount;
    }
}
