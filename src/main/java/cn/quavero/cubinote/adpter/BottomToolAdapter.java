/*
 * Feeds a row of ToolButtons for the note tools. Each button takes its icon id from the list
 * passed in and its label from a fixed list of six strings at the same position. Every button
 * reports its clicks to the adapter's Context, which must therefore implement
 * View.OnClickListener.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.ToolButton;

import java.util.ArrayList;
import java.util.List;

public class BottomToolAdapter extends ArrayAdapter<Integer> {


    private Context mContext;
    private List<Integer> resIds = new ArrayList<>();
    private List<Integer> strIds = new ArrayList<>();

    /**
     * The labels stay in this fixed order, so the icon list must follow the same order and hold at
     * most six entries. A seventh entry would make strIds.get throw.
     */
    public BottomToolAdapter(Context context, List<Integer> objects) {
        super(context, 0, objects);
        mContext = context;
        resIds = objects;
        strIds.add(R.string.word);
        strIds.add(R.string.photo);
        strIds.add(R.string.scrawl);
        strIds.add(R.string.material);
        strIds.add(R.string.qrcode);
        strIds.add(R.string.web_cupture);
    }

    @Override
    public int getCount() {
        return resIds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonAPI.PrintLog("position =" + position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_note_list, null);
            holder = new ViewHolder();
            holder.ebtNoteToool = convertView.findViewById(R.id.ebt_note_tool);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null icon id skips init, so that row keeps whatever its view showed before.
        if(resIds.get(position) != null){
            // The third init argument is false only at index 3, the material entry, and true for
            // every other tool.
            if(position ==3){
                holder.ebtNoteToool.init(resIds.get(position), strIds.get(position), false);
            } else {
                holder.ebtNoteToool.init(resIds.get(position), strIds.get(position), true);
            }

            // This cast throws ClassCastException if the adapter was built with a context that is
            // not a View.OnClickListener.
            holder.ebtNoteToool.setOnClickListener((View.OnClickListener)mContext);
        }

        return convertView;
    }


    class ViewHolder {
        ToolButton ebtNoteToool;
    }

}
