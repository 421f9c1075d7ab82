// Stand-in for the XQRCode library (com.xuexiang.xqrcode), which no registry serves.
// Only the members the app calls are present.
package com.xuexiang.xqrcode.util;

import android.graphics.Bitmap;

/**
 * Holds the callback through which the scanner reports a decoded code.
 */
public class QRCodeAnalyzeUtils {

    /** Receives the scanned picture with its decoded text, or a failure. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
