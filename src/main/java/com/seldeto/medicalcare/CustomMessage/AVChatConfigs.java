/*
 * Holds one AVChatParameters created with the object; the constructor ignores its Context, and
 * changes made through the getter persist because the same instance is returned.
 */
package com.seldeto.medicalcare.CustomMessage;

import android.content.Context;

import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

/**
 * 音视频通话引擎的配置参数, 每次发起或接听通话时交给 AVChatManager.setParameters
 */
public class AVChatConfigs {

    private final AVChatParameters avChatParameters = new AVChatParameters();

    public AVChatConfigs(Context context) {
    }

    public AVChatParameters getAvChatParameters() {
        return avChatParameters;
    }
}
