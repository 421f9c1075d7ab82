/*
 * Shows a RecyclerView list of white-list email entries, each with its email name and a delete
 * button that is visible only when isCanDelete is set. Tapping delete hands the row's position to
 * the ClickListener given through setClickListener. The adapter does not remove the entry itself,
 * so changing the list and notifying the adapter is left to the listener's owner.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.LocalWhiteInfo;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListViewHolder> {

    private List<LocalWhiteInfo> whiteListInfos;

    private Context mContext;

    private ClickListener clickListener;

    public WhiteListAdapter(List<LocalWhiteInfo> list, Context context) {
        mContext = context;
        whiteListInfos = list;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return whiteListInfos.size();
    }

    @Override
    public WhiteListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_white_list, parent, false);
        WhiteListViewHolder viewHolder = new WhiteListViewHolder(item);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull WhiteListViewHolder holder, final int position) {

        if (whiteListInfos.size() > 0) {

            holder.emailName.setText(whiteListInfos.get(position).getEmailName());
            if (whiteListInfos.get(position).isCanDelete()) {
                holder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
            }

            // The position is captured when the row is bound, and a click reports that value until
            // the row is bound again.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // If no listener has been set, the tap is ignored.
                    if (clickListener != null) {
                        clickListener.delete(position);
                    }

                }
            });
        }
    }

    /**
     * Receives delete taps along with the adapter position the row was last bound at.
     */
    public interface ClickListener {
        void delete(int position);
    }

}
