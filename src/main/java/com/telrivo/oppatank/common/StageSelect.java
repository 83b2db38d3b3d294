/*
 * Stage picker that draws 40 numbered tiles and turns a press on one into the start of a game.
 * Tiles sit 8 per row and 100 apart, and hit boxes start at the same origins play draws from. Nine
 * indexes start boss mode 2 through setBossPlay; every other index starts mode 1 through
 * startPlay.
 */
package com.telrivo.oppatank.common;

import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

public class StageSelect
{
	private GotView view;
	private ResourceManager rm;
	private int m_nTitleTouchState = 0;				// 타이틀화면 터치 상태
	
	public StageSelect(GotView view, ResourceManager rm)
	{
		this.view = view;
		this.rm = rm;
	}

	public void onTouchEvent(int touch_action, int touch_x, int touch_y)
	{
		if (touch_action == MotionEvent.ACTION_DOWN)
		{
			for(int i = 0; i < 40; i++) {
				// Tile i sits at column i%8 and row i/8, so i=13 is at (500, 100); the first
				// matching tile wins.
				if (rm.PointInRect((i%8)*100+0, (i/8)*100+0, 87,87,  touch_x, touch_y))
				{				
					view.makeToast("STAGE "+(i+1)+", TANK : " +(view.m_nTankNum+1)+ " SELECT");
					
					// Zero-based indexes; 39 is stage 40, the last tile.
					int bossNum[] = {4, 9, 14, 19, 23, 28, 33, 38, 39};
					
					if( i == bossNum[0] ||
							i == bossNum[1] ||
							i == bossNum[2] ||
							i == bossNum[3] ||
							i == bossNum[4] ||
							i == bossNum[5] ||
							i == bossNum[6] ||
							i == bossNum[7] ||
							i == bossNum[8] ) {
						
						// boss gauntlet
						view.setGameMode(2);
						view.setBossPlay(i);
						
					} else {
						// normal gauntlet
						view.setGameMode(1);												
						view.startPlay(i);
					}
					// Stop after the first hit so that one press starts one stage.
					return;
				}
			}
		}
	}
	
	public void play()
	{
		// 배경 그리기
		rm.drawBitmap(null, "common/bg.png", 0, 0, 0);
		
		for(int i = 0; i < 40; i++) {
			rm.drawBitmap(null, "common/stage.png", (i%8)*100+0, (i/8)*100+0, 0);		
			// The label is 1-based and drawn at offset (45, 30) inside its tile.
			rm.drawString(null, ""+(i+1), (i%8)*100+45, (i/8)*100+30, 1, -1, 30);
		}	
		
	}
}
