/*
 * Public event number, start, count and two parameters for one story event, with no methods.
 */
package com.telrivo.oppatank.common;

public class StoryEvent
{
	public int	m_nEventno;
	public int	m_nStart;
	public int	m_nCount;
	public int	m_nParam1;
	public int	m_nParam2;
}
