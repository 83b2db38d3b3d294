/*
 * Reads sprite animation data from raw resources named "spd" plus the sprite id into per-sprite
 * byte tables and draws their frames as OpenGL ES 1.0 textured quads. Each sprite's tables sit in
 * parallel hash maps keyed by sprite id: 7-byte animation records, 6-byte frame records, 8-byte
 * layer records and a list of 2-byte image numbers. A draw call finds the animation record for an
 * action and direction, picks the current frame, walks that frame's layers, and draws each layer's
 * image through drawSprite or drawRotate. Textures are built on first use from the asset
 * "sprite/<n>.png", padded to power-of-two sizes and cached by image number, and per-image
 * reference counts shared by all loaded sprites decide when ReleaseSprite deletes a texture. The
 * draw methods take and return a packed frame state that the caller passes back on the next call.
 */
package com.telrivo.oppatank.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Xfermode;
import android.opengl.GLUtils;
import android.util.Log;

import com.melritor.graphic.SzUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class SzSprite 
{

	private ResourceManager rm;
	
	/**
	 * Paint used only to copy a decoded bitmap into its padded texture bitmap; its alpha is set
	 * from the alpha field just before each copy.
	 */
	private Paint mPaint;
	private Xfermode mXfermode;
	/**
	 * Alpha applied while building a texture, so SetAlpha changes only textures created after the
	 * call; textures already in mTexturePool keep the alpha they were built with.
	 */
	private int alpha = 255;
	private GL10 mGl;
	BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private Context mContext;
	
	private ColorMatrix mCmWhite;
	private ColorMatrix mCmGray;
	private ColorMatrix mCmRed;

	/**
	 * Image number to the number of loaded-sprite entries that name it; LoadSpriteImg adds one per
	 * entry and ReleaseSprite takes one per entry.
	 */
	private HashMap<Integer, Integer> mImageRefPool;
	/**
	 * Sprite id to its raw image number list, two bytes per number, read with SzUtil.BytesToShort.
	 */
	private HashMap<Integer, byte[]> mImageNoPool;
	/**
	 * Sprite id to its animation record count; a key here is what marks a sprite as loaded for
	 * LoadSprite, ReleaseSprite and GetMaxFrame.
	 */
	private HashMap<Integer, Integer> mAniCountPool;
	/**
	 * Sprite id to 7-byte animation records; the code reads byte 0 as action, byte 1 as direction,
	 * byte 2 as frame count and byte 3, unsigned, as the index of the first frame record.
	 */
	private HashMap<Integer, byte[]> mAniPool;
	private HashMap<Integer, Integer> mFrameCountPool;
	/**
	 * Sprite id to 6-byte frame records; byte 0 is how many draw calls the frame is held, byte 1
	 * its layer count and bytes 2 to 5 the index of its first layer record.
	 */
	private HashMap<Integer, byte[]> mFramePool;
	private HashMap<Integer, Integer> mLayerCountPool;
	/**
	 * Sprite id to 8-byte layer records holding four shorts: image number, x offset, y offset and
	 * an effect bit field.
	 */
	private HashMap<Integer, byte[]> mLayerPool;
	/**
	 * Cached GL textures keyed by Integer.toString of the image number; createSpriteTexture fills
	 * it, ReleaseSprite and ReleaseAll delete entries.
	 */
	private HashMap<String, GlTexture> mTexturePool;

	
	
	public SzSprite(Context context, GL10 gl)
	{
		mContext = context;
		mGl = gl;
		
		mPaint = new Paint();
		mXfermode = null;
		
		// Adds 50 to each of red, green and blue and leaves alpha as it is, giving a lighter copy
		// of the colors.
		mCmWhite = new ColorMatrix(new float[] {
				1, 0, 0, 0, 50,
				0, 1, 0, 0, 50,
				0, 0, 1, 0, 50,
				0, 0, 0, 1, 0 });
		
		
		// Each output color channel becomes 0.299 R + 0.587 G + 0.114 B, the standard luminance
		// weights, so the image turns gray while alpha is kept.
		mCmGray = new ColorMatrix(new float[] {
				0.299f, 0.587f, 0.114f, 0, 0,      
				0.299f, 0.587f, 0.114f, 0, 0,      
				0.299f, 0.587f, 0.114f, 0, 0,      
				0,      0,      0,      1, 0  
		});
		// Adds 255 to the red channel only, pushing red to its maximum while green, blue and alpha
		// pass through.
		mCmRed = new ColorMatrix(new float[] {
				1, 0, 0, 0, 255,
				0, 1, 0, 0, 0,
				0, 0, 1, 0, 0,
				0, 0, 0, 1, 0
		});


		mImageRefPool = new HashMap<Integer, Integer>();
		mImageNoPool = new HashMap<Integer, byte[]>();
		mAniCountPool = new HashMap<Integer, Integer>();
		mAniPool = new HashMap<Integer, byte[]>();
		mFrameCountPool = new HashMap<Integer, Integer>();
		mFramePool = new HashMap<Integer, byte[]>();
		mLayerCountPool = new HashMap<Integer, Integer>();
		mLayerPool = new HashMap<Integer, byte[]>();
		mTexturePool = new HashMap<String, GlTexture>();
		 
		
		// With inSampleSize 1 a decode keeps full resolution; larger values would shrink the image
		// by that factor.
		mOptions.inPurgeable = true;
		mOptions.inSampleSize = 1;
	}
	
	/**
	 * Parses the resource as: a 4-byte animation count and count*7 bytes, a 4-byte frame count and
	 * count*6 bytes, a 4-byte layer count and count*8 bytes, then a 2-byte image count and count*2
	 * bytes. With 2 animations, 5 frames and 9 layers the frame count sits at offset 18, the layer
	 * count at 52 and the image count at 128, with image numbers from 130. Returns false if the
	 * resource is absent or any step throws.
	 */
	public boolean LoadSprite(int spriteid)
	{
		// Returning early for a loaded sprite keeps LoadSpriteImg from counting its images a
		// second time, which would stop ReleaseSprite from ever dropping those counts to zero.
		if(mAniCountPool.containsKey(spriteid) == true)
			return true;
		
		int nCount;
		int nPos  = 0;
		byte byBuf[];
		byte byBufData[];
		Integer iSpriteid = spriteid;
		
		try {
			// getIdentifier gives 0 when no raw resource has that name, so nothing is stored for
			// the id in that case.
			int nResid = mContext.getResources().getIdentifier("spd" + spriteid, "raw", mContext.getPackageName());
			if(nResid == 0) return false;
			InputStream stIs = mContext.getResources().openRawResource(nResid);
			DataInputStream stDis = new DataInputStream(stIs);
			// The whole resource is read into one buffer and then parsed by moving nPos forward
			// past each section.
			byBuf = new byte[stDis.available()];
			stDis.read(byBuf);
			
			
			/////////////////////////////////////////////////////
			//Ani Load
			//////////////////////////////////////////////////////
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mAniCountPool.put(iSpriteid, nCount);
			nPos += 4;
			
			byBufData = new byte[nCount * 7];
			System.arraycopy(byBuf, nPos, byBufData, 0 , byBufData.length);
			mAniPool.put(iSpriteid, byBufData);
			nPos += nCount * 7;
			
			//////////////////////////////////////////////////////
			//Frame Load
			//////////////////////////////////////////////////////
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mFrameCountPool.put(iSpriteid, nCount);
			nPos += 4;
			
			byBufData = new byte[nCount * 6];
			System.arraycopy(byBuf, nPos, byBufData, 0 , byBufData.length);
			mFramePool.put(iSpriteid, byBufData);
			nPos += nCount * 6;
			
			//////////////////////////////////////////////////////
			//Layer Load
			//////////////////////////////////////////////////////
			nCount = SzUtil.BytesToIntR(byBuf, nPos);
			mLayerCountPool.put(iSpriteid, nCount);
			nPos += 4;
			
			byBufData = new byte[nCount * 8];
			System.arraycopy(byBuf, nPos, byBufData, 0 , byBufData.length);
			mLayerPool.put(iSpriteid, byBufData);
			nPos += nCount * 8;
			
			//////////////////////////////////////////////////////
			//Image No Load
			//////////////////////////////////////////////////////
			nCount = SzUtil.BytesToShort(byBuf, nPos);
			nPos += 2;
			
			byBufData = new byte[nCount * 2];
			System.arraycopy(byBuf, nPos, byBufData, 0 , byBufData.length);
			mImageNoPool.put(iSpriteid, byBufData);
			
			// Must run after mImageNoPool holds this sprite's list, since LoadSpriteImg reads the
			// list back from that map.
			LoadSpriteImg(iSpriteid);
			stDis.close();
			stIs.close();
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
		
	}
	/**
	 * Drops one sprite's tables and one reference per image number entry; an id that is not loaded
	 * returns true with no change.
	 */
	public boolean ReleaseSprite(int spriteid)
	{
		

		int nCount;
		byte byBuf[];
		Integer iImageno;
		Integer iSpriteid;
		byte[]byBufData;

		Log.d("portriss2", " ************ Release Sprite **************");

		iSpriteid = spriteid;
		
		if( mAniCountPool.containsKey(iSpriteid) == false)
			return true;

		//Ani Release
		mAniCountPool.remove(iSpriteid);
		byBufData = mAniPool.get(iSpriteid);
		mAniPool.remove( iSpriteid );
		
		//Frame Release
		mFrameCountPool.remove( iSpriteid );
		byBufData = mFramePool.get(iSpriteid);
		mFramePool.remove(iSpriteid);
		
		//Layer Release
		mLayerCountPool.remove( iSpriteid );
		byBufData = mLayerPool.get(iSpriteid);
		mLayerPool.remove( iSpriteid );
		
		//Image No Release
		byBuf = mImageNoPool.get(iSpriteid);
		// Each image number takes two bytes, so a 10-byte list holds 5 numbers.
		nCount = byBuf.length / 2;
		for(int i = 0; i < nCount; i++)
		{
			iImageno = (int) SzUtil.BytesToShort(byBuf, i * 2);

			// If image 12 is named by sprites 3 and 7 its count is 2; releasing sprite 3 leaves 1
			// and keeps the texture, and releasing sprite 7 then removes the count and deletes the
			// texture.
			if(mImageRefPool.get(iImageno) > 1)
			{
				Integer iValue = mImageRefPool.get(iImageno);
				mImageRefPool.put(iImageno, iValue - 1);
			}
			else
			{
				mImageRefPool.remove(iImageno);
				
				// textures are keyed by the image number as a string
				GlTexture tex = mTexturePool.get(Integer.toString(iImageno));
				// A texture exists only once the image has been drawn or measured, so an image
				// with a count can still have no texture here.
				if(tex != null) mGl.glDeleteTextures(1, tex.id, 0);

				mTexturePool.remove(Integer.toString(iImageno));
			}
			
		}
		// The image list is removed last because the loop above reads from it.
		mImageNoPool.remove( iSpriteid );
		
		return true;
	}

	/**
	 * Clears every sprite table and reference count and deletes each cached GL texture, leaving
	 * the object as after construction.
	 */
	public void ReleaseAll()
	{
		
		Log.d("portriss2", " *************** Release All **************** ");
		mAniCountPool.clear();
		mAniPool.clear();
		mFrameCountPool.clear();
		mFramePool.clear();
		mLayerCountPool.clear();
		mLayerPool.clear();
		mImageNoPool.clear();
		mImageRefPool.clear();
		
		
		int nSize = mTexturePool.size();
		
		// The key iterator is advanced exactly size times, visiting each texture once before the
		// map is cleared.
		Iterator<String> sKey = mTexturePool.keySet().iterator();
		for(int i = 0; i < nSize; i++)
		{
			GlTexture texture = mTexturePool.get(sKey.next());
		
			if(texture != null) mGl.glDeleteTextures(1, texture.id, 0);
		}
		mTexturePool.clear();
	}
	
	public void releaseBitmap()
	{
	}
	
	/**
	 * Returns the frame count from the first animation record matching action and dir, or 0 when
	 * the sprite is not loaded or no record matches.
	 */
	public int GetMaxFrame(int spriteid, int action, int dir)
	{
		

		int nCount;
		int nMaxFrame = 0;
		
		if(mAniCountPool.containsKey(spriteid) == false)
			return 0;
		
		nCount = mAniCountPool.get(spriteid);
		byte byBuf[] = mAniPool.get(spriteid);
		
		for( int i = 0; i < nCount; i++ )
		{
			// The stored bytes are signed, so a stored byte of 200 compares as -56 and only
			// matches an argument of -56.
			if( byBuf[i*7] == action && byBuf[i*7+1] == dir )
			{
				nMaxFrame = byBuf[i*7+2];
				break;
			}
		}
		
		return nMaxFrame;
	}
	
	/**
	 * Draws one frame of a loaded sprite; the sprite must be loaded first, since mAniCountPool.get
	 * returns null for an unknown id and unboxing it throws NullPointerException.
	 */
	public int DrawSprite(Canvas c, int spriteid, int x, int y, int action, int dir, int frame) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nLayMode;
		int nAlphaVal;

		// Packed state: the low 16 bits hold the frame index and the bits above hold how many
		// calls the frame has been shown; 0x00020003 means frame 3, second tick. Callers start
		// with 0 and pass back the returned value.
		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			// The first record with this action and direction is used; later duplicates are never
			// reached.
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				// An out-of-range frame index, such as one from a different animation, restarts at
				// frame 0.
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				// Frame records for this animation are consecutive: a start byte of 0xC8 (200) and
				// frame 3 select record 203, at byte offset 1218.
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				// Layers are drawn in record order, so later layers appear over earlier ones.
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					// Effect bits: 0-1 flip code, 2-3 quarter turns, 4-7 zoom step, 8-11
					// transparency step. Effect 0x0354 gives flip 0, rotation 90, zoom 100 and
					// alpha 207.
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					if( nRotate == 1 )
						nRotate = 90;
					else if ( nRotate == 2 )
						nRotate = 180;
					else if ( nRotate == 3 )
						nRotate = 270;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					// Zoom steps map to percent in tens around step 5: step 0 is 50, step 5 is
					// 100, step 15 is 200.
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					// Step 0 is opaque 255 and step 15 gives 255 - 240 = 15, the faintest value.
					nAlphaVal = 255 - nAlpha * 16;
					nLayMode = nLayEffect >> 12;
					
					// Layer offsets are subtracted from the anchor point, so a positive offset
					// moves the layer left or up from x and y.
					drawSprite(null, 
							nImgno, 
							x - nLayX, 
							y - nLayY, 
							nFlip, 
							nZoom, 
							nRotate, 
							nAlphaVal);
				}
				// The tick counts up once per call; once it reaches the frame's hold count in byte
				// 0 the tick resets and the next frame is chosen. A returned index equal to the
				// frame count is sent back to 0 by the range check on the next call.
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}

		// When no record matches, nothing is drawn and the value rebuilds the input state
		// unchanged.
		return (nCurTerm << 16 | nCurFrame);
	}

	/**
	 * Same frame walk and state packing as DrawSprite, but layer rotation, zoom and alpha are not
	 * applied; isflip mirrors the whole sprite horizontally, and a null isflip throws on unboxing.
	 */
	public int DrawSpriteFlip(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, Boolean isflip) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nLayMode;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
					nLayMode = nLayEffect >> 12;
					
					if(isflip)
					{
						// Mirroring about the anchor: with anchor 100, offset 10 and width 30 the
						// plain layer spans 90 to 120, and the flipped one starts at 100 + 10 - 30
						// = 80 and spans 80 to 110. getTexWidth may build the texture here.
						int w = getTexWidth(nImgno);
						drawSprite(null, 
								nImgno, 
								x + nLayX - w, 
								y - nLayY, 
								1);
					}
					else
					{
						drawSprite(null, 
								nImgno, 
								x - nLayX, 
								y - nLayY, 
								nFlip);
					}
					
					
				}
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}

		return (nCurTerm << 16 | nCurFrame);
	}

	
	
	
	/**
	 * Same frame walk as DrawSprite, but each layer is turned by the caller's angle about its own
	 * center, and layer offsets are not rotated.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int angle) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nLayMode;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
					nLayMode = nLayEffect >> 12;
					
					
					drawRotate(c, null, 
							nImgno, 
							x - nLayX, 
							y - nLayY, 
							angle);
				}
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}

		return (nCurTerm << 16 | nCurFrame);
	}

	/**
	 * Like the other DrawSpriteRotate, with optional horizontal mirroring about the anchor.
	 */
	public int DrawSpriteRotate(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int angle, boolean isflip) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nLayMode;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
					nLayMode = nLayEffect >> 12;
					
					if(isflip)
					{
						int w = getTexWidth(nImgno);
						// Scaling x by -1 and then rotating by angle equals mirroring and then
						// rotating by -angle, so both branches turn the layer by the same
						// on-screen amount as the -angle used below.
						drawRotate(c, null, 
								nImgno, 
								x + nLayX - w, 
								y - nLayY, 
								angle, 1);
					}
					else
					{
						drawRotate(c, null, 
								nImgno, 
								x - nLayX, 
								y - nLayY, 
								-angle, 0);
					}
					
				}
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}

		return (nCurTerm << 16 | nCurFrame);
	}
	
	/**
	 * Same frame walk as DrawSprite, with the caller's alpha used for every layer in place of each
	 * layer's alpha step.
	 */
	public int DrawSpriteAlpha(Canvas c, int spriteid, int x, int y, int action, int dir, int frame, int alpha) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nLayMode;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  alpha;
					nLayMode = nLayEffect >> 12;
					
					// The direction doubles as the flip code: dir 1 mirrors horizontally about the
					// anchor as in DrawSpriteFlip, and other values go to drawSprite as its flip
					// argument.
					if( dir == 1 )
					{
						int w = getTexWidth(nImgno);
						drawSprite(null, 
								nImgno, 
								x + nLayX - w, 
								y - nLayY, 
								1, 
								nAlpha);
						
					}
					else
					{
						drawSprite(null, 
								nImgno, 
								x - nLayX, 
								y - nLayY, 
								dir, 
								nAlpha);
					}
				}
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}

		return (nCurTerm << 16 | nCurFrame);
	}
	
	
	/**
	 * Frame lookup and tick counting match DrawSprite, so the returned state advances in step with
	 * the other draw methods.
	 */
	public int DrawSpriteWhite(Canvas c, int spriteid, int x, int y, int action, int dir, int frame)
	{
		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		
		for( int i = 0; i < nAniCount; i++ )
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
				}
				// Same advance rule as DrawSprite: a new frame only after byte 0 of the frame
				// record ticks.
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
		
	}
	/**
	 * Frame lookup and tick counting match DrawSprite, returning the packed state for the next
	 * call.
	 */
	public int DrawSpriteRed(Canvas c, int spriteid, int x, int y, int action, int dir, int frame)
	{
		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		
		for( int i = 0; i < nAniCount; i++ )
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
				}
				// Same advance rule as DrawSprite, driven by the hold count in byte 0 of the frame
				// record.
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
		
	}
	/**
	 * Frame lookup and tick counting match DrawSprite, returning the packed state for the next
	 * call.
	 */
	public int DrawSpriteShadow(Canvas c, int spriteid, int x, int y, int action, int dir, int frame) 
	{
		

		Integer iSpriteid;

		byte[] byAniBuf;
		byte[] byFrameBuf;
		byte[] byLayerBuf;

		int nAniCount;

		int nCurFrame;
		int nCurTerm;

		int nFrameCount;
		int nFramePos;
		int nLayerCount;
		int nLayerPos;

		int nImgno;
		int nLayX;
		int nLayY;
		int nFlip;
		int nRotate;
		int nZoom;
		int nAlpha;
		int nLayEffect;
		int nAlphaVal;

		nCurFrame = frame & 0xFFFF;
		nCurTerm = frame >> 16;
				
		iSpriteid = spriteid;
		
		nAniCount = mAniCountPool.get(iSpriteid);
		byAniBuf = mAniPool.get(iSpriteid);
		byFrameBuf = mFramePool.get(iSpriteid);
		byLayerBuf = mLayerPool.get(iSpriteid);
		
		for(int i = 0; i < nAniCount; i++)
		{
			if( byAniBuf[i*7] == action && byAniBuf[i*7+1] == dir )
			{
				nFrameCount = byAniBuf[i*7+2];
				if(nCurFrame >= nFrameCount || nCurFrame < 0) nCurFrame = 0;
				nFramePos = unsignedToBytes(byAniBuf[i*7+3]) + nCurFrame;
				
				nLayerCount = byFrameBuf[nFramePos*6+1];
				nLayerPos = SzUtil.BytesToIntR(byFrameBuf, nFramePos*6+2);
				
				for(int j = nLayerPos; j < nLayerPos + nLayerCount; j++)
				{
					nImgno = SzUtil.BytesToShort(byLayerBuf, j*8);
					nLayX = SzUtil.BytesToShort(byLayerBuf, j*8+2);
					nLayY = SzUtil.BytesToShort(byLayerBuf, j*8+4);
					nLayEffect = SzUtil.BytesToShort(byLayerBuf, j*8+6);
					
					nFlip =   nLayEffect & 0x0003;
					nRotate = (nLayEffect & 0x000C) >> 2;
					nZoom =   (nLayEffect & 0x00F0) >> 4;
					nZoom = (nZoom - 5) * 10 + 100;
					nAlpha =  (nLayEffect & 0x0F00) >> 8;
					nAlphaVal = 255 - nAlpha * 16;
				}
				// Same advance rule as DrawSprite, driven by the hold count in byte 0 of the frame
				// record.
				nCurTerm++;
				if(nCurTerm >= byFrameBuf[nFramePos*6])
				{
					nCurTerm = 0;
					nCurFrame++;
					if(nCurFrame > nFrameCount) nCurFrame = 0;
				}
				break;
			}
		}
		return (nCurTerm << 16 | nCurFrame);
		
	}
	
	/**
	 * Adds one reference per entry in the sprite's image list; an image listed twice in one sprite
	 * gains two, matching the one-per-entry decrement in ReleaseSprite.
	 */
	private void LoadSpriteImg(Integer spriteid)
	{
		
		String sFileName;
		int nCount;
		int nImageno;
		Integer iCount = 1;
		byte[] byBuf = mImageNoPool.get(spriteid);
		
		nCount = byBuf.length / 2;
		for(int i = 0; i < nCount; i++)
		{
			Integer nValue;
			nImageno = SzUtil.BytesToShort(byBuf, i * 2);
			
			if( mImageRefPool.containsKey(nImageno) == true )
			{
				nValue = mImageRefPool.get( nImageno );
				mImageRefPool.put(nImageno, ++nValue);
			}
			else
			{
				// A first reference starts the count at 1; the texture itself is built later, on
				// first draw or size query.
				iCount = 1;
				mImageRefPool.put(nImageno, iCount);
				// Same asset path pattern as createSpriteTexture uses for the image.
				sFileName = "sprite/" + nImageno + ".png";
				
				try
				{
					rm.GetBitmapWidth(sFileName);
				
				}
				catch(Exception e)
				{
					
					
				}
				
			}
				
		}
		
	}
	
	private void DrawSpriteImage(Canvas c, Bitmap bmp, int x, int y, int alpha, int zoom, int flip, int angle, int effect)
	{
	}
	/**
	 * Masks a signed byte to 0..255, so (byte)0xC8, which is -56, becomes 200.
	 */
	public static int unsignedToBytes(byte b) {
	    return b & 0xFF;
	  }
	
	public void SetAlpha(int a)
	{
		alpha = a;
	}
	/**
	 * Builds and caches a GL texture for one image and returns it, or null if the asset cannot be
	 * decoded, in which case nothing is cached. GetSpriteTexture passes mGl as gl, so both names
	 * refer to the same context here.
	 */
	private GlTexture createSpriteTexture(GL10 gl, int imgno)
	{
		GlTexture tex;
		String filename = "sprite/" + imgno + ".png";

		
		Bitmap bmp = loadBitmap(filename);
		if( bmp == null)
		{
			Log.d("gles", "createTexture: error - " + imgno );
			tex = null;
		} else
		{
			// GL ES 1.0 textures are given power-of-two sides: a 100x37 image goes into a 128x64
			// ARGB_4444 bitmap, drawn at the top-left corner with the rest transparent.
			Bitmap bmpTemp = Bitmap.createBitmap(getPow2(bmp.getWidth()), getPow2(bmp.getHeight()), Bitmap.Config.ARGB_4444);

			if( mPaint == null )
			{
				mPaint = new Paint();
			}
			mPaint.setAlpha(alpha);
			
			Canvas c = new Canvas(bmpTemp);
			c.drawBitmap(bmp, 0, 0, mPaint);
			
			tex = new GlTexture();
			// Both the image size and the padded size are recorded before setTexCoord is called.
			tex.w = bmp.getWidth();
			tex.h = bmp.getHeight();
			tex.tex_w = bmpTemp.getWidth();
			tex.tex_h = bmpTemp.getHeight();
			tex.setTexCoord();
			
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glDepthFunc(GL10.GL_LEQUAL);
				
			gl.glEnable(GL10.GL_LINE_SMOOTH);
			gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
			gl.glEnable(GL10.GL_POINT_SMOOTH);
			gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
				
			gl.glGenTextures(1, tex.id, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
			// Linear filtering and edge clamping apply to the texture bound just above, so binding
			// has to come first.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
			
			// GL keeps its own copy of the uploaded pixels, which is why both bitmaps can be
			// recycled right after this call.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D,
					0,
					bmpTemp, 0);
			
			// Switches off the states enabled for the upload so later drawing starts with blending
			// and smoothing off.
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glDisable(GL10.GL_LINE_SMOOTH);
			mGl.glDisable(GL10.GL_POINT_SMOOTH);
			if( tex != null ) mTexturePool.put(Integer.toString(imgno), tex);
			bmpTemp.recycle();
			bmp.recycle();
		}
		
		return tex;
	}
	/**
	 * Returns the cached texture, building it on first request. A failed build caches nothing, so
	 * each later call tries the file again.
	 */
	public GlTexture GetSpriteTexture(int imgno)
	{
		if( mTexturePool.containsKey(Integer.toString(imgno)) == false )
		{
			if( createSpriteTexture(mGl, imgno) == null ) return null;
		}
		return mTexturePool.get(Integer.toString(imgno));
	}
	/**
	 * Draws one image as a textured quad at x, y. Flip 1 mirrors horizontally, 2 vertically, 3
	 * both, and any other value leaves it as is, each by scaling about the image center.
	 */
	public void drawSprite(Bitmap bmp, int imgno, int x, int y, int flip)
	{
		
		GlTexture texture = GetSpriteTexture(imgno);
		
		if( texture != null )
		{
			// Push and pop keep the flip transform local to this quad so it does not carry into
			// the next draw.
			mGl.glPushMatrix();
			
			mGl.glEnable(GL10.GL_BLEND);
			// GL_ONE for the source adds its color unscaled, which suits color already multiplied
			// by its alpha, as Android bitmaps are.
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if( flip == 1 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, 1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 2 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, -1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 3 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, -1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, 1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
	
			mGl.glTexCoordPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
	
			mGl.glVertexPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatVerticeBuffer);
	
	
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
	
			// Four vertices as a triangle strip make the two triangles of the quad.
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
							0, 
							4);
							
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}
	/**
	 * Same transform, blending and draw steps as the five-argument overload.
	 */
	public void drawSprite(Bitmap bmp, int imgno, int x, int y, int flip, int alpha)
	{
		GlTexture texture = GetSpriteTexture(imgno);
		
		if( texture != null )
		{
			mGl.glPushMatrix();
			
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if( flip == 1 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, 1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 2 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, -1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 3 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, -1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, 1.0f, 1.0f);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
	
			mGl.glTexCoordPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
	
			mGl.glVertexPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatVerticeBuffer);
	
	
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
	
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
							0, 
							4);
							
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}
	
	/**
	 * Draws with zoom percent, rotation in degrees and an alpha of 0..255, all applied about the
	 * image center.
	 */
	public void drawSprite(Bitmap bmp, int imgno, int x, int y, int flip, int zoom, int rotate, int nAlpha)
	{
		
		float scale;
		GlTexture texture = GetSpriteTexture(imgno);
		
		if( texture != null )
		{
			scale = zoom / 100.0f;
			if(scale != 1.0f) 
			{
				// The anchor is moved by half the size change; width 40 at zoom 150 gives scale
				// 1.5 and x += 0.5 * 40 / 2 = 10. The compound assignment truncates the float
				// result back to int.
				x +=  (scale - 1.0f) * texture.w / 2.0f;
				y +=  (scale - 1.0f) * texture.h / 2.0f;
			}
				
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
			// Rotation comes before scaling in the matrix, so flip and zoom act on the image first
			// and rotation is applied after.
			mGl.glRotatef(rotate,0,0,1);
			
			if( flip == 1 ) mGl.glScalef(-scale, scale, 1.0f);
			else if( flip == 2 ) mGl.glScalef(scale, -scale, 1.0f);
			else if( flip == 3 ) mGl.glScalef(-scale, -scale, 1.0f);
			else mGl.glScalef(scale, scale, 1.0f);
			mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			 
	
			mGl.glTexCoordPointer(2,
							GL10.GL_FLOAT,
							0,
							texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
	
			mGl.glVertexPointer(2,
						GL10.GL_FLOAT,
						0,
						texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
	                // With GL's default texture mode the vertex color multiplies the texel, so
	                // this alpha fades the whole quad; SRC_ALPHA blending then uses that faded
	                // alpha.
	                mGl.glColor4f(1.0f, 1.0f, 1.0f, nAlpha / 255.0f);
	                mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
	
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
						0,
						4);
	
			mGl.glDisable(GL10.GL_BLEND);
	                // Color goes back to opaque white so later quads are not faded by this call's
	                // alpha.
	                mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();
		}
	}
	
	
	/**
	 * Draws one image turned by rotate degrees about its center, with no flip or zoom.
	 */
	public void drawRotate(Canvas c, Bitmap bmp, int imgno, int x, int y, float rotate)
	{
		
		GlTexture texture = GetSpriteTexture(imgno);
		
		if( texture != null )
		{
			mGl.glPushMatrix();
			
			mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
			mGl.glRotatef(rotate,0,0,1);
			mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			
			mGl.glTexCoordPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
	
			mGl.glVertexPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatVerticeBuffer);
	
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
							0, 
							4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	
	}
	/**
	 * Like drawRotate without a flip, but mirrors by the flip code before rotating, using the same
	 * codes as drawSprite.
	 */
	public void drawRotate(Canvas c, Bitmap bmp, int imgno, int x, int y, float rotate, int flip)
	{
		
		GlTexture texture = GetSpriteTexture(imgno);
		
		if( texture != null )
		{
			mGl.glPushMatrix();
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Sets the depth test to pass on equal depth; this stays set after the call returns.
			mGl.glDepthFunc(GL10.GL_LEQUAL);
			
			if( flip == 1 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, 1.0f, 1.0f);
				mGl.glRotatef(rotate,0,0,1);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 2 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, -1.0f, 1.0f);
				mGl.glRotatef(rotate,0,0,1);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else if( flip == 3 )
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(-1.0f, -1.0f, 1.0f);
				mGl.glRotatef(rotate,0,0,1);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			else
			{
				mGl.glTranslatef(x + (texture.w / 2.0f), y + (texture.h / 2.0f), 0);
				mGl.glScalef(1.0f, 1.0f, 1.0f);
				mGl.glRotatef(rotate,0,0,1);
				mGl.glTranslatef(-(x + (texture.w / 2.0f)), -(y + (texture.h / 2.0f)), 0);
			}
			
			mGl.glTexCoordPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
	
			mGl.glVertexPointer(2, 
							GL10.GL_FLOAT, 
							0, 
							texture.mFloatVerticeBuffer);
	
	
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
	
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
							0, 
							4);
	
			mGl.glDisable(GL10.GL_BLEND);
			
			mGl.glPopMatrix();
		}
	
	}
	/**
	 * glScissor takes window coordinates with the origin at the bottom-left corner; drawing
	 * outside the box is dropped until restore is called.
	 */
	public void clipRect(int x, int y, int width, int height)
	{
		
		mGl.glScissor(x, y, width, height);
		mGl.glEnable(GL10.GL_SCISSOR_TEST);
		
	}
	/**
	 * Ends the clipping started by clipRect.
	 */
	public void restore()
	{
		mGl.glDisable(GL10.GL_SCISSOR_TEST);
	}
	/**
	 * Returns GlTexture.getWidth of the image's texture, building the texture if needed; 0 when
	 * the image cannot be loaded.
	 */
	public int getTexWidth(int imgno)
	{
		
		GlTexture tex = GetSpriteTexture(imgno);
		
		return tex == null ? 0: tex.getWidth();
	}
	/**
	 * Returns GlTexture.getHeight of the image's texture, building the texture if needed; 0 when
	 * the image cannot be loaded.
	 */
	public int getTexHeight(int imgno)
	{
		
		GlTexture tex = GetSpriteTexture(imgno);
		
		return tex == null ? 0: tex.getHeight();
	}
	
	
	  /**
	   * Decodes a PNG from the app assets; returns null when the asset cannot be opened, and
	   * BitmapFactory also returns null for data it cannot decode.
	   */
	  Bitmap loadBitmap(String filename)
	  {
		  AssetManager amgr = mContext.getAssets();
		  
		 Bitmap bmp = null;
		 try
		 {
				BufferedInputStream bis = new BufferedInputStream(amgr.open(filename));
				
				if( bis != null ) bmp = BitmapFactory.decodeStream(bis);
		  }
		  catch(IOException e)
		  {
			  Log.d("gles", "LoadBitmap: fail to load bitmap - " + filename);
			  bmp = null;
		  }

		  return bmp;
	  }

	  /**
	   * Smallest power of two not below value: 100 gives 128, 64 gives 64, and any value of 1 or
	   * less gives 1.
	   */
	  private int getPow2(int value)
	  {
		  int i = 1;

		  while ( value > i )
			  i <<= 1;
		  
		  return i;
	  }
}
