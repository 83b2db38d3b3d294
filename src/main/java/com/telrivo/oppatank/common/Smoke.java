/*
 * Public state, position and frame fields for one smoke puff, with no methods.
 */
package com.telrivo.oppatank.common;

public class Smoke
{
	public int	m_nState;
	public int	m_nX;
	public int	m_nY;
	public int	m_nFrame;
}
