/*
 * Runs the server rename of one device off the UI thread, with an optional progress dialog around
 * it. onPreExecute shows the dialog. doInBackground sends the Device's guid and current name.
 * onPostExecute then cancels the dialog and passes the code to the listener on the UI thread; a
 * cancelled task only cancels the dialog.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Sends the printer's new name (already set on the Device) to the server (ModifyXGName). The
 * listener gets the server's code: positive on success, -13 on a network error, else a failure.
 */
public class RenameDeviceAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "RenameDeviceAsyncTask";

    private FragmentActivity mActivity;
    private Device mDevice;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public RenameDeviceAsyncTask(FragmentActivity activity, Device device, Dialog dialog) {
        this.mActivity = activity;
        this.mDevice = device;
        this.mDailog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (mDailog != null) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The name is read from the Device when the task runs, so the caller must set the new name
        // before execute. The code comes back unchanged.
        int result = new WebService().modifyXGName(mDevice.getGuid(), mDevice.getName());
        CommonAPI.PrintLog(TAG, "modifyXGName result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener hears
        // nothing then.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    /**
     * Must be set before the task finishes; with no listener the code is dropped.
     */
    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

    public interface OnTaskReturnListener {
        void returnResult(int result);
    }
}
