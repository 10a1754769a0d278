/*
 * Binds ServiceCenterEntity elements to item_service_qq rows showing the service name and QQ
 * number, and reports taps through the optional ItemClickListener with the tapped view and its
 * current position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.ServiceCenterEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 在线客服的 QQ 列表：客服名与 QQ 号。
 */
public class QqAdapter extends RecyclerView.Adapter<QqAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * Null until setOnItemClickListener is called; taps before then do nothing.
     */
    private ItemClickListener listener;

    public QqAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_service_qq, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every element must be a ServiceCenterEntity or this cast throws.
        ServiceCenterEntity item = (ServiceCenterEntity) list.get(position);
        holder.txtServerName.setText(item.getServerName());
        // A number 10001 is shown as QQ:10001, with no space after the colon.
        holder.txtQq.setText("QQ:" + item.getQq());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position comes from the holder when tapped, so it follows later inserts
                    // and removals, and is -1 (NO_POSITION) for a row already removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtServerName;
        TextView txtQq;

        ViewHolder(View itemView) {
            super(itemView);
            txtServerName = (TextView) itemView.findViewById(R.id.txtServerName);
            txtQq = (TextView) itemView.findViewById(R.id.txtQq);
        }
    }
}
