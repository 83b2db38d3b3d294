/*
 * Moves page changes of StaticClass.GMActivity onto the main thread. setMessage can be called from
 * any thread; it queues a message whose what is the page and whose arg1 is the action.
 * handleMessage reads StaticClass.GMActivity when the message runs, so that field must be set by
 * then. Each page is shown or hidden through the activity's views and web view setters.
 */
package com.melritor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Opens and closes the pages of StaticClass.GMActivity on the UI thread.
 * setMessage(page, action): page 0 banner, 1 notice, 2 charge, 3 review, 4 agree; action 0 opens, 1 closes.
 */
public class EventHandler extends Handler {

	public EventHandler() {
		super(Looper.getMainLooper());
	}

	public void setMessage(int page, int action) {
		// Packs page into what and action into arg1; arg2 is unused.
		sendMessage(obtainMessage(page, action, 0));
	}

	@Override
	public void handleMessage(Message msg) {
		SzGmActivity act = StaticClass.GMActivity;
		// Only 0 opens; any other action value closes.
		boolean open = msg.arg1 == 0;
		switch (msg.what) {
		case 0:
			if (open) {
				act.BannerImage.setImageBitmap(act.bmpBanner);
				act.BannerView.setVisibility(View.VISIBLE);
			} else {
				act.BannerView.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (open) {
				// the board shows while its page loads and takes the back key
				act.NoticeView.setVisibility(View.VISIBLE);
				act.NoticeView.setFocusableInTouchMode(true);
				act.NoticeView.requestFocus();
			}
			// A null URL is what the activity's setter gets for closing.
			act.webViewNoticeSetVisibility(open ? StaticClass.NOTICE_URL : null);
			break;
		case 2:
			act.webViewCommonSetVisibility(open ? StaticClass.CHARGE_URL : null);
			break;
		case 3:
			act.webViewCommonSetVisibility(open ? StaticClass.REVIEW_URL : null);
			break;
		case 4:
			if (open) {
				// The agree image comes from the activity's stream field; with none, the page
				// opens without a background.
				if (act.is != null) {
					act.CommonView.setBackgroundDrawable(Drawable.createFromStream(act.is, "agree"));
				}
			} else {
				act.CommonView.setBackgroundDrawable(null);
				// Closing the agree page saves StaticClass.chkAgree under "Agree" in the
				// activity's own preferences.
				SharedPreferences.Editor edit = act.getPreferences(Context.MODE_PRIVATE).edit();
				edit.putInt("Agree", StaticClass.chkAgree);
				edit.commit();
			}
			act.webViewCommonSetVisibility(open ? StaticClass.AGREE_URL : null);
			break;
		}
	}
}
