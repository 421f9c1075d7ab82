/*
 * Runs a third-party login off the main thread by sending the JSON message to WebService.openLogin
 * and parsing the reply into OpenResultData with Gson. When the reply has code 1 and a user, the
 * user is stamped with the login type and open id, saved, and made GlobalInfo's current user. An
 * optional dialog is shown before the work and cancelled afterwards or on cancellation. The
 * integer outcome goes to the listener, which must be set before the task finishes.
 */
package cn.quavero.cubinote.wxapi;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ThirdLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext = null;

    private Dialog mDailog;
    String msgJson;
    private int loginType;
    private String openId;
    private OnThirdTaskReturnListener taskReturnListener;

    public interface OnThirdTaskReturnListener{
        public void returnResult(int result);
    }

    public ThirdLoginAsyncTask(Context context, String msgJson, Dialog dialog, int openType, String openId) {
        this.mContext = context;
        this.msgJson = msgJson;
        this.mDailog = dialog;
        this.loginType = openType;
        this.openId = openId;
    }

    /**
     * This constructor leaves mDailog null, so onPreExecute, onPostExecute and onCancelled all
     * skip the dialog.
     */
    public ThirdLoginAsyncTask(Context context, String msgJson, int openType, String openId) {
        this.mContext = context;
        this.msgJson = msgJson;
        this.loginType = openType;
        this.openId = openId;
    }

    @Override
    protected void onPreExecute() {
        if (mContext != null && mDailog != null) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        WebService webService = new WebService();
        String json = webService.openLogin(msgJson);
        Gson gson = new Gson();
        OpenResultData openResultData;
        try {
            // Gson returns null for a null reply, and a malformed reply is caught below; both lead
            // to the result 0.
            openResultData = gson.fromJson(json, OpenResultData.class);
        } catch (JsonParseException e) {
            openResultData = null;
        }
        if (openResultData != null && openResultData.getCode() == 1) {
            GuGuUser guGuUser = openResultData.getUser();

            if (openResultData.getCode() != 0) {
                if (guGuUser != null) {
                    // The server's user is given the open type and id from this task, so the copy
                    // that is saved and made current carries them.
                    guGuUser.setOpenType(loginType);
                    guGuUser.setOpenid(openId);
                    guGuUser.saveUser(mContext);
                    GlobalInfo.getInstance(mContext).setCurrentUser(guGuUser);
                    return 1;//登录成功
                } else {
                    if(json!=null && json.compareTo(String.valueOf(-13))==0){
                        return -13;
                    }else if(json == null){
                        return -13;
                    }
                }
            }

        }
        // Any other outcome yields 0: a parse failure, a code other than 1, or a missing user when
        // the reply is not the text -13.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mContext != null && mDailog != null && mDailog.isShowing())
            mDailog.cancel();
        // Without a listener the result is dropped, since the task keeps no other record of it.
        if(taskReturnListener!=null){
            taskReturnListener.returnResult(integer);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation only closes the dialog; the listener is not called.
        if (mContext != null && mDailog != null && mDailog.isShowing()) {
            mDailog.cancel();
        }
    }

    public void setOnTaskReturnListener(OnThirdTaskReturnListener listener){
        this.taskReturnListener = listener;
    }

}
