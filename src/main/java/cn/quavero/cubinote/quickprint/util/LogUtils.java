/*
 * Logging helpers. Four Print methods send messages to Logcat at warning level under fixed tags,
 * and each one checks the openPrintLog switch. write appends a timestamped entry to a log file
 * located through FileUtils and does not check the switch. exToString turns a Throwable's stack
 * trace into a string.
 */
package cn.quavero.cubinote.quickprint.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavero.cubinote.common.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils
{
    /**
     * Checked by each Print method; write does not consult it.
     */
    private static boolean openPrintLog = true;
    private static final String DIRPATH = "/cubinotelog";
    private static final String LOGNAME = "cubinote.txt";
    private static final String INFORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /*<============log print============>*/
    public static void PrintQuickPrint(String msg)
    {
        if (openPrintLog)
        {
            Log.w("quick print", msg);
        }
    }

    public static void Printjay(String msg)
    {
        if (openPrintLog)
        {
            Log.w("jay--", msg);
        }
    }

    public static void PrintBlue(String msg)
    {
        if (openPrintLog)
        {
            Log.w("blue print--", msg);
        }
    }

    public static void PrintFireBaseMessage(String msg)
    {
        if (openPrintLog)
        {
            Log.w("firebase msg--", msg);
        }
    }

    /*<===========save log to file============>*/
    public static void write(String tag,String msg) {
        // An empty result means no log file path was obtained, and the entry is dropped.
        String files = FileUtils.createMkdirsAndFiles(DIRPATH, LOGNAME);
        if(TextUtils.isEmpty(files)) return;
        CharSequence time = DateFormat.format(INFORMAT,
                System.currentTimeMillis());
        // Each entry is the time followed directly by the tag, an arrow, the message, a newline
        // and a separator line. The true argument below requests appending.
        String info = time + tag + "========>>" + msg + "\n" + "=================================分割线=================================";
        FileUtils.write2File(files, info, true);

    }

    private static String exToString(Throwable e)
    {
        // Printing the stack trace into a PrintWriter over a StringWriter captures the trace,
        // including its causes, as text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }
}
