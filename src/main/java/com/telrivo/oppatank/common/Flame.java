/*
 * Public position, turn, state and frame fields for one flame, with no methods.
 */
package com.telrivo.oppatank.common;

public class Flame
{
	public int m_nX;
	public int m_nY;
	public int m_nTurn;
	public int m_nFrame;
	public int m_nState;
	public int m_nFrameTime;
	public int m_nMaxFrame;
}
