/*
 * A RecyclerView adapter that lists saved drafts as a timeline. Each item shows the draft's date,
 * the recipient's name (or the "my cubinote" label when the recipient is the current user), a
 * thumbnail, and timeline connectors with a dot drawn in one of five colours by position. Clicks
 * go to an OnItemClickLitener as the bound position. The drafts are kept in the list given to the
 * constructor.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.LoadImageHelper;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.io.File;
import java.util.List;

public class DraftScripAdapter extends RecyclerView.Adapter<DraftScripAdapter.CommonViewHolder> {
    private List<Draft> mDraftList;

    private OnItemClickLitener mOnItemClickLitener;

    private Context mContext;

    /**
     * Looks up the item's views once. Drafts have no print status, so that label is hidden for
     * every row and this adapter never shows it again.
     */
    public class CommonViewHolder extends RecyclerView.ViewHolder {
        LinearLayout scrip_history_item;
        TextView dateTime;
        TextView name;
        RelativeLayout rl_history_item;
        TextView deviceName;
        ImageView thumbnail;
        LinearLayout timeLinePoint;
        View timeLineLeft;
        View timeLineRight;
        ImageView ivTimeLineDot;
        TextView printStatusView;

        public CommonViewHolder(View view) {
            super(view);
            scrip_history_item = view.findViewById(R.id.scrip_history_item);
            dateTime = view.findViewById(R.id.tv_datetime);
            name = (TextView) view.findViewById(R.id.tv_name);
            rl_history_item = (RelativeLayout) view.findViewById(R.id.rl_history_item);
            deviceName = (TextView) view.findViewById(R.id.device_name);
            thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            timeLinePoint = (LinearLayout) view.findViewById(R.id.ll_head);
            timeLineLeft = (View) view.findViewById(R.id.time_line_left);
            timeLineRight = (View) view.findViewById(R.id.time_line_right);
            ivTimeLineDot = (ImageView) view.findViewById(R.id.time_line_dot);
            printStatusView = (TextView) view.findViewById(R.id.tv_print_status);
            printStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * This constructor leaves the list null, so getItemCount reports zero and no holders are
     * created or bound.
     */
    public DraftScripAdapter() {
    }

    public DraftScripAdapter(Context context, List<Draft> draftList) {
        mContext = context;
        mDraftList = draftList;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The item is inflated against the parent so it gets the parent's layout params, and false
        // leaves attaching to the RecyclerView.
        CommonViewHolder vh = new CommonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scrip_history_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, final int position) {
        String dataTime = mDraftList.get(position).getDateTime();
        holder.dateTime.setText(dataTime);
        // The friend name is looked up for every draft, but it is only shown when the recipient
        // differs from the current user's id.
        String name = getFriendName(mContext, mDraftList.get(position).getToUserId());
        if(mDraftList.get(position).getToUserId() == GlobalInfo.getInstance().getCurrentUser().userId){
            holder.name.setText(mContext.getString(R.string.my_cubinote));
        } else {
            holder.name.setText(name);
        }
        // The device name is cleared on every bind, so a recycled holder never shows text from
        // another item.
        holder.deviceName.setText("");
        //显示缩略图
        if (!StringUtils.isNullOrEmpty(mDraftList.get(position).getThumbPath())
                && new File(mDraftList.get(position).getThumbPath()).exists()) {
            LoadImageHelper.loadFileImage(mDraftList.get(position).getThumbPath(), mContext, holder.thumbnail, R.drawable.icon_loading, R.drawable.damage);
        } else {
            LoadImageHelper.loadFileImage("", mContext, holder.thumbnail, R.drawable.icon_loading, R.drawable.damage);
        }
        //设置timeLine样式
        setScripNodeView(holder.timeLineLeft, holder.timeLineRight, holder.ivTimeLineDot, position);
        // The listener reports the position captured at bind time. It does nothing until a click
        // listener has been set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickLitener != null) {
                    LogUtils.Printjay("draft--path--" + mDraftList.get(position).getThumbPath());
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
    }

    private String getFriendName(Context context, int toUserId) {
        return FriendsManage.getInstance().getFriendNameById(context, toUserId);
    }

    /**
     * With one draft or none, both connectors are hidden. With more, the first item hides its left
     * connector, the last hides its right one, and middle items show both. Every item except the
     * first sets its dot from position % 5. For 3 drafts: position 0 shows only the right line and
     * keeps its dot, position 1 shows both lines with point_02, and position 2 shows only the left
     * line with point_03.
     */
    public void setScripNodeView(View timeLineLeft, View timeLineRight, ImageView itemDot, int position) {
        if (mDraftList.size() > 1) {
            if (position == 0) {
                timeLineLeft.setVisibility(View.GONE);
                timeLineRight.setVisibility(View.VISIBLE);
            } else {
                if (position == (mDraftList.size() - 1)) {
                    timeLineLeft.setVisibility(View.VISIBLE);
                    timeLineRight.setVisibility(View.GONE);
                    itemDot.setImageResource(getTimeDotByPosition(position % 5));
                } else {
                    timeLineLeft.setVisibility(View.VISIBLE);
                    timeLineRight.setVisibility(View.VISIBLE);
                    itemDot.setImageResource(getTimeDotByPosition(position % 5));
                }
            }
        } else {
            timeLineLeft.setVisibility(View.GONE);
            timeLineRight.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mDraftList == null) {
            return 0;
        }
        return mDraftList.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Maps 0 to 4 to point_01 through point_05. Any other value keeps the default point_01, so
     * callers pass position % 5: for example, position 7 gives 2, which is point_03.
     */
    public int getTimeDotByPosition(int position) {
        int tempId = R.drawable.point_01;
        switch (position) {
            case 0:
                tempId = R.drawable.point_01;
                break;
            case 1:
                tempId = R.drawable.point_02;
                break;
            case 2:
                tempId = R.drawable.point_03;
                break;
            case 3:
                tempId = R.drawable.point_04;
                break;
            case 4:
                tempId = R.drawable.point_05;
                break;
        }
        return tempId;
    }
}
