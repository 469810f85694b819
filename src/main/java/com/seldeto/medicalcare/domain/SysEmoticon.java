/*
 * Describes one emoticon. Icon, emotionText and type are set only by the constructor and have no
 * setters, while bigIcon, name and identityCode are filled in later through setters and stay unset
 * until then.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.utils.Types;

/**
 * 表情: 小表情由文字 emotionText 对应图片 icon; 大表情另有 bigIcon、name 和 identityCode
 */
public class SysEmoticon {
    private int icon;

    private int bigIcon;

    private String emotionText;

    private String name;

    private Types type;

    private String identityCode;

    private String iconPath;

    /**
     * Leaves bigIcon at 0 and name, identityCode and iconPath null, so an emoticon built only here
     * reads those as unset until setters run.
     */
    public SysEmoticon(int icon, String emotionText, Types type) {
        this.icon = icon;
        this.emotionText = emotionText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getEmotionText() {
        return emotionText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Types getType() {
        return type;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getIconPath() {
        return iconPath;
    }
}
