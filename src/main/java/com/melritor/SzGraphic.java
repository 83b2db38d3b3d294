/*
 * Draws bitmaps and rectangles onto an Android Canvas, with variants that clip, zoom, fade,
 * mirror, rotate, color-filter or blend the image. Each drawing method takes the target Canvas on
 * every call. The class itself holds only one reusable Paint, three preset color matrices, the
 * last blend mode it built and the display size read at construction. Methods that style a draw
 * reset the shared Paint first, so alpha, filters or blend modes from an earlier call never carry
 * over. The plain, flip and rotate overloads draw with a null Paint instead. Methods that mirror
 * or rotate leave the canvas matrix as they found it, either through save/restore or by rotating
 * back.
 */
package com.melritor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.Display;
import android.view.WindowManager;

//*****************************************************************************************
//	Class:		SzGraphic
//
//	Desc:		그래픽 라이브러리
//*****************************************************************************************
public class SzGraphic 
{
	/**
	 * Shared by every styled drawing method and reset at the start of each, so it holds only the
	 * settings of the call in progress.
	 */
	private Paint 				mPaint;
	/**
	 * Starts null and is replaced by a new PorterDuffXfermode whenever a blend effect is chosen;
	 * the Paint refers to the same object.
	 */
	private Xfermode			mXfermode;
	/**
	 * Color matrices are 4x5, row-major: each output channel is its row dotted with (R, G, B, A,
	 * 1), clamped to 0..255. This one adds 50 to R, G and B, so (100, 150, 230) becomes (150, 200,
	 * 255) and alpha is kept.
	 */
	private ColorMatrix			mCmWhite;
	/**
	 * Each RGB output is the same luma sum 0.299R + 0.587G + 0.114B, giving gray. For (100, 150,
	 * 230) every channel becomes about 144; alpha passes through.
	 */
	private ColorMatrix			mCmGray;
	/**
	 * Adds 255 to red only, so red saturates at 255 while green, blue and alpha keep their values.
	 */
	private ColorMatrix			mCmRed;
	private Context				mContext;

	/**
	 * Read once in the constructor; the getters return these stored values, not a fresh query.
	 */
	private	int					m_nDisplayWidth;
	private	int					m_nDisplayHeight;
	
	public static final	int		COLOR_BLACK =					0;	
	public static final	int		COLOR_WHITE =					1;
	public static final	int		COLOR_RED =						2;
	public static final	int		COLOR_BLUE =					3;
	
	/**
	 * Effect codes for the DrawImageEffect family. Only SCREEN, LIGHTEN, DARKEN, MULTIPLY, RED,
	 * WHITE, SHADOW, GREEN and GRAY have a switch case; any other value draws the image unstyled.
	 */
	public static final	int		EFF_SCREEN =					1;
	public static final	int		EFF_LIGHTEN =					2;
	public static final	int		EFF_DARKEN =					3;
	public static final	int		EFF_DIFFERENCE =				4;
	public static final	int		EFF_MULTIPLY =					5;
	public static final	int		EFF_ADD =						6;
	public static final	int		EFF_OVERLAY =					7;
	public static final	int		EFF_COLORDODGE =				8;
	public static final	int		EFF_COLORBURN =					9;
	public static final	int		EFF_VIVIDLIGHT =				10;
	public static final	int		EFF_RED =						11;
	public static final	int		EFF_WHITE =						12;
	public static final	int		EFF_SHADOW =					13;
	public static final	int		EFF_GREEN =						14;
	public static final	int		EFF_GRAY =						15;
	public static final	int		EFF_BLACK =						16;
	
	/**
	 * Mirror codes. FLIP_NONE, or any value outside 1..3, skips the canvas scale, so the image is
	 * drawn as is.
	 */
	public static final	int		FLIP_NONE =					0;
	public static final	int		FLIP_LR =					1;
	public static final	int		FLIP_UD =					2;
	public static final	int		FLIP_LRUD =					3;

	//*************************************************************************************/
	//	Function:	SzGraphic
	//	Desc:		생성자
	//*************************************************************************************/
	public SzGraphic(Context context)
	{
		mContext = context;
		mPaint = new Paint();
		mXfermode = null;

		mCmWhite = new ColorMatrix(new float[] 
	    	{ 
	    	1.0f, 0.0f, 0.0f, 0.0f, 50.0f, 
	    	0.0f, 1.0f, 0.0f, 0.0f, 50.0f, 
	    	0.0f, 0.0f, 1.0f, 0.0f, 50.0f, 
	    	0.0f, 0.0f, 0.0f, 1.0f, 0.0f 
	    	});	

		mCmGray = new ColorMatrix(new float[] 
	    	{ 
	    	0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 
	    	0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 
	    	0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 
	    	0.0f, 0.0f, 0.0f, 1.0f, 0.0f 
	    	});	

		mCmRed = new ColorMatrix(new float[] 
	    	{ 
	    	1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 
	    	0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 
	    	0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 
	    	0.0f, 0.0f, 0.0f, 1.0f, 0.0f 
	    	});	
	
		 // The display object
	    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
	    // The size comes from the default display of the window service reached through the given
	    // Context.
	    m_nDisplayWidth = display.getWidth();
	    m_nDisplayHeight = display.getHeight();
	}
	
	//*************************************************************************************/
	//	Function:	DrawImage
	//	Desc:		it draws image
	//*************************************************************************************/
	public void DrawImage(Canvas canvas, Bitmap image, int nX, int nY)
	{
		// A null Paint draws the bitmap unstyled at full opacity with its top-left corner at (nX,
		// nY).
		canvas.drawBitmap(image, nX, nY, null);		
	}
	public void DrawImage(Canvas canvas, Bitmap image, int nX, int nY, int nClipX, int nClipY, int nClipWidth, int nClipHeight)
	{
		// if it needs to clip...
		Rect rcDst = new Rect(nX,nY, nX + nClipWidth ,nY + nClipHeight );
		// Source and destination share one width and height, so the clipped region is copied 1:1
		// from (nClipX, nClipY) to (nX, nY).
		Rect rcScr = new Rect(nClipX,nClipY, nClipX + nClipWidth ,nClipY + nClipHeight );	

		canvas.drawBitmap(image, rcScr, rcDst, null);		
	}
	public void DrawImage(Canvas canvas, Bitmap image, Rect srcrect, Rect dstrect)
	{
		canvas.drawBitmap(image, srcrect, dstrect, null);		
	}
	
	
	//*************************************************************************************/
	//	Function:	DrawImageZoom
	//	Desc:		it draws zoomed image
	//*************************************************************************************/
	public void DrawImageZoom(Canvas canvas, Bitmap image, int nX, int nY, int nZoom)
	{
		int nWidth = image.getWidth();
		int nHeight = image.getHeight();
		
		Rect rcScr = new Rect(0,0, nWidth,nHeight);
		
		// nZoom is a percentage and integer division truncates: a 33-pixel width at nZoom 50 gives
		// 33*50/100 = 16. nZoom 100 keeps the size and 0 gives an empty rectangle.
		nWidth = nWidth * nZoom / 100;
		nHeight = nHeight * nZoom / 100;
		
		Rect rcDst = new Rect(nX,nY, nX + nWidth ,nY + nHeight);

		canvas.drawBitmap(image, rcScr, rcDst, null);	
	}
	
	
	//*************************************************************************************/
	//	Function:	DrawImageAlpha
	//	Desc:		it draws permeable image
	//*************************************************************************************/
	public void DrawImageAlpha(Canvas canvas, Bitmap image, int nX, int nY, int nAlphaLevel)
	{
		mPaint.reset();

		// Clamps the alpha into the 0..255 range Paint accepts: -5 becomes 0 and 300 becomes 255.
		if(nAlphaLevel < 0)	nAlphaLevel = 0;
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		
		mPaint.setAlpha(nAlphaLevel);
	
		canvas.drawBitmap(image, nX, nY, mPaint);	
	}
	public void DrawImageAlpha(Canvas canvas, Bitmap image, int nX, int nY, int nClipX, int nClipY, int nClipWidth, int nClipHeight, int nAlphaLevel)
	{
		mPaint.reset();

		if(nAlphaLevel < 0)	nAlphaLevel = 0;
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		
		Rect rcDst = new Rect(nX,nY, nX + nClipWidth ,nY + nClipHeight );
		Rect rcScr = new Rect(nClipX,nClipY, nClipX + nClipWidth ,nClipY + nClipHeight );	
		
		mPaint.setAlpha(nAlphaLevel);	
		canvas.drawBitmap(image, rcScr, rcDst, mPaint);	
	}

	//*************************************************************************************/
	//	Function:	DrawImageFlip
	//	Desc:		it flips image
	//*************************************************************************************/
	public void DrawImageFlip(Canvas canvas, Bitmap image, int nX, int nY, int nFlip)
	{
		// Saves the matrix so the mirror scale applies only to this one bitmap; restore below puts
		// it back.
		canvas.save();	
		
		int nFlip_x; 
		int nFlip_y;
		
		// The pivot is the image's horizontal middle, pushed one pixel right for odd widths. Width
		// 5 at nX 10 gives 5/2 + 10 + 1 = 13, while width 4 gives 10 + 2 = 12.
		if((image.getWidth() % 2) == 1)
			nFlip_x = (image.getWidth() / 2) + nX + 1;
		else
			nFlip_x = nX + (image.getWidth() / 2);

		if((image.getHeight() % 2) == 1)
			nFlip_y = (image.getHeight() / 2) + nY + 1;
		else
			nFlip_y = nY + (image.getHeight() / 2);

		// Scaling by -1 about the pivot mirrors coordinates across it, so the bitmap lands flipped
		// in place around its own middle rather than off to the other side of the origin.
		if(nFlip == FLIP_LR)						// x-axis
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)					// y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)					// x,y axis 
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		
		// The bitmap is drawn at its normal position; the scale set above is what mirrors it.
		canvas.drawBitmap(image, nX, nY, null);	
		canvas.restore();
	}
	public void DrawImageFlip(Canvas canvas, Bitmap image, int nX, int nY, int nClipX, int nClipY, int nWidth, int nHeight, int nFlip)
	{
		canvas.save();	
		
		Rect rcDst = new Rect(nX,nY, nX + nWidth ,nY + nHeight);
		Rect rcScr = new Rect(nClipX,nClipY, nClipX + nWidth ,nClipY + nHeight);			
		
		int nFlip_x; 
		int nFlip_y;
		
		// Same pivot rule as the whole-image flip, but measured on the clipped width and height,
		// because only that region is drawn at (nX, nY).
		if((nWidth % 2) == 1)
			nFlip_x = (nWidth / 2) + nX + 1;
		else
			nFlip_x = nX + (nWidth / 2);

		if((nHeight % 2) == 1)
			nFlip_y = (nHeight / 2) + nY + 1;
		else
			nFlip_y = nY + (nHeight / 2);

		if(nFlip == FLIP_LR)						// x-axis
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)					// y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)					// x,y axis 
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		
		canvas.drawBitmap(image, rcScr, rcDst, null);	
		canvas.restore();
	}
	
	
	//*************************************************************************************/
	//	Function:	DrawImageRotate
	//	Desc:		it rotates image
	//*************************************************************************************/
	public void DrawImageRotate(Canvas canvas, Bitmap image, int nX, int nY, int nAngle)
	{
		// Angles outside 0..359 fall back to 0, not wrapped: -10 and 360 both draw unrotated.
		if(nAngle < 0)	nAngle = 0;
		else if (nAngle > 359) nAngle = 0;
		
		// Negating the angle turns the image counter-clockwise on screen, since a positive Canvas
		// rotation turns clockwise. The pivot is the image centre, so it spins in place.
		canvas.rotate(-nAngle, nX + (image.getWidth()/2), nY + (image.getHeight()/2));
		canvas.drawBitmap(image, nX, nY, null);	
		// Rotating back by the same angle about the same pivot undoes the rotation above. No
		// save/restore is used, so both calls must stay paired for the caller's matrix to return
		// unchanged.
		canvas.rotate(nAngle, nX + (image.getWidth()/2), nY + (image.getHeight()/2));
	}
	public void DrawImageRotate(Canvas canvas, Bitmap image, int nX, int nY, int nClipX, int nClipY, int nWidth, int nHeight, int nAngle)
	{
		Rect rcDst = new Rect(nX,nY, nX + nWidth ,nY + nHeight);
		Rect rcScr = new Rect(nClipX,nClipY, nClipX + nWidth ,nClipY + nHeight);	
	
		if(nAngle < 0)	nAngle = 0;
		else if (nAngle > 359) nAngle = 0;

		// The pivot is the centre of the clipped destination area, so the sub-region spins about
		// its own middle.
		canvas.rotate(-nAngle, nX + (nWidth/2), nY + (nHeight/2));
	
		canvas.drawBitmap(image, rcScr, rcDst, null);	
	
		// Undoes the rotation about the same pivot, restoring the caller's matrix.
		canvas.rotate(nAngle, nX + (nWidth/2), nY + (nHeight/2));
	
	}
	
	//*************************************************************************************/
	//	Function:	DrawImageAll
	//	Desc:		it draws image after transforming(translating, zooming, flipping and rotating)
	//*************************************************************************************/
	public void DrawImageAll(Canvas canvas, Bitmap image, int nX, int nY, int nAlphaLevel, int nZoom, int nFlip, int nAngle)
	{
		canvas.save();
		mPaint.reset();
		
		// Alpha, zoom, mirror and rotation are combined into one draw. The saved matrix is
		// restored at the end, and the Paint carries only the alpha.
		if(nAlphaLevel < 0)	nAlphaLevel = 0;			// set permeable level
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		mPaint.setAlpha(nAlphaLevel);
		
		int nWidth = image.getWidth();					// get image's rect
		int nHeight = image.getHeight();
	
		// The zoomed size drives the destination rectangle and both pivots, so mirroring and
		// rotation centre on the image as drawn, not on the raw bitmap.
		nWidth = nWidth * nZoom / 100;					// zoom image
		nHeight = nHeight * nZoom / 100;
		
		int nFlip_x; 									// define a point which is an axis of image flipping
		int nFlip_y;

		// For width 41 at nX 0 the mirror pivot is 41/2 + 0 + 1 = 21. The rotation pivot below
		// uses plain nX + nWidth/2 = 20.
		if((nWidth % 2) == 1)			
			nFlip_x = (nWidth / 2) + nX + 1;
		else
			nFlip_x = nX + (nWidth / 2);

		if((nHeight % 2) == 1)
			nFlip_y = (nHeight / 2) + nY + 1;
		else
			nFlip_y = nY + (nHeight / 2);
	
		if(nFlip == FLIP_LR)							// x-axis
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)						// y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)						// x,y axis of both side
			canvas.scale(-1, -1, nFlip_x, nFlip_y);

		if(nAngle < 0)									// angle
			nAngle = 0;
		else if (nAngle > 359) 
			nAngle = 0;
		
		// Canvas calls pre-concatenate, so the rotation acts on the bitmap first and the mirror
		// second. A single mirror reverses the turn direction, so the angle sign is flipped back
		// here to keep the on-screen rotation counter-clockwise. LRUD is two mirrors, which does
		// not reverse it.
		if(nFlip == FLIP_LR || nFlip == FLIP_UD)
			canvas.rotate(nAngle, nX + (nWidth/2), nY + (nHeight/2));
		else
			canvas.rotate(-nAngle, nX + (nWidth/2), nY + (nHeight/2));
				
		// The source is the whole bitmap, while the destination has the zoomed size, so drawBitmap
		// scales it.
		Rect rcScr = new Rect(0,0, image.getWidth(),image.getHeight());
		Rect rcDst = new Rect(nX,nY, nX + nWidth ,nY + nHeight);

		canvas.drawBitmap(image, rcScr, rcDst, mPaint);	// draw image
		
		canvas.restore();								// get back orig canvas

	}
	public void DrawImageAll(Canvas canvas, Bitmap image, int nX, int nY, int nScrX, int nScrY, int nWidth, int nHeight, int nAlphaLevel, int nZoom, int nFlip, int nAngle)
	{
		canvas.save();
		
		mPaint.reset();						// reset object
		
		// Keeps the clip size before zooming: the source rectangle must cut the original region,
		// while only the destination grows or shrinks with nZoom.
		int nSrcWidth = nWidth;				// source size stays unzoomed
		int nSrcHeight = nHeight;
		
		nWidth = nWidth * nZoom / 100;
		nHeight = nHeight * nZoom / 100;

		if(nAlphaLevel < 0)	nAlphaLevel = 0;
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		
		mPaint.setAlpha(nAlphaLevel);
		
		int nFlip_x; 
		int nFlip_y;

		if((nWidth % 2) == 1)
			nFlip_x = (nWidth / 2) + nX + 1;
		else
			nFlip_x = nX + (nWidth / 2);

		if((nHeight % 2) == 1)
			nFlip_y = (nHeight / 2) + nY + 1;
		else
			nFlip_y = nY + (nHeight / 2);
		
		
		if(nFlip == FLIP_LR)						// x-axis
			canvas.scale(-1, 1,nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)					// y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)					// x,y axis of both side
			canvas.scale(-1, -1, nFlip_x, nFlip_y);

		if(nAngle < 0)	nAngle = 0;
		else if (nAngle > 359) nAngle = 0;
		
		if(nFlip == FLIP_LR || nFlip == FLIP_UD)
			canvas.rotate(nAngle, nX + (nWidth/2), nY + (nHeight/2));
		else
			canvas.rotate(-nAngle, nX + (nWidth/2), nY + (nHeight/2));
				 
		Rect rcDst = new Rect(nX, nY, nX + nWidth, nY + nHeight);
		// The source uses the unzoomed clip size. With nWidth 20 and nZoom 150, a 20-pixel-wide
		// region is stretched into a 30-pixel-wide destination.
		Rect rcScr = new Rect(nScrX, nScrY, nScrX + nSrcWidth, nScrY + nSrcHeight);	
		
		canvas.drawBitmap(image, rcScr, rcDst, mPaint);	

		canvas.restore();
	
	}
	


	
	//*************************************************************************************/
	//	Function:	DrawImageEffect
	//	Desc:		it draws image with an effect
	//*************************************************************************************/
	public void DrawImageEffect(Canvas canvas, Bitmap image, int nX, int nY, int nEffect)
	{
        // Clears any filter, blend mode or alpha left from an earlier call before picking this
        // effect.
        mPaint.reset();

        switch(nEffect)
        {
        case EFF_RED:	                        	// red color first
        	// In this overload red uses the matrix that saturates the red channel; the clipped and
        	// EffectAll overloads use a LightingColorFilter that keeps only red instead.
        	mPaint.setColorFilter(new ColorMatrixColorFilter(mCmRed)); 
        	break;
        case EFF_WHITE:
        	// Brightens each color channel by 50 through the shared matrix.
        	mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite)); 
        	break;
        case EFF_SHADOW:	                       	// black color
        	// LightingColorFilter multiplies each RGB channel by the matching byte of the first
        	// color over 255 and adds the second. 0x44 is 68, so a channel of 200 becomes about
        	// 53, darkening the image toward a shadow.
        	mPaint.setColorFilter(new LightingColorFilter(0xFF444444, 0x000000));
        	break;
        case EFF_GRAY:                     			// grey
    		// Replaces color with luma gray through the shared matrix.
    		mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray)); 
        	break;
        case EFF_GREEN:
        	// Multiplying by 0x00FF00 zeroes red and blue and keeps green unchanged.
        	mPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0x000000)); 
        	break;
        case EFF_SCREEN:
        	// Blend modes combine the bitmap with the pixels already on the canvas. SCREEN
        	// brightens, LIGHTEN and DARKEN keep the per-channel max or min, and MULTIPLY darkens
        	// by multiplying.
        	mXfermode = new PorterDuffXfermode(Mode.SCREEN);
        	mPaint.setXfermode(mXfermode); 
            break;
        case EFF_LIGHTEN:
        	mXfermode = new PorterDuffXfermode(Mode.LIGHTEN);
        	mPaint.setXfermode(mXfermode); 
            break;	
        case EFF_DARKEN:
        	mXfermode = new PorterDuffXfermode(Mode.DARKEN);
        	mPaint.setXfermode(mXfermode); 
            break;		
        case EFF_MULTIPLY:
        	mXfermode = new PorterDuffXfermode(Mode.MULTIPLY);
        	mPaint.setXfermode(mXfermode); 
            break;
        }
        
        // Other effect codes reach here with a freshly reset Paint, so the image is drawn plainly.
        canvas.drawBitmap(image, nX,nY, mPaint);
	}
	public void DrawImageEffect(Canvas canvas, Bitmap image, int nX, int nY, int nScrX, int nScrY, int nWidth, int nHeight, int nEffect)
	{
        mPaint.reset();
		
        switch(nEffect)
        {
        case EFF_RED:	
        	// Multiplying by 0xFF0000 keeps the red channel unchanged and zeroes green and blue.
        	mPaint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0x000000)); 
        	break;
        case EFF_WHITE:	
        	mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite)); 
        	break;
        case EFF_SHADOW:
        	mPaint.setColorFilter(new LightingColorFilter(0xFF444444, 0x000000));  	
            break;       
        case EFF_GRAY:	
    		mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray)); 
        	break;        
        case EFF_GREEN:
        	mPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0x000000)); 
        	break;
        case EFF_SCREEN:
        	mXfermode = new PorterDuffXfermode(Mode.SCREEN);
        	mPaint.setXfermode(mXfermode); 
            break;
        case EFF_LIGHTEN:
        	mXfermode = new PorterDuffXfermode(Mode.LIGHTEN);
        	mPaint.setXfermode(mXfermode); 
            break;	
        case EFF_DARKEN:
        	mXfermode = new PorterDuffXfermode(Mode.DARKEN);
        	mPaint.setXfermode(mXfermode); 
            break;		
        case EFF_MULTIPLY:
        	mXfermode = new PorterDuffXfermode(Mode.MULTIPLY);
        	mPaint.setXfermode(mXfermode); 
            break;			
        }
        
        // No zoom here: source and destination are the same size, so the clipped region is copied
        // 1:1 with the chosen effect.
        Rect rcScr = new Rect(nScrX, nScrY, nScrX + nWidth, nScrY + nHeight);
        Rect rcDst = new Rect(nX, nY, nX + nWidth, nY + nHeight);
        
        canvas.drawBitmap(image, rcScr, rcDst, mPaint);
	}
	
	
	//*************************************************************************************/
	//	Function:	DrawImageEffectAll
	//	Desc:		it draws image with translating, zooming, flipping, rotating, and effect
	//*************************************************************************************/
	public void DrawImageEffectAll (Canvas canvas, Bitmap image, int nX, int nY, int nAlphaLevel, int nZoom, int nFlip, int nAngle, int nEffect)
	{
		canvas.save();
		mPaint.reset();
		
		if(nAlphaLevel < 0)	nAlphaLevel = 0;
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		
		mPaint.setAlpha(nAlphaLevel);
		
		int nWidth = image.getWidth();
		int nHeight = image.getHeight();
		
		// Zoom, mirror and rotation follow the same scheme as DrawImageAll, and the effect is
		// applied through the same Paint that carries the alpha.
		nWidth = nWidth * nZoom / 100;
		nHeight = nHeight * nZoom / 100;
		
		int nFlip_x; 
		int nFlip_y;

		if((nWidth % 2) == 1)
			nFlip_x = (nWidth / 2) + nX + 1;
		else
			nFlip_x = nX + (nWidth / 2);

		if((nHeight % 2) == 1)
			nFlip_y = (nHeight / 2) + nY + 1;
		else
			nFlip_y = nY + (nHeight / 2);
		
		
		if(nFlip == FLIP_LR)									// X-axis
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)								// Y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)								// x,y axis in both side
			canvas.scale(-1, -1, nFlip_x, nFlip_y);

		if(nAngle < 0)	nAngle = 0;
		else if (nAngle > 359) nAngle = 0;
		
		// Unlike DrawImageAll, rotation here pivots on the mirror point, which includes the
		// one-pixel shift for odd sizes. The angle sign is still reversed after a single mirror.
		if(nFlip == FLIP_LR || nFlip == FLIP_UD)
			canvas.rotate(nAngle, nFlip_x, nFlip_y);
		else
			canvas.rotate(-nAngle, nFlip_x, nFlip_y);
	
        // The effect is set after the transforms; the order does not matter because the Paint is
        // only read by drawBitmap.
        switch(nEffect)
        {
        case EFF_RED:	
        	mPaint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0x000000)); 
        	break;
        case EFF_WHITE:	
        	mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite)); 
        	break;
        case EFF_SHADOW:	
        	mPaint.setColorFilter(new LightingColorFilter(0xFF444444, 0x000000));  	
            break;       
        case EFF_GRAY:	
    		mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray)); 
        	break;        
        case EFF_GREEN:
        	mPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0x000000)); 
        	break;
        case EFF_SCREEN:
        	mXfermode = new PorterDuffXfermode(Mode.SCREEN);
        	mPaint.setXfermode(mXfermode); 
            break;
        case EFF_LIGHTEN:
        	mXfermode = new PorterDuffXfermode(Mode.LIGHTEN);
        	mPaint.setXfermode(mXfermode); 
            break;	
        case EFF_DARKEN:
        	mXfermode = new PorterDuffXfermode(Mode.DARKEN);
        	mPaint.setXfermode(mXfermode); 
            break;		
        case EFF_MULTIPLY:
        	mXfermode = new PorterDuffXfermode(Mode.MULTIPLY);
        	mPaint.setXfermode(mXfermode); 
            break;			
        }
        
	       
        // The whole bitmap is the source; the destination has the zoomed size.
        Rect rcScr = new Rect(0,0, image.getWidth(), image.getHeight());
        Rect rcDst = new Rect(nX,nY, nX + nWidth, nY + nHeight);
        
	    canvas.drawBitmap(image, rcScr, rcDst, mPaint);
        
	    canvas.restore();
	}
	public void DrawImageEffectAll(Canvas canvas, Bitmap image, int nX, int nY, int nClipX, int nClipY, int nWidth, int nHeight, int nAlphaLevel, int nZoom, int nFlip, int nAngle, int nEffect)
	{
		canvas.save();
		mPaint.reset();
		
		if(nAlphaLevel < 0)	nAlphaLevel = 0;
		else if (nAlphaLevel > 255) nAlphaLevel = 255;
		
		mPaint.setAlpha(nAlphaLevel);

		// The clip size is kept for the source rectangle, while nWidth and nHeight become the
		// zoomed destination size.
		int nSrcWidth = nWidth;						// source size stays unzoomed
		int nSrcHeight = nHeight;

		nWidth = nWidth * nZoom / 100;
		nHeight = nHeight * nZoom / 100;
		
		// Here the pivot is the plain centre of the zoomed area, with no odd-size adjustment, and
		// both the mirror and the rotation use it.
		int nFlip_x = nX + (nWidth / 2);
		int nFlip_y = nY + (nHeight / 2);
		
		if(nFlip == FLIP_LR)							// X-axis
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_UD)						// Y-axis
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		else if(nFlip == FLIP_LRUD)						// X,Y-axis
			canvas.scale(-1, -1, nFlip_x, nFlip_y);

		if(nAngle < 0)	nAngle = 0;
		else if (nAngle > 359) nAngle = 0;
		
		if(nFlip == FLIP_LR || nFlip == FLIP_UD)
			canvas.rotate(nAngle, nFlip_x, nFlip_y);
		else
			canvas.rotate(-nAngle, nFlip_x, nFlip_y);
	
        switch(nEffect)
        {
        case EFF_RED:	
        	mPaint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0x000000)); 
        	break;
        case EFF_WHITE:	
        	mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite)); 
        	break;
        case EFF_SHADOW:
        	mPaint.setColorFilter(new LightingColorFilter(0xFF444444, 0x000000));  	
            break;       
        case EFF_GRAY:	
    		mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray)); 
        	break;        
        case EFF_GREEN:
        	mPaint.setColorFilter(new LightingColorFilter(0xFF00FF00, 0x000000)); 
        	break;
        case EFF_SCREEN:
        	mXfermode = new PorterDuffXfermode(Mode.SCREEN);
        	mPaint.setXfermode(mXfermode); 
            break;
        case EFF_LIGHTEN:
        	mXfermode = new PorterDuffXfermode(Mode.LIGHTEN);
        	mPaint.setXfermode(mXfermode); 
            break;	
        case EFF_DARKEN:
        	mXfermode = new PorterDuffXfermode(Mode.DARKEN);
        	mPaint.setXfermode(mXfermode); 
            break;		
        case EFF_MULTIPLY:
        	mXfermode = new PorterDuffXfermode(Mode.MULTIPLY);
        	mPaint.setXfermode(mXfermode); 
            break;			
        }
	
	    
	    // Source cuts the unzoomed clip region, and the destination scales it to the zoomed size.
	    Rect rcScr = new Rect(nClipX, nClipY, nClipX + nSrcWidth, nClipY + nSrcHeight);
	    Rect rcDst = new Rect(nX,nY, nX + nWidth, nY + nHeight);
        
	    canvas.drawBitmap(image, rcScr, rcDst, mPaint);
	    canvas.restore();
	}
	
	
	//*************************************************************************************/
	//	Function:	FillRect, DrawRect
	//	Desc:		it draws rect or fill to rect
	//*************************************************************************************/
	public void FillRect (Canvas canvas, int nX, int nY, int nWidth, int nHeight, int nR, int nG, int nB, int nAlphaLevel)
	{
		mPaint.reset();

		// Each channel is clamped to 0..255 before setARGB, so out-of-range input saturates
		// instead of being passed through.
		if(nR < 0) 		nR = 0;
		else if (nR > 255)	nR = 255;
		
		if(nG < 0)		nG = 0;
		else if (nG > 255)	nG = 255;
			
		if(nB < 0)		nB = 0;
		else if (nB > 255)	nB = 255;
		
		if(nAlphaLevel < 0)		nAlphaLevel = 0;
		else if (nAlphaLevel > 255)	nAlphaLevel = 255;
		
		// With the default fill style after reset, the whole rectangle from (nX, nY) spanning
		// nWidth by nHeight is painted at the given opacity.
		mPaint.setARGB(nAlphaLevel, nR, nG, nB);
		
        Rect rcDst = new Rect(nX,nY, nX + nWidth, nY + nHeight);
        
		canvas.drawRect(rcDst, mPaint);
	}
	
	public void DrawRect (Canvas canvas, int nX, int nY, int nWidth, int nHeight, int nR, int nG, int nB)
	{
		mPaint.reset();

		if(nR < 0) 			nR = 0;
		else if (nR > 255)	nR = 255;
		
		if(nG < 0)			nG = 0;
		else if (nG > 255)	nG = 255;
			
		if(nB < 0)			nB = 0;
		else if (nB > 255)	nB = 255;
		
		mPaint.setARGB(255, nR, nG, nB);
		// Stroke style draws only the outline. The stroke width stays at the reset default, which
		// Paint treats as a hairline.
		mPaint.setStyle(Style.STROKE); 
		
        Rect rcDst = new Rect(nX,nY, nX + nWidth, nY + nHeight);
        
		canvas.drawRect(rcDst, mPaint);
	}

	
	/**
	 * Returns the width stored at construction; it is not re-read here.
	 */
	public int GetDisplayWidth ()
	{
		return m_nDisplayWidth;
	}
	public int GetDisplayHeight ()
	{
		return m_nDisplayHeight;
	}
	
}
