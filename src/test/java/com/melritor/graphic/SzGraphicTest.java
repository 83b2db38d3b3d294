/*
 * Checks SzGraphic's draw calls pixel by pixel. Each draw uses a 4x2 source whose left half is red
 * and right half blue, drawn onto a transparent 40x40 target. Single pixels are then read back,
 * where 0 means untouched. The draws are placed apart on the target so they do not overlap.
 */
package com.melritor.graphic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SzGraphicTest {
	private SzGraphic g;
	private Bitmap dst;
	private Canvas c;
	private Bitmap src;

	@Before
	public void setUp() {
		g = new SzGraphic(RuntimeEnvironment.getApplication());
		dst = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		c = new Canvas(dst);
		// 4x2: left half red, right half blue
		src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		for (int y = 0; y < 2; y++) {
			src.setPixel(2, y, Color.BLUE);
			src.setPixel(3, y, Color.BLUE);
		}
	}

	@Test
	public void zoomAndRegionDrawPlaceThePixels() {
		// Zoom 200 doubles the 4x2 image to 8x4 at (10,10). It covers x 10..17 and y 10..13, so x
		// 17 is the last blue column and x 18 stays untouched.
		g.DrawImageZoom(c, src, 10, 10, 200);
		assertEquals(Color.RED, dst.getPixel(10, 13));
		assertEquals(Color.BLUE, dst.getPixel(17, 13));
		assertEquals(0, dst.getPixel(18, 10));
		// Copies a 2x2 region from source column 2 to the origin. Only blue is copied, and x 2
		// stays empty.
		g.DrawImage(c, src, 0, 0, 2, 0, 2, 2);
		assertEquals(Color.BLUE, dst.getPixel(0, 0));
		assertEquals(0, dst.getPixel(2, 0));
	}

	@Test
	public void alphaIsClampedAndBlends() {
		// Alpha is clamped to 0..255: 500 draws fully opaque and -5 draws nothing. 128 gives about
		// half alpha, allowing a tolerance of 2 for rounding.
		g.DrawImageAlpha(c, src, 0, 0, 500);
		assertEquals(Color.RED, dst.getPixel(0, 0));
		g.DrawImageAlpha(c, src, 10, 0, -5);
		assertEquals(0, dst.getPixel(10, 0));
		g.DrawImageAlpha(c, src, 20, 0, 128);
		assertEquals(128, Color.alpha(dst.getPixel(20, 0)), 2);
	}

	@Test
	public void flipMirrorsAndRotationTurnsAboutTheCentre() {
		// FLIP_LR mirrors horizontally, so blue lands on the left.
		g.DrawImageFlip(c, src, 0, 0, SzGraphic.FLIP_LR);
		assertEquals(Color.BLUE, dst.getPixel(0, 0));
		assertEquals(Color.RED, dst.getPixel(3, 1));
		// a 180 degree turn of the 4x2 image about its centre lands on the same footprint, mirrored
		g.DrawImageRotate(c, src, 10, 10, 180);
		assertEquals(Color.BLUE, dst.getPixel(10, 10));
		assertEquals(Color.RED, dst.getPixel(13, 11));
		// an angle outside 0..359 draws unrotated
		g.DrawImageRotate(c, src, 20, 20, 360);
		assertEquals(Color.RED, dst.getPixel(20, 20));
	}

	@Test
	public void effectsFilterColours() {
		// EFF_GREEN turns pure red into black.
		g.DrawImageEffect(c, src, 0, 0, SzGraphic.EFF_GREEN);
		assertEquals(Color.BLACK, dst.getPixel(0, 0));
		// EFF_RED turns the blue column at x 12 into magenta.
		g.DrawImageEffect(c, src, 10, 0, SzGraphic.EFF_RED);
		assertEquals(Color.MAGENTA, dst.getPixel(12, 0));
		// EFF_GRAY gives equal channels. For pure red that is about 76, which is 0.299 x 255 under
		// the standard luminance weights.
		g.DrawImageEffect(c, src, 20, 0, SzGraphic.EFF_GRAY);
		int p = dst.getPixel(20, 0);
		assertEquals(Color.red(p), Color.blue(p));
		assertEquals(76, Color.red(p), 1);
		// Fills a 5x5 square at (30,30) with red 0, green 255, blue 0 and alpha 255, giving opaque
		// green.
		g.FillRect(c, 30, 30, 5, 5, 0, 255, 0, 255);
		assertEquals(Color.GREEN, dst.getPixel(32, 32));
	}
}
