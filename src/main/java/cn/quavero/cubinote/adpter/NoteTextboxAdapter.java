/*
 * Feeds a grid of item_gv_note_textbox cells from a list of Integer images, loading each one with
 * Glide into the cell's single ImageView. getView reuses a recycled cell's Holder from its view
 * tag, so inflation and findViewById run only once per cell.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.quavero.cubinote.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class NoteTextboxAdapter extends BaseAdapter {

    private Context mContext;
    List<Integer> images;

    public NoteTextboxAdapter(Context mContext, List<Integer> images){
        this.mContext = mContext;
        this.images = images;
    }
    @Override
    public int getCount() {
        if (images!=null){
            return images.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_note_textbox,null);
            holder = new Holder();
            holder.iv = (ImageView) view.findViewById(R.id.iv_note_textbox);
            view.setTag(holder);
        }else {
            holder = (Holder)view.getTag();
        }
        // Glide treats the Integer as a drawable resource id.
        Glide.with(mContext).load(images.get(i)).into(holder.getIv());
        return view;
    }

    private class Holder{
        ImageView iv;

        public ImageView getIv() {
            return iv;
        }
    }
}
