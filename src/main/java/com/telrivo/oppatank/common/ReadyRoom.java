/*
 * Runs the pre-battle lobby: each frame, play() draws the background, hearts, player cards, mode
 * buttons and item drawer, then steps several counter-driven state machines: m_nAiFinding for
 * local matches, m_nNetFinding for online matchmaking, m_nItemSlide for the drawer, and the ready
 * countdown with its start animation. onTouchEvent stores the touch point and, on release, starts
 * searches, opens popups or changes screen; later frames react to the new state. Init resets
 * everything and, depending on its argument, can start an online search or a challenge wait at
 * once. Outside callers move the flow on through setFindResult, setReady, setEnemyReady and
 * setStartBattle, and GotView finally starts play.
 */
package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

public class ReadyRoom
{
	/**
	 * Millisecond threshold for the search phases: findingAi waits more than 2000 ms in stage 1,
	 * and the result pauses wait more than FIND_LIMIT - 500, which is 1500 ms.
	 */
	static final int FIND_LIMIT = 2000;
	/**
	 * Starting value of m_lNetFindTime; play counts it down while m_nNetFinding is 1, and reaching
	 * zero reports a failed search through setFindResult(false).
	 */
	static final int NET_FIND_LIMIT = 15000;
	/**
	 * Starting value of m_nWaitingTime in setReadyWaiting; play counts it down to 3999, where
	 * ready is sent automatically, so the player has 11000 ms to choose items first.
	 */
	static final int READY_LIMIT = (14999);
	/**
	 * Compared with save.m_nMaxTankLv: below it the boss button is locked; at or above it Init may
	 * show the one-time unlock popup.
	 */
	static final int BOSS_LIMIT_LEVEL = 5;
  public int m_nEnemyTankNum = 0;
	/**
	 * Last touch position, kept across frames so play can draw pressed highlights and the
	 * ACTION_UP handler can hit-test.
	 */
	private int m_nTouchX;
	private int m_nTouchY;
	/**
	 * Elapsed-time accumulator shared by the AI search stages, the net success and failure pauses,
	 * and the 15000 ms ready timeout in play. Each phase change resets it to 0.
	 */
	private long m_lFindTime;
	private long m_lNetFindTime;
	/**
	 * Countdown shared by two uses: the per-frame delay of the start animation (70 or 30 ms) and
	 * the 3-2-1 count in the enemy-ready branch of play.
	 */
	private long m_lStartCount;
	private boolean m_bEnemyReady = false;
	private boolean m_bStartBattle = false;
	/**
	 * Local search stage: 0 idle, 1 searching, 2 result pause, 3 info box shrinking, 4 done, at
	 * which point a heart is used and setStartBattle is called.
	 */
	private int m_nAiFinding = 0;
	/**
	 * Online search stage: 0 idle, 1 waiting for a server result, 2 found pause, 3 box shrinking,
	 * 4 ready phase; 10 failure pause, then 11 shrinks the box and returns to 0.
	 */
	private int m_nNetFinding = 0;
	private boolean m_bReady = false;
	/**
	 * Info box scale factors. The shrink stages cut Y by 0.3 per frame down to a floor of 0.3 (1,
	 * 0.7, about 0.4, then clamped to 0.3) and then X by 0.3 (0.7, 0.4, 0.1, below 0), so the
	 * stage ends after seven frames.
	 */
	private double m_dBoxX = 1;
	private double m_dBoxY = 1;
	/**
	 * Spinner angle in degrees: it gains 30 each searching frame and wraps to 0 at 360.
	 */
	private int m_nLdRotate = 0;
	private boolean m_bBossAni = false;
	/**
	 * Shared by several animations: the boss reveal frame counter, the blink alpha of the
	 * after-tutorial buttons, and the frame counter of drawNormalGame. m_lBossAniTime is its
	 * matching timer.
	 */
	private int m_nBossFrame = 0;
	private int m_nBossCount = 0;
	private int m_nBoss = 0;
	private int m_nBossAlpha = 0;
	private long m_lBossAniTime = 0;
	/**
	 * Stage handed to view.startPlay; set from the bossNum table in findingAi or directly by
	 * setNormalGame.
	 */
	private int m_nStageNum = 0;
	/**
	 * While true, onTouchEvent ignores input and play runs drawNormalGame every frame.
	 */
	private boolean m_bNormalGame = false;
	/**
	 * Set by Init while the tutorial runs and cleared on the first non-tutorial ACTION_DOWN.
	 * Together with m_nTutorialStep above 5, it makes play draw the blinking online and boss
	 * buttons.
	 */
	private boolean m_bAfterTutorial;
	/**
	 * Tutorial page, advanced on each touch-up. Step 3 is skipped straight to 4, and reaching 5
	 * ends the tutorial.
	 */
	private int m_nTutorialStep = 0;
	/**
	 * True until the first play frame, which cancels the loading view and starts the main music.
	 */
	private boolean firstturn;
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	/**
	 * Shows the boss-unlock popup. Dismissing it writes save.m_nEventZen = 1, so Init does not
	 * raise it again.
	 */
	private boolean m_bBossOpen;
	/**
	 * Shows the boss-locked popup after a tap on the boss button below BOSS_LIMIT_LEVEL; the next
	 * touch-up clears it.
	 */
	private boolean m_bBossLock;
	/**
	 * Alpha of the ready-count overlay. It falls by 25 per frame while the start animation runs
	 * and rises by 25 per frame otherwise, within 0 to 255.
	 */
	private int m_nCountAlpha = 255;
	private boolean m_bReadyWaiting = false;
	/**
	 * Milliseconds left in the ready phase. It only decreases while above 3999; at or below 3999
	 * the start animation plays.
	 */
	private int m_nWaitingTime = 0;
	/**
	 * Guards sendReady so NET_READY is sent at most once per ready phase.
	 */
	private boolean m_bSendReady = false;
	/**
	 * Frame index of the start animation, stepped on the m_lStartCount timer.
	 */
	private int m_nStartFrame;
	private int m_nEffX = 0;
  /**
   * Maps the 8 drawer grid positions to item image numbers. save.m_nSlot stores a grid index plus
   * one, so drawItemSlide draws slot value v as m_nItemNum[v-1], and 0 means an empty slot.
   */
  public int[] m_nItemNum = new int[] { 0, 1, 11, 9, 23, 21, 17, 20 };
	/**
	 * Vertical offset subtracted from every drawer y coordinate: 274 leaves it hidden above the
	 * screen, 20 shows it fully open.
	 */
	private int m_nItemSlideY = 274;
	/**
	 * Drawer state: 0 closed; 1, 2 and 3 opening with a bounce; 6 open and accepting taps; 10, 11
	 * and 12 closing. The lobby buttons act only in state 0 or 12.
	 */
	private int m_nItemSlide = 0;
	/**
	 * The Real fields are set by taps; drawItemSlide copies them into the Display fields after
	 * drawing, so a new highlight appears one frame later.
	 */
	private int m_nItemRealSelect = 0;
	private int m_nItemDisplaySelect = 0;
	private int m_nMyItemRealSelect = 0;
	private int m_nMyItemDisplaySelect = 0;
	/**
	 * The drawer arrow blinks between alpha 1.0 and 0.5, switching every 300 ms.
	 */
	private long m_lArrowTime = 0;
	private float m_fArrowAlpha = 1.0f;
	/**
	 * Toast phase: 0 hidden, 1 fading in, 2 holding for m_nSlideToastTime ms, 3 fading out.
	 */
	private int m_nSlideToastOpen = 0;
	private int m_nSlideToastAlpha = 0;
	private int m_nSlideToastTime = 1500;
	/**
	 * Row of m_sSlideToast to show. addItem uses row 1 when points do not exceed the price, row 2
	 * when every slot is taken, and row 3 when the item cannot be added again.
	 */
	private int m_nSlideToastNum = 0;
	private String[][] m_sSlideToast = {{ "Ch\u1ea1m v\u00e0o v\u1eadt ph\u1ea9m", "Trang b\u1ecb v\u1eadt ph\u1ea9m" }, { "V\u00e0ng", "Kh\u00f4ng \u0111\u1ee7" }, { "V\u1eadt Ph\u1ea9m", "\u0110\u1ea7y" }, { "Trang b\u1ecb 9 v\u1eadt ph\u1ea9m", "C\u00f3 th\u1ec3" } };
	/**
	 * Story intro popup page, 1 to 3, or 0 when closed. Each touch-up advances it; after page 3
	 * the STORY state opens and save.m_nStoryPlayed is set.
	 */
	private int m_nStoryOpen = 0;
	/**
	 * view, rm and save must be assigned before Init(0), because Init reads save and view.
	 */
	public ReadyRoom(GotView g_view, ResourceManager resource, SaveData data)
	{
		m_nStartFrame = 0;
		view = g_view;
		rm = resource;
		save = data;
		Init(0);
	}
	
	/**
	 * quick == 1 starts an online search at once, with the same heart and tank checks as the
	 * online button. quick == 10 enters a challenge ready wait. Any other value leaves the plain
	 * lobby and may raise the boss-unlock popup.
	 */
	public void Init(int quick)
	{
		m_lFindTime = 0;
		m_nAiFinding = 0;
		m_nNetFinding = 0;
		m_bSendReady = false;
		m_bReadyWaiting = false;
		m_dBoxX = 1;
		m_dBoxY = 1;
		m_bEnemyReady = false;
		m_bStartBattle = false;
		m_lNetFindTime = 0;
		m_lStartCount = 0;
		m_nStartFrame = 0;
		m_bReady = false;
		m_nBossCount = 0;
		m_nBossFrame = 0;
		m_nBoss = 0;
		m_nBossAlpha = 0;
		m_lBossAniTime = 0;
		m_bBossAni = false;
		m_bNormalGame = false;
		m_nStageNum = 0;
		m_nTutorialStep = 0;
		firstturn = true;
		m_bBossLock = false;
		m_bBossOpen = false;
		if (quick == 1)
		{
	    // Popup 53 takes priority when tank 10 is selected and save.m_nDark is below 1; popup 52
	    // is shown when no heart is left.
	    if (save.m_nDark < 1 && view.m_nTankNum == 10)
	    {
	      view.setMsgPopup(53);
	    }
	    else
	  	if (save.getHeartNum() < 1)
	  	{
	  		view.setMsgPopup(52);
	  	}else{
	  		findUserStart();
	  		view.SendMsg(GotView.NET_GAME);
	  	}
		}else if (quick == 10)
		{
			setChallenge();
		}else{
			// The unlock popup needs the tutorial to be off, m_nEventZen still 0 and the max tank
			// level at least 5.
			if (!view.isTutorial() && save.m_nEventZen < 1)
			{
				if (save.m_nMaxTankLv >= BOSS_LIMIT_LEVEL)
					m_bBossOpen = true;
			}
		}
		if (view.isTutorial())
			m_bAfterTutorial = true;
		
	}
	
	/**
	 * Stores the position on every action. ACTION_DOWN only plays click sounds for the button
	 * under the finger; ACTION_UP performs the action. Touches are dropped entirely while the
	 * normal-game animation or battle start runs.
	 */
	public void onTouchEvent(int action, int x, int y)
	{
		m_nTouchX = x;
		m_nTouchY = y;
	  if (m_bNormalGame || m_bStartBattle)
	  {
	    return;
	  }
		if (view.isTutorial())
		{
			if (action == MotionEvent.ACTION_UP)
			{
				// At step 6 a tap counts only once view.LvupTouchable() returns true; at any other
				// step every release advances the tutorial.
				if (!(m_nTutorialStep == 6 && !view.LvupTouchable())){
					rm.PlaySound("cursor02", save.m_nEffVol, 0);
					m_nTutorialStep++;
					if (m_nTutorialStep == 5)
					{
						view.reqTutorialOver(1);
						view.setTutorialOver();
					}
					if (m_nTutorialStep == 3)
						m_nTutorialStep = 4;
				}
			}
		}else{
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (m_bAfterTutorial)
					m_bAfterTutorial = false;
				
				// The drawer tab responds only while the drawer is closed, and during a ready wait
				// only while m_nWaitingTime is still at least 3999.
				if (view.TouchInRect(317, 0, 175, 40, m_nTouchX, m_nTouchY) && m_nItemSlide == 0)
				{
					if (!m_bReadyWaiting || (m_bReadyWaiting && m_nWaitingTime >= 3999))
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (view.TouchInRect(317, 250, 175, 40, m_nTouchX, m_nTouchY) && m_nItemSlide == 6)
				{
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (m_nItemSlide == 6)
				{
					// Shop grid of 8 items, 4 per row, 74 px apart and 71 px between rows, shifted
					// by the drawer offset. With the drawer open (offset 20), i = 5 is tested at x
					// 324, y 71.
					for (int i = 0; i < 8; i++)
					{
						if (view.TouchInRect(250 + (i%4)*74, 0 + (i/4)*71 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
							break;
						}
					}
					// Owned-slot row at y 169; i/4 is always 0 here, so all four slots sit on one
					// line.
					for (int i = 0; i < 4; i++)
					{
						if (view.TouchInRect(250 + (i%4)*74, 169 + (i/4)*71 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
							break;
						}
					}
				}else if (view.TouchInRect(132, 5, 71, 71, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0)
				{
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (rm.PointInRect(243, 82, 316, 81, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0)
				{
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (rm.PointInRect(243, 171, 316, 81, m_nTouchX, m_nTouchY))
				{
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (rm.PointInRect(243, 260, 316, 81, m_nTouchX, m_nTouchY))
				{
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}
				if (view.TouchInRect(554, 10, 71, 67, m_nTouchX, m_nTouchY))
				{
					if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (view.TouchInRect(630, -2, 80, 80, m_nTouchX, m_nTouchY))
				{
					if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if (view.TouchInRect(714, -2, 80, 80, m_nTouchX, m_nTouchY))
				{
					if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}
		} else if (action == MotionEvent.ACTION_UP)
		{
			// Open popups consume the release first, in the order boss-unlock, boss-lock, story
			// pages, so a tap that closes a popup never presses the button behind it.
			if (m_bBossOpen)
			{
				save.m_nEventZen = 1;
				save.saveConfig();
				m_bBossOpen = false;
				return;
			}
			if (m_bBossLock)
			{
				m_bBossLock = false;
				return;
			}
			if (m_nStoryOpen > 0)
			{
				m_nStoryOpen++;
				if (m_nStoryOpen > 3)
				{
					view.nextState("STORY");
					m_nStoryOpen = 0;
					save.m_nStoryPlayed = 1;
					save.saveConfig();
				}
				return;
			}
			// Mode buttons need both searches idle, and the three mode buttons also need the
			// drawer to be in state 0 or 12, not moving or open.
			if (view.TouchInRect(132, 5, 71, 71, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0)
			{
				view.setShopPopup(2);
			}else if (view.TouchInRect(243, 82, 316, 81, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0 && (m_nItemSlide < 1 || m_nItemSlide > 11))
			{
				  if (save.m_nDark < 1 && view.m_nTankNum == 10)
				  {
				    view.setMsgPopup(53);
				  }
				  else
					if (save.getHeartNum() > 0)
					{
						// The search starts before setGameMode and NET_GAME, so m_nNetFinding is
						// already 1 when a result arrives. Mode 0 is the online match.
						findUserStart();
						view.setGameMode(0);
						view.SendMsg(GotView.NET_GAME);
					}else{
						view.makeToast("하트가 부족합니다!");
						view.setMsgPopup(52);
					}
			}else if (view.TouchInRect(243, 260, 316, 81, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0 && (m_nItemSlide < 1 || m_nItemSlide > 11))
			{
				// Below BOSS_LIMIT_LEVEL the tap only raises the locked popup; otherwise it goes
				// through the same checks as online but with game mode 2.
				if (save.m_nMaxTankLv < BOSS_LIMIT_LEVEL)
				{
					m_bBossLock = true;
				}else{
				  if (save.m_nDark < 1 && view.m_nTankNum == 10)
				  {
				    view.setMsgPopup(53);
				  }
				  else
					if (save.getHeartNum() > 0)
					{
						findUserStart();
						view.setGameMode(2);
						view.SendMsg(GotView.NET_GAME);
					}else{
						view.makeToast("하트가 부족합니다!");
						view.setMsgPopup(52);
					}
				}
			}else if (view.TouchInRect(243, 171, 316, 81, m_nTouchX, m_nTouchY) && m_nAiFinding == 0 && m_nNetFinding == 0 && (m_nItemSlide < 1 || m_nItemSlide > 11))
			{
				// The first story visit shows the three intro pages before STORY opens; later
				// visits open it directly.
				if (save.m_nStoryPlayed == 0)
				{
					setPogirlPopup();
				}else{
					view.nextState("STORY");
				}
			}else if (view.TouchInRect(265, 373, 270, 81, m_nTouchX, m_nTouchY))
			{
				// Start acts only during a ready wait before ready is confirmed; sendReady itself
				// ignores repeats.
				if (m_bReadyWaiting && !m_bReady)
				{
					sendReady();
				}
			}else if (view.TouchInRect(554, 10, 71, 67, m_nTouchX, m_nTouchY))
			{
				if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
					view.setDrawHelp(true);
			}else if (view.TouchInRect(630, -2, 80, 80, m_nTouchX, m_nTouchY))
			{
				if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
					view.nextState("READYMENU");
			}else if (view.TouchInRect(714, -2, 80, 80, m_nTouchX, m_nTouchY))
			{
				if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
					view.nextState("RANKING");
			}
			// The drawer controls are tested after the button chain above, not as part of it.
			if (view.TouchInRect(317, 0, 175, 40, m_nTouchX, m_nTouchY) && m_nItemSlide == 0)
			{
				if (!m_bReadyWaiting || (m_bReadyWaiting && m_nWaitingTime >= 3999))
				{
					if (!m_bReady)
					{
						m_nItemSlide = 1;
						// Opening starts at offset 280; setItemSlideAnimation then moves it 70 px
						// per frame.
						m_nItemSlideY = 280;
					}
				}
			}else if (view.TouchInRect(317, 250, 175, 40, m_nTouchX, m_nTouchY) && m_nItemSlide == 6)
			{
				m_nItemSlide = 10;
				m_nItemSlideY = 20;
			}else if (m_nItemSlide == 6)
			{
				for (int i = 0; i < 8; i++)
				{
					if (view.TouchInRect(250 + (i%4)*74, 0 + (i/4)*71 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY))
					{
						// The first tap selects an item and a second tap on the same item buys it:
						// setBuyItem gets the displayed index plus one, and the purchase sound
						// plays only when addItem sent a request.
						if (m_nItemRealSelect == i)
						{
							view.setBuyItem(m_nItemDisplaySelect + 1);
							if (addItem(m_nItemRealSelect))
								rm.PlaySound("itembuy", save.m_nEffVol, 0);
						}else{
							m_nItemRealSelect = i;
						}
					}
				}
				for (int i = 0; i < 4; i++)
				{
					if (view.TouchInRect(250 + (i%4)*74, 169 + (i/4)*71 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY))
					{
						m_nMyItemRealSelect = i;
					}
				}
			}
		}
		}
	}
	
	/**
	 * Draw order sets the layering: background and header first, then the dim, info box, player
	 * cards and buttons, then the state steps, drawer, ready overlay, and popups last so they
	 * cover everything.
	 */
	public void play(long pass_time)
	{
		
		rm.drawBitmap(null, "common/bg.png", 0, 0, 0);
		rm.drawBitmap(null, "common/heartwin.png", 7, 7, 0);
	  // At most 5 heart icons are drawn, 24 px apart, whatever the stored count.
	  int Heart = save.getHeartNum();
	  if (Heart > 5)
	  	Heart = 5;
	  for (int i = 0; i < Heart; i++)
	  {
	    rm.drawBitmap(null, "common/heart.png", 19 + i*24, 31, 0);
	  }
	  rm.drawString(null, save.heartTime(pass_time), 41, 8, 1, 0xFFFFFFFF, 17);
    // This highlight uses the local isBackgroundTouchable, which checks only the boss popups; the
    // other highlights ask the view.
    if (view.ButtonTouched(132, 5, 71, 71, m_nTouchX, m_nTouchY) && isBackgroundTouchable())
    {
    	rm.drawBitmap(null, "common/win_c.png", 132, 5, 0);
    }
    if (m_nAiFinding > 0 || m_nNetFinding > 0)
    {
      rm.drawRect(0, 0, 0, 170);
    }
    
    if (m_nAiFinding == 0 && m_nNetFinding == 0)
    {
    	if (!m_bBossAni)
    		rm.drawBitmap(null, "readyroom/question.png", 587, 105, 0);
    }else if (m_nAiFinding == 1)
    {
    }
    if (m_bBossAni && m_nNetFinding >= 3 && m_nNetFinding < 10)
    {
    	drawBossAni(pass_time);
    }
    // Parsed as (AI < 4 and net < 4) or net > 9, so the info box shows through the search and
    // shrink stages and through the failure stages 10 and 11.
    if (m_nAiFinding < 4 && m_nNetFinding < 4 || m_nNetFinding > 9)
    {
    	if (m_nAiFinding > 0 || m_nNetFinding > 0)
    	{
	    	// As the scale shrinks, the corner moves toward (680, 221); at scale 1 it is (567,
	    	// 165), the spot used by the unscaled draw below.
	    	rm.drawRotateScale2(null, "readyroom/infobox.png", 680 - (int) (113*m_dBoxX), 221 - (int) (56*m_dBoxY), (float) m_dBoxX, (float) m_dBoxY, 0, 0);
    	}else{
    		rm.drawBitmap(null, "readyroom/infobox.png", 567, 165, 0);
    	}
	    if (m_nAiFinding == 0 && m_nNetFinding == 0)
	    {
	      rm.drawString(null, "Ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u", 680, 190, 1, 0xFFFFFFFF, 18);
	      rm.drawString(null, "B\u1ea1n h\u00e3y ch\u1ecdn \u1edf s\u1ea3nh ch\u1edd.", 680, 220, 1, 0xFFFFFFFF, 18);
	    }else{
	    	if (m_nAiFinding == 1 || m_nNetFinding == 1)
	    	{
	    		if (view.getGameMode() == 2)
	    		{
	    			rm.drawString(null, "T\u00ecm ki\u1ebfm Boss...", 680, 185, 1, 0xFFFFFFFF, 21);
	    		}else{
	    			rm.drawString(null, "T\u00ecm ki\u1ebfm \u0111\u1ed1i ph\u01b0\u01a1ng...", 680, 185, 1, 0xFFFFFFFF, 21);
	    		}
	    		rm.drawRotateScale(null, "readyroom/loading.png", 655, 220, 1.f, m_nLdRotate, 0);
	    		m_nLdRotate += 30;
	    		if (m_nLdRotate >= 360)
	    			m_nLdRotate = 0;
	    	}else if (m_nAiFinding == 2 || m_nNetFinding == 2)
	    	{
	    		if (view.getGameMode() == 2)
	    		{
	    			rm.drawString(null, "Th\u00e0nh c\u00f4ng", 680, 195, 1, 0xFFFFFFFF, 25);
	    		}else{
	    			rm.drawString(null, "Th\u00e0nh c\u00f4ng", 680, 195, 1, 0xFFFFFFFF, 25);
	    		}
	    	} else if (m_nNetFinding == 10)
	    	{
	    		if (view.getGameMode() == 2)
	    		{
	    			rm.drawString(null, "Th\u1ea5t b\u1ea1i", 680, 195, 1, 0xFFFFFFFF, 25);
	    		}else{
	    			rm.drawString(null, "Th\u1ea5t b\u1ea1i", 680, 195, 1, 0xFFFFFFFF, 25);
	    		}
	    	}
	    }
    }
    rm.drawBitmap(null, "readyroom/playerL.png", 0, 341, 0);
    rm.drawBitmap(null, "readyroom/default.png", 7, 357, 0);
    rm.drawString(null, view.m_sMyGamename, 100, 365, 0, 0xFF000000, 22);
    // The profile picture is loaded by user id and scaled to 78 px high, so a 156 px tall image is
    // drawn at 0.5.
    if (view.m_sMyImageUrl != null && view.m_sMyUserid != null && view.m_sMyImageUrl.length() > 0)
    {
      view.LoadImage(view.m_sMyImageUrl, view.m_sMyUserid);
      Bitmap tmpBmp = view.m_bBmpImage.get(view.m_sMyUserid);
      if (tmpBmp != null)
      {
			int h = tmpBmp.getHeight();
			float scale = 78.f / h;
        rm.DrawScale(tmpBmp, 8, 358, scale, scale);
        
      }
    }
    // Shows the level of the selected tank, but takes the grade icon from the highest tank level
    // ever reached.
    int mylv = save.m_nTankLv[view.m_nTankNum];
    int mygrade = save.m_nMaxTankLv;
    rm.drawBitmap(null, "common/grade/" + mygrade + ".png", 90, 401, 0);
    if (view.m_bDualMode)
    {
      rm.drawString(null, "Lv" + mylv, 140, 403, 0, 0xFF000000, 17);
      // In dual mode a tank type longer than 2 characters is cut to its first 2 plus "..", to fit
      // two columns.
      if (view.TANK_TYPE[view.m_nTankNum].length() > 2)
      {
        rm.drawString(null, view.TANK_TYPE[view.m_nTankNum].substring(0, 2) + "..", 140, 418, 0, 0xFF000000, 17);
      }else{
        rm.drawString(null, view.TANK_TYPE[view.m_nTankNum], 140, 418, 0, 0xFF000000, 17);
      }
      rm.drawString(null, "Lv" + (int)save.m_nTankLv[view.m_nSubTank], 200, 403, 0, 0xFF000000, 17);
      if (view.TANK_TYPE[view.m_nSubTank].length() > 2)
      {
        rm.drawString(null, view.TANK_TYPE[view.m_nSubTank].substring(0, 2) + "..", 200, 418, 0, 0xFF000000, 17);
      }else{
        rm.drawString(null, view.TANK_TYPE[view.m_nSubTank], 200, 418, 0, 0xFF000000, 17);
      }
    }else{
      rm.drawString(null, "Lv" + mylv, 140, 403, 0, 0xFF000000, 17);
      rm.drawString(null, view.TANK_TYPE[view.m_nTankNum], 140, 418, 0, 0xFF000000, 17);
    }
    // The opponent card appears only in online mode 0 during net stages 3 to 9, once a match
    // exists and before failure.
    if (m_nNetFinding >= 3 && m_nNetFinding < 10 && view.getGameMode() == 0)
    {
      rm.drawBitmap(null, "readyroom/playerR.png", 539, 341, 0);
      rm.drawBitmap(null, "readyroom/default.png", 712, 357, 0);
      String opNick = view.GetUserOp().m_sAlias;
      if (opNick.length() > 0)
      rm.drawString(null, opNick, 555, 365, 0, 0xFF000000, 23);
      view.LoadImage(view.m_sOpProfImg, "" + view.GetUserOp().m_nUserId);
      Bitmap tmpImg = view.m_bBmpImage.get("" + view.GetUserOp().m_nUserId);
      if (tmpImg != null)
      {
	      int h = tmpImg.getHeight();
	      float scale = 78.f / h;
        rm.DrawScale(tmpImg, 713, 358, scale, scale);
      }
      int oplv = view.GetUserOp().m_nGrade;
      int opgrade = view.GetUserOp().m_nUserGrade;
      rm.drawBitmap(null, "common/grade/" + opgrade + ".png", 550, 401, 0);
      if (view.m_bDualMode)
      {
      	rm.drawString(null, "Lv" + oplv, 600, 403, 0, 0xFF000000, 17);
      	if (view.TANK_TYPE[view.GetUserOp().m_nTankNo].length() > 2)
      	{
      		rm.drawString(null, view.TANK_TYPE[view.GetUserOp().m_nTankNo].substring(0, 2) + "..", 600, 418, 0, 0xFF000000, 17);
      	}else{
      		rm.drawString(null, view.TANK_TYPE[view.GetUserOp().m_nTankNo], 600, 418, 0, 0xFF000000, 17);
      	}
        rm.drawString(null, "Lv" + view.GetUserOp().m_nSubTankLv, 660, 403, 0, 0xFF000000, 17);
      	if (view.TANK_TYPE[view.GetUserOp().m_nSubTank].length() > 2)
      	{
      		rm.drawString(null, view.TANK_TYPE[view.GetUserOp().m_nSubTank].substring(0, 2) + "..", 660, 418, 0, 0xFF000000, 17);
      	}else{
      		rm.drawString(null, view.TANK_TYPE[view.GetUserOp().m_nSubTank], 660, 418, 0, 0xFF000000, 17);
      	}
      }else{
      	rm.drawString(null, "Lv" + oplv, 600, 403, 0, 0xFF000000, 17);
      	rm.drawString(null, view.TANK_TYPE[view.GetUserOp().m_nTankNo], 600, 418, 0, 0xFF000000, 17);
      }
    }
    // Help and the two other top-right buttons are drawn only while nothing is searching, ready or
    // starting, matching the touch checks.
    if (!m_bReady && !m_bStartBattle && m_nAiFinding < 1 && m_nNetFinding < 1)
    {
	    rm.drawBitmap(null, "common/help.png", 554, 10, 0);
	    if (view.ButtonTouched(554, 10, 71, 67, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
	    {
	    	rm.drawBitmap(null, "common/config_c.png", 541, 0, 0);
	    }
	    rm.drawBitmap(null, "common/shop.png", 634, 10, 0);
	    if (view.ButtonTouched(634, 10, 71, 67, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
	    {
	    	rm.drawBitmap(null, "common/config_c.png", 621, 0, 0);
	    }
	    rm.drawBitmap(null, "common/home.png", 714, 10, 0);
	    if (view.ButtonTouched(714, 10, 71, 67, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
	    {
	    	rm.drawBitmap(null, "common/config_c.png", 701, 0, 0);
	    }
    }
    if (m_nAiFinding == 0 && m_nNetFinding == 0)
    {
    	// Right after the tutorial, the online and boss buttons blink: every 500 ms m_nBossFrame
    	// switches between 255 and 190 and is used as their alpha.
    	if (m_bAfterTutorial && m_nTutorialStep > 5)
    	{
    		rm.drawBitmapAlpha(null, "readyroom/online.png", 243, 82, m_nBossFrame);
        // The win count plus one is drawn right-aligned at x 395, stepping 20 px left per digit,
        // up to 4 digits. With m_nWin = 136 the digits 7, 3 and 1 go to x 395, 375 and 355.
        int win = view.GetUserMe().m_nWin + 1;
        int x = 425 - 30;
        int y = 102;
        rm.drawBitmap(null, "readyroom/winnum/" + (win%10) + ".png", x, y, 0);
        if (win >= 10)
        	rm.drawBitmap(null, "readyroom/winnum/" + (win%100)/10 + ".png", x-20, y, 0);
        if (win >= 100)
        	rm.drawBitmap(null, "readyroom/winnum/" + (win%1000)/100 + ".png", x-40, y, 0);
        if (win >= 1000)
        	rm.drawBitmap(null, "readyroom/winnum/" + (win%10000)/1000 + ".png", x-60, y, 0);
    		rm.drawBitmap(null, "readyroom/story.png", 243, 171, 0);
    		rm.drawBitmapAlpha(null, "readyroom/boss_lock.png", 243, 260, m_nBossFrame);
    		m_lBossAniTime -= pass_time;
    		if (m_lBossAniTime <= 0)
    		{
    			m_lBossAniTime = 500;
    			if (m_nBossFrame > 200)
    				m_nBossFrame = 190;
    			else
    				m_nBossFrame = 255;
    		}
    	}else{
		    if (view.m_bDualMode)
		    {    		
		    	rm.drawBitmap(null, "readyroom/dual.png", 257, 47, 0);
		    }else{
		    	rm.drawBitmap(null, "readyroom/single.png", 257, 47, 0);
		    }
		    rm.drawBitmap(null, "readyroom/online.png", 243, 82, 0);
		    if (save.m_nStoryPlayed == 0)
		    {
		    	rm.drawBitmap(null, "readyroom/story.png", 243, 171, 0);
		    }else{
		    	rm.drawBitmap(null, "readyroom/episode.png", 243, 171, 0);
		    	// Episode number from save.m_nStory: 23 draws 2 at x 485 and 3 at x 505, while a
		    	// single digit such as 7 is centred at x 495.
		    	int episode0 = save.m_nStory / 10;
		    	int episode1 = save.m_nStory % 10;
	        int x = 485;
	        int y = 193;
	        if (episode0 > 0)
	        {
		    		rm.drawBitmap(null, "readyroom/winnum/" + episode0 + ".png", x, y, 0);
		    		rm.drawBitmap(null, "readyroom/winnum/" + episode1 + ".png", x + 20, y, 0);
	        }else{
		    		rm.drawBitmap(null, "readyroom/winnum/" + episode1 + ".png", x + 10, y, 0);
	        }
		    }
		    if (save.m_nMaxTankLv < BOSS_LIMIT_LEVEL)
		    {
		    	rm.drawBitmap(null, "readyroom/boss_lock.png", 243, 260, 0);
		    }else{
		    	rm.drawBitmap(null, "readyroom/boss.png", 243, 260, 0);
		    }
		    int win = view.GetUserMe().m_nWin + 1;
	      int x = 425 - 30;
	      int y = 102;
	      rm.drawBitmap(null, "readyroom/winnum/" + (win%10) + ".png", x, y, 0);
	      if (win >= 10)
	      	rm.drawBitmap(null, "readyroom/winnum/" + (win%100)/10 + ".png", x-20, y, 0);
	      if (win >= 100)
	      	rm.drawBitmap(null, "readyroom/winnum/" + (win%1000)/100 + ".png", x-40, y, 0);
	      if (win >= 1000)
	      	rm.drawBitmap(null, "readyroom/winnum/" + (win%10000)/1000 + ".png", x-60, y, 0);
    	}
    	if (view.ButtonTouched(243, 82, 316, 81, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable() && (m_nItemSlide < 1 || m_nItemSlide > 11))
	    {
	    	rm.drawBitmap(null, "common/long_c.png", 232, 69, 0);
	    }else if (view.ButtonTouched(243, 171, 316, 81, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable() && (m_nItemSlide < 1 || m_nItemSlide > 11))
	    {
	    	rm.drawBitmap(null, "common/long_c.png", 232, 158, 0);
	    }else if (view.ButtonTouched(243, 260, 316, 81, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable() && (m_nItemSlide < 1 || m_nItemSlide > 11))
	    {
	    	rm.drawBitmap(null, "common/long_c.png", 232, 247, 0);
	    }
    }
    // The stages step after the box was drawn, so each frame shows the scale from the previous
    // step.
    if (m_nAiFinding > 0)
    	findingAi(pass_time);
    if (m_nNetFinding > 0)
    	findingUser(pass_time);
    // Local-match start: shows count1 to count3 from m_lStartCount (2500 ms gives count3), then
    // starts a random stage once it reaches zero.
    if (m_bEnemyReady && m_bReady && m_nNetFinding == 0)
    {
    	if (m_lStartCount <= 3000 && m_lStartCount > 0)
    		rm.drawBitmap(null, "readyroom/count" + (((int) (m_lStartCount/1000) + 1)) + ".png", 305, 120, 0);
    	m_lStartCount -= pass_time;
    	if (m_lStartCount <= 0)
    	{
    		m_lStartCount = 0;
    		view.startPlay(rm.Rand(5));
    	}
    }
    // The online search fails when the 15000 ms countdown runs out before setFindResult(true)
    // arrives.
    if (m_nNetFinding == 1)
    {
    	m_lNetFindTime -= pass_time;
    	if (m_lNetFindTime <= 0)
    	{
    		setFindResult(false);
    	}
    }
    // Once ready, the battle must begin within 15000 ms of accumulated time; otherwise the room is
    // left, the state reset, the connection closed and popup 92 shown.
    if (m_nNetFinding > 3 && m_bReady && !m_bStartBattle)
    {
    	m_lFindTime += pass_time;
    	if (m_lFindTime >= 10000 && !view.getDrawConn())
    	{
    		view.setDrawConn(false);
    	}
    	if (m_lFindTime >= 15000)
    	{
        m_lFindTime = 0;
        view.SendMsg(GotView.NET_LEAVE);
        Init(0);
        view.closeConnForce();
        view.setMsgPopup(92);
    	}
    }
    if (m_nNetFinding < 4 && view.getDrawConn() && m_nItemSlide != 6)
    {
    	view.closeConnForce();
    }
    
    // The drawer is drawn every frame; when closed only the arrow at y 4 shows, since 278 - 274 =
    // 4.
    drawItemSlide(pass_time);
    if (m_bReadyWaiting)
    {
    	rm.drawBitmapAlpha(null, "readyroom/count/count_bg.png", 342, 295, m_nCountAlpha);
    	// After ready, a waiting message replaces the seconds. Otherwise whole seconds are shown
    	// as digit images: 14999 gives 1 and 4, while 8500 gives one centred 8.
    	if (m_bReady && (m_nWaitingTime >= 3999))
    	{
    		rm.drawStringAlpha(null, "Trong lúc", 400, 323, 1, 0xFFFFFFFF, m_nCountAlpha, 16);
    		rm.drawStringAlpha(null, "chờ đợi đối thủ", 400, 343, 1, 0xFFFFFFFF, m_nCountAlpha, 16);
    	}else{
    		int count0 = m_nWaitingTime/1000/10;
    		int count1 = m_nWaitingTime/1000%10;
    		if (count0 > 0)
    		{
    			rm.drawBitmapAlpha(null, "readyroom/count/c" + count0 + ".png", 352 + 15, 327, m_nCountAlpha);
    			rm.drawBitmapAlpha(null, "readyroom/count/c" + count1 + ".png", 382 + 15, 327, m_nCountAlpha);
    		}else{
    			rm.drawBitmapAlpha(null, "readyroom/count/c" + count1 + ".png", 367 + 17, 327, m_nCountAlpha);
    		}
    	}
    	if (m_bSendReady)
    		rm.drawBitmap(null, "readyroom/start_non.png", 265, 373, 0);
    	if (m_bReady)
    		rm.drawBitmap(null, "readyroom/ready.png", 4, 203, 0);
    	else{
    		rm.drawBitmap(null, "readyroom/start.png", 265, 373, 0);
    		if (view.ButtonTouched(265 , 373, 270, 81, m_nTouchX, m_nTouchY))
    			rm.drawBitmap(null, "readyroom/start_c.png", 255, 357, 0);
    	}
    	if (m_bEnemyReady)
    		rm.drawBitmap(null, "readyroom/ready.png", 576, 203, 0);
    	// The start animation plays frames 0-6, holds 6, plays 7-11, holds 12, plays 13-17, holds
    	// 18, plays 19-22, then a wipe. It advances every 70 ms, or every 30 ms after frame 31.
    	if (m_nWaitingTime <= 3999)
    	{
	    	if (m_nStartFrame < 7)
	    		rm.draw("readyroom/ani/count"+(m_nStartFrame)+".png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 7 && m_nStartFrame < 12)
	    		rm.draw("readyroom/ani/count6.png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 12 && m_nStartFrame < 17)
	    		rm.draw("readyroom/ani/count"+(m_nStartFrame-5)+".png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 17 && m_nStartFrame < 22)
	    		rm.draw("readyroom/ani/count12.png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 22 && m_nStartFrame < 27)
	    		rm.draw("readyroom/ani/count"+(m_nStartFrame-9)+".png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 27 && m_nStartFrame < 32)
	    		rm.draw("readyroom/ani/count18.png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if (m_nStartFrame >= 32 && m_nStartFrame < 36)
	    		rm.draw("readyroom/ani/count"+(m_nStartFrame-13)+".png", 262, 136, 0, 2.f, 0.f, 1.f);
	    	else if(m_nStartFrame >= 36 && m_nStartFrame < 45)
	    	{
	    		if (m_nStartFrame == 36)
	    			rm.PlaySound("scene_02", save.m_nBgmVol, 0);
	    		// The wipe image moves left 150 px per frame from x 800, with a black rectangle
	    		// 490 px behind it; at frame 40 they sit at x 200 and 690.
	    		rm.drawBitmap(null, "readyroom/ani/eff.png", 800 - (m_nStartFrame - 36)*150, 0, 0);
	    		rm.drawRectAlpha(1290 - (m_nStartFrame-36)*150, 0, 850, 480, 0, 0, 0, 255);
	    	}
	    	else
	    	{
	    		rm.drawRect(0, 0, 0, 255);
	    	}
	    	m_lStartCount -= pass_time;
	    	if (m_lStartCount <= 0)
	    	{
	    		if (m_nStartFrame > 31)
	    			m_lStartCount = 30;
	    		else
	    			m_lStartCount = 70;
	    		// From frame 35 the animation waits for m_bStartBattle, so it holds until both
	    		// sides are confirmed.
	    		if (m_nStartFrame >= 35)
	    		{
	    			if (m_bStartBattle)
	    			{
	    				m_nStartFrame++;
	    				if (m_nStartFrame == 46)
	    				{
	    					view.showLoading();
	    				}
	    			}
	    		}else{
	    			m_nStartFrame++;
	    		}
	    		if (m_nStartFrame == 4 || m_nStartFrame == 14 || m_nStartFrame == 24)
	    			rm.PlaySound("count_01", save.m_nBgmVol, 0);
	    		// At frame 48 boss mode picks the boss stage from bossNum by view.m_nIsAi; a local
	    		// match then calls startPlay and an online match doStartPlay. Clearing
	    		// m_bStartBattle stops further frames.
	    		if (m_nStartFrame == 48)
	    		{
          	if (view.getGameMode() == 2)
          	{
              int[] bossNum = {4, 9, 14, 19, 23, 28, 33, 38, 39};
							view.setBossPlay(bossNum[view.m_nIsAi]);
          	}
	    			if (m_nAiFinding > 0)
	    			{
	    				view.startPlay(m_nStageNum);
	    			}else if (m_nNetFinding > 0)
	    			{
	    				view.doStartPlay();
	    			}
	    			m_bStartBattle = false;
	    		}
	    	}
	    	if (m_nCountAlpha > 0)
	    	{
	    		m_nCountAlpha -= 25;
	    		if (m_nCountAlpha < 0)
	    			m_nCountAlpha = 0;
	    	}
    	}else{
    		if (m_nCountAlpha < 255)
    		{
    			m_nCountAlpha += 25;
    			if (m_nCountAlpha > 255)
    				m_nCountAlpha = 255;
    		}
    	}
    	// Time stops falling once ready is sent or it reaches 3999 or less, and crossing that line
    	// sends ready automatically; with 33 ms frames, 4010 becomes 3977 and ready goes out.
    	if (m_nWaitingTime > 0)
    	{
    		if (!m_bSendReady)
    			if (m_nWaitingTime > 3999)
    				m_nWaitingTime -= pass_time;
    		if (m_nWaitingTime <= 3999)
    			if (!m_bSendReady)
    				sendReady();
    	}else if (m_bStartBattle)
    	{
    		rm.drawBitmap(null, "readyroom/ani/eff.png", 800 - m_nEffX, 0, 0);
    		rm.drawRectAlpha(1290 - m_nEffX, 0, 850, 480, 0, 0, 0, 255);
    		if (m_nEffX >= 1300)
    		{
    			if (m_nStartFrame == 1)
    			{
    				if (view.getGameMode() == 2)
    				{
    					int[] bossNum = {4, 9, 14, 19, 23, 28, 33, 38, 39};
  						view.setBossPlay(bossNum[view.m_nIsAi]);
    				}
    				if (m_nAiFinding > 0)
    				{
    					view.startPlay(m_nStageNum);
    				}else if (m_nNetFinding > 0)
    				{
    					view.doStartPlay();
    				}
    				m_bStartBattle = false;
    			}
    			if (m_nStartFrame < 3)
    			{
    				if (m_nStartFrame == 0)
    				{
    					view.showLoading();
    				}
    				m_nStartFrame++;
    			}
    		}else{
    			m_nEffX += 100;
    		}
    		Log.d("portriss_k", "m_nStartFrame = " + m_nStartFrame);
    	}
 
    	// The drawer is forced shut once the countdown passes 3999 or ready is confirmed, if it is
    	// opening or open.
    	if ((m_nWaitingTime < 3999 || m_bReady) && m_nItemSlide > 0 && m_nItemSlide < 10)
    	{
    		m_nItemSlide = 10;
    		m_nItemSlideY = 20;
    	}
    	// Against an AI opponent, the enemy is marked ready after 2499 ms of the wait, when time
    	// falls to 12500 or less.
    	if (m_nWaitingTime <= 12500 && !m_bEnemyReady && view.IsAi() == 1)
    	{
    		setEnemyReady();
    	}
    }
    if (m_bNormalGame)
    	drawNormalGame(pass_time);
    if (view.isTutorial())
    	drawTutorial(pass_time);
    if (m_bBossOpen)
   	{
   		view.drawPogirl(pass_time, true, 0, 2, "Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 \u0111\u1ea1t y\u00eau c\u1ea7u.",
   																					"B\u1ea1n \u0111\u00e3 c\u00f3 th\u1ec3 chi\u1ebfn \u0111\u1ea5u v\u1edbi Boss.");
   	}
    if (m_bBossLock)
   	{
   		view.drawPogirl(pass_time, true, 0, 2, "N\u1ebfu \u0111\u1ea1t c\u1ea5p Thi\u1ebfu T\u00e1",
   																					"th\u00ec c\u00f3 th\u1ec3 m\u1edf Boss.");
   	}
    if (m_nStoryOpen == 1)
    {
   		view.drawPogirl(pass_time, true, 0, 2, "C\u00f3 40 c\u00e2u truy\u1ec7n",
   																					"T\u1ea1o th\u00e0nh.");
    }else if (m_nStoryOpen == 2)
    {
   		view.drawPogirl(pass_time, true, 0, 3, "Chi\u1ebfn th\u1eafng Boss",
   																					"c\u0169ng kh\u00f4ng th\u1ec3 nh\u1eadn th\u1ebb Boss.",
   																					"Th\u1ebb boss nh\u1eadn \u0111\u01b0\u1ee3c b\u1eb1ng m\u1edf qu\u1ea3 c\u1ea7u.");
    } else if (m_nStoryOpen == 3)
    {
   		view.drawPogirl(pass_time, true, 0, 2, "Khi \u0111\u00e3 v\u01b0\u1ee3t qua 40 c\u00e2u truy\u1ec7n",
   																					"B\u1ea1n v\u1eabn c\u00f3 th\u1ec3 tr\u1ea3i nghi\u1ec7m.");
    }
  	// Runs once per ReadyRoom instance; Init sets the flag back to true, so this runs again after
  	// a reset.
  	if (firstturn)
  	{
  		view.cancelLoading();
  		rm.PlayMusic("main", save.m_nBgmVol, 1);
  		firstturn = false;
  	}
	}
	
	/**
	 * While the step is below 5 the screen is dimmed and the button being explained is redrawn
	 * above the dim with its speech bubble; from step 5 on nothing is drawn.
	 */
	public void drawTutorial(long pass_time)
	{
		if (m_nTutorialStep < 5)
		{
			rm.drawRect(0, 0, 0, 190);
		}
		if (m_nTutorialStep < 1)
		{
	    rm.drawBitmap(null, "readyroom/online.png", 243, 82, 0);
	    int win = view.GetUserMe().m_nWin + 1;
	    int x = 425 - 30;
	    int y = 102;
	    rm.drawBitmap(null, "readyroom/winnum/" + (win%10) + ".png", x, y, 0);
	    if (win >= 10)
	    	rm.drawBitmap(null, "readyroom/winnum/" + (win%100)/10 + ".png", x-20, y, 0);
	    if (win >= 100)
	    	rm.drawBitmap(null, "readyroom/winnum/" + (win%1000)/100 + ".png", x-40, y, 0);
	    if (win >= 1000)
	    	rm.drawBitmap(null, "readyroom/winnum/" + (win%10000)/1000 + ".png", x-60, y, 0);
			view.drawPogirl(pass_time, false, -70, 2, "S\u1ed1 ng\u01b0\u1eddi \u0111ang k\u1ebft n\u1ed1i",
																						"B\u1ea1n c\u00f3 th\u1ec3 ch\u01a1i tr\u1ef1c tuy\u1ebfn");
		}else if (m_nTutorialStep < 2)
		{
			rm.drawBitmap(null, "readyroom/story.png", 243, 171, 0);
			view.drawPogirl(pass_time, false, -70, 2, "C\u00e1c c\u00e2u truy\u1ec7n di\u1ec5n ra trong Oppa Tank",
																						"B\u1ea1n s\u1ebd t\u00ecm th\u1ea5y nh\u1eefng c\u00e2u chuy\u1ec7n th\u00fa v\u1ecb.");
		}else if (m_nTutorialStep < 3)
		{
			rm.drawBitmap(null, "readyroom/boss.png", 243, 260, 0);
			view.drawPogirl(pass_time, false, -70, 3, "N\u1ebfu tham gia \u0111\u1ea1i chi\u1ebfn Boss",
																						"Chi\u1ebfn th\u1eafng c\u00f3 c\u01a1 h\u1ed9i nh\u1eadn \u0111\u01b0\u1ee3c th\u1ebb Boss",
																						"S\u01b0u t\u1ea7m \u0111\u1ee7 th\u1ebb Boss s\u1ebd c\u00f3 qu\u00e0 \u0111\u1eb7c bi\u1ec7t.");
		}else if (m_nTutorialStep < 4)
		{
			rm.drawBitmap(null, "readyroom/boss.png", 243, 260, 0);
			view.drawPogirl(pass_time, false, -70, 2, "S\u01b0u t\u1ea7m \u0111\u1ee7 th\u1ebb boss",
																						"Nh\u1eadn qu\u00e0 \u0111\u1eb7c bi\u1ec7t.");
		}else if (m_nTutorialStep < 5)
		{
			view.drawPogirl(pass_time, false, 0, 2, "T\u00f4i \u0111\u00e3 gi\u1ea3i th\u00edch xong",
																						"Gi\u1edd c\u00f9ng tham gia Oppa Tank!");
		}
	}
	
  /**
   * Starts a local search at stage 1; play then calls findingAi every frame while the stage is
   * above 0.
   */
  public void findAiStart()
  {
    m_lFindTime = 0;
    m_nAiFinding = 1;
    m_dBoxX = 1;
    m_dBoxY = 1;
  }
  
  /**
   * Returns the first card index 0 to 8 whose value is 0. If card 8 equals 1 it returns 10 before
   * looking, which makes findingAi pick a random boss.
   */
  private int checkBossNum()
  {
  	if (save.m_nBossCard[8] == 1)
  		return 10;
    for (int i = 0; i < 9; i++)
    	if (save.m_nBossCard[i] == 0)
    		return i;
    return 0;
  }
  
  /**
   * Stage 1 lasts just over 2000 ms and then picks the stage and marks the enemy ready. Stage 2
   * pauses for 1500 ms, stage 3 shrinks the box over seven frames, and stage 4 uses a heart.
   */
  public void findingAi(long pass_time)
  {
    int[] bossNum = {4, 9, 14, 19, 23, 28, 33, 38, 39};
    if (m_nAiFinding == 1)
    {
      m_lFindTime += pass_time;
      if (m_lFindTime > FIND_LIMIT)
      {
        m_nAiFinding = 2;
        m_lFindTime = 0;
        int boss = checkBossNum();
        // Uncollected cards fix the boss stage from the table; otherwise the table index comes
        // from rm.Rand(9).
        if (boss < 9)
        {
        	m_nStageNum = bossNum[boss];	
        }else{
        	boss = rm.Rand(9);
        	m_nStageNum = bossNum[boss];
        }
      	setBossAni(boss);
        m_bEnemyReady = true;
      }
    }else if (m_nAiFinding == 2)
    {
      m_lFindTime += pass_time;
      if (m_lFindTime > FIND_LIMIT - 500)
      {
        m_nAiFinding = 3;
        m_lFindTime = 0;
      }
    }else if (m_nAiFinding == 3)
    {
      if (m_dBoxY > 0.3)
      {
        m_dBoxY -= 0.3;
        if (m_dBoxY < 0.3)
        	m_dBoxY = 0.3;
      }else if (m_dBoxY <= 0.3 && m_dBoxX > 0)
      {
        m_dBoxX -= 0.3;
      }
      if (m_dBoxX <= 0)
      {
        m_nAiFinding = 4;
        save.useHeart(true);
        // setStartBattle only changes state when m_nNetFinding is at least 1.
        setStartBattle();
      }
    }
  }
  
  /**
   * Stage 1 does nothing here; play counts down m_lNetFindTime from 15000, and setFindResult moves
   * to stage 2 or 10.
   */
  public void findUserStart()
  {
    m_lFindTime = 0;
    m_lNetFindTime = NET_FIND_LIMIT;
    m_nNetFinding = 1;
    m_dBoxX = 1;
    m_dBoxY = 1;
  }
  
  /**
   * Stage 2 pauses 1500 ms, stage 3 shrinks the box into the ready stage 4, stage 10 pauses 1500
   * ms after a failure, and stage 11 shrinks the box back to idle.
   */
  public void findingUser(long pass_time)
  {
    if (m_nNetFinding == 1)
    {
    }else if (m_nNetFinding == 2)
    {
      m_lFindTime += pass_time;
      if (m_lFindTime > FIND_LIMIT-500)
      {
        m_nNetFinding = 3;
        m_lFindTime  = 0;
      }
    }else if (m_nNetFinding == 3)
    {
      if (m_dBoxY > 0.3)
      {
        m_dBoxY -= 0.3;
        if (m_dBoxY < 0.3)
        	m_dBoxY = 0.3;
      }else if (m_dBoxY <= 0.3 && m_dBoxX > 0)
      {
        m_dBoxX -= 0.3;
      }
      if (m_dBoxX <= 0)
      {
        m_nNetFinding = 4;
      }
    }else if (m_nNetFinding == 10)
    {
      m_lFindTime += pass_time;
      if (m_lFindTime > FIND_LIMIT-500)
      {
        m_nNetFinding = 11;
        m_lFindTime  = 0;
      }
    }else if (m_nNetFinding == 11){
      if (m_dBoxY > 0.3)
      {
        m_dBoxY -= 0.3;
        if (m_dBoxY < 0.3)
        	m_dBoxY = 0.3;
      }else if (m_dBoxY <= 0.3 && m_dBoxX > 0)
      {
        m_dBoxX -= 0.3;
      }
      if (m_dBoxX <= 0)
      {
        m_nNetFinding = 0;
        m_lFindTime = 10000;
      }
    }
  }
  
  /**
   * Success also opens the ready wait straight away; failure lets findingUser show the failed
   * message and then go idle.
   */
  public void setFindResult(boolean res)
  {
    if (res)
    {
      m_nNetFinding = 2;
      setReadyWaiting();
    }else{
      m_nNetFinding = 10;
    }
  }
  
  /**
   * Opens the drawer from offset 280 when view.isItemEmpty() is true, otherwise keeps it closed.
   * It also restores the overlay alpha, both animation counters and the 14999 ms wait.
   */
  public void setReadyWaiting()
  {
  	if (view.isItemEmpty())
  	{
  		m_nItemSlide = 1;
  		m_nItemSlideY = 280;
  	}else{
  		m_nItemSlideY = 274;
  		m_nItemSlide = 0;
  	}
  	
    m_nCountAlpha = 255;
    m_nStartFrame = 0;
    m_nEffX = 0;
  	m_bReadyWaiting = true;
  	m_nWaitingTime = READY_LIMIT;
  }
  
  /**
   * Sends NET_READY once per wait and shuts an opening or open drawer. m_bReady is only set later,
   * when setReady is called.
   */
  public void sendReady()
  {
  	if (!m_bSendReady)
  	{
	  	m_bSendReady = true;
	  	if (m_nItemSlide > 0 && m_nItemSlide < 10)
	  	{
	  		m_nItemSlide = 10;
	  		m_nItemSlideY = 20;
	  	}
			view.SendMsg(GotView.NET_READY);
  	}
  }
  
  public void setReady()
  {
  	rm.PlaySound("tankpetequip", save.m_nEffVol, 0);
  	m_bReady = true;
  }
  
  /**
   * Skips the search and jumps to net stage 3, so the box shrinks while the ready wait runs.
   */
  public void setChallenge()
  {
  	m_nNetFinding = 3;
  	m_lFindTime = 0;
  	setReadyWaiting();
  }
  
  public void setEnemyReady()
  {
    m_bEnemyReady = true;
  }
  
  /**
   * Clamping the wait to 3999 makes the next play frame run the start animation, which
   * m_bStartBattle then lets go past frame 35.
   */
  public void setStartBattle()
  {
    if (m_nNetFinding >= 1)
    {
    	if (m_nWaitingTime > 3999)
    		m_nWaitingTime = 3999;
    	m_bStartBattle = true;
    }
  }
  
  /**
   * Resets the reveal so drawBossAni fades in boss image num from alpha 0.
   */
  public void setBossAni(int num)
  {
  	m_nBossCount = 0;
  	m_nBossFrame = 0;
  	m_nBoss = num;
  	m_nBossAlpha = 0;
  	m_bBossAni = true;
  }
  
  /**
   * Blocks touches and starts drawNormalGame, which counts m_nBossFrame upward every 70 ms from
   * its current value.
   */
  public void setNormalGame(int num)
  {
  	m_nStageNum = num;
  	m_lBossAniTime = 70;
    m_bNormalGame = true;
  }
  
  /**
   * Fades the image in by 25 per frame to 255; m_nBossFrame advances every 80 ms, but the image
   * drawn depends only on m_nBoss.
   */
  public void drawBossAni(long pass_time)
  {
  	rm.drawBitmapAlpha(null, "readyroom/bossani/boss" + m_nBoss + ".png", 440, 23, m_nBossAlpha);
  	if (m_nBossAlpha < 255)
  	{
  		m_nBossAlpha += 25;
  		if (m_nBossAlpha > 255)
  			m_nBossAlpha = 255;
  	}
  	m_lBossAniTime -= pass_time;
  	if (m_lBossAniTime <= 0)
  	{
  		m_lBossAniTime = 80;
  		m_nBossFrame++;
  	}
  }
  
  /**
   * Shows loading when the counter reaches 13 and starts the stored stage two steps later, at 15.
   */
  public void drawNormalGame(long pass_time)
  {
   	m_lBossAniTime -= pass_time;
  	if (m_lBossAniTime <= 0)
  	{
  		m_lBossAniTime = 70;
  		m_nBossFrame++;
    if (m_nBossFrame == 13)
    {
      view.showLoading();
    }else if (m_nBossFrame == 15)
  		{
  			view.startPlay(m_nStageNum);
  		}
  	}
  }
  
  public boolean isBackgroundTouchable()
  {
  	if (m_bBossLock || m_bBossOpen)
  		return false;
  	return true;
  }
  
  /**
   * The dim behind the drawer is drawn only before net stage 2, so it does not cover the ready
   * screen.
   */
  public void drawItemSlide(long pass_time)
  {
		String path = "readyroom/slide/";
    if (m_nItemSlide > 0 && m_nNetFinding < 2)
    {
      rm.drawRect(0, 0, 0, 150);
    }
  	rm.drawBitmap(null, path + "equipslide.png", 242, 0-m_nItemSlideY, 0);
  	rm.draw(path + "arrow.png", 428, 278 - m_nItemSlideY, (m_nItemSlideY > 140) ? 0 : 2, 1.f, 0.f, m_fArrowAlpha);
		for (int i = 0; i < 8; i++)
		{
  		rm.drawBitmap(null, "readymenu/item" + m_nItemNum[i] + "_1.png", 257 + (i%4)*74, 7 + (i/4)*71 - m_nItemSlideY + 20, 0);
		}
		rm.drawBitmap(null, "readymenu/equip_c.png", 250 + (m_nItemDisplaySelect%4)*74, 0 + (m_nItemDisplaySelect/4)*71 - m_nItemSlideY + 20, 0);
		for (int i = 0; i < 4; i++)
		{
			// A slot value v is a grid index plus one; 0 or less leaves the slot blank.
			int itemno = save.m_nSlot[i];
			if (itemno > 0)
				rm.drawBitmap(null, "readymenu/item" + m_nItemNum[itemno-1] + "_1.png", 257 + i*74, 176 - m_nItemSlideY + 20, 0);
		}
		rm.drawBitmap(null, "readymenu/equip_c.png", 250 + (m_nMyItemDisplaySelect)*74, 169 + (m_nMyItemDisplaySelect/4)*71 - m_nItemSlideY + 20, 0);
		for (int i = 0; i < 4; i++)
		{
			// The count badge appears only for slots holding at least one item.
			int itemcnt = save.m_nItemCount[i];
			if (itemcnt > 0)
			{
				rm.drawBitmap(null, "readymenu/countbox.png", 297 + i*74, 174 - m_nItemSlideY + 20, 0);
				rm.drawString(null, "" + itemcnt, 310 + i*74, 173 - m_nItemSlideY + 20, 1, 0xFFFFFFFF, 19);
			}
		}
		if (m_nItemRealSelect != m_nItemDisplaySelect)
		{
			m_nItemDisplaySelect = m_nItemRealSelect;
		}
		if (m_nMyItemRealSelect != m_nMyItemDisplaySelect)
		{
			m_nMyItemDisplaySelect = m_nMyItemRealSelect;
		}
		m_lArrowTime -= pass_time;
		if (m_lArrowTime <= 0)
		{
			m_lArrowTime = 300;
			if (m_fArrowAlpha > 0.7f)
				m_fArrowAlpha = 0.5f;
			else
				m_fArrowAlpha = 1.f;
		}
		// The toast and the slide step run after drawing, so position changes show on the next
		// frame.
		drawSlideToast(pass_time);
		setItemSlideAnimation();
  }
  
  /**
   * Always drawn, so it is invisible at alpha 0. Fading in goes 0, 40, ... 240, then clamps to 255
   * and holds 1500 ms; fading out steps down by 40 and clamps to 0.
   */
  public void drawSlideToast(long pass_time)
  {
  	rm.drawBitmapAlpha(null, "readyroom/slide/helpbox.png", 8, 72, m_nSlideToastAlpha);
  	rm.drawStringAlpha(null, m_sSlideToast[m_nSlideToastNum][0], 116, 94, 1, 0xFF000000, m_nSlideToastAlpha, 20);
  	rm.drawStringAlpha(null, m_sSlideToast[m_nSlideToastNum][1], 116, 119, 1, 0xFF000000, m_nSlideToastAlpha, 20);
  	if (m_nSlideToastOpen == 1)
  	{
  		if (m_nSlideToastAlpha < 255)
  		{
  			m_nSlideToastAlpha += 40;
  			if (m_nSlideToastAlpha >= 255)
  			{
  				m_nSlideToastAlpha = 255;
  				m_nSlideToastTime = 1500;
  				m_nSlideToastOpen = 2;
  			}
  		}
  		
  	}else{
  		if (m_nSlideToastOpen == 2)
  		{
  			m_nSlideToastTime -= pass_time;
  			if (m_nSlideToastTime <= 0)
  			{
  				m_nSlideToastOpen = 3;
  			}
  			
  		}else if (m_nSlideToastOpen == 3){
  			m_nSlideToastAlpha -= 40;
  			if (m_nSlideToastAlpha <= 0)
  			{
  				m_nSlideToastAlpha = 0;
  				m_nSlideToastOpen = 0;
  			}
  		}
  	}
  }
  
  /**
   * Restarts the toast from alpha 0 with the given row, even when one is already showing.
   */
  public void setSlideToast(int num)
  {
  	m_nSlideToastNum = num;
  	m_nSlideToastAlpha = 0;
  	m_nSlideToastOpen = 1;
  }
  
  /**
   * Opening from 280: 210, 140, 70, then bounce 14, 2, 0, then 1, 5, 25 clamped to 20 (state 6).
   * Closing from 20: 4, 0, then 1, 5, 25, 125 clamped to 70, then 140, 210, 280 clamped to 274
   * (state 0).
   */
  public void setItemSlideAnimation()
  {
  	if (m_nItemSlide == 1)
  	{
  		if (m_nItemSlideY > 70)
  		{
  			m_nItemSlideY -= 70;
  		}else if (m_nItemSlideY <= 70)
  		{
  			m_nItemSlide = 2;
  		}
  	}
  	// A separate if rather than else-if, so the switch from state 1 to 2 is processed in the same
  	// frame.
  	if (m_nItemSlide == 2)
  	{
  		if (m_nItemSlideY > 1)
  		{
  			m_nItemSlideY /= 5;
  		}else if (m_nItemSlideY <= 1)
  		{
  			m_nItemSlide = 3;
  			m_nItemSlideY = 1;
  		}
  	}else if (m_nItemSlide == 3)
  	{
  		m_nItemSlideY *= 5;
  		if (m_nItemSlideY >= 20)
  		{
  			m_nItemSlide = 6;
  			m_nItemSlideY = 20;
  		}
  	}else if (m_nItemSlide == 6)
  	{
  		m_nItemSlideY = 20;
  	}else if (m_nItemSlide == 10)
  	{
  		m_nItemSlideY /= 5;
  		if (m_nItemSlideY <= 1)
  		{
  			m_nItemSlide = 11;
  			m_nItemSlideY = 1;
  		}
  	}else if (m_nItemSlide == 11)
  	{
  		m_nItemSlideY *= 5;
  		if (m_nItemSlideY >= 70)
  		{
  			m_nItemSlide = 12;
  			m_nItemSlideY = 70;
  		}
  	}else if (m_nItemSlide == 12)
  	{
  		if (m_nItemSlideY >= 274)
  		{
  			m_nItemSlideY = 274;
  			m_nItemSlide = 0;
  		}else{
    			m_nItemSlideY += 70;
    			if (m_nItemSlideY >= 274)
    			{
    				m_nItemSlideY = 274;
    				m_nItemSlide = 0;
    			}
  		}
  	}
  }
  
  public void setPogirlPopup()
  {
  	m_nStoryOpen = 1;
  }
  
  /**
   * Returns true only when a purchase request was sent. That needs save.m_nPoint strictly above
   * the price, so 100 points cannot buy a 100-point item. During a ready wait the request goes out
   * as NET_ROOMBUY, otherwise through reqBuyItem.
   */
  private boolean addItem(int num)
  {
		int m_nItems[] = {1, 2, 3, 5};
		for (int i = 0; i < 4; i++)
		{
			// First pass: a slot already holding this item refuses for num above 11, refuses at 9
			// or more, and otherwise tries to buy.
			if (save.m_nSlot[i] == (num > 11 ? m_nItems[num-12]+1 : num+1))
			{
				if (num > 11)
				{
					view.makeToast("슬롯에 이미 아이템이 있음!");
					setSlideToast(3);
				}else{
					if (save.m_nItemCount[i] > 8)
					{
						view.makeToast("이미 아이템을 9개 갖고있음");
						setSlideToast(3);
					}else if (save.m_nItemCount[i] > 0)
					{
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							if (m_bReadyWaiting)
							{
								view.SendMsg(GotView.NET_ROOMBUY);
							}else{
								view.reqBuyItem(9, "", "", "");
							}
							return true;
						}else{
							setSlideToast(1);
							view.makeToast("골드 부족!");
						}
					}else{
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							if (m_bReadyWaiting)
							{
								view.SendMsg(GotView.NET_ROOMBUY);
							}else{
								view.reqBuyItem(9, "", "", "");
							}
							return true;
						}else{
							view.makeToast("골드 부족!");
							setSlideToast(1);
						}
					}
				}
				return false;
			}
		}
		// Second pass, reached when no slot matched: a slot equal to m_nItemNum[num] + 1 is
		// checked against the 9 limit, and the first empty slot before any such match triggers a
		// purchase attempt.
		for (int i = 0; i < 4; i++)
		{
			if (save.m_nSlot[i] == (num > 11 ? m_nItemNum[m_nItems[num-12]]+1 : m_nItemNum[num]+1))
			{
				if (save.m_nItemCount[i] < 9)
				{
					if (save.m_nItemCount[i] > 0 && num > 11)
					{
						view.makeToast("슬롯에 이미 아이템이 있음");
						setSlideToast(3);
						return false;
					}else{
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							if (m_bReadyWaiting)
							{
								view.SendMsg(GotView.NET_ROOMBUY);
							}else{
								view.reqBuyItem(9, "", "", "");
							}
							return true;
						}else{
							setSlideToast(1);
							view.makeToast("골드 부족!");
						}
						return false;
					}
				}else{
					view.makeToast("슬롯이 가득 찼습니다");
					setSlideToast(2);
					return false;
				}
			}else if (save.m_nSlot[i] <= 0)
			{
				if (save.m_nPoint > view.m_nItemPrice[num])
				{
					if (m_bReadyWaiting)
					{
						view.SendMsg(GotView.NET_ROOMBUY);
					}else{
						view.reqBuyItem(9, "", "", "");
					}
					return true;
				}
				view.makeToast("골드 부족!");
				setSlideToast(1);
				return false;
			}
		}
		// Reached only when every slot is occupied by something else.
		view.makeToast("슬롯이 가득 찼습니다");
		setSlideToast(2);
		return false;
  }
  /**
   * Before the countdown reaches 3999 and with no battle starting, it shows popup 92 and resets
   * the room; otherwise view.doAi() runs.
   */
  public void doPart()
  {
  	if (m_nWaitingTime > 3999 && !m_bStartBattle)
  	{
      view.setMsgPopup(92);
      Init(0);
  	}else{
			view.doAi();
  	}
  }
}
