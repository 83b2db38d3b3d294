package com.telrivo.oppatank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.DeviceRunner;

/** The program's start and GotView's screen changes and touch routing, driven as the device runner does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GotViewTest {
	DeviceRunner d = new DeviceRunner();
	GotView v;

	@Before
	public void start() {
		d.start();
		v = d.view;
	}

	@Test
	public void titleRunsFramesAndTheNoticeBoardLeadsToTheLoginButton() {
		assertEquals(GotView.STATE_TITLE, v.m_nState);
		assertEquals(Title.NOTICE_LOADING, v.title.getLoadingStep());
		assertEquals(View.VISIBLE, d.activity.NoticeView.getVisibility());
		d.frames(3);
		// The title counts one per frame from zero, so three frames leave it at 3.
		assertEquals(3, (int) ReflectionHelpers.getField(v.title, "m_nTitleFrame"));
		d.tap(400, 430);	// the notice board's close strip
		assertEquals(View.GONE, d.activity.NoticeView.getVisibility());
		assertEquals(Title.KAKAO_NOTOKEN, v.title.getLoadingStep());
	}

	/** the screens below the title need the notice board closed first */
	void go(String state, int expected) {
		if (d.activity.NoticeView.getVisibility() == View.VISIBLE) {
			d.tap(400, 430);
		}
		v.nextState(state);
		// The state set by nextState is checked only after one frame has run.
		d.frames(1);
		assertEquals(expected, v.m_nState);
	}

	@Test
	public void nextStateSwitchesScreensAndCallsTheirInit() {
		go("RANKING", GotView.STATE_RANKING);
		go("READYMENU", GotView.STATE_READYMENU);
		go("STORY", GotView.STATE_STORY);
		// An unknown name leaves the current screen as it was.
		go("NOWHERE", GotView.STATE_STORY);
		go("READYROOM", GotView.STATE_READYROOM);
		// The room starts without a search; QuickBattle sets it to 1, searching.
		assertEquals(0, (int) ReflectionHelpers.getField(v.readyRoom, "m_nNetFinding"));
		v.QuickBattle();	// "play again online": the room, searching at once
		d.frames(1);
		assertEquals(GotView.STATE_READYROOM, v.m_nState);
		assertEquals(1, (int) ReflectionHelpers.getField(v.readyRoom, "m_nNetFinding"));
	}

	@Test
	public void gamesStartFromTheScreensAndLeaveToTheMenus() {
		go("STAGE", GotView.STATE_STAGE);
		d.tap(40, 40);	// stage 1: a local game against the AI
		assertEquals(GotView.STATE_PLAY, v.m_nState);
		assertEquals(1, v.getGameMode());
		d.frames(2);
		// RESTART goes back into play instead of leaving it.
		go("RESTART", GotView.STATE_PLAY);
		go("READYROOM", GotView.STATE_READYROOM);
		go("STAGE", GotView.STATE_STAGE);
		d.tap(440, 40);	// stage 5: a boss
		assertEquals(GotView.STATE_PLAY, v.m_nState);
		assertEquals(2, v.getGameMode());
		assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(v.play, "m_boss"), "m_bMode"));
	}

	/** stage 2 from the stage select screen, lost: its result screen */
	void localGameLost() {
		go("STAGE", GotView.STATE_STAGE);
		d.tap(140, 40);	// stage 2
		d.frames(2);
		((Tank[]) ReflectionHelpers.getField(v.play, "m_tank"))[0].m_nHp = 0;
		ReflectionHelpers.callInstanceMethod(v.play, "TurnOver", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
		d.frames(300);
		assertEquals(7, (int) ReflectionHelpers.getField(v.play, "m_nPlayStatus"));
	}

	/** a local game has no server to send its result to: its result screen comes at once, and home leads to the menu */
	@Test
	public void aLocalGameEndsOnItsResultScreen() {
		localGameLost();
		assertEquals(Play.GAME_LOSE, (int) ReflectionHelpers.getField(v.play, "m_nResult"));
		d.tap(228, 413);	// home
		d.frames(10);
		assertEquals(GotView.STATE_READYMENU, v.m_nState);
	}

	/** restart on a local game's result screen: the same stage again, for one heart */
	@Test
	public void aLocalGameRestartsFromItsResultScreenForAHeart() {
		localGameLost();
		int hearts = v.save.getHeartNum();
		d.tap(400, 413);	// restart
		d.frames(2);
		assertEquals(GotView.STATE_PLAY, v.m_nState);
		assertNotEquals(7, (int) ReflectionHelpers.getField(v.play, "m_nPlayStatus"));
		assertTrue(((Tank[]) ReflectionHelpers.getField(v.play, "m_tank"))[0].m_nHp > 0);
		assertEquals(1, (int) ReflectionHelpers.getField(v.play, "m_nMapno"));
		assertEquals(hearts - 1, v.save.getHeartNum());
	}

	@Test
	public void theTitleEndsInTheTutorialOnTheFirstRunElseInTheLobby() {
		go("TITLE", GotView.STATE_TITLE);
		v.startTutorial();
		assertEquals(GotView.STATE_PLAY, v.m_nState);
		assertTrue(v.isTutorial());
		// Each page is tapped only after 50 frames, so the tap is not dropped while the page is
		// still appearing.
		for (int i = 0; i < 6; i++) {	// the guide's pages, to the barrel's step
			d.frames(50);
			d.tap(400, 240);
		}
		assertEquals(Play.TUTORIAL_ANGLE, (int) ReflectionHelpers.getField(v.play, "m_nPlayStatus"));
		d.frames(50);
		d.drag(400, 200, 400, 100, 10);	// a drag turns the barrel and ends the step
		assertEquals(Play.TUTORIAL_MESSAGE2, (int) ReflectionHelpers.getField(v.play, "m_nPlayStatus"));
		// Once the drag has turned the barrel, the angle is no longer 45.
		assertNotEquals(45, ((Tank[]) ReflectionHelpers.getField(v.play, "m_tank"))[0].m_nFireAngle);
		// With the tutorial marked done, the same call leads to the lobby instead, one frame
		// later.
		v.setTutorialOver();
		v.startTutorial();
		d.frames(1);
		assertEquals(GotView.STATE_RANKING, v.m_nState);
		v.startStory(3, 0);
		assertEquals(GotView.STATE_PLAY, v.m_nState);
	}

	@Test
	public void touchesReachTheScreenOrAnOpenOverlayFirst() {
		v.save.m_bRankPopup = false;	// no weekly ranking over the lobby, should the game server stand-in run
		go("RANKING", GotView.STATE_RANKING);
		d.touch(MotionEvent.ACTION_DOWN, 600, 430);
		d.frames(1);
		// The button shows as pressed from the press until the release: (600,430) lies inside
		// 471..787 by 393..474.
		assertTrue(v.ButtonTouched(471, 393, 316, 81, 600, 430));
		d.touch(MotionEvent.ACTION_UP, 600, 430);
		d.frames(1);
		assertFalse(v.ButtonTouched(471, 393, 316, 81, 600, 430));
		// Leaving for the menu takes one more frame after the release.
		d.frames(1);
		assertEquals(GotView.STATE_READYMENU, v.m_nState);	// Ranking's start button, through its MotionEvent

		go("ITEMSHOP", GotView.STATE_ITEMSHOP);
		v.setMsgPopup(52);
		d.tap(400, 300);	// its OK, taken by the popup, not by the shop
		// The popup takes the tap and closes, and the shop behind it stays open.
		assertEquals(0, v.m_nPopup);
		assertEquals(GotView.STATE_ITEMSHOP, v.m_nState);
		d.tap(400, 240);	// ItemShop: any press leaves for the lobby
		d.frames(1);
		assertEquals(GotView.STATE_RANKING, v.m_nState);
	}

	/** the settings menu keeps volume, vibrate and push, and the next start loads them */
	@Test
	public void savedSettingsSurviveTheNextStart() {
		v.save.m_bRankPopup = false;
		go("RANKING", GotView.STATE_RANKING);
		d.tap(670, 40);	// settings
		d.tap(455, 155);	// volume down
		d.tap(550, 225);	// no vibration
		d.tap(550, 295);	// push on
		d.tap(720, 50);
		// A second runner starts afresh and reads only what the first one saved.
		DeviceRunner next = new DeviceRunner();
		next.start();	// reads the config.sz the settings menu wrote
		SaveData save = next.view.save;
		// One tap on volume down takes both the music and the effects volume to 4.
		assertEquals(4, save.m_nBgmVol);
		assertEquals(4, save.m_nEffVol);
		assertFalse(save.m_nVibrate);
		assertEquals(1, save.m_nPush);
	}
}
