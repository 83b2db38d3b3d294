package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import com.telrivo.oppatank.util.ResourceManager;

public class Play{
	
	//map pos
	private int m_nMapX;
	private int m_nMapY;
	
	//touch pos
	private int m_nTouchStartX;
	private int m_nTouchStartY;
	private int m_nTouchX;
	private int m_nTouchY;

	//player status
	private int m_nPlayStatus;
	private int m_nPlayEffect;
	
	private Tank[] m_tank;
	
	private int m_nTurn;
	private int m_nFireAngleDir;
	
	private ResourceManager rm;
	
	private boolean m_bTutorial;

	private GotView view;
	
	
	/**
	 * Draws the aim overlay for the tank whose turn it is, and only on the local player's turn.
	 * Nothing is drawn while play status is 1, during effects 20 and 21, or while that tank's
	 * state is 1 or less.
	 */
	private void DrawFireAngle(Canvas canvas){
		//draw fire angle
		if ((m_nPlayStatus != 1)&&(m_nPlayEffect != 21)&&(m_nPlayEffect != 20)&&(m_tank[m_nTurn].m_nState > 1)){
			int x = GetTankCenterX(m_tank[m_nTurn]);
			int y = GetTankCenterY(m_tank[m_nTurn]);
			if (isMyTurn()){
				// Tank centre is in world units, so COOR converts it and the map offset moves it
				// to screen space. X subtracts m_nMapX while Y adds m_nMapY.
				x = COOR(x) - m_nMapX;
				y = COOR(y) + m_nMapY;
				if(getPlayStatus() == 2 || view.isTutorial()){
					int iw = rm.GetBitmapWidth("fire_bg.png");
					int ih = rm.GetBitmapHeight("fire_bg.png");
					
					if (m_tank[m_nTurn].m_nDir > 0)
						rm.drawRotateAlpha(canvas, "fire_bg"+m_tank[m_nTurn].m_nType+".png", x - iw / 2, y - ih / 2, -m_tank[m_nTurn].m_nAngle, 170,0);
					else
						rm.drawRotateAlpha(canvas, "fire_bg"+m_tank[m_nTurn].m_nType+".png", x - iw / 2, y - ih / 2, m_tank[m_nTurn].m_nAngle + 180, 170,1);
					iw = rm.GetBitmapWidth("fire_arrow.png");
					ih = rm.GetBitmapHeight("fire_arrow.png");
					// The arrow angle is the fire angle plus the tank's body angle, so it follows
					// the tilt of the slope.
					int iangle = m_tank[m_nTurn].m_nFireAngle + m_tank[m_nTurn].m_nAngle;
					x = x + COOR(iw/2 * GetCos(iangle));
					y = y - COOR(iw/2 * GetSin(iangle));
					if (m_tank[m_nTurn].m_nDir > 0)
						rm.drawRotate(canvas, "fire_arrow.png", x - iw/2, y - ih/2, iangle,2);
					else
						rm.drawRotate(canvas, "fire_arrow.png", x - iw/2, y - ih/2, iangle,2);
				}
								
				// The touch guide is hidden when no aim drag is active, and also in tutorial
				// status 52.
				if ((m_nFireAngleDir !=0)&& !(m_bTutorial && (m_nPlayStatus == 52))){
					
					//draw pos guide
					int iposx = m_nTouchStartX - rm.GetBitmapWidth("fire_guide.png") / 2;
					int iposy = m_nTouchStartY - rm.GetBitmapHeight("fire_guide.png") / 2;
					if (m_tank[m_nTurn].m_nDir < 0)
						rm.drawBitmap(canvas, "fire_guide.png", iposx, iposy,0);
					else
						rm.drawRotate(canvas, "fire_guide.png", iposx, iposy,180.0F);
					
					//draw touch pos
					iposx = m_nTouchX - rm.GetBitmapWidth("fire_touch.png") / 2;
					iposy = m_nTouchY - rm.GetBitmapHeight("fire_touch.png") / 2;
					
					rm.drawBitmap(canvas, "fire_touch.png", iposx, iposy,0);
				}
			}

		}
	}

}
