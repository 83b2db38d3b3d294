package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.telrivo.oppatank.util.ResourceManager;

public class Play {
	//tools and class
	private ResourceManager rm;
	private GotView view;
	private SaveData save;
	private Boss m_boss;

	// screen size
	private int m_nW, m_nH;

	//map data
	private Bitmap m_bmpMap;
	private int m_nMapX;				//地图横坐标
	private int m_nMapY;				//地图纵坐标
	private int m_nMapWidth;			//地图的宽度
	private int m_nMapHeight;			//地图的高度

	private int m_nGameMode;

	// tank
	private int m_nTankNum; private Tank m_tank[]; private int m_nMyTeam, m_nMyTurn; private int m_nTurn;

	// trace help
	private int m_nTraceX[], m_nTraceY[]; private boolean m_bTraceHelp; private int m_nLockOn;

	// bomb and items
	private int m_nBombChange; private int m_nUseItem, m_nUseItemCount; private int m_nItemChange;
	private int m_nItemStart;

	private int m_nHellmode, m_nHellCount;
	private int m_nFirstHit;

	// mission
	private int m_nMission;
	private boolean m_bDontMove;
	private int m_nBackHit, m_nHitContMax, m_nMaxDamage;

	//controllers
	private int m_nTouchAction; private int m_nTouchX,m_nTouchY;
	private int m_nWind;
	private int m_nWindCursor;  private boolean m_bShowGI;
	public boolean m_bWToast;

	//play effects
	private int m_nPlayEffect, m_nFireStatus; private int m_nPlayTime;
	int TANK_MOVE[] = new int[]{220000,200000,240000,180000,280000,160000,280000,160000,200000,200000,280000,160000};

	/**
	 * Draws the in-play HUD over the map: scroll buttons, power and move gauges, wind, turn timer,
	 * mini map, hell gauge, tank markers, bomb and item slots, boss HP bars and the mission text.
	 * Returns at once when m_bShowGI is false. It also ticks the m_nBombChange and m_nItemChange
	 * animations down by one per call.
	 */
	void DrawGI( Canvas g, long passedTime )
	{
		if( !m_bShowGI ) return;

		int tx = 0; int ty = 0; int tw = 0; int th = 0;
		Rect rectTank = new Rect();
		Rect rectGI = new Rect();

		// scroll buttons
		tw = rm.GetBitmapWidth("scroll_btn.png");
		th = rm.GetBitmapHeight("scroll_btn.png");

		rm.drawBitmap(g, "scroll_btn.png", 3,(m_nH-th)/2,0);
		rm.drawRotate( g, "scroll_btn.png", m_nW-tw-3,(m_nH-th)/2,180);
		rm.drawRotate( g, "scroll_btn.png", (m_nW-tw)/2,2-tw/2,270);
		rm.drawRotate( g, "scroll_btn.png", (m_nW-tw)/2,m_nH-8-tw-tw/2,90);		
		
		// && binds tighter than ||, so the tutorial shows these gauges even when it is not the
		// player's turn.
		if( isMyTurn() && ( getPlayStatus() == 2 || m_nPlayEffect !=0 ) || view.isTutorial()){
			// rectTank is a 60x60 box standing on the tank's screen position. Gauges and buttons
			// it overlaps switch to their "_a" or translucent look so the tank stays visible.
			rectTank.left = COOR(m_tank[m_nTurn].m_nX)-m_nMapX-30;
			rectTank.right = rectTank.left+60;
			rectTank.bottom = COOR(m_tank[m_nTurn].m_nY)+m_nMapY;
			rectTank.top = rectTank.bottom-60;

			if( m_nFireStatus == 1 ){
				tw = rm.GetBitmapWidth("power_gauge1.png");
				th = rm.GetBitmapHeight("power_gauge1.png");
				rm.drawBitmap( g, "power_gauge1.png", (m_nW-tw)/2, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("power_gauge0.png");
				th = rm.GetBitmapHeight("power_gauge0.png");
				rectGI.left = (800 - tw) / 2;
				rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;

				// Rect.intersect shrinks rectGI to the overlap when it returns true. Later tests
				// against rectTank then use that smaller rect, not the gauge bounds.
				if (rectGI.intersect(rectTank)) 
					rm.drawBitmap( g, "power_gauge_a.png", (m_nW-tw)/2, 356-th/2,0);
				else rm.drawBitmap( g, "power_gauge0.png", (m_nW-tw)/2, 356-th/2,0);
			}			
			// power gauge 
			if( m_tank[m_nTurn].m_nFindPower > 0 ){
				tw = rm.GetBitmapWidth("power_gauge2.png");
				// Power values map onto a 92-step scale of the bar width. With a 184 px bar and
				// power 46, 92 px are drawn.
				int ww = tw*m_tank[m_nTurn].m_nFindPower/92;
				th = rm.GetBitmapHeight("power_gauge2.png");
				rm.drawBitmap( g, "power_gauge2.png",m_nW/2-86,336,0,th/2,ww,th/2);
			}
			if( m_tank[m_nTurn].m_nAttackPower > 0 ){
				tw = rm.GetBitmapWidth("power_gauge2.png");
				int ww = tw*m_tank[m_nTurn].m_nAttackPower/92;
				th = rm.GetBitmapHeight("power_gauge2.png");
				rm.drawBitmap( g, "power_gauge2.png",m_nW/2-86,336,0,0,ww,th/2);
			}

			int xx = 0 ;
			tw = rm.GetBitmapWidth("power_gauge4.png");
			th = rm.GetBitmapHeight("power_gauge4.png");				
			xx = rm.GetBitmapWidth("power_gauge2.png");
			xx = xx*m_tank[m_nTurn].m_nLastPower/92;

			// rectGI here is whatever the last branch left it as. When m_nFireStatus is 1 it was
			// never set, so it is still empty and this test is false.
			if(rectGI.intersect(rectTank))
				rm.drawBitmap( g, "power_gauge4_a.png",m_nW/2-95+xx,340-th,0);
			else rm.drawBitmap( g, "power_gauge4.png",m_nW/2-95+xx,340-th,0);

			// move gauge
			if( m_tank[m_nTurn].m_nType < 12 ){
				th = rm.GetBitmapHeight("power_gauge3.png");
				int ox =  rm.GetBitmapWidth("power_gauge3.png");
				// The move bar shrinks as m_nMove falls. TANK_MOVE holds the full move budget for
				// each tank type 0..11, so a type-0 tank at 110000 shows half its bar. Types 12
				// and up have no entry, which is why the check above skips them.
				ox = ox*m_tank[m_nTurn].m_nMove/TANK_MOVE[m_tank[m_nTurn].m_nType];
				if(rectGI.intersect(rectTank))
					rm.drawBitmap( g, "power_gauge3_a.png",m_nW/2-86,369,0,0,ox,th);
				else rm.drawBitmap( g, "power_gauge3.png",m_nW/2-86,369,0,0,ox,th);
			}

			if((m_nTouchAction == 0 || m_nTouchAction == 2) && 
					(rm.PointInRect(128,295,78,90,view.m_nStartX,view.m_nStartY )||
					 rm.PointInRect(170,385,36,25,view.m_nStartX,view.m_nStartY ))){// Touch tai nut Left
				tw = rm.GetBitmapWidth("move_btn_left1.png");
				th = rm.GetBitmapHeight("move_btn_left1.png");
				rm.drawBitmap( null, "move_btn_left1.png", 186-tw/2-16, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("move_btn_left0.png");			
				th = rm.GetBitmapHeight("move_btn_left0.png");
				rectGI.left = 186 - tw / 2; rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;
				if(rectGI.intersect(rectTank))
					rm.drawBitmapAlpha(null, "move_btn_left0.png", 186-tw/2-16, 356-th/2,190);
				else rm.drawBitmap( null, "move_btn_left0.png", 186-tw/2-16, 356-th/2,0);
			}
			// tw is not re-read in this branch. It still holds the width from the left-button
			// branch.
			if((m_nTouchAction == 0 || m_nTouchAction == 2) && rm.PointInRect(595,295,78,115,view.m_nStartX,view.m_nStartY )){// Touch tai nut Right
				th = rm.GetBitmapHeight("move_btn_right1.png");
				rm.drawBitmap( null, "move_btn_right1.png", 617-tw/2+10, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("move_btn_right0.png");	
				th = rm.GetBitmapHeight("move_btn_right0.png");
				rectGI.left = 617 - tw / 2; rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;
				if (rectGI.intersect(rectTank))
					rm.drawBitmapAlpha( null, "move_btn_right0.png", 617-tw/2+10, 356-th/2,190);
				else rm.drawBitmap( null, "move_btn_right0.png", 617-tw/2+10, 356-th/2,0);
			}		
		}

		if( view.ButtonTouched(1,1,55,45,m_nTouchX,m_nTouchY )){
			//Touch tai Pause
			rm.drawBitmap(g, "pause1.png", 5,5,0);
		} else rm.drawBitmap(g, "pause0.png", 5,5,0);

		// Draw Wind Gauge
		rm.drawBitmap(g, "wind_bg.png", 57,2,0);
		int tx1, ty1, d;
		if( m_nWind > 0 ){
			tx1 = 71; ty1 = 9; d = 37;

			// The arrow at m_nWindCursor is highlighted only when there are at least two arrows.
			// Positive wind steps right from x=71 and negative wind steps left from x=182, 37 px
			// per arrow.
			for( int i = 0 ; i < m_nWind ; i ++ ){
				if( Math.abs(m_nWind) > 1 && i == m_nWindCursor ){
					rm.drawBitmap(g, "wind_arrow1.png", tx1 + i*d, ty1, 0);
				} else rm.drawBitmap(g, "wind_arrow0.png", tx1 + i*d, ty1, 0);
			}
		} else if( m_nWind < 0 ){
			tx1 = 182; ty1 = 9; d = 37;

			for( int i = 0 ; i < Math.abs(m_nWind) ; i ++ ){
				if( Math.abs(m_nWind) > 1 && i == m_nWindCursor ){
					rm.drawRotate(g, "wind_arrow1.png", tx1 - i*d, ty1, 180);
				} else rm.drawRotate(g, "wind_arrow0.png", tx1 - i*d, ty1, 180);
			}
		}

		if( isMyTurn() ){
			rm.drawBitmap(g, "time_bg.png", 241,2,0);
			tx1 = 241; ty1 = 2; 
			// a and b are the tens and units of the remaining seconds. 7400 ms gives a=0 and b=7.
			// At 5 seconds or less, the evenly split time_num1 sheet is used. The digits are cut
			// at width/10 each.
			int a = (m_tank[m_nTurn].m_nTurnCount/1000) / 10;
			int b = (m_tank[m_nTurn].m_nTurnCount/1000) % 10;

			if (m_tank[m_nTurn].m_nTurnCount / 1000 <= 5)
			{
				tw = rm.GetBitmapWidth("time_num1.png");
				tw = tw / 10;
				th = rm.GetBitmapHeight("time_num1.png");
				rm.drawBitmap(g, "time_num1.png",tx1+11,ty1+8,a*tw,0,tw,th);
				rm.drawBitmap(g, "time_num1.png",tx1+38,ty1+8,b*tw,0,tw,th);
			}
			else
			{
				// source x and width of each digit in time_num0.png
				int numX[] = new int[10]; int tw2[] = new int[10];
				numX[0] = 0; tw2[0]= 28;
				numX[1] = 33; tw2[1]= 21;
				numX[2] = 61; tw2[2]= 29;
				numX[3] = 92; tw2[3]= 29;
				numX[4] = 122; tw2[4]= 32;
				numX[5] = 154; tw2[5]= 28;
				numX[6] = 185; tw2[6]= 29;
				numX[7] = 216; tw2[7]= 29;
				numX[8] = 246; tw2[8]= 30;
				numX[9] = 278; tw2[9]= 29;

				th = rm.GetBitmapHeight("time_num0.png");
				rm.drawBitmap(g, "time_num0.png",tx1+19-tw2[a]/2,ty1+8,numX[a],0,tw2[a],th);
				rm.drawBitmap(g, "time_num0.png",tx1+54-tw2[b]/2,ty1+8,numX[b],0,tw2[b],th);
			}
		}

		// Draw Mini Map
		Rect rectS = new Rect();
		Rect rectD = new Rect();


		// The mini map is the full map at 1/5 scale, anchored to the right screen edge at y=17. A
		// 2000x1000 map gives a 400x200 box.
		tw = m_nMapWidth/5;
		th = m_nMapHeight/5;
		rectS.top = 0; rectS.left = 0; rectS.right = m_nMapWidth; rectS.bottom = m_nMapHeight;
		rectD.left = m_nW-tw; rectD.top = 17; rectD.right = rectD.left+tw; rectD.bottom = rectD.top+th;

		rm.drawRectAlpha(rectD.left, 2, tw, rectD.height()+19, 255,255,255,127);
		rm.DrawMinimap(m_bmpMap, rectD.left, rectD.top, tw, th+2, m_nMapWidth, m_nMapHeight);

		rm.drawBitmap(null, "play/hell_bar.png",335,42,0);
		if( m_nHellmode == 1 ){
			rm.drawBitmap(null, "play/hell_gauge.png",338,45,0,0,124,22);
			rm.drawBitmap(null, "play/damage2x.png",355,55,0);
		} else if (!view.isTutorial())
		{
			int ww;
			if( m_nHellCount == 0 || m_nHellCount == 3 ) ww = 124;
			else ww = (180000-m_nHellCount)*124/180000;
			rm.drawBitmap(null, "play/hell_gauge.png",338,45,0,0,ww,22);
		}
		rm.drawBitmap( null, "play/hellmode.png",348,38,0);

		// draw tank status
		for( int i = 0 ; i < m_nTankNum; i ++ ){
			if( m_tank[i].m_nState == 0 ) continue;
			// In mode 3, hidden enemy tanks are left off the mini map. Hidden tanks on the
			// player's own team still show.
			if( m_tank[i].m_nHide > 0 && m_nGameMode == 3 &&
					m_nMyTeam != m_tank[i].m_nTeam ) continue;

			// Tank coordinates go through COOR, then the 1/5 scale. The offsets centre the 16x11
			// marker above the tank's foot point.
			int x1 = rectD.left+COOR(m_tank[i].m_nX)/5-( 16/2);
			int y1 = rectD.top+COOR(m_tank[i].m_nY)/5-( 11+2);

			// The sprite sheet holds two frames. x=15 is the ally frame and x=0 is the enemy
			// frame, judged against the player's own team.
			if( m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam ){
				rm.drawBitmap(g, "minimap_pos.png", x1,y1,15,0,15,11);
			} else {
				rm.drawBitmap(g, "minimap_pos.png", x1,y1,0,0,16,11);
			}
		}

		if( isMyTurn() ){
			// Lock-on uses the third trace point, and the marker tracks m_nFindPower on the same
			// 92-step scale as the power bar.
			if( m_nTurn == m_nMyTurn && m_nLockOn >= 0 && m_bTraceHelp 
					&& m_nPlayEffect != 104 ){
				// Draw lock on
				int x1 = COOR(m_nTraceX[2])-m_nMapX;
				int y1 = COOR(m_nTraceY[2])+m_nMapY;

				rm.drawBitmap(null, "play/trace_help0.png",x1-117, y1 - 100 - 10,0);

				int ww = rm.GetBitmapWidth("power_gauge2.png")*m_tank[m_nTurn].m_nFindPower/92;
				rm.drawBitmap(null, "play/trace_help1.png",m_nW/2-86+ww-117, rm.GetBitmapHeight("power_gauge2.png")/2+336,0);
			}

			if( m_nBombChange > 0 ){
				if( m_tank[m_nTurn].m_nBombKind == 0 ){
					// During a swap, the two bomb icons slide between (4,422) and (26,400), 3 px
					// per step, and cross-fade by 9 alpha per step. Both icons are named by tank
					// type: type*2 and type*2+1.
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",26-m_nBombChange*3,400+m_nBombChange*3,200+m_nBombChange*9);
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",4+m_nBombChange*3,422-m_nBombChange*3,255-m_nBombChange*9);
				} else {
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",26-m_nBombChange*3,400+m_nBombChange*3,200+m_nBombChange*9);
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",4+m_nBombChange*3,422-m_nBombChange*3,255-m_nBombChange*9);
				}
			} else {
				if( m_tank[m_nTurn].m_nBombKind == 0 ){
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",4,422,200);
					rm.drawBitmap( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",26,400,0);
				} else {
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",4,422,200);
					rm.drawBitmap( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",26,400,0);
				}
			}

			if(m_nBombChange > 0 ) m_nBombChange --; // Dan chuyen

			if( m_tank[m_nMyTurn].m_nBossCard >= 0 ){
				if( m_tank[m_nMyTurn].m_bUseBossCard ){
					rm.drawBitmap( null, "play/boss/d"+m_tank[m_nMyTurn].m_nBossCard+".png",98,390,0);
				} else rm.drawBitmap( null, "play/boss/"+m_tank[m_nMyTurn].m_nBossCard+".png",98,390,0);
			}

			if( m_bWToast ) drawWeaponToast(passedTime);

			th = 64;
			tx = m_nW - 264;
			ty = m_nH - th;

			// Four item slots are shown, starting at m_nItemStart and spaced 66 px apart.
			// m_nItemChange lifts them 4 px per step.
			for( int i = 0 ; i < 4 ; i ++ ){
				if( save.m_nSlot[m_nItemStart+i] > 0 ){
					// In boss mode, item 21 always uses its "_2" icon. The same icon is used for
					// every item while m_nUseItem is set.
					if( m_boss.m_bMode && view.getRealItemNum(save.m_nSlot[m_nItemStart+i]) == 21 ){
						rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_2.png",tx+i*66,ty-m_nItemChange*4,0);
					}
					else if( m_nUseItem > 0 ) rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_2.png",tx+i*66,ty-m_nItemChange*4,0);
					else rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_1.png",tx+i*66,ty-m_nItemChange*4,0);

					rm.drawBitmap(null, "readymenu/countbox.png",i*66+tx+40,ty-2,0);
					// The count comes from m_nItemCount[i] by on-screen position, while the icon
					// comes from m_nSlot[m_nItemStart+i].
					rm.drawString(null, "" + save.m_nItemCount[i],i*66+tx+53,ty-3,1,0xffffffff,19);
				} else rm.drawBitmap(g, "itemequip/item_slot.png",tx+i*66,ty-m_nItemChange*4,0);
			}
		}

		if( m_boss.m_bMode ){
			if( m_boss.m_nNum == 7){ 
				tw = rm.GetBitmapWidth("play/boss7_1.png");
				th = rm.GetBitmapHeight("play/boss7_1.png");
				rm.draw( "play/boss7_1.png",(int)(10-tw*2/5),(int)(50-th*2/5),0,0.2f,0.0f,1.0f);
			} else {
				tw = rm.GetBitmapWidth("play/boss"+m_boss.m_nNum+".png");
				th = rm.GetBitmapHeight("play/boss"+m_boss.m_nNum+".png");
				rm.draw( "play/boss"+m_boss.m_nNum+".png",(int)(10-tw*2/5),(int)(50-th*2/5),0,0.2f,0.0f,1.0f);
			}
			// Bars stack 20 px apart to the right of the boss portrait. pos maps each bar row to a
			// tank index, by boss number. Boss numbers must stay within 0..8, and the rows per
			// boss within 4.
			int tx2 = 12 + tw/5;
			int ty2 = 62;
			for( int i = 1 ; i < m_nTankNum ; i ++ ){
				int pos[][] = new int[][]{
						{2,1,1,1},
						{2,1,3,4},
						{3,2,1,4},
						{1,2,3,4},{3,1,2,4},{1,2,3,4},{1,2,3,4},{1,2,3,4},{2,1,4,3}
				};

				rm.drawBitmap( g, "play/boss_hpbg.png",tx2,ty2+(i-1)*(12+8),0);
				if( m_tank[pos[m_boss.m_nNum][i-1]].m_nHp > 0 ){
					// The HP bar is 245 px at full health. m_nMaxHp must not be zero.
					rm.drawBitmap( g, "play/boss_hpbar.png",tx2+1,ty2+1+(i-1)*(12+8),0,0,m_tank[pos[m_boss.m_nNum][i-1]].m_nHp*245/m_tank[pos[m_boss.m_nNum][i-1]].m_nMaxHp,12);
				}
			}
		}

		if( m_nItemChange > 0 ) m_nItemChange --;

		// In nhiem vu
		if( m_nMission > 0 ){
			rm.drawBitmap(g, "mission.png", 0,50,0);
			if( m_nMission == 1 ){
				if( m_nUseItemCount > 0 ){
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm(thất bại)", 2,80, 0,0xffff0000,16);
				} else {
					// Each normal line is drawn twice: black offset by one pixel, then white, to
					// give a shadow. Failed missions are drawn once in red.
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 2 ){
				// Health is shown as a whole percentage. 37 of 80 HP shows 46%. m_nMaxHp must be
				// non-zero.
				rm.drawString(g, "-Chiến thắng mà máu còn hơn 50%(" + m_tank[m_nMyTurn].m_nHp*100/m_tank[m_nMyTurn].m_nMaxHp+"%)", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Chiến thắng mà máu còn hơn 50%(" + m_tank[m_nMyTurn].m_nHp*100/m_tank[m_nMyTurn].m_nMaxHp+"%)", 2,80, 0,0xffffffff,16);
			} else if( m_nMission == 3 ){
				// This test reads the current turn's tank, while the count shown below reads the
				// player's tank.
				if( m_tank[m_nTurn].m_nTurn >= 5 ){
					rm.drawString(g, "-Thắng 5 lần(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					rm.drawString(g, "-Thắng 5 lần("+(5-m_tank[m_nMyTurn].m_nTurn)+ "Thời gian)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Thắng 5 lần("+(5-m_tank[m_nMyTurn].m_nTurn)+ "Thời gian)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 4 ){
				if( m_nPlayTime > 100000 ){
					rm.drawString(g, "-Thắng trong 100 giây(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					// The text counts down the seconds left of 100. Once m_nPlayTime passes 100000
					// ms, it shows failure.
					rm.drawString(g, "-Thắng trong 100 giây("+(100-m_nPlayTime/1000)+ "giây)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Thắng trong 100 giây("+(100-m_nPlayTime/1000)+ "giây)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 5 ){
				if( m_nHitContMax >= 5 ){
					rm.drawString(g, "-5 trận thắng liên tiếp(thành công)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-5 trận thắng liên tiếp(thành công)", 2,80, 0,0xffffffff,16);
				} else {
					rm.drawString(g, "-5 trận thắng liên tiếp("+m_nHitContMax +"lần)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-5 trận thắng liên tiếp("+m_nHitContMax +"lần)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 6 ){
				if( m_tank[m_nMyTurn].m_nTurn > 0 && m_nFirstHit == 0 ){
					rm.drawString(g, "-Tấn công lần đầu thành công(thất bại)", 3,81, 0,0xffff0000,16);
				} else if( m_tank[m_nMyTurn].m_nTurn > 0 && m_nFirstHit > 0 ){
					rm.drawString(g, "-Tấn công lần đầu thành công(thành công)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Tấn công lần đầu thành công(thành công)", 2,80, 0,0xffffffff,16);
				} else {
					rm.drawString(g, "-Tấn công lần đầu thành công", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Tấn công lần đầu thành công", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 7 ){
				if( m_bDontMove == false ){
					rm.drawString(g, "-Chiến thắng mà không di chuyển(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					rm.drawString(g, "-Chiến thắng mà không di chuyển", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Chiến thắng mà không di chuyển", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 8 ){
				rm.drawString(g, "-Bắn thành công đạn ba tia(" + this.m_nBackHit +"lần)", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Bắn thành công đạn ba tia(" + this.m_nBackHit +"lần)", 2,80, 0,0xffffffff,16);
			} else if( m_nMission == 9 ){
				rm.drawString(g, "-Tối đa 200 sát thương(" + this.m_nMaxDamage +")", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Tối đa 200 sát thương(" + this.m_nMaxDamage +")", 2,80, 0,0xffffffff,16);
			}
		}
	}

}
