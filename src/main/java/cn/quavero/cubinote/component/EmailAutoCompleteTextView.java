/*
 * An email input that suggests full addresses as the user types. The adapter holds domain suffixes
 * that begin with "@". Filtering matches them against "@" alone while only a local part is typed,
 * or against the text from "@" onward once it appears. Both the dropdown rows and the accepted
 * text join the typed local part with the chosen suffix. Suggestions start after one character.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.quavero.cubinote.R;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Suggestion list shown after the local part. setAdapterString replaces the array and
     * rebuilds the adapter, so the dropdown shows the new list.
     */
    private String[] emailSufixs = new String[]{
            "@qq.com", "@163.com", "@sina.com", "@gmail.com"
    };
    
    public EmailAutoCompleteTextView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * A null or empty array is ignored, and the current suffixes stay in use.
     */
    public void setAdapterString(String [] emailSufixs) {
        if (null != emailSufixs && emailSufixs.length > 0) {
            this.emailSufixs = emailSufixs;
            setAdapter(new EmailAutoCompleteAdapter(getContext(), R.layout.item_email_auto_complete, this.emailSufixs));
        }
    }

    private void init(Context context) {
        setAdapter(new EmailAutoCompleteAdapter(context, R.layout.item_email_auto_complete, emailSufixs));
        setThreshold(1);
    }

    // 实现输出到输入框的结果
    @Override
    protected void replaceText(CharSequence text) {
        String email = getText().toString();
        int index = email.indexOf("@");
        if (index != - 1) {
            email = email.substring(0, index);
        }
        super.replaceText(email + text);
    }

    // 更改提示列表的过滤规则
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filter = text.toString();
        int index = filter.indexOf("@");
        if (index == -1) {//@前必须为字母、数字或下划线
            // A valid local part such as "abc" filters with "@" alone, so every suffix starting
            // with "@" is offered. Text with other characters, such as "a.b", closes the dropdown.
            if (filter.matches("^[a-zA-Z0-9_]+$")) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else { // 出现@符号后，后续的文字用于过滤提示列表
            // E.g. "abc@g" filters with "@g", which matches "@gmail.com".
            filter = filter.substring(index);
            super.performFiltering(filter, keyCode);
        }
    }

    /**
     * Shows each suffix with the current local part in front, so the rows read as whole addresses.
     */
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int textViewResourceId,
                                        String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is inflated without a parent and reused through convertView.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_email_auto_complete, null);
            }
            TextView textView = convertView.findViewById(R.id.tv);
            // This calls the text view's getText, since the adapter class has no such method; the
            // result is the text currently in the field.
            String email = getText().toString();
            int index = email.indexOf("@");
            if (index != - 1) {
                email = email.substring(0, index);
            }
            textView.setText(email + getItem(position));
            return convertView;
        }
    }
}
