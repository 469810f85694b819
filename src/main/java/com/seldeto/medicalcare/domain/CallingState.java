package com.seldeto.medicalcare.domain;

/**
 * <p>
 * Title: CallingState.java
 * </p>
 * <p>
 * Description: 通话状态的标志 CANCEL(对方取消呼叫)NORMAL(正常)REFUSED(拒绝接通)
 * BEREFUESD(被拒绝)UNANSWERED(未接通)OFFLINE(离线)NORESPONSE
 * 
 * VERSION_NOT_SAME(版本不一致)
 */

public enum CallingState {
	/**
	 * Constant order fixes ordinal() and values() order; add new states at the end.
	 */
	CANCEL, NORMAL, REFUSED, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY, VERSION_NOT_SAME;
}
