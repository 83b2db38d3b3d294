/*
 * Shop screen that only draws a background and leaves on the first press. Any press, wherever it
 * lands, sends the view to the RANKING state.
 */
package com.telrivo.oppatank.common;

import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

public class ItemShop
{
	private GotView view;
	private ResourceManager rm;
	private int m_nTitleTouchState = 0;				// 타이틀화면 터치 상태
	
	
	public ItemShop(GotView view, ResourceManager rm)
	{
		this.view = view;
		this.rm = rm;
	}

	public void onTouchEvent(int touch_action, int touch_x, int touch_y)
	{
		// Only the press counts; moves and releases do nothing here.
		if (touch_action == MotionEvent.ACTION_DOWN) {
			view.nextState("RANKING");
		}
	}
	
	public void play()
	{
		int nX = 0;
		int nY = 0;
		int	nFrame = 0;

		// 배경 그리기
		rm.drawBitmap(null, "title_bg.png", nX, nY, nFrame);
	}
}
