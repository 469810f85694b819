/*
 * Holds the listener and input-method service shared by concrete chat input menus. Subclasses
 * implement the three emoticon and extend-menu hooks. The listener stays null until
 * setChatPrimaryMenuListener is called.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.service.ChatPrimaryMenuListener;

/**
 * 聊天输入的一级菜单（输入框、发送、语音、表情、更多）的基类，操作交给 ChatPrimaryMenuListener。
 */
public abstract class BaseChatPrimaryMenu extends LinearLayout {

    protected ChatPrimaryMenuListener listener;
    protected InputMethodManager inputManager;

    public BaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public void hideKeyboard() {
        // Uses this view's window token, so it only hides the keyboard while the menu is attached
        // to a window.
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * 表情输入
     */
    public abstract void onEmoticonInputEvent(CharSequence emojiContent);

    /**
     * 删除一个表情或字符
     */
    public abstract void onEmoticonDeleteEvent();

    /**
     * 扩展菜单（表情、更多）收起
     */
    public abstract void onExtendMenuContainerHide();
}
