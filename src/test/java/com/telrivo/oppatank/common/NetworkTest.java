package com.telrivo.oppatank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.dalrolia.mobile.sdk.GosuSDKUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Browser;
import stubs.DeviceRunner;
import stubs.GameStandIn;
import stubs.GosuStandIn;

/**
 * GotView's network as the screens use it, from the title's login button on, against the game server stand-in
 * (stubs/game.txt) and the Gosu sign-in stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NetworkTest {
	/**
	 * login appends each device here, so until() runs frames on every device. With two devices,
	 * the other side gets frames too and can receive messages.
	 */
	DeviceRunner[] devices = {};

	@Before
	public void servers() throws Exception {
		GosuStandIn.start();
		GameStandIn.start();
	}

	/** frames on every device until done, for at most n */
	void until(BooleanSupplier done, int n) {
		// The loop stops as soon as the condition holds; the assertion after it fails the test if
		// n frames were not enough.
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			for (DeviceRunner d : devices) {
				d.frames(1);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static int field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** a device signs in through Gosu (Duo) as name and comes to the lobby, its popups closed */
	DeviceRunner login(String name) throws Exception {
		DeviceRunner d = new DeviceRunner();
		d.start();
		GosuSDKUtils.saveAccessToken(d.activity, "");	// no sign-in saved on this device
		DeviceRunner[] all = java.util.Arrays.copyOf(devices, devices.length + 1);
		all[devices.length] = d;
		devices = all;
		d.tap(400, 430);	// the notice board closed
		d.tap(400, 410);	// the login button
		// Wait for the sign-in dialog, for up to 2000 frames.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
		d.click("btnDuo");
		until(() -> Browser.webView() != null, 500);
		d.browse("Username", name);
		// Login is done once the lobby shows the weekly ranking popup (6).
		until(() -> d.view.m_nState == GotView.STATE_RANKING && field(d.view.ranking, "m_nRankPopup") == 6, 2000);
		return d;
	}

	void lobby(DeviceRunner d) {
		d.back();	// the review popup
		d.tap(637, 40);	// the weekly ranking closed
		until(() -> field(d.view.ranking, "m_nRankPopup") == 0, 100);
	}

	@Test
	public void loginComesToTheLobbyWithFriendsAndTheWeeklyRanking() throws Exception {
		GotView v = login("minh").view;
		assertEquals("Minh", v.m_sMyGamename);
		assertEquals(6000, v.save.m_nPoint);
		assertEquals(2, v.getNetState());
		// friends by score, me among them, and their pictures
		assertEquals(3, v.m_nAPPFriend);
		// Friends are listed by score, and this device's own user is the second of the three.
		assertEquals("Lan Minh Tuan", v.kakaoGetFriendsKakaoName(0) + " " + v.kakaoGetFriendsKakaoName(1) + " " + v.kakaoGetFriendsKakaoName(2));
		assertEquals(v.m_sMyUserid, v.kakaoGetFriendsUserId(1));
		until(() -> v.m_bBmpImage.get(v.kakaoGetFriendsUserId(2)) != null, 500);
		// the weekly ranking Ranking asked for: my place first, then everyone by wins
		assertEquals(6, v.ranking.m_nRankCount);
		// Entry 0 is this user's own place, and the full ranking starts at entry 1.
		assertEquals("3 Minh", v.ranking.m_sOrder[0] + " " + v.ranking.m_sAlias[0]);
		assertEquals("1 Hoa 61", v.ranking.m_sOrder[1] + " " + v.ranking.m_sAlias[1] + " " + v.ranking.m_sWin[1]);
		assertEquals("Tuan", v.ranking.m_sAlias[4]);
	}

	@Test
	public void aRefusedSignInSaysSoAndShowsTheLoginButtonAgain() {
		DeviceRunner d = new DeviceRunner();
		d.start();
		devices = new DeviceRunner[] { d };
		GosuSDKUtils.saveFlagInstalled(d.activity, true);
		GosuSDKUtils.saveAccessToken(d.activity, "never-issued");
		GosuSDKUtils.saveUserName(d.activity, "someone");
		d.tap(400, 430);
		d.tap(400, 410);
		// A refused token ends in the LOGIN_FAILED toast, and one frame later the title shows the
		// login step again.
		until(() -> GotView.LOGIN_FAILED.equals(ShadowToast.getTextOfLatestToast()), 2000);
		d.frames(1);
		assertEquals(Title.KAKAO_NOTOKEN, d.view.title.getLoadingStep());
	}

	@Test
	public void aHeartReachesAFriendOnce() throws Exception {
		// Lan signs in first, so Lan's device also gets frames while Minh's requests run.
		GotView lan = login("lan").view;
		DeviceRunner d = login("minh");
		GotView v = d.view;
		lobby(d);
		int hearts = lan.save.getHeartNum();
		d.tap(404, 192);	// Lan's heart, first row
		assertEquals(GotView.POPUP_HEART, v.m_nPopup);
		v.nopopup();
		v.setChalSend(0);
		v.SendMsg(GotView.MSG_SEND_HEART);	// what the heart popup's OK sends
		// A sent heart marks the friend as blocked (2) and adds exactly one heart on Lan's side.
		until(() -> v.kakaoGetFriendsMessageBlocked(0) == 2 && lan.save.getHeartNum() == hearts + 1, 1000);
		v.SendMsg(GotView.MSG_SEND_HEART);	// once a day
		// A second heart on the same day is refused with popup 83, and Lan's count is unchanged.
		until(() -> v.m_nPopup == GotView.POPUP_MSG && v.m_nPopupCode == 83, 1000);
		assertEquals(hearts + 1, lan.save.getHeartNum());
	}

	@Test
	public void anInvitationToAnOfflineFriendGoesOutOnceInTenMinutesAndIsKept() throws Exception {
		DeviceRunner d = login("lan");
		GotView v = d.view;
		lobby(d);
		d.tap(350, 115);	// the battle tab: Hoa, me, Minh (offline)
		// The battle tab loads the friend list again before it can be tapped.
		until(() -> v.m_nAPPFriend == 3, 500);
		d.tap(404, 332);
		assertEquals(65, v.m_nPopupCode);
		d.tap(280, 300);	// OK
		until(() -> "Đã gửi lời mời tới Minh".equals(ShadowToast.getTextOfLatestToast()), 1000);
		// A save followed by a load shows the sent table is written and read back with the config.
		v.save.saveConfig();	// the sent table is saved with the settings
		v.save.LoadConfig();
		assertTrue(v.save.m_hSentFriends.containsKey(v.kakaoGetFriendsUserId(2)));
		d.tap(404, 332);
		d.tap(280, 300);	// a second one at once is refused
		// The second invitation is refused at once with a toast, without waiting ten minutes.
		until(() -> ShadowToast.getTextOfLatestToast().startsWith("같은 유저에게"), 100);
	}

	@Test
	public void aMatchWithTheBotPlaysToItsResultEvenAfterTheConnectionDropped() throws Exception {
		DeviceRunner d = login("tuan");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);	// ready: the shop and equipment
		d.tap(550, 430);	// single: the room
		d.tap(400, 120);	// online
		// IsAi 1 and a search state of 2 or more mean the server paired this player with the bot.
		until(() -> v.IsAi() == 1 && field(v.readyRoom, "m_nNetFinding") >= 2, 1000);
		assertEquals("Robo", v.GetUserOp().m_sAlias);
		d.tap(400, 410);	// start
		until(() -> v.m_nState == GotView.STATE_PLAY && v.getNetState() == 4, 1000);
		assertEquals(4, v.save.getHeartNum());

		// Dropping the connection mid-game sets the net state to 0, but the game goes on locally.
		GameStandIn.drop("Tuan");
		until(() -> GotView.DISCONNECTED.equals(ShadowToast.getTextOfLatestToast()), 1000);
		assertEquals(0, v.getNetState());
		Object me = ((Object[]) ReflectionHelpers.getField(v.play, "m_tank"))[v.m_nMyTurn];
		// With 1 HP left, the bot's next hit ends the game; the long limit covers the bot's turns
		// and logging in again.
		ReflectionHelpers.setField(me, "m_nHp", 1);	// the bot's next hit ends it
		until(() -> (Boolean) ReflectionHelpers.getField(v.play, "m_bDrawResult") && v.getNetState() == 2, 20000);
		// The loss and its reward are counted only after the result reached the server.
		assertEquals(10, v.GetUserMe().m_nLose);	// the result went out after logging in again
		assertEquals(15000 + 100, v.save.m_nPoint);
		assertEquals(700 + 15, v.m_nMyExp);
	}

	@Test
	public void anItemUsedAgainstTheBotIsTakenFromItsSlotOnTheServer() throws Exception {
		DeviceRunner d = login("tuan");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);	// the shop: item 2 (300 gold) chosen and bought
		d.tap(169, 128);
		d.tap(169, 128);
		// Item 2 costs 300 gold; its first tap only selects it, and the second buys it.
		until(() -> v.save.m_nItemCount[0] == 1, 1000);
		d.tap(550, 430);	// single: the room; online: the bot; start
		d.tap(400, 120);
		until(() -> v.IsAi() == 1 && field(v.readyRoom, "m_nNetFinding") >= 2, 1000);
		d.tap(400, 410);
		until(() -> v.m_nState == GotView.STATE_PLAY && field(v.play, "m_nPlayStatus") == 2, 1000);
		// Using the item takes it from the slot at once, before the server answers.
		d.tap(569, 448);	// my turn: the item of the first slot used
		assertEquals(0, v.save.m_nItemCount[0]);
		v.setBuyItem(2);
		v.SendMsg(GotView.NET_ROOMBUY);	// bought again: the server's goods have one, not the used one back
		// Two buys at 300 gold from Tuan's 15000 leave 14400. The slot then holds 1, so the server
		// had already taken the used item.
		until(() -> v.save.m_nPoint == 15000 - 600, 1000);
		assertEquals(1, v.save.m_nItemCount[0]);
	}

	@Test
	public void aBossBattleRestartedFromThePauseMenuTakesItsHeartOnTheServer() throws Exception {
		DeviceRunner d = login("hoa");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);
		d.tap(550, 430);
		d.tap(400, 120);	// the boss notice closed
		d.tap(400, 300);	// boss; start
		until(() -> field(v.readyRoom, "m_nNetFinding") >= 2, 1000);
		d.tap(400, 410);
		until(() -> v.m_nState == GotView.STATE_PLAY && field(v.play, "m_nPlayStatus") == 2, 1000);
		// Starting the boss game took one heart.
		assertEquals(3, v.save.getHeartNum());
		d.back();	// pause: restart
		d.tap(400, 246);
		// Restarting from the pause menu sends the game start again (net state 4), which takes
		// another heart.
		until(() -> v.getNetState() == 4 && field(v.play, "m_nPlayStatus") == 2, 1000);
		assertEquals(2, v.save.getHeartNum());
		// The local count is set to 0 so that the 2 can only come from the server.
		v.save.setHeart(0);
		v.SendMsg(GotView.MSG_RECV_HEART);	// the server's hearts
		until(() -> v.save.getHeartNum() == 2, 1000);
	}

	@Test
	public void aDualModeGameAgainstTheBotPlaysFourTanks() throws Exception {
		DeviceRunner d = login("hoa");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);
		d.tap(710, 430);	// dual (Hoa has a sub tank): the room
		d.tap(400, 120);	// the boss notice closed
		d.tap(400, 120);	// online: the bot, with a sub tank
		// In dual mode the search goes one step further (3) to match a sub tank for the bot.
		until(() -> v.IsAi() == 1 && field(v.readyRoom, "m_nNetFinding") >= 3, 1000);
		assertEquals(v.m_nSubTank, v.GetUserOp().m_nSubTank);
		d.tap(400, 410);
		until(() -> v.m_nState == GotView.STATE_PLAY && field(v.play, "m_nPlayStatus") == 2, 1000);
		// Two tanks per side; index 3 is the bot's sub tank, which matches this player's.
		assertEquals(4, field(v.play, "m_nTankNum"));
		Object sub = ((Object[]) ReflectionHelpers.getField(v.play, "m_tank"))[3];
		assertEquals(v.m_nSubTank, field(sub, "m_nType"));
	}

	@Test
	public void aShotIsRelayedBetweenTwoPlayers() throws Exception {
		DeviceRunner b = login("lan"), a = login("minh");
		lobby(b);
		lobby(a);
		a.tap(350, 120);	// the battle tab: friends again, Lan online
		until(() -> a.view.kakaoGetFriendsNetStatus(0) == 1, 1000);
		a.tap(404, 192);	// challenge Lan
		assertEquals(66, a.view.m_nPopupCode);
		a.view.nopopup();
		a.view.SendMsg(GotView.MSG_CHALLENGE);	// what the challenge popup's OK sends
		until(() -> a.view.m_nState == GotView.STATE_PLAY && b.view.m_nState == GotView.STATE_PLAY, 2000);
		assertEquals(0, a.view.IsAi());
		// The server hands out turns 0 and 1, one to each player.
		assertEquals(1, a.view.m_nMyTurn + b.view.m_nMyTurn);

		// s is the side whose turn comes first, and r is the other one.
		DeviceRunner s = a.view.m_nFirstTurn == a.view.m_nMyTurn ? a : b, r = s == a ? b : a;
		Object tank = ((Object[]) ReflectionHelpers.getField(s.view.play, "m_tank"))[s.view.m_nMyTurn];
		// Fire only once the shooter's tank has landed, that is, once its fall speed is 0.
		until(() -> field(s.view.play, "m_nPlayStatus") == 2 && field(tank, "m_nFallSpeed") == 0, 1000);
		s.touch(MotionEvent.ACTION_DOWN, 260, 350);	// fire, held
		s.frames(20);
		// Fire status 1 means the fire button is held and the gauge is charging.
		assertEquals(1, field(s.view.play, "m_nFireStatus"));
		s.touch(MotionEvent.ACTION_UP, 260, 350);
		until(() -> field(r.view.play, "m_nPlayStatus") == 3, 1000);	// the other one sees the shell fly
		until(() -> field(r.view.play, "m_nTurn") == r.view.m_nMyTurn, 2000);	// and then has the turn
	}

	@Test
	public void buyingAndSellingAnItemGoThroughTheServersGoldAndTooLittleIsRefused() throws Exception {
		DeviceRunner d = login("khang");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);	// the shop and equipment
		d.tap(70, 220);	// item 5 (900 gold) chosen
		d.tap(70, 220);	// and bought
		// 1000 gold less the 900 leaves 100.
		until(() -> v.save.m_nPoint == 100, 1000);
		assertEquals(5, v.save.m_nSlot[0]);
		assertEquals(1, v.save.m_nItemCount[0]);

		// With 100 gold the screen refuses by itself with popup 50; nothing is sent.
		d.tap(70, 220);	// again: not enough gold, the screen says so itself
		assertEquals(50, v.m_nPopupCode);
		v.nopopup();
		// The server refuses with popup 50 even though the local gold is raised. Its reply puts
		// the gold back to 100.
		v.save.m_nPoint = 5000;	// gold the server does not have
		d.tap(70, 220);
		until(() -> v.m_nPopupCode == 50, 1000);
		assertEquals(100, v.save.m_nPoint);
		assertEquals(1, v.save.m_nItemCount[0]);

		v.nopopup();
		d.tap(500, 320);	// sold back (popup 20): OK
		assertEquals(20, v.m_nPopupCode);
		d.tap(280, 300);
		// Selling gives back half the price: 900 / 2 = 450.
		assertEquals(100 + 450, v.save.m_nPoint);
		v.save.m_nPoint = 5000;
		d.tap(70, 220);	// the server's refusal carries its goods: the sale is there too
		until(() -> v.m_nPopup == GotView.POPUP_MSG, 1000);
		// The refusal's goods put the gold back to the server's 550, with the slot already emptied
		// by the sale.
		assertEquals(550, v.save.m_nPoint);
		assertEquals(0, v.save.m_nSlot[0]);
	}

	@Test
	public void aGiftWaitingAtLoginIsTakenFromTheMailboxOnce() throws Exception {
		DeviceRunner d = login("khang");
		GotView v = d.view;
		lobby(d);
		d.tap(590, 40);	// the mailbox
		assertEquals(1, v.m_vGift.size());
		// The gold is set to 0 so that the 1000 can only come from the server's reply.
		v.save.m_nPoint = 0;	// the server's goods come back with it
		d.tap(575, 150);	// take it
		until(() -> v.save.m_nPoint == 1000, 1000);
		assertEquals(1, v.save.m_nSlot[0]);
		assertEquals(3, v.save.m_nItemCount[0]);
		// The same user signing in on a fresh device gets the mailbox from the server: the gift is
		// gone and the item is kept.
		GotView w = login("khang").view;	// the next login: the item kept, no gift
		assertTrue(w.m_vGift.isEmpty());
		assertEquals(3, w.save.m_nItemCount[0]);
	}

	@Test
	public void aDroppedConnectionIsToldInTheRoomAndTheNextRequestConnectsAgain() throws Exception {
		DeviceRunner d = login("tuan");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);
		d.tap(550, 430);
		d.tap(400, 120);	// online: waiting in the room
		GameStandIn.drop("Tuan");
		// A drop while searching stops the search (0) and shows DISCONNECTED.
		until(() -> v.getNetState() == 0 && field(v.readyRoom, "m_nNetFinding") == 0, 1000);
		assertEquals(GotView.DISCONNECTED, ShadowToast.getTextOfLatestToast());
		// The next request finds no connection, says so, and connects again (net state 2).
		d.tap(400, 120);	// online again: not connected, so it connects
		assertEquals(GotView.NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		until(() -> v.getNetState() == 2, 1000);
	}

	@Test
	public void aStoryEpisodeCostsAHeart() throws Exception {
		DeviceRunner d = login("hoa");
		GotView v = d.view;
		lobby(d);
		d.tap(600, 430);
		d.tap(550, 430);
		d.tap(400, 120);	// the boss notice (Hoa's level opens boss games) closed
		d.tap(400, 210);	// story: its three guide pages
		for (int i = 0; i < 3; i++) {
			d.tap(400, 240);
		}
		until(() -> v.m_nState == GotView.STATE_STORY, 100);
		d.tap(400, 430);	// the item slide (no items yet) closed
		until(() -> field(v.storyMode, "m_nItemSlide") == 0, 100);
		d.tap(400, 430);	// start the episode
		until(() -> v.m_nState == GotView.STATE_PLAY, 1000);
		assertEquals(3, v.save.getHeartNum());
		// Episodes are counted from zero here, so 21 is episode 22.
		assertEquals(21, field(v.play, "m_nStory"));	// Hoa's episode 22
	}
}
