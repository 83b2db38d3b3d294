/*
 * Public mutable record for one tank, covering position, size, frame counters, aim, health, items,
 * pet, status counters and AI fields. The constructor is its only code, and every field stays open
 * for direct reads and writes.
 */
package com.telrivo.oppatank.common;

public class Tank
{
	public int	m_nState;
	public int	m_nShock;
	public int	m_nPrevState;
	public int  m_nWidth;
	public int  m_nHeight;
	
	public int	m_nTeam;
	public int  m_nType;
	public int	m_nX;
	public int	m_nY;
	public int	m_nFrame;
	public int	m_nMaxFrame;
	public int	m_nFrameTime;
	
	public int	m_nTurn;
	public int	m_nAngle;
	public int	m_nDir;
	public int	m_nBombKind;
	public int	m_nLevel;
	public int	m_nMaxHp;
	public int	m_nHp;
	public int	m_nDamage;
	
	public String	m_sName;
	public int	m_nAttackPower;
	
	public int	m_nWord;

	public int	m_nWordCount;
	public int	m_nWordCountMax;
	public int	m_nWordType;
	public int	m_nWordFrameTime;
	public int	m_nOperator;
	public int	m_nVirtualAngle;
	public int	m_nVirtualPower;
	public int	m_nVirtualDir;
	public int	m_nFireAngle;
	public int	m_nMinFireAngle;
	public int	m_nMaxFireAngle;
	public int	m_nDestAngle;
	public int	m_nDestY;
	public int	m_nPetX;
	public int	m_nPetY;
	public int	m_nPetDestX;
	public int	m_nFallSpeed;
	public int	m_nPetNo;
	public int	m_nPetState;
	public int	m_nPetFrame;
	public int	m_nPetMaxFrame;
	public int	m_nPetFrameTime;
	public int[] m_nPetSnd;
			
	public int		m_nAiLevel;
	public int		m_nHide;
	public boolean	m_bAbsShield;
	public boolean	m_bTeamPower;
	public boolean	m_bUseBossCard;
	public int		m_nBossCard;
	public int		m_nShield;
	public int		m_nMove;
	public int		m_nDetectedCount;
		
	public int		m_nTurnCount;
	public int		m_nFlameNo;
	public int		m_nMegaFrame;
	public int		m_nMegaFrameTime;
	public int		m_nMegaSnd;
	public int		m_nMegaFireSnd;
	public int		m_nAnger;
	public int		m_nWaitCount;
	
	public int[]	m_nItem;
	public int		m_nCount;
	public int		m_nPoisonCount;
	public int		m_nPoisonDamage;
	public int		m_nPoisonFrame;
	public int		m_nPoisonFrameTime;

	public int		m_nIce;
	public int		m_nEmp;
	public int		m_nEmpFrame;
	public int		m_nEmpFrameTime;
	public int		m_nFlameDamage;
	public boolean	m_bUseShield;
	public int		m_nShieldFrame;
	public int		m_nShieldFrameTime;
	public int		m_nShieldCount;
	public int		m_nLastPower;
	public int		m_nFindPower;
	
	Tank()
	{
		// Eight item slots and five pet sound slots, every one starting at 0.
		m_nItem = new int[8];
		m_nPetSnd = new int[5];
		
		// The only scalar field the constructor starts at something other than Java's default, -1
		// instead of 0.
		m_nOperator = -1;
		
	}
}
