/*
 * Plain mutable record for one projectile: position, previous position, speed, angle, frame
 * counters, team and trail smoke, all public fields. The constructor is its only code.
 */
package com.telrivo.oppatank.common;

public class Bomb
{
	public int	m_nState;
	public int	m_nBombKind;
	public int  m_nPower;
	public int	m_nX;
	public int	m_nY;
	public int	m_nPrevX;
	public int	m_nPrevY;
	public int	m_nDestY;
	public int	m_nAngle;
	public int	m_nSpeedX;
	public int	m_nSpeedY;
	public int	m_nMaxFrame;
	public int	m_nFrame;
	public int	m_nFrameTime;
	public int	m_nRange;
	public int	m_nTeam;

	public Smoke[]	m_Smoke;
	public int		m_nSmkRotate;
	public boolean	m_bCopy;
	public int		m_nCopyAngle;
	public int	m_nExplodeTime;
	public int	m_nFallSpeed;
	public int	m_nFrameAngle;
	public int	m_nZoom;
	public int  m_nCnt;
	public int	m_nFindX;
	public int	m_nFindY;
	public int	m_nNoWindCnt;
	public boolean	m_bFire;
	public int	m_nDestAngle;
	public int	m_nDir;
	
	Bomb()
	{
		// Twenty smoke slots, each filled with its own Smoke, so indexes 0 to 19 never start null.
		m_Smoke = new Smoke[20];
		
		for (int i=0; i<m_Smoke.length; i++)
			m_Smoke[i] = new Smoke();
	}
}
