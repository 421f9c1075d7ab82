/*
 * Runs one Bluetooth print. onPreExecute shows the optional loading dialog on the main thread.
 * doInBackground turns the job into text, encodes it as UTF-8 and hands it to the BleUtil
 * singleton's write. onPostExecute closes the dialog and passes 1 or 0 to the listener. The
 * listener must be set before the task finishes or the result is dropped, and a cancelled task
 * only closes the dialog.
 */
package cn.quavero.cubinote.BlePrint;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.nio.charset.StandardCharsets;

/**
 * Sends a print job to the connected Bluetooth printer (BleUtil) on a background thread: the same
 * CommandData JSON the LAN printer takes, framed for a stream by CommandData.toSendString().
 * Reports 1 for sent, 0 for failed.
 */
public class BlePrintScripAsyncTask extends AsyncTask<Void, Void, Integer> {

    public interface OnTaskReturnListener {
        void returnResult(Integer result);
    }

    private final CommandData mCommandData;
    private final Dialog mDialog;
    private OnTaskReturnListener taskReturnListener;

    public BlePrintScripAsyncTask(Context context, CommandData commandData, Dialog dialog) {
        this.mCommandData = commandData;
        this.mDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String job = mCommandData.toSendString();
        LogUtils.PrintBlue("print " + job.length() + " chars");
        // write returns false without sending anything when no printer is connected, so a missing
        // link also reports 0.
        return BleUtil.getInstance().write(job.getBytes(StandardCharsets.UTF_8)) ? 1 : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDialog != null) {
            mDialog.cancel();
        }
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }
}
