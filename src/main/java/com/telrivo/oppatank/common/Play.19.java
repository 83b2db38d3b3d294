package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import com.telrivo.oppatank.util.ResourceManager;

import java.util.concurrent.Semaphore;

public class Play {
	static final int[] Sin;
	static final int[] Tan;

	private boolean m_bAngerMode;
	private boolean m_bDontMove;
	private Bitmap m_bmpMap;
	private int m_nBombId;
	private int m_nGameMode;
	private int m_nHellmode;
	private int m_nMapHeight;
	private int m_nMapWidth;
	private int m_nPowerRate;
	private int m_nRangeRate;
	private int m_nTankNum;
	private int m_nTurn;
	private int m_nUseItem;
	private int m_nWind;
	private int m_nWindSpeed;
	private Tank[] m_tank;
	private ResourceManager rm;
	Semaphore mSemaphore;

	private long REAL(long a) { return a << 10; }  //*1024
	long GetDistance(long a, long b) {
		return (a == 0) ? Math.abs(b) : ((b == 0) ? Math.abs(a) : GetSqrt((long) a*a + (long)b*b));
	}
	// fixed-point square root by Newton iteration
	long GetSqrt(long a) {
		long x, g, n;

		if (a > 0) {
			x = 1;
			n = a << 10;
			g = a << 9;

			// Shifts n by two bits while x gains one, so x starts near the root's bit length and
			// the iteration needs only a few steps.
			while (n > 0) {
				n >>= 2;
				x <<= 1;
			}

			while (x != 0) {
				n = 1+x;
				n = (n >> 1)+Divide(g,x);

				// Stops once successive estimates differ by at most 1, because integer Newton
				// steps can swing between two neighbours forever.
				if (Math.abs(x-n) <= 1) break;

				x = n;
			}

			// Newton works on a<<10 (a*1024, with g half of it), so x is near sqrt(a)*32; adding
			// 16 and shifting by 5 divides by 32 with rounding back to sqrt(a).
			x = (x + 16) >> 5;
		} else {
			x = 0;
		}

		return x;
	}
	// approximate distance without a square root
	int GetDistance(int x1, int y1, int x2, int y2) {
		int   ang, w, h, mn;

		w = Math.abs(x2 - x1);
		h = Math.abs(y2 - y1);

		mn = (w > h)? h:w;
		// Octagonal estimate: max + min*(1 - 1/2 - 1/4 + 1/8) + ... equals w + h - 0.625*min; for
		// w=4, h=3 this gives 7-1-0+0 = 6 against a true 5.
		ang = w + h - (mn >> 1) - (mn >> 2) + (mn >> 3);

		return ang;
	}
	// rounded division
	long Divide(long nume,long den) {
		// A zero divisor yields Integer.MAX_VALUE instead of throwing.
		if (den == 0) return Integer.MAX_VALUE;
		// Computes (2*nume+den)/(2*den), i.e. nume/den rounded half up for positive values;
		// Divide(7,2) = 16/4 = 4.
		return ((nume<<1) + den)/(den<<1);
	}
	void SetWind() {
		m_nWind += m_nWindSpeed;
		// Wind stays within -4..4; on hitting a bound the speed is reversed so the wind turns
		// back.
		if (m_nWind > 4) {
			m_nWind = 4;
			m_nWindSpeed = -m_nWindSpeed;
		} else if (m_nWind < -4) {
			m_nWind = -4;
			m_nWindSpeed = -m_nWindSpeed;
		}
		if (m_nWindSpeed == 0)
			m_nWindSpeed = rm.Rand(-3, 3);
		else {
			int   tmp = rm.Rand(-1, 3);
			// A roll of -1 flips the direction of the wind change; otherwise the magnitude 0..3 is
			// rerolled keeping the current sign.
			if (tmp == -1) {
				if (m_nWindSpeed > 0)
					m_nWindSpeed = rm.Rand(-3, 0);
				else
					m_nWindSpeed = rm.Rand(0, 3);
			} else {
				if (m_nWindSpeed > 0)
					m_nWindSpeed = tmp;
				else
					m_nWindSpeed = -tmp;
			}
		}
	}
	int GetSpeed(Bomb b) {
		int   nTemp, tmpWind;

		tmpWind = Math.abs(m_nWind)>>1;
		nTemp = b.m_nSpeedX;
		// Wind applies only while the bomb is in free flight (m_nFindX at or below -10000) and not
		// in state 3; m_nNoWindCnt counts down the steps before full wind, scaling it up in 2048
		// steps per unit.
		if ((m_nWind!=0)&&(b.m_nState!=3)&&(b.m_nFindX<=-10000)) {
			if (b.m_nNoWindCnt < tmpWind) {
				if (b.m_nNoWindCnt > 0) {
					tmpWind = (tmpWind-b.m_nNoWindCnt)<<11;
					if (m_nWind < 0) tmpWind = -tmpWind;
				} else tmpWind = m_nWind<<11;
				nTemp += tmpWind;
			}
		}
		return nTemp;
	}
	int GetPower(Bomb b) {
		int   nTemp, nTmp1;

		nTemp = b.m_nPower;
		nTmp1 = 0;

		// Level bonus is 3 percent of the base power per level, before the rate bonuses below.
		nTemp += m_tank[m_nTurn].m_nLevel*nTemp*3/100;

		if (m_nHellmode == 1) {
			nTmp1 += (1)<<10;
		}

		if (m_bAngerMode)
			nTmp1 += (1)<<10;

		if ((m_nUseItem == 1)||(m_nUseItem == 22))
			nTmp1 += 819;
		if (m_nBombId == 5)
			nTmp1 += 1<<9;

		nTmp1 += m_nPowerRate;

		// nTmp1 is a rate in 1024ths (1024 = +100%, 819 about +80%, 512 = +50%); COOR scales the
		// product back down.
		if (nTmp1 != 0)
			nTemp += COOR(nTemp * nTmp1);

		return nTemp;
	}
	int GetRange(Bomb b) {
		int   nTemp, nTmp1;

		nTemp = b.m_nRange;
		nTmp1 = 0;

		if (m_nHellmode == 1) {
			nTmp1 += 424;
		}

		if (m_bAngerMode)
			nTmp1 += 424;

		nTmp1 += m_nRangeRate;

		if (nTmp1 != 0)
			nTemp += COOR(nTemp * nTmp1);

		return nTemp;
	}

	int SetFireAngle(Tank t, int a) {
		int   ret = 0,tmp,rt;

		if (t.m_nDir>0) t.m_nFireAngle += a;
		else t.m_nFireAngle -= a;

		rt = 1<<1;

		if (m_nUseItem == 5) rt=rt<<1;
		if (t.m_nEmp>0) rt=rt>>1;
		// rt doubles with item 5 (wider limits by half the range on each side) and halves under
		// EMP (limits narrowed by a quarter of the range).
		if (rt != (1<<1)) {
			if (rt> (1<<1)) tmp = (t.m_nMaxFireAngle-t.m_nMinFireAngle)>>1;
			else if (rt < (1<<1)) tmp = (t.m_nMinFireAngle-t.m_nMaxFireAngle)>>2;
			else tmp = 0;
			rt = t.m_nMinFireAngle-tmp;
			tmp = t.m_nMaxFireAngle+tmp;
		} else {
			tmp = t.m_nMaxFireAngle;
			rt = t.m_nMinFireAngle;
		}
		// Returns 1 when the angle was clamped to a limit, 0 otherwise.
		if (t.m_nFireAngle >= tmp) {
			t.m_nFireAngle = tmp;
			ret = 1;
		} else if (t.m_nFireAngle <= rt) {
			t.m_nFireAngle = rt;
			ret = 1;
		}

		return ret;
	}
	void ChangeTankDir(Tank t) {
		// Mirrors the tank: body angle turns by 180 and the fire limits swap and negate so they
		// remain min <= max.
		if (t.m_nAngle > 0) t.m_nAngle -= 180;
		else t.m_nAngle += 180;

		t.m_nDestAngle = t.m_nAngle;
		t.m_nFireAngle = -t.m_nFireAngle;

		int tmp = t.m_nMinFireAngle;
		t.m_nMinFireAngle = -t.m_nMaxFireAngle;
		t.m_nMaxFireAngle = -tmp;

		t.m_nDir = -t.m_nDir;
	}

	boolean MoveBugBomb(Bomb b, int nDir, int dest_x) {
		int tmpX, tmpY, moveH, moveW, angTmp, tmpMv, stepMv, clmang;
		boolean bMove;
		int[] searchRet ;

		moveW = 0;
		bMove = false;
		if (b.m_nState == 0) return bMove;
		if (nDir != 0) {
			tmpX = COOR(b.m_nX);
			tmpY = b.m_nY;
			angTmp = b.m_nDestAngle;
			stepMv = 5<<10;
			clmang = 80;
			while (stepMv > 0) {
				searchRet = SearchBottom(tmpX+nDir, COOR(tmpY), b.m_nDir, angTmp, 1);
				moveH = searchRet[0];
				angTmp  = searchRet[1];

				// Climbing stops on a slope steeper than 80 degrees; this check uses 100 as the
				// upper bound rather than 180 - clmang.
				if ((angTmp > clmang)&&(angTmp < 100)) break;
				// Each pixel costs 1024 movement units, plus the climb height when going up (moveH
				// negative).
				tmpMv = (moveH >= 0) ? (1)<<10 : ((1)<<10)-moveH;
				tmpX += nDir;
				tmpY += moveH;
				b.m_nDestAngle = angTmp;
				stepMv -= tmpMv;
				moveW ++;
			}

			if (tmpX == COOR(b.m_nX)) {
				bMove = false;
			} else {
				b.m_nX = REAL(tmpX);
				bMove = true;
			}
			b.m_nDestY = tmpY;
		} else {
			searchRet = SearchBottom(COOR(b.m_nX), COOR(b.m_nY), b.m_nDir, b.m_nDestAngle, 1);
			b.m_nDestY = b.m_nY + searchRet[0];
			b.m_nDestAngle = searchRet[1];
		}

		// A ground drop larger than 1780 per pixel moved is not snapped; the object starts falling
		// at speed 1780 instead.
		if (b.m_nDestY <= b.m_nY+moveW*1780) {
			b.m_nY = b.m_nDestY;
			b.m_nAngle = b.m_nDestAngle;
		} else b.m_nFallSpeed = 1780;
		return bMove;
	}
	boolean MoveTank(Tank t, int nDir, int dest_x) {
		int tmpX,tmpY,moveH,moveW,angTmp,tmpMv,stepMv,stepMvMax,clmang;
		boolean bMove;
		int[] searchRet ;

		moveW = 0;
		bMove = false;
		if ((t==null)||(t.m_nState==0)) return bMove;
		if (nDir != 0) {
			if (t.m_nIce > 0) return false;
			tmpX = COOR(t.m_nX);
			tmpY = t.m_nY;
			angTmp = t.m_nDestAngle;
			if (m_nUseItem != 19) {
				stepMv = 5<<10;
				stepMvMax = stepMv;
				clmang = 80;
			} else {
				stepMv = 3840;
				stepMvMax = stepMv;
				clmang = 85;
			}
			// In game mode 3 a tank moved outside its own turn is not limited by its m_nMove
			// budget.
			if ((m_nGameMode == 3)&&!isMyTurn())
				stepMv = 5<<10;
			else if (t.m_nMove < stepMv)
				stepMv = t.m_nMove;

			while (stepMv > 0) {
				searchRet = SearchBottom(tmpX+nDir, COOR(tmpY), t.m_nDir, angTmp, 0);
				moveH = searchRet[0];
				angTmp  = searchRet[1];

				if ((angTmp > clmang)&&(angTmp < 180 - clmang)) break;
				// Tanks are kept at least 30 pixels from either map edge.
				if (tmpX < 30) {
					tmpX = 30;
					break;
				} else if (tmpX > (m_nMapWidth-30)) {
					tmpX = m_nMapWidth-30;
					break;
				}
				tmpMv = (moveH >= 0) ? (1)<<10 : ((1)<<10)-moveH;
				if (m_nUseItem == 19) tmpMv = tmpMv>>1;
				// Stops before a step that would overdraw the remaining budget, so m_nMove never
				// pays for a partial pixel.
				if (stepMv < tmpMv) break;
				tmpX += nDir;
				tmpY += moveH;
				t.m_nDestAngle = angTmp;
				stepMv -= tmpMv;
				moveW ++;
				// A positive dest_x stops the walk once that column is reached.
				if ((dest_x>0)&&(tmpX == dest_x)) break;
			}

			if (tmpX == COOR(t.m_nX)) {
				bMove = false;
			} else {
				t.m_nX = REAL(tmpX);
				// Only the movement actually spent is charged, floored at zero.
				t.m_nMove -= stepMvMax - stepMv;
				if (t.m_nMove<0) t.m_nMove = 0;
				bMove = true;
			}
			t.m_nDestY = tmpY;
		} else {
			searchRet = SearchBottom(COOR(t.m_nX), COOR(t.m_nY), t.m_nDir, t.m_nDestAngle, 0);

			t.m_nDestY = t.m_nY + searchRet[0];
			t.m_nDestAngle = searchRet[1];
		}

		if (t.m_nDestY <= t.m_nY+moveW*1780) {
			t.m_nY = t.m_nDestY;
			t.m_nAngle = t.m_nDestAngle;
		} else t.m_nFallSpeed = 1780;

		if ((isMyTurn())&&(bMove)&&(m_bDontMove))
			m_bDontMove = false;

		return bMove;
	}
	// returns {height to the ground below, slope angle} around the given position
	int[] SearchBottom(int xPos,int yPos,int m_nDir,int m_nAngle,int type) {
		int SEARCH_BOTTOM_LEN = 68;
		int SEARCH_CENTER = 39;

		int i, j, ang, tmp;
		int[] yGrd ;
		int  dx, dy, y, rpoint, lpoint, nRet[];

		nRet = new int[2];
		if (type == 1) {
			SEARCH_BOTTOM_LEN = 44;
			SEARCH_CENTER = 22;
		}

		yGrd = new int[SEARCH_BOTTOM_LEN];
		i = xPos - SEARCH_CENTER;
		for (j = 0; j < SEARCH_BOTTOM_LEN; j++) {
			// Samples the ground height in fixed point (times 1024) across a window centred on
			// xPos: 68 wide for tanks, 44 for type 1.
			yGrd[j] = (int) REAL(GetPackedHeight(i+j, yPos));
		}

		y = yGrd[SEARCH_CENTER];
		rpoint = SEARCH_CENTER;
		lpoint = SEARCH_CENTER;
		dx = 0;
		for(i = SEARCH_CENTER-1; i>=0; i--) {
			for(j = SEARCH_CENTER+1; j<SEARCH_BOTTOM_LEN; j++) {
				dy = j-i;
				ang = Math.abs(yGrd[j] - yGrd[i]);

				// Accepts a support pair only if its slope is at most 1780 per pixel and its span
				// fits inside the window for that height difference.
				if ((dy*1780 >= ang) &&
					 (dy*dy <= (SEARCH_BOTTOM_LEN-COOR(ang))*(SEARCH_BOTTOM_LEN+COOR(ang)))) {
					// Height of the line through the two support points, interpolated at the
					// centre column.
					ang = ((SEARCH_CENTER-i)*yGrd[j] + (j-SEARCH_CENTER)*yGrd[i])/dy;
					// Keeps the highest resting line (smallest y), preferring the widest span on
					// ties.
					if ((ang < y)||((ang == y)&&(dy > dx))) {
						y = ang;
						lpoint = i;
						rpoint = j;
						dx = dy;
					}
				}
			}
		}

		// No support pair found: the angle is taken from the steepest neighbour relative to the
		// centre.
		if (lpoint == rpoint) {
			if (m_nDir > 0) ang = 0;
			else ang = -180;

			for (i = 0; i < SEARCH_BOTTOM_LEN; i++) {
				if ((y > yGrd[i])&&(i != SEARCH_CENTER)) {
					if (i < SEARCH_CENTER) tmp = yGrd[SEARCH_CENTER] - yGrd[i];
					else tmp = yGrd[i] - yGrd[SEARCH_CENTER];

					dx = Math.abs(SEARCH_CENTER - i);
					dy = Math.abs(yGrd[SEARCH_CENTER] - yGrd[i]);

					if (m_nDir > 0) {
						if (i > SEARCH_CENTER) {
							tmp = GetAngle(dx, dy);
							if (ang < tmp) ang = tmp;

						} else {
							tmp = GetAngle(dx, -dy);
							if (ang > tmp) ang = tmp;
						}
					} else {
						if (i < SEARCH_CENTER) {
							tmp = GetAngle(-dx, dy);
							tmp = Math.abs(ang) > tmp ?tmp: ang;
							ang = tmp;
						} else {
							tmp = GetAngle(-dx, -dy);
							if (ang < tmp) ang = tmp;
						}
					}
				}
			}

			if ((type == 1)&&(y < 0)) {
				for (i = 0; i < SEARCH_BOTTOM_LEN; i++) {
					y = (y < yGrd[i]) ?  yGrd[i]:y;
				}
			}
		} else {
			if (m_nDir > 0) ang = GetAngle(rpoint-lpoint, yGrd[lpoint]-yGrd[rpoint]);
			else ang = GetAngle(lpoint-rpoint, yGrd[rpoint]-yGrd[lpoint]);
		}

		nRet[0] = y;
		nRet[1] = ang;
		return nRet;
	}
	void SetTankStateAll() {
		for (int i = 0; i < m_nTankNum; i++)
		{
			MoveTank(m_tank[i], 0, 0);
		}
	}
	void MoveBomb(Bomb b) {
		b.m_nY -= b.m_nSpeedY;

		if (b.m_nFindX <= -10000) {
			b.m_nSpeedY -= 3000;
			b.m_nNoWindCnt--;
		}
		b.m_nX += GetSpeed(b);
	}
	void MoveBomb(Bomb b, long passed) {
		b.m_nY -= b.m_nSpeedY;
		if (b.m_nFindX <= -10000) {
			b.m_nSpeedY -= 3000;
			b.m_nNoWindCnt--;
		}

		b.m_nX += GetSpeed(b);
	}
	
	boolean CollisionRP(int sx,int sy,int sw,int sh,int px,int py) {
		return !(sx>px || sx+sw<=px || sy>py || sy+sh<=py) ? true : false;
	}
	boolean CollisionRR(int sx,int sy,int sw,int sh,int tx,int ty,int tw,int th,int clip_x,int clip_y) {
		return !(sx + sw - clip_x < tx || sx > tx +tw - clip_x || sy + sh -clip_y < ty || sy > ty +th - clip_y) ? true : false;
	}
	// returns {distance, x, y} of the point on the line nearest to (x, y)
	long[] NearestPosLP(int x1, int y1, int x2, int y2, int x, int y) {
		int dx = x2-x1;
		int dy = y2-y1;
		long x3,y3;

		long[] ret=new long[3];

		if (dx!=0 && dy!=0)
		{
			long direct = REAL(dy)/dx;
			long inv = REAL(dx)/dy;
			x3=Divide(x1*direct-REAL((long)y1)+x*inv+REAL((long)y), direct+inv);
			y3=Divide(y1*inv-REAL((long)x1)+REAL((long)x)+y*direct, direct+inv);
		}
		else if(dx==0)
		{
			x3=x1; y3=y; 
		} else
		{
			x3=x; y3=y1;
		}
		
		ret[0]=GetDistance(x3-x, y3-y);
		ret[1]=x3;
		ret[2]=y3;
		
		return ret;
	}
	void MakeLine(Line l,int x1,int y1,int x2,int y2) {
		l.m_nInitX = x1;
		l.m_nInitY = y1;
		l.m_nDestX = x2;
		l.m_nDestY = y2;
		l.m_nDx = Math.abs(x2-x1);
		l.m_nDy = Math.abs(y2-y1);
		if (l.m_nDy <= l.m_nDx) {
			l.m_nD1 = l.m_nDy<<1;
			l.m_nD2 = l.m_nDy-l.m_nDx<<1;
			l.m_nP = l.m_nD1-l.m_nDx;
		} else {
			l.m_nD1 = l.m_nDx<<1;
			l.m_nD2 = l.m_nDx-l.m_nDy<<1;
			l.m_nP = l.m_nD1-l.m_nDy;
		}
	}
	void FindNextLinePos(Line l) {
		if (l.m_nDx >= l.m_nDy) {
			if (l.m_nP < 0) {
				l.m_nP += l.m_nD1;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
			} else {
				l.m_nP += l.m_nD2;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
			}
		} else {
			if (l.m_nP < 0) {
				l.m_nP += l.m_nD1;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
			} else {
				l.m_nP += l.m_nD2;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
			}
		}
	}
	// vertical distance from (x0, y0) to the ground: positive below, negative when inside the ground
	int GetPackedHeight(int x0,int y0) {
		int retY;
		retY=0;
		if (x0 < 0 || x0 >= m_nMapWidth || y0 < 0 || y0 >= m_nMapHeight)
			return 1024;
		if (y0 < 0) {
			retY = -y0;
			y0 = 0;
		}
		try {
			mSemaphore.acquire();
			int color=m_bmpMap.getPixel(x0, y0);
			// Color 0 is empty: scan down counting free pixels. Otherwise scan up and return a
			// negative depth inside the ground.
			if (color==0)   {
				do {
					y0++;
					// Reaching the bottom without ground also gives 1024, with the semaphore
					// released before returning.
					if (y0 >= m_nMapHeight) {
						mSemaphore.release();
						return 1024;
					}
					retY++;
				} while (m_bmpMap.getPixel(x0, y0) == 0);
			} else {
				y0--;
				if (y0<0) {
					mSemaphore.release();
					return 0;
				}
				for (color=m_bmpMap.getPixel(x0, y0); y0 > 0 && color != 0; color=m_bmpMap.getPixel(x0, y0))   {
					y0--;
					retY--;
				}
			}
			mSemaphore.release();
		} catch (Exception e) {
		}
		return retY;
	}
	boolean IsPacked(int x, int y) {
		int color=0;
		if (m_bmpMap==null || x<0 || m_bmpMap==null || x>=m_nMapWidth || y<0 || m_bmpMap==null || y>=m_nMapHeight) return false ;
		try {
			mSemaphore.acquire();
			if (m_bmpMap!=null) color=m_bmpMap.getPixel(x, y);
			mSemaphore.release();
		} catch (Exception e) {
		}
		// Any non-zero pixel counts as ground; failures while reading leave color 0, i.e. empty.
		if (color==0) return false ;
		return true ;
	}
	int GetTankCenterX(Tank t) {
		int ang = 0;
		if (t.m_nDir > 0) ang = t.m_nAngle+90;
		else ang = t.m_nAngle-90;
		return t.m_nX + t.m_nHeight/2 * GetCos(ang);
	}
	int GetTankCenterY(Tank t) {
		int ang = 0;
		if (t.m_nDir > 0) ang = t.m_nAngle+90;
		else ang = t.m_nAngle-90;
		int tmp = t.m_nY - t.m_nHeight/2 * GetSin(ang);
		// Uses a fixed offset of 29 rather than the height-based tmp above.
		return t.m_nY - GetSin(ang)*29;
	}
	int GetSin(int ang) {
		// Normalises the angle into 0..359 and folds it onto the 0..90 table by quadrant symmetry.
		if (Math.abs(ang)>=360) ang = ang%360;
		if (ang<0) ang = ang+360;
		return (ang<90)?Sin[ang]:(ang<180)?Sin[180-ang]:(ang<270)?-Sin[ang-180]:-Sin[360-ang];
	}
	int GetCos(int ang) {
		return GetSin(ang+90);
	}
	int GetTan(int ang) {
		if (Math.abs(ang)>=180) ang=ang%180;
		if (ang<0) ang+=180;
		return ang<=90 ? Tan[ang] : -Tan[180-ang];
	}
	int GetAtans(int x) {
		int i;
		// Returns the table index whose tangent interval contains x, or 90 when x is beyond the
		// table.
		for (i=0;i<89;i++) if (x>=Tan[i] && x<Tan[i+1]) return i;
		return 90;
	}
	// binary search of the angle whose tangent matches dy/dx
	int GetAngle(int dx, int dy) {
		int m, fin, init;
		float tmp;
		m = 0;
		init = 0;
		fin = 90;
		if (dx != 0) {
			// dy/dx is integer division, so the tangent is truncated before the search.
			tmp = Math.abs(dy/dx);
			while(m < 90) {
				m = init+fin >> 1;
				if ((tmp >= Tan[m])&&(tmp < Tan[m+1]))
					break;
				if (tmp < Tan[m]) fin = m;
				else if (tmp >= Tan[m+1]) init = m;
			}
			// Maps the first-quadrant angle into the right quadrant: negative dx mirrors to 180 -
			// m, negative dy negates it.
			if (dx < 0) m = 180-m;
			if (dy < 0) m = -m;
		} else {
			if (dy>0) m=90;
			else if(dy<0) m=-90;
			else m=0;
		}

		return m;
	}
}
