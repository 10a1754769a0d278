/*
 * Binds Test_Entity options into rows and reports taps with the view and position. One flag,
 * clickEnabled, controls both each row's enabled state at bind time and whether a tap reaches the
 * listener at tap time. After setClickEnabled, taps follow the new value at once. The enabled look
 * changes only after the rows are rebound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 心理测试当前题的选项。clickEnabled 为 false 时（全部答完后）选项不可点。
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * When this is false, taps are ignored and bound rows are shown disabled.
     */
    private boolean clickEnabled;
    private OptionItemListener listener;

    public OptionListAdapter(Context context, List<?> list, boolean clickEnabled) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.clickEnabled = clickEnabled;
    }

    public interface OptionItemListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OptionItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only the flag changes here; callers notify the adapter so that bound rows refresh their
     * enabled state.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_health_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Test_Entity item = (Test_Entity) list.get(position);
        holder.txtOptionName.setText(item.getName());
        // Set on every bind so that recycled rows take the current value.
        holder.itemView.setEnabled(clickEnabled);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so a row bound while enabled stops reporting as
                // soon as the flag is cleared.
                if (clickEnabled && listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtOptionName;

        ViewHolder(View itemView) {
            super(itemView);
            txtOptionName = (TextView) itemView.findViewById(R.id.txtOptionName);
        }
    }
}
