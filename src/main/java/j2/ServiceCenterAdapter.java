/*
 * Binds a RecyclerView list of service staff, each showing name, phone number and managed areas.
 * Clicks are forwarded to a listener the caller sets, together with the holder's position at the
 * time of the click.
 */
package j2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.ServiceCenterEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 服务中心客服列表：客服名、电话、负责地区。
 */
public class ServiceCenterAdapter extends RecyclerView.Adapter<ServiceCenterAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private ItemClickListener listener;

    public ServiceCenterAdapter(Context context, List<?> list) {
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
        return new ViewHolder(inflater.inflate(R.layout.item_service_center, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ServiceCenterEntity item = (ServiceCenterEntity) list.get(position);
        holder.txtServerName.setText(item.getServerName());
        holder.txtTel.setText(item.getTel());
        // The area list is joined with "、"; for example, areas A and B show as "A、B". A null list
        // shows an empty text, so a recycled row does not keep old areas.
        holder.txtArea.setText(item.getMngArea() == null ? "" : TextUtils.join("、", item.getMngArea()));
        // The listener is looked up when the click happens, so setting it after the list is shown
        // still works. getAdapterPosition gives the item's current position.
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
        // A null list counts as empty, so binding never runs while the list is null.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the three text views once per holder so that binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtServerName;
        TextView txtTel;
        TextView txtArea;

        ViewHolder(View itemView) {
            super(itemView);
            txtServerName = (TextView) itemView.findViewById(R.id.txtServerName);
            txtTel = (TextView) itemView.findViewById(R.id.txtTel);
            txtArea = (TextView) itemView.findViewById(R.id.txtArea);
        }
    }
}
