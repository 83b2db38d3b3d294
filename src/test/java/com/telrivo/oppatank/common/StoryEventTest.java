package com.telrivo.oppatank.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.DeviceRunner;

/** Story episodes: their events, script steps and dialog lines as Play's event code loads them from GotView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoryEventTest {
	DeviceRunner d = new DeviceRunner();
	GotView v;

	@Before
	public void start() {
		d.start();
		v = d.view;
		d.tap(400, 430);	// the notice board
	}

	/** StoryMode's start (the server's go-ahead is not modelled): the episode's map scrolls in */
	void episode(int story) {
		v.setGameMode(3);
		if (story < 40) {
			v.storyMode.setStoryStart(story + 1);
		} else {
			v.startStory(0, story);	// the last episode follows episode 39's win
		}
	}

	int status() {
		return ReflectionHelpers.getField(v.play, "m_nPlayStatus");
	}

	void until(int status) {
		// Bounded at 1000 frames, so a status that is never reached fails at the assert below
		// instead of hanging the test.
		for (int i = 0; i < 1000 && status() != status; i++) {
			d.frames(1);
		}
		assertEquals(status, status());
	}

	int event() {
		return ((StoryEvent) ReflectionHelpers.getField(v.play, "mEvent")).m_nEventno;
	}

	String line() {
		String[] lines = ReflectionHelpers.getField(v.play, "m_sDialog");
		// m_nDialogStart indexes the line now shown, so this reads the balloon's current text.
		return lines[(Integer) ReflectionHelpers.getField(v.play, "m_nDialogStart")];
	}

	/** waits out the balloon's input delay and taps it */
	void next() {
		d.frames(16);
		d.tap(400, 300);
		d.frames(1);
	}

	/** the battle ends: the enemies (a win) or the player's tank (a loss) are gone at the turn's end */
	void end(boolean win) {
		Tank[] tanks = ReflectionHelpers.getField(v.play, "m_tank");
		int count = ReflectionHelpers.getField(v.play, "m_nTankNum");
		// A win clears tanks 1 to count-1 and keeps index 0, the player's. A loss clears index 0
		// alone.
		for (int i = win ? 1 : 0; i < (win ? count : 1); i++) {
			tanks[i].m_nState = 0;
			tanks[i].m_nHp = 0;
		}
		// Comes after the clearing, so that the turn's end sees the tanks gone.
		ReflectionHelpers.callInstanceMethod(v.play, "TurnOver", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
	}

	@Test
	public void anEpisodeOpensWithItsDialogAndStepsThroughToTheBattle() {
		episode(0);
		until(1);
		assertEquals(110, event());
		assertEquals("Trooper, line 0", line());
		next();
		assertEquals(1, status());
		assertEquals("Player, line 1", line());
		next();
		assertEquals(2, status());
	}

	@Test
	public void aWinAndALossReachTheirEventsAndThenTheResult() {
		episode(7);
		until(1);
		assertEquals(230, event());
		// The same input delay as next(). The skip tap needs it too.
		d.frames(16);
		d.tap(700, 20);	// skip
		until(2);
		end(true);
		assertEquals(1, status());
		assertEquals(232, event());
		assertEquals("Trooper, line 46", line());
		next();
		// The win event's dialog takes two taps before the status moves on.
		next();
		assertEquals(7, status());

		// Episodes 39 and 40 run on the same view after episode 7's result, with no new start.
		episode(39);
		until(1);
		d.frames(16);
		d.tap(700, 20);
		until(2);
		end(false);
		assertEquals(851, event());
		assertEquals("Trooper, line 236", line());

		episode(40);
		// Episode 40 reaches status 2 with no skip tap, unlike the earlier episodes.
		until(2);
		end(true);
		assertEquals(853, event());
		assertEquals("Trooper, line 240", line());
	}
}
