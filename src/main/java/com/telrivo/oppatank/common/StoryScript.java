/*
 * Public who, action and two parameter fields for one script step, with no methods.
 */
package com.telrivo.oppatank.common;

public class StoryScript
{
	public int	m_nWho;
	public int	m_nAction;
	public int	m_nParam1;
	public int	m_nParam2;
}
