/*
 * Binds a list of server entries into two-line rows and passes row taps to one optional listener.
 * Each entry goes through String.valueOf and is parsed as a JSON object. A parsed entry shows its
 * NodeName and ServiceUrl with labels. Text that does not parse is shown raw as the address, with
 * a blank name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 分析服务器地址列表：每项是 {"ServiceUrl", "NodeName"} 的 JSON 串，显示名称与地址；
 * 不是这种 JSON 时原样显示。
 */
public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private ItemClickListener listener;

    public ServerListAdapter(Context context, List<?> list) {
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
        return new ViewHolder(inflater.inflate(R.layout.item_server_ip, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // String.valueOf accepts any element type; a null element becomes the text "null", which
        // then fails parsing and is shown raw.
        String item = String.valueOf(list.get(position));
        try {
            JSONObject ipObj = new JSONObject(item);
            // optString returns "" for a missing key. For example,
            // {"NodeName":"A","ServiceUrl":"B"} shows "名称:A" and "地址:B", and {"ServiceUrl":"B"}
            // shows "名称:" alone.
            holder.txtNodeName.setText("名称:" + ipObj.optString("NodeName"));
            holder.txtServiceUrl.setText("地址:" + ipObj.optString("ServiceUrl"));
        } catch (Exception e) {
            // The name is cleared because a recycled holder may still show a name from an earlier
            // JSON entry; for example, "abc" shows a blank name and "abc".
            holder.txtNodeName.setText("");
            holder.txtServiceUrl.setText(item);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows later inserts and removals; during a layout change it can be
                    // RecyclerView.NO_POSITION.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNodeName;
        TextView txtServiceUrl;

        ViewHolder(View itemView) {
            super(itemView);
            txtNodeName = (TextView) itemView.findViewById(R.id.txtNodeName);
            txtServiceUrl = (TextView) itemView.findViewById(R.id.txtServiceUrl);
        }
    }
}
