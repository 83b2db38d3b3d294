/*
 * Draws the login and loading screen once per play call and handles taps on its login button. A
 * step number from NOTICE_LOADING to GAME_READY picks the status text or button that is drawn. A
 * tap during KAKAO_NOTOKEN moves the step to KAKAO_LOGIN_FAKE and calls view.kakaoFirstLogin.
 * Init(KAKAO_LOGIN_REAL) arms m_bLoading, so the next play call runs updateProcess once; that call
 * posts view.kakaoLogin to the main looper and loads the sprites. setNextState starts the frame
 * countdown in drawLoading, which shows the loading view and then starts the tutorial, while the
 * logo bounces every frame.
 */
package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

public class Title {

	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	
	/**
	 * Ceiling for the bounce offsets and the wrap point of m_nTitleFrame.
	 */
	private final int m_nBounceMax = 30;
	
	/**
	 * play increments this and then resets it to 0 once it passes 30, so it stays within 0..30.
	 */
	private int m_nTitleFrame = 0;

	/**
	 * The offsets start staggered at 15, 12, 9, 6 and 3 so the five bounces run out of phase; play
	 * positions the logo from m_nWord1_y.
	 */
	private double m_nWord1_y = 15.0;
	/**
	 * False means the offset is growing (×1.5 per frame); true means it is shrinking (÷1.5 per
	 * frame).
	 */
	private boolean m_bBounceUp1 = false;
	
	private double m_nWord2_y = 12.0;
	private boolean m_bBounceUp2 = false;
	
	private double m_nWord3_y = 9.0;
	private boolean m_bBounceUp3 = false;
	
	private double m_nWord4_y = 6.0;
	private boolean m_bBounceUp4 = false;
	
	private double m_nWord5_y = 3.0;
	private boolean m_bBounceUp5 = false;

	private String m_sLoadMsg;
	
	/**
	 * Current step, one of the constants below; their order matters because play compares the step
	 * with >= KAKAO_LOGIN_REAL.
	 */
	private int m_nLoadingCount;
	public static final int NOTICE_LOADING	= 0;
	public static final int KAKAO_NOTOKEN	= 1;
	public static final int KAKAO_LOGIN_FAKE	= 2;
	public static final int KAKAO_LOGIN_REAL	= 3;
	public static final int KAKAO_MYINFO	= 4;
	public static final int KAKAO_FRIENDS	= 5;
	public static final int GAME_CONNECTING	= 6;
	public static final int GAME_READY		= 7;

	/**
	 * Set by setNextState; while true, play calls drawLoading every frame.
	 */
	private boolean m_bLoadNext	= false;
	/**
	 * Countdown that drawLoading lowers by each elapsed value; when it reaches 0 or less it is
	 * reloaded with 70.
	 */
	private long m_lLoadTime	= 0;
	private int m_nLoadFrame	= 0;
	

	/**
	 * Armed only by Init(KAKAO_LOGIN_REAL) and cleared by updateProcess, so the login and the
	 * sprite loading start once per arming.
	 */
	private boolean m_bLoading	= false;
	private boolean m_bLogin	= false;
	
	private int m_nTouchX = 0;
	private int m_nTouchY = 0;

	private boolean m_bTouchBreak = false;
	
	public Title(GotView _view, ResourceManager _rm, SaveData _save) {
		this.view = _view;
		this.rm = _rm;
		this.save = _save;
		
		m_sLoadMsg = "";
		
		m_bLoading =  false;
		m_bLogin = false;
	}

	public void setLoadingStep(int _step)
	{
		m_nLoadingCount = _step;
	}
	
	public int getLoadingStep()
	{
		return m_nLoadingCount;
	}	
	
	/**
	 * Resets the drawLoading countdown and frame count and clears m_bLoadNext, so a pending
	 * setNextState is cancelled.
	 */
	public void Init(int _step)
	{
		m_bLoadNext = false;
		m_lLoadTime  = 0;
		m_nLoadFrame = 0;
		setLoadingStep(_step);

		if(_step == KAKAO_LOGIN_REAL)
			m_bLoading = true;
		else
			m_bLoading = false;
	}

	public void onTouchEvent(int _action, int _x, int _y)
	{
		m_nTouchX = _x;
		m_nTouchY = _y;
		
		// Touches have no effect unless m_bLogin is false.
		if (!m_bLogin)// 로그인 안되었을 경우
		{
			if ( _action == MotionEvent.ACTION_DOWN )
			{
				// If the view asks for a touch break at ACTION_DOWN, the matching ACTION_UP only
				// clears this flag, so that tap cannot press the button.
				if(view.m_bTouchBreak)
				{
					m_bTouchBreak = true;
				}
			}
			else if( _action == MotionEvent.ACTION_UP )
			{
				if(m_bTouchBreak)
					m_bTouchBreak = false;

				// 카카오 로그인 하기
				else if (view.TouchInRect(175, 375, 450, 72, m_nTouchX, m_nTouchY) && getLoadingStep() == KAKAO_NOTOKEN)
				{
					view.setOuterState(true);
					rm.PlaySound("cursor01", save.m_nEffVol, 0);

					// KAKAO_LOGIN_FAKE leaves m_bLoading false, so play does not run updateProcess
					// for it; leaving KAKAO_NOTOKEN also makes later taps fail the hit test.
					Init(KAKAO_LOGIN_FAKE);
					view.kakaoFirstLogin();
				}
			}
		}
	}
	
	public void play(long _elapsed)
	{
		Canvas _offG = null;
		rm.drawBitmap(_offG, "tutorial/loading_bg.png", 0, 0, 0);
		// The cast binds before the division. An offset of 33.75 becomes 33, then 33/2 = 16 in
		// integer math, giving y = 78. Over a full bounce, y stays in 62..84.
		rm.drawBitmap(_offG, "tutorial/logo_oppa.png", 333, (int)m_nWord1_y/2+62, 0);
		rm.drawBitmapAlpha(_offG, "login_text.png", 175, 375, 150);
		
		// A step outside 0..7 draws no status text.
		switch(m_nLoadingCount)
		{
			case NOTICE_LOADING:
			{
				rm.drawString(null, "Thông tin", 400, 395, 1, -1, 25);
				break;
			}
			case KAKAO_NOTOKEN:
			{
				rm.drawBitmap(_offG, "login.png", 175, 375, 0);
				break;
			}
			case KAKAO_LOGIN_FAKE:
			case KAKAO_LOGIN_REAL:
			{
				rm.drawString(null, "Đang đăng nhập", 400, 395, 1, -1, 25);
				break;
			}
			case KAKAO_MYINFO:
			{
				rm.drawString(null, "Đang lấy thông tin", 400, 395, 1, -1, 25);
				break;
			}
			case KAKAO_FRIENDS:
			{
				rm.drawString(null, "Đang lấy danh sách bạn bè", 400, 395, 1, -1, 25);
				break;
			}
			case GAME_CONNECTING:
			{
				rm.drawString(null, "Đang kết nối máy chủ game", 400, 395, 1, -1, 25);
				break;
			}
			case GAME_READY:
			{
				rm.drawString(null, "Bắt đầu trò chơi", 400, 395, 1, -1, 25);
				break;
			}
		}
		
		m_nTitleFrame++;
		if(m_nTitleFrame > m_nBounceMax)
			m_nTitleFrame = 0;

		// drawLoading and updateProcess run after the frame is drawn.
		if(m_bLoadNext)
			drawLoading(_elapsed);
		
		// Any step from KAKAO_LOGIN_REAL up to GAME_READY qualifies, but updateProcess clears
		// m_bLoading, so it runs once per arming.
		if( m_bLoading && m_nLoadingCount >= KAKAO_LOGIN_REAL )
			updateProcess();


		// 점프 만들기
		drawTitleAnimation();
	}
	
	/**
	 * Each offset grows ×1.5 until it reaches 30 or more, then shrinks ÷1.5 until it is 1 or less,
	 * where it is clamped. Example: 15 → 22.5 → 33.75 flips, then 22.5, 15, 10, 6.67, 4.44, 2.96,
	 * 1.98, 1.32, 0.88, which is clamped to 1.
	 */
	public void drawTitleAnimation()
	{
		//캐릭터가 위로 올라가고 있을때
		if(m_bBounceUp1)
		{
			m_nWord1_y /= 1.5;
			if(m_nWord1_y <= 1.0)
			{
				// Clamping to exactly 1.0 makes every later cycle repeat the same climb, 1 → 1.5 →
				// … → 25.63 → 38.44.
				m_nWord1_y = 1.0;
				m_bBounceUp1 =false;
			}
		}
		//내려오고 있을때
		else
		{
			m_nWord1_y *= 1.5;
			// The peak overshoots 30 and can reach just under 45.
			if(m_nWord1_y >= m_nBounceMax)
			{
				m_bBounceUp1 = true;
			}
		}

		if(m_bBounceUp2)
		{
			m_nWord2_y /= 1.5;
			if(m_nWord2_y <= 1.0)
			{
				m_nWord2_y = 1.0;
				m_bBounceUp2 =false;
			}
		}
		else
		{
			m_nWord2_y *= 1.5;
			if(m_nWord2_y >= m_nBounceMax)
			{
				m_bBounceUp2 = true;
			}
		}

		if(m_bBounceUp3)
		{
			m_nWord3_y /= 1.5;
			if(m_nWord3_y <= 1.0)
			{
				m_nWord3_y = 1.0;
				m_bBounceUp3 =false;
			}
		}
		else
		{
			m_nWord3_y *= 1.5;
			if(m_nWord3_y >= m_nBounceMax)
			{
				m_bBounceUp3 = true;
			}
		}

		if(m_bBounceUp4)
		{
			m_nWord4_y /= 1.5;
			if(m_nWord4_y <= 1.0)
			{
				m_nWord4_y = 1.0;
				m_bBounceUp4 =false;
			}
		}
		else
		{
			m_nWord4_y *= 1.5;
			if(m_nWord4_y >= m_nBounceMax)
			{
				m_bBounceUp4 = true;
			}
		}

		if(m_bBounceUp5)
		{
			m_nWord5_y /= 1.5;
			if(m_nWord5_y <= 1.0)
			{
				m_nWord5_y = 1.0;
				m_bBounceUp5 =false;
			}
		}
		else
		{
			m_nWord5_y *= 1.5;
			if(m_nWord5_y >= m_nBounceMax)
			{
				m_bBounceUp5 = true;
			}
		}
	}

	public void setNextState()
	{
		m_bLoadNext = true;
		// A zero countdown makes the next drawLoading call act at once.
		m_lLoadTime = 0;
		m_nLoadFrame = 0;
	}

	public void updateProcess()
	{
		// Cleared first so the check in play fails on later frames and the login is not posted
		// twice.
		m_bLoading = false;

		Handler mHandler = new Handler(Looper.getMainLooper());
		// kakaoLogin runs on the main thread at least 1 ms later, not inside this call; the sprite
		// loads below run right away on the calling thread.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				view.kakaoLogin();
			}}, 1);

		view.loadTankSprite(); //tank
		view.loadPetSprite(); //pet
	}
	
	/**
	 * Trace with an elapsed value of 16 per frame. Call 1: 0 → -16, so frame 1 calls showLoading
	 * and the countdown reloads to 70. Calls 2–6 count 54, 38, 22, 6, -10, reaching frame 2. Call
	 * 11 reaches frame 3, which calls startTutorial.
	 */
	public void drawLoading(long _elapsed)
	{
		m_lLoadTime -= _elapsed;
		if (m_lLoadTime <= 0)
		{
			m_lLoadTime = 70;
			m_nLoadFrame ++;
			
			if(m_nLoadFrame == 1)
				view.showLoading();

			// The frame count keeps rising past 3, and the == checks make each action happen once
			// per setNextState.
			if(m_nLoadFrame == 3)
			{
				view.startTutorial();
			}
		}
	}
	
	public void setLoadmsg(String _msg)
	{
		m_sLoadMsg = _msg;
	}
}
