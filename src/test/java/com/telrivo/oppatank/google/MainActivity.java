package com.telrivo.oppatank.google;

import android.os.Bundle;

import com.melritor.common.MkListener;
import com.melritor.common.SzGmActivity;

/** Test-only stand-in for the game's main Activity (OppaTankActivity): an SzGmActivity that is its own MkListener. */
public class MainActivity extends SzGmActivity implements MkListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMkListener(this);
	}

	public void onAuthResult(boolean answered, boolean sent) {
	}

	public void onReviewResult() {
	}

	public void onChargeResult() {
	}

	public void onNoticeResult() {
	}

	public void onBannerResult() {
	}
}
