/*
 * Shows one row per ErrorExamEntity with three sections, fed by the string lists from
 * getImgCutName, getImgCutIdea and getImgCutAnswer. Each section pairs a title TextView with a
 * nested ListView. The nested list is driven by a new ShowImgAdapter built from that section's
 * list and given the same Handler. Title text comes from string resources.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.entity.ErrorExamEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ErrExamDtlAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ErrorExamEntity> list;
    /**
     * The context is kept for resource strings and for building the nested adapters.
     */
    private Context context;
    /**
     * The handler is passed unchanged to each nested ShowImgAdapter; this adapter sends no
     * messages itself.
     */
    private Handler handler;

    public ErrExamDtlAdapter(Context context, List<ErrorExamEntity> list, Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.handler = handler;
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

    /**
     * These six fields are overwritten on every getView call, so after a bind they hold only the
     * last row's lists and adapters; only getView reads them.
     */
    private List<String> content = new ArrayList<String>();
    private List<String> idea = new ArrayList<String>();
    private List<String> answer = new ArrayList<String>();
    private ShowImgAdapter nameAdapter;
    private ShowImgAdapter ideaAdapter;
    private ShowImgAdapter answerAdapter;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // 导入视图
            convertView = inflater.inflate(R.layout.list_item_err_exam, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtIdea = (TextView) convertView.findViewById(R.id.txtIdea);
            viewHolder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
            viewHolder.listViewContent = (ListView) convertView.findViewById(R.id.listViewContent);
            viewHolder.listViewIdea = (ListView) convertView.findViewById(R.id.listViewIdea);
            viewHolder.listViewAnswer = (ListView) convertView.findViewById(R.id.listViewAnswer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each of the three lists may be null or empty. In that case the matching "null"
        // title string is set and that section's list is cleared.
        content = list.get(position).getImgCutName();
        idea = list.get(position).getImgCutIdea();
        answer = list.get(position).getImgCutAnswer();
        if (content != null && content.size() > 0) {
            viewHolder.txtName.setText(context.getString(R.string.test_title));
            // A fresh ShowImgAdapter is built on every bind, so a recycled row's nested list
            // always reflects the current entity, and the previous row's adapter is dropped.
            nameAdapter = new ShowImgAdapter(context, content, handler);
            viewHolder.listViewContent.setAdapter(nameAdapter);
        } else {
            viewHolder.txtName.setText(context.getString(R.string.test_title_null));
            viewHolder.listViewContent.setAdapter(null);
        }
        if (idea != null && idea.size() > 0) {
            viewHolder.txtIdea.setText(context.getString(R.string.test_idea));
            ideaAdapter = new ShowImgAdapter(context, idea, handler);
            viewHolder.listViewIdea.setAdapter(ideaAdapter);
        } else {
            viewHolder.txtIdea.setText(context.getString(R.string.test_idea_null));
            viewHolder.listViewIdea.setAdapter(null);
        }
        if (answer != null && answer.size() > 0) {
            viewHolder.txtAnswer.setText(context.getString(R.string.test_answer));
            answerAdapter = new ShowImgAdapter(context, answer, handler);
            viewHolder.listViewAnswer.setAdapter(answerAdapter);
        } else {
            viewHolder.txtAnswer.setText(context.getString(R.string.test_answer_null));
            viewHolder.listViewAnswer.setAdapter(null);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView txtName;
        private TextView txtIdea;
        private TextView txtAnswer;
        private ListView listViewContent;
        private ListView listViewIdea;
        private ListView listViewAnswer;
    }

}
