/*
 * Static helpers for the camera capture file, the app's external cache directory, plain file
 * writing, deletion and existence checks, and turning a shared Uri into a local path. Camera
 * capture splits by SDK level: at 29 or below it uses a file path in the external cache directory,
 * and above 29 it inserts a MediaStore row named printImage.jpg under Pictures/quavero_imag, which
 * deleteCameraUri later removes by matching the same values. Most methods read GlobalInfo.mContext
 * for the cache directory and content resolver, so it must be set before they run. getCacheFile
 * and createMkdirsAndFiles build their paths from getFileName and getSDCardRoot.
 */
package cn.quavero.cubinote.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.imageStudio.GetImagePath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    private final static String TAG = "FileUtils";

    /**
     * Android Q及之前相机拍照获取图片的路径
     */
    public static final String getCameraPath() {
        // Stays null above SDK 29, where callers get a Uri from getCameraUri instead.
        String filePath = null;

        if (Build.VERSION.SDK_INT <= 29) {
            filePath = GlobalInfo.mContext.getExternalCacheDir().getAbsolutePath() + "/printImage.jpg";
        }

        return filePath;
    }

    /**
     * Android Q以上相机拍照获取图片的路径
     */
    public static final Uri getCameraUri() {
        Uri uri = null;

        // Stays null at SDK 29 or below, so exactly one of getCameraPath and getCameraUri gives a
        // target for any SDK level.
        if (Build.VERSION.SDK_INT > 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "printImage.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            String pictures = Environment.DIRECTORY_PICTURES;
            GlobalInfo.getInstance();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, pictures + "/quavero_imag");
            // ContentResolver.insert returns the new row's Uri, or null if the row could not be
            // created.
            uri = GlobalInfo.mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    /**
     * 删除相机拍摄的文件
     */
    public static final void deleteCameraUri() {
        if (Build.VERSION.SDK_INT > 29) {
            Bundle values = new Bundle();
            String pictures = Environment.DIRECTORY_PICTURES;
            GlobalInfo.getInstance();
            // The name, MIME type and relative path must equal the values written in getCameraUri,
            // and the IN clause matches the relative path with or without a trailing slash.
            values.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    MediaStore.Images.Media.DISPLAY_NAME + "=? AND "
                            + MediaStore.Images.Media.MIME_TYPE + "=? AND "
                            + MediaStore.Images.Media.RELATIVE_PATH + " IN (?, ?)");
            values.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{
                    "printImage.jpg", "image/png", pictures + "/quavero_imag", pictures + "/quavero_imag/"});
            // This Bundle overload of delete exists only from API 30, which the SDK check above
            // guarantees.
            GlobalInfo.mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /*
    * 获取对应的缓存文件
    * */
    public static File getCacheFile(String url) {
        File checkCacheFile = null;
        try {
            // Returns null when external storage is not mounted or getCanonicalPath throws.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File cacheDir = GlobalInfo.mContext.getExternalCacheDir();
                String checkUrl = getFileName(url);
                File dir = new File(cacheDir.getCanonicalPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Only builds the File object and does not create it, so callers still have to
                // check exists().
                checkCacheFile = new File(dir, checkUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return checkCacheFile;
    }

    /*
    * url 得到其对应的文件名称
    * */
    public static String getFileName(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return fileName;
    }

    /*
    * 判断SD卡是否可用
    * */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /*
    * 获取SD卡的根目录
    * */
    public static String getSDCardRoot() {
        System.out.println(isSDCardMounted() + Environment.getExternalStorageState());
        // When storage is not mounted the empty string makes callers fall back to the bare
        // relative path.
        if (isSDCardMounted()) {
            return GlobalInfo.mContext.getExternalCacheDir().getAbsolutePath();
        }
        return "";
    }

    /*
    * path 文件夹路径 判断并存在创建文件夹和文件
    * */
    public static String createMkdirsAndFiles(String path, String fileName) {
        String filePath = "";
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("路径为空");
        }
        // The path is joined with no separator, so it should start with "/", as "/log" giving
        // "<cache dir>/log".
        String pathAll = getSDCardRoot() + path;
        File file = new File(pathAll);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                throw new RuntimeException("创建文件夹不成功");
            }
        }
        File f = new File(file, fileName);
        // An existing file is left untouched and its absolute path is still returned.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException("创建文件不成功");
            }
        }
        filePath = f.getAbsolutePath();
        return filePath;
    }

    /**
     * @param fileName 文件路径
     * @param content  文件内容
     * @param append   是否追加写
     */
    public static void write2File(String fileName, String content, boolean append) {
        BufferedWriter br = null;
        try {
            // With append false the file is truncated, and newLine ends every write with a line
            // separator. IO errors are only printed.
            br = new BufferedWriter(new FileWriter(fileName, append));
            br.write(content);
            br.newLine();
            br.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // Returns false for an empty path or a file that does not exist.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取临时文件
     */
    public static File getTempFile() {
        // Resolves under the external storage root rather than the cache directory used by
        // getCameraPath, although the file name is the same.
        File mTempPicFile = new File(Environment.getExternalStorageDirectory()
                + "/quavero_imag", "printImage.jpg");
        return mTempPicFile;
    }


    /**
     * 根据分享URI返回本地文件全路径
     */
    public static String getRealFilePath(final Uri contentUri, Context context) {
        if (null == contentUri) {
            return null;
        }

        final String scheme = contentUri.getScheme();
        String data = null;
        // A Uri with no scheme is treated like a file Uri, and its path is used directly.
        if (scheme == null) data = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            // Google Photos Uris are resolved by GetImagePath instead of by the DATA column query
            // below.
            if (GetImagePath.isGooglePhotosUri(contentUri)) {

                return GetImagePath.getImageUrlWithAuthority(context, contentUri);
            }

            // data stays null when the cursor is null, has no rows, or lacks the DATA column.
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }


    public static Uri uriConversion(Uri uri, Context context) {
        Uri returnUri = uri;
        if (uri != null) {
            // Only Uris from this provider are converted to file Uris. All others are returned
            // unchanged.
            if (uri.toString().contains("content://com.google.android.apps.photos.contentprovider")) {
                String fileFath = CommonAPI.getRealFilePath(context, uri);
                try {
                    File file = new File(fileFath);
                    returnUri = Uri.fromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Falls back to the input Uri when the conversion produced null.
        return returnUri == null ? uri : returnUri;
    }
}
