package com.telrivo.oppatank.common;

import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

	static final int[] AI_HIT_RADIUS;
	private boolean m_bAiUseItem;
	private Tank m_cptank;
	private int m_nAiFireDir;
	private int m_nAiItem;
	private int m_nAiMoveCount;
	private int m_nAiMoveDir;
	private int m_nAiMoveMode;
	private int m_nAiStatus;
	private int m_nBombAccuracyMax;
	private int m_nBombType;
	private int m_nCpMvDir;
	private long m_nDistMin;
	private int m_nFindAngle;
	private int m_nFireStatus;
	private int m_nGameMode;
	private int m_nGapX;
	private int m_nGapY;
	private int m_nMapHeight;
	private int m_nMapWidth;
	private int m_nMoveDir;
	private int m_nMyTurn;
	private int m_nPlayStatus;
	private int m_nTankNum;
	private int m_nTurn;
	private int m_nTurnCount;
	private int m_nUseItem;
	int[] AI_MOVE_MAX = {16, 16, 16, 16, 32, 32, 32, 32, 48, 48, 48, 48, 64, 64, 64, 64, 80, 80, 80, 80};
	private ItemBox[] m_itembox;
	private boolean[] m_bAiScanBox;
	private Tank[] m_tank;
	private Flame[] m_flame;
	private int[] m_nTraceX;
	private int[] m_nTraceY;
	private boolean m_bTutorial;
	private ResourceManager rm;
	private SzSprite mSprite;
	private Boss m_boss;

	// Angle in degrees from (x1, y1) to (x2, y2); y grows downward on screen.
	int GetAngle(int x1, int y1, int x2, int y2) {
			int x = x2 - x1;
			int y = y2 - y1;
			int angle = 0;
			int slope = 0;
			if (x > 0) {
				if (y < 0) {
					// Slopes are scaled by 1000 for the integer arctangent lookup. The sign is
					// flipped so that upward means a positive angle.
					slope = -1000 * y / x;
					angle = GetAtans(slope);
				} else if (y > 0) {
					slope = 1000 * y / x;
					angle = 360 - GetAtans(slope);
				} else if (y == 0) {
					angle = 0;
				}
			} else if (x == 0) {
				angle = (y < 0) ? 90 : 270;
			} else {
				if (y < 0) {
					slope = 1000 * y / x;
					angle = 180 - GetAtans(slope);
				} else if (y > 0) {
					slope = -1000 * y / x;
					angle = 180 + GetAtans(slope);
				} else if (y == 0) {
					angle = 180;
				}
			}
			return angle;
	}
	
	void InitAI(Tank tank, boolean bRepeat) {
		int rate = 0;
		int i = 0;
		if (!bRepeat) {
			tank.m_nBombKind = 0;
            if (tank.m_nAiLevel > 3) {
				rate = 30;
            }
			if (tank.m_nAiLevel > 12) {
				rate = 50;
            }
			if (rate >= rm.Rand(1, 100)) {
				tank.m_nBombKind = 1;
            }
			CopyTank(m_cptank, tank);
			// The aim is offset horizontally by a random amount. Its size is set by the AI level,
			// so a larger radius means a less accurate shot.
			m_nGapX = REAL(rm.Rand(-AI_HIT_RADIUS[tank.m_nAiLevel], AI_HIT_RADIUS[tank.m_nAiLevel]));
            m_nGapY = 0;
            for (i = 0; i < 4; i++) {
                // A box is only sought when it is live and the tank is not under EMP; every other
                // box counts as already scanned.
                if (m_itembox[i].m_nState >= 0 && tank.m_nEmp <= 0) {
					m_bAiScanBox[i] = false;
                } else {
                    m_bAiScanBox[i] = true;
                }
            }
			m_bAiUseItem = false;
			m_nAiMoveDir  = -1;
			m_nAiMoveCount = (int) AI_MOVE_MAX[tank.m_nAiLevel];
        }
		for (i = 0; i < 4; i++) {
            if (!m_bAiScanBox[i]) {
				m_nAiStatus = 3;
				return;
			}
        }
		if (!m_bAiUseItem) {
			m_nAiItem = -1;
			// Healing-type items are only used from turn four onward, and only when HP is at or
			// below half.
			if (m_nTurnCount >= 4 && tank.m_nHp <= tank.m_nMaxHp / 2) {
				for (i = 0; i < 4; i++) {
                    if (tank.m_nItem[i] == 18 || tank.m_nItem[i] == 6) {
                        m_nAiItem = i;
						break;
					} else if (tank.m_nItem[i] == 10) {
						m_nAiItem = i;
						break;
                    } else {
						continue;
                    }
				}
				if (m_nAiItem != -1) {
					m_nAiStatus = 5;
					m_bAiUseItem = true;
					return;
				}
			}
			if (m_nTurnCount >= 2 && rm.Rand(1, 10) <= 7) {
				for (i = 0; i < 4; i++) {
                    if (tank.m_nItem[i] == 1 || tank.m_nItem[i] == 2) {
                        m_nAiItem = i;
						break;
                    } else {
						continue;
                    }
				}
				if (m_nAiItem != -1) {
					m_nAiStatus  = 5;
					m_bAiUseItem = true;
					return;
				}
			}
            // Items 16 and 11 are only used when every other slot is empty; any other item cancels
            // the pick.
            for (i = 0; i < 4; i++) {
				if (tank.m_nItem[i] == 16 || tank.m_nItem[i] == 11) {
                    m_nAiItem = i;
                } else if (tank.m_nItem[i] != 0) {
                    m_nAiItem = -1;
                    break;
				} else {
                    continue;
                }
			}
			if (m_nAiItem != -1) {
				m_nAiStatus  = 5;
				m_bAiUseItem = true;
				return;
			}
        }
		if (tank.m_nFlameDamage > 0 && tank.m_nEmp <= 0) {
			int x = m_flame[tank.m_nFlameNo].m_nX;
            m_nCpMvDir = (tank.m_nX <= x) ? 1 : -1;
			m_nAiStatus = 4;
        } else {
            if (tank.m_nDamage > 0) {
				if (tank.m_nAiLevel <= 3) {
					rate = 50;
                }
				if (tank.m_nAiLevel > 3) {
					rate = 75;
                }
				if (tank.m_nAiLevel > 12) {
					// A rate of 200 is always at least Rand(1, 100), so at these levels the tank
					// always moves away.
					rate = 200;
                }
                if (rate >= rm.Rand(1, 100)) {
					// The tank moves away from the tank whose turn it is.
					m_nCpMvDir = (tank.m_nX <= m_tank[m_nMyTurn].m_nX) ? -1 : 1;
					m_nAiStatus = 2;
					return;
				}
			}
            InitFireSearch();
        }
    }
	
	void InitFireSearch() {
		if (m_bTutorial) {
			m_nAiStatus = 0;
        } else {
            AiFireSearch search = new AiFireSearch();
            m_nAiFireDir = 0;
            // The starting minimum is the largest unsigned 32-bit value, so any real distance
            // replaces it.
            m_nDistMin = 4294967295L;
			// The sweep starts at the angle limit for the current facing, so the search can step
			// through the whole range.
			m_cptank.m_nFireAngle = (m_cptank.m_nDir == 1) ? m_cptank.m_nMinFireAngle : m_cptank.m_nMaxFireAngle;
			SetFireAngle(m_cptank, 0);
			m_nAiStatus = 1;
			search.start();
		}
	}
	
	void FindTarget(Bomb bomb) {
		int n = 0;
		Bomb cpbomb = new Bomb();
		Tank ctank = null;
		long dist;
		int firepow = bomb.m_nPower;
		// Type 12 searches within half the usual radius.
		if (m_nBombType == 12) {
			dist = 92160L;
        } else {
            dist = 184320L;
        }
		for (int i = 0; i < m_nTankNum; i++) {
			Tank tank = m_tank[i];
            if (tank.m_nState == 0) {
                continue;
            }
            if (i != m_nTurn && bomb.m_nTeam != tank.m_nTeam) {
				int ox = GetTankCenterX(tank);
				int oy = GetTankCenterY(tank);
				// Squared or scaled distance to the target centre; only a tank closer than every
				// one checked so far is simulated.
				long dx = bomb.m_nX - ox;
				long dy = bomb.m_nY - oy;
				long len = GetDistance(dx, dy);
				if (len < dist) {
					dist = len;
					long len2 = dist;
					cpbomb.m_nAngle = bomb.m_nAngle;
					cpbomb.m_nCnt = bomb.m_nCnt;
					cpbomb.m_nFindX = bomb.m_nFindX;
					cpbomb.m_nFindY = bomb.m_nFindY;
					cpbomb.m_nNoWindCnt = bomb.m_nNoWindCnt;
					cpbomb.m_nPower = bomb.m_nPower;
					cpbomb.m_nPrevX = bomb.m_nPrevX;
					cpbomb.m_nPrevY = bomb.m_nPrevY;
					cpbomb.m_nRange = bomb.m_nRange;
                    cpbomb.m_nSpeedX = bomb.m_nSpeedX;
					cpbomb.m_nSpeedY = bomb.m_nSpeedY;
					cpbomb.m_nState = bomb.m_nState;
					cpbomb.m_nTeam = bomb.m_nTeam;
					cpbomb.m_nX = bomb.m_nX;
					cpbomb.m_nY = bomb.m_nY;
					long retNear_dist, retNear_x, retNear_y;
					// Fly a copy of the bomb and record how close its path passes to the target.
					while (true) {
						MoveBomb(cpbomb);
						int lx, ly, lex, ley;
						// The segment is ordered so that lx <= lex, which the clamping below
						// relies on.
						if (cpbomb.m_nPrevX <= cpbomb.m_nX) {
							lx = cpbomb.m_nPrevX;
							ly = cpbomb.m_nPrevY;
							lex = cpbomb.m_nX;
                            ley = cpbomb.m_nY;
                        } else {
							lx = cpbomb.m_nX;
							ly = cpbomb.m_nY;
							lex = cpbomb.m_nPrevX;
							ley = cpbomb.m_nPrevY;
						}
						long[] retNear = NearestPosLP(lx, ly, lex, ley, ox, oy);
                        retNear_dist = retNear[0];
						retNear_x    = retNear[1];
						retNear_y    = retNear[2];
						// The nearest point on the infinite line can fall outside the step's
						// segment, so it is clamped to whichever endpoint it passed.
						if (retNear_x < lx) {
							retNear_x = lx;
							retNear_y = ly;
							dx = retNear_x - ox;
							dy = retNear_y - oy;
                            retNear_dist = GetDistance(dx, dy);
						} else if (retNear_x > lex) {
							retNear_x = lex;
							retNear_y = ley;
							dx = retNear_x - ox;
							dy = retNear_y - oy;
							retNear_dist = GetDistance(dx, dy);
                        }
                        if (retNear_dist < len2) {
                            len2 = retNear_dist;
							len  = retNear_dist;
							// Power falls off linearly with the closest approach: at len 0 the
							// full power remains, at 92160 (half of 184320) half of it remains.
							firepow = (int) (bomb.m_nPower * (184320L - len) / 184320L);
							// Accuracy as a percent of the 184320 range; for example len 46080
							// gives 100 * 138240 / 184320 = 75.
							n  = (int) (100L * (184320L - len) / 184320L);
							if (n > m_nBombAccuracyMax) {
								m_nBombAccuracyMax = n;
                            }
                        }
						// The copied flight ends once the bomb leaves the map vertically; until
						// then each step starts from the previous position.
						if (COOR(cpbomb.m_nY) <= m_nMapHeight && COOR(cpbomb.m_nY) >= 0) {
							cpbomb.m_nPrevX = cpbomb.m_nX;
							cpbomb.m_nPrevY = cpbomb.m_nY;
                        } else {
                            break;
						}
					}
					// Steer the bomb straight toward the target.
					bomb.m_nFindX = ox;
					bomb.m_nFindY = oy;
					// t is the number of steps needed to cover the distance at 20480 per step,
					// plus one so that it is never zero.
					int t = (int) (dist / 20480L + 1L);
					bomb.m_nSpeedX = (int) (ox - bomb.m_nX) / t;
					// Screen y grows downward, so the vertical speed is taken as start minus
					// target.
					bomb.m_nSpeedY = (int) (bomb.m_nY - oy) / t;
                    ctank = m_tank[i];
				}
			}
		}
		// When no tank comes closer than the starting radius, the bomb keeps its original power.
		bomb.m_nPower = firepow;
		if (ctank != null) {
			ctank.m_nDetectedCount = 20;
        }
	}
	
	void DoAiPlay(Tank tank, Tank cptank) {
        if (tank.m_nHp <= 0) {
            return;
        }
		int i;
		switch (m_nAiStatus) {			
		case 6:
			if (m_boss.m_bMode) {
				if (m_nTurn > 0) {
					cptank.m_nX = tank.m_nX;
                }
            }
			if (tank.m_nX == cptank.m_nX) {
				m_nMoveDir = 0;
				tank.m_nState = 2;
				tank.m_nFrame = 0;
				tank.m_nMaxFrame = mSprite.GetMaxFrame(tank.m_nType, 0, 0);
				rm.StopSound();
				if (m_nAiMoveMode == 0) {
                    if (tank.m_nDir != cptank.m_nDir) {
						ChangeTankDir(tank);
                    }
					tank.m_nFireAngle = m_nFindAngle;
					tank.m_nFindPower = cptank.m_nFindPower;
					m_nAiStatus = 7;
                } else {
                    CopyTank(cptank, tank);
					InitAI(tank, true);
				}
            } else if (tank.m_nX < cptank.m_nX) {
				m_nMoveDir = 1;
            } else if (tank.m_nX > cptank.m_nX) {
				m_nMoveDir = -1;
            }
			// A tank that falls below the map is destroyed and play moves on.
			if (COOR(tank.m_nY) >= m_nMapHeight) {
				if (m_nGameMode == 3) {
                }
                tank.m_nHp = 0;
				tank.m_nState = 0;
				m_nPlayStatus = 5;
			}
            break;
		case 2:
            if (m_nAiMoveDir == -1) {
                m_nAiMoveDir = 0;
            }
			// A tank under EMP or ice cannot move, so it skips straight past both move directions.
			if (cptank.m_nEmp > 0 || cptank.m_nIce > 0) {
				m_nAiMoveCount = 0;
				m_nAiMoveDir = 1;
			}
			if (m_nAiMoveCount > 0) {
                if (cptank.m_nDir != m_nCpMvDir) {
                    ChangeTankDir(cptank);
                }
				for (i = 0; i < m_nAiMoveCount; i++) {
                    if (MoveTank(cptank, m_nCpMvDir, 0)) {
						cptank.m_nY = (int) cptank.m_nDestY;
						cptank.m_nAngle = (int) cptank.m_nDestAngle;
                        if (COOR(cptank.m_nY) <= m_nMapHeight && COOR(cptank.m_nX) >= 30
                            && COOR(cptank.m_nX) <= m_nMapWidth - 30) {
							continue;
                        }
						// This rounds the usable step count down to a multiple of four after
						// backing off one step. For example, failing at i = 9 gives (8 >> 2) << 2
						// = 8.
						m_nAiMoveCount = (i - 1 >> 2) << 2;
						CopyTank(cptank, tank);
						// The counter is set past the limit, so the search check below does not
						// fire for a move that was cut short.
						i = m_nAiMoveCount + 1;
						break;
					}
					// Only one step is taken per call; the count records how far this frame's walk
					// got.
					m_nAiMoveCount = i;
					break;
				}
                if (i > 0 && i == m_nAiMoveCount) {
                    InitFireSearch();
                }
			}		
			// Once the first direction is used up, the other direction is tried with a fresh
			// budget. After both have been tried, the tank fires from where it stands.
			if (m_nAiMoveCount <= 0) {
				m_nAiMoveDir++;
				if (m_nAiMoveDir == 1) {
					m_nCpMvDir = -m_nCpMvDir;
					m_nAiMoveCount = (int) AI_MOVE_MAX[tank.m_nAiLevel];
					CopyTank(cptank, tank);
                } else if (m_nAiMoveDir == 2) {
                    InitFireSearch();
                }
            }
			break;
		case 4:
            if (m_nAiMoveDir == -1) {
                m_nAiMoveDir = 0;
            }
            if (cptank.m_nDir != m_nCpMvDir) {
                ChangeTankDir(cptank);
            }
            // The copy keeps walking until it reaches ground clear of every flame. If the move
            // fails first, the other direction is tried.
            while (MoveTank(cptank, m_nCpMvDir, 0)) {
				cptank.m_nY = (int) cptank.m_nDestY;
				cptank.m_nAngle = (int) cptank.m_nDestAngle;
				boolean flag = false;
				for (i = 0; i < m_flame.length; i++) {
                    // A flame is treated as a 60 by 60 box centred on its position.
                    if (CollisionRP(m_flame[i].m_nX - 30, m_flame[i].m_nY - 30, 60, 60, COOR(cptank.m_nX), COOR(cptank.m_nY))) {
						flag = true;
                    } else if (COOR(cptank.m_nY) > m_nMapHeight) {
						flag = true;
                    }
                }
				if (!flag) {
					// Found a spot clear of the flames: walk there.
					m_nAiStatus = 6;
                    m_nAiMoveMode = 1;
                    return;
				}
			}
			m_nCpMvDir = -m_nCpMvDir;
			CopyTank(cptank, tank);
			// After both directions fail, planning starts again from scratch.
			if (++m_nAiMoveDir >= 2) {
				InitAI(tank, false);
				m_nAiMoveDir = -1;
			}
			break;
		case 3:
            if (m_boss.m_bMode && m_nTurn > 0) {
				m_nAiStatus = 1;
				break;
            }
            for (i = 0; i < 4; i++) {
                if (!m_bAiScanBox[i]) {
                    boolean flag = false;
					if (m_itembox[i].m_nState == 2) {
						m_nCpMvDir = (cptank.m_nX > m_itembox[i].m_nX) ? -1 : 1;
						if (cptank.m_nDir != m_nCpMvDir) {
                            ChangeTankDir(cptank);
						}
                        while (true) {
                            if (!MoveTank(cptank, m_nCpMvDir, 0)) {
                                break;
                            }
							cptank.m_nY = (int) cptank.m_nDestY;
							cptank.m_nAngle = (int) cptank.m_nDestAngle;
							// The tank and the item box are each tested as a 10240-square box,
							// anchored half a width left of and a full height above their
							// positions.
							if (CollisionRR(cptank.m_nX - 5120, cptank.m_nY - 10240,
								10240, 10240, m_itembox[i].m_nX - 5120,
								m_itembox[i].m_nY - 10240, 10240, 10240, 0, 0)) {
								m_nAiStatus  = 6;
								m_nAiMoveMode = 1;	
								m_bAiScanBox[i] = true;
								flag = true;
								break;
							}
                        }
						if (flag) {
                            break;
                        }
                    }
					// A box that cannot be reached is marked as scanned, so that InitAI moves on
					// to the next one.
					m_bAiScanBox[i] = true;
                    CopyTank(cptank, tank);
                    InitAI(tank, true);
					break;
				}
			}
            break;
		case 5:
			// The slot is read before it is cleared, so the item is consumed exactly once.
			m_nUseItem = m_tank[m_nTurn].m_nItem[m_nAiItem];
			UseItem(m_nUseItem);
			m_tank[m_nTurn].m_nItem[m_nAiItem] = 0;
			InitAI(m_tank[m_nTurn], true);
			break;
		case 7:
			tank.m_nAttackPower += 2;
			// Power rises by two each frame until it reaches the power found by the search; then
			// the shot is fired.
			if (tank.m_nAttackPower >= tank.m_nFindPower) {
                if (m_boss.m_bMode) {
					m_boss.m_nFireParts = m_nTurn;
                    if (((m_boss.m_nNum == 4) || (m_boss.m_nNum == 5)) && m_nTurn == 4 &&
                        m_tank[4].m_nState != 0) {
                        m_boss.m_nMaxFrame = mSprite.GetMaxFrame(m_boss.m_nNum + 142 - 4, 2, 0);
                    } else if (m_boss.m_nNum == 7) {
                        m_boss.m_nMaxFrame = 4;
                    } else {
						m_boss.m_nMaxFrame = mSprite.GetMaxFrame(m_boss.m_nNum + 133, m_boss.m_nFireParts, 0);
					}
					m_boss.m_nState = 6;
					m_boss.m_nFrame = 0;
					m_boss.m_nFrameTime = 100;
                }
                m_nFireStatus  = 2;
				m_nAiStatus = 0;
			}
            break;
		case 1:
		case 0:
		default:
			break;
		}
	}

	long[] FindPower(Tank tank, int gapX, int gapY) {
		long[] retVal = new long[2];
		long dist = 4294967295L;
		long dist2 = dist;
		int fitPower = -1;
        int power = 0;
		// Under EMP only powers from 46 up to 92 are tried.
		if (tank.m_nEmp > 0) {
			power = 46;
        } else {
            power = 2;
        }
        for (; power <= 92; power += 2) {
			int i = 0;
            while (i < m_nTankNum) {
                if (m_tank[i].m_nState != 0 && !(m_nTurn == i)
                        && m_tank[i].m_nTeam != m_tank[m_nTurn].m_nTeam) {
					Tank tgTank = m_tank[i];
					int ox = GetTankCenterX(tgTank);
					int oy = GetTankCenterY(tgTank);
					ox += gapX;
					oy += gapY;					
					dist2 = SetTrace(tank, power, ox, oy, tank.m_nWidth, tank.m_nHeight, dist2, true);
					if (dist2 < dist) {
						fitPower = power;
						dist = dist2;
					}					
					// Only the first live enemy is used as the target at each power.
					break;
                }
				i++;
			}
        }
		// A power is accepted only if the best shot lands within REAL(100) of the target.
		// Otherwise -10000 clears the shown trace.
		if (dist < REAL(100)) {
            if (isMyTurn()) {
				SetTrace(tank, fitPower, 0, 0, tank.m_nWidth, tank.m_nHeight, 0L, false);
            }
        } else {
            fitPower = -1;
            m_nTraceX[0] = -10000;
        }
        retVal[0] = fitPower;
        retVal[1] = dist;
        return retVal;
	}
	
	long SetTrace(Tank tank, int power, int ox, int oy, int w, int h, long dist, boolean bDist) {
		long ret = 0L;
		Bomb fBomb = new Bomb();
		int angle = tank.m_nAngle + tank.m_nFireAngle;
		fBomb.m_nState = 1;
		fBomb.m_nX = GetTankCenterX(tank);
		fBomb.m_nY = GetTankCenterY(tank);
		fBomb.m_nPrevX = fBomb.m_nX;
		fBomb.m_nPrevY = fBomb.m_nY;
		if (!bDist) {
			m_nTraceX[0] = fBomb.m_nX;
			m_nTraceY[0] = fBomb.m_nY;
        }
		fBomb.m_nSpeedX = power * GetCos(angle);
		fBomb.m_nSpeedY = power * GetSin(angle);
		// Wind has no effect for the first power/3 steps.
		fBomb.m_nNoWindCnt = power / 3;
		fBomb.m_nFindX = -10000;
        // There are at most 127 simulated steps, which matches the trace buffers indexed up to
        // 127.
        for (int i = 1; i < 128; i++) {
            MoveBomb(fBomb);
			if (!bDist) {
				m_nTraceX[i] = fBomb.m_nX;
				m_nTraceY[i] = fBomb.m_nY;
                } else {
				long[] retCol = CollisionTarget(fBomb, ox, oy, w, h, dist);
				ret = retCol[0];
				dist = retCol[1];
                if (ret != 0) {
                    break;
				}
			}
			// The flight stops once the bomb falls below the map or goes more than 50 past either
			// side edge.
			if (COOR(fBomb.m_nY) <= m_nMapHeight && COOR(fBomb.m_nX) <= m_nMapWidth + 50 && COOR(fBomb.m_nX) >= -50) {
				fBomb.m_nPrevX = fBomb.m_nX;
                fBomb.m_nPrevY = fBomb.m_nY;
            } else {
				// Mark the end of the trace.
				if (!bDist && i < 127) {
					m_nTraceX[i + 1] = -10000;
                }
				break;
            }
        }
        // Result 3 is a target hit after an earlier hit on this step; its power and aim are saved
        // as the virtual shot.
        if (ret == 3) {
			tank.m_nVirtualPower = power;
			tank.m_nVirtualAngle = tank.m_nFireAngle;
			tank.m_nVirtualDir = tank.m_nDir;
        }
        return dist;
    }

    // Returns {result, distance}: 0 nothing hit, 1 ground hit, 2 target hit.
    long[] CollisionTarget(Bomb bomb, int ox, int oy, int w, int h, long dist) {
            int ret = 0;
            long[] retVal = new long[2];
            Line line = new Line();
            MakeLine(line, COOR(bomb.m_nPrevX), COOR(bomb.m_nPrevY), COOR(bomb.m_nX), COOR(bomb.m_nY));
            line.m_nLx = line.m_nInitX;
			line.m_nLy = line.m_nInitY;
            while (line.m_nLx != line.m_nDestX || line.m_nLy != line.m_nDestY) {
                FindNextLinePos(line);
                // The target box is centred on (ox, oy) in map coordinates.
                if (CollisionRP(COOR(ox) - (int) w / 2, COOR(oy) - h / 2, w, h, line.m_nLx, line.m_nLy)) {
                    long[] retNear = NearestPosLP(bomb.m_nPrevX, bomb.m_nPrevY, bomb.m_nX, bomb.m_nY, ox, oy);
                    if (ret == 0) {
                        dist = retNear[0];
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                    break;
                }
                // The ground only counts when no target has been hit yet. The distance is measured
                // from the impact point to the target.
                if (ret == 0 && IsPacked(line.m_nLx, line.m_nLy)) {
                    long dx = REAL(line.m_nLx) - ox;
                    long dy = REAL(line.m_nLy) - oy;
                    dist = GetDistance(dx, dy);
                    ret = 1;
                    break;
                }
            }
            retVal[0] = ret;
            retVal[1] = dist;
            return retVal;
        }
}
