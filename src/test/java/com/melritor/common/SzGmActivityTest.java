package com.melritor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.melritor.graphic.SzUtil;
import com.telrivo.oppatank.google.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PushStandIn;

/** SzGmActivity's pages, store links, KakaoTalk share, rooting check and push opt-in, as the main Activity runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SzGmActivityTest {
	SzGmActivity act;
	final List<String> results = new ArrayList<>();

	@BeforeClass
	public static void server() throws Exception {
		PushStandIn.start();
	}

	@Before
	public void setUp() {
		StaticClass.PUSHID = "";
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		act.setMkListener(new MkListener() {
			public void onAuthResult(boolean answered, boolean sent) {
				results.add("auth " + answered + " " + sent);
			}
			public void onReviewResult() {
				results.add("review");
			}
			public void onChargeResult() {
				results.add("charge");
			}
			public void onNoticeResult() {
				results.add("notice");
			}
			public void onBannerResult() {
				results.add("banner");
			}
		});
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a tap at an 800x480 point (the display is 800x480) */
	void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	String open(WebView page) throws Exception {
		idle();
		return PushStandIn.load(page);
	}

	@Test
	public void noticeClosesByCloseSpotAndBackKey() throws Exception {
		act.Notice();
		assertTrue(open(act.NoticeWebView).contains("notice page"));
		assertEquals(StaticClass.NOTICE_URL, shadowOf(act.NoticeWebView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, act.NoticeView.getVisibility());
		tap(act.NoticeView, 100, 30);
		assertEquals(View.VISIBLE, act.NoticeView.getVisibility());
		tap(act.NoticeView, 400, 430);
		assertEquals(View.GONE, act.NoticeView.getVisibility());

		act.Notice();
		open(act.NoticeWebView);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, act.NoticeView.getVisibility());
		assertFalse(act.isFinishing());
		assertEquals(List.of("notice", "notice"), results);
	}

	AlertDialog agreeDialog() throws Exception {
		act.Agree();
		assertTrue(open(act.CommonWebView).contains("agree page"));
		assertEquals(View.VISIBLE, act.CommonView.getVisibility());
		tap(act.CommonView, 100, 460);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StaticClass.AGREE_TITLE, shadowOf(d).getTitle());
		return d;
	}

	@Test
	public void agreePageDenyApproveAndClose() throws Exception {
		tap(act.CommonView, 600, 30);	// right half, off the bottom buttons
		agreeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, StaticClass.chkAgree);
		assertEquals(View.GONE, act.CommonView.getVisibility());
		agreeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, StaticClass.chkAgree);
		assertEquals(1, act.getPreferences(0).getInt("Agree", 0));
		act.Agree();
		open(act.CommonWebView);
		tap(act.CommonView, 600, 460);
		assertEquals(View.GONE, act.CommonView.getVisibility());
		assertEquals(List.of("auth true false", "auth true false", "auth false false"), results);
	}

	@Test
	public void reviewAndChargePages() throws Exception {
		act.Review();
		assertTrue(open(act.CommonWebView).contains("review page"));
		assertEquals(1, act.getPreferences(0).getInt("Review", 0));
		tap(act.CommonView, 100, 460);
		assertEquals(View.VISIBLE, act.CommonView.getVisibility());
		tap(act.CommonView, 600, 460);
		assertEquals(View.GONE, act.CommonView.getVisibility());
		act.Charge();
		assertTrue(open(act.CommonWebView).contains("charge page"));
		tap(act.CommonView, 400, 460);
		assertEquals(View.GONE, act.CommonView.getVisibility());
		assertEquals(List.of("review", "review", "charge"), results);
	}

	@Test
	public void storeLinksInstalledOrNot() throws Exception {
		act.Notice();
		open(act.NoticeWebView);
		WebView notice = act.NoticeWebView;
		shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "oz:Q00000001");
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals("ozstore.external.linked", i.getAction());
		assertEquals("ozstore://STORE/PID=Q00000001/0", i.getDataString());
		assertEquals(StaticClass.NOTICE_URL, shadowOf(notice).getLastLoadedUrl());

		PackageInfo uplus = new PackageInfo();
		uplus.packageName = "android.lgt.appstore";
		shadowOf(act.getPackageManager()).installPackage(uplus);
		shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "oz:Q00000001");
		i = shadowOf(act).getNextStartedActivity();
		assertEquals("android.lgt.appstore.Store", i.getComponent().getClassName());
		assertEquals("PID=Q00000001", i.getStringExtra("payload"));

		WebView common = act.CommonWebView;
		shadowOf(common).getWebViewClient().shouldOverrideUrlLoading(common, "gm:com.telrivo.oppatank.google");
		assertEquals("market://details?id=com.telrivo.oppatank.google", shadowOf(act).getNextStartedActivity().getDataString());
		shadowOf(common).getWebViewClient().shouldOverrideUrlLoading(common, "tstore:0000000001");
		assertEquals("market://details?id=com.skt.skaf.TSLAUNCHER", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(ShadowToast.showedToast("\ud2f0\uc2a4\ud1a0\uc5b4\ub97c \uc124\uce58\ud574\uc8fc\uc138\uc694."));
		assertNull(shadowOf(common).getLastLoadedUrl());
	}

	@Test
	public void kakaoShareGoesOutOrToasts() throws Exception {
		act.initKakao("com.telrivo.oppatank.google", "OppaTank", "market://details?id=com.telrivo.oppatank.google");
		act.setKakaoMsg("Play OppaTank with me");
		act.sendKakao();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("KaKao Talk"));
		assertNull(shadowOf(act).getNextStartedActivity());

		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.SplashActivity");
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("kakaolink");
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(talk);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(talk, f);
		act.sendKakao();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertTrue(i.getDataString().startsWith("kakaolink://sendurl?url=market%3A%2F%2Fdetails%3Fid%3Dcom.telrivo.oppatank.google&msg=Play+OppaTank+with+me&"));
	}

	@Test
	public void checkRootShowsDialogOnlyWithToolInstalled() {
		act.CheckRoot();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		shadowOf(act.getPackageManager()).installPackage(su);
		act.CheckRoot();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StaticClass.ROOTING_TITLE, shadowOf(d).getTitle());
		assertFalse(shadowOf(d).isCancelable());
	}

	@Test
	public void setPushReachesStandInAndRegistersFirst() throws Exception {
		PushStandIn.setPush.clear();
		act.setPush(1);
		String sent = new String(SzUtil.DecryptTripleDes(android.util.Base64.decode(PushStandIn.setPush.get(0), android.util.Base64.URL_SAFE)), "UTF-8");
		assertEquals("gameid=oppatank&phone=" + StaticClass.sMinno + "&carrier=GM&push=1", sent);
		String id = PushStandIn.register();
		assertEquals(id, StaticClass.PUSHID);
		assertEquals(id, android.preference.PreferenceManager.getDefaultSharedPreferences(act).getString("PUSHID", null));
	}
}
