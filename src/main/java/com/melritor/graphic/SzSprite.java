/*
 * Loads animated sprites from packed raw resources and draws their frames onto an Android Canvas,
 * one layer bitmap at a time. LoadSprite splits a sprite file into animation, frame, layer and
 * image-number tables, each kept in a map keyed by sprite id. LoadSpriteImg then decodes the
 * listed PNG assets into a pool of bitmaps shared between sprites and reference-counted per image
 * number. Each DrawSprite variant finds the record for an action and direction, draws every layer
 * of the current frame through DrawSpriteImage, and returns a packed term/frame value that the
 * caller passes back on the next draw. ReleaseSprite removes the tables and recycles bitmaps once
 * no loaded sprite still counts them.
 */
package com.melritor.graphic;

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
	 * Used to resolve raw resources for sprite data and assets for images.
	 */
	private Context mContext;
	/**
	 * Shared by every layer draw; DrawSpriteImage resets it before each use, so no paint state
	 * carries over between layers.
	 */
	private Paint mPaint;
	private Xfermode mXfermode;
	/**
	 * Colour matrices built once in the constructor and wrapped in a new filter for each layer
	 * drawn with effect 0x0c, 0x0f or 0x0b.
	 */
	private ColorMatrix mCmWhite;
	private ColorMatrix mCmGray;
	private ColorMatrix mCmRed;

	/**
	 * Image number to the count of loaded sprites that list it; an image's bitmap is kept until
	 * this count drops to zero.
	 */
	private HashMap<Integer, Integer> mImageRefPool;
	/**
	 * Image number to its decoded bitmap, shared by every sprite that lists the same number.
	 */
	private HashMap<Integer, Bitmap> mImagePool;
	/**
	 * Per sprite: the 2-byte image numbers its layers can use, read back on release to decrement
	 * the counts.
	 */
	private HashMap<Integer, byte[]> mImageNoPool;// resno
	/**
	 * Per sprite: number of 7-byte animation records. Membership in this map is what marks a
	 * sprite as loaded.
	 */
	private HashMap<Integer, Integer> mAniCountPool;
	private HashMap<Integer, byte[]> mAniPool;// action,dir,framecount,frame
	/**
	 * Per sprite: number of 6-byte frame records. In each record byte 0 is the draw count before
	 * advancing, byte 1 the layer count, and bytes 2 to 5 the index of the first layer record.
	 */
	private HashMap<Integer, Integer> mFrameCountPool;
	private HashMap<Integer, byte[]> mFramePool;// term,layercount,layerno
	/**
	 * Per sprite: number of 8-byte layer records, each holding four 2-byte fields: image number, x
	 * offset, y offset, effect bits.
	 */
	private HashMap<Integer, Integer> mLayerCountPool;
	private HashMap<Integer, byte[]> mLayerPool;// imageno,x,y,effect
	
	/**
	 * Decode options shared by every bitmap load; inSampleSize 1 keeps images at full resolution.
	 */
	BitmapFactory.Options mOptions=new BitmapFactory.Options();
	
	public SzSprite(Context context) {
		mContext = context;

		mPaint = new Paint();
		mXfermode = null;

		// Adds 50 to each of red, green and blue and leaves alpha unchanged, lightening the image.
		float[] floatWhite = new float[] { 1, 0, 0, 0, 50, 0, 1, 0, 0, 50,
				0, 0, 1, 0, 50, 0, 0, 0, 1, 0 };
		mCmWhite = new ColorMatrix(floatWhite);

		// Sets red, green and blue each to the 0.299/0.587/0.114 weighted luminance sum, giving
		// grayscale with alpha kept.
		float[] floatGray = new float[] { 0.299f, 0.587f, 0.114f, 0, 0, 0.299f,
				0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1,
				0 };
		mCmGray = new ColorMatrix(floatGray);

		// Adds 255 to the red channel only, saturating red while green, blue and alpha stay as
		// they are.
		float[] floatRealRed = new float[] { 1, 0, 0, 0, 255, 0, 1, 0, 0, 0, 0,
				0, 1, 0, 0, 0, 0, 0, 1, 0 };
		mCmRed = new ColorMatrix(floatRealRed);

		mImageRefPool = new HashMap<Integer, Integer>();
		mImagePool = new HashMap<Integer, Bitmap>();
		mImageNoPool = new HashMap<Integer, byte[]>();
		mAniCountPool = new HashMap<Integer, Integer>();
		mAniPool = new HashMap<Integer, byte[]>();
		mFrameCountPool = new HashMap<Integer, Integer>();
		mFramePool = new HashMap<Integer, byte[]>();
		mLayerCountPool = new HashMap<Integer, Integer>();
		mLayerPool = new HashMap<Integer, byte[]>();
		mOptions.inPurgeable = true; 
		mOptions.inSampleSize = 1;
	}

	/**
	 * Returns true when the sprite is already loaded, without touching image reference counts, so
	 * one ReleaseSprite undoes any number of repeated loads. Returns false if no raw resource
	 * "spd" plus the id exists or if any exception occurs while reading.
	 */
	public boolean LoadSprite(int spriteid) {
		if (mAniCountPool.containsKey(spriteid))
			return true;

		try {
			int nPos = 0;
			Integer iSpriteid = spriteid;

			// getIdentifier returns 0 when no resource with this name exists, which is checked
			// next.
			int nResid = mContext.getResources().getIdentifier(
					"spd" + spriteid, "raw", mContext.getPackageName());
			if (nResid == 0)
				return false;
			InputStream stIs = mContext.getResources().openRawResource(nResid);
			DataInputStream stDis = new DataInputStream(stIs);
			// The whole resource is read into one buffer sized from available(), and every table
			// is then copied out of it by offset.
			byte[] byBuf = new byte[stDis.available()];
			stDis.read(byBuf);

			int nCount;
			byte[] byBufData;

			// Layout: a 4-byte animation count, then that many 7-byte records; for example a count
			// of 3 takes 4 + 21 bytes before the frame section starts at offset 25.
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mAniCountPool.put(iSpriteid, nCount);
			nPos += 4;
			byBufData = new byte[nCount * 7];
			System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
			mAniPool.put(iSpriteid, byBufData);

			// Frame section: a 4-byte count, then 6-byte records.
			nPos += nCount * 7;
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mFrameCountPool.put(iSpriteid, nCount);
			nPos += 4;
			byBufData = new byte[nCount * 6];
			System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
			mFramePool.put(iSpriteid, byBufData);

			// Layer section: a 4-byte count, then 8-byte records.
			nPos += nCount * 6;
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mLayerCountPool.put(iSpriteid, nCount);
			nPos += 4;
			byBufData = new byte[nCount * 8];
			System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
			mLayerPool.put(iSpriteid, byBufData);

			nPos += nCount * 8;
			// The image-number list uses a 2-byte count, not 4, followed by that many 2-byte
			// numbers.
			nCount = SzUtil.BytesToShort(byBuf, nPos);
			nPos += 2;
			byBufData = new byte[nCount * 2];
			System.arraycopy(byBuf, nPos, byBufData, 0, byBufData.length);
			mImageNoPool.put(iSpriteid, byBufData);
			// Must follow the mImageNoPool.put above, because LoadSpriteImg reads the list from
			// that map.
			LoadSpriteImg(iSpriteid);

			stDis.close();
			stIs.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Drops every table for the sprite and decrements each listed image's count, recycling and
	 * removing the bitmap once its count would reach zero. Returns true whether or not the sprite
	 * was loaded.
	 */
	public boolean ReleaseSprite(int spriteid) {
		if (mAniCountPool.containsKey(spriteid)) {
			Integer iSpriteid = spriteid;
			mAniCountPool.remove(iSpriteid);
			byte[] byAniBuf = mAniPool.get(iSpriteid);
			mAniPool.remove(iSpriteid);
			mFrameCountPool.remove(iSpriteid);
			byte[] byFrameBuf = mFramePool.get(iSpriteid);
			mFramePool.remove(iSpriteid);
			mLayerCountPool.remove(iSpriteid);
			byte[] byLayerBuf = mLayerPool.get(iSpriteid);
			mLayerPool.remove(iSpriteid);
			byte[] byBuf = mImageNoPool.get(iSpriteid);
			// Walks the same image-number list LoadSpriteImg incremented, so a number listed twice
			// is decremented twice.
			int nCount = byBuf.length / 2;
			for (int i = 0; i < nCount; i++) {
				Integer iImageno = (int) SzUtil.BytesToShort(byBuf, i * 2);
				// An image that failed to load in LoadSpriteImg may have no reference count or a
				// null bitmap, and is skipped here.
				Integer iValue = mImageRefPool.get(iImageno);
				if (iValue == null)
					continue;
				// Other loaded sprites still count this image, so its bitmap must stay in the
				// pool.
				if (iValue > 1) {
					mImageRefPool.put(iImageno, iValue - 1);	
				} else {
					// Last user: the bitmap is recycled, so it must not be drawn afterwards by any
					// caller still holding it.
					mImageRefPool.remove(iImageno);
					Bitmap bmpRet = mImagePool.get(iImageno);
					if (bmpRet != null)
						bmpRet.recycle();
					mImagePool.remove(iImageno);
				}
			}
			mImageNoPool.remove(iSpriteid);
			return true;
		}
		return true;
	}

	/**
	 * Returns the frame count byte of the first animation record matching action and dir, or 0
	 * when the sprite is not loaded or no record matches.
	 */
	public int GetMaxFrame(int spriteid, int action, int dir) {
		int frame = 0;
		if (mAniCountPool.containsKey(spriteid)) {
			int nCount = mAniCountPool.get(spriteid);
			byte[] byBuf = mAniPool.get(spriteid);
			for (int i = 0; i < nCount; i++) {
				if (byBuf[i * 7] == action && byBuf[i * 7 + 1] == dir) {
					frame = byBuf[i * 7 + 2];
					break;
				}
			}
			return frame;
		}
		return 0;
	}

	// frame packs the term counter in the high 16 bits and the frame index in the low 16 bits
	public int DrawSprite(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame) {
		// Example: frame 0x00020003 gives frame index 3 and term counter 2.
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		// The sprite must already be loaded; for an unknown id the map returns null and unboxing
		// it throws NullPointerException.
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		// Linear search; only the first record matching both action and dir is drawn. If none
		// matches, nothing is drawn and the packed value comes back unchanged.
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				// A stale or out-of-range frame index from the caller restarts the animation at
				// frame 0.
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				// Record byte 3, read unsigned (0 to 255), is the index of the animation's first
				// frame record; frames of one animation are consecutive.
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				// Layers of a frame are consecutive layer records drawn in order, so later layers
				// paint over earlier ones.
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					// Effect bits 0-1 select mirroring (1 horizontal, 2 vertical, 3 both) and bits
					// 2-3 count quarter turns, mapped here to degrees.
					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					// Bits 4-7 give zoom in steps of 10 percent around 5: a value of 5 gives 100,
					// 0 gives 50 and 15 gives 200.
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					// Bits 8-11 give transparency: 0 gives alpha 255, 15 gives 255 - 240 = 15.
					int nAlpha = (nLayEffect & 0x0f00) >> 8;
					nAlpha = 255 - nAlpha * 16;
					// The shift is masked to the 4-bit field, so the effect code is in 0..15
					// even when BytesToShort returns a negative value.
					int nEffect = (nLayEffect >> 12) & 0x0f;

					// The layer offset is subtracted from the anchor, so positive x and y offsets
					// move the layer up and to the left. A missing or recycled-and-removed image
					// gives null, which DrawSpriteImage skips.
					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				// The term counter counts draws of the current frame; when it reaches the frame
				// record's byte 0 it resets and the frame index advances. Example: byte 0 is 3 and
				// term is 2, so this draw makes term 3, resets it to 0 and moves from frame 3 to
				// 4.
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		// Packed the same way as the input so the caller can store it and pass it back on the next
		// call.
		return (nCurTerm << 16 | nCurFrame);
	}
	
		/**
		 * Same frame lookup and term/frame advance as DrawSprite; when isflip is true each layer
		 * is drawn mirrored left to right around the anchor x.
		 */
		public int DrawSpriteFlip(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame, Boolean isflip) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = (nLayEffect >> 12) & 0x0f;

					Bitmap bmpRet = mImagePool.get(nImgno);
					if (isflip) {
						// Scaling by -1 around (x, y) mirrors the canvas about the vertical line
						// through x; the second identical scale undoes it, so the canvas matrix is
						// the same after each layer.
						c.scale(-1, 1, x, y);
						DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
								nAlpha, nZoom, nFlip, nRotate, nEffect);
						c.scale(-1, 1, x, y);
					} else
						DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
								nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}
		
	/**
	 * Same as DrawSprite but rotates every layer by angle degrees around the anchor point,
	 * counterclockwise on screen because Canvas.rotate turns clockwise for positive values.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame, int angle) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = (nLayEffect >> 12) & 0x0f;

					Bitmap bmpRet = mImagePool.get(nImgno);
					// The opposite rotation after the draw returns the canvas to its previous
					// matrix before the next layer.
					c.rotate(-angle, x, y);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);
					c.rotate(angle, x, y);						
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}
	
	/**
	 * Combines rotation around the anchor with optional horizontal mirroring around it.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame, int angle, boolean isflip) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = (nLayEffect >> 12) & 0x0f;

					Bitmap bmpRet = mImagePool.get(nImgno);
					if (isflip) {
						// Inside the mirrored canvas a clockwise rotate shows on screen as
						// counterclockwise, so rotate(angle) here turns the same way on screen as
						// rotate(-angle) in the unmirrored branch. The calls are undone in reverse
						// order.
						c.scale(-1, 1, x, y);
						c.rotate(angle, x, y);						
						DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
								nAlpha, nZoom, nFlip, nRotate, nEffect);
						c.rotate(-angle, x, y);						
						c.scale(-1, 1, x, y);
					} else {
						c.rotate(-angle, x, y);
						DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
								nAlpha, nZoom, nFlip, nRotate, nEffect);
						c.rotate(angle, x, y);						
					}
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}
	
	/**
	 * Same as DrawSprite except that the alpha argument replaces every layer's own alpha bits;
	 * DrawSpriteImage clamps it to 0..255.
	 */
	public int DrawSpriteAlpha(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame, int alpha) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					// Layer zoom, mirroring, rotation and effect code are still taken from the
					// layer's effect bits.
					int nAlpha = alpha;
					int nEffect = (nLayEffect >> 12) & 0x0f;

					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);					
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}	
	
	/**
	 * Same as DrawSprite but forces effect 0x0c, the lightening colour matrix, on every layer,
	 * replacing the layer's own effect code.
	 */
	public int DrawSpriteWhite(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = 0x0c;

					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}

	/**
	 * Same as DrawSprite but forces effect 0x0b, the red-saturating colour matrix, on every layer.
	 */
	public int DrawSpriteRed(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = 0x0b;

					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++; 
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}

	/**
	 * Same as DrawSprite but forces effect 0x0d, which multiplies red, green and blue by 0x44 of
	 * 0xff, drawing each layer as a dark version of itself.
	 */
	public int DrawSpriteShadow(Canvas c, int spriteid, int x, int y, int action,
			int dir, int frame) {
		int nCurFrame = frame & 0x0000ffff;
		int nCurTerm = frame >> 16;

		Integer iSpriteid = spriteid;
		int nAniCount = mAniCountPool.get(iSpriteid);
		byte[] byAniBuf = mAniPool.get(iSpriteid);
		byte[] byFrameBuf = mFramePool.get(iSpriteid);
		byte[] byLayerBuf = mLayerPool.get(iSpriteid);
		for (int i = 0; i < nAniCount; i++) {
			if (byAniBuf[i * 7] == action && byAniBuf[i * 7 + 1] == dir) {
				int nFrameCount = byAniBuf[i * 7 + 2];
				if (nCurFrame >= nFrameCount || nCurFrame < 0) {
					nCurFrame = 0;
				}
				int nFramePos = unsignedToBytes(byAniBuf[i * 7 + 3])
						+ nCurFrame;
				int nLayerCount = byFrameBuf[nFramePos * 6 + 1];
				int nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos
						* 6 + 2);
				for (int j = nLayerPos; j < nLayerPos + nLayerCount; j++) {
					int nImgno = SzUtil.BytesToShort(byLayerBuf, j * 8);
					int nLayX = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 2);
					int nLayY = SzUtil.BytesToShort(byLayerBuf, j
							* 8 + 4);
					int nLayEffect = SzUtil.BytesToShort(
							byLayerBuf, j * 8 + 6);

					int nFlip = nLayEffect & 0x0003;
					int nRotate = (nLayEffect & 0x000c) >> 2;
					if (nRotate == 1) {
						nRotate = 90;
					} else if (nRotate == 2) {
						nRotate = 180;
					} else if (nRotate == 3) {
						nRotate = 270;
					}
					
					int nZoom = (nLayEffect & 0x00f0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;

					int nAlpha = 255 - ((nLayEffect & 0x0f00) >> 8) * 16;
					int nEffect = 0x0d;

					Bitmap bmpRet = mImagePool.get(nImgno);
					DrawSpriteImage(c, bmpRet, x - nLayX, y - nLayY,
							nAlpha, nZoom, nFlip, nRotate, nEffect);
				}
				nCurTerm++;
				if (nCurTerm >= byFrameBuf[nFramePos * 6]) {
					nCurTerm = 0;
					nCurFrame++;
					if (nCurFrame > nFrameCount) {
						nCurFrame = 0;
					}
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
	}

	
	/**
	 * For each image number listed by the sprite, either increments its count or decodes
	 * "sprite/<number>.png" from assets and stores it with count 1.
	 */
	private void LoadSpriteImg(Integer spriteid) {
		Integer nImageno, nValue;
		String sFileName;
		Bitmap bmpRet;

		AssetManager asmr = mContext.getAssets();
		byte[] byBuf = mImageNoPool.get(spriteid);
		int nCount = byBuf.length / 2;
		for (int i = 0; i < nCount; i++) {
			nImageno = (int) SzUtil.BytesToShort(byBuf, i * 2);
			
			// Already decoded for this or another sprite, so only the count rises and the bitmap
			// is reused.
			if (mImageRefPool.containsKey(nImageno)) {
				nValue = mImageRefPool.get(nImageno);
				mImageRefPool.put(nImageno, nValue + 1);
			} else {
				nValue = 1;
				// The file name comes straight from the number, so image 12 is read from
				// "sprite/12.png".
				sFileName = "sprite/"+nImageno+".png";
				try {
					InputStream isIs = asmr.open(sFileName);
					bmpRet = BitmapFactory.decodeStream(isIs,null,mOptions);
					mImagePool.put(nImageno, bmpRet);
					mImageRefPool.put(nImageno, nValue);
					isIs.close();
				} catch (Exception e) {
					;
				}
			}
		}

		return;
	}

	/**
	 * Draws one bitmap scaled by zoom percent with its top-left at (x, y), after applying
	 * mirroring, rotation, alpha and an effect code to the canvas and paint. Does nothing for a
	 * null bitmap.
	 */
	private void DrawSpriteImage(Canvas c, Bitmap bmp, int x, int y, int alpha,
			int zoom, int flip, int angle, int effect) {
		if (bmp == null)
			return;
		// Saves the canvas so the flip and rotation below apply only to this bitmap; restored at
		// the end.
		c.save();
		// Clears the colour filter and transfer mode left by the previous layer.
		mPaint.reset();
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		mPaint.setAlpha(alpha);

		int nWidth = bmp.getWidth();
		int nHeight = bmp.getHeight();
		// Integer percent scaling truncates: a 30 pixel width at zoom 110 becomes 33.
		int nWidth2 = nWidth * zoom / 100;
		int nHeight2 = nHeight * zoom / 100;
		int nFlip_x,nFlip_y;
		// The pivot is the centre of the scaled rectangle, rounded up for odd sizes: width 33
		// gives x + 16 + 1 = x + 17, width 50 gives x + 25.
		if (nWidth2%2 == 1) {
			nFlip_x = nWidth2/2+x+1;
		} else {
			nFlip_x = x+nWidth2/2;
		}
		if (nHeight2%2 == 1) {
			nFlip_y = nHeight2/2+y+1;
		} else {
			nFlip_y = y+nHeight2/2;
		}
		
		if (flip == 1) {
			c.scale(-1, 1, nFlip_x, nFlip_y);
		} else if (flip == 2) {
			c.scale(1, -1, nFlip_x, nFlip_y);
		} else if (flip == 3) {
			c.scale(-1, -1, nFlip_x, nFlip_y);
		}
		
		// Any angle outside 0..359, including negative ones, is treated as no rotation.
		if (angle < 0) {
			angle = 0;
		} else if (angle > 359) {
			angle = 0;
		}
		
		// For a quarter turn of a non-square image, the pivot is moved along the longer side and
		// for one of the two directions the top-left is shifted as well.
		if (angle == 90 || angle == 270) {
			if (nWidth2>nHeight2) {
				nFlip_y = y+nWidth2/2;
				if (angle == 270) y = y+nWidth2/2+(nWidth2/2-nHeight2);
			} else if (nWidth2<nHeight2) {
				nFlip_x = x+nHeight2/2;
				if (angle == 90) x = x+nHeight2/2+(nHeight2/2-nWidth2);
			}
		}
		// A single mirror reverses the sense of rotation, so the sign is swapped for flip 1 and 2;
		// with no flip or both flips it is -angle.
		if (flip == 1 || flip == 2) {
			c.rotate(angle, nFlip_x, nFlip_y);
		} else {
			c.rotate(-angle, nFlip_x, nFlip_y);
		}
		
		// Codes 0x04 and 0x06 to 0x0a fall to default and draw with no blend mode or filter. Blend
		// codes set a Porter-Duff transfer mode, the others a colour filter.
		switch (effect) {
		default:
		case 0x00:
			break;
		case 0x01:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 0x02:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 0x03:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case 0x05:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case 0x0b:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmRed));
			break;
		case 0x0c:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case 0x0d:
			mPaint.setColorFilter(new LightingColorFilter(0xff444444, 0));
			break;
		case 0x0e:
			// Multiplies red and blue by zero and keeps green.
			mPaint.setColorFilter(new LightingColorFilter(0xff00ff00, 0));
			break;
		case 0x0f:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		}

		// Source is the whole bitmap; the destination size sets the zoom.
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		Rect dstRect = new Rect(x, y, x + nWidth2, y + nHeight2);
		c.drawBitmap(bmp, srcRect, dstRect, mPaint);
		// Undoes the scale and rotate applied above, so the canvas matrix after this call is the
		// one the caller had.
		c.restore();
	}
	
	/**
	 * Masks a signed byte to its unsigned value, so -1 becomes 255.
	 */
	public static int unsignedToBytes(byte b) {
		return b & 0xff;
	}
}
