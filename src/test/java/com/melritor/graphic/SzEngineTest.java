/*
 * Exercises the engine's sprite table, resource cache and sound manager under Robolectric, using
 * the app's bundled raw and asset files. The sound manager keeps its players private, so field()
 * reads them by reflection. The music checks depend on ShadowMediaPlayer being given media info
 * before any track is prepared.
 */
package com.melritor.graphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Canvas engine's sprite tables, resource caches and sound, on the game's own raw and asset files. */
@RunWith(RobolectricTestRunner.class)
public class SzEngineTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void spriteLoadsItsTableDrawsAndCyclesFrames() {
		SzSprite sp = new SzSprite(ctx);
		// Id 9999 has no table and returns false; id 0 loads.
		assertFalse(sp.LoadSprite(9999));
		assertTrue(sp.LoadSprite(0));
		assertEquals(4, sp.GetMaxFrame(0, 0, 0));
		// An index with no frames reports 0 rather than failing.
		assertEquals(0, sp.GetMaxFrame(0, 0, 7));
		Bitmap dst = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(dst);
		// each frame is held for two draws; the packed value carries term and frame
		int f = 0;
		int[] frames = new int[8];
		// Each call takes the packed value and returns the next one, with the frame in the low 16
		// bits. Starting from 0, the first draw already returns frame 1, later frames advance
		// every second draw up to 4, and the ninth draw wraps to 0.
		for (int i = 0; i < 8; i++) {
			f = sp.DrawSprite(c, 0, 100, 150, 0, 0, f);
			frames[i] = f & 0xffff;
		}
		assertArrayEquals(new int[] {0, 1, 1, 2, 2, 3, 3, 4}, frames);
		assertEquals(0, sp.DrawSprite(c, 0, 100, 150, 0, 0, f) & 0xffff);
		int painted = 0;
		// Sampling every second pixel is enough to prove the sprite painted something.
		for (int y = 0; y < 200; y += 2) {
			for (int x = 0; x < 200; x += 2) {
				painted += dst.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		assertTrue(painted > 0);
		// Releasing empties the table, so the frame count falls back to 0.
		assertTrue(sp.ReleaseSprite(0));
		assertEquals(0, sp.GetMaxFrame(0, 0, 0));
	}

	@Test
	public void resourceManagerCachesBitmapsAndReadsRawFiles() {
		SzResourceManager rm = new SzResourceManager(ctx);
		Bitmap b = rm.GetBitmap("bombicon0.png");
		assertNotNull(b);
		// A second request returns the cached instance.
		assertSame(b, rm.GetBitmap("bombicon0.png"));
		rm.ReleaseBitmap("bombicon0.png");
		// Release recycles the bitmap, and the next request decodes a fresh one.
		assertTrue(b.isRecycled());
		assertFalse(rm.GetBitmap("bombicon0.png").isRecycled());
		assertNull(rm.GetBitmap("nothing.png"));
		// LoadFile reads a raw resource by name. A missing name gives null rather than throwing,
		// and GetString(1) also gives null.
		assertEquals("OppaTank\n", new String(rm.LoadFile("get")));
		assertNull(rm.LoadFile("nothing"));
		assertNull(rm.GetString(1));
	}

	@Test
	public void soundPlaysLoadedEffectsAndMusicAtTheirVolume() throws Exception {
		// Every data source reports a 1000 ms length, so the shadow player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SzSoundManager sm = new SzSoundManager(ctx);
		SoundPool pool = (SoundPool) field(sm, "mSoundPool");
		int cursor = ctx.getResources().getIdentifier("cursor01", "raw", ctx.getPackageName());
		sm.PlaySound("cursor01"); // not loaded yet: loads without playing
		assertFalse(shadowOf(pool).wasResourcePlayed(cursor));
		// The second call finds the effect loaded and plays it.
		sm.PlaySound("cursor01");
		assertTrue(shadowOf(pool).wasResourcePlayed(cursor));
		sm.SetEffVolume(0);
		shadowOf(pool).clearPlayed();
		// With effect volume 0, PlaySound skips playback entirely.
		sm.PlaySound("cursor01");
		assertFalse(shadowOf(pool).wasResourcePlayed(cursor));

		sm.PlayMusic("title");
		MediaPlayer mp = (MediaPlayer) field(sm, "mMediaPlayer");
		assertTrue(mp.isPlaying());
		// Music loops until it is stopped.
		assertTrue(mp.isLooping());
		sm.StopMusic();
		// StopMusic releases the player and clears the field.
		assertNull(field(sm, "mMediaPlayer"));
		sm.PlayMusic(); // resumes the looping track
		assertTrue(((MediaPlayer) field(sm, "mMediaPlayer")).isPlaying());
		sm.SetBgmVolume(0);
		sm.StopMusic();
		// With music volume 0, PlayMusic creates no player at all.
		sm.PlayMusic("main");
		assertNull(field(sm, "mMediaPlayer"));
	}
}
