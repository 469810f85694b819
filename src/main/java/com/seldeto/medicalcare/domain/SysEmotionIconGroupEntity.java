/*
 * Groups a list of emoticons with an icon resource and a type; the no-argument constructor leaves
 * all three empty, and the two-argument one sets only the icon and the list.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.utils.Types;

import java.util.List;

/**
 * 一组表情及其标签图标
 */
public class SysEmotionIconGroupEntity {
    private List<SysEmoticon> emoticonList;

    private int icon;

    private Types type;

    public SysEmotionIconGroupEntity() {
    }

    /**
     * Keeps the caller's list reference, not a copy, so later changes to that list show through
     * getEmoticonList; type stays null until setType is called.
     */
    public SysEmotionIconGroupEntity(int icon, List<SysEmoticon> emoticonList) {
        this.icon = icon;
        this.emoticonList = emoticonList;
    }

    public List<SysEmoticon> getEmoticonList() {
        return emoticonList;
    }

    public void setEmoticonList(List<SysEmoticon> emoticonList) {
        this.emoticonList = emoticonList;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        this.type = type;
    }
}
