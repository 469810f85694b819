/*
 * A SettingsProvider whose every check returns true. Notification, sound and vibration are allowed
 * for any message, and the speaker is reported as open.
 */
package com.seldeto.medicalcare.service;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class DefaultSettingsProvider implements SettingsProvider {

	public DefaultSettingsProvider() {
		
	}
	
	@Override
	public boolean isMsgNotifyAllowed(IMMessage message) {
		return true;
	}

	@Override
	public boolean isMsgSoundAllowed(IMMessage message) {
		return true;
	}

	@Override
	public boolean isMsgVibrateAllowed(IMMessage message) {
		return true;
	}

	@Override
	public boolean isSpeakerOpened() {
		return true;
	}
	
}
