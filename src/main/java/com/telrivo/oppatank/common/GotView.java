package com.telrivo.oppatank.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.dalrolia.mobile.sdk.DialogLogin;
import com.dalrolia.mobile.sdk.Gosu;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;

import com.melritor.common.SzGmActivity;
import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;
import com.dalrolia.mobile.sdk.DialogPayment;
import com.melritor.graphic.SzGraphic;
import com.melritor.graphic.SzResourceManager;
import com.telrivo.oppatank.util.CustomProgress;
import com.telrivo.oppatank.util.CustomProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: an OpenGL ES 1.x surface that owns every screen, switches between them, routes
 * touches and keys to the current one (or to an open overlay first) and holds the user's data.
 * Screens draw on an 800x480 layout with a top-left origin. Everything but makeToast, the dialogs
 * and the key/touch intake runs on the GL thread, inside onDrawFrame.
 */
public class GotView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * These numbers index STATE_NAME and the switches in onDrawFrame and doTouch, so a new state
	 * needs its name at the same position.
	 */
	static final int STATE_TITLE = 0, STATE_RANKING = 1, STATE_READYMENU = 2, STATE_READYROOM = 3,
			STATE_STORY = 4, STATE_PLAY = 5, STATE_STAGE = 6, STATE_QUICK = 7, STATE_ITEMSHOP = 8;
	/** the names nextState takes, by state */
	static final String[] STATE_NAME = { "TITLE", "RANKING", "READYMENU", "READYROOM", "STORY", "PLAY", "STAGE", "QUICK", "ITEMSHOP" };

	/** animations advance per frame, so frames are paced at about 30 a second */
	static final int FRAME_TIME = 33;

	static final String NOT_CONNECTED = "Không thể kết nối máy chủ";

	private Context m_Context;
	private Handler m_Handler;

	ResourceManager rm;
	SzSprite mSprite;
	PortrissKUtil util;
	SaveData save;

	Title title;
	Ranking ranking;
	ReadyMenu readyMenu;
	ReadyRoom readyRoom;
	StoryMode storyMode;
	StageSelect stageSelect;
	QuickBattle quickBattle;
	ItemShop itemShop;
	Play play;

	/**
	 * Written only on the GL thread; UI-thread callbacks reach it only inside runnables given to
	 * postFrame.
	 */
	int m_nState = STATE_TITLE;
	/**
	 * Only the last request of a frame survives. changeState applies it at the start of the next
	 * frame, after the current screen has finished its play.
	 */
	private String m_sNextState = null;
	/**
	 * Passed to readyRoom.Init by the next READYROOM switch and reset to 0 by every switch, so a
	 * value set for one room entry never reaches the next.
	 */
	private int m_nRoomInit = 0;
	private long m_lLastTime = 0;
	/** touches (MotionEvent copies) and UI-thread requests (Runnable), replayed in onDrawFrame */
	private ArrayList<Object> m_vEvent = new ArrayList<Object>();

	// touch state, in 800x480 layout points
	public int m_nRealW = 800, m_nRealH = 480;
	public int m_nStartX, m_nStartY;
	public boolean m_bTouchBreak = false;
	private boolean m_bTouchDown = false;

	// lobby game mode: 0 online, 1 stage, 2 boss, 3 story
	private int m_nGameMode = 0;
	private int m_nRestartMap = 0;
	private int m_nBossMap = 0;
	private boolean m_bTutorial = false;
	private boolean m_bOuterState = false;

	// user data
	public int m_nTankNum = 0;
	public int m_nSubTank = -1;
	public int m_nPetNum = -1;
	public boolean m_bDualMode = false;
	public int m_nAiTankNum = 0;
	public int m_nLv = 1;
	public int m_nMyExp = 0;
	public int m_nAPPFriend = 0;
	public String m_sMyUserid = "", m_sMyGamename = "", m_sMyImageUrl = "";
	public int m_bReviewed = 0, m_bFirstLogin = 0;

	// opponent and match, from the game server
	public int m_nIsAi = 0;
	public String m_sOpProfImg = "";
	private UserInfo m_UserMe = new UserInfo(), m_UserOp = new UserInfo();
	UserInfo[] m_Player;
	int m_nStartMap = 0, m_nFirstTurn = 0, m_nMyTurn = 0, m_nRoomType = 0;
	/**
	 * 0 no connection, 1 connecting, 2 logged in, 3 waiting for a match or a story start, 4 in a
	 * game the server started.
	 */
	private int m_nNetState = 0;
	private int m_nBuyItem = 0;
	/**
	 * Synchronized because LoadImage's worker threads put pictures while the GL thread reads them.
	 */
	public Map<String, Bitmap> m_bBmpImage = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	public String WEB_ADDR = System.getProperty("oppatank.server", C.SERVER_ADDR);
	public String WEB_DIR = "/oppatank/";

	/** tank names by tank number (the names Play gives the same tanks) */
	public final String[] TANK_TYPE = { "Apollo", "Medusa", "Mars", "Diana", "Mercury", "Hercules",
			"Vulcan", "Typhon", "Hydra", "Neptune", "Uranus", "Trooper" };
	/** pet index -> pet sprite id (Play.PET_DUCK .. PET_DRAGON) */
	public final int[] PET_NUM = { 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211 };
	/** REQ_EXP[n]: exp from level n to n+1; TOTAL_EXP[n]: exp to reach level n+1 */
	public final int[] REQ_EXP = new int[20];
	/**
	 * Both are filled by the constructor and index 0 stays 0. REQ_EXP[n] = 100n and TOTAL_EXP[n] =
	 * 50n(n+1): TOTAL_EXP[1] = 100, [2] = 300, [3] = 600, [19] = 19000.
	 */
	public final int[] TOTAL_EXP = new int[20];
	/** gold price of the 16 shop cells: items 0-7, capsule, SP package, zen, pet, the x9 bundles */
	public int[] m_nItemPrice = { 200, 300, 400, 300, 900, 900, 800, 300, 0, 10000, 0, 0, 2700, 3600, 2700, 8100 };
	/** slot item -> real item id - 1 (the screens' m_nItemNum) */
	private final int[] ITEM_NUM = { 0, 1, 11, 9, 23, 21, 17, 20 };

	// overlays
	static final int POPUP_MSG = 1, POPUP_SHOP = 2, POPUP_MENU = 3, POPUP_HELP = 4, POPUP_HELPGRADE = 5,
			POPUP_HEART = 6, POPUP_STORYPOGIRL = 7, POPUP_EVENT = 8, POPUP_TANK = 9, POPUP_SUBTANK = 10,
			POPUP_PET = 11, POPUP_CARD = 12;
	int m_nPopup = 0;
	int m_nPopupCode = 0;
	private int m_nChalSend = -1;
	private boolean m_bDrawConn = false;
	boolean m_bLoading = false;
	private int m_nHeartAni = -1;
	private int m_nHeartAniFrame = 0;
	private int[] m_nTankFrame = new int[12];
	private int[] m_nPetFrame = new int[12];

	public GotView(Context context)
	{
		super(context);
		m_Context = context;
		m_Handler = new Handler(Looper.getMainLooper());
		// Starts at 1, so TOTAL_EXP[0] stays 0 and level 1 needs no experience in expToGrade.
		for (int i = 1; i < 20; i++)
		{
			REQ_EXP[i] = i * 100;
			TOTAL_EXP[i] = TOTAL_EXP[i - 1] + REQ_EXP[i];
		}
		// SaveData is built before the tank fields are read from it and before makePlayers copies
		// them into slot 0.
		save = new SaveData(this, context);
		m_nTankNum = save.m_nDefaultTank;
		m_nSubTank = save.m_nSubTank;
		m_Player = makePlayers();

		// Keeps the textures across a pause where the device allows it. When the context is lost
		// anyway, onSurfaceCreated rebuilds everything.
		setPreserveEGLContextOnPause(true);
		setRenderer(this);
	}

	//=====================================================================================
	// renderer
	//=====================================================================================

	/**
	 * Builds everything that holds the GL object. A lost context brings a new call, so all of it is
	 * made anew; the user's data stays.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// rm is null only before the first surface. A later call means the context was lost, and
		// the screens are rebuilt in place.
		boolean bFirst = (rm == null);
		rm = new ResourceManager(gl, m_Context);
		mSprite = new SzSprite(m_Context, gl);
		util = new PortrissKUtil(m_Context);
		title = new Title(this, rm, save);
		ranking = new Ranking(this, rm, save);
		readyMenu = new ReadyMenu(this, rm, save);
		readyRoom = new ReadyRoom(this, rm, save);
		storyMode = new StoryMode(this, rm, save);
		stageSelect = new StageSelect(this, rm);
		quickBattle = new QuickBattle(this, rm);
		itemShop = new ItemShop(this, rm);
		play = new Play(this, rm, save, mSprite, util, gl);
		// Restarts the frame clock so the time spent building resources is not handed to the first
		// frame as passed.
		m_lLastTime = SystemClock.uptimeMillis();

		if (bFirst)
		{
			title.Init(Title.NOTICE_LOADING);
			m_Handler.post(new Runnable() {
				public void run() {
					((SzGmActivity) m_Context).Notice();
				}});
		}
		else if (m_nState == STATE_TITLE)
			title.Init(Title.KAKAO_NOTOKEN);
		else
		{
			loadTankSprite();
			loadPetSprite();
			// changeState refuses STATE_PLAY, so a battle is not rebuilt after a lost context and
			// the lobby is shown instead. The sprites the lobby draws are loaded first.
			nextState(STATE_NAME[m_nState == STATE_PLAY ? STATE_RANKING : m_nState]);
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		m_nRealW = w;
		m_nRealH = h;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top 480 and bottom 0 flip y, so the layout has its origin top-left, the same as
		// doTouch's scaled points.
		gl.glOrthof(0, 800, 480, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE as the source factor expects textures with premultiplied alpha; straight-alpha
		// images would look too bright at their edges.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		// A frame shorter than FRAME_TIME sleeps the rest. A slow frame is not caught up; its
		// longer passed goes to the screen instead, e.g. a 50 ms frame gives passed 50.
		if (now - m_lLastTime < FRAME_TIME)
		{
			SystemClock.sleep(FRAME_TIME - (now - m_lLastTime));
			now = SystemClock.uptimeMillis();
		}
		long passed = now - m_lLastTime;
		m_lLastTime = now;

		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// The state switch runs before network messages and touches, so both reach the new screen
		// after its Init.
		if (m_sNextState != null)
		{
			String sNext = m_sNextState;
			m_sNextState = null;
			changeState(sNext);
		}

		pollNet();
		Object[] events;
		// Copied and cleared under the lock, then run without it. The UI thread never waits on a
		// handler, and a runnable that posts again lands in the next frame.
		synchronized (m_vEvent)
		{
			events = m_vEvent.toArray();
			m_vEvent.clear();
		}
		for (Object e : events)
		{
			if (e instanceof MotionEvent)
			{
				// The copy made by MotionEvent.obtain in onTouchEvent is returned to the pool once
				// handled.
				doTouch((MotionEvent) e);
				((MotionEvent) e).recycle();
			}
			else
				((Runnable) e).run();
		}

		switch (m_nState)
		{
			case STATE_TITLE:		title.play(passed);			break;
			case STATE_RANKING:		ranking.play(passed);		break;
			case STATE_READYMENU:	readyMenu.play(passed);		break;
			case STATE_READYROOM:	readyRoom.play(passed);		break;
			case STATE_STORY:		storyMode.play(passed);		break;
			case STATE_PLAY:		play.play(passed);			break;
			case STATE_STAGE:		stageSelect.play();			break;
			case STATE_QUICK:		quickBattle.play(passed);	break;
			case STATE_ITEMSHOP:	itemShop.play();			break;
		}
		// Drawn after the screen so popups and the connecting spinner lie on top.
		drawOverlay(passed);
	}

	/** runs r on the GL thread at the start of the next frame */
	void postFrame(Runnable r)
	{
		synchronized (m_vEvent)
		{
			m_vEvent.add(r);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (rm != null)
			rm.StopMusic();
		if (m_nState == STATE_PLAY)
			play.setPause();
		save.saveConfig();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (rm != null)
			rm.PlayMusic(save.m_nBgmVol);
	}

	/** the notice board closed: the event popup ends, or the title shows its login button */
	public void onNoticeResult()
	{
		postFrame(new Runnable() {
			public void run() {
				if (m_nPopup == POPUP_EVENT)
					nopopup();
				else
					title.Init(Title.KAKAO_NOTOKEN);
			}});
	}

	//=====================================================================================
	// screens
	//=====================================================================================

	public void nextState(String state)
	{
		m_sNextState = state;
	}

	private void changeState(String state)
	{
		// RESTART replays the current battle without leaving STATE_PLAY or releasing its textures.
		if (state.equals("RESTART"))
		{
			play.restartPlay();
			return;
		}
		int nState = -1;
		for (int i = 0; i < STATE_NAME.length; i++)
			if (STATE_NAME[i].equals(state))
				nState = i;
		// Unknown names are dropped. Battles are entered only by the start methods, which set
		// m_nState themselves.
		if (nState < 0 || nState == STATE_PLAY)
			return;

		// Play's resources go first, then the tank and pet sprites the lobby screens draw through
		// mSprite are loaded again.
		if (m_nState == STATE_PLAY)
		{
			play.ReleaseRes();
			loadTankSprite();
			loadPetSprite();
		}
		// Released before Init so the new screen loads only its own textures.
		rm.releaseTexture();
		m_nState = nState;
		switch (nState)
		{
			case STATE_TITLE:		title.Init(Title.KAKAO_NOTOKEN);	break;
			case STATE_RANKING:		ranking.Init();						break;
			case STATE_READYMENU:	readyMenu.Init();					break;
			case STATE_READYROOM:	readyRoom.Init(m_nRoomInit);		break;
			case STATE_STORY:		storyMode.Init();					break;
			case STATE_QUICK:		quickBattle.Init(0);				break;
		}
		m_nRoomInit = 0;
	}

	/** "play again online" on the result screen: the room, searching at once */
	public void QuickBattle()
	{
		m_nRoomInit = 1;
		nextState("READYROOM");
	}

	public int getGameMode()
	{
		return m_nGameMode;
	}

	public void setGameMode(int mode)
	{
		m_nGameMode = mode;
	}

	/** the local player in slot 0 and four more, two tanks apart on the map */
	UserInfo[] makePlayers()
	{
		UserInfo[] player = new UserInfo[5];
		for (int i = 0; i < 5; i++)
		{
			player[i] = new UserInfo();
			player[i].m_nState = 1;
			// Slots alternate between x 200 and 600: 200, 600, 200, 600, 200.
			player[i].m_nX = 200 + (i % 2) * 400;
			// Every slot starts at the local level; doNetMsg overwrites the others for a server
			// game.
			player[i].m_nGrade = m_nLv;
			player[i].m_nPetNo = -1;
		}
		player[0].m_nUserId = m_UserMe.m_nUserId;
		player[0].m_sAlias = m_sMyGamename;
		player[0].m_nRealTankNo = m_nTankNum;
		player[0].m_nSubTank = m_nSubTank;
		player[0].m_nPetNo = m_nPetNum;
		return player;
	}

	/** a local game against the AI on map (stage) map */
	public void startPlay(int map)
	{
		m_nAiTankNum = rm.Rand(10);
		// The third argument stands where doStartPlay passes IsAi(); a local game always passes 1.
		play.startPlay(makePlayers(), map, 1, 2, 0, 0, 0);
		m_nState = STATE_PLAY;
	}

	public void setBossPlay(int map)
	{
		m_nBossMap = map;
		// Outside stage select the map is only kept, for doStartPlay in game mode 2.
		if (m_nState == STATE_STAGE)
			startPlay(map);
	}

	/** the matched game, with what the server's start message gave */
	public void doStartPlay()
	{
		play.startPlay(m_Player, getGameMode() == 2 ? m_nBossMap : m_nStartMap, IsAi(), 3, m_nFirstTurn, m_nMyTurn, m_nRoomType);
		m_nState = STATE_PLAY;
	}

	public void startStory(int tankno, int mapno)
	{
		UserInfo[] player = makePlayers();
		player[0].m_nRealTankNo = tankno;
		play.startPlay(player, mapno, 1, 3, 0, 0, 0);
		m_nState = STATE_PLAY;
	}

	/** the end of the title: the tutorial battle on the first run, else the lobby */
	public void startTutorial()
	{
		if (save.m_nTutorial == 0)
		{
			m_bTutorial = true;
			play.startTutorial(makePlayers());
			m_nState = STATE_PLAY;
		}
		else
			nextState("RANKING");
	}

	/**
	 * Restart from the pause menu or the next story episode. A story episode or any game the server
	 * started is asked of the game server again (it takes the heart); without a connection Play is let go on.
	 */
	public void RestartGame(int map)
	{
		m_nRestartMap = map;
		// Story episodes and server games go back to the server, which takes the heart in
		// NET_STORY_OK. Any other game takes one here.
		if (getGameMode() == 3 || getNetState() == 4)
		{
			if (getNetState() < 2)
			{
				makeToast(NOT_CONNECTED);
				// Without a connection the restart is dropped and Play is told so, rather than
				// left waiting.
				play.setStateMoveFalse();
			}
			else
				SendMsg(NET_GAME);
			return;
		}
		save.useHeart(true);
		showLoading();
		nextState("RESTART");
	}

	public int getRestartMap()
	{
		return m_nRestartMap;
	}

	/** the opponent left after the start: the AI takes over */
	public void doAi()
	{
		play.doAi();
	}

	public boolean isTutorial()
	{
		return m_bTutorial;
	}

	public void setTutorialStart()
	{
		m_bTutorial = true;
	}

	public void setTutorialOver()
	{
		m_bTutorial = false;
		save.m_nTutorial = 1;
	}

	public void loadTankSprite()
	{
		// Tanks 0-10; tank 11 is not preloaded here.
		for (int i = 0; i <= 10; i++)
			mSprite.LoadSprite(i);
	}

	public void loadPetSprite()
	{
		for (int i = 0; i < PET_NUM.length; i++)
			mSprite.LoadSprite(PET_NUM[i]);
	}

	public void drawTank(int tank, int x, int y, long passed)
	{
		if (mSprite.LoadSprite(tank))
			m_nTankFrame[tank] = mSprite.DrawSprite(null, tank, x, y, 0, 0, m_nTankFrame[tank]);
	}

	public void drawPet(int pet, int x, int y, long passed)
	{
		if (mSprite.LoadSprite(PET_NUM[pet]))
			m_nPetFrame[pet] = mSprite.DrawSprite(null, PET_NUM[pet], x, y, 0, 0, m_nPetFrame[pet]);
	}

	//=====================================================================================
	// touch and keys
	//=====================================================================================

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		synchronized (m_vEvent)
		{
			// The framework reuses the event after this returns, so a copy is queued; onDrawFrame
			// recycles it.
			m_vEvent.add(MotionEvent.obtain(event));
		}
		return true;
	}

	/**
	 * A gesture that starts on an open overlay stays with it (m_bTouchBreak); the others go to the
	 * current screen, scaled to 800x480 or as the MotionEvent, as each screen takes them.
	 */
	private void doTouch(MotionEvent event)
	{
		int action = event.getAction();
		// Scales screen pixels to layout points; a touch at 640,360 on a 1280x720 surface gives
		// 400,240.
		int x = (int) (event.getX() * 800 / m_nRealW);
		int y = (int) (event.getY() * 480 / m_nRealH);
		if (action == MotionEvent.ACTION_DOWN)
		{
			m_nStartX = x;
			m_nStartY = y;
			m_bTouchDown = true;
			// Decided at DOWN and kept for the whole gesture. An overlay opened mid-gesture leaves
			// the rest of it with the screen, and one closed mid-gesture keeps it.
			m_bTouchBreak = !isBackgroundTouchable();
		}
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			m_bTouchDown = false;

		if (m_bTouchBreak)
		{
			popupTouchEvent(action, x, y);
			return;
		}
		switch (m_nState)
		{
			case STATE_TITLE:		title.onTouchEvent(action, x, y);		break;
			case STATE_RANKING:		ranking.onTouchEvent(event);			break;
			case STATE_READYMENU:	readyMenu.onTouchEvent(event);			break;
			case STATE_READYROOM:	readyRoom.onTouchEvent(action, x, y);	break;
			case STATE_STORY:		storyMode.onTouchEvent(action, x, y);	break;
			case STATE_PLAY:		play.onTouchEvent(event);				break;
			case STATE_STAGE:		stageSelect.onTouchEvent(action, x, y);	break;
			case STATE_QUICK:		quickBattle.onTouchEvent(action, x, y);	break;
			case STATE_ITEMSHOP:	itemShop.onTouchEvent(action, x, y);	break;
		}
	}

	public boolean TouchInRect(int x, int y, int w, int h, int px, int py)
	{
		return rm.PointInRect(x, y, w, h, px, py);
	}

	/** for the pressed look: only while the finger is down */
	public boolean ButtonTouched(int x, int y, int w, int h, int px, int py)
	{
		// Callers pass the DOWN point m_nStartX/m_nStartY, so the button lit is the one the
		// gesture started on.
		return m_bTouchDown && rm.PointInRect(x, y, w, h, px, py);
	}

	public boolean isBackgroundTouchable()
	{
		return m_nPopup == 0 && !m_bDrawConn && !m_bLoading;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back runs on the GL thread like touches, since the state it reads and changes is written
		// there.
		postFrame(new Runnable() {
			public void run() {
				backKey();
			}});
		return true;
	}

	/** back: closes an overlay, pauses the battle, goes back a screen, or asks to leave the game */
	private void backKey()
	{
		if (m_nPopup != 0)
			nopopup();
		else if (m_nState == STATE_PLAY)
			play.setPause();
		else if (!isBackgroundTouchable() || isTutorial())
			;
		else if (m_nState == STATE_STORY)
			nextState("READYROOM");
		else if (m_nState != STATE_TITLE && m_nState != STATE_RANKING)
			nextState("RANKING");
		else
			m_Handler.post(new Runnable() {
				public void run() {
					new AlertDialog.Builder(m_Context)
						.setMessage("Thoát trò chơi?")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((SzGmActivity) m_Context).ExitGame(0);
							}})
						.setNegativeButton("Hủy", null)
						.show();
				}});
	}

	//=====================================================================================
	// user data and tables
	//=====================================================================================

	public int expToGrade(int totalExp)
	{
		int grade = 1;
		// Gives the first grade whose total is above totalExp, at most 20. With 299 exp,
		// TOTAL_EXP[1] = 100 ≤ 299 < TOTAL_EXP[2] = 300, so grade 2.
		while (grade < 20 && totalExp >= TOTAL_EXP[grade])
			grade++;
		return grade;
	}

	public int getItemRealNum(int slot)
	{
		return ITEM_NUM[slot];
	}

	public int getRealItemNum(int slot)
	{
		// slot is 1-based here; slot 0 or above 8 throws ArrayIndexOutOfBoundsException.
		return getItemRealNum(slot - 1) + 1;
	}

	public boolean isItemEmpty()
	{
		// Only the four slots readGoods fills are looked at.
		for (int i = 0; i < 4; i++)
			if (save.m_nSlot[i] > 0)
				return false;
		return true;
	}

	public UserInfo GetUserMe()
	{
		return m_UserMe;
	}

	public UserInfo GetUserOp()
	{
		return m_UserOp;
	}

	public int IsAi()
	{
		return m_nIsAi;
	}

	//=====================================================================================
	// overlays: popups, shop, menus, help, selection screens, the guide girl, rewards, level-up,
	// ceremony, boast; drawn over the current screen and, while one is open, taking the touches
	//=====================================================================================

	public void makeToast(final String msg)
	{
		// Posted to the main looper because callers run on the GL thread and on worker threads.
		m_Handler.post(new Runnable() {
			public void run() {
				Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT).show();
			}});
	}

	private void openPopup(int popup, int code)
	{
		m_nPopup = popup;
		m_nPopupCode = code;
	}

	/** a gesture started on an overlay: its buttons act on release; loading and connecting wait */
	private void popupTouchEvent(int action, int x, int y)
	{
		// Overlay buttons act on release only; DOWN and MOVE are swallowed.
		if (action != MotionEvent.ACTION_UP)
			return;
		// Read before the tab row can change m_nPopupCode, so a tap buys from the tab shown when
		// the finger came up.
		int code = m_nPopupCode;
		switch (m_nPopup)
		{
			case POPUP_MSG:
			case POPUP_HEART:
				// With Cancel the OK sits at 180, alone at 293, matching drawMsgPopup.
				if (TouchInRect(isConfirm() ? 180 : 293, 270, 213, 77, x, y))
					msgConfirm();
				else if (isConfirm() && TouchInRect(407, 270, 213, 77, x, y))
					nopopup();
				break;
			case POPUP_SHOP:
				for (int i = 0; i < 4; i++)
					if (TouchInRect(120 + i * 142, 60, 136, 50, x, y))
						m_nPopupCode = i;
				for (int i = 0; i < 3; i++)
					if (TouchInRect(540, 140 + i * 90, 110, 60, x, y))
						shopBuy(code, i);
				if (TouchInRect(690, 20, 71, 67, x, y))
					nopopup();
				break;
			case POPUP_MENU:
				menuTouch(code, x, y);
				break;
			case POPUP_TANK:
			case POPUP_SUBTANK:
			case POPUP_PET:
			case POPUP_CARD:
				int[] list = selectList();
				for (int i = 0; i < list.length; i++)
					if (TouchInRect(60 + (i % 7) * 98, 110 + (i / 7) * 150, 92, 140, x, y))
						select(list[i]);
				if (TouchInRect(690, 20, 71, 67, x, y))
					nopopup();
				break;
			case POPUP_REWARD:
				// The reward popup ignores taps until its animation ends.
				if (RewardTouchable())
					nopopup();
				break;
			// While loading or connecting with no popup open, the gesture is dropped.
			case 0:
				break;
			default:	// help, grade help, the guide girl, the notice board: a tap closes them
				nopopup();
		}
	}

	private void drawOverlay(long passed)
	{
		if (m_nHeartAni >= 0)
		{
			// The heart rises 3 points and loses 12 of alpha a frame for 21 frames, from 255 down
			// to 15.
			rm.drawBitmapAlpha(null, "common/heart.png", 19 + m_nHeartAni * 24, 31 - m_nHeartAniFrame * 3, 255 - m_nHeartAniFrame * 12);
			if (++m_nHeartAniFrame > 20)
				m_nHeartAni = -1;
		}
		switch (m_nPopup)
		{
			case POPUP_MSG:
			case POPUP_HEART:		drawMsgPopup();				break;
			case POPUP_SHOP:		drawShop();					break;
			case POPUP_MENU:		drawMenu();					break;
			case POPUP_HELP:		drawHelp();					break;
			case POPUP_HELPGRADE:	drawHelpGrade();			break;
			case POPUP_STORYPOGIRL:	drawPogirl(passed, true, 0, 2, "Cần có Tank cấp 5", "để chơi tiếp các câu truyện sau.");	break;
			case POPUP_TANK:
			case POPUP_SUBTANK:
			case POPUP_PET:
			case POPUP_CARD:		drawSelect();				break;
		}
		if (m_bDrawConn)
		{
			rm.drawRect(0, 0, 0, 128);
			// Turns 30 degrees a frame, a full turn every 12 frames.
			rm.drawRotate(null, "readyroom/loading.png", 376, 200, (m_nOverlayFrame * 30) % 360);
			rm.drawString(null, "Đang kết nối...", 400, 260, 1, 0xffffffff, 22);
		}
		m_nOverlayFrame++;
	}

	/** the heart at index heartIdx of the heart window flies off as one is used */
	public void setHeartAni(int heartIdx)
	{
		m_nHeartAni = heartIdx;
		m_nHeartAniFrame = 0;
	}

	public boolean isHeartPlay()
	{
		return m_nHeartAni >= 0;
	}

	public void setMsgPopup(int code)
	{
		openPopup(POPUP_MSG, code);
	}

	public void setShopPopup(int tab)
	{
		openPopup(POPUP_SHOP, tab);
	}

	public void setMenuPopup(int n)
	{
		openPopup(POPUP_MENU, n);
	}

	public void setDrawHelp(boolean draw)
	{
		openPopup(draw ? POPUP_HELP : 0, 0);
	}

	public void setDrawHelpGrade()
	{
		openPopup(POPUP_HELPGRADE, 0);
	}

	/** "send a heart to friend i?": OK sends it (SendMsg), Cancel closes */
	public void setHeartPopup(int friendIdx)
	{
		// Kept so msgText names the friend and SendMsg knows whom to send to.
		m_nChalSend = friendIdx;
		openPopup(POPUP_HEART, friendIdx);
	}

	/** the friend popups 65 (invite) and 66 (challenge) and the heart popup are about */
	public void setChalSend(int friendIdx)
	{
		m_nChalSend = friendIdx;
	}

	public void setStoryPogirl()
	{
		openPopup(POPUP_STORYPOGIRL, 0);
	}

	/** the notice board of SzGmActivity; it reports its closing through onNoticeResult */
	public void showEventPopup()
	{
		openPopup(POPUP_EVENT, 0);
		m_Handler.post(new Runnable() {
			public void run() {
				((SzGmActivity) m_Context).Notice();
			}});
	}

	public void goTankSelect()
	{
		openPopup(POPUP_TANK, 0);
	}

	public void goSubtankSelect()
	{
		openPopup(POPUP_SUBTANK, 0);
	}

	public void goPetSelect()
	{
		openPopup(POPUP_PET, 0);
	}

	public void goCardSelect()
	{
		openPopup(POPUP_CARD, 0);
	}

	public void nopopup()
	{
		// the tutorial's reward popup is the lobby tutorial's step 1, which no tap on the lobby ends
		if (m_nPopup == POPUP_REWARD)
			ranking.m_nTutorialStep = 2;
		m_nPopup = 0;
		m_nPopupCode = 0;
	}

	public void setDrawConn(boolean draw)
	{
		m_bDrawConn = draw;
	}

	public boolean getDrawConn()
	{
		return m_bDrawConn;
	}

	public void closeConnForce()
	{
		m_bDrawConn = false;
	}

	/** the loading screen (CustomProgress showing a CustomProgressView) over the whole window */
	public void showLoading()
	{
		m_bLoading = true;
		m_Handler.post(new Runnable() {
			public void run() {
				// m_bLoading was set before posting, so if cancelLoading ran first the flag is
				// already false and no dialog appears. The null check keeps one dialog at most.
				if (m_Progress != null || !m_bLoading)
					return;
				m_Progress = CustomProgress.show(m_Context);
				m_ProgressView = new CustomProgressView(m_Context, 2, 0, new SzGraphic(m_Context), new SzResourceManager(m_Context), rm);
				m_Progress.setContentView(m_ProgressView);
				m_ProgressView.startThread();
			}});
	}

	public void cancelLoading()
	{
		m_bLoading = false;
		m_Handler.post(new Runnable() {
			public void run() {
				// Mirrors showLoading's check: a show still wanted, or none made, leaves the
				// dialog alone.
				if (m_Progress == null || m_bLoading)
					return;
				m_ProgressView.threadStop();
				m_Progress.dismiss();
				m_Progress = null;
			}});
	}

	/** the boast popup of the level-up screen: share through KakaoLink, or close */
	public void JarangTouchEvent(int action, int x, int y)
	{
		if (action != MotionEvent.ACTION_UP)
			return;
		if (TouchInRect(230, 280, 160, 60, x, y))
		{
			// Built on the GL thread so the level is the one shown when the button was hit.
			final String msg = "Mình vừa lên cấp " + m_nLvupLevel + " trong Oppa Tank! Cùng chơi nhé!";
			m_Handler.post(new Runnable() {
				public void run() {
					SzGmActivity act = (SzGmActivity) m_Context;
					act.initKakao(act.getPackageName(), "Oppa Tank", "market://details?id=" + act.getPackageName());
					act.setKakaoMsg(msg);
					act.sendKakao();
				}});
			play.closeJarangPopup();
		}
		else if (TouchInRect(410, 280, 160, 60, x, y))
			play.closeJarangPopup();
	}

	/** the top bar: gold, hearts (0: and the lobby's icons; 1: and zen), with their "+" to the shop */
	public void drawCommonInfoUI(int type, long passed)
	{
		// Types above 1 draw nothing.
		if (type > 1)
			return;
		String time = save.heartTime(passed);
		int hx = (type == 0) ? 199 : 208;
		drawMoney("Vàng", save.m_nPoint, 10, (type == 0) ? 133 : 145);
		rm.drawBitmap(null, "common/heartwin.png", hx, 7, 0);
		// At most five hearts are drawn, whatever the count.
		for (int i = 0; i < Math.min(save.getHeartNum(), 5); i++)
			rm.drawBitmap(null, "common/heart.png", hx + 12 + i * 24, 31, 0);
		rm.drawString(null, time, hx + 34, 8, 1, 0xffffffff, 17);
		drawPlus(hx + 125, (type == 0) ? 5 : 9);
		if (type == 1)
		{
			drawMoney("Zen", save.m_nZen, 415, 513);
			return;
		}
		// weekly ranking, help and the three menus, where Ranking takes them
		String[] icon = { "Xếp hạng", null, "Quà", "Cài đặt", "Thoát" };
		int[] iconX = { 394, 475, 555, 634, 714 };
		for (int i = 0; i < 5; i++)
		{
			int x = iconX[i];
			if (icon[i] == null)
				rm.drawBitmap(null, "common/help.png", x, 10, 0);
			else
			{
				rm.drawRectAlpha(x, 10, 71, 67, 40, 50, 80, 220);
				rm.drawString(null, icon[i], x + 35, 33, 1, 0xffffffff, 14);
			}
			// The pressed look appears only when no overlay takes the touches.
			if (ButtonTouched(x, 10, 71, 67, m_nStartX, m_nStartY) && isBackgroundTouchable())
				rm.drawBitmap(null, "common/config_c.png", x - 13, 0, 0);
		}
	}

	/** the guide girl and her one to three lines, at the bottom (dy moves her up) */
	public void drawPogirl(long passed, boolean dim, int dy, int nLines, String... lines)
	{
		if (dim)
			rm.drawRect(0, 0, 0, 128);
		rm.drawBitmapAlpha(null, "tutorial/tutorial_msgwin.png", 0, 304 + dy, 200);
		rm.drawBitmap(null, "tutorial/pogirl.png", 10, 280 + dy, 0);
		for (int i = 0; i < nLines && i < lines.length; i++)
			rm.drawString(null, lines[i], 150, 330 + dy + i * 36, 0, 0xffffffff, 22);
	}

	/** the guide girl beside a box in the middle of the screen */
	public void drawPogirlPopup(long passed, boolean dim, int nLines, String... lines)
	{
		if (dim)
			rm.drawRect(0, 0, 0, 128);
		drawBox(150, 130, 500, 180);
		rm.drawBitmap(null, "tutorial/pogirl.png", 40, 120, 0);
		for (int i = 0; i < nLines && i < lines.length; i++)
			rm.drawString(null, lines[i], 420, 165 + i * 40, 1, 0xffffffff, 22);
	}

	/** ReadyMenu's "buy the SP package?" box; ReadyMenu takes its two buttons */
	public void drawSpBuyPopup()
	{
		rm.drawRect(0, 0, 0, 128);
		drawBox(160, 110, 480, 350);
		rm.drawString(null, "Mua gói SP", 400, 160, 1, 0xffffffff, 26);
		rm.drawString(null, "với giá " + m_nItemPrice[9] + " vàng?", 400, 210, 1, 0xffffffff, 22);
		drawOk(181, 343);
		drawButton(405, 343, 213, 77, "Hủy");
	}

	/**
	 * The reward popup. Type 0 is the tutorial's 5000 gold (Ranking credits it); type 1 the boss
	 * reward: count pairs (kind, param), kind 0-2 gold, hearts or zen by tier param, 3 the boss card
	 * no. param, 4 a dark stone. They are credited here and told to the game server.
	 */
	public void initRewardAni(int type, int count, int... data)
	{
		m_nRewardType = type;
		m_nRewardFrame = 0;
		m_sReward = new String[count];
		for (int i = 0; i < count; i++)
		{
			int kind = data[i * 2], param = data[i * 2 + 1];
			// Kinds 0-2 read REWARD_AMOUNT at kind*3+tier; kind 1 tier 2 is index 5, giving 5
			// hearts. param must then be 0-2. Kinds 3 and 4 count 1.
			int amount = (kind < 3) ? REWARD_AMOUNT[kind * 3 + param] : 1;
			if (kind == 0)
				save.m_nPoint += amount;
			else if (kind == 1)
				save.addHeart(amount);
			else if (kind == 2)
				save.m_nZen += amount;
			else if (kind == 3)
				save.setBossCard(param);
			else if (kind == 4)
				save.m_nDark += amount;
			m_sReward[i] = "+" + amount + " " + REWARD_NAME[kind];
			// For a boss card the server gets the card number, for the rest the amount.
			if (type == 1)
				sendPacket(NET_REWARD, kind, kind == 3 ? param : amount);
		}
		// Only the tutorial's reward opens a popup here; type 1 is drawn through drawRewardAni
		// without one.
		if (type == 0)
			openPopup(POPUP_REWARD, 0);
	}

	public void drawRewardAni(long passed)
	{
		if (m_nRewardType == 0)
		{
			rm.drawRect(0, 0, 0, 190);
			rm.drawBitmap(null, "popup/reward.png", 140, 43, 0);
			rm.drawString(null, "+5000 Vàng", 400, 250, 1, 0xffffffff, 30);
		}
		else
		{
			play.drawBossReward();
			// One line shows every 8 frames.
			for (int i = 0; i < m_sReward.length && i * 8 <= m_nRewardFrame; i++)
				rm.drawString(null, m_sReward[i], 400, 150 + i * 50, 1, 0xffffffff, 28);
		}
		if (RewardTouchable())
			drawOk(294, 334);
		m_nRewardFrame++;
	}

	public boolean RewardTouchable()
	{
		// Touchable 8 frames after the last line; with 3 lines that is from frame 33.
		return m_nRewardFrame > m_sReward.length * 8 + 8;
	}

	public void setLvup(int level, boolean show)
	{
		m_nLvupLevel = level;
		m_nLvupFrame = 0;
	}

	/** the level-up animation, the buttons of the screen under it, and the boast popup when open */
	public void drawLvup(long passed)
	{
		rm.drawRect(0, 0, 0, 160);
		// Each picture holds 2 frames. Pictures 0-7 take the first 16 frames, then the final
		// picture shows with two fires offset 3 pictures from each other.
		int f = m_nLvupFrame / 2;
		rm.drawBitmap(null, (f < 8) ? "result/lvup/" + f + ".png" : "result/lvup/lvup.png", 250, 60, 0);
		if (f >= 8)
		{
			rm.drawBitmap(null, "result/lvup/fire" + (f % 6) + ".png", 160, 90, 0);
			rm.drawBitmap(null, "result/lvup/fire" + ((f + 3) % 6) + ".png", 560, 90, 0);
		}
		rm.drawString(null, "Lv " + m_nLvupLevel, 400, 220, 1, 0xffffff00, 40);
		if (LvupTouchable())
		{
			drawButton(313, 298, 171, 63, "Khoe");
			if (getGameMode() == 3)
			{
				rm.drawBitmap(null, "result/shop.png", 210, 376, 0);
				rm.drawBitmap(null, "result/nextep.png", 318, 376, 0);
			}
			else
			{
				drawButton(171, 370, 114, 86, "Trang chủ");
				drawButton(292, 370, 211, 86, "Chơi tiếp");
				drawButton(509, 370, 114, 86, "Phòng");
			}
		}
		m_nLvupFrame++;
		if (play.m_bBoast)
		{
			rm.drawRect(0, 0, 0, 128);
			drawBox(200, 130, 400, 240);
			rm.drawString(null, "Khoe với bạn bè:", 400, 160, 1, 0xffffffff, 24);
			rm.drawString(null, "Mình đã lên cấp " + m_nLvupLevel + "!", 400, 210, 1, 0xffffffff, 22);
			drawButton(230, 280, 160, 60, "Chia sẻ");
			drawButton(410, 280, 160, 60, "Đóng");
		}
	}

	/** true once the level-up animation has run, or when none is shown (a story clear alone) */
	public boolean LvupTouchable()
	{
		// Frame 0 counts as touchable, so the buttons work before the first drawLvup and again
		// once 16 frames are drawn.
		return m_nLvupFrame == 0 || m_nLvupFrame >= 16;
	}

	/** all 40 episodes cleared; Play takes the continue button under it */
	public void drawStoryClear(long passed)
	{
		rm.drawRect(0, 0, 0, 160);
		drawBox(150, 100, 500, 250);
		rm.drawString(null, "Chúc mừng!", 400, 150, 1, 0xffffff00, 36);
		rm.drawString(null, "Bạn đã hoàn thành cả 40 câu truyện.", 400, 220, 1, 0xffffffff, 22);
		rm.drawBitmap(null, "result/ok.png", 265, 381, 0);
	}

	/** the celebration behind the result of a won battle; result 0 ends it */
	public void initCeremony(int result)
	{
		// Any result above 0 starts it at frame 0; -1 hides it.
		m_nCeremonyFrame = (result > 0) ? 0 : -1;
	}

	public void drawCeremony(long passed)
	{
		if (m_nCeremonyFrame < 0)
			return;
		rm.drawBitmap(null, "result/ceremony/pop.png", 15, 0, 0);
		// Ten pictures of 3 frames each, repeating every 30 frames.
		rm.drawBitmap(null, "result/ceremony/" + (m_nCeremonyFrame / 3 % 10) + ".png", 250, 40, 0);
		m_nCeremonyFrame++;
	}

	public boolean IsCeremonyOver()
	{
		// Always stops the ceremony and answers true.
		m_nCeremonyFrame = -1;
		return true;
	}

	//-------------------------------------------------------------------------------------
	// the overlays' own parts
	//-------------------------------------------------------------------------------------

	static final int POPUP_REWARD = 13;
	/** the game server's codes for what the friend popups send (SendMsg adds the friend m_nChalSend) */
	static final int MSG_SEND_HEART = 141, MSG_RECV_HEART = 142, MSG_CHALLENGE = 143, MSG_INVITE = 144;
	/** shop packages {amount, price} by tab: gold for zen, zen for money (VND), hearts for zen, capsules for gold */
	static final int[][][] SHOP_PACK = {
		{ { 10000, 10 }, { 33000, 30 }, { 60000, 50 } },
		{ { 10, 20000 }, { 33, 60000 }, { 60, 100000 } },
		{ { 5, 5 }, { 11, 10 }, { 25, 20 } },
		{ { 1, 1000 }, { 5, 4500 }, { 11, 9000 } } };
	static final String[] SHOP_TAB = { "Vàng", "Zen", "Tim", "Capsule" };
	static final String[] SHOP_PAY = { " Zen", " VNĐ", " Zen", " Vàng" };
	/** boss reward amounts by kind (gold, hearts, zen) and tier */
	static final int[] REWARD_AMOUNT = { 1000, 1500, 2000, 3, 4, 5, 5, 3, 2 };
	static final String[] REWARD_NAME = { "Vàng", "Tim", "Zen", "Thẻ Boss", "Đá hắc ám" };

	/** gifts waiting in the mailbox (menu 1), from the login reply: {type, num} as readyMenu.recvGiftItem takes them */
	ArrayList<int[]> m_vGift = new ArrayList<int[]>();
	private CustomProgress m_Progress;
	private CustomProgressView m_ProgressView;
	private int m_nOverlayFrame = 0;
	private int m_nRewardType = 0, m_nRewardFrame = 0;
	private String[] m_sReward = new String[0];
	private int m_nLvupLevel = 1, m_nLvupFrame = 0;
	private int m_nCeremonyFrame = -1;

	private boolean isConfirm()
	{
		int c = m_nPopupCode;
		// These codes get a Cancel button; the heart popup always has one.
		return m_nPopup == POPUP_HEART || c == 2 || c == 3 || c == 6 || c == 20 || c == 65 || c == 66;
	}

	private String[] msgText()
	{
		// Empty while no friend is chosen (-1).
		String name = (m_nChalSend < 0) ? "" : kakaoGetFriendsKakaoName(m_nChalSend);
		if (m_nPopup == POPUP_HEART)
			return new String[] { "Gửi 1 tim cho " + name + "?" };
		switch (m_nPopupCode)
		{
			case 2:		return new String[] { "Không nhận tim từ bạn bè nữa?" };
			case 3:		return new String[] { "Nhận lại tim từ bạn bè?" };
			case 6:		return new String[] { "Bạn thích Oppa Tank chứ?", "Hãy đánh giá trò chơi nhé!" };
			case 7:		return new String[] { "Chào mừng bạn đến với Oppa Tank!", "Chúc bạn chơi vui vẻ." };
			case 20:	return new String[] { "Bán vật phẩm này?", "Bạn nhận lại một nửa giá." };
			case 25:	return new String[] { "Ô đã có vật phẩm này", "hoặc đã đủ 9 cái." };
			case 26:	return new String[] { "Các ô vật phẩm đã đầy." };
			case 50:	return new String[] { "Không đủ vàng." };
			case 52:	return new String[] { "Không đủ tim." };
			case 53:	return new String[] { "Tank Uranus cần Đá hắc ám." };
			case 54:	return new String[] { "Không đủ tim để chơi lại." };
			case 65:	return new String[] { "Mời " + name + " cùng chơi?" };
			case 66:	return new String[] { "Thách đấu " + name + "?", "Trận đấu dùng 1 tim." };
			case 82:	return new String[] { "Bạn này không nhận tim." };
			case 83:	return new String[] { "Chưa thể gửi tim lúc này." };
			case 92:	return new String[] { "Không tìm được đối thủ", "hoặc đối thủ đã rời đi." };
			case 513:	return new String[] { "Chế độ đôi cần có Tank phụ." };
		}
		// Codes without a text show their number.
		return new String[] { "Thông báo " + m_nPopupCode };
	}

	private void drawMsgPopup()
	{
		rm.drawRect(0, 0, 0, 128);
		drawBox(170, 110, 460, 260);
		String[] text = msgText();
		for (int i = 0; i < text.length; i++)
			rm.drawString(null, text[i], 400, 150 + i * 40, 1, 0xffffffff, 22);
		if (isConfirm())
		{
			drawOk(180, 270);
			drawButton(407, 270, 213, 77, "Hủy");
		}
		else
			drawOk(293, 270);
	}

	/** OK of a message or heart popup: it closes, then does what the code leads to */
	private void msgConfirm()
	{
		boolean heart = (m_nPopup == POPUP_HEART);
		int code = m_nPopupCode;
		// Closed first, so the action may open another popup (setMsgPopup) without it being shut
		// again; an invite goes out only if setSentTable accepts the friend.
		nopopup();
		if (heart)
			SendMsg(MSG_SEND_HEART);
		else if (code == 2 || code == 3)
		{
			ranking.setRecvHeart();
			SendMsg(MSG_RECV_HEART);
		}
		else if (code == 6)
			m_Handler.post(new Runnable() {
				public void run() {
					((SzGmActivity) m_Context).Review();
				}});
		else if (code == 20)
		{
			sendPacket(NET_SELL, readyMenu.getSelectedSlot());
			readyMenu.sellCurItem();
		}
		else if (code == 65 && save.setSentTable(kakaoGetFriendsUserId(m_nChalSend)))
			SendMsg(MSG_INVITE);
		else if (code == 66)
			SendMsg(MSG_CHALLENGE);
	}

	private void drawShop()
	{
		int tab = m_nPopupCode;
		rm.drawRect(0, 0, 0, 128);
		drawBox(100, 40, 600, 410);
		for (int i = 0; i < 4; i++)
		{
			rm.drawRectAlpha(120 + i * 142, 60, 136, 50, i == tab ? 230 : 90, i == tab ? 160 : 90, i == tab ? 40 : 110, 255);
			rm.drawString(null, SHOP_TAB[i], 188 + i * 142, 72, 1, 0xffffffff, 22);
		}
		for (int i = 0; i < 3; i++)
		{
			int y = 130 + i * 90;
			rm.drawRectAlpha(130, y, 540, 80, 70, 80, 110, 255);
			if (tab == 3)
				rm.drawBitmap(null, "shop/gatcha/icon" + (m_nOverlayFrame / 3 % 8) + ".png", 140, y + 12, 0);
			rm.drawString(null, SHOP_PACK[tab][i][0] + " " + SHOP_TAB[tab], 210, y + 26, 0, 0xffffffff, 22);
			rm.drawString(null, SHOP_PACK[tab][i][1] + SHOP_PAY[tab], 400, y + 26, 0, 0xffffff00, 22);
			drawButton(540, y + 10, 110, 60, "Mua");
		}
		rm.drawString(null, "Vàng " + save.m_nPoint + "   Zen " + save.m_nZen + "   Tim " + save.getHeartNum(), 400, 405, 1, 0xffffffff, 20);
		drawClose();
	}

	/**
	 * Buying package p of a tab: with gold or zen the game server does it (reqBuyItem with the tab
	 * and the package); zen is bought with money through the payment SDK.
	 */
	private void shopBuy(int tab, int p)
	{
		if (tab == 1)
		{
			payZen(p);
			return;
		}
		// Capsules cost gold and the others zen. This check only spares a request; the server's
		// NET_BUY_FAIL refreshes the goods and shows popup 50.
		if (tab == 3 && save.m_nPoint < SHOP_PACK[tab][p][1])
			setMsgPopup(50);
		else if (tab != 3 && save.m_nZen < SHOP_PACK[tab][p][1])
			makeToast("Không đủ Zen.");
		else
			reqBuyItem(tab, "" + p, "", "");
	}

	/**
	 * Zen for money: the payment SDK's top-up for an order of this user; a paid order goes to the
	 * game server (reqBuyItem 1 with the package, the order and the payment's answer), an unpaid
	 * one is only told.
	 */
	private void payZen(final int p)
	{
		// User id and the time in ms make the order id, so two orders of one user differ unless
		// made in the same millisecond.
		final String order = m_sMyUserid + "-" + System.currentTimeMillis();
		m_Handler.post(new Runnable() {
			public void run() {
				// Reuses the SDK's live instance when there is one.
				Gosu gosu = (Gosu.mGosu != null) ? Gosu.mGosu : new Gosu((Activity) m_Context);
				gosu.payment("1", order, new DialogPayment.OnPaymentListener() {
					public void onPaymentSuccessful(final String response) {
						// Back to the GL thread, where sendPacket and m_nBuyItem are used.
						postFrame(new Runnable() {
							public void run() {
								reqBuyItem(1, "" + p, order, response);
							}});
					}

					public void onPaymentFailed(String response, int code) {
						makeToast("Chưa thanh toán: " + response);
					}

					public void onLinkAccountSuccessful(String msg, String gtoken, String providerUID) {
					}

					public void onLinkAccountFailed(String msg, String gtoken, String providerUID) {
					}
				});
			}});
	}

	private void drawMenu()
	{
		rm.drawRect(0, 0, 0, 128);
		drawBox(150, 60, 500, 360);
		if (m_nPopupCode == 1)
		{
			rm.drawString(null, "Hộp quà", 400, 80, 1, 0xffffffff, 26);
			if (m_vGift.isEmpty())
				rm.drawString(null, "Không có quà.", 400, 200, 1, 0xffffffff, 22);
			// Only the first four gifts are shown; menuTouch acts on the same four.
			for (int i = 0; i < m_vGift.size() && i < 4; i++)
			{
				int[] gift = m_vGift.get(i);
				rm.drawString(null, "Vật phẩm " + (gift[0] + 1) + " x" + gift[1], 190, 140 + i * 70, 0, 0xffffffff, 22);
				drawButton(520, 125 + i * 70, 110, 50, "Nhận");
			}
		}
		else if (m_nPopupCode == 2)
		{
			rm.drawString(null, "Cài đặt", 400, 80, 1, 0xffffffff, 26);
			rm.drawString(null, "Âm lượng: " + save.m_nBgmVol, 190, 145, 0, 0xffffffff, 22);
			drawButton(420, 130, 70, 50, "-");
			drawButton(560, 130, 70, 50, "+");
			rm.drawString(null, "Rung", 190, 215, 0, 0xffffffff, 22);
			drawButton(470, 200, 160, 50, save.m_nVibrate ? "Bật" : "Tắt");
			rm.drawString(null, "Thông báo đẩy", 190, 285, 0, 0xffffffff, 22);
			drawButton(470, 270, 160, 50, save.m_nPush == 1 ? "Bật" : "Tắt");
		}
		else
		{
			rm.drawString(null, "Thoát trò chơi?", 400, 180, 1, 0xffffffff, 26);
			drawOk(180, 300);
			drawButton(407, 300, 213, 77, "Hủy");
			return;
		}
		drawClose();
	}

	/** menu 1 gifts, 2 settings (kept with saveConfig, push through SzGmActivity.setPush), 3 leaving */
	private void menuTouch(int menu, int x, int y)
	{
		if (menu == 3)
		{
			if (TouchInRect(180, 300, 213, 77, x, y))
			{
				// The popup closes before the exit is posted.
				nopopup();
				m_Handler.post(new Runnable() {
					public void run() {
						((SzGmActivity) m_Context).ExitGame(0);
					}});
			}
			else if (TouchInRect(407, 300, 213, 77, x, y))
				nopopup();
			return;
		}
		if (TouchInRect(690, 20, 71, 67, x, y))
			nopopup();
		else if (menu == 1)
		{
			// The gift's index goes to the server before it is removed, so the local list and the
			// server's stay aligned. Nothing is sent if recvGiftItem refuses it.
			for (int i = 0; i < m_vGift.size() && i < 4; i++)
				if (TouchInRect(520, 125 + i * 70, 110, 50, x, y) && readyMenu.recvGiftItem(m_vGift.get(i)[0], m_vGift.get(i)[1]))
				{
					sendPacket(NET_GIFT, i);
					m_vGift.remove(i);
					rm.PlaySound("itembuy", save.m_nEffVol, 0);
					break;
				}
		}
		else
		{
			// Volume runs 0-5, and the effect volume is set to the new music volume too.
			if (TouchInRect(420, 130, 70, 50, x, y) && save.m_nBgmVol > 0)
				rm.PlayMusic(save.m_nEffVol = --save.m_nBgmVol);
			else if (TouchInRect(560, 130, 70, 50, x, y) && save.m_nBgmVol < 5)
				rm.PlayMusic(save.m_nEffVol = ++save.m_nBgmVol);
			else if (TouchInRect(470, 200, 160, 50, x, y))
				save.m_nVibrate = !save.m_nVibrate;
			else if (TouchInRect(470, 270, 160, 50, x, y))
			{
				save.m_nPush = 1 - save.m_nPush;
				final int push = save.m_nPush;
				// setPush runs on its own thread, off both the GL and the UI thread. The value is
				// copied into push first, so a later tap cannot change what it sends.
				new Thread(new Runnable() {
					public void run() {
						((SzGmActivity) m_Context).setPush(push);
					}}).start();
			}
			else
				return;
			// Saved only after a change; taps on nothing return before this.
			save.saveConfig();
		}
	}

	private void drawHelp()
	{
		rm.drawRect(0, 0, 0, 128);
		drawBox(100, 60, 600, 360);
		String[] help = { "Hướng dẫn", "Trực tuyến: đấu với người chơi khác, dùng 1 tim.",
				"Câu truyện: 40 màn chơi theo cốt truyện.", "Boss: thắng Boss để có thẻ Boss.",
				"Kéo lên xuống để đổi góc bắn,", "giữ nút bắn lâu để bắn mạnh hơn.",
				"Gửi tim và mời bạn bè cùng chơi." };
		for (int i = 0; i < help.length; i++)
			rm.drawString(null, help[i], 400, 80 + i * 45, 1, 0xffffffff, i == 0 ? 26 : 20);
	}

	private void drawHelpGrade()
	{
		rm.drawRect(0, 0, 0, 128);
		drawBox(60, 40, 680, 400);
		for (int i = 0; i < 20; i++)
		{
			int x = 80 + (i % 5) * 134, y = 60 + (i / 5) * 95;
			rm.drawBitmap(null, "common/grade/" + (i + 1) + ".png", x, y, 0);
			rm.drawString(null, "Lv " + (i + 1), x + 48, y + 2, 0, 0xffffffff, 18);
			// TOTAL_EXP[i] is the exp to reach Lv i+1, so Lv 1 shows 0.
			rm.drawString(null, TOTAL_EXP[i] + " exp", x, y + 48, 0, 0xffffff00, 16);
		}
	}

	/** what the open selection screen offers: owned tanks, pets, boss cards (-1: none) */
	private int[] selectList()
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		// -1 (none) is offered for sub tank, pet and card; the main tank cannot be emptied.
		if (m_nPopup != POPUP_TANK)
			list.add(-1);
		for (int i = 0; i < 12; i++)
		{
			// The main tank list holds owned tanks or the current one, and the sub tank list owned
			// tanks other than the main. Tank 11 is never listed, and only cards 0-8 are.
			if (m_nPopup == POPUP_TANK ? (i < 11 && (save.m_nTankLv[i] > 0 || i == m_nTankNum))
					: m_nPopup == POPUP_SUBTANK ? (i < 11 && save.m_nTankLv[i] > 0 && i != m_nTankNum)
					: m_nPopup == POPUP_PET ? save.m_nPetCnt[i] > 0
					: (i < 9 && save.m_nBossCard[i] > 0))
				list.add(i);
		}
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = list.get(i);
		return ret;
	}

	private void drawSelect()
	{
		String[] title = { "Chọn Tank chính", "Chọn Tank phụ", "Chọn Pet", "Chọn thẻ Boss" };
		int cur = (m_nPopup == POPUP_TANK) ? m_nTankNum : (m_nPopup == POPUP_SUBTANK) ? m_nSubTank
				: (m_nPopup == POPUP_PET) ? m_nPetNum : save.m_nBossCardEquip;
		rm.drawRect(0, 0, 0, 190);
		drawBox(40, 30, 720, 420);
		rm.drawString(null, title[m_nPopup - POPUP_TANK], 400, 50, 1, 0xffffffff, 26);
		int[] list = selectList();
		for (int i = 0; i < list.length; i++)
		{
			// Seven cells a row; popupTouchEvent hit-tests the same grid.
			int n = list[i], x = 60 + (i % 7) * 98, y = 110 + (i / 7) * 150;
			rm.drawRectAlpha(x, y, 92, 140, n == cur ? 230 : 70, n == cur ? 160 : 80, n == cur ? 40 : 110, 255);
			String label = "Không";
			if (n >= 0 && m_nPopup <= POPUP_SUBTANK)
			{
				rm.drawBitmap(null, "readymenu/tank" + n + ".png", x - 4, y + 10, 0);
				label = TANK_TYPE[n] + " Lv" + save.m_nTankLv[n];
			}
			else if (n >= 0 && m_nPopup == POPUP_PET)
			{
				rm.drawBitmap(null, "readymenu/pet" + n + ".png", x + 6, y + 10, 0);
				// A count of 100 or more is shown as unlimited.
				label = (save.m_nPetCnt[n] >= 100) ? "+∞" : "x" + save.m_nPetCnt[n];
			}
			else if (n >= 0)
			{
				rm.drawBitmap(null, "ranking/myinfo/minicard/c" + n + ".png", x + 16, y + 20, 0);
				label = (save.m_nBossCardType[n] == 1) ? "+∞" : "x" + save.m_nBossCardCount[n];
			}
			rm.drawString(null, label, x + 46, y + 108, 1, 0xffffffff, 16);
		}
		drawClose();
	}

	/** choosing n on the open selection screen equips it and closes the screen */
	private void select(int n)
	{
		if (m_nPopup == POPUP_TANK)
		{
			m_nTankNum = save.m_nDefaultTank = n;
			// A sub tank equal to the new main tank is cleared.
			if (m_nSubTank == n)
				m_nSubTank = save.m_nSubTank = -1;
		}
		else if (m_nPopup == POPUP_SUBTANK)
			m_nSubTank = save.m_nSubTank = n;
		else if (m_nPopup == POPUP_PET)
		{
			m_nPetNum = n;
			// save keeps the pet's sprite id and m_nPetNum its index; none is -1 in both.
			save.m_nPetEquip = (n < 0) ? -1 : PET_NUM[n];
		}
		else
			save.m_nBossCardEquip = n;
		rm.PlaySound("tankpetequip", save.m_nEffVol, 0);
		save.saveConfig();
		nopopup();
	}

	private void drawMoney(String name, int amount, int x, int plusX)
	{
		rm.drawRectAlpha(x, 10, plusX - x + 56, 56, 40, 50, 80, 220);
		rm.drawString(null, name, x + 8, 14, 0, 0xffffff00, 16);
		rm.drawString(null, "" + amount, x + 8, 36, 0, 0xffffffff, 20);
		drawPlus(plusX, 9);
	}

	private void drawPlus(int x, int y)
	{
		rm.drawRectAlpha(x + 8, y + 8, 40, 40, 230, 160, 40, 255);
		rm.drawString(null, "+", x + 28, y + 10, 1, 0xffffffff, 30);
		if (ButtonTouched(x, y, 56, 56, m_nStartX, m_nStartY) && isBackgroundTouchable())
			rm.drawBitmap(null, "common/win_c.png", x, y, 0);
	}

	private void drawBox(int x, int y, int w, int h)
	{
		rm.drawRectAlpha(x - 3, y - 3, w + 6, h + 6, 255, 255, 255, 255);
		rm.drawRectAlpha(x, y, w, h, 40, 50, 80, 255);
	}

	/** a button with its label, lit while pressed */
	private void drawButton(int x, int y, int w, int h, String label)
	{
		boolean lit = ButtonTouched(x, y, w, h, m_nStartX, m_nStartY);
		rm.drawRectAlpha(x, y, w, h, lit ? 255 : 200, lit ? 220 : 140, 40, 255);
		rm.drawString(null, label, x + w / 2, y + h / 2 - 13, 1, 0xff000000, 22);
	}

	private void drawOk(int x, int y)
	{
		rm.drawBitmap(null, "popup/ok.png", x, y, 0);
		if (ButtonTouched(x, y, 213, 77, m_nStartX, m_nStartY))
			rm.drawBitmap(null, "popup/pop_c.png", x - 11, y - 13, 0);
	}

	private void drawClose()
	{
		rm.drawBitmap(null, "popup/x.png", 690, 20, 0);
		if (ButtonTouched(690, 20, 71, 67, m_nStartX, m_nStartY))
			rm.drawBitmap(null, "popup/x_c.png", 677, 8, 0);
	}

	//=====================================================================================
	// story data: events and script steps in res/raw (story_event, story_script), dialog text in
	// R.string story<id>
	//=====================================================================================

	/** story_event rows: event number, first script step, step count, param1, param2 */
	public StoryEvent LoadEvent(int evtNo)
	{
		for (int[] row : LoadTable("story_event"))
		{
			if (row[0] != evtNo)
				continue;
			StoryEvent evt = new StoryEvent();
			evt.m_nEventno = row[0];
			evt.m_nStart = row[1];
			evt.m_nCount = row[2];
			evt.m_nParam1 = row[3];
			evt.m_nParam2 = row[4];
			return evt;
		}
		// null for an event number with no row.
		return null;
	}

	/** story_script rows, numbered from 0: speaker, action, dialog id, param2 */
	public StoryScript[] LoadScript(StoryEvent evt)
	{
		int[][] rows = LoadTable("story_script");
		// evt must not be null, and rows m_nStart to m_nStart+m_nCount-1 must exist, else
		// ArrayIndexOutOfBoundsException.
		StoryScript[] script = new StoryScript[evt.m_nCount];
		for (int i = 0; i < script.length; i++)
		{
			int[] row = rows[evt.m_nStart + i];
			script[i] = new StoryScript();
			script[i].m_nWho = row[0];
			script[i].m_nAction = row[1];
			script[i].m_nParam1 = row[2];
			script[i].m_nParam2 = row[3];
		}
		return script;
	}

	public String LoadDialog(int id)
	{
		return rm.GetResString("story" + id);
	}

	/** the rows of numbers in a raw text resource; blank lines and lines starting with # are skipped */
	private int[][] LoadTable(String name)
	{
		ArrayList<int[]> rows = new ArrayList<int[]>();
		for (String line : new String(rm.loadRaw(name)).split("\n"))
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			// Every word must be an integer; any other throws NumberFormatException and stops the
			// load.
			String[] words = line.split("\\s+");
			int[] row = new int[words.length];
			for (int i = 0; i < words.length; i++)
				row[i] = Integer.parseInt(words[i]);
			rows.add(row);
		}
		return rows.toArray(new int[rows.size()][]);
	}

	//=====================================================================================
	// game server: a socket to C.SERVER_ADDR:C.SERVER_PORT, read by RecverTask and written by
	// SenderTask (both on the thread pool), drained and dispatched at the start of each frame.
	// A message is u16 length (of all of it) | u8 type | payload, little-endian; ints take 4
	// bytes, strings a u16 length and UTF-8. A fire record (kinds 0-4) is the 16 bytes
	// Play.doResFire reads and goes to the other player as it is. Friends and pictures come
	// from the web side, http://WEB_ADDR WEB_DIR.
	//=====================================================================================

	// client -> server (SendMsg takes 105-144: the friend popups' 141-144 are about friend m_nChalSend)
	static final int NET_LOGIN = 100, NET_READY = 105, NET_LEAVE = 110, NET_ROOMBUY = 120, NET_BUY = 125, NET_SELL = 126,
			NET_GAME = 131, NET_RESULT = 140, NET_HEART = 141, NET_RECVHEART = 142, NET_CHALLENGE = 143,
			NET_INVITE = 144, NET_GIFT = 145, NET_REWARD = 147, NET_TUTORIAL = 180;
	// server -> client
	static final int NET_LOGIN_OK = 101, NET_LOGIN_FAIL = 102, NET_READY_OK = 106, NET_OP_READY = 107,
			NET_START = 108, NET_OP_LEFT = 111, NET_GOODS = 121, NET_BUY_FAIL = 122, NET_MATCH = 132,
			NET_MATCH_FAIL = 133, NET_STORY_OK = 134, NET_RESULT_OK = 146, NET_HELL = 150, NET_HEART_OK = 151,
			NET_HEARTS = 153, NET_INVITED = 154;
	static final String DISCONNECTED = "Mất kết nối với máy chủ", LOGIN_FAILED = "Đăng nhập thất bại";

	private Socket m_Socket;
	private RecverTask m_Recver;
	private SenderTask m_Sender;
	/**
	 * 64 KB holds any message, since the length field is 16 bits.
	 */
	private byte[] m_RecvBuf = new byte[65536];
	private int m_nRecvLen = 0;
	private byte[] m_Pkt;
	private int m_nPktPos;
	/** the other player's fire records, oldest first */
	private ArrayList<byte[]> m_vFire = new ArrayList<byte[]>();
	/** a result to send once logged in again (ReconnectServer), else -1 */
	private int m_nResultWait = -1;
	/** the story episode (1-based) being played */
	private int m_nStoryEp = 0;
	private JSONArray m_Friends = new JSONArray();
	private Set<String> m_hImageLoad = Collections.synchronizedSet(new HashSet<String>());
	private Gosu m_Gosu;

	private void notConnected()
	{
		closeConnForce();
		makeToast(NOT_CONNECTED);
		// Reconnects only when idle and after a user has signed in.
		if (m_nNetState == 0 && m_sMyUserid.length() > 0)
			connectServer();
	}

	public void setOuterState(boolean outer)
	{
		m_bOuterState = outer;
	}

	/**
	 * The login button: the bundled sign-in (Gosu) on the UI thread. Signed in, the title goes on
	 * to kakaoLogin; on failure it says so and shows its login button again.
	 */
	public void kakaoFirstLogin()
	{
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Gosu == null)
					m_Gosu = new Gosu((Activity) m_Context);
				m_Gosu.login(new DialogLogin.OnLoginListener() {
					public void onLoginSuccessful(String userID, String userName, int enablePayment, String accessToken) {
						// These callbacks only set fields and post; the title reacts on the GL
						// thread.
						m_bOuterState = false;
						m_sMyUserid = userID;
						m_sMyGamename = userName;
						postFrame(new Runnable() {
							public void run() {
								title.Init(Title.KAKAO_LOGIN_REAL);
							}});
					}

					public void onLoginFailed() {
						m_bOuterState = false;
						postFrame(new Runnable() {
							public void run() {
								loginFailed(LOGIN_FAILED);
							}});
					}});
			}});
	}

	/**
	 * Runs on the UI thread after the sign-in: my info, the friends from the web side, the
	 * connection (on a worker thread); the login reply ends the title (pollNet).
	 */
	public void kakaoLogin()
	{
		// The network work runs on its own thread, since Android refuses it on the UI thread.
		new Thread() {
			public void run() {
				// Both steps are posted back to back; the title sees them in order at the next
				// frame.
				setLoadingStep(Title.KAKAO_MYINFO);
				setLoadingStep(Title.KAKAO_FRIENDS);
				if (loadFriends())
				{
					setLoadingStep(Title.GAME_CONNECTING);
					connectServer();
				}
				else
					postFrame(new Runnable() {
						public void run() {
							loginFailed(NOT_CONNECTED);
						}});
			}}.start();
	}

	private void setLoadingStep(final int step)
	{
		postFrame(new Runnable() {
			public void run() {
				title.setLoadingStep(step);
			}});
	}

	private void loginFailed(String msg)
	{
		m_nNetState = 0;
		makeToast(msg);
		// A result waiting for a login still gets a result screen, with zeros, so the game over
		// screen can move on.
		if (m_nResultWait >= 0)
			play.setResultStart(0, 0, 0, 0, m_nMyExp, (byte) m_nLv, (byte) 0, 0);
		else if (m_nState == STATE_TITLE)
			title.Init(Title.KAKAO_NOTOKEN);
		m_nResultWait = -1;
	}

	/** connects on a worker thread; on the GL thread the tasks then start and the login goes out */
	private void connectServer()
	{
		// Set before the thread starts so notConnected does not start a second connect.
		m_nNetState = 1;
		new Thread() {
			public void run() {
				final Socket sock = new Socket();
				try
				{
					// Waits at most 5 seconds for the connection.
					sock.connect(new InetSocketAddress(C.SERVER_ADDR, C.SERVER_PORT), 5000);
				}
				catch (IOException e)
				{
					postFrame(new Runnable() {
						public void run() {
							loginFailed(NOT_CONNECTED);
						}});
					return;
				}
				// The tasks start on the GL thread, so m_Recver is not swapped under pollNet
				// mid-frame.
				postFrame(new Runnable() {
					public void run() {
						startTasks(sock);
						sendPacket(NET_LOGIN, m_sMyUserid, m_sMyGamename);
					}});
			}}.start();
	}

	/**
	 * Synchronized on the view like DisconnectServer, so a disconnect never sees the socket set
	 * while its tasks are still null.
	 */
	private synchronized void startTasks(Socket sock)
	{
		m_Socket = sock;
		m_nRecvLen = 0;
		m_Recver = new RecverTask();
		m_Recver.setView(this);
		m_Recver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sock);
		m_Sender = new SenderTask();
		m_Sender.setView(this);
		m_Sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sock);
	}

	public int getNetState()
	{
		return m_nNetState;
	}

	/** an I/O failure (from the tasks, maybe again and again): closes all; in a room or a game the user is told */
	public void DisconnectServer(boolean notify)
	{
		final int state;
		synchronized (this)
		{
			// A repeated failure report finds no socket and returns.
			if (m_Socket == null)
				return;
			state = m_nNetState;
			m_nNetState = 0;
			// The view is detached first, so a task still running reports nothing more to it.
			m_Recver.setView(null);
			m_Sender.setView(null);
			m_Recver.cancel(true);
			m_Sender.cancel(true);
			try
			{
				m_Socket.close();
			}
			catch (IOException e)
			{
			}
			m_Socket = null;
			m_Recver = null;
			m_Sender = null;
		}
		// A user in a room or a game (state 3 or 4) is told; others are told only when notify asks
		// for it.
		if (state >= 3 || notify)
			postFrame(new Runnable() {
				public void run() {
					makeToast(DISCONNECTED);
					if (m_nState == STATE_READYROOM)
						readyRoom.Init(0);
					else if (m_nState == STATE_PLAY && getGameMode() == 0 && IsAi() == 0)
						doAi();
				}});
	}

	/** at game over without a connection: connect, log in again, then send the result */
	public void ReconnectServer(int result)
	{
		m_nResultWait = result;
		connectServer();
	}

	/**
	 * 131 a game for getGameMode() (3: a story episode), 105 ready, 110 leave, 120 buy in the room;
	 * for friend m_nChalSend: 141 a heart, 143 a challenge (both go to the room), 144 an invite;
	 * 142 hearts from friends taken or not (ranking.getHeartRecvable())
	 */
	public void SendMsg(int code)
	{
		if (getNetState() < 2)
		{
			if (code != NET_LEAVE)
				notConnected();
			return;
		}
		if (code == NET_GAME)
		{
			// Outside Play this is the saved episode. From Play, restarting the map just played
			// moves on: episode 5 restarted as map 5 sends 6, and any other map resends 5.
			if (getGameMode() == 3)
				m_nStoryEp = m_nState != STATE_PLAY ? save.m_nStory : m_nRestartMap == m_nStoryEp ? m_nStoryEp + 1 : m_nStoryEp;
			sendPacket(NET_GAME, getGameMode(), m_nTankNum, m_nSubTank, m_nPetNum, m_bDualMode ? 1 : 0, m_nStoryEp);
			// Stays 3 until NET_STORY_OK, NET_MATCH or NET_MATCH_FAIL.
			m_nNetState = 3;
		}
		else if (code == NET_ROOMBUY)
			sendPacket(NET_ROOMBUY, m_nBuyItem);
		else if (code == NET_HEART || code == NET_CHALLENGE || code == NET_INVITE)
			sendPacket(code, kakaoGetFriendsUserId(m_nChalSend));
		else if (code == NET_RECVHEART)
			sendPacket(code, (int) ranking.getHeartRecvable());
		else
		{
			sendPacket(code);
			if (code == NET_LEAVE)
				m_nNetState = 2;
		}
	}

	/** one message to the server: the type, then ints and strings */
	private void sendPacket(int type, Object... field)
	{
		SenderTask sender = m_Sender;
		if (sender == null)
			return;
		// Fixed at 1024 bytes, so fields over 1021 bytes in all throw
		// ArrayIndexOutOfBoundsException.
		byte[] pkt = new byte[1024];
		// The payload starts after the 3-byte header. The length, written last, counts the header
		// too: a login with "ab" and "c" is 3 + 4 + 3 = 10 bytes.
		int n = 3;
		for (Object f : field)
		{
			if (f instanceof String)
			{
				byte[] s = ((String) f).getBytes(StandardCharsets.UTF_8);
				util.shortToBytes(pkt, n, s.length);
				System.arraycopy(s, 0, pkt, n + 2, s.length);
				n += 2 + s.length;
			}
			else
			{
				// Every non-String field must be an Integer, or the cast throws
				// ClassCastException.
				util.intToBytes(pkt, n, (Integer) f);
				n += 4;
			}
		}
		util.shortToBytes(pkt, 0, n);
		pkt[2] = (byte) type;
		sender.writeBuf(pkt, n);
	}

	/** the 16-byte fire record, in every game the server started (it relays it to another player, takes an item used) */
	public void SendFire(int kind, int dir, int wind, int x, int angle, int power, int bomb, int item)
	{
		SenderTask sender = m_Sender;
		// Sent only in a server-started game (state 4).
		if (getNetState() != 4 || sender == null)
			return;
		byte[] rec = new byte[16];
		// The fire kind sits in the type byte, so the receiving doNetMsg queues kinds 0-4 as fire
		// records.
		util.shortToBytes(rec, 0, 16);
		rec[2] = (byte) kind;
		rec[3] = (byte) dir;
		rec[4] = (byte) wind;
		util.intToBytes(rec, 5, x);
		util.intToBytes(rec, 9, angle);
		rec[13] = (byte) power;
		rec[14] = (byte) bomb;
		rec[15] = (byte) item;
		sender.writeBuf(rec, 16);
	}

	public byte[] getFireMsg()
	{
		// Oldest first; null when none is waiting.
		return m_vFire.isEmpty() ? null : m_vFire.remove(0);
	}

	/** the result (1 won); the reply brings play.setResultStart */
	public void SendResult(int result)
	{
		sendPacket(NET_RESULT, result, getGameMode(), getGameMode() == 3 ? m_nStoryEp : m_nIsAi);
	}

	/** the tutorial's end, with the gold and the items it gave */
	public void reqTutorialOver(int over)
	{
		sendPacket(NET_TUTORIAL, over, save.m_nPoint, save.m_nSlot[0], save.m_nItemCount[0], save.m_nSlot[1],
				save.m_nItemCount[1], save.m_nSlot[2], save.m_nItemCount[2], save.m_nSlot[3], save.m_nItemCount[3]);
	}

	public void setBuyItem(int n)
	{
		m_nBuyItem = n;
	}

	/**
	 * type 9: the item setBuyItem chose, for gold; 4: the SP package (a level for the main tank);
	 * the shop's tabs with package product: 0 gold for zen, 2 hearts for zen, 3 capsules (random
	 * items) for gold; 1 zen for money (the order and the payment's answer)
	 */
	public void reqBuyItem(int type, String product, String receipt, String signature)
	{
		if (getNetState() < 2)
			notConnected();
		else
			sendPacket(NET_BUY, type, m_nBuyItem, product, receipt, signature);
	}

	/** the received bytes, cut into messages */
	private void pollNet()
	{
		RecverTask recver = m_Recver;
		if (recver == null)
			return;
		// readBuf appends after the unprocessed bytes and returns how many it added.
		m_nRecvLen += recver.readBuf(m_RecvBuf, m_nRecvLen);
		int pos = 0;
		while (m_nRecvLen - pos >= 3)
		{
			// Masked so the length reads unsigned, 0-65535.
			int len = util.bytesToShort(m_RecvBuf, pos) & 0xFFFF;
			// A message not yet whole waits for more bytes.
			if (m_nRecvLen - pos < len)
				break;
			// Copied out because the buffer is compacted below while fire records stay in m_vFire.
			m_Pkt = Arrays.copyOfRange(m_RecvBuf, pos, pos + len);
			m_nPktPos = 3;
			pos += len;
			doNetMsg(m_Pkt[2] & 0xFF);
		}
		// The unfinished tail moves to the start for the next frame.
		System.arraycopy(m_RecvBuf, pos, m_RecvBuf, 0, m_nRecvLen - pos);
		m_nRecvLen -= pos;
	}

	private int readInt()
	{
		m_nPktPos += 4;
		return util.bytesToInt(m_Pkt, m_nPktPos - 4);
	}

	private String readStr()
	{
		int n = util.bytesToShort(m_Pkt, m_nPktPos) & 0xFFFF;
		m_nPktPos += 2 + n;
		return new String(m_Pkt, m_nPktPos - n, n, StandardCharsets.UTF_8);
	}

	/** gold, zen, hearts, the tank levels and the item slots */
	private void readGoods()
	{
		save.m_nPoint = readInt();
		save.m_nZen = readInt();
		save.setHeart(readInt());
		// Starts at 1, so the maximum is at least 1 even when all levels are 0.
		save.m_nMaxTankLv = 1;
		for (int i = 0; i < 11; i++)
		{
			save.m_nTankLv[i] = (short) readInt();
			save.m_nMaxTankLv = Math.max(save.m_nMaxTankLv, save.m_nTankLv[i]);
		}
		for (int i = 0; i < 4; i++)
		{
			save.m_nSlot[i] = readInt();
			save.m_nItemCount[i] = readInt();
		}
	}

	private void doNetMsg(int type)
	{
		switch (type)
		{
			// Fire records are only queued here; Play takes them through getFireMsg.
			case 0: case 1: case 2: case 3: case 4:
				m_vFire.add(m_Pkt);
				break;
			case NET_LOGIN_OK:
				// Fields are read in the server's order; one missing or added shifts every later
				// one.
				m_UserMe.m_nUserId = readInt();
				m_UserMe.m_sAlias = m_sMyGamename = readStr();
				m_sMyImageUrl = readStr();
				m_UserMe.m_nWin = readInt();
				m_UserMe.m_nLose = readInt();
				m_nMyExp = readInt();
				m_nLv = expToGrade(m_nMyExp);
				save.m_nHeartTime = readInt();
				save.m_nDark = readInt();
				save.m_nTutorial = readInt();
				save.m_nStory = readInt();
				save.m_nStoryClear = readInt();
				m_nTankNum = readInt();
				m_nSubTank = readInt();
				m_nPetNum = readInt();
				m_bFirstLogin = readInt();
				m_bReviewed = readInt();
				ranking.setRecvHeart((byte) readInt());
				for (int i = 0; i < 12; i++)
					save.m_nPetCnt[i] = readInt();
				for (int i = 0; i < 9; i++)
				{
					save.m_nBossCard[i] = readInt();
					save.m_nBossCardType[i] = readInt();
					save.m_nBossCardCount[i] = readInt();
				}
				readGoods();
				m_vGift.clear();
				// A count comes first, then {type, num} pairs.
				for (int i = readInt(); i > 0; i--)
					m_vGift.add(new int[] { readInt(), readInt() });
				// Logged in: SendMsg and reqBuyItem send from here on.
				m_nNetState = 2;
				if (m_nResultWait >= 0)
					SendResult(m_nResultWait);
				else if (m_nState == STATE_TITLE)
				{
					title.setLoadingStep(Title.GAME_READY);
					title.setNextState();
				}
				m_nResultWait = -1;
				break;
			case NET_LOGIN_FAIL:
				DisconnectServer(false);
				loginFailed(LOGIN_FAILED);
				break;
			case NET_MATCH:
				m_nIsAi = readInt();
				int challenge = readInt();
				m_UserOp = new UserInfo();
				m_UserOp.m_nUserId = readInt();
				m_UserOp.m_sAlias = readStr();
				m_UserOp.m_nGrade = readInt();
				m_UserOp.m_nUserGrade = readInt();
				m_UserOp.m_nTankNo = readInt();
				m_UserOp.m_nSubTank = readInt();
				m_UserOp.m_nSubTankLv = readInt();
				m_UserOp.m_nPetNo = readInt();
				m_UserOp.m_nHoching = readInt();
				m_sOpProfImg = readStr();
				m_nNetState = 3;
				// A challenge found mid-battle is refused; otherwise it opens the room with init
				// 10.
				if (challenge == 1 && m_nState == STATE_PLAY)
					SendMsg(NET_LEAVE);
				else if (challenge == 1)
				{
					closeConnForce();
					setGameMode(0);
					m_nRoomInit = 10;
					nextState("READYROOM");
				}
				else if (m_nState == STATE_READYROOM)
					readyRoom.setFindResult(true);
				else
					SendMsg(NET_LEAVE);
				break;
			case NET_MATCH_FAIL:
				m_nNetState = 2;
				closeConnForce();
				if (m_nState == STATE_READYROOM)
					readyRoom.setFindResult(false);
				else if (m_nState == STATE_PLAY)
				{
					play.setStateMoveFalse();
					// Popup 54 says there were not enough hearts to replay.
					setMsgPopup(54);
				}
				else
					setMsgPopup(m_nState == STATE_STORY ? 52 : 92);
				break;
			case NET_STORY_OK:
				// The server's heart count then replaces the local one.
				save.useHeart(true);
				save.setHeart(readInt());
				m_nStoryEp = readInt();
				m_nNetState = 4;
				closeConnForce();
				if (m_nState == STATE_PLAY)
				{
					showLoading();
					nextState("RESTART");
				}
				else
					storyMode.setStoryStart(m_nStoryEp);
				break;
			case NET_READY_OK:
				readyRoom.setReady();
				break;
			case NET_OP_READY:
				readyRoom.setEnemyReady();
				break;
			case NET_START:
				m_Player = makePlayers();
				m_nStartMap = readInt();
				m_nFirstTurn = readInt();
				m_nMyTurn = readInt();
				m_nRoomType = readInt();
				save.useHeart(true);
				save.setHeart(readInt());
				// The player count comes first; more than five throws
				// ArrayIndexOutOfBoundsException on m_Player.
				for (int i = readInt() - 1, j = 0; j <= i; j++)
				{
					UserInfo p = m_Player[j];
					p.m_nUserId = readInt();
					p.m_sAlias = readStr();
					p.m_nRealTankNo = p.m_nTankNo = readInt();
					p.m_nSubTank = readInt();
					p.m_nSubTankX = readInt();
					p.m_nSubTankLv = readInt();
					p.m_nX = readInt();
					p.m_nGrade = readInt();
					p.m_nUserGrade = readInt();
					p.m_nPetNo = readInt();
					p.m_nHoching = readInt();
				}
				// Records from an earlier game are dropped.
				m_vFire.clear();
				m_nNetState = 4;
				readyRoom.setStartBattle();
				break;
			case NET_OP_LEFT:
				// The opponent is the other of turns 0 and 1.
				if (m_nState == STATE_PLAY)
					play.doPart(1 - m_nMyTurn);
				else
				{
					m_nNetState = 2;
					if (m_nState == STATE_READYROOM)
						readyRoom.doPart();
				}
				break;
			case NET_HELL:
				if (m_nState == STATE_PLAY)
					play.hellmode();
				break;
			case NET_RESULT_OK:
				// The order is fixed by the server, as in the login reply.
				int score = readInt(), levelBonus = readInt(), gold = readInt(), exp = readInt();
				m_nMyExp = readInt();
				int level = readInt(), isLvup = readInt(), petBonus = readInt();
				m_UserMe.m_nWin = readInt();
				m_UserMe.m_nLose = readInt();
				save.m_nPoint = readInt();
				save.m_nStory = readInt();
				m_nLv = level;
				m_nNetState = 2;
				play.setResultStart(score, levelBonus, gold, exp, m_nMyExp, (byte) level, (byte) isLvup, petBonus);
				if (getGameMode() == 2 && play.getGameResult() == 1)
					play.setBossReward();
				break;
			case NET_GOODS:
				readGoods();
				break;
			case NET_BUY_FAIL:
				readGoods();
				setMsgPopup(50);
				break;
			case NET_HEART_OK:
				String userid = readStr();
				int state = readInt();
				for (int i = 0; i < m_nAPPFriend; i++)
					if (kakaoGetFriendsUserId(i).equals(userid))
						try
						{
							m_Friends.getJSONObject(i).put("message_blocked", state);
						}
						catch (JSONException e)
						{
						}
				// A last field of 0 brings popup 82 if the friend blocks hearts (state 1), else
				// 83.
				if (readInt() == 0)
					setMsgPopup(state == 1 ? 82 : 83);
				break;
			case NET_HEARTS:
				save.setHeart(readInt());
				ranking.setRecvHeart((byte) readInt());
				break;
			case NET_INVITED:
				String name = readStr();
				makeToast(readInt() == 0 ? "Đã gửi lời mời tới " + name : name + " mời bạn chơi");
				break;
		}
	}

	/** the friends (me among them, by score) from the web side; false if it cannot be had */
	private boolean loadFriends()
	{
		try
		{
			InputStream in = new URL("http://" + WEB_ADDR + WEB_DIR + "friends.php?u=" + URLEncoder.encode(m_sMyUserid, "UTF-8")
					+ "&n=" + URLEncoder.encode(m_sMyGamename, "UTF-8")).openStream();
			// The \A delimiter makes next() return the whole stream at once.
			final JSONArray friends = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			// Assigned on the GL thread, where the friend getters are called.
			postFrame(new Runnable() {
				public void run() {
					m_Friends = friends;
					m_nAPPFriend = friends.length();
				}});
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** the friends again, with who is online */
	public void reqFriendsJson(int type)
	{
		new Thread() {
			public void run() {
				if (!loadFriends())
					makeToast(NOT_CONNECTED);
			}}.start();
	}

	/** a picture, fetched once into m_bBmpImage under key */
	public void LoadImage(final String url, final String key)
	{
		// add fails while a fetch is under way. A failed fetch leaves its key in the set, so it is
		// not tried again.
		if (url == null || url.length() == 0 || m_bBmpImage.containsKey(key) || !m_hImageLoad.add(key))
			return;
		new Thread() {
			public void run() {
				try
				{
					InputStream in = new URL(url).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					if (bmp != null)
						m_bBmpImage.put(key, bmp);
				}
				catch (IOException e)
				{
				}
			}}.start();
	}

	public String kakaoGetFriendsUserId(int i)
	{
		// i must be below m_nAPPFriend. optJSONObject gives null beyond that, and optString would
		// then throw NullPointerException.
		return m_Friends.optJSONObject(i).optString("userid");
	}

	public String kakaoGetFriendsKakaoName(int i)
	{
		return m_Friends.optJSONObject(i).optString("nickname");
	}

	public String kakaoGetFriendsProfileUrl(int i)
	{
		return m_Friends.optJSONObject(i).optString("profile_url");
	}

	public int kakaoGetFriendsMessageBlocked(int i)
	{
		return m_Friends.optJSONObject(i).optInt("message_blocked");
	}

	public int kakaoGetFriendsNetStatus(int i)
	{
		return m_Friends.optJSONObject(i).optInt("online");
	}

	public int kakaoGetFriendsTankType(int i)
	{
		return m_Friends.optJSONObject(i).optInt("tank_type");
	}

	public int kakaoGetFriendsTankLv(int i)
	{
		return m_Friends.optJSONObject(i).optInt("tank_lv");
	}

	public int kakaoGetFriendsGrade(int i)
	{
		return m_Friends.optJSONObject(i).optInt("grade");
	}

	public int kakaoGetFriendsWin(int i)
	{
		return m_Friends.optJSONObject(i).optInt("win");
	}
}
