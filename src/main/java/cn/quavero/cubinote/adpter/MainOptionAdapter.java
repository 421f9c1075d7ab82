/*
 * Shows the main menu options as a list of image-and-title items and turns a tap into an integer
 * code for the supplied ClickListener. The code is chosen by matching the tapped item's title
 * against six string resources, so the title, not the item's place in the list, decides the code.
 * Items whose title matches none of them, or is null or empty, send nothing.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.MainOptionData;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.List;

public class MainOptionAdapter extends RecyclerView.Adapter<MainOptionViewHolder> {

    /**
     * Read on every bind and on every click; getItemCount calls size() on it with no null check.
     */
    private List<MainOptionData> mainOptionDatas;
    private Context mContext;
    private ClickListener clickListener;

    /**
     * Receives a fixed code from 1 to 6 picked by the tapped option's title, never the adapter
     * position.
     */
    public interface ClickListener{
        void click(int whichPos);
    }
    public MainOptionAdapter(List<MainOptionData> mainOptionDatas, Context context, ClickListener clickListener){
        this.mainOptionDatas = mainOptionDatas;
        this.mContext = context;
        this.clickListener = clickListener;
    }
    @Override
    public int getItemCount() {
        return mainOptionDatas.size();
    }

    @Override
    public MainOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_option_list_item,parent,false);
        MainOptionViewHolder holder = new MainOptionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MainOptionViewHolder holder, final int position) {
        // An empty list is skipped so get(position) is never reached.
        if(mainOptionDatas != null && !mainOptionDatas.isEmpty()){
            holder.optionIv.setBackgroundResource(mainOptionDatas.get(position).getImageId());
            holder.optionTitle.setText(mainOptionDatas.get(position).getTitle());
            // Only the holder's optionShow layout takes the tap, not the whole itemView.
            holder.optionShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Titles are compared with strings read from mContext at click time, so the
                    // match uses the same resources that produced the titles.
                    if(clickListener != null && !StringUtils.isNullOrEmpty(mainOptionDatas.get(position).getTitle())){
                        // Image sends 5, QR code 3, diary 2, web printing 4, text 1 and email
                        // printing 6; an item titled with R.string.main_qr sends 3 wherever it
                        // sits in the list.
                        if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_image))){//图片
                            clickListener.click(5);
                        } else if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_qr))) {//二维码
                            clickListener.click(3);
                        } else if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_diary))) {//日记本
                            clickListener.click(2);
                        } else if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_web))) {//联网打印
                            clickListener.click(4);
                        } else if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_text))) {//文字
                            clickListener.click(1);
                        } else if(mainOptionDatas.get(position).getTitle().equals(mContext.getString(R.string.main_email))) {//邮件打印
                            clickListener.click(6);
                        }
                    }
                }
            });
        }
    }
}
