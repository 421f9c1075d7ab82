/*
 * A process-wide singleton that keeps bitmaps by string key behind soft references in a
 * synchronized map. The collector may free a bitmap under memory pressure, and get then returns
 * null for a key that was stored.
 */
package cn.quavero.cubinote.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static MemoryCache mMemoryCache = null; 
    
	private Map <String, SoftReference <Bitmap> > cache = Collections.synchronizedMap( new HashMap<String, SoftReference<Bitmap>>() );
	
	
	// 使用单例模式
	private MemoryCache(){	};
	public static MemoryCache getInstance(){
		if( mMemoryCache==null ){
			mMemoryCache = new MemoryCache();
		}		
		return mMemoryCache;
	}
	
	
	public Bitmap get( String id ){
		if( !cache.containsKey( id ) ){
			return null;
		}
		
		SoftReference <Bitmap> ref = cache.get( id );
		return ref.get(); 
	}
	
	public void put( String id, Bitmap bitmap ){
		// Replaces any earlier entry for the same id.
		cache.put( id, new SoftReference <Bitmap>( bitmap ) );
	}
	
	
	public void clear(){
		cache.clear();
	}

}
