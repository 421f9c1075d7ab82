/*
 * A text-only selectable label: the (Context, AttributeSet) constructor inflates
 * selector_button_layout into this LinearLayout and keeps its menu_title TextView. init stores a
 * normal and a selected text colour, and setSelected then picks between them. init has to run
 * before setSelected, because both colour fields hold 0 until it does.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavero.cubinote.R;

public class SelectorButton extends LinearLayout {

    private TextView menuTitle;
    Context mContext;
    int colorNormal, colorSelected;

    public SelectorButton(Context context) {
        super(context);
        mContext = context;
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设定布局文件
        mInflater.inflate(R.layout.selector_button_layout, this);
        menuTitle = (TextView) findViewById(R.id.menu_title);
    }

    public void setTitle(String titleString) {
        menuTitle.setText(titleString);
    }

    /**
     * Shows the normal colour at once and keeps both colours for later setSelected calls.
     */
    public void init(String titleString, int colorNormal, int colorSelected) {
        menuTitle.setText(titleString);
        menuTitle.setTextColor(colorNormal);
        this.colorNormal = colorNormal;
        this.colorSelected = colorSelected;
    }

    public void setTitleColor(int color) {
        menuTitle.setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            menuTitle.setTextColor(colorSelected);
        } else {
            menuTitle.setTextColor(colorNormal);
        }
    }
}
