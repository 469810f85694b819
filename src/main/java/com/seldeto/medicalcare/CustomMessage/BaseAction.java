/*
 * Base for chat actions that subclasses make clickable through onClick; the constructor keeps
 * neither account nor session type, and getContext returns the application Context stored in
 * HtkHelper.
 */
package com.seldeto.medicalcare.CustomMessage;

import android.content.Context;

import com.seldeto.medicalcare.HtkHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 聊天里的一个操作（如发送自定义消息），为当前聊天的对象 id 和会话类型而建。
 * 它可能在界面挂上之前创建，所以 getContext 给的是应用的 Context。
 */
public abstract class BaseAction {

    protected BaseAction(String account, SessionTypeEnum sessionType) {
    }

    public Context getContext() {
        return HtkHelper.getInstance().getAppContext();
    }

    public abstract void onClick();
}
