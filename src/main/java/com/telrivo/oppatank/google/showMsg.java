package com.telrivo.oppatank.google;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * showMsg2 over the lock screen: the pushed message that arrived while the device was locked.
 */
public class showMsg extends showMsg2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flags go on before showMsg2 sets its content, so the window opens over the lock
		// screen and turns the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}
}
