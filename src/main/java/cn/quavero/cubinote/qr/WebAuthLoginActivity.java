/*
 * Confirms a web login for a guid that comes from a scanned code. On start, a guid sends a request
 * with ifDetermine false, and the confirm button sends one with true. The reply code drives the
 * screen: code 1 with success returns to MainActivity, code 1 without success only shows a toast,
 * and code 0 marks the code invalid and turns the confirm button into a rescan button. Close and
 * cancel both finish and open MainActivity.
 */
package cn.quavero.cubinote.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.GuGuUser;

public class WebAuthLoginActivity extends BaseActivity {

    private ImageView ivClose;
    /**
     * NewQrScanActivity uses this as the intent extra key for the decoded guid.
     */
    public static String KEY_SCAN_GUID = "guid";
    private Button btnAutnLogin;
    private TextView tvCancleLogin, tvHint, tvHint2;
    private String guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth);

        findViewById();
        setListener();
        // Without the extra, no request is sent at start, and the screen waits for the button.
        guid = getIntent().getStringExtra(KEY_SCAN_GUID);
        if (guid != null) {
            webLoginAuth(false);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViewById() {
        ivClose = findViewById(R.id.iv_close);
        btnAutnLogin = findViewById(R.id.btn_sure_login);
        tvCancleLogin = findViewById(R.id.tv_cancle_login);
        tvHint = findViewById(R.id.tv_hint_auth_login);
        tvHint2 = findViewById(R.id.tv_hint_auth_login2);
        tvHint2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(MainActivity.class);
            }
        });

        btnAutnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's role is read from its label: it shows the rescan text only after a
                // code 0 reply has changed it, and then a tap opens a new scanner instead of
                // sending another request.
                if (btnAutnLogin.getText().equals(getString(R.string.Rescan))){
                    startActivity(NewQrScanActivity.class);
                    finish();
                }else {
                    webLoginAuth(true);
                }

            }
        });

        tvCancleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(MainActivity.class);
            }
        });
    }


    @Override
    protected void reLayout() {

    }

    /**
     * Each call builds a new presenter and sends the stored guid with the current user's id;
     * ifDetermine is false for the first request on start and true for the button press.
     */
    public void webLoginAuth(final boolean ifDetermine) {

        new HttpPresenterImpl(new HttpViewCallBack.AuthLogin() {
            @Override
            public void returnAuthLogin(int code, boolean ifSuccess) {
                if (code == 1) {
                    if (ifSuccess) {
                        showLongToast(getString(R.string.authorized_success));
                        finish();
                        startActivity(MainActivity.class);
                    }else {
                        showLongToast(getString(R.string.scan_success));
                    }

                }

                // Code 0 hides the second hint and the cancel text, leaving only rescan or the
                // close icon; codes other than 0 and 1 change nothing.
                if (code == 0) {
                    tvHint.setTextColor(getResources().getColor(R.color.red_tv_hint));
                    tvHint.setText(R.string.invalid_login_auth);
                    tvHint2.setVisibility(View.GONE);
                    btnAutnLogin.setText(R.string.Rescan);
                    tvCancleLogin.setVisibility(View.GONE);
                }
            }

            @Override
            public void loading() {

            }
        }).authLogin(guid, GuGuUser.getCurrentUser(this).getUserId(), ifDetermine);
    }

}
