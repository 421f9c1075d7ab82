/*
 * Caches bitmaps for Volley's ImageLoader in three tiers: a byte-sized LruCache, a map of soft
 * references that holds bitmaps the LRU evicts, and PNG files in a cache directory. getBitmap
 * searches the tiers in that order and moves file hits back into the LRU. putBitmap writes to both
 * the LRU and a file. Every tier uses the same key, which handleUrl derives from the last path
 * segment of the URL. A single shared instance comes from getInstance.
 */
package cn.quavero.cubinote.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.collection.LruCache;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 	用于缓存ImageLoader获取到的图片资源
 *	目前使用的方式是内存缓存、文件缓存和软引用缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
	public LruCache<String, Bitmap> mCache;
	private static BitmapCache mBitmapCache;
	Context mContext;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> currentHashmap;
	private File cacheDir;
	protected BitmapCache(Context context) {
		mContext = context;
		// maxMemory is in bytes, and so is sizeOf, so the units match: a 256 MB heap gives a 32 MB
		// LRU budget.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;

		currentHashmap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		CommonAPI.PrintLog("cacheSize=" + cacheSize);
		mCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400*100 = 40000
				// bytes.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
										Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);

				// Only size evictions move to the soft map; an explicit remove or a replacing put
				// does not.
				if (evicted) {
					if (oldValue != null) {
						currentHashmap.put(key, new SoftReference<>(oldValue));
					}
				}
			}
		};
		this.createFileCache(context);
	}

	/**
	 * 获得单例实例
	 */
	public static BitmapCache getInstance(Context context) {
		// The first caller's context is kept for the singleton's lifetime, and contexts passed
		// later are ignored.
		if (mBitmapCache == null) {
			mBitmapCache = new BitmapCache(context);
		}
		return mBitmapCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		try {
			Bitmap bitmap = null;
			// 判断缓存是否存在
			CommonAPI.PrintLog(" get cache " + url);
			// 如果图片不存在,则显示默认图片
			if(url == null || url.length() < 1){
				return BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.loading);
			}

			// The key is the decimal hash of the last segment: for "a/b/c.png" it is the hash of
			// "c.png". URLs ending in the same segment share an entry and a file.
			String u = String.valueOf(handleUrl(url));

			// 获取该图片的缓存
			bitmap = mCache.get(u);

			//从软缓存中取
			if (bitmap == null && currentHashmap.get(u) != null) {
				// The garbage collector may already have cleared the reference, so this can yield
				// null and fall through to the file tier.
				bitmap = currentHashmap.get(u).get();
				CommonAPI.PrintLog("软缓存获取成功 getBitmapFromCache success  url=" + url);
			}
			if (bitmap == null) {
				bitmap = getBitmapFromFile(u);

				if (bitmap != null) {
					mCache.put(u,bitmap);//在内存中记录一下
					// The soft entry is dropped because the bitmap is back in the LRU, which will
					// re-add it here on its next eviction.
					currentHashmap.remove(u);
					CommonAPI.PrintLog("文件系统获取  getBitmapFromFile success  url=" + url);

				}
			}
			if (bitmap == null) {
				CommonAPI.PrintLog("缓存获取失败,从网络获取   getBitmapFromCache fail url=" + url);
			} else {
				CommonAPI.PrintLog("内存获取成功 getBitmapFromCache success  url=" + url);
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		CommonAPI.PrintLog(" add cache " + url);
		String u = String.valueOf(handleUrl(url));

		if (bitmap != null) {
			mCache.put(u, bitmap);
			saveBitmapToFile(u, bitmap);
		}

	}

	private void createFileCache(Context context) {

		// The external cache is used only when storage is mounted; otherwise the internal cache
		// directory holds the files.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(context.getExternalCacheDir(),
					GlobalInfo.cacheDirName);

			if (!cacheDir.exists())
				cacheDir.mkdirs();

		}
		else
		{

			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	private Bitmap onDecodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();

			FileInputStream fis = new FileInputStream(f);
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha.
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			o.inPurgeable = true;
			o.inInputShareable = true;

			// The first pass reads only the dimensions and consumes the stream, which is why the
			// file is reopened for the real decode.
			o.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(fis, null, o);
			closeQuietly(fis);

			CommonAPI.PrintLog("onDecodeFile", "width=" + o.outWidth + "; height="
					+ o.outHeight);

			// 利用面积进行判断图片是否过大
			if (o.outWidth * o.outHeight > (512 * 512 * 4)) {
				o.inSampleSize =2;
				CommonAPI.PrintLog("onDecodeFile","图片过大，被缩放 1/" + 2);
			}
			o.inJustDecodeBounds=false;

			// decode with inSampleSize
			fis = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(fis, null, o);
			} finally {
				closeQuietly(fis);
			}
		} catch (FileNotFoundException e) {
			// A missing file is the normal miss path, and it ends as a null return.
			CommonAPI.PrintLog("FileNotFoundException");
		}
		return null;
	}

	private static void closeQuietly(FileInputStream s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	private void saveBitmapToFile(String filename, Bitmap bitmap) {
		try {
			File f = new File(cacheDir, filename);

			FileOutputStream fos = new FileOutputStream(f);

			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100 , fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	private Bitmap getBitmapFromFile(String u) {
		try {
			File f = new File(cacheDir, u);

			// 从文件中读取图片
			Bitmap bitmap = onDecodeFile(f);
			CommonAPI.PrintLog("getBitmapFromFile success");
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			CommonAPI.PrintLog("getBitmapFromFile fail");
			return null;
		}

	}

	/**
	 * 清除文件缓存
	 */
	public void clearCache() {
		// Only the files are deleted; the memory tiers keep their bitmaps. listFiles returns null
		// when the directory can't be read.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}


	int handleUrl(String url){

		String[] p = url.split("/");

		return p[p.length-1].hashCode();
	}
}
