package com.telrivo.oppatank.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a pushed message (the intent's data, set by C2dmReceiver) while the app is not in front; a tap closes it.
 */
public class showMsg2 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		// The message is the intent's data string; with no data the view shows empty text.
		text.setText(getIntent().getDataString());
		// The whole view is the tap target, so any tap closes the message.
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
	}
}
