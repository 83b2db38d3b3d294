package com.telrivo.oppatank.common;

import android.util.Log;
import com.telrivo.oppatank.util.ResourceManager;

public class Play {
	
	private SaveData save;
	
	// Image,Sound
	private ResourceManager rm;

	// Parameters
	private int m_nMapHeight;	// Map Height
	private int m_nTankNum;		// Number of Tanks
	
	private int m_nMyTurn;
	private int m_nTurn;		// Current Turn

	private int m_nUseItem;		// Selected Item When Launch

	private int m_nBombType;	// Current Bomb Type
	private int m_nBombId;		// Bomb Table
	private int m_nBombAccuracy;
	
	private Bomb m_bomb[];		// Bomb Array
	private int m_nBombNum;		// Number of Flying - Bomb
	
	private Tank m_tank[];
	
	// Bomb Movement
	private int m_nColliX, m_nColliY;	
	
	private int m_nPlayEffect;	// Current play effect
	
	// Effect(Moving) for Dropping
	private int m_nDropFlyDir;
	private int m_nDropFlyX, m_nDropFlyY;
	private int m_nDropX, m_nDropY, m_nDropDy;
	private int m_nDropFrame;
	

	// Special Bomb Effect
	private int m_nEffectStep;
	private int m_nEffectFrame;
	private int m_nEffectMax;
	private int m_nEffectTime;
	// Continuous Explosion counter
	private int m_nExplodeCount;

	
	private int m_nPlayStatus;		// Play Status

	private int m_nShowMode;
	private int m_nShowCnt;
	private int m_nNextStatus;

	private int m_nOperTank;
	private int m_nOperSkill;
	
	boolean m_bChanged;
		
	// for Result
	private int m_nMaxDamage;
	private int m_nHit;
	boolean m_bVampire;
	
	private int m_nPowerRate;
	private int m_nRangeRate;
	
	private int m_nHitCont;		// 연속 타격갯수
	private int m_nHitContMax;	// 최대 연속타격갯수
	private int m_nFirstHit;
	private int m_nBackHit;
	private boolean m_bBackShot;
	
	// Effect
	private boolean m_bAngerMode;

	
	////////////////////////////////////////////////////////////////////////////////////
	// Advances the drop effects and all flying bombs, runs explosion chains and settles the shot
	void PlayBomb(long passed)
	{
		int i;
		int tank, focus_bomb;
		boolean isReal, bDig;
		boolean bTO = false;
		int tmp;
		
		bDig = false;

		// DropDown - Fly
		if (m_nPlayEffect == 100)
		{
			m_nDropFlyX += (m_nDropFlyDir << 14);
			tmp = m_nDropX - m_nDropFlyX;
			// With the fly position advancing half a unit (dir << 14) per frame, a drop is spawned
			// at offsets of one unit before, at, and one unit after the target, so three bombs
			// land spread around the drop point; the half-unit steps in between spawn nothing.
			if (tmp == (m_nDropFlyDir << 15))
			{
				// Each spawn fills the next free slot and bumps m_nBombNum, so the bomb array must
				// hold at least three entries for this effect.
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
			else if (tmp == (m_nDropFlyDir << 14))
			{ // half frame
				
			}
			else if (tmp == 0) 
			{
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
			else if (tmp == -(m_nDropFlyDir << 14))
			{ // half frame
				
			}
			else if (tmp == -(m_nDropFlyDir << 15))
			{
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
		}
		else if (m_nPlayEffect == 103)
		{
			m_nDropY += m_nDropDy;
			// Fall speed grows by 15 every frame, giving an accelerating drop until it reaches ten
			// units below the collision row.
			m_nDropDy += 15;
			if (m_nDropY >= COOR(m_nColliY) + 10)
			{ // Collision with Ground
				m_nDropY = COOR(m_nColliY) + 10;
				// m_nBombNum is reset to 0 when this effect starts, so zero here means the ground
				// has not been hit yet and the single explosion runs only once.
				if (m_nBombNum == 0) // at the first time
				{
					m_nExplodeCount = 26;  // Continuous Explosion
					ExplodeBomb(m_bomb[0], m_nColliX, m_nColliY, 0);
					m_nBombNum = 1;
					rm.PlaySound("explode_laser", save.m_nEffVol,0);
					bDig = true;
				}
				// The Other Frames
				if (m_nExplodeCount < 20) m_nPlayEffect = 0;
			}
			// Repeat until dropping ends
			SetScrollPos(COOR(m_nDropX), m_nDropY);
		}

		// Fly - Bomb
		for (i = 0; i < m_nBombNum; i ++)
		{
			if (m_bomb[i].m_nState == 0) continue;

			if (m_bomb[i].m_nState == 2)
			{ /* Explode Bomb */
				SetSmoke(m_bomb[i], false, true);
				// Explosion frames advance on elapsed time, one frame per 100 ms, carrying the
				// overshoot into the next frame rather than resetting to 100.
				m_bomb[i].m_nFrameTime -= passed;
				if (m_bomb[i].m_nFrameTime <= 0)
				{
					m_bomb[i].m_nFrameTime += 100;
					m_bomb[i].m_nFrame ++;
				}
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{ /* End */					
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nState = 0;
				}
			}
			else if (m_bomb[i].m_nState == 5)
			{ /*SP*/
				SetSmoke(m_bomb[i], false, true);
				
				// The special bombs are spawned exactly once, when the burst animation reaches
				// frame 3; the frame counter then keeps going to the end.
				if (m_bomb[i].m_nFrame == 3)  // spawn the special bombs at frame 3
					CreateSpBomb();

				m_bomb[i].m_nFrame ++;
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{ /* End */					
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nState = 0;
				}
				continue;
			}
			else if (m_bomb[i].m_nState == 4)
			{ /*Bug*/
				int dTurn;
				int dist, min;

				// Only on the local player's turn does the bug chase the nearest other living
				// tank; otherwise, or when no other tank is alive, it homes on the local player's
				// own tank.
				if (isMyTurn())
				{
					min = 10000;
					dTurn = -1;
					for (tank = 0; tank < m_nTankNum; tank ++)
					{
						if (tank == m_nMyTurn || m_tank[tank].m_nState == 0) continue;
						dist = (int)GetDistance(COOR(m_tank[tank].m_nX - m_bomb[i].m_nX), COOR(m_tank[tank].m_nY - m_bomb[i].m_nY));
						if (dist < min)
						{
							dTurn = tank;
							min = dist;
						}
					}
					if (dTurn == -1) dTurn = m_nMyTurn;
				}
				else dTurn = m_nMyTurn;

				// Drop
				if (m_bomb[i].m_nFallSpeed > 0)
				{
					m_bomb[i].m_nY += m_bomb[i].m_nFallSpeed;
					// Falling speed grows by 3000 fixed-point units each frame; falling past the
					// map height removes the bug without exploding.
					m_bomb[i].m_nFallSpeed += 3000;
					if (COOR(m_bomb[i].m_nY) > m_nMapHeight)
					{
						m_bomb[i].m_nState = 0;
					}
					else if (m_bomb[i].m_nY >= m_bomb[i].m_nDestY)
					{ // Collision with Ground
						m_bomb[i].m_nY = m_bomb[i].m_nDestY;
						m_bomb[i].m_nAngle = m_bomb[i].m_nDestAngle;
						m_bomb[i].m_nFallSpeed = 0;
					}
				}
				// Move
				else
				{		
					m_bomb[i].m_nDir = (m_bomb[i].m_nX < m_tank[dTurn].m_nX ? 1 : -1);
					MoveBugBomb(m_bomb[i], m_bomb[i].m_nDir, dTurn); // Bug Searches for Nearest Tank
					
				}
				
				// Explode Condition
				if (Math.abs(COOR(m_tank[dTurn].m_nX - m_bomb[i].m_nX)) < m_tank[dTurn].m_nWidth / 2 &&
					Math.abs(COOR(m_tank[dTurn].m_nY - m_bomb[i].m_nY)) < m_tank[dTurn].m_nHeight)
				{ // Colli - Tank
					isReal = true;
				}
				else isReal = false;

				// The fuse counts down one per frame from 40, so an unhit bug still explodes after
				// 40 moving frames.
				m_bomb[i].m_nExplodeTime--;

				
				if (m_bomb[i].m_nExplodeTime <= 0 || isReal) 
				{ // Explode!
					m_nExplodeCount = 26;
					if (ExplodeBomb(m_bomb[i], m_bomb[i].m_nX, m_bomb[i].m_nY, 1) != 0)
					{ // Animation
						m_bomb[i].m_nFrame = 0;
						bDig = true;
					}
					else 
					{
						m_bomb[i].m_nState = 0;
						m_bomb[i].m_nFrame = 0;
					}
				}

			} 
			
			else
			{ // Normal state (move)
				// Missile types pick a target only once; a m_nFindX at or below -10000 marks that
				// no target has been chosen yet.
				if ((m_nBombType == 4 || m_nBombType == 12) && m_bomb[i].m_nFindX <= -10000)
				{ // Find destination (Missile)
					FindTarget(m_bomb[i]);
				}

				MoveBomb(m_bomb[i], passed);
				
				if ( // Turning
					m_nBombId == 3 ||
				    (m_nBombId >= 10 && m_nBombId <= 13) ||
				     m_nBombId == 17 
				     )
				{		
					m_bomb[i].m_nFrameAngle += 45;
					if (m_bomb[i].m_nFrameAngle >= 360) m_bomb[i].m_nFrameAngle = 0;
				}

				SetSmoke(m_bomb[i], true, true);
				
				// Timed burst
				if (m_nBombType == 11 && --m_bomb[i].m_nExplodeTime <= 0)
				{		
					m_bomb[i].m_nState = 5;
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nMaxFrame = 8;
					SetSmoke(m_bomb[i], false, true);
					continue;
				}

				// Frame
				m_bomb[i].m_nFrame++;
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{
					m_bomb[i].m_nFrame = 0;
				}

				// Collision
				int[] tempResult;
				// CollisionBomb returns the hit kind in slot 0 (0 means no hit) and the updated
				// collision point in slots 1 and 2.
				tempResult= CollisionBomb(m_bomb[i], m_nColliX, m_nColliY);
				tmp = tempResult[0];
				m_nColliX=tempResult[1];
				m_nColliY=tempResult[2];
				
				if (tmp == 0)
				{ // Not Yet Collision
					m_bomb[i].m_nPrevX = m_bomb[i].m_nX;
					m_bomb[i].m_nPrevY = m_bomb[i].m_nY;
					// Angle Change
					m_bomb[i].m_nAngle = GetAngle(Math.abs(GetSpeed(m_bomb[i])), REAL(m_bomb[i].m_nSpeedY));
				}
				else 
				{ // Collision with Unit/Item/Ground
					// Fly-over Dropping
					if (m_nBombType == 7 && m_bomb[i].m_nState == 1)
					{
						m_nPlayEffect = 100; // Dropping
						m_nDropX = m_nColliX;
						// Leftside
						if (m_tank[m_nTurn].m_nDir > 0) m_nDropFlyX = m_nDropX - REAL(160);
						// Rightside
						else m_nDropFlyX = m_nDropX + REAL(160);
						m_nDropFlyDir = m_tank[m_nTurn].m_nDir;
						m_nDropFrame = 0;
						m_nEffectFrame = 0;
						m_nEffectMax = 400;
						// Clearing m_nBombNum makes the effect reuse the bomb slots from index 0,
						// so no other bomb is processed after this return.
						m_nBombNum = 0;
						SetScrollPos(COOR(m_nDropX), m_nDropFlyY);
						return;
					}

					// Drop
					if (m_nBombType == 6 && m_bomb[i].m_nState == 1)
					{
						m_nPlayEffect = 103; // Dropping
						m_nDropX = m_nColliX;
						m_nDropY = m_nDropFlyY;
						m_nDropDy = 50;
						// The ground height at the drop column is added to the collision row so
						// the falling drop lands on the surface.
						m_nColliY += GetPackedHeight(COOR(m_nDropX), 0);
						m_nEffectFrame = 0;
						m_nEffectMax = 400;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_nDropX), m_nDropFlyY);
						return;
					}

					if (m_nUseItem == 20)
					{
						m_nPlayEffect = 20;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
						m_nShowMode = 10;
						m_nPlayStatus = 4;
						m_nShowCnt = 0;
						m_nEffectStep = 1;
						m_nEffectFrame = 0;
						m_nEffectMax = 9;
						m_nEffectTime = 100;
						m_bChanged = false;
						rm.PlaySound("item_teleport", save.m_nEffVol,0);
						return;
					}				
					else if (m_nUseItem == 21)
					{
						m_nPlayEffect = 21;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
						m_nShowMode = 6;
						m_nPlayStatus = 4;
						m_nShowCnt = 0;
						m_nEffectStep = 1;
						m_nEffectFrame = 0;
						m_nEffectMax = 9;
						m_nEffectTime = 100;
						rm.PlaySound("item_teleport", save.m_nEffVol,0);
						return;
					}				
					else if (m_nUseItem == 16)
					{
						if (ExplodeBomb(m_bomb[i], m_nColliX, m_nColliY, 3) != 0)
							rm.PlaySound("explosion_laser", save.m_nEffVol,0);
						else
							rm.PlaySound("item_attack", save.m_nEffVol,0);
						m_nBombNum = 0;
						m_nShowMode=7;
						m_nPlayStatus = 4;
						m_nShowCnt = 0;
						return;
					}

					else if (m_nBombType == 8)
					{ // Bug Missile
						m_bomb[i].m_nX = m_nColliX;
						m_bomb[i].m_nY = m_nColliY;
						// The bug lands at the collision point with a 40-frame fuse and is then
						// driven by the state-4 branch above.
						m_bomb[i].m_nExplodeTime = 40;
						m_bomb[i].m_nState = 4;
						m_bomb[i].m_nFrame = 0;
						m_bomb[i].m_nMaxFrame = 4;
						MoveBugBomb(m_bomb[i], 0, 0);
						continue;
					}
					else if (m_nBombType == 9)
					{	
						CreateMine(COOR(m_nColliX), COOR(m_nColliY), m_bomb[i].m_nTeam); // Mine.
						m_bomb[i].m_nState = 0;
					}
					else
					{
						m_nExplodeCount = 26;
						// Explode Bomb
						if (ExplodeBomb(m_bomb[i], m_nColliX, m_nColliY, tmp) != 0)
						{ // Animation
							if (m_nBombType == 1 || m_nBombType == 2)
								m_nExplodeCount = 34;
							else if (m_nBombType == 5 || m_bomb[i].m_bFire)
								CreateFlame(COOR(m_nColliX), COOR(m_nColliY));
							m_bomb[i].m_nFrame = 0;
							bDig = true;
						}
						else 
						{
							m_bomb[i].m_nFrame = 0;
						}
					}
				}
			}
		}


		focus_bomb = GetBombFocus(m_tank[m_nTurn]);
		// A focus value of -2 or lower counts as no bomb left in flight and makes the shot a
		// candidate for ending.
		if (focus_bomb <= -2) bTO = true;

		if (m_nExplodeCount > 0 ||
			(focus_bomb >= 0 && m_bomb[focus_bomb].m_nState == 2))
		{

			if (m_nBombType == 1 || m_nBombType == 2)
			{ /* Chained side blasts */
				
				// At count 30 slots 1 and 2 are set one range unit either side of bomb 0 (above
				// and below for type 1, left and right for type 2); at count 26 slots 3 and 4 step
				// one more unit out from those.
				if (m_nExplodeCount == 30) 
				{
					m_nBombNum = 3;m_bomb[1].m_nX=m_bomb[1].m_nPrevX=m_bomb[0].m_nX;m_bomb[1].m_nPrevY=m_bomb[1].m_nY=m_bomb[0].m_nY;
					m_bomb[1].m_nPower = m_bomb[0].m_nPower;
					m_bomb[1].m_nRange = m_bomb[0].m_nRange;
					m_bomb[1].m_nBombKind = m_bomb[0].m_nBombKind;
					if (m_nBombType == 1)
						m_bomb[1].m_nY -= (GetRange(m_bomb[1]) << 8);
					else
						m_bomb[1].m_nX -= (GetRange(m_bomb[1]) << 9);
					ExplodeBomb(m_bomb[1], m_bomb[1].m_nX, m_bomb[1].m_nY, 1);
					m_bomb[1].m_nFrame = 0; 
					for (i = 0; i< m_bomb[1].m_Smoke.length; i++)
						m_bomb[1].m_Smoke[i].m_nState = -1;
					m_bomb[2].m_nX=m_bomb[2].m_nPrevX=m_bomb[0].m_nX;m_bomb[2].m_nPrevY=m_bomb[2].m_nY=m_bomb[0].m_nY;
					m_bomb[2].m_nPower = m_bomb[0].m_nPower;
					m_bomb[2].m_nRange = m_bomb[0].m_nRange;
					m_bomb[2].m_nBombKind = m_bomb[0].m_nBombKind;
					if (m_nBombType == 1)
					{
						m_bomb[2].m_nY += (GetRange(m_bomb[2]) << 8);
						int[] tempResult1;
						tempResult1= CollisionBomb(m_bomb[2], m_nColliX, m_nColliY);
						tmp = tempResult1[0];
						m_nColliX=tempResult1[1];
						m_nColliY=tempResult1[2];
					}
					else
					{
						m_bomb[2].m_nX += (GetRange(m_bomb[2]) << 9);
						tmp = 0;
					}
					// If the downward or sideways blast hits nothing, it explodes where it stands
					// with hit kind 1.
					if (tmp == 0) 
					{
						tmp = 1;
						m_nColliX = m_bomb[2].m_nX;
						m_nColliY = m_bomb[2].m_nY;
					}
					ExplodeBomb(m_bomb[2], m_nColliX, m_nColliY, tmp);
					m_bomb[2].m_nFrame = 0;
					for (i = 0; i< m_bomb[2].m_Smoke.length; i++)
						m_bomb[2].m_Smoke[i].m_nState = -1;
					bDig = true;
				}
				else if (m_nExplodeCount == 26)
				{
					m_nBombNum = 5;m_bomb[3].m_nPrevX=m_bomb[3].m_nX=m_bomb[1].m_nX;m_bomb[3].m_nPrevY=m_bomb[3].m_nY=m_bomb[1].m_nY;
					m_bomb[3].m_nPower = m_bomb[1].m_nPower;
					m_bomb[3].m_nRange = m_bomb[1].m_nRange;
					m_bomb[3].m_nBombKind = m_bomb[1].m_nBombKind;
					if (m_nBombType == 1) 
						m_bomb[3].m_nY -= (GetRange(m_bomb[3]) << 8);
					else
						m_bomb[3].m_nX -= (GetRange(m_bomb[3]) << 9);

					ExplodeBomb(m_bomb[3], m_bomb[3].m_nX, m_bomb[3].m_nY, 1);
					m_bomb[3].m_nFrame = 0;
					for (i = 0; i< m_bomb[3].m_Smoke.length; i++)
						m_bomb[3].m_Smoke[i].m_nState = -1;
					m_bomb[4].m_nPrevX=m_bomb[4].m_nX=m_bomb[2].m_nX;m_bomb[4].m_nPrevY=m_bomb[4].m_nY=m_bomb[2].m_nY;
					m_bomb[4].m_nPower = m_bomb[2].m_nPower;
					m_bomb[4].m_nRange = m_bomb[2].m_nRange;
					m_bomb[4].m_nBombKind = m_bomb[2].m_nBombKind;
					if (m_nBombType == 1)
					{
						m_bomb[4].m_nY += (GetRange(m_bomb[4]) << 8);
						
						int[] tempResult2;
						tempResult2= CollisionBomb(m_bomb[4], m_nColliX, m_nColliY);
						tmp = tempResult2[0];
						m_nColliX=tempResult2[1];
						m_nColliY=tempResult2[2];
					}
					else 
					{
						m_bomb[4].m_nX += (GetRange(m_bomb[4]) << 9);
						tmp = 0;
					}
					if (tmp == 0) 
					{
						tmp = 1;
						m_nColliX = m_bomb[4].m_nX;
						m_nColliY = m_bomb[4].m_nY;
					}
					ExplodeBomb(m_bomb[4], m_nColliX, m_nColliY, tmp);
					m_bomb[4].m_nFrame = 0;
					bDig = true;
				}
			}
			m_nExplodeCount--;
		}

		if (bDig)
		{
			SetTankStateAll();
			// Tank Explode - Missile , Laser, Cannon, Water
			switch (m_tank[m_nTurn].m_nType)
			{
			case 0:
			case 2:
			case 3:
			case 4:
			case 10:
			case 104:
			case 105:
			case 109:
			case 115:
			case 133:
			case 134:
			case 137:
			case 139:
				rm.PlaySound("explode_missile", save.m_nEffVol,0);
				break;
			case 1:
			case 7:
			case 8:
			case 107:
			case 108:
			case 113:
			case 138:
				rm.PlaySound("explode_laser", save.m_nEffVol,0);
				break;
			case 5:
			case 6:
			case 11:
			case 110:
			case 112:
			case 114:
			case 117:
			case 135:
			case 136:
			case 141:
				rm.PlaySound("explode_cannon", save.m_nEffVol,0);
				break;
			case 9:
			case 106:
				rm.PlaySound("explode_water", save.m_nEffVol,0);
				break;
			default:
				break;
			}
		}

		// Still active tanks keep the turn going
		for (i = 0; i < m_nTankNum; i ++)
		{
			// Any tank still in state 1 or 7 keeps the shot alive even when no bomb is in flight.
			if (m_tank[i].m_nState == 1 || m_tank[i].m_nState == 7) 
			{
				bTO = false;
				break;
			}
		}

		// Time Over
		if (bTO)
		{
			// The vampire effect runs only when the shot did damage; it takes over the turn
			// through show mode 5 before the round ends.
			if ((m_nUseItem == 11 || m_nUseItem == 30) && GetTotalDamage() != 0)
			{ /* Vampire */
				m_nBombNum = 0;
				m_nPlayEffect = 11;
				m_nEffectFrame = 0;
				m_nEffectStep = 1;
				m_nEffectMax = 10;
				m_nEffectTime = 200;

				SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
				m_nShowMode = 5;
				m_nPlayStatus = 4;
				m_nShowCnt = 0;

				m_bVampire = false;
				return;
			}

			m_nPlayStatus = 5;
			// These items give a follow-up shot if the firing tank is still alive; status 2 fires
			// again instead of ending the round.
			if ((m_nUseItem == 2 || m_nUseItem == 22 || 
				 m_nUseItem == 27 || m_nUseItem == 26 ||  
				 m_nUseItem == 25 || m_nUseItem == 33 ||  
				 m_nUseItem == 29 || m_nUseItem == 30 ||
				 m_nUseItem == 31) && m_tank[m_nTurn].m_nState != 0)
				m_nPlayStatus = 2;
			
			if (m_nPlayStatus == 5)
		 	{
				for (i=0; i< m_bomb.length; i++)
				{
					m_bomb[i].m_nState = 0;
					for (int k=0;k<m_bomb[i].m_Smoke.length;k++)	// clear the smoke when the round is over
						m_bomb[i].m_Smoke[k].m_nState = -1;
			    }
		 	}
			else
			{ // Follow-up item
				// Each follow-up item turns into the item used for the next shot, so chains such
				// as 29 to 33 to 34 fire several times.
				if (m_nUseItem == 22) m_nUseItem = 1;
				else if (m_nUseItem == 25) m_nUseItem = 2;
				else if (m_nUseItem == 26) m_nUseItem = 4;
				else if (m_nUseItem == 29) m_nUseItem = 33; 
				else if (m_nUseItem == 33) m_nUseItem = 34;
				else if (m_nUseItem == 30) m_nUseItem = 11;	
				else if (m_nUseItem == 31) 
				{
					m_nUseItem = 32;	 
					Log.d("portriss_k", "!!!!! Poison !!!!!");
				}
				else
				{
					m_nUseItem = 0;
					Log.d("portriss_k", "!!!!! Nothing !!!!!");
				}
 
				// Per-tank damage is cleared before the next shot, and shields that are not
				// absolute break between shots.
				for (i = 0; i < m_nTankNum; i ++)
				{
					m_tank[i].m_nDamage = 0;
					// Destroy the Shield
					if (m_tank[i].m_nShield > 0 && m_tank[i].m_bUseShield && !m_tank[i].m_bAbsShield)
					{ /* Destroy Shield !! */
						m_tank[i].m_nShield = 0;
						m_tank[i].m_bUseShield = false;
					}
				}
								
				// Power and range rates are reset so the follow-up shot starts from zero boosts.
				m_nPowerRate=0;
				m_nRangeRate=0;
				Fire(m_tank[m_nTurn], false);
			}

			if (GetTotalDamage() != 0 && m_nPlayStatus == 5 &&!isGameover())
			{ /* Succor Logic */
				int hTurn;

                hTurn = -1;
			    for (i = 0; i < m_nTankNum; i ++)
			   {
				 	// Find Hitted Team
				 	if (i != m_nTurn && m_tank[i].m_nState > 1 && m_tank[i].m_nDamage > 0)
				 		hTurn = i;
			   }
				if (!m_bAngerMode) 
				{					
					m_tank[m_nTurn].m_nAnger += m_nBombAccuracy;
					// Anger grows by the shot accuracy only outside anger mode and is capped at
					// 250.
					m_tank[m_nTurn].m_nAnger = Math.min(m_tank[m_nTurn].m_nAnger, 250);
				}

				// Only the last damaged tank found is considered, and it needs a pet and type
				// below 11; succor then runs with a 50 percent chance.
				if (hTurn >= 0 && m_tank[hTurn].m_nPetNo > 0 && m_tank[hTurn].m_nType < 11 && rm.Rand(100) < 50)
				{ /* Succor */
					
					m_nOperTank = hTurn;
					m_nOperSkill = 1;
					// The round-ending status is kept in m_nNextStatus and restored after the
					// succor show.
					m_nNextStatus = m_nPlayStatus;
					m_nPlayStatus = 4;
					m_nShowMode = 2;
					m_nShowCnt = 0;
					SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY - 60));
				}
			}
		}
		else if (focus_bomb >= 0)
		{
			SetScrollPos(COOR(m_bomb[focus_bomb].m_nX), COOR(m_bomb[focus_bomb].m_nY));
		}

		// Hit statistics
		if (m_nPlayStatus == 5 && isMyTurn())
		{
			if (GetTotalDamage() > 0)
			{
				m_nHitCont++;
				m_nHit++;

				if (m_bBackShot) m_nBackHit++;
				if (m_nHitCont > m_nHitContMax) m_nHitContMax = m_nHitCont;
			}
			else
			{
				// On a miss the best streak is saved before the current streak is reset to zero.
				if (m_nHitCont > m_nHitContMax) m_nHitContMax = m_nHitCont;
				m_nHitCont = 0;
			}
			// 선공샷
			if (m_tank[m_nTurn].m_nTurn == 0 && GetTotalDamage() > 0) m_nFirstHit = 1;
			if (GetTotalDamage() > m_nMaxDamage) m_nMaxDamage = GetTotalDamage();
			
			if (save.m_nAchieve[1] == 0)
			{
			}
			
			if (save.m_nAchieve[5] == 0) 
			{
				return;
			}
		}
	}

}
