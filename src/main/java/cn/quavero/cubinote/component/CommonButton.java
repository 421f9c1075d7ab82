/*
 * Paints a Button with a rounded GradientDrawable whose colour follows its state: normal, select
 * (pressed or important) or unable. setSelectColor must be called first: it loads the colours,
 * sets colorsSet and fixes whether touches highlight. Every later state call and touch goes
 * through showColor, which does nothing before that. The important flag decides which colour a
 * release or setBtnAble returns to.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.quavero.cubinote.R;

/**
 * Button whose rounded background colour shows its state: the normal colour at rest, the select
 * colour while pressed (when touchAutoTab is on) or while marked important, and the unable colour
 * while disabled. The colours come from setSelectColor; until it is called the layout's own look
 * is kept.
 */
public class CommonButton extends Button {

    /**
     * True while the button is usable and highlights on touch; callers read it as the enabled
     * state. setBtnAble and setBtnUnable switch it.
     */
    public boolean touchAutoTab = true;

    /**
     * The touchAutoTab value given to setSelectColor, restored by setUnselect.
     */
    private boolean autoTab = true;
    private boolean hollow = false;
    /**
     * While true, releasing a touch and setBtnAble go back to the select colour instead of the
     * normal one.
     */
    private boolean important = false;
    /**
     * Guards showColor and the touch colouring, so the layout's own background stays until
     * setSelectColor runs.
     */
    private boolean colorsSet = false;
    private int selectColor;
    private int normalColor;
    private int unableColor;
    private final float radius;
    private final int strokeWidth;

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Corners of 5 dp, e.g. 15 px at density 3.
        radius = 5 * density;
        // One dp in whole pixels, at least 1: density 2.625 gives 2 px, and 0.75 gives 1.
        strokeWidth = Math.max(1, (int) density);
    }

    /**
     * touchAutoTab: highlight with the select colour while pressed (false for toggles driven by
     * setImportant / setUnimportant). hollow: an outlined button, with text and border in the
     * main colour instead of white text on a filled background. The two colours are resource
     * ids: the select (pressed or important) colour and the normal colour. The button starts
     * usable.
     */
    public void setSelectColor(boolean touchAutoTab, boolean hollow, int selectColorRes, int normalColorRes) {
        this.autoTab = touchAutoTab;
        this.touchAutoTab = touchAutoTab;
        this.hollow = hollow;
        this.selectColor = getResources().getColor(selectColorRes);
        this.normalColor = getResources().getColor(normalColorRes);
        // Without the five-argument form, the disabled look uses the normal colour, so only
        // setEnabled(false) tells it apart.
        this.unableColor = normalColor;
        // Must be set before showColor below, which returns early while it is false.
        this.colorsSet = true;
        important = false;
        setEnabled(true);
        showColor(normalColor);
    }

    /**
     * As the four-argument form, plus the colour shown while disabled (setBtnUnable); the button
     * starts usable, and callers that want it disabled call setBtnUnable.
     */
    public void setSelectColor(boolean touchAutoTab, boolean hollow, int selectColorRes, int normalColorRes, int unableColorRes) {
        setSelectColor(touchAutoTab, hollow, selectColorRes, normalColorRes);
        this.unableColor = getResources().getColor(unableColorRes);
    }

    /**
     * Makes the button usable: it takes clicks again and shows the normal colour.
     */
    public void setBtnAble() {
        touchAutoTab = true;
        setEnabled(true);
        // Turns touch highlighting on even if setSelectColor turned it off; setUnselect is the
        // call that restores the configured value.
        showColor(important ? selectColor : normalColor);
    }

    /**
     * Disables the button: clicks are ignored and it shows the unable colour.
     */
    public void setBtnUnable() {
        touchAutoTab = false;
        setEnabled(false);
        showColor(unableColor);
    }

    /**
     * Marks the button as switched on: it keeps the select colour.
     */
    public void setImportant() {
        important = true;
        showColor(selectColor);
    }

    /**
     * Switches the mark off again: back to the normal colour.
     */
    public void setUnimportant() {
        important = false;
        showColor(normalColor);
    }

    /**
     * Back to the plain usable look: normal colour, enabled, touch highlighting as configured.
     */
    public void setUnselect() {
        important = false;
        touchAutoTab = autoTab;
        setEnabled(true);
        showColor(normalColor);
    }

    /**
     * Replaces the label.
     */
    public void resetText(CharSequence text) {
        setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Changes colours only. The event always goes on to super, so clicks and the pressed state
        // work as in a plain Button.
        if (colorsSet && touchAutoTab && isEnabled()) {
            int action = event.getActionMasked();
            // MOVE repaints the select colour too, so the highlight holds for the whole press.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showColor(selectColor);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A release keeps the select colour on an important button, so a button that is
                // switched on does not flash back to normal.
                showColor(important ? selectColor : normalColor);
            }
        }
        return super.onTouchEvent(event);
    }

    private void showColor(int color) {
        if (!colorsSet) {
            return;
        }
        // Built anew on each call with the stored corner radius; the fill is always the given
        // colour, in both styles.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(color);
        // Hollow buttons keep the fill but add a border and text in R.color.common_main; solid
        // ones get white text.
        if (hollow) {
            int mainColor = getResources().getColor(R.color.common_main);
            background.setStroke(strokeWidth, mainColor);
            setTextColor(mainColor);
        } else {
            setTextColor(Color.WHITE);
        }
        setBackground(background);
    }
}
