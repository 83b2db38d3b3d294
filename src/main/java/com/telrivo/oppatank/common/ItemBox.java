/*
 * Package-private state, item, position, turn and count fields for one item box.
 */
package com.telrivo.oppatank.common;

public class ItemBox
{
	int	m_nState;
	int	m_nItem;
	int	m_nX;
	int	m_nY;	
	int m_nTurn;
	int m_nCnt;		
}
