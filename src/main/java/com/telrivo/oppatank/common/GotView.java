package com.telrivo.oppatank.common;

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

import com.melritor.common.SzGmActivity;
import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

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

	int m_nState = STATE_TITLE;
	private String m_sNextState = null;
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
	private int m_nNetState = 0;
	private int m_nBuyItem = 0;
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
		for (int i = 1; i < 20; i++)
		{
			REQ_EXP[i] = i * 100;
			TOTAL_EXP[i] = TOTAL_EXP[i - 1] + REQ_EXP[i];
		}
		save = new SaveData(this, context);
		m_nTankNum = save.m_nDefaultTank;
		m_nSubTank = save.m_nSubTank;
		m_Player = makePlayers();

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
		gl.glOrthof(0, 800, 480, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		if (now - m_lLastTime < FRAME_TIME)
		{
			SystemClock.sleep(FRAME_TIME - (now - m_lLastTime));
			now = SystemClock.uptimeMillis();
		}
		long passed = now - m_lLastTime;
		m_lLastTime = now;

		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		if (m_sNextState != null)
		{
			String sNext = m_sNextState;
			m_sNextState = null;
			changeState(sNext);
		}

		Object[] events;
		synchronized (m_vEvent)
		{
			events = m_vEvent.toArray();
			m_vEvent.clear();
		}
		for (Object e : events)
		{
			if (e instanceof MotionEvent)
			{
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

	/** the notice board closed: the title shows its login button */
	public void onNoticeResult()
	{
		postFrame(new Runnable() {
			public void run() {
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
		if (state.equals("RESTART"))
		{
			play.restartPlay();
			return;
		}
		int nState = -1;
		for (int i = 0; i < STATE_NAME.length; i++)
			if (STATE_NAME[i].equals(state))
				nState = i;
		if (nState < 0 || nState == STATE_PLAY)
			return;

		if (m_nState == STATE_PLAY)
		{
			play.ReleaseRes();
			loadTankSprite();
			loadPetSprite();
		}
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
			player[i].m_nX = 200 + (i % 2) * 400;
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
		play.startPlay(makePlayers(), map, 1, 2, 0, 0, 0);
		m_nState = STATE_PLAY;
	}

	public void setBossPlay(int map)
	{
		m_nBossMap = map;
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
	 * Restart from the pause menu or the next story episode. A story episode is asked of the game
	 * server again; without a connection Play is let go on.
	 */
	public void RestartGame(int map)
	{
		m_nRestartMap = map;
		if (getGameMode() == 3)
		{
			if (getNetState() < 2)
			{
				makeToast(NOT_CONNECTED);
				play.setStateMoveFalse();
			}
			else
				SendMsg(131);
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
		int x = (int) (event.getX() * 800 / m_nRealW);
		int y = (int) (event.getY() * 480 / m_nRealH);
		if (action == MotionEvent.ACTION_DOWN)
		{
			m_nStartX = x;
			m_nStartY = y;
			m_bTouchDown = true;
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
		return getItemRealNum(slot - 1) + 1;
	}

	public boolean isItemEmpty()
	{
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
	// overlays: the plain forms below only record what is open; a tap closes it
	//=====================================================================================

	public void makeToast(final String msg)
	{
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

	private void popupTouchEvent(int action, int x, int y)
	{
		if (action == MotionEvent.ACTION_UP && m_nPopup != 0)
			nopopup();
	}

	private void drawOverlay(long passed)
	{
		if (m_nHeartAni >= 0)
		{
			rm.drawBitmapAlpha(null, "common/heart.png", 19 + m_nHeartAni * 24, 31 - m_nHeartAniFrame * 3, 255 - m_nHeartAniFrame * 12);
			if (++m_nHeartAniFrame > 20)
				m_nHeartAni = -1;
		}
		if (!isBackgroundTouchable())
			rm.drawRect(0, 0, 0, 128);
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

	public void setHeartPopup(int friendIdx)
	{
		openPopup(POPUP_HEART, friendIdx);
	}

	public void setChalSend(int friendIdx)
	{
		m_nChalSend = friendIdx;
	}

	public void setStoryPogirl()
	{
		openPopup(POPUP_STORYPOGIRL, 0);
	}

	public void showEventPopup()
	{
		openPopup(POPUP_EVENT, 0);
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

	public void showLoading()
	{
		m_bLoading = true;
	}

	public void cancelLoading()
	{
		m_bLoading = false;
	}

	public void JarangTouchEvent(int action, int x, int y)
	{
		if (action == MotionEvent.ACTION_UP)
			play.closeJarangPopup();
	}

	public void drawCommonInfoUI(int type, long passed)
	{
	}

	public void drawPogirl(long passed, boolean dim, int dy, int nLines, String... lines)
	{
	}

	public void drawPogirlPopup(long passed, boolean dim, int nLines, String... lines)
	{
	}

	public void drawSpBuyPopup()
	{
	}

	public void initRewardAni(int type, int count, int... data)
	{
	}

	public void drawRewardAni(long passed)
	{
	}

	public boolean RewardTouchable()
	{
		return true;
	}

	public void setLvup(int level, boolean show)
	{
	}

	public void drawLvup(long passed)
	{
	}

	public boolean LvupTouchable()
	{
		return true;
	}

	public void drawStoryClear(long passed)
	{
	}

	public void initCeremony(int result)
	{
	}

	public void drawCeremony(long passed)
	{
	}

	public boolean IsCeremonyOver()
	{
		return true;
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
		return null;
	}

	/** story_script rows, numbered from 0: speaker, action, dialog id, param2 */
	public StoryScript[] LoadScript(StoryEvent evt)
	{
		int[][] rows = LoadTable("story_script");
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
			String[] words = line.split("\\s+");
			int[] row = new int[words.length];
			for (int i = 0; i < words.length; i++)
				row[i] = Integer.parseInt(words[i]);
			rows.add(row);
		}
		return rows.toArray(new int[rows.size()][]);
	}

	//=====================================================================================
	// game server: the plain forms below answer "not connected"
	//=====================================================================================

	private void notConnected()
	{
		closeConnForce();
		makeToast(NOT_CONNECTED);
	}

	public void setOuterState(boolean outer)
	{
		m_bOuterState = outer;
	}

	/** the login button: the sign-in; on failure the title shows its login button again */
	public void kakaoFirstLogin()
	{
		m_bOuterState = false;
		title.Init(Title.KAKAO_NOTOKEN);
		makeToast(NOT_CONNECTED);
	}

	/** runs on the UI thread, after kakaoFirstLogin succeeded */
	public void kakaoLogin()
	{
		postFrame(new Runnable() {
			public void run() {
				kakaoFirstLogin();
			}});
	}

	public int getNetState()
	{
		return m_nNetState;
	}

	public void DisconnectServer(boolean notify)
	{
		m_nNetState = 0;
	}

	public void ReconnectServer(int result)
	{
		notConnected();
	}

	public void SendMsg(int code)
	{
		if (code == 110)
			return;
		notConnected();
	}

	public void SendFire(int kind, int dir, int wind, int x, int angle, int power, int bomb, int item)
	{
	}

	public byte[] getFireMsg()
	{
		return null;
	}

	public void SendResult(int result)
	{
		notConnected();
	}

	public void reqTutorialOver(int over)
	{
	}

	public void setBuyItem(int n)
	{
		m_nBuyItem = n;
	}

	public void reqBuyItem(int type, String product, String receipt, String signature)
	{
		notConnected();
	}

	public void reqFriendsJson(int type)
	{
		notConnected();
	}

	public void LoadImage(String url, String key)
	{
	}

	public String kakaoGetFriendsUserId(int i)
	{
		return "";
	}

	public String kakaoGetFriendsKakaoName(int i)
	{
		return "";
	}

	public String kakaoGetFriendsProfileUrl(int i)
	{
		return "";
	}

	public int kakaoGetFriendsMessageBlocked(int i)
	{
		return 0;
	}

	public int kakaoGetFriendsNetStatus(int i)
	{
		return 0;
	}

	public int kakaoGetFriendsTankType(int i)
	{
		return 0;
	}

	public int kakaoGetFriendsTankLv(int i)
	{
		return 0;
	}

	public int kakaoGetFriendsGrade(int i)
	{
		return 0;
	}

	public int kakaoGetFriendsWin(int i)
	{
		return 0;
	}
}
