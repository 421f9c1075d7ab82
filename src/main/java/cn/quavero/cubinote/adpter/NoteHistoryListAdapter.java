/*
 * Shows saved notebook drafts as a vertical timeline. Each row gets its last save time, a number
 * counting down from the list size, a thumbnail from the draft cache folder, and dots and
 * connector lines that depend on its place in the list. Each draft's isSelect flag picks the
 * background colour. Row taps go to the OnItemClickLitener by position. The shared layout's device
 * name and print status views are hidden.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.notebook.NotebookDraft;

import java.io.File;
import java.util.Date;
import java.util.List;

public class NoteHistoryListAdapter extends RecyclerView.Adapter<NoteHistoryListAdapter.CommonViewHolder> {
    private Context mContext;
    /**
     * Package-visible; nothing is copied, so changes made by the owner to this list show up here
     * after a notify call.
     */
    List<NotebookDraft> draftList;
    private OnItemClickLitener mOnItemClickLitener;

    public NoteHistoryListAdapter(Context mContext,List<NotebookDraft> draftList){
        this.mContext = mContext;
        this.draftList = draftList;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CommonViewHolder holder = new CommonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scrip_history_item, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        // The save time is a string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException if it is null or not numeric.
        Date date = new Date(Long.parseLong(draftList.get(position).getLastSaveTime()));
        holder.dateTime.setText(CommonAPI.getStringByDateSingle(date));
        // Numbers count down: with 3 drafts, positions 0, 1 and 2 show 3, 2 and 1.
        holder.name.setText(draftList.size()-position+"");
        holder.deviceName.setVisibility(View.GONE);

        // The thumbnail folder is created on demand on each bind, and each draft's image path is
        // resolved inside it.
        File tempDir = new File(mContext.getExternalCacheDir(),"quavero_imag/draft/thumb");
        if (!tempDir.exists()){
            tempDir.mkdirs();
        }
        Bitmap bitmap = PictureUtils.setPicByFile(new File(tempDir,draftList.get(position).getImagePath()));

        // When PictureUtils returns no bitmap, the damage drawable is shown in its place.
        if (bitmap != null){
            holder.thumbnail.setImageBitmap(bitmap);
        }else {
            holder.thumbnail.setImageResource(R.drawable.damage);
        }
        setScripNodeView(holder.timeLineLeft, holder.timeLineRight, holder.ivTimeLineDot, position);
        // The background is set on both branches, so a recycled row never keeps the colour of an
        // earlier selected draft.
        if(draftList.get(position).isSelect()){
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.history_listview_select_bg));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        // The listener captures this bind's position and is replaced each time the row is bound
        // again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickLitener != null){
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
    }

    // 设置节点图
    public void setScripNodeView(View left, View right, ImageView point, int position) {
        // The first row hides its left line and the last row hides its right line, so the timeline
        // starts and ends at a dot; a single draft shows neither line. Only rows after the first
        // set a dot. For example, with 7 drafts, position 6 is the last row and gets point_02,
        // since 6 % 5 = 1.
        if (draftList.size() > 1) {
            if (position == 0) {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
            } else if (position == draftList.size() - 1) {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.GONE);
                point.setImageResource(getTimeDotByPosition(position % 5));
            } else {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.VISIBLE);
                point.setImageResource(getTimeDotByPosition(position % 5));
            }
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds nothing.
        if(draftList == null){
            return 0;
        }
        return draftList.size();
    }

    //定义接口和设置接口回调方法
    public interface OnItemClickLitener{
        void onItemClick(int position);
    }
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * 根据位置来判断获取点
     */
    public int getTimeDotByPosition(int position) {
        // Values 0 to 4 map to point_01 to point_05, and callers pass position % 5, so the dots
        // cycle every five rows. Any other value keeps point_01.
        int res = R.drawable.point_01;
        switch (position) {
            case 0:
                res = R.drawable.point_01;
                break;
            case 1:
                res = R.drawable.point_02;
                break;
            case 2:
                res = R.drawable.point_03;
                break;
            case 3:
                res = R.drawable.point_04;
                break;
            case 4:
                res = R.drawable.point_05;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Uses the same scrip_history_item layout and view ids as ScripHistoryAdapter's holder.
     */
    public class CommonViewHolder extends RecyclerView.ViewHolder{
        LinearLayout scrip_history_item;
        // 记录日期和时间
        TextView dateTime;
        TextView name;
        RelativeLayout rl_history_item;

        TextView deviceName;
        // 记录缩略图
        ImageView thumbnail;

        LinearLayout timeLinePoint;
        View timeLineLeft;
        View timeLineRight;
        ImageView ivTimeLineDot;
        TextView printStatusView;

        public CommonViewHolder(View view){
            super(view);
            scrip_history_item = (LinearLayout) view.findViewById(R.id.scrip_history_item);
            dateTime = (TextView) view.findViewById(R.id.tv_datetime);
            name = (TextView) view.findViewById(R.id.tv_name);
            rl_history_item = (RelativeLayout) view.findViewById(R.id.rl_history_item);
            deviceName = (TextView) view.findViewById(R.id.device_name);
            thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            timeLinePoint = (LinearLayout) view.findViewById(R.id.ll_head);
            timeLineLeft = view.findViewById(R.id.time_line_left);
            timeLineRight = view.findViewById(R.id.time_line_right);
            ivTimeLineDot = (ImageView) view.findViewById(R.id.time_line_dot);
            printStatusView = (TextView) view.findViewById(R.id.tv_print_status);
            // This adapter never fills the print status view, so it is hidden once when the holder
            // is made.
            printStatusView.setVisibility(View.GONE);
        }

    }
}
