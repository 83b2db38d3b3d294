/*
 * Loads layered frame animations from raw resources named by sprite id and draws them onto an
 * Android Canvas. LoadSprite parses one resource into per-sprite byte tables of animations, frames
 * and layers, plus a list of image numbers. It then loads each listed PNG from assets into a
 * shared pool whose entries are reference-counted across sprites, and ReleaseSprite undoes both
 * steps. Each Draw method finds the record for an action and direction, draws every layer of the
 * current frame through DrawSpriteImage with that layer's flip, rotation, zoom, alpha and effect,
 * and returns a packed frame-and-tick value that the caller passes back on the next call. A sprite
 * must be loaded before any Draw call, and loads are not counted per sprite, so one ReleaseSprite
 * undoes any number of LoadSprite calls.
 */
package com.melritor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class SzSprite {
	/**
	 * Shared by every DrawSpriteImage call and reset there first, so no filter or blend mode from
	 * one layer carries over to the next.
	 */
	private Paint mPaint;
	/**
	 * Rebuilt by DrawSpriteImage for effects 1, 2, 3 and 5; it only holds the most recent blend
	 * mode handed to mPaint.
	 */
	private Xfermode mXfermode;
	private Context mContext;
	/**
	 * Decode options shared by every bitmap decoded in LoadSpriteImg; set up at the end of the
	 * constructor.
	 */
	BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/**
	 * Maps an image number to how many sprite image lists name it; an image listed twice in one
	 * sprite counts twice, and ReleaseSprite drops it twice.
	 */
	private HashMap<Integer, Integer> mImageRefPool;
	/**
	 * Maps an image number to its decoded bitmap, shared by all loaded sprites that list that
	 * number.
	 */
	private HashMap<Integer,Bitmap> mImagePool;
	/**
	 * Maps a sprite id to its image numbers, two bytes each; ReleaseSprite walks this list to drop
	 * references, so an entry here is what makes a release possible.
	 */
	private HashMap<Integer,byte[]> mImageNoPool;
	/**
	 * Together with mAniPool: the count and the 7-byte animation records, holding action,
	 * direction, frame count, unsigned first frame index, then three bytes the drawing code does
	 * not read.
	 */
	private HashMap<Integer,Integer> mAniCountPool;
	private HashMap<Integer,byte[]> mAniPool;
	/**
	 * Together with mFramePool: the count and the 6-byte frame records, holding tick count, layer
	 * count, then a 4-byte first layer index read with SzUtil.BytesToIntR.
	 */
	private HashMap<Integer,Integer> mFrameCountPool;
	private HashMap<Integer,byte[]> mFramePool;
	/**
	 * Together with mLayerPool: the count and the 8-byte layer records of four 2-byte fields,
	 * holding image number, x offset, y offset and the packed effect bits decoded in the Draw
	 * methods.
	 */
	private HashMap<Integer,Integer> mLayerCountPool;
	private HashMap<Integer,byte[]> mLayerPool;
	/**
	 * Adds 50 to red, green and blue and keeps alpha, so a channel at 100 becomes 150; selected by
	 * effect 12.
	 */
	private ColorMatrix mCmWhite;
	/**
	 * Every colour channel receives the same weighted sum of red, green and blue, which turns the
	 * image gray; selected by effect 15.
	 */
	private ColorMatrix mCmGray;
	/**
	 * Adds 255 to red while keeping green, blue and alpha, so visible pixels show full red;
	 * selected by effect 11.
	 */
	private ColorMatrix mCmRed;
	
	public SzSprite(Context context){
		mContext = context;
		
		mPaint = new Paint();
		mXfermode = null;
	
		mCmWhite = new ColorMatrix(new float[] { 
				1f, 0f, 0f, 0f, 50f, 
				0f, 1f, 0f, 0f, 50f, 
				0f, 0f, 1f, 0f, 50f, 
				0f, 0f, 0f, 1f, 0f });
		mCmGray =  new ColorMatrix(new float[] { 
				0.299f,0.587f,0.114f,0f,0,
				0.299f,0.587f,0.114f,0f,0,
				0.299f,0.587f,0.114f,0f,0,
				0 ,0,0,1f,0 });
		mCmRed =  new ColorMatrix(new float[]{  
		        1f, 0f, 0f, 0f, 255f,  
		        0f, 1f, 0f, 0f, 0f,  
		        0f, 0f, 1f, 0f, 0f,  
		        0f, 0f, 0f, 1f, 0f });
		
		mImageRefPool = new HashMap<Integer,Integer>();
		mImagePool = new HashMap<Integer,Bitmap>();
		mImageNoPool = new HashMap<Integer,byte[]>();	
		mAniCountPool = new HashMap<Integer,Integer>();
		mAniPool = new HashMap<Integer,byte[]>();
		mFrameCountPool = new HashMap<Integer,Integer>();
		mFramePool = new HashMap<Integer,byte[]>();
		mLayerCountPool = new HashMap<Integer,Integer>();
		mLayerPool = new HashMap<Integer,byte[]>();	
		
		// inPurgeable lets older Android versions reclaim decoded pixel memory; inSampleSize 1
		// decodes at full size.
		mOptions.inPurgeable = true;
		mOptions.inSampleSize=1;
	}
	
	/**
	 * Returns true when the sprite is already loaded or loads now. Returns false when the resource
	 * does not exist or any read, copy or image load fails. Because of the mAniCountPool check, a
	 * second call neither reloads nor adds references.
	 */
	public boolean LoadSprite(int spriteid){

		Integer iSpriteid = spriteid;
		boolean bSuccess = true;
		if (!mAniCountPool.containsKey(iSpriteid)) {
			try {
				// The resource is found by name, so id 12 looks up raw resource spd12; a result of
				// 0 means it does not exist.
				int nResid = mContext.getResources().getIdentifier("spd"+spriteid, "raw", mContext.getPackageName());
				if (nResid == 0) {
					bSuccess = false; 
				}
				else {
					InputStream stIs = mContext.getResources().openRawResource(nResid);
					DataInputStream stDis = new DataInputStream(stIs);
					byte[] byBuf = new byte[stDis.available()];
					stDis.read(byBuf);
					// Layout, with nPos walking the buffer: an int count and that many 7-byte
					// animation records, an int count and 6-byte frame records, an int count and
					// 8-byte layer records, then a 2-byte count and 2-byte image numbers. With 2
					// animations, the records occupy bytes 4 to 17 and the frame count is read at
					// 18.
					int nCount,nPos = 0;
					byte[] byBufData;
					nCount = SzUtil.BytesToIntR(byBuf, nPos);
					mAniCountPool.put(iSpriteid, nCount);
					nPos += 4;
					byBufData = new byte[nCount*7];
					// A buffer shorter than the declared count makes arraycopy throw, and the
					// catch turns that into false.
					System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
					mAniPool.put(iSpriteid, byBufData);
					nPos += nCount*7;
					byBufData = null;
					
					nCount = SzUtil.BytesToIntR(byBuf, nPos);
					mFrameCountPool.put(iSpriteid,nCount);
					nPos += 4;
					byBufData = new byte[nCount*6];
					System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
					mFramePool.put(iSpriteid, byBufData);
					nPos += nCount*6;
					byBufData = null;
					
					nCount = SzUtil.BytesToIntR(byBuf, nPos);
					mLayerCountPool.put(iSpriteid, nCount);
					nPos += 4;
					byBufData = new byte[nCount*8];
					System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
					mLayerPool.put(iSpriteid, byBufData);
					nPos += nCount*8;
					byBufData = null;
					
					nCount = SzUtil.BytesToShort(byBuf, nPos);
				     nPos += 2; 
				     byBufData = new byte[nCount*2];  
				     System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
				     mImageNoPool.put(iSpriteid, byBufData);
				     
				     // The tables are stored before images load, so if this throws, mImageNoPool
				     // is already set and the catch can release the references taken so far.
				     LoadSpriteImg(iSpriteid);
					stDis.close();
					stIs.close();
				}
			}
			catch (Exception ce) {
				bSuccess = false;
				// Release runs only when the image list was stored, because ReleaseSprite walks it
				// to undo image references.
				if (mImageNoPool.containsKey(iSpriteid)) ReleaseSprite(spriteid);
			}
		}
		return bSuccess;
	}
	
	/**
	 * Removes every per-sprite table and drops one reference per listed image number, recycling a
	 * bitmap when its last reference goes. Returns true whether or not the sprite was loaded.
	 */
	public boolean ReleaseSprite(int spriteid) {
		byte[] byImageNo = null;
		Bitmap bmpRet=null;
		Integer iSpriteid = spriteid;
		if (mAniCountPool.containsKey(iSpriteid)) {
			mAniCountPool.remove(iSpriteid);
			byte[] byBufData = mAniPool.get(iSpriteid);
			byBufData = null;
			mAniPool.remove(iSpriteid);
			
			mFrameCountPool.remove(iSpriteid);
			byBufData = mFramePool.get(iSpriteid);
			byBufData = null;
			mFramePool.remove(iSpriteid);
			
			mLayerCountPool.remove(iSpriteid);
			byBufData = mLayerPool.get(iSpriteid);
			byBufData = null;
			mLayerPool.remove(iSpriteid);
			
			byImageNo = mImageNoPool.get(iSpriteid);
	    	// Each entry is two bytes, so a 6-byte list names 3 images.
	    	int nCount = byImageNo.length/2;
			for (int i=0; i < nCount; i++) {
				Integer iImageno=(int)SzUtil.BytesToShort(byImageNo, i*2);
				// A count of 1 or a missing entry falls to the else branch and frees the bitmap.
				// An image shared by two sprites goes from 2 to 1 here and stays loaded.
				Integer iRef = mImageRefPool.get(iImageno);
				if (iRef != null && iRef > 1) { //   还有引用
					mImageRefPool.put(iImageno, mImageRefPool.get((iImageno))-(1));
				}
				else { // 没有引用
					mImageRefPool.remove(iImageno);
		    		bmpRet = mImagePool.get(iImageno);
		    		// If the image failed to load in LoadSpriteImg, it has no pool entry and
		    		// there is nothing to recycle.
		    		if (bmpRet != null) bmpRet.recycle();
					mImagePool.remove(iImageno);
				}
			}
			byImageNo = null;
			mImageNoPool.remove(iSpriteid);
			return true;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Returns the frame count of the first record matching action and direction, or 0 when the
	 * sprite is not loaded or nothing matches. The count is a signed byte, so values above 127
	 * come back negative.
	 */
	public int GetMaxFrame(int spriteid,int action,int dir) {
		Integer iSpriteid = spriteid;
		int nCount,nMaxFrame=0;
		byte[] byBuf;
		if (mAniCountPool.containsKey(iSpriteid)) {
			nCount = mAniCountPool.get(iSpriteid);
			byBuf = mAniPool.get(iSpriteid);
			for (int i=0; i < nCount; i++) {
				if (byBuf[i*7] == action && byBuf[i*7+1] == dir) {
					nMaxFrame = byBuf[i*7+2];
					break;
				} 
			}
		}
		else return 0;
		return nMaxFrame;
	}
	
	// frame packs the current frame in the low 16 bits and the elapsed ticks in the high bits
	public int DrawSprite(Canvas c, int spriteid, int x, int y, int action, int dir, int frame){
		// Example: frame 0x00020003 means frame 3 with 2 ticks already spent on it.
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		// The sprite must be loaded: for an unknown id this get returns null, and unboxing it
		// throws NullPointerException.
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		// Linear search in which only the first record matching both action and direction is used.
		// If none matches, nothing is drawn and the packed value comes back unchanged.
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				// An out-of-range frame restarts the animation; this also resets a frame equal to
				// the count, which the wrap check below can return.
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				// The frame record index is the unsigned start index plus the current frame. A
				// start byte of -56 reads as 200, and with frame 3 gives record 203 at byte 1218.
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				// A frame's layers are contiguous: nLayerCount records starting at index nLayerPos
				// in the layer table.
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					// Effect bits: 0-1 flip mode, 2-3 quarter turns, 4-7 zoom step, 8-11
					// transparency step, and 12 upward the effect code for DrawSpriteImage.
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					// Zoom step 5 gives 100 percent and each step is 10 points, so step 0 gives 50
					// and step 15 gives 200.
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					// Step 0 is fully opaque (255) and step 15 gives 15.
					nAlpha = 255-nAlpha*16;
					int nEffect = nLayEffect>>12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					// Offsets are subtracted, so a layer offset of (10, 20) puts the image's
					// top-left at (x-10, y-20).
					DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				// Each call spends one tick, and the frame advances once the tick count reaches
				// the frame's tick byte. With a tick byte of 3, input 0x00020003 returns
				// 0x00000004.
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					// Only a frame beyond the count wraps here. A frame equal to the count is
					// returned as is and reset by the range check on the next call.
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		// The result uses the same packing as the input, so it can be passed straight back as
		// frame.
		return (nCurTerm<<16)|nCurFrame;
	}
	
	/**
	 * Same lookup, layer decoding and frame stepping as DrawSprite. When isflip is true, each
	 * layer is mirrored across the vertical line through x. isflip is a Boolean, so a null value
	 * throws when unboxed.
	 */
	public int DrawSpriteFlip(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, Boolean isflip){
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = nLayEffect>>12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					if(isflip){
						 // Scaling by -1 about (x, y) mirrors the canvas, and the second identical
						 // scale cancels it, so later layers and the caller's canvas are
						 // unaffected.
						 c.scale(-1, 1,x,y);
						 DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
						 c.scale(-1, 1,x,y);
					 }else{
						 DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
						}
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
	
	/**
	 * Same as DrawSprite, but every layer is turned about (x, y) by angle degrees. It is applied
	 * as rotate(-angle), so a positive angle turns counterclockwise on screen.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int angle){
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = nLayEffect>>12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					           c.rotate(-angle,x,y);
					           DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
					           // Rotating back by the same amount restores the canvas before the
					           // next layer.
					           c.rotate(angle,x,y);
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
	
	/**
	 * Adds optional mirroring about x to DrawSpriteRotate.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int angle, boolean isflip){
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = nLayEffect>>12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					if(isflip){
						
						 // Mirror, then rotate by +angle. Inside the mirrored space, +angle shows
						 // on screen as the same turn as -angle in the other branch, so flipping
						 // does not reverse the rotation direction.
						 c.scale(-1, 1,x,y);
						 c.rotate(angle, x, y);
						 DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
						 // Undo in reverse order: the rotation first, then the mirror.
						 c.rotate(-angle, x, y);
						 c.scale(-1, 1,x,y);
					 }else{
						 c.rotate(-angle,x,y);
						 DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
						 c.rotate(angle,x,y);
					
					}
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
	
	
	
	
	
	/**
	 * Same as DrawSprite, but every layer uses the caller's alpha instead of its own transparency
	 * bits; DrawSpriteImage clamps it to 0-255.
	 */
	public int DrawSpriteAlpha(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int alpha) {
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = alpha;
					int nEffect = nLayEffect>>12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}

	/**
	 * Like DrawSprite, but every layer is forced to effect 12, the mCmWhite brightening, which
	 * replaces any blend or filter code in the layer bits.
	 */
	public int DrawSpriteWhite(Canvas c, int spriteid, int x, int y, int action, int dir, int frame) {
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = 12;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
	
	/**
	 * Like DrawSprite, but every layer is forced to effect 11, the mCmRed filter.
	 */
	public int DrawSpriteRed(Canvas c, int spriteid, int x, int y, int action, int dir, int frame) {
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = 11;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
	
	/**
	 * Like DrawSprite, but every layer is forced to effect 13, a lighting filter that darkens the
	 * colours; the layer's transparency bits still apply.
	 */
	public int DrawSpriteShadow(Canvas c, int spriteid, int x, int y, int action, int dir, int frame) {
		int nCurFrame = frame & 0xFFFF;
		int nCurTerm = frame >> 16;
		Integer iSpriteid = spriteid;
		byte[] byAniBuf,byFrameBuf,byLayerBuf;
		
		int nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i=0; i < nAniCount; i++) {
			if (byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir) {
				int nFrameCount = byAniBuf[i*7+2];
				if (nCurFrame >= nFrameCount || nCurFrame<0) nCurFrame = 0;
				int nFramePos = unsignedToBytes(byAniBuf[i*7+3])+nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos*6+1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				for (int j=nLayerPos; j< nLayerPos+nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					int nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					int nFlip = nLayEffect&3;
					int nRotate = (nLayEffect&0xC)>>2;
					if (nRotate==1) nRotate = 90;
					else if (nRotate==2) nRotate = 180;
					else if (nRotate==3) nRotate = 270;
					int nZoom = (nLayEffect&0xF0)>>4;
					nZoom = (nZoom-5)*10+100;
					int nAlpha = (nLayEffect&0xF00)>>8;
					nAlpha = 255-nAlpha*16;
					int nEffect = 13;
					
					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x-nLayX, y-nLayY, nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm += 1;
				if (nCurTerm>=byFrameBuf[nFramePos*6]) {
					nCurTerm = 0;
					nCurFrame += 1;
					if (nCurFrame>nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm<<16)|nCurFrame;
	}
		
	/**
	 * Takes one reference per listed image number: it increments an existing count, or decodes
	 * asset sprite/<number>.png (e.g. sprite/7.png) and starts its count at 1. Failures are
	 * collected and thrown after the loop, so every image is tried and the references match what
	 * ReleaseSprite will later drop.
	 */
	private void LoadSpriteImg(Integer spriteid) {
		Integer iImageno;
		InputStream isIs;
		AssetManager am= mContext.getAssets();
		byte[] byBuf = mImageNoPool.get(spriteid);
		int nCount = byBuf.length/2;
		boolean bFailed = false;
		for (int i=0; i < nCount; i++) {
			int nImageno=SzUtil.BytesToShort(byBuf, i*2);
			if (mImageRefPool.containsKey(nImageno)) {
				iImageno = nImageno;
				mImageRefPool.put(iImageno, mImageRefPool.get(iImageno)+1);
			}
			else {
				 String sFileName="sprite/"+ String.valueOf(nImageno)+".png";
			       iImageno = nImageno;
				try{				
					 isIs= am.open(sFileName);
			        
			         Bitmap bmpRet = BitmapFactory.decodeStream(isIs,null,mOptions);
			         // A null decode stores nothing, so that image has neither a bitmap nor a
			         // count, and ReleaseSprite's null check skips it.
			         if (bmpRet != null) {
			         mImagePool.put(iImageno, bmpRet);
			         mImageRefPool.put(iImageno, 1);
			         } else bFailed = true;
			         isIs.close();
			     } catch (Exception e) {
			         bFailed = true;
			     }
				
			}
		}	
		// This exception reaches LoadSprite's catch, which releases the sprite.
		if (bFailed) throw new RuntimeException("sprite image not loaded");
	}
	
	/**
	 * Draws one bitmap with its top-left at (x, y), scaled to zoom percent and flipped and rotated
	 * about a pivot near its centre, using alpha and one effect code. save and restore keep these
	 * transforms off the caller's canvas. bmp must not be null, since its size is read at once.
	 */
	private void DrawSpriteImage(Canvas c,Bitmap bmp, int x, int y, int alpha, int zoom, int flip, int angle, int effect) {
		c.save();
		mPaint.reset();
		if (alpha<0) alpha = 0;
		else if (alpha>255) alpha = 255;
		mPaint.setAlpha(alpha);
		int nWidth = bmp.getWidth();
		int nHeight= bmp.getHeight();
		// Integer scaling truncates, so 33 pixels at zoom 150 gives 49.
		int nWidth2 = nWidth*zoom/100;
		int nHeight2 = nHeight*zoom/100;

		int nFlip_x,nFlip_y;
		// The pivot is the centre of the scaled box, rounded up for odd sizes, so a width of 49
		// puts it at x + 25.
		if (nWidth2%2==1) 
			nFlip_x=(nWidth2/2)+x+1;
		else
			nFlip_x=x+(nWidth2/2);
		if (nHeight2%2==1) 
			nFlip_y=(nHeight2/2)+y+1;
		else
			nFlip_y=y+(nHeight2/2);
		// Flip 1 mirrors horizontally, 2 vertically and 3 both, each about the pivot; 0 leaves the
		// image as is.
		if (flip==1)       c.scale(-1, 1,nFlip_x,nFlip_y);
		else if (flip==2)  c.scale(1, -1,nFlip_x,nFlip_y);
		else if (flip==3)  c.scale(-1, -1,nFlip_x,nFlip_y);
		// Angles outside 0-359 are treated as 0.
		if (angle<0) angle = 0;
		else if (angle >359) angle = 0;
		
		// For quarter turns of a non-square box, the pivot moves to the centre of a square on the
		// longer side, and x or y shifts for one of the two angles. A 40 by 20 box at 270 gets
		// pivot (x+20, y+20), and y moves down by 20.
		if(angle==90||angle==270){
			if(nWidth2>nHeight2){
			nFlip_y=y+(nWidth2/2);
			if(angle==270)
			y=y+(nWidth2/2)+((nWidth2/2)-nHeight2);
			}else if(nWidth2<nHeight2){
				nFlip_x=x+(nHeight2/2);
				if(angle==90)
				x=x+(nHeight2/2)+((nHeight2/2)-nWidth2);
			}
		}
		// A single-axis flip reverses the apparent rotation direction, so flips 1 and 2 rotate by
		// +angle. Flips 0 and 3 rotate by -angle (flip 3 amounts to a half turn), so the turn
		// looks the same in every case.
		if (flip==1 || flip==2)        c.rotate(angle, nFlip_x,nFlip_y);
		else	c.rotate(-angle, nFlip_x,nFlip_y);
		
		// Effects 1, 2, 3 and 5 blend with what is already on the canvas, and 11 to 15 set a
		// colour filter; any other code draws plainly.
		switch(effect) {
		case 1: 
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 2:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 3:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 5:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case 11:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmRed));
			break;
		case 12:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case 13:
			// Multiplies each colour channel by 0x44, so 255 becomes 68.
			mPaint.setColorFilter(new LightingColorFilter(0xFF444444, 0));
			break;
		case 14:
			// Keeps only the green channel and zeroes red and blue.
			mPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0));
			break;
		case 15:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		default:
			
			break;
		}
		// The whole bitmap is stretched into the zoomed destination box.
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		Rect dstRect = new Rect(x,y,x+nWidth2,y+nHeight2);
		c.drawBitmap(bmp,srcRect,dstRect,mPaint);
		c.restore();
	}
	
	/**
	 * Reads a byte as 0-255, so byte -56 gives 200.
	 */
	public static int unsignedToBytes(byte b) {
		return b & 0xFF;
	}
	
}
