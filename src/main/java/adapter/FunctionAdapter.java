/*
 * Backs a ListView or GridView of function tiles: getView inflates item_function only when there
 * is no view to recycle, keeps its icon and label in a ViewHolder stored as the view's tag, then
 * fills them from the element at that position. Elements may be FctEntity or HomeMsg_Entity; any
 * other type gets an empty name and an empty tag. The icon resource id comes from
 * GetFncDrawable.GetDrb, called with the trimmed tag and the page string given at construction.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.tools.GetFncDrawable;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 功能大厅列表：每行一个功能的图标和名称，图标按功能标签和页号（page）取本地图片。
 * 列表元素为 FctEntity 或 HomeMsg_Entity。
 */
public class FunctionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * Passed unchanged to GetDrb with every tag, so one tag can yield a different icon depending
     * on the page value the adapter was built with.
     */
    private String page;

    public FunctionAdapter(Context context, List<?> list, String page) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.page = page;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view asks for no rows and never reaches getItem
        // or getView.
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
        // A recycled view already carries its holder as its tag, which avoids repeating the
        // findViewById lookups on every scroll.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function, parent, false);
            holder = new ViewHolder();
            holder.imgFunction = (ImageView) convertView.findViewById(R.id.imgFunction);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = list.get(position);
        String name = "";
        String tag = "";
        if (item instanceof FctEntity) {
            name = ((FctEntity) item).getName();
            tag = ((FctEntity) item).getTags();
        } else if (item instanceof HomeMsg_Entity) {
            name = ((HomeMsg_Entity) item).getFunctionName();
            tag = ((HomeMsg_Entity) item).getTagName();
        }
        holder.txtName.setText(name);
        // A null tag becomes "" and surrounding spaces are dropped, so " notice " and "notice"
        // pick the same icon.
        holder.imgFunction.setImageResource(GetFncDrawable.GetDrb(tag == null ? "" : tag.trim(), page));
        return convertView;
    }

    class ViewHolder {
        ImageView imgFunction;
        TextView txtName;
    }
}
