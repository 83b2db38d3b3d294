/*
 * Loading screen whose play step only advances a frame counter on a fixed timer. Init must run
 * first to reset the counter and timer and record the stage number.
 */
package com.telrivo.oppatank.common;

import com.telrivo.oppatank.util.ResourceManager;

public class QuickBattle
{
	private GotView view;
	private ResourceManager rm;
	private int m_nTitleTouchState = 0;				// 타이틀화면 터치 상태

	private int m_nLoadFrame;
	private long m_lLoadTime = 0 ;	
	private int m_nStageNum = 0;
	
	public QuickBattle(GotView view, ResourceManager rm)
	{
		this.view = view;
		this.rm = rm;
	}

	public void  Init(int type)
	{
		m_nLoadFrame = 0;
		m_lLoadTime = 0;
		m_nStageNum = type;
	}
	
	public void onTouchEvent(int touch_action, int touch_x, int touch_y)
	{
		
	}
	
	public void play(long lGap)
	{		
		if(m_nLoadFrame == 3) {
		} else if(m_nLoadFrame > 3) {
		} 
		
		// Counts down by the elapsed gap and, at zero or below, reloads 70 and advances the frame;
		// gaps of 30 starting from 0 give -30, 40, 10, -20, so the frame rises on calls 1 and 4.
		m_lLoadTime -= lGap;
		if(m_lLoadTime <= 0) {
			m_lLoadTime = 70;
			m_nLoadFrame++;					
		}	
	}

}
