/*
 * Limits how many characters an EditText accepts, splits padding to center text in a fixed width,
 * and shows or hides the soft keyboard. Both setCountWords variants save the text from before each
 * edit in the one static oldStr shared by every watched field. When an edit goes over the limit,
 * they restore that text and move the cursor to the end. The keyboard helpers share a cached
 * InputMethodManager.
 */
package cn.quavero.cubinote.common;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.quickprint.util.StringUtils;

public class InputUtil {
	/**
	 * Every watcher's beforeTextChanged writes this and its afterTextChanged reads it, so a
	 * restore depends on those two calls of a single edit running back to back.
	 */
	static String oldStr;
	
	public static void setCountWords(final EditText editText,
			final TextView tCount, final int limitCount) {

		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					oldStr = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s!=null){
						if (s.toString().length() > limitCount) {
							// setText re-enters this watcher: the nested pass stores the rejected
							// text in oldStr and writes its own in-limit count, which the line
							// below then overwrites. Example with limit 10: typing an 11th
							// character restores the 10 characters and shows 10/10.
							editText.setText(oldStr);
							editText.setSelection(editText.getText().toString()
									.length());
							tCount.setText(limitCount + "/" + limitCount);
						} else {
							int count = s.toString().length();
							tCount.setText(count + "/" + limitCount);
						}
					}else{
						tCount.setText("0/"+ limitCount);
					}
					
				}
			});
		}
	}


	/**
	 * 相差的行数用空格补全
	 * @param content
	 * @param maxC
	 * @return
	 */
	static public int[] returnRowNullCound(String content, int maxC) {
		// Returns {left, right}, splitting maxC minus the length with any odd extra on the left.
		// Example: "abc" with maxC 8 leaves 5, giving {3, 2}. Null or empty content returns {0,
		// 0}, and so does content of maxC or more characters.
		int[] length = new int[2];
		if (content == null || content.equals(""))
			return length;
		int nullLenth = 0;
		if (content.length() < maxC) {
			nullLenth = maxC - content.length();
		} else {
			nullLenth = 0;
		}
		if (nullLenth % 2 == 0) {
			length[0] = length[1] = nullLenth / 2;
		} else {
			length[0] = (nullLenth / 2) + 1;
			length[1] = length[0] - 1;
		}
		return length;
	}
	
	static public int qrCodeCount=100;//QR code 最大 字符数
	static public int pwdMinCount=6;//密码最小 字符数
	static public int pwdMaxCount=20;//密码最大 字符数
	static public int nameCount=16;//名字最大 字符数
	static public int feedBackCount=500;//意见反馈最大 字符数

	/**
	 * The first showKeyboard or two-argument hideKeyboard call fills this from its own context,
	 * and every later call reuses it whatever context it passes.
	 */
	private static InputMethodManager imm;  
	    
	  /** 
	   * 自动弹出软键盘。 
	   *  
	   * @param editText 
	   * 请求弹出软键盘的控件 
	   */  
	  public static void showKeyboard(View editText) {  
		  if(imm==null){
			  imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  }
		  // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. The Activity variant
		  // of hideKeyboard uses HIDE_NOT_ALWAYS, which leaves a keyboard shown this way open.
		  imm.showSoftInput(editText,  
	        InputMethodManager.SHOW_FORCED);  
	  }  
	  
	 public static void hideKeyboard(Context context,View view){
		 if(imm==null){
			 imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		 }
		 imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	 }
	 
	/**
	 * 键盘隐藏
	 */
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if (imm != null && context.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void selectionEnd(EditText edit){
		if(!StringUtils.isNullOrEmpty(edit.getText().toString())){
			edit.setSelection(edit.getText().toString().length());
		}
	}

	 
	/**
	 * Uses the same restore-on-overflow and the same oldStr as the label variant, but reports
	 * overflow with a toast instead of a count. The nested pass from setText stays within the
	 * limit, so each rejected edit shows one toast.
	 */
	public static void setCountWords(final Context mContext,final EditText editText, final int limitCount) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					oldStr = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s!=null){
						if (s.toString().length() > limitCount) {
							editText.setText(oldStr);
							editText.setSelection(editText.getText().toString()
									.length());
							Toast.makeText(mContext, mContext.getString(R.string.max_text),Toast.LENGTH_SHORT).show();
						}
					}					
				}
			});
		}
	}
}
