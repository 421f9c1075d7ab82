/*
 * An icon-over-text tool button: the (Context, AttributeSet) constructor inflates
 * layout_tool_button and keeps its icon and MyTextView. init sets the icon, the label and the
 * touchAutoTab flag, and the select/unselect methods recolour only the label while tracking
 * isSelect. With touchAutoTab on, touch events drive that state as a press highlight; with it off,
 * only calls from outside change it.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavero.cubinote.R;

public class ToolButton extends LinearLayout {

    /**
     * These initializers run right after the LinearLayout constructor returns, so getResources is
     * already usable here.
     */
    private int unselectColor = getResources().getColor(R.color.tool_button_unselect);
    private int selectColor = getResources().getColor(R.color.common_main);

    private MyTextView tv;
    private ImageView ivIcon;
    private boolean touchAutoTab = true;
    private boolean isSelect = false;

    private Context mContext;

    public ToolButton(Context context) {
        super(context);
        mContext = context;
    }

    public ToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设定布局文件
        mInflater.inflate(R.layout.layout_tool_button, this);
        ivIcon = (ImageView) findViewById(R.id.iv_top);
        tv = (MyTextView) findViewById(R.id.tv_button);
    }

    public void init(int icon, int textRes, boolean touchAutoTab) {
        tv.setText(getResources().getString(textRes));
        tv.setTextColor(unselectColor);
        ivIcon.setImageResource(icon);
        this.touchAutoTab = touchAutoTab;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE keep the label highlighted while the finger is on the button; UP and any
        // other action, such as CANCEL, clear it. The event still goes to super so normal click
        // handling happens.
        if (touchAutoTab) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSelect();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setUnselect();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setSelect();
            } else {
                setUnselect();
            }
        }
        return super.onTouchEvent(event);
    }

    public boolean isTouchAutoTab() {
        return touchAutoTab;
    }

    public void setTouchAutoTab(boolean touchAutoTab) {
        this.touchAutoTab = touchAutoTab;
    }

    public void setSelect() {
        tv.setTextColor(selectColor);
        isSelect = true;
    }

    public void setUnselect() {
        tv.setTextColor(unselectColor);
        isSelect = false;
    }

    public void toggle() {
        if (isSelect) {
            setUnselect();
        } else {
            setSelect();
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Chooses between the two no-argument forms, which set isSelect and the label colour together.
     */
    public void setSelect(boolean select) {
        isSelect = select;
        if (select) {
            setSelect();
        } else {
            setUnselect();
        }
    }

    public void setImageResource(int res) {
        ivIcon.setImageResource(res);
    }

}
