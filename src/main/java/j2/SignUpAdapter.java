/*
 * Binds a RecyclerView list of online sign-up entries, each with a title, a date range and a
 * status text. Clicks are forwarded to a listener the caller sets, together with the holder's
 * position at the time of the click.
 */
package j2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.SignUpEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 在线报名列表：标题、报名起止日期、状态。
 */
public class SignUpAdapter extends RecyclerView.Adapter<SignUpAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private OnItemClickListener listener;

    public SignUpAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sign_up, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SignUpEntity item = (SignUpEntity) list.get(position);
        holder.txtTitle.setText(item.getTitle());
        // The range is start date, " ~ ", end date, shown as the entity gives them; for example,
        // "2 ~ 9" when those are the values.
        holder.txtDate.setText(item.getStartDate() + " ~ " + item.getEndDate());
        holder.txtStatus.setText(item.getStatus());
        // The listener is read at click time, so it may be set after binding. getAdapterPosition
        // reports where the item is now, which stays correct after items are inserted or removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never runs while the list is null.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the three text views once per holder so that each bind only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtDate;
        TextView txtStatus;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }
}
