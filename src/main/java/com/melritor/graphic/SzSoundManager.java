/*
 * Plays short effects through a SoundPool and background music through a single MediaPlayer, each
 * scaled by its own volume level from 0 to 5. Effects are registered by raw resource name in a map
 * from name to pool sound id, either in bulk by InitSound or the first time PlaySound meets an
 * unknown name. Only one looping effect stream and one music player are tracked at a time, and
 * starting a new one stops the previous one. The name of the looping music is remembered so
 * PlayMusic() with no arguments can restart it. PurgeSound releases and nulls the pool, so effect
 * calls must not reach it afterwards.
 */
package com.melritor.graphic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SzSoundManager {
	
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	/**
	 * Stream id of the current looping effect, 0 when none; only looping plays store it.
	 */
	private int m_nStreamId;
	/**
	 * Name of the last music started with looping, or null if the last track started did not loop.
	 */
	private String m_sLoopFile;
	private int m_nBgmVol;
	private int m_nEffVol;
	/**
	 * Playback gate checked together with the volume levels; both play methods return at once when
	 * it is false.
	 */
	private boolean m_bPlay;
	private Boolean m_bInit;


	public SzSoundManager(Context context){
		mContext = context;
	    mMediaPlayer = null;
	    	// Up to 4 effect streams can sound at once, all on the music stream.
	    	mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	    mSoundPoolMap = new HashMap<String, Integer>();
	    mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    m_nStreamId = 0;
	    m_sLoopFile = null;
	    m_bPlay = true;
	    m_bInit = false;
	    // Both volume levels start at 3 out of 5.
	    m_nBgmVol = 3;
	    m_nEffVol = 3;

	}

	/** 
	 * Populate the SoundPool.
	 * @param filename list of filename(not contain ext).
	 */
	public void InitSound(String[] filename) {
		int nCount;
		
		nCount = filename.length;
		// Loading happens only once per instance, and later calls with other names are ignored; if
		// an exception escapes partway, m_bInit stays false and a retry loads every name again.
		if (m_bInit == false) {
			try {
				for (int i = 0; i < nCount; i++) {
					int nResid = mContext.getResources().getIdentifier(filename[i], "raw", mContext.getPackageName());
					// SoundPool.load works asynchronously, so the returned id becomes playable
					// only once loading has finished.
					int nSoundID = mSoundPool.load(mContext, nResid, 1);
					mSoundPoolMap.put(filename[i], nSoundID);
				}

			    m_bInit = true;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Set the bgm volume range 0 - 5.
	 * @param vol volume
	 */	
	public void SetBgmVolume(int vol) {
		
		// Clamps to 0..5, e.g. 7 becomes 5 and -2 becomes 0.
		if (vol > 5)
			vol = 5;
		else if (vol < 0)
			vol = 0;

		m_nBgmVol = vol;
		
	}
	
	/**
	 * Set the effect volume range 0 - 5.
	 * @param vol volume
	 */	
	public void SetEffVolume(int vol) {
		
		if (vol > 5)
			vol = 5;
		else if (vol < 0)
			vol = 0;
		
		m_nEffVol = vol;
		
	}
	
	/**
	 * Play a sound from sound pool.
	 * @param filename filename
	 */	
	public void PlaySound(String filename) {
		PlaySound(filename, false);
	}

	/**
	 * Play a sound from sound pool.
	 * @param filename filename
	 * @param loop repeat sound
	 */
	public void PlaySound(String filename, Boolean loop) {
		float nStreamVolume;

		if (m_nEffVol == 0 || m_bPlay == false)
        	return;

        // Any looping effect still running is stopped first, even when the new sound plays once.
        if (m_nStreamId != 0) {
        	StopSound();
        }
        
        // Integer math before the float division: with a stream maximum of 15 and level 3, 15*3/5
        // = 9, then 9/15 = 0.6.
        nStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * m_nEffVol / 5;
        nStreamVolume = nStreamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (mSoundPoolMap.containsKey(filename))  {
        	int nSoundID = mSoundPoolMap.get(filename);
            // One-shot plays discard their stream id; looping plays (loop count -1 repeats
            // forever) keep it so StopSound can end them.
            if (!loop)
            	mSoundPool.play(nSoundID, nStreamVolume, nStreamVolume, 1, 0, 1f);
            else
            	m_nStreamId = mSoundPool.play(nSoundID, nStreamVolume, nStreamVolume, 1, -1, 1f);
        }
				
        else {
		    // Not loaded yet: load it into the pool without playing.
		    try {
			    int nResid = mContext.getResources().getIdentifier(filename, "raw", mContext.getPackageName());
			    int nSoundID = mSoundPool.load(mContext, nResid, 1);
			    mSoundPoolMap.put(filename, nSoundID);
		    } catch (Exception e) {
		    }
        }
		
	}
	
	/**
	 * Stop a repeat sound in pool.
	 */	
	public void StopSound() {
        if (m_nStreamId != 0) {
   		  	// Resetting to 0 tells later play calls that no looping stream is left to stop.
   		  	mSoundPool.stop(m_nStreamId);
   		  	m_nStreamId = 0;
        }
	}

	/**
	 * Play a music.
	 * @param filename filename
	 */	
	public void PlayMusic(String filename) {
		PlayMusic(filename, true);
	}
	
	/**
	 * Play a music.
	 * @param filename filename.
	 * @param loop repeat sound.
	 */	
    public void PlayMusic(String filename, Boolean loop) {
		float nStreamVolume;

		if (m_nBgmVol == 0 || m_bPlay == false)
        	return;
		
		// Same scaling as for effects but with the music level, e.g. level 5 gives 1.0.
		nStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * m_nBgmVol / 5;
        nStreamVolume = nStreamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
		// The previous player is stopped and released before a new one is created, so at most one
		// track plays.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
				
		try {
            int resid = mContext.getResources().getIdentifier(filename, "raw", mContext.getPackageName());
            // MediaPlayer.create returns null when the resource cannot be prepared; the following
            // call then throws into the catch, which leaves mMediaPlayer null.
            mMediaPlayer = MediaPlayer.create(mContext, resid);
            mMediaPlayer.setLooping(loop);
            mMediaPlayer.setVolume(nStreamVolume, nStreamVolume);
            mMediaPlayer.start();
           
            // The remembered name changes only after start succeeds, so a failed start keeps the
            // earlier name.
            if (loop) {
            	m_sLoopFile = filename;
            } else {
            	m_sLoopFile = null;
            }
            
        } catch (Exception e) {
        }
	}

    /**
     * Restarts the last looping track, e.g. after StopMusic; it does nothing if the last track
     * played once or none was started, and nothing while the music level is 0.
     */
    public void PlayMusic() {
        if (m_sLoopFile != null) {
        	PlayMusic(m_sLoopFile, true);
        }
    }
	
    /**
	 * Stop a repeat music in pool.
	 */	
    
	public void StopMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
	        mMediaPlayer.reset();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
		}
	}
	
    /**
	 * Stop all sound.
	 */	
    public void PurgeSound() {
    	// Streams are stopped while the pool still exists; after release the pool is null, so this
    	// must be the last effect call on this manager.
    	StopSound();
    	StopMusic();
    	mSoundPool.release();
    	mSoundPool = null;

    }
}
