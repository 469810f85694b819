/*
 * Builds the xxy big-expression emoticon group once at class load. createData walks 40
 * index-matched pairs of identity codes and drawable ids, makes a SysEmoticon for each with the
 * shared name xxy, and sets the group icon and type. getData returns the same cached group each
 * time, so a change one caller makes to it is seen by every later caller.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.Types;

import java.util.Arrays;

public class SysEmotionIconExampleGroupDataXxy {
    /**
     * Holds 40 codes, xxy001 to xxy040, matched to bigIcons index by index. Reordering one array
     * without the other would pair codes with the wrong images.
     */
    private static String[] identityCodes = {
            "xxy001", "xxy002", "xxy003", "xxy004", "xxy005",
            "xxy006", "xxy007", "xxy008", "xxy009",
            "xxy010","xxy011", "xxy012", "xxy013", "xxy014",
            "xxy015","xxy016", "xxy017", "xxy018", "xxy019",
            "xxy020","xxy021", "xxy022", "xxy023", "xxy024",
            "xxy025","xxy026", "xxy027", "xxy028", "xxy029",
            "xxy030","xxy031", "xxy032", "xxy033", "xxy034",
            "xxy035","xxy036", "xxy037", "xxy038", "xxy039",
            "xxy040"
    };

    private static int[] bigIcons = {
            R.drawable.xxy001, R.drawable.xxy002, R.drawable.xxy003,
            R.drawable.xxy004, R.drawable.xxy005, R.drawable.xxy006,
            R.drawable.xxy007, R.drawable.xxy008, R.drawable.xxy009,
            R.drawable.xxy010, R.drawable.xxy011, R.drawable.xxy012,
            R.drawable.xxy013, R.drawable.xxy014, R.drawable.xxy015,
            R.drawable.xxy016, R.drawable.xxy017, R.drawable.xxy018,
            R.drawable.xxy019, R.drawable.xxy020, R.drawable.xxy021,
            R.drawable.xxy022, R.drawable.xxy023, R.drawable.xxy024,
            R.drawable.xxy025, R.drawable.xxy026, R.drawable.xxy027,
            R.drawable.xxy028, R.drawable.xxy029, R.drawable.xxy030,
            R.drawable.xxy031, R.drawable.xxy032, R.drawable.xxy033,
            R.drawable.xxy034, R.drawable.xxy035, R.drawable.xxy036,
            R.drawable.xxy037, R.drawable.xxy038, R.drawable.xxy039,
            R.drawable.xxy040
    };

    /**
     * Initialised after the arrays because static fields run top to bottom. If it were moved above
     * them, createData would see null arrays.
     */
    private static final SysEmotionIconGroupEntity DATA = createData();

    private static SysEmotionIconGroupEntity createData() {
        SysEmotionIconGroupEntity entity = new SysEmotionIconGroupEntity();
        // Sized from bigIcons, so each index i also reads identityCodes[i]; a shorter code array
        // would throw during class load.
        SysEmoticon[] emoticons = new SysEmoticon[bigIcons.length];
        for (int i = 0; i < emoticons.length; i++) {
            emoticons[i] = new SysEmoticon(bigIcons[i],identityCodes[i], Types.BIG_EXPRESSION);
            emoticons[i].setBigIcon(bigIcons[i]);
            emoticons[i].setName("xxy");
            emoticons[i].setIdentityCode(identityCodes[i]);
        }
        entity.setEmoticonList(Arrays.asList(emoticons));
        entity.setIcon(R.drawable.xxy_s_highlighted);
        entity.setType(Types.BIG_EXPRESSION);
        return entity;
    }

    public static SysEmotionIconGroupEntity getData() {
        return DATA;
    }
}
