package com.telrivo.oppatank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melritor.common.StaticClass;
import com.telrivo.oppatank.util.CustomProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Browser;
import stubs.DeviceRunner;
import stubs.GosuStandIn;

/** GotView's overlays, opened by the screens' own buttons and answered, as the device runner drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OverlayTest {
	DeviceRunner d = new DeviceRunner();
	GotView v;
	SaveData save;

	@Before
	public void start() {
		d.start();
		v = d.view;
		save = v.save;
		save.m_bRankPopup = false;	// the lobby asks for no weekly ranking by itself
		d.tap(400, 430);	// the notice board closes
	}

	void go(String state) {
		v.nextState(state);
		d.frames(1);
	}

	/** the overlay open, and taking the touches */
	void open(int popup, int code) {
		assertEquals(popup, v.m_nPopup);
		assertEquals(code, v.m_nPopupCode);
		// While an overlay is open, the screen behind it takes no touches.
		assertFalse(v.isBackgroundTouchable());
	}

	@Test
	public void sellingAskesFirstAndOnlyOkSells() {
		go("READYMENU");
		save.m_nSlot[0] = 2;
		save.m_nItemCount[0] = 1;
		save.m_nPoint = 0;
		// Tapping the already selected slot asks before selling.
		d.tap(500, 320);	// the selected slot again: sell it?
		open(GotView.POPUP_MSG, 20);
		d.tap(510, 300);	// Cancel
		assertEquals(0, v.m_nPopup);
		assertEquals(2, save.m_nSlot[0]);
		d.tap(500, 320);
		d.tap(280, 300);	// OK
		assertEquals(0, save.m_nSlot[0]);
		// Item 2 costs 300 gold, so selling it gives 150.
		assertEquals(150, save.m_nPoint);	// half its price
		assertEquals(GotView.STATE_READYMENU, v.m_nState);
	}

	@Test
	public void theLobbyWelcomesOnceThenAsksForAReview() {
		// A first login shows the welcome popup (7). After a win, the lobby asks for a review (6),
		// and after that it asks no more.
		v.m_bFirstLogin = 1;
		go("RANKING");
		open(GotView.POPUP_MSG, 7);
		d.tap(400, 300);	// its one button
		assertEquals(0, v.m_nPopup);
		v.GetUserMe().m_nWin = 1;
		go("READYMENU");
		go("RANKING");
		open(GotView.POPUP_MSG, 6);
		d.tap(280, 300);	// OK: SzGmActivity's review page
		assertEquals(StaticClass.REVIEW_URL, shadowOf(d.activity.CommonWebView).getLastLoadedUrl());
		go("READYMENU");
		go("RANKING");
		assertEquals(0, v.m_nPopup);
	}

	@Test
	public void theShopOpensOnTheTabsItsCallersNameAndBuyingNeedsTheMoney() {
		go("RANKING");
		d.tap(160, 30);	// gold "+"
		open(GotView.POPUP_SHOP, 0);
		d.tap(614, 85);	// the capsule tab
		// The popup code is the shop's tab: 0 gold, 1 zen, 2 hearts, 3 capsules.
		assertEquals(3, v.m_nPopupCode);
		save.m_nPoint = 500;
		// 500 gold is short of the capsule's 1000, so popup 50 opens instead of a purchase.
		d.tap(595, 170);	// a capsule, 1000 gold
		open(GotView.POPUP_MSG, 50);
		d.tap(400, 300);
		go("READYROOM");
		d.tap(160, 30);	// the heart window's "+"
		open(GotView.POPUP_SHOP, 2);
		d.tap(595, 260);	// 11 hearts for 10 zen
		assertEquals("Không đủ Zen.", ShadowToast.getTextOfLatestToast());
		d.tap(720, 50);	// closed
		assertEquals(0, v.m_nPopup);
		go("READYMENU");
		d.tap(167, 307);	// the SP package: ReadyMenu's own question in GotView's box
		d.tap(280, 380);	// yes, with 500 gold
		open(GotView.POPUP_MSG, 50);
	}

	@Test
	public void zenForMoneyGoesThroughThePaymentSdkAndUnpaidCreditsNothing() throws Exception {
		GosuStandIn.start();
		go("READYMENU");
		d.tap(540, 35);	// zen "+"
		open(GotView.POPUP_SHOP, 1);
		d.tap(595, 170);	// 10 zen
		// The payment page is filled and sent; the payment is not completed, so nothing is
		// credited and zen stays 0.
		Browser.browse(Browser.webView(), "CardSerial", "1111", "CardCode", "2222");
		d.idle();
		assertEquals("Chưa thanh toán: Payment failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, save.m_nZen);
	}

	@Test
	public void theLobbyMenusGiveGiftsKeepSettingsAndAskBeforeLeaving() {
		go("RANKING");
		v.m_vGift.add(new int[] { 0, 2 });
		d.tap(590, 40);	// gifts
		open(GotView.POPUP_MENU, 1);
		d.tap(575, 150);	// take it
		assertEquals(1, save.m_nSlot[0]);
		assertEquals(2, save.m_nItemCount[0]);
		assertTrue(v.m_vGift.isEmpty());
		d.tap(720, 50);
		d.tap(670, 40);	// settings
		open(GotView.POPUP_MENU, 2);
		d.tap(455, 155);	// volume down
		d.tap(550, 225);	// no vibration
		assertFalse(save.m_nVibrate);
		d.tap(720, 50);	// closed; kept across starts: GotViewTest
		d.tap(750, 40);	// leave the game?
		open(GotView.POPUP_MENU, 3);
		d.tap(510, 330);	// Cancel
		assertEquals(0, v.m_nPopup);
		assertFalse(d.activity.isFinishing());
		d.tap(750, 40);
		// Finishing alone does not end the process; it waits until the game's package is in the
		// background, for up to 100 frames.
		d.tap(286, 338);	// OK: the game leaves, and once its process is in the background it ends it
		assertTrue(d.activity.isFinishing());
		ActivityManager am = (ActivityManager) d.activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (int i = 0; i < 100 && shadowOf(am).getBackgroundPackage() == null; i++) {
			d.frames(1);
		}
		assertEquals(d.activity.getPackageName(), shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void selectionScreensEquipWhatTheUserOwns() {
		// Only owned tanks, pets and boss cards appear in the selection lists, so these values
		// decide what the lists offer.
		save.m_nTankLv[3] = 1;
		save.m_nTankLv[5] = 2;
		save.m_nPetCnt[2] = 3;
		save.m_nBossCard[4] = 1;
		go("RANKING");
		d.tap(550, 150);	// main tank: the current one, 3, 5
		open(GotView.POPUP_TANK, 0);
		// (200,180) is the second entry in the list, after the current one or "none".
		d.tap(200, 180);
		assertEquals(3, v.m_nTankNum);
		assertEquals(0, v.m_nPopup);
		d.tap(550, 250);	// sub tank: none, 5
		d.tap(200, 180);
		assertEquals(5, v.m_nSubTank);
		go("READYMENU");
		d.tap(700, 150);	// pet: none, 2
		d.tap(200, 180);
		assertEquals(2, v.m_nPetNum);
		assertEquals(202, save.m_nPetEquip);
		d.tap(700, 250);	// boss card: none, 4
		d.tap(200, 180);
		assertEquals(4, save.m_nBossCardEquip);
		d.tap(700, 250);
		d.tap(100, 180);	// none
		assertEquals(-1, save.m_nBossCardEquip);
		// A new SaveData reads the chosen tank back, so the choice was saved as the default tank.
		assertEquals(3, new SaveData(v, d.activity).m_nDefaultTank);
	}

	@Test
	public void helpNoticeGuideAndConnectingCoverTheScreenUntilDone() throws Exception {
		go("RANKING");
		d.tap(510, 40);	// help
		open(GotView.POPUP_HELP, 0);
		d.tap(400, 240);
		assertEquals(0, v.m_nPopup);
		d.tap(30, 30);	// the notice board
		open(GotView.POPUP_EVENT, 0);
		assertEquals(View.VISIBLE, d.activity.NoticeView.getVisibility());
		d.tap(400, 430);	// its close strip
		assertEquals(0, v.m_nPopup);
		assertEquals(GotView.STATE_RANKING, v.m_nState);
		d.tap(430, 40);	// the weekly ranking: connecting until it comes or fails
		// The weekly ranking is fetched off the frame loop, so this waits in real time, for up to
		// 5 seconds, not in frames.
		for (int i = 0; i < 500 && v.getDrawConn(); i++) {
			Thread.sleep(10);
		}
		assertTrue(v.isBackgroundTouchable());
		save.m_nSlot[0] = 1;	// with an item the room opens without its item slide
		save.m_nItemCount[0] = 1;
		save.m_nStory = 10;
		go("STORY");
		d.tap(400, 430);	// start: from episode 10 a tank at level 5 is needed
		open(GotView.POPUP_STORYPOGIRL, 0);
		d.tap(400, 240);
		assertEquals(0, v.m_nPopup);
	}

	@Test
	public void theTutorialRewardWaitsForItsAnimationThenTheLobbyGoesOn() {
		v.setTutorialStart();
		go("RANKING");
		d.tap(400, 240);	// step 0: the reward
		open(GotView.POPUP_REWARD, 0);
		assertEquals(5000, save.m_nPoint);
		d.tap(400, 370);	// too early
		// The reward popup ignores taps until its animation has had its frames.
		open(GotView.POPUP_REWARD, 0);
		d.frames(10);
		d.tap(400, 370);	// OK
		assertEquals(0, v.m_nPopup);
		assertEquals(2, v.ranking.m_nTutorialStep);
	}

	@Test
	public void aBossRewardIsCreditedAndItsScreenClosesOnceShown() {
		go("STAGE");
		d.tap(440, 40);	// a boss
		int gold = save.m_nPoint, hearts = save.getHeartNum(), dark = save.m_nDark;
		// With every boss dropping its card, exactly one card is gained.
		java.util.Arrays.fill(save.m_nBossCardType, 1);	// the login's cards: every boss drops its card
		v.play.setBossReward();	// the boss beaten
		assertTrue(save.m_nPoint > gold || save.getHeartNum() > hearts || save.m_nZen > 0);
		assertEquals(dark + 1, save.m_nDark);
		assertEquals(1, java.util.Arrays.stream(save.m_nBossCard).sum());
		// The reward screen takes no touches until it has been shown; 40 frames later its OK
		// closes it.
		assertFalse(v.RewardTouchable());
		d.frames(40);
		d.tap(400, 370);	// Play's OK
		assertNotEquals(8, v.play.getPlayStatus());
	}

	@Test
	public void aLevelUpOffersToBoastAndSharesThroughKakaoLink() {
		v.setGameMode(3);
		v.startStory(0, 0);
		d.frames(2);
		d.tap(20, 20);	// pause
		d.tap(400, 343);	// home: the episode ends
		v.play.setResultStart(10, 0, 100, 50, 500, (byte) 2, (byte) 1, 0);	// the server's result: level 2
		v.m_nLv = 2;
		d.frames(80);
		d.tap(400, 410);	// on: the level-up
		assertFalse(v.LvupTouchable());
		d.frames(20);
		d.tap(400, 330);	// boast
		assertTrue(v.play.m_bBoast);
		d.tap(310, 310);	// share
		assertFalse(v.play.m_bBoast);
		// The shared message carries the new level.
		assertTrue(StaticClass.strMsg.contains("2"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("KaKao Talk"));	// not on this device
	}

	@Test
	public void loadingShowsBetweenTheBattleAndTheRoom() {
		go("STAGE");
		d.tap(40, 40);
		d.frames(2);
		d.tap(20, 20);	// pause
		d.tap(400, 295);	// home
		for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() instanceof CustomProgress); i++) {
			d.frames(1);
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CustomProgress && loading.isShowing());
		for (int i = 0; i < 10 && v.m_nState != GotView.STATE_READYROOM; i++) {
			d.frames(1);
		}
		d.frames(1);
		assertFalse(loading.isShowing());
	}
}
