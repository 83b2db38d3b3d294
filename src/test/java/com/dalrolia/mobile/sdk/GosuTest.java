package com.dalrolia.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrolia.mobile.sdk.DialogLogin.OnLoginListener;
import com.dalrolia.mobile.sdk.DialogLogout.OnLogoutListener;
import com.dalrolia.mobile.sdk.DialogPayment.OnPaymentListener;
import com.dalrolia.mobile.sdk.DialogPaymentOauth.OnPaymentOauthListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Browser;
import stubs.GosuStandIn;

/** The SDK's jobs through Gosu, as the game calls them, against the stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GosuTest {

	/** Every listener of the SDK, writing down what it hears. */
	static class Answers implements OnLoginListener, OnLogoutListener, OnPaymentListener, OnPaymentOauthListener {
		final List<String> got = new ArrayList<>();

		public void onLoginSuccessful(String id, String name, int pay, String token) {
			got.add("login " + name + " " + pay);
		}

		public void onLoginFailed() {
			got.add("login failed");
		}

		public void onLogoutSuccessful() {
			got.add("logout");
		}

		public void onLogoutFailed() {
			got.add("logout failed");
		}

		public void onPaymentSuccessful(String r) {
			got.add("paid " + r);
		}

		public void onPaymentFailed(String r, int code) {
			got.add("unpaid " + r + " " + code);
		}

		public void onLinkAccountSuccessful(String id, String name, String token) {
			got.add("linked " + name);
		}

		public void onLinkAccountFailed(String id, String name, String token) {
			got.add("link failed " + name);
		}
	}

	private Activity activity;
	private Gosu gosu;
	private final Answers a = new Answers();
	/**
	 * This is static so each test that registers a web user gets a name no earlier test in the run
	 * has used.
	 */
	private static int users;

	@Before
	public void setUp() throws Exception {
		GosuStandIn.start();
		// isGuest is static and outlives a test, so each test starts from a named user.
		GosuSDKConstant.isGuest = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		gosu = new Gosu(activity);
	}

	private String answer() throws Exception {
		// This waits for the first recorded callback and removes it, so repeated calls read the
		// answers in the order they came.
		Browser.waitFor(() -> !a.got.isEmpty());
		return a.got.remove(0);
	}

	/** Lets pending replies arrive, then checks that no listener heard more and no dialog opened. */
	private void quiet(int dialogs) throws Exception {
		// About one second (50 x 20 ms) of idling the main looper lets late replies land before
		// checking that nothing more came.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(new ArrayList<String>(), a.got);
		// The shown-dialog count covers the whole test, so callers pass the count taken before the
		// step under test.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@SuppressWarnings("unchecked")
	private <T extends Dialog> T shown(Class<T> type) throws Exception {
		// The latest dialog must be of the asked type and still showing; an older or dismissed one
		// doesn't count.
		Browser.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return (T) ShadowDialog.getLatestDialog();
	}

	private String device() {
		return GosuSDKUtils.getDeviceId(activity);
	}

	/** First run: the install report opens the chooser; Play now signs in this device's guest. */
	private void playNow() throws Exception {
		gosu.login(a);
		shown(DialogMain.class).btnPlaynow.performClick();
		// A guest is reported under this device's id, with pay 1.
		assertEquals("login " + device() + " 1", answer());
	}

	@Test
	public void loginByPlayNow() throws Exception {
		playNow();
		assertTrue(GosuSDKConstant.isGuest);
		assertTrue(GosuSDKUtils.getFlagInstalled(activity));
	}

	@Test
	public void loginByWebLoginThenSilently() throws Exception {
		String name = "webuser" + users++;
		gosu.login(a);
		shown(DialogMain.class).btnRegis.performClick();
		Browser.browse(Browser.webView(), "Username", name, "Password", "pw");
		assertEquals("login " + name + " 1", answer());
		assertFalse(GosuSDKConstant.isGuest);

		// a saved token of a named user: no chooser, the token is refreshed
		gosu.login(a);
		assertEquals("login " + name + " 1", answer());
		// The chooser must not have opened for the silent login.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogMain && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedLogin() throws Exception {
		// a wrong password leaves the sign-in page up and tells the game nothing
		gosu.login(a);
		shown(DialogMain.class).btnLogin.performClick();
		String page = Browser.browse(Browser.webView(), "Username", "nobody", "Password", "x");
		// A refused password keeps the browser on the authorize page.
		assertTrue(page, page.startsWith("https://id.vendor.example/auth/authorize?"));
		assertTrue(a.got.isEmpty());

		// a return code the server no longer knows: the token exchange fails, onLoginFailed
		WebView view = Browser.webView();
		// Starting a load of the redirect address with a code is what sets off the token exchange.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://sdkapp.example/?code=stale", null);
		assertEquals("login failed", answer());

		// a saved token the server refuses: onLoginFailed, and no profile request or logout after it
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A saved token and user name together make login take the silent path.
		GosuSDKUtils.saveAccessToken(activity, "never-issued");
		GosuSDKUtils.saveUserName(activity, "someone");
		gosu.login(a);
		assertEquals("login failed", answer());
		quiet(dialogs);
	}

	@Test
	@Config(qualifiers = "w1440dp-h2560dp")
	public void loginChooserOnLargeScreen() throws Exception {
		// a shorter side above 1200 px takes the largest sizes, not none
		gosu.login(a);
		// Zero would mean no size was chosen for this screen.
		assertTrue(shown(DialogMain.class).btnPlaynow.getLayoutParams().height > 0);
	}

	@Test
	public void logout() throws Exception {
		playNow();
		gosu.logout(a);
		// The token is cleared at once, before the logout page is browsed.
		assertEquals("", GosuSDKUtils.getAccessToken(activity));
		Browser.browse(Browser.webView());
		assertEquals("logout", answer());
		assertFalse(GosuSDKConstant.isLogin);
		// The default is true, so this only passes if false was stored.
		assertFalse(activity.getSharedPreferences("gosu_sdk", Context.MODE_PRIVATE).getBoolean("login", true));
	}

	@Test
	public void cardPaymentRefused() throws Exception {
		// provider 1010: the App360 card form
		GosuSDKConstant.providerid = "1010";
		gosu.payment("s1", a);
		DialogPaymentMwork mwork = shown(DialogPaymentMwork.class);
		mwork.IDCard.setText("1111");
		mwork.CardCode.setText("2222");
		mwork.btnOk.performClick();
		assertEquals("unpaid Payment failed -1", answer());

		// provider 1004: the Appota card form
		GosuSDKConstant.providerid = "1004";
		gosu.payment("s1", a);
		DialogAppotaPayment appota = shown(DialogAppotaPayment.class);
		appota.IDCard.setText("1111");
		appota.CardCode.setText("2222");
		appota.btnOk.performClick();
		assertEquals("unpaid Payment failed! -99", answer());
	}

	@Test
	public void webTopUpRefused() throws Exception {
		// any other provider: the top-up page
		gosu.payment("s1", "order7", a);
		// The first page's title size is kept to compare with the overload's.
		float title = titleSize();
		Browser.browse(Browser.webView(), "CardSerial", "1111", "CardCode", "2222");
		assertEquals("unpaid Payment failed 0", answer());

		// the overload without an order id titles its page the same way
		gosu.payment("s1", a);
		// A delta of 0 asks for the exact same size.
		assertEquals(title, titleSize(), 0);
	}

	private float titleSize() {
		ArrayList<View> found = new ArrayList<>();
		// The title is found by its text anywhere in the web view's window.
		Browser.webView().getRootView().findViewsWithText(found, "Nạp thẻ", View.FIND_VIEWS_WITH_TEXT);
		return ((TextView) found.get(0)).getTextSize();
	}

	@Test
	public void paygateOrderRefused() throws Exception {
		playNow();
		gosu.payment_oauth("svc", "key", "order9", "Gold%20pack", 10000, a);
		// The payment page appears later, so wait for its web view before browsing it.
		Browser.waitFor(() -> Browser.webView() != null);
		Browser.browse(Browser.webView(), "CardSerial", "1111", "CardCode", "2222");
		assertEquals("unpaid Order not paid -1", answer());
	}

	@Test
	public void linkAccount() throws Exception {
		String name = "linked" + users++;
		playNow();
		// a guest's payment goes to account linking
		gosu.payment("s1", "order1", a);
		DialogSyncAccount sync = shown(DialogSyncAccount.class);
		sync.btnAvio.performClick();
		Browser.browse(Browser.webView(), "Username", name, "Password", "pw");
		assertEquals("linked " + name, answer());
		assertFalse(GosuSDKConstant.isGuest);

		// the device has no guest left to link: the link fails and the device plays as a new guest
		sync.btnFacebook.performClick();
		Browser.browse(Browser.webView(), "Username", "fbfriend");
		// A failed link reports this device's id as the name.
		assertEquals("link failed " + device(), answer());
		assertTrue(GosuSDKConstant.isGuest);
	}
}
