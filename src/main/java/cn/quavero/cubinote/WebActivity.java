/*
 * Shows one web page inside the app, with a title bar, back arrow, close button and an error panel
 * with a retry button. onCreate reads the URL and title from intent extras, binds the views, wires
 * the listeners and loads the URL, falling back to DEAULT_URL when none is given. The back key and
 * the back arrow follow a similar rule. If the current URL is the home page or one of a fixed list
 * of exit addresses, the activity finishes; otherwise the WebView goes back in its history.
 * MyWebViewClient shows the WebView when a page finishes, takes the page title when none was
 * passed in, and reveals the error panel on load errors.
 */
package cn.quavero.cubinote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.CommonWebView;

public class WebActivity extends BaseActivity {


    public static final String DEAULT_URL = "http://www.note-printer.example";

    /**
     * Uses the runtime class, so a subclass would log under its own name.
     */
    private String TAG = WebActivity.this.getClass().getSimpleName();

    private TextView tvBack;
    private TextView tvClose;
    private TextView tvTitle;
    private ImageView ivBack;

    CommonWebView mWebView;

    private LinearLayout llWebError;

    private CommonButton btnRetry;

    /**
     * Replaced in onCreate by the "webUrl" extra; a missing extra gives null, which is then reset
     * to DEAULT_URL before loading.
     */
    private String homePageUrl = DEAULT_URL;
    /**
     * Can become null from a missing "pageTitle" extra; onPageFinished treats null and empty the
     * same and falls back to the page's own title.
     */
    private String homePageTitle = "";
    /**
     * Both back handlers compare against this by exact match, so reaching the policy or terms page
     * closes the activity instead of going back.
     */
    public static String POLICY_URL = "https://www.note-printer-global.example/privacy-policy.html";
    public static String TERMS_URL = "https://www.note-printer-global.example/terms-and-conditions.html";

    @Override
    protected void findViewById()
    {
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClose = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(homePageTitle);


        // The bar shows the back arrow and the close text, and hides the text-style back button.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvClose.setVisibility(View.VISIBLE);
        tvClose.setText(R.string.close);
        mWebView = (CommonWebView) findViewById(R.id.webview);
        mWebView.setMyAct(this);
        llWebError = (LinearLayout) findViewById(R.id.ll_web_error);

        btnRetry = (CommonButton) findViewById(R.id.btn_retry);
        btnRetry.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key press returns false here without calling super, so exiting or going back
        // is decided only by the branches below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonAPI.PrintLog("mWebView.getUrl()=" + mWebView.getUrl());
            CommonAPI.PrintLog("homePageUrl=" + homePageUrl);
            //返回键
            if (mWebView.getUrl() != null) {
                if (mWebView.getUrl().compareTo(homePageUrl) == 0 || mWebView.getUrl().contains("https://api.vdian.com/oauth2/authorize") ||
                        mWebView.getUrl().compareTo("http://www.mini-printer.example/AppIndex.aspx") == 0 ||
                        mWebView.getUrl().compareTo("http://www.mini-printer.example/") == 0
                        || mWebView.getUrl().compareTo("http://buluo.qq.com/mobile/barindex.html?_wv=1027&_bid=128&from=pc&bid=261916") == 0
                        || mWebView.getUrl().compareTo("https://wap.koudaitong.com/v2/showcase/homepage?alias=1bwyl1186") == 0
                        || mWebView.getUrl().compareTo(POLICY_URL) == 0
                        || mWebView.getUrl().compareTo(TERMS_URL) == 0
                ) {
                    //退出
                    finish();
                } else if (mWebView.canGoBack()) {
                    //此处添加回退功
                    mWebView.goBack();
                } else {
                    finish();
                }
                // Hides the soft keyboard after leaving or going back, so it does not stay open
                // over the next page.
                if (getCurrentFocus() != null) {
                    /*隐藏软键盘*/
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {
        // The arrow uses a longer exit list than the back key, with more substring matches. On a
        // non-exit URL it calls goBack without first checking canGoBack.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回键
                if (mWebView.getUrl() != null) {
                    if (mWebView.getUrl().compareTo(homePageUrl) == 0 || mWebView.getUrl().contains("https://api.vdian.com/oauth2/authorize") ||
                            mWebView.getUrl().contains("https://open.koudaitong.com/oauth/authorize") ||
                            mWebView.getUrl().contains("http://ms.partner-shop.example/") ||
                            mWebView.getUrl().contains("http://youzan.open.mini-printer.example/YZOrder.aspx") ||
                            mWebView.getUrl().contains("http://weidian.open.mini-printer.example/WDOrder.aspx") ||
                            mWebView.getUrl().compareTo("http://www.mini-printer.example/AppIndex.aspx") == 0 ||
                            mWebView.getUrl().compareTo("http://www.mini-printer.example/") == 0
                            || mWebView.getUrl().compareTo("http://buluo.qq.com/mobile/barindex.html?_wv=1027&_bid=128&from=pc&bid=261916") == 0
                            || mWebView.getUrl().compareTo("https://weidian.com/?userid=756648492&wfr=c") == 0
                            || mWebView.getUrl().compareTo("https://weidian.com/s/756648492?wfr=c") == 0
                            || mWebView.getUrl().compareTo("https://www.baidu.com") == 0
                            || mWebView.getUrl().compareTo(POLICY_URL) == 0
                            || mWebView.getUrl().compareTo(TERMS_URL) == 0) {
                        // Only this exit path reports RESULT_OK. The close button and the back key
                        // finish without setting a result, so the caller gets the default
                        // RESULT_CANCELED.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        //退出
                        finish();
                    } else {
                        //此处添加回退功
                        mWebView.goBack();
                    }
                    if (getCurrentFocus() != null) {
                        /*隐藏软键盘*/
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close always finishes, whatever page is showing.
                finish();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the WebView, clears its history and content, then reloads. The
                // WebView appears again only when onPageFinished runs, so a failed page is never
                // shown half drawn.
                mWebView.setVisibility(View.GONE);
                mWebView.clearHistory();
                mWebView.clearView();
                mWebView.reload();

                llWebError.setVisibility(View.GONE);
            }
        });

        // Installs the client before onCreate calls loadUrl, so the first load already gets the
        // visibility, title and error handling.
        mWebView.setWebViewClient(new MyWebViewClient());


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, " onCreateView");
        setContentView(R.layout.fragment_webview);
        Intent intent = getIntent();
        if (intent != null) {
            homePageUrl = intent.getStringExtra("webUrl");
            homePageTitle = intent.getStringExtra("pageTitle");
        }
        // Views must be bound before setListener attaches handlers to them, and both happen before
        // the page loads.
        findViewById();

        setListener();
        if (homePageUrl == null) {
            homePageUrl = DEAULT_URL;
        }

        CommonAPI.PrintLog("homePageUrl=" + homePageUrl);
        mWebView.loadUrl(homePageUrl);
    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG, " onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy");
        super.onDestroy();
    }

    @Override
    protected void reLayout() {

    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView and never opens in an outside browser.
            // Returning false lets this WebView load the URL itself, so redirects do not enter history.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the WebView after every finished load, which undoes the hiding done by retry.
            mWebView.setVisibility(View.VISIBLE);
            CommonAPI.PrintLog("Url=" + url);

            // A title passed in the intent always wins; the page's own title is used only when
            // none was given.
            if (homePageTitle == null || "".equals(homePageTitle)) {
                tvTitle.setText(mWebView.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error panel stays visible until retry hides it; a later successful page load
            // does not hide it.
            llWebError.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Draws the whole window's decor view into a new ARGB_8888 bitmap of the same size, at four
     * bytes per pixel, so 1080 by 1920 takes 8,294,400 bytes. The view must already be laid out,
     * because createBitmap throws IllegalArgumentException when the width or height is 0.
     */
    private Bitmap captureScreen(Activity activity) {
        // 截取整个窗口
        View view = activity.getWindow().getDecorView();
        Bitmap b1 = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b1));

        return b1;
    }



}
