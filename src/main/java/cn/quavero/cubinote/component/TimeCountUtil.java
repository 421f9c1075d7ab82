/*
 * A countdown that locks a CommonButton while it runs and shows the seconds left, then re-enables
 * the button with a new label when time is up; the caller starts it with start().
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.os.CountDownTimer;

import cn.quavero.cubinote.R;

/**
 * 计时器
 */
public class TimeCountUtil extends CountDownTimer {
    private Context mContext;
    private CommonButton tvBtn;

    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, CommonButton tv) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        tvBtn = tv;
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        tvBtn.setClickable(false);
        tvBtn.setBtnUnable();
        // Integer division drops the remainder, so 59500 ms left shows as 59s.
        tvBtn.setText(mContext.getString(R.string.re_send_verify_code) + "(" + millisUntilFinished / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        tvBtn.setText(mContext.getString(R.string.re_get_verify_code));
        tvBtn.setClickable(true);
        tvBtn.setBtnAble();
    }
}
