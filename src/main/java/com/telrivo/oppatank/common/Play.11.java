package com.telrivo.oppatank.common;

import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

	static int POISON_DAMAGE;

	private int m_nBombNum;
	private int m_nMapHeight;
	private int m_nTankNum;
	private Tank[] m_tank;
	private Bomb[] m_bomb;
	private Flame[] m_flame;
	private Mine[] m_mine;
	private ResourceManager rm;
	private SzSprite mSprite;

	// Each bomb gets two copies placed after the originals, drifting at -90 and +90 degrees.
	void CopyBomb() {
		for (int i = 0; i < m_nBombNum; i++) {
			// Copies of bomb i go to slots m_nBombNum+2i and m_nBombNum+2i+1, so with 3 bombs the
			// copies fill 3..8; m_bomb must hold at least three times m_nBombNum entries.
			int pos = m_nBombNum + 2 * i;
			m_bomb[pos].m_nState = m_bomb[i].m_nState;
			m_bomb[pos].m_nBombKind = m_bomb[i].m_nBombKind;
			m_bomb[pos].m_nDir = m_bomb[i].m_nDir;
			m_bomb[pos].m_nAngle = m_bomb[i].m_nAngle;
			m_bomb[pos].m_nPower = m_bomb[i].m_nPower;
			m_bomb[pos].m_nRange = m_bomb[i].m_nRange;
			m_bomb[pos].m_nFrame = m_bomb[i].m_nFrame;
			m_bomb[pos].m_nFrameTime = m_bomb[i].m_nFrameTime;
			m_bomb[pos].m_nMaxFrame = m_bomb[i].m_nMaxFrame;
			m_bomb[pos].m_nFrameAngle = m_bomb[i].m_nFrameAngle;
			m_bomb[pos].m_nCnt = m_bomb[i].m_nCnt;
			m_bomb[pos].m_nNoWindCnt = m_bomb[i].m_nNoWindCnt;
			m_bomb[pos].m_nSmkRotate = m_bomb[i].m_nSmkRotate;
			m_bomb[pos].m_nX = m_bomb[i].m_nX;
			m_bomb[pos].m_nY = m_bomb[i].m_nY;
			m_bomb[pos].m_nPrevX = m_bomb[i].m_nPrevX;
			m_bomb[pos].m_nPrevY = m_bomb[i].m_nPrevY;
			// The copy keeps the original's m_nAngle for flight and only uses m_nCopyAngle for its
			// sideways drift.
			m_bomb[pos].m_nCopyAngle = m_bomb[i].m_nAngle - 90;
			m_bomb[pos].m_nDestAngle = m_bomb[i].m_nDestAngle;
			m_bomb[pos].m_nDestY = m_bomb[i].m_nDestY;
			m_bomb[pos].m_nSpeedX = m_bomb[i].m_nSpeedX;
			m_bomb[pos].m_nSpeedY = m_bomb[i].m_nSpeedY;
			m_bomb[pos].m_nFallSpeed = m_bomb[i].m_nFallSpeed;
			m_bomb[pos].m_nFindX = m_bomb[i].m_nFindX;
			m_bomb[pos].m_nFindY = m_bomb[i].m_nFindY;
			m_bomb[pos].m_nTeam = m_bomb[i].m_nTeam;
			m_bomb[pos].m_nExplodeTime = m_bomb[i].m_nExplodeTime;
			m_bomb[pos].m_nZoom = m_bomb[i].m_nZoom;
			m_bomb[pos].m_bFire = m_bomb[i].m_bFire;
			// Marking the slot as a copy is what makes MoveCopyBomb shift it each step.
			m_bomb[pos].m_bCopy = true;
			// Smoke is copied element by element, so the copy's m_Smoke must be at least as long
			// as the original's.
			for (int m = 0; m < m_bomb[i].m_Smoke.length; m++) {
				m_bomb[pos].m_Smoke[m].m_nState = m_bomb[i].m_Smoke[m].m_nState;
				m_bomb[pos].m_Smoke[m].m_nX = m_bomb[i].m_Smoke[m].m_nX;
				m_bomb[pos].m_Smoke[m].m_nY = m_bomb[i].m_Smoke[m].m_nY;
				m_bomb[pos].m_Smoke[m].m_nFrame = m_bomb[i].m_Smoke[m].m_nFrame;
			}
			pos = m_nBombNum + 2 * i + 1;
			m_bomb[pos].m_nState = m_bomb[i].m_nState;
			m_bomb[pos].m_nBombKind = m_bomb[i].m_nBombKind;
			m_bomb[pos].m_nDir = m_bomb[i].m_nDir;
			m_bomb[pos].m_nAngle = m_bomb[i].m_nAngle;
			m_bomb[pos].m_nPower = m_bomb[i].m_nPower;
			m_bomb[pos].m_nRange = m_bomb[i].m_nRange;
			m_bomb[pos].m_nFrame = m_bomb[i].m_nFrame;
			m_bomb[pos].m_nFrameTime = m_bomb[i].m_nFrameTime;
			m_bomb[pos].m_nMaxFrame = m_bomb[i].m_nMaxFrame;
			m_bomb[pos].m_nFrameAngle = m_bomb[i].m_nFrameAngle;
			m_bomb[pos].m_nCnt = m_bomb[i].m_nCnt;
			m_bomb[pos].m_nNoWindCnt = m_bomb[i].m_nNoWindCnt;
			m_bomb[pos].m_nSmkRotate = m_bomb[i].m_nSmkRotate;
			m_bomb[pos].m_nX = m_bomb[i].m_nX;
			m_bomb[pos].m_nY = m_bomb[i].m_nY;
			m_bomb[pos].m_nPrevX = m_bomb[i].m_nPrevX;
			m_bomb[pos].m_nPrevY = m_bomb[i].m_nPrevY;
			m_bomb[pos].m_nCopyAngle = m_bomb[i].m_nAngle + 90;
			m_bomb[pos].m_nDestAngle = m_bomb[i].m_nDestAngle;
			m_bomb[pos].m_nDestY = m_bomb[i].m_nDestY;
			m_bomb[pos].m_nSpeedX = m_bomb[i].m_nSpeedX;
			m_bomb[pos].m_nSpeedY = m_bomb[i].m_nSpeedY;
			m_bomb[pos].m_nFallSpeed = m_bomb[i].m_nFallSpeed;
			m_bomb[pos].m_nFindX = m_bomb[i].m_nFindX;
			m_bomb[pos].m_nFindY = m_bomb[i].m_nFindY;
			m_bomb[pos].m_nTeam = m_bomb[i].m_nTeam;
			m_bomb[pos].m_nExplodeTime = m_bomb[i].m_nExplodeTime;
			m_bomb[pos].m_nZoom = m_bomb[i].m_nZoom;
			m_bomb[pos].m_bFire = m_bomb[i].m_bFire;
			m_bomb[pos].m_bCopy = true;
			for (int m = 0; m < m_bomb[i].m_Smoke.length; m++) {
				m_bomb[pos].m_Smoke[m].m_nState = m_bomb[i].m_Smoke[m].m_nState;
				m_bomb[pos].m_Smoke[m].m_nX = m_bomb[i].m_Smoke[m].m_nX;
				m_bomb[pos].m_Smoke[m].m_nY = m_bomb[i].m_Smoke[m].m_nY;
				m_bomb[pos].m_Smoke[m].m_nFrame = m_bomb[i].m_Smoke[m].m_nFrame;
			}
		}
		// Tripling the count makes the copies part of every later loop over m_nBombNum; calling
		// this twice would copy the copies too.
		m_nBombNum *= 3;
	}

	/**
	 * Shifts the current and previous positions by the same offset, so the segment between them
	 * keeps its direction and length while the copy drifts sideways.
	 */
	void MoveCopyBomb() {
		for (int i = 0; i < m_nBombNum; i++) {
			if (m_bomb[i].m_bCopy == true) {
				m_bomb[i].m_nX = REAL(COOR(m_bomb[i].m_nX) + radiusX(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nY = REAL(COOR(m_bomb[i].m_nY) + radiusY(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nPrevX = REAL(COOR(m_bomb[i].m_nPrevX) + radiusX(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nPrevY = REAL(COOR(m_bomb[i].m_nPrevY) + radiusY(m_bomb[i].m_nCopyAngle, 4));
			}
		}
	}

	/**
	 * Takes the first free mine slot; if none is free, no mine is created.
	 */
	void CreateMine(int x, int y, int team) {
		for (int i = 0; i < m_mine.length; i++) {
			if (m_mine[i].m_nState != 0) {
				continue;
			}
			m_mine[i].m_nState = 1;
			m_mine[i].m_nX = x;
			int fall = GetPackedHeight(x, y);
			// A mine that would land at or below the map bottom is released at once, but its
			// fields are still written.
			if (y + fall >= m_nMapHeight) {
				m_mine[i].m_nState = 0;
			}
			m_mine[i].m_nY = y + fall;
			m_mine[i].m_nMaxFrame = 2;
			m_mine[i].m_nFrame = 0;
			m_mine[i].m_nFrameTime = 100;
			m_mine[i].m_nTeam = team;
			m_mine[i].m_nTurn = 6;
			m_mine[i].m_bAllView = false;
			m_mine[i].m_bExplode = false;
			m_mine[i].m_nZoom = 1;
			break;
		}
	}

	void CreateFlame(int x, int y) {
		// Places up to five flames at x, x+16, x-32, x+48 and x-64, in that order.
		int count = 5;
		while (count > 0) {
			int i = 0;
			while (i < m_flame.length) {
				if (m_flame[i].m_nState != 0) {
					i++;
					continue;
				}
				m_flame[i].m_nState = 1;
				if (count == 5) {
					m_flame[i].m_nX = x;
				} else if (count == 4 || count == 2) {
					m_flame[i].m_nX = x + 16 * (5 - count);
				} else {
					m_flame[i].m_nX = x - 16 * (5 - count);
				}
				int fall = GetPackedHeight(m_flame[i].m_nX, y);
				// A flame is dropped if the ground below is past the map bottom or the height
				// change is more than 30 pixels.
				if (y + fall >= m_nMapHeight || Math.abs(fall) > 30) {
					m_flame[i].m_nState = 0;
				}
				m_flame[i].m_nY = y + fall;
				m_flame[i].m_nMaxFrame = 8;
				m_flame[i].m_nFrame = rm.Rand(8);
				m_flame[i].m_nTurn = 6;
				count--;
				break;
			}
			// If no free slot is left, the remaining flames are not placed.
			if (i == m_flame.length) {
				return;
			}
		}
	}

	void PlayFlames() {
		for (int i = 0; i < m_flame.length; i++) {
			if (m_flame[i].m_nState > 0) {
				// Flames follow the ground each turn and die once the fall is too large or their
				// turn count runs out.
				int fall = GetPackedHeight(m_flame[i].m_nX, m_flame[i].m_nY);
				if (m_flame[i].m_nY + fall >= m_nMapHeight || Math.abs(fall) > 30) {
					m_flame[i].m_nState = 0;
				} else {
					m_flame[i].m_nY += fall;
				}
				m_flame[i].m_nTurn--;
				if (m_flame[i].m_nTurn <= 0) {
					m_flame[i].m_nState = 0;
				}
			}
			if (m_flame[i].m_nState > 0) {
				for (int n = 0; n < m_nTankNum; n++) {
					// The hit box is 50 wide and 75 tall, running from 25 left to 25 right of the
					// flame and from 30 above it downward; the tank's last overlapping flame wins
					// m_nFlameNo.
					if (CollisionRP(m_flame[i].m_nX - 25, m_flame[i].m_nY - 30, 50, 75, COOR(m_tank[n].m_nX),
							COOR(m_tank[n].m_nY))) {
						m_tank[n].m_nFlameDamage = 20;
						m_tank[n].m_nFlameNo = i;
					}
				}
			}
		}
		for (int i = 0; i < m_mine.length; i++) {
			if (m_mine[i].m_nState == 1) {
				m_mine[i].m_nTurn--;
				if (m_mine[i].m_nTurn <= 0) {
					m_mine[i].m_nState = 0;
				}
			}
		}
	}

	void PlayPoison() {
		for (int i = 0; i < m_nTankNum; i++) {
			if (m_tank[i].m_nPoisonCount > 0) {
				// Damage is only set here and the count lowered; m_nPoisonDamage is not cleared
				// when the count reaches zero.
				m_tank[i].m_nPoisonDamage = POISON_DAMAGE;
				m_tank[i].m_nPoisonCount--;
			}
		}
	}

	void PlayMines(long passed) {
		for (int i = 0; i < m_mine.length; i++) {
			// Only armed mines (state 1) can be set off; state 2 plays the explosion animation.
			if (m_mine[i].m_nState != 1 || !ExplodeMine(REAL(m_mine[i].m_nX), REAL(m_mine[i].m_nY))) {
				continue;
			}
			m_mine[i].m_nState = 2;
			m_mine[i].m_nFrame = 0;
			m_mine[i].m_nMaxFrame = mSprite.GetMaxFrame(71, 0, 0);
		}
	}
}
