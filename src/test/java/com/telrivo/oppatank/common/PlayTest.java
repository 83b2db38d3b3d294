package com.telrivo.oppatank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.DeviceRunner;

/** The battle rules, through Play as GotView drives it: a local AI game from the stage screen, a network game from the lobby. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {
	/**
	 * The setup of GotViewTest is reused, so each battle starts from the same runner and screens.
	 */
	GotViewTest g = new GotViewTest();
	DeviceRunner d;
	Play p;
	Tank[] t;

	@Before
	public void start() {
		g.start();
		d = g.d;
		// The seed is set after the start, so it applies to the game each test begins.
		ReflectionHelpers.setStaticField(ResourceManager.class, "mRand", new Random(1));	// one wind, one AI tank
	}

	@After
	public void end() {
		// Waiting for the AI thread keeps it from running into the next test.
		search();
	}

	/** stage 1 against the AI, up to the player's first turn */
	void stage() {
		g.go("STAGE", GotView.STATE_STAGE);
		d.tap(70, 70);	// clear of the pause button, which gets the same touch's release
		begin();
	}

	/** a network game the server started with this side second */
	void network() {
		g.go("RANKING", GotView.STATE_RANKING);
		// The turn is set before doStartPlay, so this side plays second.
		g.v.m_nMyTurn = 1;
		g.v.doStartPlay();
		begin();
	}

	void begin() {
		p = g.v.play;
		t = get("m_tank");
		until(() -> p.getPlayStatus() == 2);
	}

	<T> T get(String name) {
		return ReflectionHelpers.getField(p, name);
	}

	void until(BooleanSupplier c) {
		for (int i = 0; !c.getAsBoolean(); i++) {
			// Gives up after 600 frames.
			assertTrue(i < 600);
			d.frames(1);
		}
	}

	/** the fire button held until the gauge shows power */
	void fire(int power) {
		d.touch(MotionEvent.ACTION_DOWN, 260, 350);
		// The power grows for as long as the button is held.
		until(() -> t[0].m_nAttackPower >= power);
		d.touch(MotionEvent.ACTION_UP, 260, 350);
		d.frames(1);
	}

	/** waits for the AI's shot search, which runs on its own thread */
	void search() {
		// Status 1 means the search is still running; the wait is at most 10 seconds.
		for (int i = 0; p != null && (int) get("m_nAiStatus") == 1 && i < 1000; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Counts the map's non-empty pixels; an explosion that digs the ground lowers the count.
	 */
	int ground() {
		Bitmap map = get("m_bmpMap");
		int[] px = new int[map.getWidth() * map.getHeight()];
		map.getPixels(px, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
		int n = 0;
		for (int c : px) {
			n += c != 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aShotRisesFallsLandsDigsTheGroundAndPassesTheTurn() {
		stage();
		int ground = ground();
		fire(30);
		assertEquals(3, p.getPlayStatus());
		Bomb b = ((Bomb[]) get("m_bomb"))[0];
		// Screen y grows downward, so the smallest y is the top of the arc.
		int x = b.m_nX, y = b.m_nY, top = y;
		for (; b.m_nState == Play.BS_FLY; d.frames(1)) {
			assertTrue(b.m_nX >= x);	// the tank faces right
			x = b.m_nX;
			top = Math.min(top, b.m_nY);
		}
		assertTrue(top < y && b.m_nY > top);
		assertEquals(Play.BS_EXPLODE, b.m_nState);	// it exploded where it landed
		until(() -> !p.isMyTurn());
		assertTrue(ground() < ground);
		assertEquals(1, t[0].m_nTurn);
		// Passing the turn resets the opponent's turn time to TURN_TIME.
		assertEquals(Play.TURN_TIME, t[1].m_nTurnCount);
	}

	@Test
	public void anAimedHitDamagesClearsMinesAndFlamesNearbyAndAKillWinsTheGame() {
		stage();
		int aim = t[0].m_nFindPower;	// the first turn's lock-on
		assertTrue(aim > 0);
		// Positions are fixed point with 10 fraction bits: 102400 >> 10 = 100 pixels.
		int x = t[1].m_nX >> 10, y = t[1].m_nY >> 10;
		p.CreateMine(x + 80, y - 20, 1);	// beyond the mine's own trigger range
		p.CreateFlame(x, y - 20);
		Mine mine = ((Mine[]) get("m_mine"))[0];
		Flame flame = ((Flame[]) get("m_flame"))[0];
		assertEquals(1, mine.m_nState);
		assertEquals(1, flame.m_nState);
		t[1].m_nHp = 30;
		fire(aim);
		until(() -> t[1].m_nDamage > 0);
		assertEquals(30 - t[1].m_nDamage, t[1].m_nHp);
		assertEquals(0, mine.m_nState);
		assertEquals(0, flame.m_nState);
		until(() -> p.getPlayStatus() == 7);
		assertEquals(0, t[1].m_nState);
		assertEquals(Play.GAME_WIN, p.getGameResult());
	}

	@Test
	public void theAiSearchesAShotThenAimsAndFiresItAndTheTurnComesBack() {
		stage();
		fire(10);
		until(() -> !p.isMyTurn());
		search();
		// Status 6 means the search has finished and found a power and an angle.
		assertEquals(6, (int) get("m_nAiStatus"));
		int power = ((Tank) get("m_cptank")).m_nFindPower;
		int angle = get("m_nFindAngle");
		assertTrue(power > 0);
		until(() -> p.getPlayStatus() == 3);
		// The AI fires with exactly the power and angle its search found.
		assertEquals(power, t[1].m_nAttackPower);
		assertEquals(angle, t[1].m_nFireAngle);
		until(p::isMyTurn);
		assertEquals(1, t[1].m_nTurn);
	}

	@Test
	public void anAiTankStandingInFlamesWalksOutOfThem() {
		stage();
		int x = t[1].m_nX;
		p.CreateFlame((x >> 10) - 10, t[1].m_nY >> 10);	// the last flame it stands in is right of it
		fire(10);
		until(() -> !p.isMyTurn());
		// Status 4 means the AI is walking; it starts walking before it searches, and the test
		// waits until it is neither walking nor done searching.
		assertEquals(4, (int) get("m_nAiStatus"));
		until(() -> (int) get("m_nAiStatus") != 4 && (int) get("m_nAiStatus") != 6);
		assertTrue(t[1].m_nX > x);
	}

	@Test
	public void aNetworkGameShowsOnlyTheMinesOfThisSidesTeam() {
		network();
		// This side plays turn 1. The team 0 mine is not drawn, so its frame time stays at its
		// starting 100; the team 1 mine animates.
		p.CreateMine(1000, 100, 0);
		p.CreateMine(1100, 100, 1);
		Mine[] mine = get("m_mine");
		d.frames(2);
		assertEquals(1, mine[0].m_nState);
		assertEquals(100, mine[0].m_nFrameTime);	// not drawn, so not animated
		assertTrue(mine[1].m_nFrameTime < 100);
	}

	@Test
	public void givingUpANetworkGameShowsTheWinCountWithItsInnerZero() {
		network();
		g.v.GetUserMe().m_nWin = 105;
		List<String> drawn = new ArrayList<>();
		GL10 gl = ReflectionHelpers.getField(g.v.rm, "mGl");
		// Records the first vertex of each glVertexPointer call, which gives where each digit is
		// drawn.
		ReflectionHelpers.setField(g.v.rm, "mGl", Proxy.newProxyInstance(gl.getClass().getClassLoader(),
				gl.getClass().getInterfaces(), (o, m, a) -> {
			if (m.getName().equals("glVertexPointer")) {
				drawn.add((int) ((FloatBuffer) a[3]).get(0) + "," + (int) ((FloatBuffer) a[3]).get(1));
			}
			return m.invoke(gl, a);
		}));
		d.tap(20, 20);	// pause
		d.tap(400, 290);	// give up
		assertEquals(7, p.getPlayStatus());
		d.frames(10);
		// 105 is drawn as three digits 37 pixels apart, at 218, 255 and 292, so the inner 0 is
		// drawn too.
		assertTrue(drawn.contains("218,178"));
		assertTrue(drawn.contains("255,178"));
		assertTrue(drawn.contains("292,178"));
	}
}
