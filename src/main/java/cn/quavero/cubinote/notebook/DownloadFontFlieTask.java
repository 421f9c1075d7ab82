/*
 * Downloads one font file over HTTP into the app's note_font folder on a worker thread and reports
 * to a Handler. run() calls getFileFromServer, then posts one result message whose arg1 is 1 when
 * the stored file's length equals the font's declared size and 2 otherwise. During the transfer,
 * messages whose what is a whole percentage go to the same Handler. A partly written file is
 * resumed with an HTTP Range request, and setInterruptDownload(true) stops the copy loop while
 * keeping the partial file for a later run.
 */
package cn.quavero.cubinote.notebook;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.quavero.cubinote.common.CommonAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFontFlieTask implements Runnable {

    private final String TAG = "font download :";

    private Context mContext;
    private FontData fontData;
    private Handler mHandler;
    /**
     * Checked once per chunk read in the copy loop; when true the loop stops and the partial file
     * is kept, so a later run resumes from its length.
     */
    private boolean isInterruptDownload = false;

    /**
     * Leaves context, font and handler null, so run() returns at the context check without posting
     * any result.
     */
    public DownloadFontFlieTask(){

    }

    public DownloadFontFlieTask(Context context, FontData font,Handler handler){
        mContext = context;
        fontData = font;
        mHandler = handler;
    }


    @Override
    public void run() {
        File file = null;
        Message msg=Message.obtain();
        // arg1: 1 = success, 2 = failure
        msg.arg1 = 2;
        try {
            CommonAPI.PrintLog(TAG,"Enter Download font file thread");
            // Returning here skips the sendMessage below, so no result message is posted when
            // there is no context.
            if (mContext==null){
                return;
            }

            if (fontData !=null){
                file = getFileFromServer(fontData);

                if (file !=null){
                    // Success needs an exact length match: an interrupted loop or a short body
                    // leaves a smaller file and reports 2.
                    if (file.length() == fontData.getFont().getSize()) {
                        msg.arg1 = 1;
                        CommonAPI.PrintLog(TAG,"Download font file success");
                    } else {
                        msg.arg1 = 2;
                        CommonAPI.PrintLog(TAG,"Download font file fail");
                    }
                }else{
                    msg.arg1 = 2;
                    CommonAPI.PrintLog(TAG, "Error file class is null");
                }
            }else {
                msg.arg1 = 2;
            }
        } catch (Exception e) {
            msg.arg1 = 2;
            CommonAPI.PrintLog(TAG, "Error when get update info:" + e.getMessage());
            e.printStackTrace();
        }
        // Reached after normal completion and after caught exceptions alike, so each run that had
        // a context posts one result message.
        mHandler.sendMessage(msg);
    }


    /**
     * 从服务器中下载文件
     */
    public File getFileFromServer(FontData fontData) throws Exception {
        // Returns null without any network call when external storage is not mounted, although the
        // file is written under the internal files directory.
        CommonAPI.PrintLog(TAG,"getFontFileFromServer");
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            CommonAPI.PrintLog(TAG,"download url is " + fontData.getFont().getFileUrl());
            URL url = new URL(fontData.getFont().getFileUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 5000 ms limits only connecting; no read timeout is set here.
            conn.setConnectTimeout(5000);
            // Asks for an uncompressed body so the bytes written line up with the font's declared
            // size.
            conn.setRequestProperty("Accept-Encoding", "identity");

            String filePath = fontData.getFont().getNameEn();

            File dir = new File(mContext.getFilesDir(),"/note_font");

            if (!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(dir,filePath);
            // Appending the separator makes a name such as ../x, or a sibling folder whose name
            // only starts with note_font, fail the prefix test and throw before any file is
            // opened.
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IOException("Invalid font file name: " + filePath);
            }
            RandomAccessFile raf = new RandomAccessFile(file,"rw");
            int downloadedSize = 0;// 已下载的文件大小

            // A non-empty file is treated as a partial download: the request asks only for the
            // missing tail, and writing continues at the current end.
            if (file.length() > 0){
                CommonAPI.PrintLog(TAG,"===================\u65ad\u70b9\u7eed\u4f20===================");
                conn.setRequestProperty("Range","bytes=" + file.length() + "-");
                raf.seek(file.length());
                downloadedSize = (int) file.length();
            }

            // The connection is not opened until getInputStream, so a file that already has the
            // full size returns without any request being sent.
            if(file.length() >= fontData.getFont().getSize()) {
                raf.close();
                return file;
            }
            int totalLen =0;

            CommonAPI.PrintLog(TAG, "New File Size:" + file.length()+ "  totalLen:" + totalLen);

            InputStream is = conn.getInputStream();
            // A server that ignores the range sends the whole body, so the file is rewritten from the start.
            if (downloadedSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                raf.setLength(0);
                raf.seek(0);
                downloadedSize = 0;
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // Declared size in KiB, used as the divisor for the percentage below.
            long pgMax = fontData.getFont().getSize() / 1024;

            int running = -1;
            while ((len = bis.read(buffer)) != -1) {
                if(isInterruptDownload)
                    break;
                // 已下载的文件大小
                downloadedSize +=len;
                raf.write(buffer, 0, len);

                if (mHandler!=null){
                    Message msg = Message.obtain();
                    // Whole percent done: for a 2,048,000-byte font pgMax is 2000, and after
                    // 1,024,000 bytes 1,024,000/2000 = 512, times 100 is 51200, and divided by
                    // 1024 that gives 50.
                    msg.what = (int) ((float) downloadedSize / pgMax) * 100 / 1024;
                    //取整循环 msg.what进度值一直不变的情况下只更新一次进度条
                    if (msg.what - running >= 1) {
                        running = msg.what;
                        mHandler.sendMessage(msg);
                    }
                }

            }
            // Also reached after an interrupt, which returns the partial file for run() to judge
            // by its length.
            raf.close();
            bis.close();
            is.close();
            return file;
        }
        return null;
    }


    public boolean isInterruptDownload() {
        return isInterruptDownload;
    }

    public void setInterruptDownload(boolean interruptDownload) {
        isInterruptDownload = interruptDownload;
    }
}
