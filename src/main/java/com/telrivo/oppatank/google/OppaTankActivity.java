/*
 * Hosts the game's GotView inside the base activity and forwards the pause, resume, key and notice
 * callbacks to it. super.onCreate has to run before `root` is used. The view is added at index 0
 * of that FrameLayout, so anything else in `root` is drawn above it. Of the listener callbacks,
 * only the notice result does anything.
 */
package com.telrivo.oppatank.google;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melritor.common.MkListener;
import com.melritor.common.SzGmActivity;
import com.telrivo.oppatank.common.GotView;

/**
 * The game's activity: SzGmActivity's full-screen window with its notice/page/banner overlays,
 * and the game's GotView under them.
 */
public class OppaTankActivity extends SzGmActivity implements MkListener
{
	private GotView gotView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display from sleeping while this window is visible, because play can go on
		// without touches.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The hardware volume keys then change the music stream even when no sound is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gotView = new GotView(this);
		root.addView(gotView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Registers this activity so that notice results reach GotView.
		setMkListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		gotView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gotView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// GotView sees each key first, and only keys it does not consume reach the base activity.
		if (gotView.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void onNoticeResult()
	{
		gotView.onNoticeResult();
	}

	public void onAuthResult(boolean answered, boolean serverOk)
	{
	}

	public void onReviewResult()
	{
	}

	public void onChargeResult()
	{
	}

	public void onBannerResult()
	{
	}
}
