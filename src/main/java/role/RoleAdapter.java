/*
 * Shows a horizontal row of role names for the teacher to pick from. A TeacherRole item gives both
 * the name and the selected state of its text view, and a Test_Entity item gives only its name. A
 * click reports the row's current position to the listener set through setOnItemClickListener.
 */
package role;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

import bean.TeacherRole;

/**
 * 身份选择：教师在成绩分析中的各个身份（班主任、年级组长……），横向排列，点击切换。
 * 列表元素为 TeacherRole（学情首页）或 Test_Entity（教师首页，name 为身份名）。
 */
public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Holds TeacherRole or Test_Entity items. Any other item type is bound without setting its
     * text.
     */
    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public RoleAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_role, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof TeacherRole) {
            holder.txtRoleName.setText(((TeacherRole) item).getRoleName());
            // The selected state is what the item_role layout can style to mark the active role.
            holder.txtRoleName.setSelected(((TeacherRole) item).isSelected());
        } else if (item instanceof Test_Entity) {
            holder.txtRoleName.setText(((Test_Entity) item).getName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it stays correct after rows move. It can be RecyclerView.NO_POSITION if the
                    // row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtRoleName;

        ViewHolder(View itemView) {
            super(itemView);
            // The item_role layout must contain a TextView with the id txtRoleName.
            txtRoleName = (TextView) itemView.findViewById(R.id.txtRoleName);
        }
    }
}
