package com.melritor.common;

/**
 * Results of SzGmActivity's pages, given to setMkListener by the main Activity.
 */
public interface MkListener {
	/**
	 * Each method answers one page. Only onAuthResult carries results.
	 */
	void onAuthResult(boolean answered, boolean sent);
	void onReviewResult();
	void onChargeResult();
	void onNoticeResult();
	void onBannerResult();
}
