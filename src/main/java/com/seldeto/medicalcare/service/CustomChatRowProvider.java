package com.seldeto.medicalcare.service;

import android.widget.BaseAdapter;

import com.seldeto.medicalcare.widget.BaseChatRow;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Supplies the number of custom row types, each message's custom type, and the row view to show
 * for it.
 */
public interface CustomChatRowProvider {

    /**
     * 得到自定义行的类型总数
     *
     * @return 自定义行的类型总数
     */
    int getCustomChatRowTypeCount();

    /**
     * 针对message消息获得其所对应自定义行的类型
     * @param message
     * @return 自定义行的类型
     */
    int getCustomChatRowType(IMMessage message);

    /**
     * 获取自定item view
     * @param message
     * @param position
     * @param adapter
     * @return
     */
    BaseChatRow getCustomChatRow(IMMessage message, int position, BaseAdapter adapter);
}
