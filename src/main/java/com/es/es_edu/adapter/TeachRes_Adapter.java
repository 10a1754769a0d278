/*
 * Lists teaching resources with a title, file size, view count and an icon chosen from the file
 * extension of the resource URL. When a keyword was given at construction, its first occurrence in
 * the title is colored red. Title and size labels longer than 15 characters are cut to 15 and
 * followed by "...".
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.tools.WitchFileFormat;
import com.es.es_edu.ui.R;

import java.util.List;

public class TeachRes_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TeachRes_Entity> dataList = null;
    /**
     * TextUtils.isEmpty treats both null and "" as no keyword, which turns highlighting off.
     */
    private String keyWords = "";
    public TeachRes_Adapter(Context ct, List<TeachRes_Entity> data,String key) {
        inflater = LayoutInflater.from(ct);
        dataList = data;
        keyWords = key;
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root ignores the layout parameters declared on the item
            // layout's root element.
            convertView = inflater.inflate(R.layout.listitem_teach_res, null);
            viewHolder.img=(ImageView)convertView.findViewById(R.id.title_img);
            viewHolder.txtTitle=(TextView)convertView.findViewById(R.id.title);
            viewHolder.txtSize=(TextView)convertView.findViewById(R.id.upload_user);
            viewHolder.txtHits=(TextView)convertView.findViewById(R.id.add_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The three-character label prefix counts toward the 15-character limit. For example, a
        // 20-character title becomes 23 characters, and only the prefix plus the first 12 title
        // characters are kept before "...".
        String temp_title="标题："+dataList.get(position).getTitle();
        if(TextUtils.isEmpty(keyWords)){
            if(temp_title.length()>15){
                temp_title=temp_title.substring(0,15)+"...";
            }
            viewHolder.txtTitle.setText(temp_title);
        }else {
            // Only the first occurrence is highlighted. If the keyword is not found, the title
            // is shown without highlighting, cut as above.
            int start_position =temp_title.indexOf(keyWords);
            if(start_position!=-1){
                int end_position = start_position + keyWords.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(temp_title);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, start_position, end_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The cut happens after the span is set. A match starting at index 15 or later is
                // removed along with the text, so that row shows no colored text.
                if(builder.length()>15){
                    builder.delete(15, builder.length());
                    builder.append("...");
                }
                viewHolder.txtTitle.setText(builder);
            }else{
                viewHolder.txtTitle.setText(temp_title.length()>15?temp_title.substring(0,15)+"...":temp_title);
            }
        }
        String temp_fileSize="大小："+dataList.get(position).getFileSize();
            // Uses the same 15-character cut as the title, with the prefix counted.
            if(temp_fileSize.length()>15){
                temp_fileSize=temp_fileSize.substring(0,15)+"...";
            }
        viewHolder.txtSize.setText(temp_fileSize);
        viewHolder.txtHits.setText("点击："+dataList.get(position).getViews());

        String temp_format=dataList.get(position).getResUrl().toString();
        // For "docs/plan.pdf" this gives "pdf". When there is no dot, lastIndexOf returns -1, so
        // +1 gives 0 and the whole URL is passed on.
        String fmt=temp_format.substring(temp_format.lastIndexOf(".")+1);
        viewHolder.img.setBackgroundResource(WitchFileFormat.JudgeWitchFile(fmt));
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView txtTitle,txtSize,txtHits;
    }

}
