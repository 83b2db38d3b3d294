/*
 * Public fields for one mine: state, position, frame counters, team, turn, target and zoom, with
 * no methods.
 */
package com.telrivo.oppatank.common;

public class Mine
{
	public int	m_nState;
	public int	m_nX;
	public int	m_nY;
	public int	m_nFrame;
	public int	m_nMaxFrame;
	public int	m_nFrameTime;
	public int	m_nTeam;
	public int	m_nTurn;
	public int	m_nReadyTime;
	public int	m_nTargetX;
	public int	m_nTargetY;
	
	public boolean	m_bAllView;
	public int	m_nZoom;
	
	public int	m_nTargetTank;
	public boolean	m_bExplode;
}
