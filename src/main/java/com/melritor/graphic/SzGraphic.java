/*
 * Draws bitmaps and rectangles onto a caller's Canvas, with optional alpha, percentage zoom,
 * mirroring, rotation or a colour effect. One Paint object is shared by every method that uses a
 * paint, and each of those methods resets it first, so nothing set by one call carries into the
 * next. Several methods pass null instead and draw with default paint. The flip, combined and
 * effect-combined methods wrap their scale and rotate calls in canvas save and restore, while the
 * two rotate-only methods undo their rotation with an opposite rotate. The screen size is read
 * once in the constructor and is used only for full-screen stretching and by the two getters.
 */
package com.melritor.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.Display;
import android.view.WindowManager;

public class SzGraphic 
{
	/**
	 * Kept from the constructor, where it is read to reach the window service; nothing else in
	 * this class reads it.
	 */
	private Context mContext;
	/**
	 * Shared paint. Each method that uses it calls reset first, which also clears any alpha, blend
	 * mode or colour filter left by an earlier call.
	 */
	private Paint mPaint;
	/**
	 * Holds the last blend mode created by an effect draw. It is only written here; the paint is
	 * what carries the mode into drawing.
	 */
	private Xfermode mXfermode;
	/**
	 * These matrices are built once; each effect draw wraps the chosen one in a new filter.
	 */
	private ColorMatrix mCmWhite;
	private ColorMatrix mCmGray;
	private ColorMatrix mCmRed;
	private int m_nDisplayWidth;	//屏幕宽度
	private int m_nDisplayHeight;	//屏幕高度
	
	/**
	 * The effect switches handle 1, 2, 3, 5 and 11 to 15. Any other value, including the other
	 * constants listed here, draws with the freshly reset paint.
	 */
	public final static int EFF_RED = 11;
	public final static int EFF_WHITE = 12;
	public final static int EFF_SHADOW = 13;
	public final static int EFF_GREEN = 14;
	public final static int EFF_GRAY = 15;
	public final static int EFF_BLACK = 16;
	public final static int EFF_SCREEN = 1;
	public final static int EFF_LIGHTEN = 2;
	public final static int EFF_DARKEN = 3;
	public final static int EFF_DIFFERENCE = 4;
	public final static int EFF_MULTIPLY = 5; 
	public final static int EFF_ADD = 6;
	public final static int EFF_OVERLAY = 7;
	public final static int EFF_COLORDODGE = 8;
	public final static int EFF_COLORBURN = 9;
	public final static int EFF_VIVIDLIGHT = 10;
	
	/**
	 * Compared by equality in the flip methods; FLIP_NONE or any unknown value applies no mirror.
	 */
	public final static int FLIP_NONE = 0;
	public final static int FLIP_LR = 1;
	public final static int FLIP_UD = 2;
	public final static int FLIP_LRUD = 3;
	
	public final static int COLOR_BLACK = 0;
	public final static int COLOR_WHITE = 1;
	public final static int COLOR_RED = 2;
	public final static int COLOR_BLUE = 3;
	
	//需要Context,用来获取屏幕宽和高
	public SzGraphic(Context context)
	{
		mContext = context;
		mPaint = new Paint();
		mXfermode = null;
		// Adds 50 to red, green and blue and leaves alpha alone. For example, (100,100,100)
		// becomes (150,150,150), and channels stop at 255.
		mCmWhite = new ColorMatrix(new float[] 
		{
			1,0,0,0,50,
			0,1,0,0,50,
			0,0,1,0,50,
			0,0,0,1,0,
		});
		// Sets red, green and blue to the same weighted sum 0.299R+0.587G+0.114B, giving grey; for
		// example, pure red 255 becomes about 76 in all three channels.
		mCmGray = new ColorMatrix(new float[] 
 		{
 				0.299f,0.587f,0.114f,0,0,
 		    0.299f,0.587f,0.114f,0,0,
 				0.299f,0.587f,0.114f,0,0,
 				0,0,0,1,0,
 		});
		// Adds 255 to red so red saturates while green and blue pass through; for example,
		// (0,100,200) becomes (255,100,200).
		mCmRed = new ColorMatrix(new float[] 
		{
			1,0,0,0,255,
			0,1,0,0,0,
			0,0,1,0,0,
			0,0,0,1,0,
		});
		// "window" is the window-service key, so the cast to WindowManager holds. The size is
		// captured only here and is never refreshed if the display changes later.
		Display display = ((WindowManager) mContext.getSystemService("window")).getDefaultDisplay();
		m_nDisplayWidth = display.getWidth();
		m_nDisplayHeight = display.getHeight();
	}
	
	/**
	 * Draws the whole bitmap unscaled with its top-left corner at the given point, using default
	 * paint rather than the shared one.
	 */
	public void DrawImage(Canvas canvas, Bitmap src, int dst_x, int dst_y)
	{
		canvas.drawBitmap(src, dst_x, dst_y, null);
	}
	
	/**
	 * Copies a src_w by src_h region to a destination of the same size, so nothing is scaled. For
	 * example, region (16,0) of size 32x32 drawn at (100,50) fills (100,50) to (132,82).
	 */
	public void DrawImage(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h)
	{
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + src_w, dst_y + src_h);
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		canvas.drawBitmap(src, srcRect, dstRect, null);
	}
	
	/**
	 * The bitmap's srcrect is stretched to fill dstrect, so differing sizes scale the image.
	 */
	public void DrawImage(Canvas canvas, Bitmap src, Rect srcrect, Rect dstrect)
	{
		canvas.drawBitmap(src, srcrect, dstrect, null);
	}
	
	/**
	 * Stretches the whole bitmap over the screen size captured in the constructor, ignoring aspect
	 * ratio and the canvas's own size.
	 */
	public void DrawImageFull(Canvas canvas, Bitmap src)
	{
		int nWidth = src.getWidth();
		int nHeight = src.getHeight();
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		Rect dstRect = new Rect(0, 0, m_nDisplayWidth, m_nDisplayHeight);
		canvas.drawBitmap(src, srcRect, dstRect, null);
	}
	
	/**
	 * zoom is a percentage applied with integer arithmetic. A 50-wide bitmap at zoom 150 draws 75
	 * wide, and a 33-wide one at zoom 50 draws 16 wide because the fraction is truncated. Zoom 0
	 * gives an empty destination.
	 */
	public void DrawImageZoom(Canvas canvas, Bitmap src, int dst_x, int dst_y, int zoom)
	{
		int nWidth = src.getWidth();
		int nHeight = src.getHeight();
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		nWidth = nWidth * zoom / 100;
		nHeight = nHeight * zoom / 100;
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + nWidth, dst_y + nHeight);
		canvas.drawBitmap(src, srcRect, dstRect, null);
	}
	
	public void DrawImageAlpha(Canvas canvas, Bitmap src, int dst_x, int dst_y, int alpha)
	{
		mPaint.reset();
		// Alpha is clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		mPaint.setAlpha(alpha);
		canvas.drawBitmap(src, dst_x, dst_y, mPaint);
	}
	
	/**
	 * Same alpha clamp as the simpler overload, applied to a same-size region copy.
	 */
	public void DrawImageAlpha(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int alpha)
	{
		mPaint.reset();
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + src_w, dst_y + src_h);
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		mPaint.setAlpha(alpha);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
	}
	
	/**
	 * Mirrors by scaling the canvas by -1 about a pivot near the bitmap's centre, then draws at
	 * the original position. The surrounding save and restore keep the mirror from affecting later
	 * draws.
	 */
	public void DrawImageFlip(Canvas canvas, Bitmap src, int dst_x, int dst_y, int flip)
	{
		canvas.save();
		int nFlip_x;
		// An odd size moves the pivot up by one: width 5 at dst_x 10 gives 10+2+1=13, while width
		// 4 gives 10+2=12.
		if (src.getWidth() % 2 == 1)
		{
			nFlip_x = src.getWidth() / 2 + dst_x + 1;
		}
		else
		{
			nFlip_x = src.getWidth() / 2 + dst_x;
		}
		int nFlip_y;
		if (src.getHeight() % 2 == 1)
		{
			nFlip_y = src.getHeight() / 2 + dst_y + 1;
		}
		else
		{
			nFlip_y = src.getHeight() / 2 + dst_y;
		}
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		canvas.drawBitmap(src, dst_x, dst_y, null);
		canvas.restore();
	}
	
	public void DrawImageFlip(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int flip)
	{
		canvas.save();
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + src_w, dst_y + src_h);
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		// The pivot comes from the region size src_w/src_h rather than the whole bitmap, because
		// only that region is drawn at the destination.
		int nFlip_x;
		if (src_w % 2 == 1)
		{
			nFlip_x = src_w / 2 + dst_x + 1;
		}
		else
		{
			nFlip_x = src_w / 2 + dst_x;
		}
		int nFlip_y;
		if (src_h % 2 == 1)
		{
			nFlip_y = src_h / 2 + dst_y + 1;
		}
		else
		{
			nFlip_y = src_h / 2 + dst_y;
		}
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		canvas.drawBitmap(src, srcRect, dstRect, null);
		canvas.restore();
	}
	
	/**
	 * Rotates the canvas by -angle about the bitmap's centre, so a positive angle turns the image
	 * counter-clockwise on screen. It then draws and rotates back by the same amount.
	 */
	public void DrawImageRotate(Canvas canvas, Bitmap src, int dst_x, int dst_y, int angle)
	{
		// Angles outside 0..359 become 0 rather than wrapping, so 360 or -90 draw unrotated.
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		// The pivot uses integer halving; for example, a 7-wide bitmap at dst_x 20 turns about
		// x=23.
		canvas.rotate(-angle, (dst_x + src.getWidth() / 2), (dst_y + src.getHeight() / 2));
		canvas.drawBitmap(src, dst_x, dst_y, null);
		// This inverse rotate must use the same pivot and the clamped angle, or the canvas stays
		// rotated for every later draw on it.
		canvas.rotate(angle, (dst_x + src.getWidth() / 2), (dst_y + src.getHeight() / 2));
	}
	
	public void DrawImageRotate(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int angle)
	{
		// The rotation pivot is the centre of the src_w by src_h destination rectangle, not the
		// whole bitmap.
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + src_w, dst_y + src_h);
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		canvas.rotate(-angle, (dst_x + src_w / 2), (dst_y + src_h / 2));
		canvas.drawBitmap(src, srcRect, dstRect, null);
		canvas.rotate(angle, (dst_x + src_w / 2), (dst_y + src_h / 2));
	}
	
	/**
	 * Combines alpha, zoom, mirror and rotation in one draw. The mirror is applied to the canvas
	 * before the rotation, and both are applied before drawing; restore undoes both afterwards.
	 */
	public void DrawImageAll(Canvas canvas, Bitmap src, int dst_x, int dst_y, int alpha, int zoom, int flip, int angle)
	{
		canvas.save();
		mPaint.reset();
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		mPaint.setAlpha(alpha);
		int nWidth = src.getWidth();
		int nHeight = src.getHeight();
		// The zoomed size sets both the mirror pivot and the destination rectangle. For example,
		// 40x30 at zoom 200 gives an 80x60 rectangle and pivot (dst_x+40, dst_y+30).
		int nZoomWidth = nWidth * zoom / 100;
		int nZoomHeight = nHeight * zoom / 100;
		int nFlip_x;
		if (nZoomWidth % 2 == 1)
		{
			nFlip_x = nZoomWidth / 2 + dst_x + 1;
		}
		else
		{
			nFlip_x = nZoomWidth / 2 + dst_x;
		}
		int nFlip_y;
		if (nZoomHeight % 2 == 1)
		{
			nFlip_y = nZoomHeight / 2 + dst_y + 1;
		}
		else
		{
			nFlip_y = nZoomHeight / 2 + dst_y;
		}
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		// A single-axis mirror reverses the on-screen direction of any later canvas rotation, so
		// the sign is swapped for FLIP_LR and FLIP_UD to keep the visible turn the same as
		// unflipped. FLIP_LRUD mirrors both axes, which does not reverse the direction.
		if (flip == FLIP_LR || flip == FLIP_UD)
		{
			// The rotation pivot is the plain half of the zoomed size, without the odd-size +1
			// used for the mirror pivot.
			canvas.rotate(angle, (dst_x + nZoomWidth / 2), (dst_y + nZoomHeight / 2));
		}
		else
		{
			canvas.rotate(-angle, (dst_x + nZoomWidth / 2), (dst_y + nZoomHeight / 2));
		}		
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + nZoomWidth, dst_y + nZoomHeight);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
		canvas.restore();
	}
	
	/**
	 * Zoom applies to the src_w by src_h region instead of the whole bitmap; for example, a 20x10
	 * region at zoom 50 fills 10x5.
	 */
	public void DrawImageAll(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int alpha, int zoom, int flip, int angle)
	{
		canvas.save();
		mPaint.reset();
		int nWidth = src_w;
		int nHeight = src_h;
		int nZoomWidth = nWidth * zoom / 100;
		int nZoomHeight = nHeight * zoom / 100;
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		mPaint.setAlpha(alpha);
		int nFlip_x;
		if (nZoomWidth % 2 == 1)
		{
			nFlip_x = nZoomWidth / 2 + dst_x + 1;
		}
		else
		{
			nFlip_x = nZoomWidth / 2 + dst_x;
		}
		int nFlip_y;
		if (nZoomHeight % 2 == 1)
		{
			nFlip_y = nZoomHeight / 2 + dst_y + 1;
		}
		else
		{
			nFlip_y = nZoomHeight / 2 + dst_y;
		}
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		if (flip == FLIP_LR || flip == FLIP_UD)
		{
			canvas.rotate(angle, (dst_x + nZoomWidth / 2), (dst_y + nZoomHeight / 2));
		}
		else
		{
			canvas.rotate(-angle, (dst_x + nZoomWidth / 2), (dst_y + nZoomHeight / 2));
		}
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + nZoomWidth, dst_y + nZoomHeight);
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
		canvas.restore();
	}
	
	public void DrawImageEffect(Canvas canvas, Bitmap src, int dst_x, int dst_y, int effect)
	{
		// Resetting clears alpha, filters and blend modes from earlier calls, so at most one
		// effect is then set before the draw.
		mPaint.reset();
		switch (effect)
		{
		case EFF_SCREEN:
			// Blend-mode effects combine the bitmap with pixels already on the canvas, so the
			// result depends on what was drawn there before.
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_LIGHTEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
		  break;
		case EFF_DARKEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_MULTIPLY:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_WHITE:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case EFF_GRAY:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		case EFF_GREEN:
			// The lighting filter multiplies each channel by the matching byte of this colour and
			// adds 0, so only green survives: (200,150,100) becomes (0,150,0).
			int nGreen = 0xff00ff00;
			mPaint.setColorFilter(new LightingColorFilter(nGreen, 0));
			break;
		case EFF_RED:
			// This overload applies the matrix that saturates red, while the other effect methods
			// handle EFF_RED with a lighting filter.
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmRed));
			break;
		case EFF_SHADOW:
			// 0x44 is 68 of 255, so each channel is cut to about 27 percent; for example, 200
			// becomes about 53.
			int nShadow = 0xff444444;
			mPaint.setColorFilter(new LightingColorFilter(nShadow, 0));
			break;
		default:
			break;
		}
		canvas.drawBitmap(src, dst_x, dst_y, mPaint);
	}
	
	public void DrawImageEffect(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int effect)
	{
		mPaint.reset();
		switch (effect)
		{
		case EFF_SCREEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_LIGHTEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_DARKEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_MULTIPLY:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_WHITE:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case EFF_GRAY:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		case EFF_GREEN:
			int nGreen = 0xff00ff00;
			mPaint.setColorFilter(new LightingColorFilter(nGreen, 0));
		  break;
		case EFF_RED:
			// Multiplying by pure red keeps the red channel and zeroes the others, so
			// (200,150,100) becomes (200,0,0).
			int nRed = 0xffff0000;
			mPaint.setColorFilter(new LightingColorFilter(nRed, 0));
			break;
		case EFF_SHADOW:
			int nShadow = 0xff444444;
			mPaint.setColorFilter(new LightingColorFilter(nShadow, 0));
			break;
		default:
			break;
		}
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		// The destination has the region's own size, so the effect is applied without scaling.
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + src_w, dst_y + src_h);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
	}
	
	/**
	 * Steps run in order: reset and alpha, mirror, rotation, then effect. Alpha survives because
	 * the effect only adds a blend mode or filter to the paint after setAlpha.
	 */
	public void DrawImageEffectAll(Canvas canvas, Bitmap src, int dst_x, int dst_y, int alpha, int zoom, int flip, int angle, int effect)
	{
		canvas.save();
		mPaint.reset();
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		mPaint.setAlpha(alpha);
		int nWidth = src.getWidth();
		int nHeight = src.getHeight();
		int nZoomWidth = nWidth * zoom / 100;
		int nZoomHeight = nHeight * zoom / 100;
		int nFlip_x;
		if (nZoomWidth % 2 == 1)
		{
			nFlip_x = nZoomWidth / 2 + dst_x + 1;
		}
		else
		{
			nFlip_x = nZoomWidth / 2 + dst_x;
		}
		int nFlip_y;
		if (nZoomHeight % 2 == 1)
		{
			nFlip_y = nZoomHeight / 2 + dst_y + 1;
		}
		else
		{
			nFlip_y = nZoomHeight / 2 + dst_y;
		}
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		if (flip == FLIP_LR || flip == FLIP_UD)
		{
			// The rotation here uses the mirror pivot, which includes the +1 for an odd zoomed
			// size, so mirror and rotation share one centre.
			canvas.rotate(angle, nFlip_x, nFlip_y);
		}
		else
		{
			canvas.rotate(-angle, nFlip_x, nFlip_y);
		}
		switch (effect)
		{
		case EFF_SCREEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_LIGHTEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
		  break;
		case EFF_DARKEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_MULTIPLY:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_WHITE:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case EFF_GRAY:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		case EFF_GREEN:
			int nGreen = 0xff00ff00;
			mPaint.setColorFilter(new LightingColorFilter(nGreen, 0));
			break;
		case EFF_RED:
			int nRed = 0xffff0000;
			mPaint.setColorFilter(new LightingColorFilter(nRed, 0));
			break;
		case EFF_SHADOW:
			int nShadow = 0xff444444;
			mPaint.setColorFilter(new LightingColorFilter(nShadow, 0));
			break;
		default:
			break;
		}
		Rect srcRect = new Rect(0, 0, nWidth, nHeight);
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + nZoomWidth, dst_y + nZoomHeight);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
		canvas.restore();
	}
	
	public void DrawImageEffectAll(Canvas canvas, Bitmap src, int dst_x, int dst_y, int src_x, int src_y, int src_w, int src_h, int alpha, int zoom, int flip, int angle, int effect)
	{
		canvas.save();
		mPaint.reset();
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		mPaint.setAlpha(alpha);
		int nWidth = src_w;
		int nHeight = src_h;
		int nZoomWidth = nWidth * zoom / 100;
		int nZoomHeight = nHeight * zoom / 100;
		// Both pivots are the plain half of the zoomed region, with no odd-size adjustment, and
		// this one point serves for both mirror and rotation.
		int nFlip_x = nZoomWidth / 2 + dst_x;
		int nFlip_y = nZoomHeight / 2 + dst_y;
		if (flip == FLIP_LR)
		{
			canvas.scale(-1, 1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_UD)
		{
			canvas.scale(1, -1, nFlip_x, nFlip_y);
		}
		else if (flip == FLIP_LRUD)
		{
			canvas.scale(-1, -1, nFlip_x, nFlip_y);
		}
		if (angle < 0)
		{
			angle = 0;
		}
		else if (angle > 359)
		{
			angle = 0;
		}
		if (flip == FLIP_LR || flip == FLIP_UD)
		{
			canvas.rotate(angle, nFlip_x, nFlip_y);
		}
		else
		{
			canvas.rotate(-angle, nFlip_x, nFlip_y);
		}
		switch (effect)
		{
		case EFF_SCREEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_LIGHTEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
			mPaint.setXfermode(mXfermode);
		  break;
		case EFF_DARKEN:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_MULTIPLY:
			mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
			mPaint.setXfermode(mXfermode);
			break;
		case EFF_WHITE:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmWhite));
			break;
		case EFF_GRAY:
			mPaint.setColorFilter(new ColorMatrixColorFilter(mCmGray));
			break;
		case EFF_GREEN:
			int nGreen = 0xff00ff00;
			mPaint.setColorFilter(new LightingColorFilter(nGreen, 0));
		  break;
		case EFF_RED:
			int nRed = 0xffff0000;
			mPaint.setColorFilter(new LightingColorFilter(nRed, 0));
			break;
		case EFF_SHADOW:
			int nShadow = 0xff444444;
			mPaint.setColorFilter(new LightingColorFilter(nShadow, 0));
			break;
		default:
			break;
		}
		Rect srcRect = new Rect(src_x, src_y, src_x + src_w, src_y + src_h);
		Rect dstRect = new Rect(dst_x, dst_y, dst_x + nZoomWidth, dst_y + nZoomHeight);
		canvas.drawBitmap(src, srcRect, dstRect, mPaint);
		canvas.restore();
	}
	
	public void FillRect(Canvas canvas, int x, int y, int width, int height, int r, int g, int b, int alpha)
	{
		mPaint.reset();
		// Each colour channel and alpha is clamped to 0..255 on its own; for example, r=300 and
		// g=-1 become 255 and 0.
		if (r < 0)
		{
			r = 0;
		}
		else if (r > 255)
		{
			r = 255;
		}
		if (g < 0)
		{
			g = 0;
		}
		else if (g > 255)
		{
			g = 255;
		}
		if (b < 0)
		{
			b = 0;
		}
		else if (b > 255)
		{
			b = 255;
		}
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 255)
		{
			alpha = 255;
		}
		// After reset the paint uses the fill style, so the whole rectangle is painted with this
		// colour and alpha.
		mPaint.setARGB(alpha,r,g,b);
		Rect rect = new Rect(x, y, x + width, y + height);
		canvas.drawRect(rect, mPaint);
	}
	
	public void DrawRect(Canvas canvas, int x, int y, int width, int height, int r, int g, int b)
	{
		// Outline only: alpha is fixed at 255 and the stroke keeps the reset paint's width of 0,
		// which draws a hairline.
		mPaint.reset();
		if (r < 0)
		{
			r = 0;
		}
		else if (r > 255)
		{
			r = 255;
		}
		if (g < 0)
		{
			g = 0;
		}
		else if (g > 255)
		{
			g = 255;
		}
		if (b < 0)
		{
			b = 0;
		}
		else if (b > 255)
		{
			b = 255;
		}
		mPaint.setARGB(255,r,g,b);
		mPaint.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect(x, y, x + width, y + height);
		canvas.drawRect(rect, mPaint);
	}
	
	public int GetDisplayWidth()
	{
		// Returns the width captured at construction, not a live value.
		return m_nDisplayWidth;
	}
	
	public int GetDisplayHeight()
	{
		// Returns the height captured at construction, not a live value.
		return m_nDisplayHeight;
	}
	
}
