/*
 * Shows one text sent by the scanner in the "scanResult" extra under a fixed title, with a back
 * icon that closes the screen.
 */
package cn.quavero.cubinote.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;

public class QrScanResultActivity extends BaseActivity {
    private ImageView backBtn;
    private TextView titleView;
    private TextView backView;
    private TextView rightView;
    private TextView scanResultView;

    private String scanResult=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById must run before init, because init writes into scanResultView.
        setContentView(R.layout.activity_qr_result);
        findViewById();
        init();
        setListener();
    }


    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // If the extra is missing, scanResult is null and the TextView shows empty text.
        scanResult = getIntent().getStringExtra("scanResult");
        scanResultView.setText(scanResult);
    }

    @Override
    protected void findViewById() {
        scanResultView = findViewById(R.id.qr_result_tv);
        backBtn = findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.scan_result);
    }

    /**
     * There is nothing to rebuild; the text is set once, in init.
     */
    @Override
    protected void reLayout() {

    }
}
