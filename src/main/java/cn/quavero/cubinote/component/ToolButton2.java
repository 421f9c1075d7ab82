/*
 * A variant of ToolButton that uses the same layout but swaps both the label colour and the icon
 * between a selected and an unselected pair. init supplies the two icon ids and the label, showing
 * the unselected look first. setSelect and setUnselect apply a pair and update isSelect, and
 * onTouchEvent calls them on touch when touchAutoTab is true. The colours can be replaced by
 * resource id through setSelectColor and setUnselectColor.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavero.cubinote.R;

public class ToolButton2 extends LinearLayout {

    private int unselectColor = getResources().getColor(R.color.tool_button_unselect);
    private int selectColor = getResources().getColor(R.color.bg_me_page2);
    /**
     * Both icon ids are 0 until init runs, so setSelect or setUnselect should only be called after
     * init.
     */
    private int imgSelect, imgUnselect;

    private MyTextView tv;
    private ImageView ivIcon;
    private boolean touchAutoTab = true;
    private boolean isSelect = false;

    public ToolButton2(Context context) {
        super(context);
    }

    public ToolButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设定布局文件
        mInflater.inflate(R.layout.layout_tool_button, this);
        ivIcon = (ImageView) findViewById(R.id.iv_top);
        tv = (MyTextView) findViewById(R.id.tv_button);
    }

    public void init(int imgSelect, int imgUnselect, int textRes, boolean touchAutoTab) {
        tv.setText(getResources().getString(textRes));
        tv.setTextColor(unselectColor);
        ivIcon.setImageResource(imgUnselect);
        this.touchAutoTab = touchAutoTab;
        this.imgSelect = imgSelect;
        this.imgUnselect = imgUnselect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same press highlight as ToolButton: DOWN and MOVE show the selected pair, UP and every
        // other action show the unselected one, before super handles the event.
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
        ivIcon.setImageResource(imgSelect);
        isSelect = true;
    }

    public void setUnselect() {
        tv.setTextColor(unselectColor);
        ivIcon.setImageResource(imgUnselect);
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

    /**
     * Takes a colour resource id and resolves it now; the label keeps its current colour until the
     * next setSelect or setUnselect.
     */
    public void setUnselectColor(int res) {
        this.unselectColor = getResources().getColor(res);
    }

    public void setSelectColor(int res) {
        this.selectColor = getResources().getColor(res);
    }

}
