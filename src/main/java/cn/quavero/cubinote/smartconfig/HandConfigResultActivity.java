/*
 * Shows the outcome of a hand configuration, using the "configStatus" and "configResult" extras
 * sent by HandConfigCubinoteActivity. On success the main button says finish and brings
 * MainActivity to the front. Any other status shows the failure image, and the button says retry
 * and reopens the input screen with empty extras, so the input screen fills in the saved
 * credentials. The underlined "again" link is hidden, but it carries the same reopen action.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;

public class HandConfigResultActivity extends BaseActivity {
    private MyTextView configResult;
    private MyTextView configResultContent;
    private MyTextView configAgain;
    private CommonButton resultBtn;
    private ImageView resultIv;
    /**
     * Read once in init and checked again when the main button is clicked.
     */
    private int currentConfigStatus;
    private MyTextView tvBack;
    private MyTextView tvTitle;
    private MyTextView tvRight;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_config_result);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        configResult = (MyTextView) findViewById(R.id.config_result);
        configResultContent = (MyTextView) findViewById(R.id.config_result_content);
        resultBtn = (CommonButton) findViewById(R.id.hand_config_result_btn);
        configAgain = (MyTextView) findViewById(R.id.config_result_again);
        configAgain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        configAgain.getPaint().setAntiAlias(true);// 抗锯齿
        configAgain.setVisibility(View.GONE);
        resultIv = (ImageView) findViewById(R.id.config_result_iv);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);
        tvBack = findViewById(R.id.tv_left);
        ivBack = findViewById(R.id.iv_back);
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init() {
        // Defaults to 0 when the extra is missing. Any value other than configSuccess takes the
        // failure branch.
        currentConfigStatus = getIntent().getIntExtra("configStatus",0);
        // On success this text is replaced at once by connect_router_again, so the thread's text
        // is shown only on failure.
        configResultContent.setText(getIntent().getStringExtra("configResult"));
        if (currentConfigStatus == GlobalInfo.configSuccess) {
            configResult.setText(getString(R.string.config_success));
            configResultContent.setText(getString(R.string.connect_router_again));
            resultBtn.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
            resultBtn.resetText(getString(R.string.finish));
            resultIv.setImageResource(R.drawable.success);
        } else {
            configResult.setText(getString(R.string.config_fail));
            resultIv.setImageResource(R.drawable.pic_fail);
            resultBtn.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
            resultBtn.resetText(getString(R.string.retry));
        }
        tvTitle.setText(getString(R.string.hand_config_title));

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity(HandConfigResultActivity.this);
            }
        });
        //重新配置网络或者配置完成之后进入首页
        resultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentConfigStatus == GlobalInfo.configSuccess){
                    Intent intent = new Intent(HandConfigResultActivity.this,MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity in the task forward instead
                    // of stacking a new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finishActivity(HandConfigResultActivity.this);
                }else{
                    Intent intent = new Intent(getApplicationContext(),HandConfigCubinoteActivity.class);
                    // Empty strings make HandConfigCubinoteActivity.init use the credentials
                    // stored by WifiAdmin.
                    intent.putExtra("ssid","");
                    intent.putExtra("password","");
                    startActivity(intent);
                    finishActivity(HandConfigResultActivity.this);
                    finishActivity(HandConfigResultActivity.this);
                }
            }
        });

        // configAgain is set to GONE in findViewById, so this listener fires only if the view is
        // made visible again.
        configAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),HandConfigCubinoteActivity.class);
                intent.putExtra("ssid","");
                intent.putExtra("password","");
                startActivity(intent);
                finishActivity(HandConfigResultActivity.this);
            }
        });
    }

    @Override
    protected void reLayout() {

    }
}
