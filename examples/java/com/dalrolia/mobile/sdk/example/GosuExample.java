package com.dalrolia.mobile.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dalrolia.mobile.sdk.CommonUtilities;
import com.dalrolia.mobile.sdk.DialogLogin.OnLoginListener;
import com.dalrolia.mobile.sdk.DialogLogout.OnLogoutListener;
import com.dalrolia.mobile.sdk.DialogPayment.OnPaymentListener;
import com.dalrolia.mobile.sdk.DialogPaymentOauth.OnPaymentOauthListener;
import com.dalrolia.mobile.sdk.Gosu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Browser;
import stubs.GosuStandIn;

/**
 * A game's use of the Gosu SDK beyond sign-in and top-up: play as guest, link the guest account,
 * pay a game order, recharge, invite and share on Facebook, the UI message broadcast and logout.
 * Each job runs to its listener's answer, which is printed. The SDK's servers are the stand-ins on
 * loopback; where the SDK opens a web page, Browser does the user's part.
 * Run: mvn -q test-compile exec:exec@run -Drun.class=com.dalrolia.mobile.sdk.example.GosuExample
 */
@RunWith(RobolectricTestRunner.class)
public class GosuExample implements OnLoginListener, OnLogoutListener, OnPaymentListener, OnPaymentOauthListener {
	private final List<String> answers = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		GosuStandIn.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Gosu gosu = new Gosu(game);

		gosu.SetPlaynow(this);
		print("SetPlaynow");

		// a guest who pays is offered account linking; the player links to a new AVIO account
		gosu.payment("server1", "order-1", this);
		tap("AVIO");
		Browser.browse(Browser.webView(), "Username", "tankfan", "Password", "secret");
		print("account linking");

		gosu.payment_oauth("oppatank", "service-key", "order-2", "100%20zen", 10000, this);
		Browser.waitFor(() -> Browser.webView() != null);
		Browser.browse(Browser.webView(), "CardSerial", "1234", "CardCode", "5678");
		print("payment_oauth");

		gosu.ChargeOauth(this);
		Browser.browse(Browser.webView(), "CardSerial", "1234", "CardCode", "5678");
		print("ChargeOauth");

		gosu.InviteFacebook();
		System.out.println("InviteFacebook: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		// the device has the Facebook app's share screen
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		share.activityInfo.packageName = "com.facebook.katana";
		share.activityInfo.applicationInfo = new ApplicationInfo();
		share.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), share);
		gosu.shareFacebook("file:///sdcard/oppatank/shot.png");
		Intent sent = shadowOf(game).getNextStartedActivity();
		System.out.println("shareFacebook: " + sent.getComponent().flattenToShortString() + " "
				+ sent.getParcelableExtra(Intent.EXTRA_STREAM));

		game.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("displayMessage: " + intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);
		CommonUtilities.displayMessage(game, "Welcome back, commander");
		shadowOf(Looper.getMainLooper()).idle();

		gosu.logout(this);
		Browser.browse(Browser.webView());
		print("logout");
	}

	private void print(String job) throws Exception {
		Browser.waitFor(() -> !answers.isEmpty());
		System.out.println(job + ": " + answers.remove(0));
	}

	/** The player taps the button with this text in the dialog on top. */
	private void tap(String text) throws Exception {
		Browser.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
				v.performClick();
			}
		}
	}

	public void onLoginSuccessful(String userID, String userName, int enablePayment, String accessToken) {
		answers.add("onLoginSuccessful user " + userName + " (id " + userID + "), enablePayment " + enablePayment);
	}

	public void onLoginFailed() {
		answers.add("onLoginFailed");
	}

	public void onLogoutSuccessful() {
		answers.add("onLogoutSuccessful");
	}

	public void onLogoutFailed() {
		answers.add("onLogoutFailed");
	}

	public void onPaymentSuccessful(String response) {
		answers.add("onPaymentSuccessful \"" + response + "\"");
	}

	public void onPaymentFailed(String response, int code) {
		answers.add("onPaymentFailed \"" + response + "\", code " + code);
	}

	public void onLinkAccountSuccessful(String userId, String userName, String accessToken) {
		answers.add("onLinkAccountSuccessful user " + userName + " (id " + userId + ")");
	}

	public void onLinkAccountFailed(String userId, String userName, String accessToken) {
		answers.add("onLinkAccountFailed user " + userName + " (id " + userId + ")");
	}
}
