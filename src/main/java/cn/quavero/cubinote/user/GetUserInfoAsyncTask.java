/*
 * Fetches the user's profile from WebService on a background thread, saves it locally and makes it
 * the global current user. It then reports 1, 0 or -13 to an optional listener. An optional dialog
 * is shown before the work starts and is cancelled when the task ends or is cancelled.
 */
package cn.quavero.cubinote.user;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

/**
 * 获取用户信息并保存到本地
 */
public class GetUserInfoAsyncTask extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    GuGuUser mUser;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;
    private boolean showDialog;

    /**
     * The dialog appears only when it is non-null and showDialog is true; the two-argument
     * constructor leaves both unset, so no dialog is shown.
     */
    public GetUserInfoAsyncTask(Context mContext,GuGuUser mUser,Dialog dailog,boolean showDialog) {
        super();
        this.mContext = mContext;
        this.mUser = mUser;
        this.mDailog = dailog;
        this.showDialog=showDialog;

    }   public GetUserInfoAsyncTask(Context mContext,GuGuUser mUser) {
        super();
        this.mContext = mContext;
        this.mUser = mUser;

    }

    @Override
    protected void onPreExecute() {
        if (mDailog!=null&&showDialog){
            mDailog.show();
        }
        super.onPreExecute();
    }
    @Override
    protected Integer doInBackground(Void... params) {
        WebService mService = new WebService();
        // Needs mUser.userId to be set; the raw response string is both logged and parsed.
        String result = mService.getUserInfo(mUser.userId);
        CommonAPI.PrintLog("getUserInfo result=" + result);
        // 用来保存返回的用户信息
        GuGuUser user = (GuGuUser) GuGuUser.jsonStrToObject(result, GuGuUser.class);

        // A null parse result means failure, and the raw response is then compared with "-13".
        if (user != null) {
            // The fetched user takes the password held by the passed-in user before saveUser
            // stores it.
            user.setPasswd(mUser.passwd);
            user.saveUser(mContext);
            // Occupations and hobbies are read from the outgoing global user before setCurrentUser
            // replaces it, then copied onto the new user, so they survive the swap.
            Occupations mOccupations=GlobalInfo.getInstance(mContext).getCurrentUser().mOccupations;
            Hobbys mHobbys=GlobalInfo.getInstance(mContext).getCurrentUser().mHobbys;
            GlobalInfo.getInstance(mContext).setCurrentUser(user);
            GlobalInfo.getInstance(mContext).getCurrentUser().mOccupations=mOccupations;
            GlobalInfo.getInstance(mContext).getCurrentUser().mHobbys=mHobbys;
            return 1;

        } else {
            // -13: 网络不可用
            if (result != null && result.compareTo(String.valueOf(-13)) == 0) {
                return -13;
            }
            return 0;
        }
    }
    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is cancelled only if it is showing, so runs without a dialog skip this step.
        if (mDailog!=null&&mDailog.isShowing()) {
            mDailog.cancel();
        }
        if (taskReturnListener!=null) {
            taskReturnListener.returnResult(result);
        }
    }
    /**
     * 此方法无须手动调用，当取消异步任务时自动调用
     */
    @Override
    protected void onCancelled() {
        // A cancelled task closes the dialog but never calls the listener.
        if (mDailog!=null&&mDailog.isShowing()) {
            mDailog.cancel();
        }
    }
    /**
     * The listener must be set before the task finishes; one set later, or never, gets no result.
     */
    public void setOnTaskReturnListener(OnTaskReturnListener l) {
        this.taskReturnListener = l;
    }
    public interface OnTaskReturnListener {
        void returnResult(int result);
    }
}
