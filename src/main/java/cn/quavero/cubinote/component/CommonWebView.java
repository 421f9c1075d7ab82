/*
 * Turns on JavaScript and DOM storage in every constructor, so views made in code or inflated from
 * a layout get the same settings.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.quavero.cubinote.WebActivity;

/**
 * WebView of WebActivity, with JavaScript and DOM storage on so that ordinary web pages work.
 */
public class CommonWebView extends WebView {

    private WebActivity myAct;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage gives pages localStorage and sessionStorage; scripts that use them fail
        // without it.
        settings.setDomStorageEnabled(true);
    }

    /**
     * Remembers the activity that hosts this view.
     */
    public void setMyAct(WebActivity act) {
        this.myAct = act;
    }
}
