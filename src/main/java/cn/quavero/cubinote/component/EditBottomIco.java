/*
 * A bottom-bar icon button: an inflated layout with an icon inside a RelativeLayout, plus a
 * checked flag. setChecked, toggle and reset switch that layout's background between two
 * resources. initResource supplies those resources and the default icon, so it must run before
 * those three calls; until then all three ids are 0. setState and initResource change only the
 * flag, not the background.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.quavero.cubinote.R;

public class EditBottomIco extends LinearLayout {

    private ImageView ivIcon;

    Context mContext;

    /**
     * Checked flag; isChecked and getState both return it.
     */
    private boolean state = false;

    private RelativeLayout editLayout;

    /**
     * Also leaves ivIcon and editLayout null; only the AttributeSet and icon id constructors
     * inflate the layout.
     */
    public  EditBottomIco(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * This path inflates the layout before setImageResource runs.
     */
    public EditBottomIco(Context context, int id) {
        super(context);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.edit_bottom_ico_layout, this);
        ivIcon = (ImageView) view.findViewById(R.id.edit_bottom_icon);
        editLayout = (RelativeLayout) view.findViewById(R.id.edit_bottom_ico_layout);
        this.setImageResource(id);
    }

    public EditBottomIco(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_bottom_ico_layout, this);

        ivIcon = (ImageView) view.findViewById(R.id.edit_bottom_icon);

        editLayout = (RelativeLayout) view.findViewById(R.id.edit_bottom_ico_layout);
    }

    public void setBg(int resId){
        editLayout.setBackgroundResource(resId);
    }

    public void setImageResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public boolean isChecked(){
        return state;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Unlike setChecked, this does not change the background.
     */
    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    /**
     * Backgrounds for the checked and unchecked states, and the icon that reset restores; all are
     * set by initResource.
     */
    private int resIdForOn;
    private int resIdForOff;
    private int resCore;

    public void setChecked(boolean b){
        state = b;
        if(state){
            setBg(resIdForOn);
        }else {
            setBg(resIdForOff);
        }
        invalidate();
    }

    /**
     * Puts back the default icon after setImageResource has replaced it, and reapplies the
     * background for the current state.
     */
    public void reset(){
        ivIcon.setImageResource(resCore);

        if(state){
            setBg(resIdForOn);
        }else {
            setBg(resIdForOff);
        }
        invalidate();
    }

    public void toggle(){
        state = !state;
        if(state){
            setBg(resIdForOn);
        }else {
            setBg(resIdForOff);
        }
        invalidate();
    }

    /**
     * Shows the default icon and stores the state, but leaves the background unchanged until
     * setChecked, toggle or reset runs.
     */
    public void initResource(int resIdForOn, int resIdForOff, int resCore, boolean state){
        this.resIdForOff = resIdForOff;
        this.resIdForOn = resIdForOn;
        this.resCore = resCore;

        setImageResource(resCore);
        setState(state);
    }
}
