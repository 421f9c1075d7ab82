/*
 * Shows a fixed row of eight font icons in a RecyclerView and draws one of them highlighted. init
 * fills two parallel lists of drawable ids, checked and unchecked, and onBindViewHolder takes from
 * the checked list only for the row equal to selectPos. Clicks and long clicks go to an optional
 * OnItemClickLitener, which receives the row's current layout position. The highlighted row is
 * changed from outside through setSelectPos, and the caller must then refresh the adapter for the
 * highlight to move.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.CommonViewHolder> {

    private Context mContext;
    /**
     * Unchecked drawable ids, index-aligned with iconsSelect. Both lists must keep the same
     * length, because the same row index is used on either one.
     */
    private List<Integer > iconsUnselect;
    private List<Integer > iconsSelect;
    /**
     * Row drawn with the checked icon. A value that matches no position, such as -1 or 8, leaves
     * every row unchecked.
     */
    private int selectPos;   //默认第一个选中

    /**
     * Leaves both icon lists null and mContext unset, so getItemCount reports 0 rows and nothing
     * is ever bound.
     */
    public FontListAdapter() {
        selectPos = 0;
    }

    public FontListAdapter(Context mContext, int selectPos) {
        this.mContext = mContext;
        this.selectPos = selectPos;
        this.iconsSelect = new ArrayList<>();
        this.iconsUnselect = new ArrayList<>();
        // init must run after the lists are created above, since it appends to them.
        init();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_font_list, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {

        // Example: with selectPos 2, row 2 shows pic_aa_03_checked and rows 0, 1 and 3 to 7 show
        // their unchecked icons.
        if (position != selectPos) {
            holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(iconsUnselect.get(position)));
        }else {
            holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(iconsSelect.get(position)));
        }

        // Listeners are attached only if one was registered before this row was bound; a listener
        // set later reaches only rows bound after that.
        if (mOnItemClickLitener!=null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, so the reported index
                    // follows the row even if it has moved since binding.
                    mOnItemClickLitener.onItemClick(v, holder.getLayoutPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(v, holder.getLayoutPosition());
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Null only after the no-argument constructor. Otherwise the count is the eight ids added
        // by init.
        if (iconsSelect==null) {
            return 0;
        }
        return iconsSelect.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public class CommonViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private ImageView ivSelect;
        private ImageView ivWaitDown;
        private RoundProgressBar progressBar;

        public CommonViewHolder(View itemView) {
            super(itemView);
            progressBar=itemView.findViewById(R.id.rProgress);
            ivSelect = itemView.findViewById(R.id.iv_font_select);
            ivWaitDown=itemView.findViewById(R.id.iv_font_down);
            ivIcon = itemView.findViewById(R.id.iv_font_icon);
        }
    }

    /**
     * Both lists are filled in the same order, so index i in each names the checked and unchecked
     * form of the same font icon.
     */
    private void init() {
        iconsSelect.add(R.drawable.pic_aa_01_checked);
        iconsSelect.add(R.drawable.pic_aa_02_checked);
        iconsSelect.add(R.drawable.pic_aa_03_checked);
        iconsSelect.add(R.drawable.pic_aa_04_checked);
        iconsSelect.add(R.drawable.pic_aa_05_checked);
        iconsSelect.add(R.drawable.pic_aa_06_checked);
        iconsSelect.add(R.drawable.pic_aa_07_checked);
        iconsSelect.add(R.drawable.pic_aa_08_checked);
        iconsUnselect.add(R.drawable.pic_aa_01_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_02_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_03_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_04_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_05_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_06_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_07_unchecked);
        iconsUnselect.add(R.drawable.pic_aa_08_unchecked);
    }

    /**
     * Only stores the index and makes no notify call, so visible rows keep their old icons until
     * the adapter is refreshed.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }
}
