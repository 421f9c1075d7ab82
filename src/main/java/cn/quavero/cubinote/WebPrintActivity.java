/*
 * Shows a WebView with an address bar. Go or the keyboard's go action loads the typed text as a
 * URL, each finished load writes the final address back into the bar, and back steps through the
 * page history before leaving. Print draws the WebView's full content height, capped by the
 * print-height limit, onto a white bitmap. It saves that bitmap as web_print.png in the external
 * cache and passes its file Uri on. The file name is fixed, so each print overwrites the previous
 * capture.
 */
package cn.quavero.cubinote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.EditImageActivity;

import java.io.File;

/**
 * Web page print: the user opens a page by its address, and "print" captures the whole page into
 * a PNG that goes on to the image editor. Opened for a result with a "fromActivity" extra (the
 * notebook), it returns the capture's Uri in "imageUriKey" with "fromActivity" set to TAG;
 * otherwise it starts EditImageActivity with them.
 */
public class WebPrintActivity extends BaseActivity {

    /**
     * The "fromActivity" value of a capture of this screen; the editors then shrink its preview.
     */
    public static final String TAG = "WebPrintActivity";

    /**
     * The "fromActivity" value of a picture shared from WeChat; DoImageActivity then hides its
     * insert button.
     */
    public static final String FROM_WEIXIN_TAG = "WebPrintActivityFromWeixin";

    /**
     * The editors refuse a picture taller than this once it is scaled to the print width.
     */
    private static final int MAX_PRINT_HEIGHT = 5000;

    private ImageView ivBack;
    private EditText etUrl;
    private Button btnGo;
    private Button btnPrint;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets draw() paint the whole page, not only the part on screen; must come before the
        // first WebView is made.
        WebView.enableSlowWholeDocumentDraw();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_print);
        // Views must be found before init and setListener use them.
        findViewById();
        init();
        setListener();
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etUrl = (EditText) findViewById(R.id.et_webprint_url);
        btnGo = (Button) findViewById(R.id.btn_webprint_go);
        btnPrint = (Button) findViewById(R.id.btn_webprint_print);
        webView = (WebView) findViewById(R.id.wv_webprint);
    }

    @Override
    protected void init() {
        // JavaScript is on so that pages that build their content with scripts render and print as
        // they appear in a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Writes back the address actually loaded, so redirects and followed links show in
                // the bar.
                etUrl.setText(url);
            }
        });
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTypedUrl();
            }
        });
        etUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the go action is handled; returning false lets other actions keep their
                // default behaviour.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loadTypedUrl();
                    return true;
                }
                return false;
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the page history and closes the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the typed address; one without a scheme gets "http://".
     */
    private void loadTypedUrl() {
        String typed = etUrl.getText().toString().trim();
        // Input that is empty or only whitespace loads nothing.
        if (typed.length() > 0) {
            webView.loadUrl(URLUtil.guessUrl(typed));
        }
    }

    private void printPage() {
        // Before any page has loaded, getUrl is null and there is nothing to capture.
        if (webView.getUrl() == null) {
            showShortToast(R.string.web_print_no_page);
            return;
        }
        int width = webView.getWidth();
        // getContentHeight is in CSS pixels, so it is multiplied by the screen density to get view
        // pixels, e.g. 1000 at density 3 gives 3000.
        int pageHeight = (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
        // The page as long as it is (a short page prints no blank tail), else what shows.
        int height = pageHeight > 0 ? pageHeight : webView.getHeight();
        // The capture is later scaled to ImageUtil.DEFAULT_IMAGE_WIDTH, so the cap is the height
        // that stays at MAX_PRINT_HEIGHT after that scaling: width * 5000 / DEFAULT_IMAGE_WIDTH,
        // multiplied before dividing to keep integer precision.
        height = Math.min(height, width * MAX_PRINT_HEIGHT / ImageUtil.DEFAULT_IMAGE_WIDTH);
        Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(capture);
        // A new ARGB_8888 bitmap is transparent, so it is filled white first and areas the page
        // leaves unpainted come out as white paper.
        canvas.drawColor(Color.WHITE);
        // With whole-document drawing enabled in onCreate, this paints the page beyond the visible
        // area down to the chosen height.
        webView.draw(canvas);

        File file = new File(getExternalCacheDir(), "web_print.png");
        boolean saved = ImageUtil.saveBitmapToPNGFile(capture, file);
        // The pixels are freed right after saving, since everything after this works from the
        // file.
        capture.recycle();
        if (!saved) {
            showShortToast(R.string.web_print_capture_fail);
            return;
        }
        String imageUri = Uri.fromFile(file).toString();
        // Any non-null fromActivity means a caller is waiting for a result; its value is not
        // checked.
        if (getIntent().getStringExtra("fromActivity") != null) {
            Intent data = new Intent();
            data.putExtra("imageUriKey", imageUri);
            data.putExtra("fromActivity", TAG);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent(this, EditImageActivity.class);
            intent.putExtra("imageUriKey", imageUri);
            intent.putExtra("fromActivity", TAG);
            // A whole page is mostly more than one wants on paper, so the editor offers a crop.
            intent.putExtra("default_cut", true);
            startActivity(intent);
        }
    }
}
