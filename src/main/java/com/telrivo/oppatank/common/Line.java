/*
 * Holds a line's start and destination coordinates plus further integer values, all
 * package-private, with no methods.
 */
package com.telrivo.oppatank.common;

public class Line
{
	int	m_nInitX;
	int	m_nInitY;
	int	m_nDestY;
	int m_nDestX;	
	int	m_nDx;
	int	m_nDy;
	int	m_nD1;
	int	m_nD2;
	int	m_nP;
	int m_nLx;
	int m_nLy;
}
