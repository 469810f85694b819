/*
 * Per-message checks for notifications, sound and vibration, plus a speaker flag that the
 * voice-row listener reads.
 */
package com.seldeto.medicalcare.service;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SettingsProvider {
    public boolean isMsgNotifyAllowed(IMMessage message);

    public boolean isMsgSoundAllowed(IMMessage message);

    public boolean isMsgVibrateAllowed(IMMessage message);

    public boolean isSpeakerOpened();
}
