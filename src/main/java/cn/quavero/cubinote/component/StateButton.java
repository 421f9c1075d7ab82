/*
 * An ImageView acting as a two-state switch: initResource stores the image resource ids for on and
 * off and applies the starting state. After that, setState, setChecked and toggle each change the
 * boolean, show the matching image and invalidate the view. initResource has to come first,
 * because until then both ids are 0.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StateButton extends ImageView {
	private boolean state = false;
	private int resIdForOff;
	private int resIdForOn;

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StateButton(Context context, AttributeSet attrs, boolean fromXML) {
		super(context, attrs);
	}
	
	public boolean getState(){
		return state;
	}
	
	
	public boolean isChecked() {
		return this.state;
	}
 
	public void setState(boolean state){
		this.state = state;
		if (this.state) {
			setImageResource(resIdForOn);
		}else{
			setImageResource(resIdForOff);			
		}
		this.invalidate();
	}
	
	public void setChecked(boolean state){
		this.state = state;
		if (this.state) {
			setImageResource(resIdForOn);
		}else{
			setImageResource(resIdForOff);			
		}
		this.invalidate();
	}
	
	/**
	 * Flips the current state, so two calls in a row return to the starting image.
	 */
	public void toggle(){
		this.state = !this.state;
		if (this.state) {
			setImageResource(resIdForOn);
		}else{
			setImageResource(resIdForOff);			
		}
		this.invalidate();
	}
	
	public void initResource(int resIdForOn, int resIdForOff, boolean state){
		this.resIdForOff = resIdForOff;
		this.resIdForOn = resIdForOn;
		this.setState(state);
	}
}
