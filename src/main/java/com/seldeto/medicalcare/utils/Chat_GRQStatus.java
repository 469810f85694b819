/*
 * Declares three enum states with no fields or methods, with ordinals 0 to 2.
 */
package com.seldeto.medicalcare.utils;

//显示好友在搜索出来的状态
public enum Chat_GRQStatus {
	BEINVITEED,BEREFUSED,BEAGREED;

}
