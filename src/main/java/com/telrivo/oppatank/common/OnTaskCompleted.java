package com.telrivo.oppatank.common;

/**
 * 작업 완료 통보 리스너
 */
public interface OnTaskCompleted {
	
    /**
     * 작업 완료 통보
     * @param result 처리 결과 메시지
     */
    void onTaskCompleted(String result);
}
