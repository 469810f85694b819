/*
 * Base for emoticon menus: it only holds the listener that subclasses call for picked emoticons
 * and the delete key.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.service.EmoticonMenuListener;

/**
 * 表情菜单的基类: 点击的表情和删除键交给 EmoticonMenuListener
 */
public abstract class BaseEmoticonMenu extends LinearLayout {

    /**
     * Null until setEmojiconMenuListener is called, so callers must check it.
     */
    protected EmoticonMenuListener listener;

    public BaseEmoticonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EmoticonMenuListener listener) {
        this.listener = listener;
    }
}
