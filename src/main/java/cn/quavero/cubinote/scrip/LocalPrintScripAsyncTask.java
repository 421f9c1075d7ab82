/*
 * Prints a command on a networked printer off the UI thread, showing an optional dialog meanwhile
 * and passing "1" for success or "0" for failure to a listener. doInBackground loads the command
 * into the shared LocalPrint singleton, then sends it either as one request or package by package
 * through printMain. Each send goes through print, which sends JSON to the printer host and
 * records the acknowledged package number back in LocalPrint. Every send is tried up to three
 * times, with retries using LocalPrint's reprint data.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.PrintResult;
import cn.quavero.cubinote.localprint.HttpSendService;
import cn.quavero.cubinote.localprint.LocalPrint;

public class LocalPrintScripAsyncTask extends AsyncTask<Void, Void, String> {

    private Context mContext;

    private OnTaskReturnListener taskReturnListener;

    CommandData mCommandData;

    private Dialog mDailog;

    public LocalPrintScripAsyncTask(Context context, CommandData commandData, Dialog dialog) {
        this.mContext = context;
        mCommandData = commandData;
        this.mDailog = dialog;


        // Clears the smart GUID on the caller's own object, as only the reference is kept; a null
        // commandData fails here.
        mCommandData.setSmartGuid(null);

    }

    /**
     * 返回结果回调接口
     */
    public interface OnTaskReturnListener {
        void returnResult(String result);
    }

    @Override
    protected void onPreExecute() {
        // 显示mDailog
        if (mDailog != null)
            mDailog.show();
        super.onPreExecute();
    }

    public static final int RESULT_FAIL_VERIFY_CODE_TIME_OUT = -3;



    @Override
    protected String doInBackground(Void... params) {
        CommonAPI.PrintLog("LocalPrintScripAsyncTask  doInBackground");
        // A command already loaded in LocalPrint is replaced through reset instead of init.
        if (LocalPrint.getInstance().getmCommandDataPrinting() == null) {
            LocalPrint.getInstance().init(mCommandData);
        } else {
            LocalPrint.getInstance().reset(mCommandData);
        }


        int printResult = 1;

        // A package count of 0 also takes this branch: printResult starts at 0, the loop never
        // runs and the task returns "0". With 3 packages the loop prints one package per pass and
        // stops early once package 3 is recorded as printed or a package fails all three tries.
        if (LocalPrint.getInstance().getPackageCount() != 1) {
            printResult = 0;
            for (int i = 0; i < LocalPrint.getInstance().packageCount && LocalPrint.getInstance().getPrintedPackageNo() != LocalPrint.getInstance().packageCount; i++) {
                printResult = printMain();
                if (printResult == 0) {
                    break;
                }
            }
        } else {
            // A single-package job sends the loaded command itself; later tries use
            // makeRePrintData, giving three attempts at most.
            printResult = print(LocalPrint.getInstance().getmCommandDataPrinting());

            for (int i = 1; printResult == 0 && i < 3; i++)//有重试机制
                printResult = print(LocalPrint.getInstance().makeRePrintData());

        }


        if (printResult == 0) {
            return "0";
        } else
            return "1";
    }

    /**
     * Builds the next package from LocalPrint and sends it, trying up to three times; returns 1 if
     * any try succeeds, else 0.
     */
    private int printMain() {
        CommandData mCommandDataForPrint = LocalPrint.getInstance().makePrintData();
        CommonAPI.PrintLog("mCommandDataForPrint.packageCount=" + mCommandDataForPrint.pkgCount);
        int printResult = print(mCommandDataForPrint);

        for (int i = 1; printResult == 0 && i < 3; i++)//有重试机制
            printResult = print(LocalPrint.getInstance().makeRePrintData());


        if (printResult == 0) {
            return 0;
        } else
            return 1;
    }

    private int print(CommandData mCommandData) {
        String printString = mCommandData.toJson();
        CommonAPI.PrintLog("printString=" + printString);
        String urlOfPrint = "http://" + GlobalInfo.getInstance().getPrinterHost() + "/sys/printer";
        String printResult = HttpSendService.sendData(urlOfPrint, printString);
        CommonAPI.PrintLog("HttpSendService printResult=" + printResult);
        // Only a parsed reply with result 1 counts as success; anything else, including a null
        // parse, returns 0.
        Object temp = PrintResult.jsonStrToObject(printResult, PrintResult.class);
        if (temp != null) {
            PrintResult mPrintResult = (PrintResult) temp;

            if (mPrintResult != null && mPrintResult.result == 1) {
                // The recorded package number is what ends the multi-package loop in
                // doInBackground once it equals the package count.
                LocalPrint.getInstance().setPrintedPackageNo(mPrintResult.packageNo);
                return 1;
            }
        }
        return 0;


    }

    @Override
    protected void onPostExecute(String result) {
        if (mDailog != null)
            mDailog.cancel();
        // The listener must be set before the task finishes, or the result is dropped.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // On cancellation only the dialog is closed; the listener gets no result.
        if (mDailog != null)
            mDailog.cancel();
    }

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

}
