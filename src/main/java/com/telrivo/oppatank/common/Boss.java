/*
 * Package-private fields for one boss, with frame counters for the boss and its pet; it has no
 * methods.
 */
package com.telrivo.oppatank.common;

public class Boss
{
	int	m_nState;
	int	m_nX;
	int	m_nY;
	int	m_nFrame;
	int	m_nMaxFrame;
	int	m_nFireParts;
	int	m_nFrameTime;

	boolean	m_bMode;
	boolean	m_bFinal;		// 최후의 보스
	int	m_nPetFrame;
	int	m_nPetFrameTime;
	int	m_nFrameTarget;
	int	m_nFrameTargetTime;
	int	m_nNum;
}
