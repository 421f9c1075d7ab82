/*
 * Shows the app's about screen: the installed version name, a row that checks the server for a
 * newer release, and rows that open the terms and privacy pages in WebActivity through a "webUrl"
 * extra. Tapping the version row runs checkUpdate. It stops with a toast in direct-connect mode,
 * stops when WifiAdmin reports no network, and otherwise passes the installed versionName to
 * HttpPresenterImpl. The presenter answers through getAppVersionInfo, which shows the shared
 * loading dialog in loading() and dismisses it on the result, then either offers the update dialog
 * or toasts that the version is current.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.AppNewVersion;
import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

public class AboutActivity extends BaseActivity {

    private MyTextView titleView;
    private ImageView backBtn;
    private MyTextView backView;
    private MyTextView rightView;
    private RelativeLayout rlVersion;
    private TextView tvSWVerison,versionTv;
    private RelativeLayout rlTerms;
    private RelativeLayout rlPolicy;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // findViewById must run before init and setListener, since both dereference the view
        // fields it assigns and would throw a NullPointerException on null fields otherwise.
        findViewById();
        init();
        setListener();
    }

    @Override
    protected void init() {
        titleView.setText(getString(R.string.about));
        String localVersion = CommonAPI.getInstance().getVersionName(this);
        tvSWVerison.setText("V" + localVersion);
        versionTv.setText("V" + localVersion);
        // Kept in a field so the version-check callback can show it in loading() and dismiss it
        // when the answer arrives.
        mDialog = CustomDailogFactory.showLoadingDialog(this);
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        rlTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("webUrl", WebActivity.TERMS_URL);
                startActivity(intent);
            }
        });

        rlPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("webUrl", WebActivity.POLICY_URL);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findViewById() {
        titleView = (MyTextView) findViewById(R.id.tv_title);
        rlVersion = (RelativeLayout) findViewById(R.id.rl_version);
        tvSWVerison = (TextView) findViewById(R.id.tv_version);
        rlTerms = (RelativeLayout) findViewById(R.id.rl_terms);
        rlPolicy = (RelativeLayout) findViewById(R.id.rl_policy);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        // The title bar's back icon is shown and its left and right text slots are hidden, leaving
        // the icon as the only way back from this screen.
        backBtn.setVisibility(View.VISIBLE);
        backView = (MyTextView) findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = (MyTextView) findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        versionTv = findViewById(R.id.about_version_tv);
    }


    public void checkUpdate() {

        // In direct-connect mode no request is attempted; the user is only told by toast to switch
        // to network printing.
        if (WifiAdmin.getInstance(getApplicationContext()).isDerectConnecMode()) {
            this.showShortToast(getString(R.string.switch_to_network_print));
            return;
        }

        // The extra arguments are passed straight to WifiAdmin; on false this method makes no
        // request.
        if (!WifiAdmin.IsNetworkAvailable(getApplicationContext(),true,this)) {
            return;
        }

        try {
            String pgName = this.getPackageName();
            // The version sent to the server comes from PackageManager, while the labels use
            // CommonAPI; if this lookup throws, the catch below only logs it and no request is
            // made.
            String localVersion = getPackageManager().getPackageInfo(pgName, 0).versionName;
            new HttpPresenterImpl(getAppVersionInfo).
                    getAppVersionInfo(localVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HttpViewCallBack.GetAppVersionInfo getAppVersionInfo = new HttpViewCallBack.GetAppVersionInfo() {
        @Override
        public void returnAppVersionInfo(final AppVersionData data, int statusCode) {

            // Dismissed first so the loading dialog closes whichever branch follows.
            mDialog.dismiss();
            if(data != null && !data.getState().isEmpty() && data.getState().get(0) != null){

                // Reads the first entry of the returned state list.
                final AppNewVersion appNewVersion = data.getState().get(0);

                String currentVersion = CommonAPI.getInstance().getVersionName(AboutActivity.this);

                // Only the top row's label gets the new-version suffix; versionTv keeps the plain
                // installed version.
                tvSWVerison.setText("V"+currentVersion+ AboutActivity.this.getString(R.string.new_version_on_server));
                // The answer can arrive after the user has left, so the update dialog is shown
                // only while the activity is not finishing.
                if (!isFinishing()) {
                    CustomDailogFactory.showUpdateDialog(AboutActivity.this, appNewVersion);
                }
            } else {
                // A null response, an empty list or a null first entry is reported as already
                // being on the latest version.
                showShortToast(getString(R.string.latest_version));
            }

        }

        @Override
        public void loading() {
            mDialog.show();
        }
    };


}
