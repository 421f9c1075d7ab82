/*
 * Shows scrip history as a vertical timeline with dots and lines placed as in
 * NoteHistoryListAdapter. Each row shows the date, two names from the scrip's getDeviceName array,
 * a thumbnail loaded by file name from the external cache folder, a print status label, and a
 * highlighted background when getSelectedState is 1. Row taps go to OnItemClickLitener by
 * position.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.quickprint.util.LoadImageHelper;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class ScripHistoryAdapter extends RecyclerView.Adapter<ScripHistoryAdapter.CommonViewHolder> {
    private Context mContext;
    private ArrayList<Scrip> mScripList;
    private OnItemClickLitener mOnItemClickLitener;

    public static final String URI_FILE_THUMBNAIL = "file:/";
    /**
     * Built when the class is first loaded, so GlobalInfo.mContext must already be non-null by
     * then. The path ends in a slash and is joined straight to each thumbnail name.
     */
    public static final String PATH_THUMBNAIL = GlobalInfo.mContext.getExternalCacheDir().getAbsolutePath() + "/quavero_imag/";

    /**
     * Leaves mContext and mScripList null; getItemCount then reports 0.
     */
    public ScripHistoryAdapter() {
    }

    public ScripHistoryAdapter(Context mContext, ArrayList<Scrip> mScripList){
        this.mContext = mContext;
        this.mScripList = mScripList;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = new CommonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scrip_history_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder,  final int position) {
        String time = CommonAPI.getStringByDateSingle(mScripList.get(position).getDateTime());
        holder.dateTime.setText(time);
        // getDeviceName returns an array: index 0 fills the name view and index 1 the device name.
        // A null or empty index 1 shows the device_deleted text in brackets, as in "[…]".
        holder.name.setText(mScripList.get(position).getDeviceName(mContext)[0]);
        if (StringUtils.isNullOrEmpty(mScripList.get(position).getDeviceName(mContext)[1])){
            holder.deviceName.setText("["+mContext.getString(R.string.device_deleted)+"]");
        }else {
            holder.deviceName.setText(mScripList.get(position).getDeviceName(mContext)[1]);
        }
        // The joined path always contains PATH_THUMBNAIL, so the empty check passes and
        // File.exists decides. A missing file passes an empty path with the same loading and
        // damage drawables.
        if(!StringUtils.isNullOrEmpty(PATH_THUMBNAIL + mScripList.get(position).getThumbnailName()) && new File(PATH_THUMBNAIL + mScripList.get(position).getThumbnailName()).exists()) {
            LoadImageHelper.loadFileImage(PATH_THUMBNAIL + mScripList.get(position).getThumbnailName(), mContext, holder.thumbnail, R.drawable.icon_loading, R.drawable.damage);
        } else {
            LoadImageHelper.loadFileImage("", mContext, holder.thumbnail, R.drawable.icon_loading, R.drawable.damage);
        }
        setScripNodeView(holder.timeLineLeft, holder.timeLineRight, holder.ivTimeLineDot, position);
        // Only state 1 counts as selected; any other value gets the white background.
        if(mScripList.get(position).getSelectedState() == 1){
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.history_listview_select_bg));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        // Only printSuccess gives the grey printed label. serverPrintFailure and every other
        // status show the not-printed label in the main colour.
        if(mScripList.get(position).getPrintStatus() == GlobalInfo.printSuccess){
            holder.printStatusView.setText(mContext.getString(R.string.script_printed));
            holder.printStatusView.setTextColor(ContextCompat.getColor(mContext,R.color.text_gray));
        } else if(mScripList.get(position).getPrintStatus() == GlobalInfo.serverPrintFailure){
            holder.printStatusView.setText(mContext.getString(R.string.script_not_printed));
            holder.printStatusView.setTextColor(ContextCompat.getColor(mContext,R.color.common_main));
        } else {
            holder.printStatusView.setText(mContext.getString(R.string.script_not_printed));
            holder.printStatusView.setTextColor(ContextCompat.getColor(mContext,R.color.common_main));
        }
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
        // With 4 scrips, position 0 hides its left line and keeps its dot, positions 1 and 2 show
        // both lines, and position 3 hides its right line and gets point_04 (3 % 5 = 3).
        if (mScripList.size() > 1) {
            if (position == 0) {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
            } else if (position == mScripList.size() - 1) {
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
        // A null list, as left by the no-argument constructor, counts as empty.
        if(mScripList == null){
            return 0;
        }
        return mScripList.size();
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
        // Maps 0 to 4 onto point_01 to point_05; callers pass position % 5, and any other value
        // keeps point_01.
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
     * Same layout and ids as NoteHistoryListAdapter's holder, but print status stays visible
     * because onBindViewHolder always sets it.
     */
    public class CommonViewHolder extends RecyclerView.ViewHolder{
        LinearLayout scrip_history_item;
        // 记录日期和时间
        TextView dateTime;
        // 记录设备别名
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
        }

    }
}
