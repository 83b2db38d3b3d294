/*
 * Loads bitmaps from the app's assets, and raw bytes and strings from its resources. Bitmaps and
 * strings are cached per instance, keyed by filename or by "str" plus the id. GetBitmap checks the
 * bitmap cache before calling LoadBitmap, while ReleaseBitmap and PurgeBitmap recycle cached
 * bitmaps and drop them, so a bitmap from GetBitmap must not be drawn after either call. Lookups
 * that fail come back as null rather than as exceptions.
 */
package com.melritor.graphic;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class SzResourceManager {

	Context mContext;
	AssetManager mAmgr;
	/**
	 * Decode options shared by every LoadBitmap call; the constructor configures them once.
	 */
	BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private HashMap<String,Bitmap> mBitmapPool;
	private HashMap<String,String> mStringPool;

	/**
	 * Constructor.
	 */
	public SzResourceManager(Context ctx)
	{
		mContext = ctx;
		mAmgr = mContext.getAssets();
		mBitmapPool = new HashMap<String,Bitmap>();
		mStringPool = new HashMap<String,String>();
		mOptions.inPurgeable = true;
	    // A sample size of 1 decodes at full resolution with no downscaling.
	    mOptions.inSampleSize = 1;
	}

	/**
	 * load texture.
	 * @param filename resource filename.
	 */
	public Bitmap LoadBitmap(String filename) {
        try {
        	Bitmap bmpRet = null;
    		 
        	// filename is a path relative to the assets folder; a missing asset throws and the
        	// catch returns null, and decodeStream itself returns null for data it cannot decode.
        	BufferedInputStream bis = new BufferedInputStream(mAmgr.open(filename));
        	bmpRet = BitmapFactory.decodeStream(bis, null, mOptions);
        		
        	return bmpRet;
        
        } catch (Exception e) {
        	return null;
        }	
	}

	public byte[] LoadFile(String filename) {
        try {
        	byte[] bs = null;
        	
    	    // filename is a raw resource name without extension; getIdentifier gives 0 when no
    	    // such resource exists, and the method then returns null.
    	    int nResid = mContext.getResources().getIdentifier(filename, "raw", mContext.getPackageName());
    	    if (nResid != 0) {
        		InputStream stIs = mContext.getResources().openRawResource(nResid);
        		DataInputStream stDis = new DataInputStream(stIs);

        		try {
        			// The buffer is sized from available() and filled by one read; any exception
        			// in this block leaves bs null.
        			int nSize = stIs.available();
        			byte[] byBuf = new byte[nSize];
        			stDis.read(byBuf);
        			stDis.close();
        			stIs.close();
        			bs = byBuf;
        		}
        		catch (Exception ex) {
        		}
            }
    	    
        	return bs;

        } catch (Exception e) {
        	return null;
        }
	}
	
	/**
	 * load texture.
	 * @param filename resource filename.
	 */
	public Bitmap GetBitmap(String filename) {
		Bitmap bmpRet;
	    // A cache hit returns the same Bitmap instance each time; a failed load is not stored, so
	    // a later call tries the asset again.
	    if (mBitmapPool.containsKey(filename) == true) {
	    	bmpRet = mBitmapPool.get(filename);
	    }
	    else {
	    	bmpRet = LoadBitmap(filename);
	    	if (bmpRet != null)
	    		mBitmapPool.put(filename, bmpRet);
	    }
		return bmpRet;
	}

	/**
	 * Release texture.
	 * @param filename resource filename.
	 */
	public void ReleaseBitmap(String filename) {
		Bitmap bmpRet;
		// An unknown filename is a no-op; a known one is recycled and then removed so GetBitmap
		// reloads it next time.
		bmpRet = mBitmapPool.get(filename);
		if (bmpRet != null) {
			bmpRet.recycle();
    		mBitmapPool.remove(filename);
	    }
	}
	
	/**
	 *	Purge bitmap from memory.
	 */
	public void PurgeBitmap() {
		Bitmap bmpRet;
		// Exactly size() keys are visited, and every value is non-null because GetBitmap stores
		// only successful loads; clear() afterwards drops all entries.
		int nSize = mBitmapPool.size();
		Iterator<String> sKey = mBitmapPool.keySet().iterator();
    	for (int i = 0; i < nSize; i++) {
    		bmpRet = mBitmapPool.get(sKey.next());
    		if (bmpRet != null) {
    			bmpRet.recycle();
    		}
    	}
    	mBitmapPool.clear();
	}	
	
	public String GetString(int strid) {
		String sRet;

		String sKey;
		// The resource name and cache key are "str" followed by the id, e.g. strid 12 looks up the
		// string resource named str12.
		sKey = "str" + strid;
	    if (mStringPool.containsKey(sKey) == true) {
	    	sRet = mStringPool.get(sKey);
	    } else {
		    int nResid = mContext.getResources().getIdentifier(sKey, "string", mContext.getPackageName());
		    // A missing name returns null and is not cached, so each later call repeats the
		    // lookup.
		    if (nResid == 0) {
		    	sRet = null;
		    } else {
		    	sRet = mContext.getString(nResid);
			    if (sRet != null)
			    	mStringPool.put(sKey, sRet);
		    }   
	    }
		return sRet;		

	}
	
	public void PurgeString() {
		String sRet;
		int nSize = mStringPool.size();
		Iterator<String> sKey = mStringPool.keySet().iterator();
    	for (int i = 0; i < nSize; i++) {
    		sRet = mStringPool.get(sKey.next());
    	}
    	// After clearing, each GetString call fetches its string from resources again.
    	mStringPool.clear();
	}
	
}
