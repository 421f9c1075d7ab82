// Stand-in for the XQRCode library (com.xuexiang.xqrcode), which no registry serves.
// Only the members the app calls are present.
package com.xuexiang.xqrcode.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner screen. The camera is a device, so instead of camera frames it decodes the
 * pictures a run hands to {@link #scan(Bitmap)} and reports them to its AnalyzeCallback.
 */
public class CaptureFragment extends Fragment {

    private static CaptureFragment resumed;

    private QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The XQRCode library's scanner opens the camera and shows its preview. This stub opens no
        // camera and shows only an empty dark-grey view.
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = this;
    }

    @Override
    public void onPause() {
        if (resumed == this) {
            resumed = null;
        }
        super.onPause();
    }

    /**
     * Shows a picture to the scanner currently on screen: its QR code's text goes to
     * onAnalyzeSuccess, a picture without a readable code to onAnalyzeFailed. The callback runs on
     * the main thread. Returns false when no scanner is resumed.
     */
    public static boolean scan(final Bitmap picture) {
        final CaptureFragment fragment = resumed;
        if (fragment == null || !fragment.isResumed() || fragment.analyzeCallback == null) {
            return false;
        }
        final String text = decode(picture);
        Runnable deliver = () -> {
            if (text != null) {
                fragment.analyzeCallback.onAnalyzeSuccess(picture, text);
            } else {
                fragment.analyzeCallback.onAnalyzeFailed();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
        return true;
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            // The finder can miss the code of a clean, generated picture; read it as the whole picture.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (Exception notACode) {
                return null;
            }
        }
    }
}
