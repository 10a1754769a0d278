/*
 * ListView rows of the student's exams, showing the name and full mark from StudentExamEntity.
 * Each row's selected state follows its entity's flag. Row views are recycled through a holder
 * stored as the tag, and a null list shows no rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.StudentExamEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 我的考试列表：考试名与满分，选中的考试标为选中。
 */
public class ExamListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public ExamListAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up. Recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_exam_list, parent, false);
            holder = new ViewHolder();
            holder.txtExamName = (TextView) convertView.findViewById(R.id.txtExamName);
            holder.txtFullMark = (TextView) convertView.findViewById(R.id.txtFullMark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every element to be StudentExamEntity.
        StudentExamEntity item = (StudentExamEntity) list.get(position);
        holder.txtExamName.setText(item.getExamName());
        holder.txtFullMark.setText(item.getFullMark());
        // This is set on every getView, so a recycled row loses an earlier highlight. Flag changes
        // appear after notifyDataSetChanged.
        convertView.setSelected(item.isSelected());
        return convertView;
    }

    class ViewHolder {
        TextView txtExamName;
        TextView txtFullMark;
    }
}
