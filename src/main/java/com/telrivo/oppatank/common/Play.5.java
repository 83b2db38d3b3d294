package com.telrivo.oppatank.common;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {
	private int		m_nPlayStatus;
	private int 	m_nMapno;
	private int		m_nGameMode;
	private int		m_nW, m_nH;
	private int		m_nWind;
	private int		m_nStory;		// 스토리 모드 번호
	// 애니 관련
	private boolean m_bStateMoving = false;
	private int		m_nWinStep;
	private boolean m_bIsLvup = false, m_bLvupAni = false;

	private int		m_nResult;
	private boolean	m_bIsStoryClear = false, m_bStoryClear = false;

	private boolean	m_bLoadNext;
	private boolean	m_bBoast = false;
	private VelocityTracker	mVelocity = null;
	private int m_nTutorial_y_tmp=0 ,		// 세로 터치 속도
	m_nTutorial_y=0;		// 누적 세로 이동량
		
	// 사용 객체들
	private GotView			view;
	private ResourceManager	rm;

	private SaveData		save;
	private Boss 			m_boss;
	private SzSprite		mSprite;	// 탱크 이미지
	private PortrissKUtil	util;
	private Tank[]			m_tank;
	
	private int		m_nDialogDelay;		//터치 딜레이
	private int		m_nTouchX, m_nTouchY, m_nTouchStartX, m_nTouchStartY;		// 터치 포인터
	private int		m_nTouchAction;
	
	private int		m_nScrollDir;		// 스크롤 방향
	private int		m_nMoveDir;			// 움직임 방향
	private int		m_nFireAngleDir;	// 발사각 조정 방향
	
	private int		m_nStartAngle;		// 클릭시 각도
	private int		m_nTurn, m_nMyTurn;	// 현재 턴
	private int		m_nPetSkill;
	
	public boolean	m_bPause;			// 일시 정지 플래그
	private	boolean	m_bDoEvent, m_bEndEvent;	// 이벤트 플래그
	private int		m_nFireStatus;		// 발사상태 0:발사가능 , 1:게이지 충전중, 2:탄 날라감
	private boolean	m_bFireSend;
	private int 	m_nItemStart;			// 아이템 리스트 시작점
	private int 	m_nUseItem;
	private int		m_nLockOn;
	
	private int 	m_nBombChange;		// 폭탄 변경 알림창 시작점
	private int 	m_nBossCardAni;		// 보스카드 이미지 딜레이 
	private boolean	m_bDrawResult;		// 결과창 그림 출력 유무
	private boolean	m_bSendResult;
	private boolean	m_bBossReward, m_bBossCardGet;
	private int		m_nTutorial;		//  0: 치유 아이템 금지, 1:정상
	private int		m_nTutorialDelay;
	private boolean	m_bTutorial ,m_bFirstTurn;


	/* 터치 이벤트 */
	public void onTouchEvent(MotionEvent event) 
    {    	
		// 기종마다 좌표가 다름
		m_nTouchX = (int) (event.getX() * 800 / view.m_nRealW);
		m_nTouchY = (int) (event.getY() * 480 / view.m_nRealH);

		m_nTouchAction = event.getAction();
		
		if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
		// Every event is fed to the tracker before any early return, so the velocity read during
		// ACTION_MOVE still includes events that arrived while input was blocked.
		mVelocity.addMovement(event);
		
		// While a state change or restart is in flight, all further touch handling is skipped so a
		// second tap cannot start another transition.
		if(m_bStateMoving) return; // Animation 진행 중 터치 안받음

        switch (m_nTouchAction) 
        {
        case MotionEvent.ACTION_DOWN:        
        	m_nTouchStartX = m_nTouchX;
        	m_nTouchStartY = m_nTouchY;
        	
			if(m_bLoadNext || m_bPause )return;

			if(m_nPlayStatus ==52){
				if (m_nTutorialDelay<=50){ 
					// The barrel is centered between the tank's limits before the drag starts,
					// e.g. limits 10 and 70 give 40, so the angle drag measures from a known
					// midpoint.
					m_tank[0].m_nFireAngle = (m_tank[0].m_nMinFireAngle + m_tank[0].m_nMaxFireAngle) / 2;
					m_nPlayStatus = 53;
					m_nStartAngle 	= m_tank[0].m_nFireAngle;
					ChangeFireAngle();		
				}
			} else if(m_nPlayStatus ==56 && rm.PointInRect(214, 312, 100, 90, m_nTouchX, m_nTouchY)){
				m_nPlayStatus = 55;
				m_nTutorial = 0 ; // 폭탄 선택!
				m_tank[m_nTurn].m_nAttackPower=0;
				m_nFireStatus=1;
				// 연사 사운드
				rm.PlaySound("power_gauge", save.m_nEffVol, 1);
			}
			else if(m_nPlayStatus ==10 || m_nPlayStatus ==1 || m_nPlayStatus ==6) 
			{ 
				// 아무것도 안눌림
			}
			else if(m_nPlayStatus ==8){ 
				if (view.TouchInRect	(286, 323, 229, 98, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
			}
			else if(m_nPlayStatus ==7){ // 클릭시 소리
				if(m_bIsLvup){
					if(rm.PointInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
				} else {
					if(rm.PointInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
					else if(rm.PointInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
					else if(rm.PointInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
				}
			}	
			else if(m_nPlayStatus ==9){ // 클릭시 소리
				if(m_bBoast ){ // 축하방송..
					view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
				}
				if(rm.PointInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
				else if(rm.PointInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
				else if(rm.PointInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
			}
			else
			{			
				int w = 100, h = 50;
				
				if(rm.PointInRect((m_nW - w) / 2, 0, w, h, m_nTouchX, m_nTouchY)){
					m_nScrollDir = 1; // 위
				}else if(rm.PointInRect((m_nW - w) / 2, m_nH - h, w, h, m_nTouchX, m_nTouchY)){
					m_nScrollDir = 2; // 아래
				}else if(rm.PointInRect(0, (m_nH - w) / 2, h, w, m_nTouchX, m_nTouchY)){
					m_nScrollDir = 4; // 좌
				}else if(rm.PointInRect(m_nW - h, (m_nH - w) / 2, h, w, m_nTouchX, m_nTouchY)){
					m_nScrollDir = 8; // 우
				}
										
				// Movement, firing and aiming are only accepted when no scroll edge was hit, the
				// state allows input, nothing is in flight, it is this player's turn and the tank
				// is alive.
				if (m_nScrollDir == 0
				&& (m_nPlayStatus == 2 || m_nPlayStatus == 53|| m_nPlayStatus == 55|| m_nPlayStatus == 60)
				&& m_nFireStatus == 0 && isMyTurn() && m_tank[m_nTurn].m_nHp > 0 ) 
				{
					m_nMoveDir 		= 0; // 좌우 이동할 때만
					m_nScrollDir 	= 0;// Scroll	(게이지 올리고 내릴 때만)
					m_nFireAngleDir = 0;
					
					// A tank that is still falling takes no input until it lands.
					if(m_tank[m_nTurn].m_nFallSpeed != 0) return;
					// 발사 게이지 
					
					if(rm.PointInRect(233, 320, 70, 75, m_nTouchX, m_nTouchY) 
					&& util.isTouchable())
					{ // 발사
						if(m_tank[m_nTurn].m_nEmp > 0)
						{
							// With EMP active the gauge starts at 46 instead of 0, so the shot
							// always has at least that much power.
							m_tank[m_nTurn].m_nAttackPower = 46;
						}
						else
						{
							m_tank[m_nTurn].m_nAttackPower = 0;
						}
						
						m_nFireStatus = 1;
						rm.PlaySound("power_gauge", save.m_nEffVol, 1);
					}
					else if((rm.PointInRect(128, 295, 78, 90, m_nTouchX, m_nTouchY)
						 || rm.PointInRect(170, 385, 36, 25, m_nTouchX, m_nTouchY))
						 && util.isTouchable())
					{ // 좌로 이동
						m_nMoveDir 	= -1;
						if(m_nGameMode ==3){
							// In this game mode a move also marks that a fire message must be
							// sent, so the position change reaches the other side.
							m_bFireSend 	= true;
						}
						// Only a tank in the idle state is switched to the moving animation; one
						// already moving keeps its current frame.
						if(m_tank[m_nTurn].m_nState == 3){ // 대기 모션
							m_tank[m_nTurn].m_nState 		= 2;
							m_tank[m_nTurn].m_nFrame 		= 0;
							m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
							m_tank[m_nTurn].m_nFrameTime	= 150;
						}
					}
					else if(rm.PointInRect(595, 295, 78, 115, m_nTouchX, m_nTouchY)
						 && util.isTouchable())
					{ // 우로 이동
						m_nMoveDir 	= 1;
						if(m_nGameMode ==3){
							m_bFireSend 	= true;
						}

						if(m_tank[m_nTurn].m_nState == 3){ // 대기 모션
							m_tank[m_nTurn].m_nState 		= 2;
							m_tank[m_nTurn].m_nFrame 		= 0;
							m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
							m_tank[m_nTurn].m_nFrameTime	= 150;
						}
					}
					else if (m_nTouchY < m_nH - 80){ // 포신 방향
						m_nStartAngle 	= m_tank[m_nTurn].m_nFireAngle;				
						ChangeFireAngle();		
					}
				}
			}	// 이동 불가			
			break;
        case MotionEvent.ACTION_MOVE:
        {
			if(m_bBoast){
				view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
			}
			else if (!m_bPause && m_nPlayStatus != 7 && m_nPlayStatus != 1 && m_nPlayStatus != 6) // 게임 중
			{	
				if (isMyTurn()
				&& m_nFireStatus == 0
				&& m_nFireAngleDir != 0) // 좌표 이동
				{					
					if(view.isTutorial())
					{

						// Velocity is computed over 60 ms units; its absolute value is summed so
						// up and down drags both count toward the threshold checked on release.
						mVelocity.computeCurrentVelocity(60);
						
						m_nTutorial_y_tmp	= (int)mVelocity.getYVelocity();
						m_nTutorial_y		+= Math.abs(m_nTutorial_y_tmp);
					}

					ChangeFireAngle(); 
				}					
			}
        }
        	break;
        case MotionEvent.ACTION_UP:
        	m_nScrollDir = 0; // Scroll
        	
        	if(m_bPause) // 일시 정지일 경우
        	{
        		if(view.isHeartPlay() == false){
	        		// 게임 모드
	        		if(m_nGameMode <= 2)
	    			{
	    				if(view.TouchInRect(243, 152, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
	    					m_bPause = false;
	    				}
	    				else if(view.TouchInRect(243, 255, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
	    					setNextState("READYROOM");
	    					m_bPause		= false;
	    				}
	    				
	    			}
	    			else if(view.getGameMode() > 0){
	    				if(view.TouchInRect(243, 109, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
	    					m_bPause = false;
	    				}
	    				else if(view.TouchInRect(243, 206, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 시작
	    					if(save.getHeartNum() < 1){
	    						m_bStateMoving 	= false;
	    						view.setMsgPopup(54);	
	    					} else {	        					
		    					m_bStateMoving 	= true;
		    					view.RestartGame(m_nMapno);
	    					}
	    				}
	    				else if(view.TouchInRect(243, 303, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
	    					m_nResult = 0;

							m_bSendResult = true;
							view.SendMsg(110);
	    					m_nPlayStatus = 7;
	    					
	    					// gameover 연출 및 결과창 출력 
	    					view.initCeremony(0);
	    					setResultStart(0, 0, 0, 0, view.m_nMyExp, (byte)0, (byte)0, 0);
		    				m_bPause		= false;	    					
	    				}
	    				
	    			}
	    			else{ // EXT
		    			if(view.TouchInRect(243, 152, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
		    				m_bPause = false;
		    			}
		    			else if(view.TouchInRect(243, 255, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
		    								m_nResult = 0;	   

		    								m_bSendResult = true;
		    								view.SendMsg(110);
		    								view.initCeremony(0);							
		    								m_nPlayStatus = 7;
		    								
		    		    					setResultStart(0, 0, 0, 0, view.m_nMyExp, (byte)0, (byte)0, 0);
		    			    				m_bPause		= false;	    								
		    			}    				
	    			}
        		}
    		}
    		else if(m_nPlayStatus == 47 
    				|| m_nPlayStatus == 48
    				|| m_nPlayStatus == 49
    				|| m_nPlayStatus == 50
    				|| m_nPlayStatus == 51){
    			
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);
    			m_tank[0].m_nBombKind =0;
    			// States 47 to 51 each advance by one on release, so their numbers must stay
    			// consecutive and end just before 52.
    			m_nPlayStatus++;
    			m_nTutorialDelay = 1000;
    		}
    		else if(m_nPlayStatus == 53){
    			// The step only advances once the accumulated vertical drag reaches 10, so a plain
    			// tap does not complete it.
    			if (m_nTutorial_y>=10){
					m_nFireAngleDir = 0; 
					m_nPlayStatus   = 54;
    			}
    		}
    		else if(m_nPlayStatus == 54 || m_nPlayStatus ==59 ){
    			if(m_nTutorial == 0){
    				m_nPlayStatus = 56;
    			}
    			else{
    				m_nPlayStatus = 57;
    				// Puts exactly one item into the first slot and zeroes attack power so the
    				// following step can be performed with that item.
    				save.m_nSlot[0] =2;
    				save.m_nItemCount[0] = 1;
    				m_tank[0].m_nAttackPower = 0;
    			}
    			// The barrel is re-centered each time this step is left, whichever branch was
    			// taken.
    			m_tank[0].m_nFireAngle = (m_tank[0].m_nMinFireAngle + m_tank[0].m_nMaxFireAngle) / 2;
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);
    		}
    		else if(m_nPlayStatus ==55){
    			m_nPlayStatus = 2;
    			m_nFireStatus = 2;
				rm.StopSound(); // 연사 종료
    		}
    		else if(m_nPlayStatus ==60){ 			
    			if(m_nFireStatus == 1){
    				m_nPlayStatus = 2;
        			m_nFireStatus = 2;
    				rm.StopSound(); // 연사 종료
        		}
    			else
    			{
    				m_nFireAngleDir = 0;
    			}
    		}

			else if(m_nPlayStatus ==58){ 
				m_nPlayStatus = 57;
				// 치료 금지
				// 탱크 1개, 공격력 0
				save.m_nSlot[0] =2;
				save.m_nItemCount[0] = 1;
				m_tank[0].m_nAttackPower = 0;
				// The opponent is restored to full health so the practice shot cannot finish it.
				m_tank[1].m_nHp = m_tank[1].m_nMaxHp;
				rm.PlaySound("cursor02", save.m_nEffVol, 0);
			}
			else if(m_nPlayStatus ==57){ // 스킵에서 넘어오는 안내창
				int h = 64, 
					nX 	= m_nW - 264, 
					nY 	= m_nH - h; 
					// An empty first slot means there is nothing to use, so the touch is ignored.
					if(save.m_nSlot[0]<=0) return;					
					if(view.TouchInRect(nX, nY, 64, 64, m_nTouchX, m_nTouchY)){
						// Slot values are stored one above the item index, so 0 can mean empty;
						// the lookup takes the index and UseItem takes it plus one again.
						UseItem(view.getItemRealNum(save.m_nSlot[0] - 1) + 1);
						save.m_nSlot[0]	= 0;
						save.m_nItemCount[0] 	= 0;
						m_nPlayStatus = 60;
						m_nTutorial = 1;
					}
			}
			else if(m_nPlayStatus == 61)
			{ 
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);    			
				m_bTutorial = false;
    			view.setTutorialStart();
    			m_bStateMoving = true;    			
    			setNextState("RANKING"); 			
    		}
			else if(rm.PointInRect(1, 1, 55, 45, m_nTouchX, m_nTouchY) && m_nPlayStatus < 7){ // 멈춤 버튼
				m_bPause = true;
			}
        	else if(m_nPlayStatus == 10){ // 세레모니
        		if(view.TouchInRect(289, 371, 211, 86, m_nTouchX, m_nTouchY)){
        			view.IsCeremonyOver();
        		}
			}
    		else if(m_nPlayStatus == 1){ // 다이얼로그
    			// Dialog taps are ignored until the delay counts down, so one tap cannot skip
    			// several lines.
    			if(m_nDialogDelay > 0) return;
    			
    			rm.PlaySound("storytouch", save.m_nEffVol, 0);
    			
    			// The top-right strip ends the whole event; any other tap only advances it when it
    			// is not already advancing.
    			if(rm.PointInRect(667, 0, 133, 50, m_nTouchX, m_nTouchY)){
    				m_bEndEvent = true; m_bDoEvent = true;	    				
    			} 
    			else if(m_bDoEvent == false){
    				m_bDoEvent = true;	
    			}
    		} 
    		else if(m_nPlayStatus == 6){ // 이벤트 종료후 시작
    			// Centers the view 60 units above the current tank when play resumes after an
    			// event.
    			SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
    			
    			m_nPlayStatus = 2;
    			// 바로 이벤트 수행
    			if(view.getGameMode() == 3){
    				// Only stories below 40 run the event right away here.
    				if(m_nStory < 40){ // 스킵 가능한 시점
    					SetEvent(m_nStory, 0);
    				}
    			}
    			
				// 하이라이팅..
				if(m_nTurn == m_nMyTurn)// 처음만.
				{
					if(m_bFirstTurn)
					{
						// The lock-on highlight is shown only on this player's first turn; the
						// flag is cleared so it does not repeat.
						m_nLockOn = 2;
						m_bFirstTurn =false;
					}
				}
    		}
    		else if(m_nPlayStatus == 8){ // 보상 결과창
    			
    			if(view.RewardTouchable() 
    			&& view.TouchInRect	(286, 323, 229, 98, m_nTouchX, m_nTouchY)
    			&& view.RewardTouchable()){ // 보상 종료
    				
    				m_bBossReward = false; // 보상창만 초기화
    				// Leaving the reward screen goes to the boss card screen only when a card was
    				// earned, otherwise straight to the result screen.
    				if(IsBosscardGet()){  // 보스카드 획득		
       					initBossCard();
    					m_nPlayStatus	= 11;
    					m_bBossCardGet = true;
    				}				
    				else{
    					m_nPlayStatus	= 7;
    				}
    			}
    		}
    		else if(m_nPlayStatus == 11){ // 보스카드 보상창
				// The boss card screen ignores taps until its animation passes frame 4.
				if(m_nBossCardAni > 4 && view.TouchInRect(289, 371, 211, 86, m_nTouchX, m_nTouchY)){ // 다시하기		
					m_nPlayStatus	= 7;
				}
    		}
    		else if(m_nPlayStatus == 7){ // 결과창
    			
				// Result buttons only react once the win sequence has reached step 6.
				if(m_nWinStep >= 6){
					
					if(m_nGameMode == 3){
						
						if(m_bIsStoryClear){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								// When the story was already cleared before, continuing returns to
								// the room; otherwise the level-up screen is shown first.
								if(save.m_nStoryClear>0){
									setNextState("READYROOM");
			    					m_bDrawResult = false;
			    					m_bStoryClear = false;
									
			    					m_bIsStoryClear = false;
								}else{
									m_nPlayStatus = 9;
									m_bDrawResult = false;
									m_bStoryClear = true;
									
									m_bIsStoryClear = false;
								}								
							}
						}						
						else if(m_bStoryClear){ // 스토리 클리어	- 여기서 계속 버튼이 있으므로, 커서 사운드 여기			
							if(view.TouchInRect(289, 376, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								
								
								setNextState("READYROOM");
		    					m_bDrawResult = false;
		    					m_bStoryClear = false;
								
		    					m_bIsStoryClear = false;	    					
							}
						}						
						else if(m_bIsLvup){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								view.setLvup(view.m_nLv, true);
								m_nPlayStatus = 9;
		    					m_bDrawResult = false;
		    					m_bLvupAni = true;
		    					m_bIsLvup = false;
							}
						}											
						else if(view.TouchInRect(210, 376, 105, 76, m_nTouchX, m_nTouchY)){ // 세상 리스트

							m_bStateMoving 	= true;

							view.SendMsg(110);
							setNextState("READYMENU");
						}
						else if(view.TouchInRect(318, 376, 259, 76, m_nTouchX, m_nTouchY)){ // 계속 플레이
							view.SendMsg(110);
							if(view.getGameMode()==3){

								m_bStateMoving 	= true;
								
								if(m_nResult == 1){
									// Past stage 8, a player whose best tank level is below 5 is
									// stopped with a message instead of starting the next stage.
									if(save.m_nMaxTankLv < 5 && m_nStory >= 8){ // 8스테이지 까지만 클리어 

										m_bStateMoving 	= false;
										view.setStoryPogirl(); 			    		
									}
									else if (save.getHeartNum() < 1){					
										
										m_bStateMoving 	= false;
										view.setMsgPopup(54);
									}
									else
									{
										// The story number advances before restarting, so the next
										// stage is loaded.
										m_nStory++;
										view.RestartGame(m_nStory);
									}
								}
								else{
									setNextState("STORY");
								}
							}
							else if(view.getGameMode() != 0
							|| (view.getGameMode() == 0 && m_nResult != 0)){
								
	        	    			m_bStateMoving 	= true;
								view.SendMsg(110);
								setNextState("QUICK");	
								
							}
						}
					}
					else if(m_nGameMode != 1) {	
						if(m_bIsLvup){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								view.setLvup(3, true);	
								m_nPlayStatus = 9;
								m_bLvupAni = true;
								m_bIsLvup = false;
							}
						}
						else if(m_bBoast){
							view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
						}
						else if(view.TouchInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
							setNextState("READYMENU");
						}
						else if(view.TouchInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
							save.useHeart(true);
						}
						else if(view.TouchInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
							setNextState("READYROOM");
						}
					}
				}
    		}
    		else
    		{
    			if(m_nPlayStatus == 9) // 레벨업
    			{
					// Level-up screen taps wait until that screen reports it can take them.
					if (view.LvupTouchable() == false) return;
					
					if(m_bBoast ){ // 축하방송..
						view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);				
					}else{

						if(m_bLvupAni ){ // 축하방송..
							if(view.TouchInRect	(313, 298, 171, 63, m_nTouchX, m_nTouchY))
							m_bBoast = true;
						}
						
						if(view.getGameMode()==3){
							if(m_bStoryClear){
								if(view.TouchInRect(289, 376, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
									setNextState("READYROOM");						
			    					m_bDrawResult = false;
			    					m_bStoryClear = false;
			    					m_bIsStoryClear = false;	    					
								}
							}
							else {				
	                            if(view.TouchInRect(210, 376, 105, 76, m_nTouchX, m_nTouchY)){ // 세상 리스트
	                                m_bStateMoving = true;
	                                view.SendMsg(110);
	                                setNextState("READYMENU");
	                            }
	                            else if(view.TouchInRect(318, 376, 263, 81, m_nTouchX, m_nTouchY)){ // 계속 플레이
                                    m_bStateMoving = true;
                                    if(m_nResult == 1){
                                        if(save.m_nMaxTankLv < 5 && m_nStory >= 8){ // 8스테이지 까지만 클리어
                                            m_bStateMoving = false;
                                            view.setStoryPogirl();
                                        }
                                        else if(save.getHeartNum() < 1 ){
                                            m_bStateMoving = false;
                                            view.setMsgPopup(54);
                                        }
                                        else{
                                            m_nStory++;
                                            view.RestartGame(m_nStory);
                                        }
                                    }
	                            }						
	                        }
						}
	                    else 						
	                    {
	    					if(view.TouchInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면    						
	    						m_bStateMoving 	= true;
	    						view.SendMsg(110);
	    						setNextState("READYMENU");
	    					}
	    					else if(view.TouchInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
	    						if(m_nGameMode ==3){
	    	        	    			m_bStateMoving 	= true;
	    	    						view.SendMsg(110);
	    	    						setNextState("QUICK");	    							
	    						}
	    					}
	    					else if(view.TouchInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
	    						
	    						m_bStateMoving 	= true;
	    						view.SendMsg(110);
	    						setNextState("READYROOM");
	    					}
	                    }
	                }
    			}
	    		if (isMyTurn())
	    		{
	    			if(m_nMoveDir != 0)
	    			{
	    				m_bFireSend 	= true;				
	    			}   
	    			// Only a lock-on already active, zero or more, is reset to 2; a negative value
	    			// stays off.
	    			if(m_nLockOn >=0) m_nLockOn = 2;
	    			// Releasing the finger always stops movement and aiming for this player.
	    			m_nMoveDir 			= 0;
	    			m_nFireAngleDir 	= 0;

	    			// 폭탄 전환 버튼
	    			if (rm.PointInRect(0, 400, 80, 80, m_nTouchX, m_nTouchY) && m_nFireStatus == 0)
	    			{
	    				// Toggles between the two bomb kinds; the change is only allowed before a
	    				// shot starts.
	    				m_tank[m_nTurn].m_nBombKind = m_tank[m_nTurn].m_nBombKind == 0 ? 1 : 0;
	    				m_nBombChange = 6;
	    				rm.PlaySound("weapon_change", save.m_nEffVol, 0);  
	    				setWeaponToast();
	    			}
					else if(!rm.PointInRect(m_nW - 264 - 54, m_nH - 59, 48, 54, m_nTouchX, m_nTouchY)
							|| m_nFireStatus != 0){ // skip 버튼이 아닐 때
						
		    			// 아이템 사용 버튼
		    			if(m_nUseItem == 0 
		    					&& m_nFireStatus == 0){
		    				
		    				int h = 64, nX = m_nW - 264, nY = m_nH - h; 	 
		    				// 아이템 리스트 4개
		    				for(int i = m_nItemStart; i < m_nItemStart + 4; i++)
		    				{
		    					if (i >= save.m_nSlotCount) break;
		    					// 보스방에서는 치유금지
		    					if(m_boss.m_bMode 
		    					&& save.m_nSlot[i] > 0 
		    					&& view.getRealItemNum(save.m_nSlot[i]) == 21) continue;

		    					if (save.m_nSlot[i] <= 0) continue;
		    					if (view.TouchInRect(nX + (i - m_nItemStart) * 66, nY, 66, 66, m_nTouchX, m_nTouchY)
								&& util.isTouchable())
		    					{
									int nItemNum = view.getItemRealNum(save.m_nSlot[i] - 1);
		    						UseItem(nItemNum + 1);
		    						// 개수 감소
		    						if(save.m_nItemCount[i] > 1){
		    							save.m_nItemCount[i]--;
		    						}
		    						else {
		    		    				// 삭제
		    							save.m_nSlot[i]	= 0;
		    							save.m_nItemCount[i] 	= 0;
		    						}
		   		    				view.SendFire(2, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), 
		   		    								m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower, i, m_nUseItem);				
		   		    				
		    						// Returns so a tap that used an item cannot also trigger the
		    						// pet skill or end the shot.
		    						return;
		    					}					
		    				}
		    			}
		    			// 펫 스킬 버튼
						if(m_nUseItem == 0 
								&& m_nFireStatus == 0 
								&& m_tank[m_nMyTurn].m_nBossCard >= 0
								&& m_tank[m_nMyTurn].m_bUseBossCard == false
								){

							if(view.TouchInRect(98, 390, 67, 88, m_nTouchX, m_nTouchY))
							{
		    					// Maps each boss card number to the skill sent with the fire
		    					// message; the array length fixes how many card numbers are
		    					// accepted.
		    					int dark_skill[] = new int[15];
		    					dark_skill[0] = 4;
		    					dark_skill[1] = 4;
		    					dark_skill[2] = 5;
		    					dark_skill[3] = 5;
		    					dark_skill[4] = 5;
		    					dark_skill[5] = 3;
		    					dark_skill[6] = 2;
		    					dark_skill[7] = 6;
		    					dark_skill[8] = 2;
		    					dark_skill[9] = 7;
		    					dark_skill[10] = 8;
		    					dark_skill[11] = 9;
		    					dark_skill[12] = 10;
		    					dark_skill[13] = 11;
		    					dark_skill[14] = 12;
							
		        				// The boss card value indexes this 15-entry table directly, so it
		        				// must stay within 0..14; the check above only guarantees it is
		        				// not negative.
		        				m_nPetSkill = dark_skill[m_tank[m_nMyTurn].m_nBossCard];
		        				// 펫의 스킬 사용
		        				view.SendFire(2, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), 
		        						m_tank[m_nTurn].m_nFireAngle, m_tank[m_nMyTurn].m_nBossCard, 99, m_nPetSkill);
		        				// The boss card can be used only once per game, as the flag is
		        				// checked above.
		        				m_tank[m_nMyTurn].m_bUseBossCard = true;

							}
		    			}
		    			if(m_tank[m_nTurn].m_nState == 4)
		    				{ // 지상 이동 모션
		    					m_tank[m_nTurn].m_nState 		= 2;
		    					m_tank[m_nTurn].m_nFrame 				= 0;
		    					m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
		    					rm.StopSound(); // 연사 종료
								m_bFireSend 	= true;
		 				}
		    			// Releasing while the gauge charges fires the shot and stops the charging
		    			// sound.
		    			if (m_nFireStatus == 1) // 연사 종료
		    			{
		    				m_nFireStatus 	= 2;	
							rm.StopSound();
		    			}   		
					}
	    		}
    		}
    		break;
        }
    }
}
