/*
 * The constructor reassigns a subset of the fields to the same values their initializers already
 * give. A new instance therefore holds zeros and null strings, except m_nOperator, which is -1.
 * There are no methods, so callers read and write the public fields directly.
 */
package com.telrivo.oppatank.common;

/**
 * Plain holder of one player's fields. The constructor is package-private, so instances are
 * created only inside com.telrivo.oppatank.common.
 */
public class UserInfo {

	public int m_nState = 0;
	/**
	 * This field has no initializer and takes Java's default of 0.
	 */
	public int m_nTankNo;
	public int m_nRealTankNo = 0;
	public int m_nPetNo = 0;
	public int m_nSubTank = 0;
	public int m_nSubTankX = 0;
	public int m_nSubTankLv = 0;
	
	public int m_nUserId = 0;
	public String m_sAlias = null;
	public int m_nWin = 0;
	public int m_nLose = 0;
	public int m_nDisconnect = 0;
	public int m_nScore = 0;
	public int m_nOrder = 0;
	public int m_nTotal = 0;
	public int m_nRoomType = 0;
	public int m_nGrade = 0;
	public int m_nUserGrade = 0;			// 유저 등급
	public int m_nHoching = 0;
	
	public String m_sModelname = null;		// 모델네임
	public String m_sPhone = null;
	/**
	 * -1 is the only non-zero default among the fields.
	 */
	public int	m_nOperator =-1;
	
	public int m_nX = 0;
	
	public int m_nGift = 0;
	public int m_nPlus = 0;
	public int m_nAp = 0;
	public int m_nBlock = 0;
	public int m_nPingTime = 0;
	public int m_nHitRatio = 0;
	
	public String m_sGuild = null;
	
	public String m_sEndday = null;
	
	public int m_nCostume = 0;

	public int m_nBossCardTurn = 0;

	UserInfo() {
		m_nState = 0;
		m_nUserId = 0;
		m_nWin = 0;
		m_nLose = 0;
		m_nDisconnect = 0;
		m_nScore = 0;
		m_nOrder = 0;
		m_nTotal = 0;		
		m_nGrade = 0;		
		m_nUserGrade = 0;
		m_nHoching = 0;
		m_nOperator =-1;
		
		m_sAlias = null;
		m_nCostume = 0;
	}
}
