/*
 * Loads, caches and draws the images, text and sounds of a 2D OpenGL ES 1.x game through one GL10
 * object and one Android Context. Textures are made on first request and kept in mTexturePool
 * under an asset name, a sprite number or a Bitmap's toString(), while rendered strings go to
 * mTextPool under text, colour and size; releaseTexture() empties both. Each draw method pushes
 * the matrix, points the vertex and texture-coordinate arrays at the texture's own buffers, sets
 * blending and pops again; nothing here enables those client arrays, so the caller must. Region
 * draws overwrite a texture's shared coordinate buffer and call setTexCoord afterwards to put the
 * full-image coordinates back. Sound effects go through a SoundPool and music through a single
 * MediaPlayer, with m_sLoopSound remembering a looping track for PlayMusic(int), while drawRect
 * and clipRect work in an 800 by 480 layout.
 */
package com.telrivo.oppatank.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.telrivo.oppatank.google.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Owns the GL texture names it stores in its pools and deletes them in releaseTexture; textures
 * returned by createTexture(Bitmap) are never stored, so the caller keeps those.
 */
public class ResourceManager {

	private Context mContext;
	/**
	 * Every lazy texture creation and every draw calls into this object, so those calls must run
	 * on the thread where its context is current.
	 */
	private GL10 mGl;

	/**
	 * Only sets up pools, audio objects and the display size; no texture is created until a Get or
	 * draw call asks for one.
	 */
	public ResourceManager(GL10 gl, Context context) {
		mContext = context;
		mGl = gl;

		mTextPool = new HashMap<String, GlTexture>();
		mTexturePool = new HashMap<String, GlTexture>();

		mMediaPlayer = null;
		// Up to four effect streams play at once, on the music stream whose maximum volume
		// PlaySound and PlayMusic scale against.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<String, Integer>();
		m_sLoopSound = null;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		mBitmapOptions = new BitmapFactory.Options();
		// These options apply only to CreateImage's decodes; inPurgeable lets the system drop the
		// decoded pixels when memory is short and decode them again when they are needed.
		mBitmapOptions.inPurgeable = true;

		mRand = new Random();

		mBitmapPool = new HashMap<String, Bitmap>();

		Display m_pDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Before API level 14 the older width and height getters are used; from 14 on, getSize
		// fills a Point. The size is stored once here and nothing later updates it, for example on
		// rotation.
		if (Build.VERSION.SDK_INT < 14) {
			
			m_nRealW = m_pDisplay.getWidth();
			m_nRealH = m_pDisplay.getHeight();
			
		} else {
			
			Point m_pSize = new Point();
			m_pDisplay.getSize(m_pSize);

			m_nRealW = m_pSize.x;
			m_nRealH = m_pSize.y;
			
		}

		// a sound is played once as soon as it has finished loading
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Because this runs for every finished load, the first PlaySound call for a name
				// is heard through here, once, at full volume 1, whatever vol and loop that call
				// asked for.
				mSoundPool.play(sampleId, 1, 1, 1, 0, 1);
			}
		});
	}

	// -----------------------------------
	// sound and music routines
	// -----------------------------------

	public void PlaySound(String filename, int vol, int loop) {
		// A vol of 0 returns at once, before StopSound, so a looping effect that is already
		// running keeps running. vol is on a scale where 5 gives full volume.
		if (vol == 0)
			return;

		// Starting any effect stops the one looped stream that is tracked; one-shot streams are
		// not tracked and finish on their own.
		StopSound();

		// getStreamMaxVolume returns an int, so max * vol / 5 is integer division before the float
		// conversion. With max 15 and vol 3: 45 / 5 = 9, and 9 / 15 gives 0.6. With max 7 and vol
		// 3: 21 / 5 = 4, so 4 / 7 is about 0.57 rather than 0.6.
		float volumeCurrent = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol / 5;
		float volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = volumeCurrent / volumeMax;

		// A name is in the map as soon as its load has started, so later calls play the cached
		// sample at once; the first call only starts the load.
		if (mSoundPoolMap.containsKey(filename)) {
			int soundID = mSoundPoolMap.get(filename).intValue();

			// Looping plays use loop count -1, which repeats without end, and keep the stream ID
			// so StopSound can end them; a one-shot's stream ID is dropped.
			if (loop > 0)
				m_nStreamId = mSoundPool.play(soundID, volume, volume, 1, -1, 1);
			else
				mSoundPool.play(soundID, volume, volume, 1, 0, 1);
		} else {
			try {
				// The file name must match a field of the raw resource class exactly; a missing
				// field throws and the empty catch below ignores it, so nothing plays and nothing
				// is stored.
				Field f = R.raw.class.getField(filename);
				// The field is static, so the object passed to getInt is ignored.
				int resid = f.getInt(new Integer(0));
				int soundID = mSoundPool.load(mContext, resid, 1);
				mSoundPoolMap.put(filename, soundID);

			} catch (Exception e) {

			}
		}
	}

	public void StopSound() {

		// A successful SoundPool play returns a nonzero stream ID, so 0 marks that no looped
		// stream is running.
		if (m_nStreamId != 0) {
			mSoundPool.stop(m_nStreamId);
			m_nStreamId = 0;
		}

	}

	/**
	 * mMediaPlayer is null before the first PlayMusic that starts a player, after StopMusic, and
	 * after a PlayMusic with vol 0, so callers must only ask while a player exists.
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * Only records which track PlayMusic(int) should start later, without touching the player. The
	 * net result is the same for every vol: m_sLoopSound becomes filename when loop > 0 and null
	 * otherwise.
	 */
	public void SetMusic(String filename, int vol, int loop) {
		if (loop > 0)
			m_sLoopSound = filename;
		else
			m_sLoopSound = null;
		if (vol == 0) {
			if (loop > 0)
				m_sLoopSound = filename;
		} else {
			if (loop > 0)
				m_sLoopSound = filename;
			else
				m_sLoopSound = null;
		}
	}

	public void PlayMusic(String filename, int vol, int loop) {
		// The test compares references, not contents, so it matches when the very String held in
		// m_sLoopSound comes back, as PlayMusic(int) passes it; an equal but separate string
		// restarts the track. A matching call leaves the current player as it is, volume included.
		if (m_sLoopSound == filename && mMediaPlayer != null)
			return;

		// The looping name is set here as well as after start, so it is kept even when vol is 0 or
		// creating the player fails below.
		if (loop > 0)
			m_sLoopSound = filename;
		else
			m_sLoopSound = null;

		// Any earlier player is stopped, reset and released before a new one is made, so at most
		// one MediaPlayer exists at a time.
		if (mMediaPlayer != null) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}

			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}

			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		// With vol 0 no player is created, yet a looping name stays remembered, so PlayMusic(int)
		// with a nonzero volume can start it later.
		if (vol == 0) {
			if (loop > 0)
				m_sLoopSound = filename;
		} else {
			// A resource lookup failure, or a null from MediaPlayer.create that makes the next
			// call throw, ends in the empty catch, leaving mMediaPlayer null and no music playing.
			try {
				Field f = R.raw.class.getField(filename);
				int resid = f.getInt(new Integer(0));
				// Same scale and integer division as PlaySound: max 15 with vol 5 gives 75 / 5 =
				// 15, so volume 1.0.
				float volumeCurrent = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol / 5;
				float volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = volumeCurrent / volumeMax;
				mMediaPlayer = MediaPlayer.create(mContext, resid);
				if (loop > 0)
					mMediaPlayer.setLooping(true);
				else
					mMediaPlayer.setLooping(false);
				mMediaPlayer.setVolume(volume, volume);
				mMediaPlayer.start();
				if (loop > 0)
					m_sLoopSound = filename;
				else
					m_sLoopSound = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Restarts the remembered looping track at a new volume, always as a loop. If a player already
	 * exists, the reference test in PlayMusic matches and nothing changes, volume included.
	 */
	public void PlayMusic(int vol) {
		if (m_sLoopSound != null)
			PlayMusic(m_sLoopSound, vol, 1);
	}

	/**
	 * Releases the player but keeps m_sLoopSound, so PlayMusic(int) can bring the same track back.
	 */
	public void StopMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * vib is the vibration length in milliseconds.
	 */
	public void Vibrate(int vib) {
		mVibrator.vibrate(vib);
	}

	// -----------------------------------
	// image and texture routines
	// -----------------------------------

	public GlTexture GetTexture(String filename) {
		// Creates the texture on the first request for a name; createTexture puts it in the pool
		// itself, so the lookup below finds it. Returns null when the asset cannot be loaded, and
		// that failure is not stored, so the next call tries again.
		if (!mTexturePool.containsKey(filename) && createTexture(mGl, filename) == null)
			return null;
		return mTexturePool.get(filename);
	}

	public GlTexture GetSpriteTexture(Bitmap bmp, int spriteid) {
		// The bitmap is used only when no texture exists yet for spriteid; later calls return the
		// stored texture even when a different bitmap is passed. Sprite keys are decimal strings
		// in the same pool as asset names.
		if (!mTexturePool.containsKey(Integer.toString(spriteid)) && createSpriteTexture(mGl, bmp, spriteid) == null)
			return null;
		return mTexturePool.get(Integer.toString(spriteid));
	}

	public GlTexture GetTexture(Bitmap bmp) {
		// Keyed by bmp.toString(), the same key that createMapTexture, recreateTexture and
		// releaseTexture(Bitmap) use, so all of them act on one entry per Bitmap.
		if (!mTexturePool.containsKey(bmp.toString()) && createSpriteTexture(mGl, bmp, bmp.toString()) == null)
			return null;
		return mTexturePool.get(bmp.toString());
	}

	public Bitmap LoadBitmap(String filename) {

		// Reads an asset through AssetManager. Only IOException is caught: a missing asset gives
		// null, but a file that decodes to null makes the getWidth call below throw.
		AssetManager amgr = mContext.getAssets();
		InputStream is = null;
		Bitmap bmp = null;
		try {
			is = amgr.open(filename);
			BufferedInputStream bis = new BufferedInputStream(is);
			if (bis != null) {
				bmp = BitmapFactory.decodeStream(bis);
				bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
			}
		} catch (IOException e) {
			Log.d("gles", "LoadBitmap: fail to load bitmap - " + filename);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Loads the bitmap as it is, without scaling.
	 */
	public Bitmap loadBitmap(String filename) {
		// Unlike LoadBitmap, a file that opens but fails to decode simply yields null; a missing
		// asset also gives null.
		AssetManager amgr = mContext.getAssets();
		InputStream is = null;
		Bitmap bmp = null;
		try {
			is = amgr.open(filename);
			BufferedInputStream bis = new BufferedInputStream(is);
			if (bis != null) {
				bmp = BitmapFactory.decodeStream(bis);
			}
		} catch (IOException e) {
			Log.d("gles", "LoadBitmap: fail to load bitmap - " + filename);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Builds a texture from an asset and stores it under the file name. The image is drawn at the
	 * top-left of a transparent power-of-two ARGB_8888 canvas, so a 100 by 60 image goes into a
	 * 128 by 64 texture with w 100, h 60, tex_w 128 and tex_h 64.
	 */
	private GlTexture createTexture(GL10 gl, String filename) {
		Bitmap bmp = LoadBitmap(filename);
		if (bmp == null) {
			Log.d("gles", "createTexture: error - " + filename);
			return null;
		}
		Bitmap bmpTemp = Bitmap.createBitmap(getPow2(bmp.getWidth()), getPow2(bmp.getHeight()),
				Config.ARGB_8888);
		if (mPaint == null)
			mPaint = new Paint();
		Canvas c = new Canvas(bmpTemp);
		c.drawBitmap(bmp, 0, 0, mPaint);
		GlTexture tex = new GlTexture();

		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		tex.tex_w = bmpTemp.getWidth();
		tex.tex_h = bmpTemp.getHeight();
		if (filename.equals("hp_gauge.png")) {
			Log.d("portriss2", "load: hp_gauge.png w=" + tex.w + " h=" + tex.h);
		}
		// setTexCoord must run after all four sizes are set, since it fills the coordinate buffer
		// that the draw calls hand to GL.
		tex.setTexCoord();

		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
		// glGenTextures writes the new name into tex.id[0], which every draw binds and
		// releaseTexture deletes.
		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps linear filtering at the image edges from sampling texels from the
		// opposite edge.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTemp, 0);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		gl.glDisable(GL10.GL_POINT_SMOOTH);

		if (tex != null) mTexturePool.put(filename, tex);

		// Only the padded copy is recycled after upload, since GL now holds its pixels.
		bmpTemp.recycle();
		return tex;
	}

	/**
	 * Unlike the asset path, the bitmap is stretched to a power-of-two size, not padded: a 30 by
	 * 50 sprite becomes 32 by 64. w, h, tex_w and tex_h all keep the original size. No wrap mode
	 * is set, so GL's default GL_REPEAT applies.
	 */
	private GlTexture createSpriteTexture(GL10 gl, Bitmap b_bmp, int spriteid) {
		Bitmap bmp = b_bmp;
		if (bmp == null) {
			Log.d("gles", "createTexture: error - ");
			return null;
		}
		
		Bitmap bmpTemp = Bitmap.createScaledBitmap(bmp, getPow2(bmp.getWidth()), getPow2(bmp.getHeight()), true);
		
		if (mPaint == null) mPaint = new Paint();
		
		mPaint.setAlpha(alpha);
		
		GlTexture tex = new GlTexture();

		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		tex.tex_w = bmp.getWidth();
		tex.tex_h = bmp.getHeight();

		tex.setTexCoord();

		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTemp, 0);

		if (tex != null) {
			mTexturePool.put(Integer.toString(spriteid), tex);
		}

		bmpTemp.recycle();
		return tex;
	}
	
	/**
	 * Public form of the sprite upload, keyed by any string; createMapTexture and
	 * GetTexture(Bitmap) pass bmp.toString().
	 */
	public GlTexture createSpriteTexture(GL10 gl, Bitmap bmp, String spriteid) {
		if (bmp == null) {
			Log.d("gles", "createTexture: error - ");
			return null;
		}
		
		Bitmap bmpTemp = Bitmap.createScaledBitmap(bmp, getPow2(bmp.getWidth()), getPow2(bmp.getHeight()), true);
		
		if (mPaint == null) mPaint = new Paint();
		
		mPaint.setAlpha(alpha);
		
		GlTexture tex = new GlTexture();

		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		tex.tex_w = bmp.getWidth();
		tex.tex_h = bmp.getHeight();

		tex.setTexCoord();

		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTemp, 0);

		if (tex != null) {
			mTexturePool.put(spriteid, tex);
		}

		bmpTemp.recycle();
		return tex;
	}
	
	/**
	 * Uploads a bitmap under its toString() key, so GetTexture(Bitmap), DrawMinimap and the Bitmap
	 * drawBitmap overloads find it.
	 */
	public void createMapTexture(Bitmap bmp) {
		createSpriteTexture(mGl, bmp, bmp.toString());
	}
	
	/**
	 * Replaces the texture stored under spriteid: the old GL name is deleted and its entry removed
	 * before a new one is made. The bitmap is uploaded at its own size with clamped edges and no
	 * power-of-two copy, so nothing is recycled here.
	 */
	public GlTexture reCreateTexture(GL10 gl, Bitmap bmp, String spriteid) {
		if (bmp == null) {
			Log.d("gles", "recreateTexture: error - bmp is null");
			return null;
		}
		
		GlTexture oldtex = mTexturePool.get(spriteid);
		if(oldtex != null) {
			mGl.glDeleteTextures(1, oldtex.id, 0);
			mTexturePool.remove(spriteid);
		}
		
		GlTexture tex = new GlTexture();

		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		tex.tex_w = bmp.getWidth();
		tex.tex_h = bmp.getHeight();

		tex.setTexCoord();

		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

		if (tex != null) {
			mTexturePool.put(spriteid, tex);
		}

		return tex;
	}	
	
	/**
	 * Returns a texture that is stored in no pool, so neither releaseTexture overload deletes it;
	 * the caller keeps the name.
	 */
	public GlTexture createTexture(Bitmap bmp) {
		return createTexture(mGl, bmp);
	}

	/**
	 * Stretches to a power-of-two size like the sprite path, but with clamped edges, and checks
	 * for GL errors at the end.
	 */
	public GlTexture createTexture(GL10 gl, Bitmap bmp) {
		if (bmp == null) {
			Log.d("portriss2", "createTexture: error - ");
			return null;
		}
		
		Log.d("portriss2", "bmp size=" + bmp.getWidth());
		
		Bitmap bmpTemp = Bitmap.createScaledBitmap(bmp, getPow2(bmp.getWidth()), getPow2(bmp.getHeight()), true);
		
		if (mPaint == null) mPaint = new Paint();
		
		mPaint.setAlpha(alpha);
		
		GlTexture tex = new GlTexture();

		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		tex.tex_w = bmp.getWidth();
		tex.tex_h = bmp.getHeight();

		tex.setTexCoord();

		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTemp, 0);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		// Throws RuntimeException if any GL error is pending, including one recorded by an earlier
		// call, since glGetError also reports errors from before this method.
		checkGLError(gl);

		bmpTemp.recycle();
		return tex;
	}	
	
	/**
	 * Draws a texture at x, y at its stored size. Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA
	 * treats texture colour as already multiplied by alpha, which matches how Android bitmaps hold
	 * their pixels.
	 */
	public void DrawImage(String filename, int x, int y) {

		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			// setVertices writes the texture's shared vertex buffer; GL reads it at glDrawArrays,
			// so the position set here is the one drawn.
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * The translate, scale, translate-back sequence scales about x, y, so the top-left corner
	 * stays put: with scale_x 2, a point 10 pixels right of x ends up 20 pixels right of it. Z is
	 * scaled by 0, flattening depth.
	 */
	public void DrawScale(String filename, int x, int y, float scale_x, float scale_y) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x, y, 0);
			mGl.glScalef(scale_x, scale_y, 0);
			mGl.glTranslatef(-x, -y, 0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Scales about a centre moved to x + w*scale_x/2, which keeps x fixed while the right edge
	 * moves: with w 40 and scale_x 2, x + 40 maps to x + 80. GetTexture(Bitmap) creates the
	 * texture on first use under bmp.toString().
	 */
	public void DrawScale(Bitmap bmp, int x, int y, float scale_x, float scale_y) {
		
		GlTexture texture = GetTexture(bmp);
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + ((texture.w * scale_x) / 2), y + ((texture.h * scale_y) / 2), 0);
			mGl.glScalef(scale_x, scale_y, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Draws the bitmap's texture into a w by h box at half opacity, using texture coordinates from
	 * setTexCoord(width, height). Afterwards the colour, the full-image coordinates and the
	 * default vertices are restored, because those buffers belong to the texture and every later
	 * draw of it reads them.
	 */
	public void DrawMinimap(Bitmap bmp, int x, int y, int w, int h, int width, int height) {

		GlTexture texture = GetTexture(bmp);
		if (texture != null) {
			mGl.glPushMatrix();
			texture.setTexCoord(width, height);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, w, h);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			texture.setTexCoord();
			texture.setVertices(x, y, 0);
		}
	}	

	/**
	 * flip 1 mirrors left to right, 2 top to bottom, 3 both, and any other value draws as is.
	 * Mirroring is about the sprite's centre, x + w/2 and y + h/2, so it stays in place: with x
	 * 100 and w 40, flip 1 maps 100 to 140 and 140 to 100.
	 */
	public void drawSprite(Bitmap bmp, int spriteid, int x, int y, int flip) {
		
		GlTexture texture = GetSpriteTexture(bmp, spriteid);
		if (texture != null) {
			
			mGl.glPushMatrix();
			
			if (flip == 1) {
				
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
				
			} else if (flip == 2) {
				
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
				
			} else if (flip == 3) {
				
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
				
			} else {
				
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
				
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}	
	
	/**
	 * Same flip codes and centre-based mirroring as drawSprite, for a texture loaded from an
	 * asset.
	 */
	public void drawBitmap(Canvas c, String filename, int x, int y, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);

			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();

		}
	}

	/**
	 * Same as the asset version but for a Bitmap's texture; blending is switched on before the
	 * matrix push, which changes nothing since glPushMatrix does not touch blend state.
	 */
	public void drawBitmap(Canvas c, Bitmap bmp, int x, int y, int flip) {
		GlTexture texture = GetTexture(bmp);
		if (texture != null) {
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * The extra translation goes through the matrix, so the quad set at x, y is drawn shifted by
	 * trans_x, trans_y; it also moves 1 along z.
	 */
	public void DrawTranslate(String filename, int x, int y, int trans_x, int trans_y) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glTranslatef(trans_x, trans_y, 1);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Rotates by -rotate degrees about the centre, the opposite sign from the overloads with a
	 * flip argument, which pass rotate as is.
	 */
	public void drawRotate(Canvas c, String filename, int x, int y, float rotate) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + texture.w / 2, y + texture.h / 2, 0);
			mGl.glRotatef(-rotate, 0, 0, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * GL applies the last matrix call to the vertices first, so the quad is rotated about its
	 * centre and then mirrored. With flip 1 or 2 a positive angle therefore turns the picture the
	 * other way on screen than with flip 0 or 3.
	 */
	public void drawRotate(Canvas c, String filename, int x, int y, float rotate, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}	
	
	/**
	 * Draws only the w by h area at the texture's top-left, as a w by h quad at x, y; rotation and
	 * mirroring still pivot on the centre of the full image, from texture.w and texture.h, not on
	 * the centre of the area.
	 */
	public void drawRotate(Canvas c, String filename, int x, int y, int w, int h, float rotate, int flip) {
		
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			
			int sx = 0;
			int sy = 0;
			
			
			// sx and sy are fixed at 0, so the area always starts at the first texel; each
			// coordinate is a pixel position divided by the padded size tex_w or tex_h.
			float[] ts = { sx / texture.tex_w, (sy) / texture.tex_h, // left-bottom
					(sx + w) / texture.tex_w, (sy) / texture.tex_h, // right-bottom
					(sx) / texture.tex_w, (sy + h) / texture.tex_h, // left-top
					(sx + w) / texture.tex_w, (sy + h) / texture.tex_h, // right-top
			};
			
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			// A new coordinate buffer replaces the texture's shared one. The full-image
			// coordinates are written back after drawing, so later draws sample the whole image.
			texture.mByteTextureBuffer = ByteBuffer.allocateDirect(8 * 4);
            // 8 floats of 4 bytes hold the four s, t pairs; native byte order is what GL expects
            // when it reads a direct buffer.
            texture.mByteTextureBuffer.order(ByteOrder.nativeOrder());
            texture.mFloatTextureBuffer = texture.mByteTextureBuffer.asFloatBuffer();
            texture.mFloatTextureBuffer.put(ts);
            texture.mFloatTextureBuffer.position(0);			
			
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			// The four-argument setVertices sizes the quad to w by h instead of the full image.
			texture.setVertices(x, y, w, h);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			texture.setTexCoord();
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}
	
	/**
	 * alpha runs 0 to 255 and becomes the tint alpha, 128 giving about 0.5; with GL_SRC_ALPHA
	 * blending the whole image fades. Rotation and flips work as in drawRotate with flip.
	 */
	public void drawRotateAlpha(Canvas c, String filename, int x, int y, float rotate, int alpha, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, alpha / 255f);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			// glColor4f is global state, so it is set back to opaque white or every later draw
			// would keep the tint.
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Rotates a numbered sprite by rotate degrees about its centre; no mirroring is applied.
	 */
	public void drawRotate(Canvas c, Bitmap bmp, int spriteid, int x, int y, float rotate, boolean bFlip) {
		GlTexture texture = GetSpriteTexture(bmp, spriteid);
		if (texture != null) {
			
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glRotatef(rotate, 0, 0, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			
			texture.setVertices(x, y, 0);
			
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * The centre is moved to x + w*scale/2, so the top-left corner of the unrotated image stays at
	 * x, y while it grows right and down, and the rotation turns it about that scaled centre. With
	 * w 40 and scale 1.5 the centre moves from x + 20 to x + 30. Flips negate the scale factors.
	 */
	public void drawRotateScale(Canvas c, String filename, int x, int y, float scale, float rotate, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w * scale / 2), y + (texture.h * scale / 2), 0);
				mGl.glScalef(-scale, scale, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w * scale / 2), y + (texture.h * scale / 2), 0);
				mGl.glScalef(scale, -scale, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w * scale / 2), y + (texture.h * scale / 2), 0);
				mGl.glScalef(-scale, -scale, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w * scale / 2), y + (texture.h * scale / 2), 0);
				mGl.glScalef(scale, scale, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Same as drawRotateScale with separate horizontal and vertical factors: with w 40, h 20,
	 * scaleX 2 and scaleY 0.5, the centre lands at x + 40, y + 5.
	 */
	public void drawRotateScale2(Canvas c, String filename, int x, int y, float scaleX, float scaleY, float rotate, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w * scaleX / 2), y + (texture.h * scaleY / 2), 0);
				mGl.glScalef(-scaleX, scaleY, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w * scaleX / 2), y + (texture.h * scaleY / 2), 0);
				mGl.glScalef(scaleX, -scaleY, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w * scaleX / 2), y + (texture.h * scaleY / 2), 0);
				mGl.glScalef(-scaleX, -scaleY, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w * scaleX / 2), y + (texture.h * scaleY / 2), 0);
				mGl.glScalef(scaleX, scaleY, 1);
				mGl.glRotatef(rotate, 0, 0, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}
	
	/**
	 * Scales about the image centre, so it grows in every direction, unlike drawRotateScale. alpha
	 * here runs 0 to 1, not 0 to 255 as in drawRotateAlpha.
	 */
	public void drawScaleAlpha(Canvas c, String filename, int x, int y, float scale, float alpha, int flip) {
		GlTexture texture = GetTexture(filename);
		if (texture != null) {
			mGl.glPushMatrix();
			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-scale, scale, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(scale, -scale, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-scale, -scale, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(scale, scale, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			texture.setVertices(x, y, 0);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();

		}
	}	
	
	/**
	 * The calls run translate, rotate, scale, translate back, so GL scales or mirrors the image
	 * about its centre first and rotates it after; a positive angle turns the same way whatever
	 * flip is. alpha runs 0 to 1 and fades the image through GL_SRC_ALPHA blending.
	 */
	public void draw(String filename, int x, int y, int flip, float scale, float rotate, float alpha) {
		
		GlTexture texture = GetTexture(filename);
		float fAlpha = alpha;
		
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glRotatef(rotate, 0, 0, 1);
			if (flip == 1) {
				mGl.glScalef(-scale, scale, 1);
			} else if (flip == 2) {
				mGl.glScalef(scale, -scale, 1);
			} else if (flip == 3) {
				mGl.glScalef(-scale, -scale, 1);
			} else {
				mGl.glScalef(scale, scale, 1);
			}
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, fAlpha);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();
			
		}
	}	
	
	/**
	 * Same transform as draw, but the source is added to what is already on screen, so black
	 * texels add nothing and overlapping draws brighten.
	 */
	public void drawGlOne(String filename, int x, int y, int flip, float scale, float rotate, float alpha) {
		
		GlTexture texture = GetTexture(filename);
		float fAlpha = alpha;
		
		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glRotatef(rotate, 0, 0, 1);
			if (flip == 1) {
				mGl.glScalef(-scale, scale, 1);
			} else if (flip == 2) {
				mGl.glScalef(scale, -scale, 1);
			} else if (flip == 3) {
				mGl.glScalef(-scale, -scale, 1);
			} else {
				mGl.glScalef(scale, scale, 1);
			}
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, fAlpha);
			// additive blending
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();
			
		}
	}	
	
	/**
	 * Clamps alpha into 0 to 1 first, so 1.3 draws as 1.0 and -0.2 as 0.0. Unlike draw, the scale
	 * call comes before the rotation, so GL rotates first and mirrors after, reversing the turn
	 * for flip 1 and 2.
	 */
	public void drawStar(String filename, int x, int y, int flip, float scale, float rotate, float alpha) {
		GlTexture texture = GetTexture(filename);
		float fAlpha = alpha;
		if (fAlpha > 1.0f) {
			fAlpha = 1.0f;
		} else if (fAlpha < 0.0f) {
			fAlpha = 0.0f;
		}
		
		if (texture != null) {
			mGl.glPushMatrix();
			
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			if (flip == 1) {
				mGl.glScalef(-scale, scale, 1);
			} else if (flip == 2) {
				mGl.glScalef(scale, -scale, 1);
			} else if (flip == 3) {
				mGl.glScalef(-scale, -scale, 1);
			} else {
				mGl.glScalef(scale, scale, 1);
			}
			mGl.glRotatef(rotate, 0, 0, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
			texture.setVertices(x, y, 0);
			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, fAlpha);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();
		}
	}		
	
	/**
	 * Makes a blank power-of-two texture under filename for RenderToTexture; w 300 and h 200 give
	 * a 512 by 256 bitmap. w and h are stored as both image and texture size, and wrapping repeats
	 * instead of clamping.
	 */
	public void CreateFrameBufferTexture(GL10 gl, String filename, int w, int h) {
		if (mTexturePool.containsKey(filename)) {
			mTexturePool.remove(filename);
		}
		Bitmap bmpTemp = Bitmap.createBitmap(getPow2(w), getPow2(h), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpTemp);
		c.drawBitmap(bmpTemp, 0, 0, null);
		GlTexture tex = new GlTexture();
		tex.w = tex.tex_w = w;
		tex.h = tex.tex_h = h;
		tex.setTexCoord();
		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpTemp, 0);
		if (tex != null) mTexturePool.put(filename, tex);
		bmpTemp.recycle();
	}

	/**
	 * Binds a new framebuffer with srcTexture as its colour target and draws dstTexture into it,
	 * so srcTexture receives the pixels. The GL object must implement GL11ExtensionPack and
	 * GL11Ext or the casts throw; checkIfContextSupportsFrameBufferObject tells whether the
	 * framebuffer extension exists.
	 */
	public void RenderToTexture(GL10 gl, String srcFile, String dstFile, int x, int y, int w, int h) {
		GlTexture srcTexture = GetTexture(srcFile);
		GlTexture dstTexture = GetTexture(dstFile);
		if (srcTexture != null && dstTexture != null) {
			GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
			int[] framebuffers = new int[1];
			gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
			int framebuffer = framebuffers[0];
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer);
			int[] renderbuffers = new int[1];
			gl11ep.glGenRenderbuffersOES(1, renderbuffers, 0);
			int renderbuffer = renderbuffers[0];
			gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, srcTexture.id[0], 0);
			// An incomplete framebuffer throws before anything is drawn, with the status in hex.
			int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
			if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
			// The viewport is set to the target's size and is not restored here, so the caller
			// must reset it before drawing to the screen.
			gl.glViewport(0, 0, (int) srcTexture.w, (int) srcTexture.h);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, dstTexture.id[0]);
			
			gl11ep.glBindTexture(GL10.GL_TEXTURE_2D, dstTexture.id[0]);
			gl11ep.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// The crop rectangle selects the whole source image. glDrawTexfOES draws in window
			// coordinates, ignoring the matrix, at x, y with size dst.w - w by dst.h - h: a 128 by
			// 128 source with w and h 28 is drawn 100 by 100.
			float[] crop = { 0, 0, dstTexture.w, dstTexture.h };
			((GL11Ext) gl).glTexParameterfv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
			((GL11Ext) gl).glDrawTexfOES(x, y, 0, dstTexture.w - w, dstTexture.h - h);
			
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// Binding framebuffer 0 sends later drawing back to the window, and MODULATE is
			// restored for the draw methods that tint with glColor4f.
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
			gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, 0);
			gl11ep.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE); // reset
		}
	}

	/**
	 * Reports whether GL_OES_framebuffer_object is listed, the extension whose calls
	 * RenderToTexture makes.
	 */
	public boolean checkIfContextSupportsFrameBufferObject(GL10 gl) {
		return checkIfContextSupportsExtension(gl, "GL_OES_framebuffer_object");
	}

	/**
	 * Padding both the list and the name with spaces matches whole names only, so asking for GL_X
	 * does not match GL_X_two.
	 */
	private boolean checkIfContextSupportsExtension(GL10 gl, String extension) {
		String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
		return extensions.indexOf(" " + extension + " ") >= 0;
	}

	/**
	 * glGetError returns one recorded error per call; the first one found is thrown as a
	 * RuntimeException.
	 */
	static void checkGLError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	/**
	 * Both edges are inclusive: x 10 and w 20 accept px from 10 to 30, which is 21 pixels.
	 */
	public boolean PointInRect(int x, int y, int w, int h, int px, int py) {
		return (x <= px && px <= (x + w) && y <= py && py <= (y + h));
	}

	/**
	 * The unsigned shift clears the sign bit, so the value before % is 0 to 2^31 - 1 and the
	 * result is 0 to limit - 1: Rand(6) gives 0 to 5. A limit of 0 throws ArithmeticException.
	 */
	public int Rand(int limit) {
		return (mRand.nextInt() >>> 1) % limit;
	}

	/**
	 * Inclusive at both ends: Rand(3, 8) is Rand(6) + 3, so 3 to 8. fin equal to init - 1 makes
	 * the limit 0 and throws.
	 */
	public int Rand(int init, int fin) {
		return Rand(fin - init + 1) + init;
	}

	private int[] m_nFrameBufferId = new int[1];

	/**
	 * Returns the image width, not the padded texture width, creating the texture on first use,
	 * which needs the GL context; 0 when the asset cannot be loaded.
	 */
	public int GetBitmapWidth(String filename) {
		if (!mTexturePool.containsKey(filename) && createTexture(mGl, filename) == null) return 0;
		GlTexture texture = mTexturePool.get(filename);
		return (int) texture.w;
	}

	/**
	 * Height counterpart of GetBitmapWidth, with the same lazy creation and 0 on failure.
	 */
	public int GetBitmapHeight(String filename) {
		if (!mTexturePool.containsKey(filename) && createTexture(mGl, filename) == null) return 0;
		GlTexture texture = mTexturePool.get(filename);
		return (int) texture.h;
	}

	// -----------------------------
	// font rendering routines
	// -----------------------------

	public GlTexture GetText(String str, int color, int fontsize) {
		// Text textures are stored under str, colour and size joined as decimal text: "Hi" in
		// 0xff000000 at 20 gives "Hi-1677721620". The bold style is not in the key, so a string
		// cached before SetTextStyle changes keeps its old weight.
		if (!mTextPool.containsKey(str + (Integer.toString(color) + (Integer.toString(fontsize))))
				&& createText(mGl, str, color, fontsize) == null)
			return null;
		return mTextPool.get(str + (Integer.toString(color) + (Integer.toString(fontsize))));
	}

	/**
	 * Renders the string once with Paint onto a power-of-two ARGB_4444 bitmap and uploads it. The
	 * box is fontSize + fontSize/3 tall with integer division, so 24 gives 32, and the baseline
	 * sits at y = fontSize, leaving fontSize/3 pixels below it for descenders. A measured width of
	 * 75.3 becomes 76, in a 128-wide bitmap.
	 */
	private GlTexture createText(GL10 gl, String str, int color, int fontsize) {
		String strTemp = str;
		int fontSize = fontsize;
		if (mPaint == null) mPaint = new Paint();
		// style 1 turns on fake bold and any other value turns it off; both branches are needed
		// because mPaint is shared with other paths and keeps its last setting.
		if (style == 1) mPaint.setFakeBoldText(true);
		else mPaint.setFakeBoldText(false);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(fontSize);
		mPaint.setColor(color);
		int textWidth = (int) Math.ceil(mPaint.measureText(strTemp));
		Bitmap bmp = Bitmap
				.createBitmap(getPow2(textWidth), getPow2((fontSize / 3) + fontSize), Config.ARGB_4444);
		Canvas c = new Canvas(bmp);
		c.drawText(strTemp, 0, fontSize, mPaint);
		GlTexture tex = new GlTexture();
		tex.w = textWidth;
		tex.h = (fontSize / 3) + fontSize;
		tex.tex_w = bmp.getWidth();
		tex.tex_h = bmp.getHeight();
		tex.setTexCoord();
		gl.glGenTextures(1, tex.id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.id[0]);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		// Depth testing is turned off and left off, which affects every later draw.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		if (tex != null) mTextPool.put(str + (Integer.toString(color) + (Integer.toString(fontsize))), tex);
		return tex;
	}

	public void SetTextColor(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
	}

	private int red = 0xff;
	private int green = 0xff;
	private int blue = 0xff;
	private int alpha = 0xff;
	private int style = 0;

	/**
	 * Applies only to strings rendered after the call that are not already cached.
	 */
	public void SetTextStyle(int s) {
		style = s;
	}

	/**
	 * Always draws black text. align 0 puts the left edge at x, 1 centres on x using the width
	 * halved and truncated, so width 75 starts at x - 37, and 2 puts the right edge at x; any
	 * other value skips setVertices, leaving the last position in the shared buffer.
	 */
	public void DrawString(String str, int x, int y, int fontsize, int align) {

		GlTexture texture = GetText(str, 0xff000000, fontsize);

		mGl.glPushMatrix();

		mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

		if (align == 0) {

			texture.setVertices(x, y, 0);

		} else if (align == 1) {

			int alignX = (int) (texture.w / 2.0f);
			texture.setVertices(x - alignX, y, 0);

		} else if (align == 2) {

			int alignX = (int) (texture.w);
			texture.setVertices(x - alignX, y, 0);

		}

		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);

		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glDisable(GL10.GL_BLEND);

		mGl.glPopMatrix();
	}

	/**
	 * Same alignment rules as DrawString, also in black.
	 */
	public void drawString(Canvas c, String str, int x, int y, int align, int fontsize) {
		GlTexture texture = GetText(str, 0xff000000, fontsize);
		mGl.glPushMatrix();
		mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
		if (align == 0) {
			texture.setVertices(x, y, 0);
		} else if (align == 1) {
			int alignX = (int) (texture.w / 2.0f);
			texture.setVertices(x - alignX, y, 0);
		} else if (align == 2) {
			int alignX = (int) (texture.w);
			texture.setVertices(x - alignX, y, 0);
		}
		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glDisable(GL10.GL_BLEND);
		mGl.glPopMatrix();
	}

	/**
	 * Returns at once for null or empty text; otherwise draws like DrawString in the given colour.
	 */
	public void drawString(Canvas c, String str, int x, int y, int align, int color, int fontsize) {
		if (str == null || str.equals("")) return;
		GlTexture texture = GetText(str, color, fontsize);
		mGl.glPushMatrix();
		mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
		if (align == 0) {
			texture.setVertices(x, y, 0);
		} else if (align == 1) {
			int alignX = (int) (texture.w / 2.0f);
			texture.setVertices(x - alignX, y, 0);
		} else if (align == 2) {
			int alignX = (int) (texture.w);
			texture.setVertices(x - alignX, y, 0);
		}
		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glDisable(GL10.GL_BLEND);
		mGl.glPopMatrix();
	}

	/**
	 * mAlpha runs 0 to 255 and fades the text through GL_SRC_ALPHA blending; the colour is reset
	 * to opaque white afterwards.
	 */
	public void drawStringAlpha(Canvas c, String str, int x, int y, int align, int color, int mAlpha,
			int fontsize) {
		if (str == null || str.equals("")) return;
		GlTexture texture = GetText(str, color, fontsize);
		mGl.glPushMatrix();
		mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
		if (align == 0) {
			texture.setVertices(x, y, 0);
		} else if (align == 1) {
			int alignX = (int) (texture.w / 2.0f);
			texture.setVertices(x - alignX, y, 0);
		} else if (align == 2) {
			int alignX = (int) (texture.w);
			texture.setVertices(x - alignX, y, 0);
		}
		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
		mGl.glEnable(GL10.GL_BLEND);
		mGl.glColor4f(1.0f, 1.0f, 1.0f, mAlpha / 255f);
		mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glDisable(GL10.GL_BLEND);
		mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		mGl.glPopMatrix();
	}

	/**
	 * Renders and caches the text if needed and returns its measured width, not the padded texture
	 * width; 0 for null or empty text.
	 */
	public int GetTextWidth(String str, int color, int fontsize) {
		if (str == null || str.equals("")) return 0;
		GlTexture texture = GetText(str, color, fontsize);
		return (int) texture.w;
	}

	/**
	 * The float size is truncated, so 12.9 draws and caches as size 12.
	 */
	public void drawString(Canvas c, String str, int x, int y, int align, int color, float fontsize) {
		GlTexture texture = GetText(str, color, (int) fontsize);
		mGl.glPushMatrix();
		mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);
		if (align == 0) {
			texture.setVertices(x, y, 0);
		} else if (align == 1) {
			int alignX = (int) (texture.w / 2.0f);
			texture.setVertices(x - alignX, y, 0);
		} else if (align == 2) {
			int alignX = (int) (texture.w);
			texture.setVertices(x - alignX, y, 0);
		}
		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glDisable(GL10.GL_BLEND);
		mGl.glPopMatrix();
	}

	/**
	 * Splits on '|' and draws each piece on its own line at sy + fontsize, with sy advancing by
	 * fontsize + 2. For "A|B" at y 100 and size 20, A is drawn at 120 and B at 142; a trailing '|'
	 * gives one more, empty line.
	 */
	public void DrawStringSplit(String str, int x, int y, int fontsize, int align) {
		final int gap = 2;
		if (str == null) return;
		int start = 0;
		int end = 0;
		int sy = y;
		do {
			end = str.indexOf('|', start);
			String substr;

			if (end >= 0) {
				substr = str.substring(start, end);
			} else {
				substr = str.substring(start);
			}

			DrawString(substr, x, sy + fontsize, fontsize, align);
			sy += (fontsize + gap);
			if (end >= 0) {
				start = end + 1;
			} else {
				break;
			}
		} while (true);
	}

	/**
	 * Deletes the GL names of all textures in mTexturePool, then empties both pools; text textures
	 * are dropped from mTextPool without a GL delete. Any texture wanted afterwards is made again
	 * on its next request.
	 */
	public void releaseTexture() {
		int nSize = mTexturePool.size();
		Iterator<String> sKey = mTexturePool.keySet().iterator();
		// Walks exactly size() keys with one iterator, so the pool must not change during the
		// loop.
		for (int i = 0; i < nSize; i++) {
			GlTexture texture = mTexturePool.get(sKey.next());
			if (texture != null) mGl.glDeleteTextures(1, texture.id, 0);
		}

		mTextPool.clear();
		mTexturePool.clear();
	}

	// ----------------------------
	// system res and misc routines
	// ----------------------------

	public int getDisplayWidth() {
		// The pixel size read once in the constructor.
		return m_nRealW;
	}

	public int getDisplayHeight() {
		return m_nRealH;
	}

	private Paint mPaint;
	private MediaPlayer mMediaPlayer;
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private BitmapFactory.Options mBitmapOptions;
	private Vibrator mVibrator;

	/**
	 * Static, yet assigned in the constructor, so each new instance replaces the generator shared
	 * by all instances.
	 */
	private static Random mRand;
	/**
	 * Text textures keyed by string, colour and size, as built in GetText.
	 */
	private HashMap<String, GlTexture> mTextPool;
	/**
	 * Textures keyed by asset name, decimal sprite id or Bitmap.toString(), all in one namespace.
	 */
	private HashMap<String, GlTexture> mTexturePool;
	/**
	 * Decoded bitmaps keyed by asset name, filled by CreateImage; releaseTexture does not empty
	 * it.
	 */
	private HashMap<String, Bitmap> mBitmapPool;
	private int m_nRealW;
	private int m_nRealH;

	/**
	 * Name of the track to loop, set by PlayMusic and SetMusic and read by PlayMusic(int); null
	 * means there is nothing to resume.
	 */
	private String m_sLoopSound;
	/**
	 * Stream ID of the looping effect, 0 when none; StopSound clears it.
	 */
	private int m_nStreamId;

	/**
	 * Returns the decoded asset bitmap, decoding it on first request; null when the asset is
	 * missing or does not decode. Nothing here removes entries once added.
	 */
	public Bitmap GetBitmap(String filename) {
		if (!mBitmapPool.containsKey(filename) && CreateImage(filename) == 0) return null;
		return mBitmapPool.get(filename);
	}

	/**
	 * Returns 0 only when the asset cannot be opened. A file that opens but fails to decode still
	 * returns 1 without adding an entry, so GetBitmap's lookup then yields null.
	 */
	private int CreateImage(String filename) {

		AssetManager amgr = mContext.getAssets();
		InputStream is = null;
		int result = 1;

		if (!mBitmapPool.containsKey(filename)) {
			try {
				is = amgr.open(filename);
				BufferedInputStream bis = new BufferedInputStream(is);
				if (bis != null) {
					Bitmap bmp = BitmapFactory.decodeStream(bis, null, mBitmapOptions);
					if (bmp != null) {
						mBitmapPool.put(filename, bmp);
					}
				}
				bis = null;

			} catch (IOException e) {
				e.printStackTrace();
				result = 0;
			}
		}

		amgr = null;
		is = null;

		return result;
	}

	/**
	 * Doubles from 2 before the first test, so the smallest result is 4: 3 and 4 give 4, 64 gives
	 * 64, 100 gives 128, and 0 or below also give 4.
	 */
	private int getPow2(int value) {

		int result = 2;

		do {

			result *= 2;

		} while (result < value);

		return result;
	}

	/**
	 * Draws the w by h area at sx, sy of a given texture at x, y, unscaled. The vertex and
	 * coordinate arrays list corners in the same strip order, so screen y pairs with source row sy
	 * and y + h with sy + h. Uses GL_SRC_ALPHA blending, unlike drawBitmap's GL_ONE.
	 */
	public void drawTexture(GlTexture texture, int x, int y, int sx, int sy, int w, int h) {
		float[] vertices = { x, y + h, x + w, y + h, x, y, x + w, y
		};
		float[] texCoords = { sx / texture.tex_w, (sy + h) / texture.tex_h, // left-bottom
				(sx + w) / texture.tex_w, (sy + h) / texture.tex_h, // right-bottom
				(sx) / texture.tex_w, (sy) / texture.tex_h, // left-top
				(sx + w) / texture.tex_w, (sy) / texture.tex_h, // right-top
		};

		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glScalef(1, 1, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			// As with the other region draws, the texture's shared tex-coord buffer is replaced,
			// while texture.w and texture.h keep the full image size. The full-image coordinates
			// are written back after drawing.
			texture.mByteTextureBuffer = ByteBuffer.allocateDirect(8 * 4);
			texture.mByteTextureBuffer.order(ByteOrder.nativeOrder());
			texture.mFloatTextureBuffer = texture.mByteTextureBuffer.asFloatBuffer();
			texture.mFloatTextureBuffer.put(texCoords);
			texture.mFloatTextureBuffer.position(0);

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);


			// The first rewind makes put write from index 0 of the shared vertex buffer; the
			// second moves the position back to 0 so GL reads the four vertices from the start.
			texture.mFloatVerticeBuffer.rewind();
			texture.mFloatVerticeBuffer.put(vertices);
			texture.mFloatVerticeBuffer.rewind();

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			texture.setTexCoord();
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}
	
	/**
	 * Asset version of the area draw: returns at once when the texture is missing, then pairs
	 * vertex x, y with source sx, sy and draws the area unscaled with GL_ONE blending.
	 */
	public void drawBitmap(Canvas c, String filename, int x, int y, int sx, int sy, int w, int h) {
		GlTexture texture = GetTexture(filename);
		if (texture == null) return;
		float[] vs = { x, y, // left-bottom
				x + w, y, // right-bottom
				x, y + h, // left-top
				x + w, y + h, // right-top
		};

		float[] ts = { sx / texture.tex_w, (sy) / texture.tex_h, // left-bottom
				(sx + w) / texture.tex_w, (sy) / texture.tex_h, // right-bottom
				(sx) / texture.tex_w, (sy + h) / texture.tex_h, // left-top
				(sx + w) / texture.tex_w, (sy + h) / texture.tex_h, // right-top
		};

		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glScalef(1, 1, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			texture.mByteTextureBuffer = ByteBuffer.allocateDirect(8 * 4);
			texture.mByteTextureBuffer.order(ByteOrder.nativeOrder());
			texture.mFloatTextureBuffer = texture.mByteTextureBuffer.asFloatBuffer();
			texture.mFloatTextureBuffer.put(ts);
			texture.mFloatTextureBuffer.position(0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.mFloatVerticeBuffer.rewind();
			texture.mFloatVerticeBuffer.put(vs);
			texture.mFloatVerticeBuffer.rewind();

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			texture.setTexCoord();
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Adds a dimmed copy of an area of the texture onto the screen. With the tint 0.2, 0.2, 0.2,
	 * 0.5 and GL_SRC_ALPHA, GL_ONE blending, each texel adds its colour times 0.2 times half its
	 * alpha: an opaque white texel adds 0.1 to each channel.
	 */
	public void drawBitmapBlendAlpha(Canvas c, String filename, int x, int y, int sx, int sy, int w, int h) {
		GlTexture texture = GetTexture(filename);
		if (texture == null) return;
		float[] vertices = { x, y + h, x + w, y + h, x, y, x + w, y
		};

		float[] texCoords = {
				sx / texture.tex_w, (sy + h) / texture.tex_h, // left-bottom
				(sx + w) / texture.tex_w, (sy + h) / texture.tex_h, // right-bottom
				(sx) / texture.tex_w, (sy) / texture.tex_h, // left-top
				(sx + w) / texture.tex_w, (sy) / texture.tex_h, // right-top
		};

		int flip = 0;

		if (texture != null) {
			mGl.glPushMatrix();

			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 2) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else if (flip == 3) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, -1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			texture.mByteTextureBuffer = ByteBuffer.allocateDirect(8 * 4);
			texture.mByteTextureBuffer.order(ByteOrder.nativeOrder());
			texture.mFloatTextureBuffer = texture.mByteTextureBuffer.asFloatBuffer();
			texture.mFloatTextureBuffer.put(texCoords);
			texture.mFloatTextureBuffer.position(0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			// The texture's stored size stays the full image size for later transforms.

			texture.mFloatVerticeBuffer.rewind();
			texture.mFloatVerticeBuffer.put(vertices);
			texture.mFloatVerticeBuffer.rewind();

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(0.2f, 0.2f, 0.2f, 0.5f);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			texture.setTexCoord();
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Only logs whether the context offers the framebuffer object extension.
	 */
	public void createMap(Bitmap bmp) {

		Log.d("portriss2", "check: " + checkIfContextSupportsFrameBufferObject(mGl));
	}

	public void enableBlur() {
	}

	public void disableBlur() {
	}

	/**
	 * Bitmap version of the area draw, using the texture stored under bmp.toString(), with the
	 * same vertex and coordinate pairing as the asset version.
	 */
	public void drawBitmap(Canvas c, Bitmap bmp, int x, int y, int sx, int sy, int w, int h, int flip) {
		GlTexture texture = GetTexture(bmp);
		float[] vs = { x, y, // left-bottom
				x + w, y, // right-bottom
				x, y + h, // left-top
				x + w, y + h, // right-top
		};

		float[] ts = { sx / texture.tex_w, (sy) / texture.tex_h, // left-bottom
				(sx + w) / texture.tex_w, (sy) / texture.tex_h, // right-bottom
				(sx) / texture.tex_w, (sy + h) / texture.tex_h, // left-top
				(sx + w) / texture.tex_w, (sy + h) / texture.tex_h, // right-top
		};

		if (texture != null) {
			mGl.glPushMatrix();
			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glScalef(1, 1, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			texture.mByteTextureBuffer = ByteBuffer.allocateDirect(8 * 4);
			texture.mByteTextureBuffer.order(ByteOrder.nativeOrder());
			texture.mFloatTextureBuffer = texture.mByteTextureBuffer.asFloatBuffer();
			texture.mFloatTextureBuffer.put(ts);
			texture.mFloatTextureBuffer.position(0);
			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.mFloatVerticeBuffer.rewind();
			texture.mFloatVerticeBuffer.put(vs);
			texture.mFloatVerticeBuffer.rewind();

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			texture.setTexCoord();
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glPopMatrix();
		}
	}

	/**
	 * Only flip 1 mirrors; every other value draws as is. alpha runs 0 to 255.
	 */
	public void drawBitmapAlpha(Canvas c, String filename, int x, int y, int flip, int alpha) {
		SetAlpha(alpha);

		GlTexture texture = GetTexture(filename);

		if (texture != null) {
			mGl.glPushMatrix();

			if (flip == 1) {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(-1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			} else {
				mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
				mGl.glScalef(1, 1, 1);
				mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);
			}

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);
			mGl.glEnable(GL10.GL_BLEND);
			// With the ONE blend factor, the colour channels are scaled by alpha too, so the
			// premultiplied texture fades as a whole, like drawBitmapAlpha without flip does.
			mGl.glColor4f(alpha / 255f, alpha / 255f, alpha / 255f, alpha / 255f);
			mGl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			mGl.glPopMatrix();

			SetAlpha(0xff); // reset
		}
	}

	/**
	 * Fades through GL_SRC_ALPHA blending with an alpha tint: alpha 64 gives 0.25.
	 */
	public void drawBitmapAlpha(Canvas c, String filename, int x, int y, int alpha) {
		SetAlpha(alpha);

		GlTexture texture = GetTexture(filename);
		if (texture != null) {

			mGl.glPushMatrix();

			mGl.glTranslatef(x + (texture.w / 2), y + (texture.h / 2), 0);
			mGl.glScalef(1, 1, 1);
			mGl.glTranslatef(-(x + texture.w / 2), -(y + texture.h / 2), 0);

			mGl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.mFloatTextureBuffer);

			texture.setVertices(x, y, 0);

			mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, texture.mFloatVerticeBuffer);

			mGl.glEnable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, alpha / 255f);
			mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			mGl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id[0]);
			mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			mGl.glDisable(GL10.GL_BLEND);
			mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			mGl.glPopMatrix();

			SetAlpha(0xff); // reset
		}
	}

	/**
	 * Draws an area through the asset drawBitmap, setting the stored alpha field before and
	 * resetting it to 0xff after.
	 */
	public void drawBitmapAlpha(Canvas c, String bmpfile, int x, int y, int sx, int sy, int w, int h,
			int alpha) {

		SetAlpha(alpha);
		drawBitmap(c, bmpfile, x, y, sx, sy, w, h);
		SetAlpha(0xff);
	}

	/**
	 * Looks up a string resource by its field name; returns null when no such field exists,
	 * without logging.
	 */
	public String GetResString(String resname) {
		String s = null;
		int resid;
		try {
			Field f = R.string.class.getField(resname);
			resid = f.getInt(new Integer(0));
		} catch (Exception e) {
			return s;
		}
		s = mContext.getString(resid);
		return s;
	}

	/**
	 * Reads a raw resource, named by its field, into one array sized by available() and filled by
	 * a single read. Any exception, including an unknown name, yields null.
	 */
	public byte[] loadRaw(String filename) {
		byte[] bs;
		try {
			Field f = R.raw.class.getField(filename);
			int resid = f.getInt(new Integer(0));
			InputStream isTemp = mContext.getResources().openRawResource(resid);
			int len = isTemp.available();
			bs = new byte[len];
			isTemp.read(bs, 0, len);
			isTemp.close();
			isTemp = null;
			f = null;
		} catch (Exception e) {
			bs = null;
		}
		return bs;
	}

	/**
	 * Fills the 800 by 480 layout with one colour, each channel 0 to 255: alpha 128 gives about
	 * 0.5 opacity. Texturing is switched off so the flat colour shows and switched on again
	 * afterwards, so it is on after the call whatever it was before.
	 */
	public void drawRect(int r, int g, int b, int alpha) {
		// Three floats per vertex, x, y and z; the strip order (0,480), (0,0), (800,480), (800,0)
		// covers the rectangle with two triangles.
		float[] vertices = { 0, 480, 0, 0, 0, 0, 800, 480, 0, 800, 0, 0 };

		// Twelve floats need 48 bytes and 64 are allocated; native order is what GL expects when
		// it reads the direct buffer.
		ByteBuffer bVerBuffer = ByteBuffer.allocateDirect(64);
		bVerBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer fVerBuffer = bVerBuffer.asFloatBuffer();
		fVerBuffer.rewind();
		fVerBuffer.put(vertices);
		fVerBuffer.rewind();

		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glDisable(GL10.GL_TEXTURE_2D);
		mGl.glVertexPointer(3, GL10.GL_FLOAT, 0, fVerBuffer);
		mGl.glTranslatef(0, 0, 0);
		mGl.glColor4f(r / 255f, g / 255f, b / 255f, alpha / 255f);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glEnable(GL10.GL_TEXTURE_2D);
		mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		mGl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Fills x, y, w, h with a flat colour, each channel 0 to 255. The four corners in strip order
	 * need 8 floats, exactly the 32 bytes allocated.
	 */
	public void drawRectAlpha(int x, int y, int w, int h, int r, int g, int b, int alpha) {

		float[] vertices = { x, y + h, x + w, y + h, x, y, x + w, y };

		ByteBuffer bVerBuffer = ByteBuffer.allocateDirect(32);
		bVerBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer fVerBuffer = bVerBuffer.asFloatBuffer();
		fVerBuffer.rewind();
		fVerBuffer.put(vertices);
		fVerBuffer.rewind();

		mGl.glEnable(GL10.GL_BLEND);
		mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGl.glDisable(GL10.GL_TEXTURE_2D);
		mGl.glVertexPointer(2, GL10.GL_FLOAT, 0, fVerBuffer);
		mGl.glColor4f(r / 255f, g / 255f, b / 255f, alpha / 255f);
		mGl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGl.glEnable(GL10.GL_TEXTURE_2D);
		mGl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		mGl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Stores the 0 to 255 value that the Bitmap texture creation paths pass to the shared Paint.
	 */
	public void SetAlpha(int a) {
		alpha = a;
	}

	/**
	 * Reads four bytes big-endian, most significant first: 00 00 01 02 gives 258. offset + 3 must
	 * lie within the array.
	 */
	public int bytesToInt(byte[] src, int offset) {

		return (src[offset] & 0xFF) << 24 | (src[offset + 1] & 0xFF) << 16 | (src[offset + 2] & 0xFF) << 8
				| (src[offset + 3] & 0xFF);
	}

	/**
	 * Reads two bytes little-endian, the opposite order to bytesToInt: 02 01 gives 0x0102, which
	 * is 258.
	 */
	public short bytesToShort(byte[] src, int offset) {
		return (short) ((src[offset + 1] & 0xFF) << 8 | (src[offset] & 0xFF));
	}

	/**
	 * Maps a rectangle in the 800 by 480 layout to screen pixels and flips y, since glScissor
	 * counts from the bottom-left. On a 1600 by 960 screen, clipRect(100, 50, 200, 100) gives x
	 * 200, y (480 - 50 - 100) * 2 = 660, width 400 and height 200. Integer division truncates, and
	 * clipping stays on until restore().
	 */
	public void clipRect(int x, int y, int width, int height) {

		mGl.glEnable(GL10.GL_SCISSOR_TEST);

		mGl.glScissor(x * m_nRealW / 800, (480 - y - height) * m_nRealH / 480, width * m_nRealW / 800,
				height * m_nRealH / 480);
	}

	public void restore() {
		mGl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	/**
	 * Re-uploads a bitmap under its toString() key, for when its pixels have changed.
	 */
	public void recreateTexture(Bitmap bmp) {
		reCreateTexture(mGl, bmp, bmp.toString());
	}

	/**
	 * Deletes the GL texture stored under bmp.toString() and drops its entry; a null bitmap or a
	 * missing entry does nothing.
	 */
	public void releaseTexture(Bitmap bmp) {
		
		if (bmp != null) {
			
			String sprid = bmp.toString();
			
			GlTexture tex = mTexturePool.get(sprid);
			
			if (tex != null) {
				
				mGl.glDeleteTextures(1, tex.id, 0);
				mTexturePool.remove(sprid);
				
			}
			
		}
		
	}	
	
}
