/*
 * Builds the big-expression emoticon group named ajmd once, at class load, from two parallel
 * arrays of identity codes and drawable resource ids. createData pairs the arrays by index into
 * SysEmoticon objects and wraps them in a list. It then sets the group's tab icon and type, and
 * getData hands that same group object to every caller.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.Types;

import java.util.Arrays;

public class SysEmotionIconExampleGroupData {
    /**
     * This array runs parallel to bigIcons: entry i here must name the drawable at index i there,
     * and both hold 48 entries.
     */
    private static String[] identityCodes = {
            "ajmd001", "ajmd002", "ajmd003", "ajmd004", "ajmd005", "ajmd006",
            "ajmd007", "ajmd008", "ajmd009", "ajmd010","ajmd011",
            "ajmd012", "ajmd013", "ajmd014", "ajmd015",
            "ajmd016", "ajmd017", "ajmd018", "ajmd019","ajmd020",
            "ajmd021", "ajmd022", "ajmd023", "ajmd024","ajmd025",
            "ajmd026", "ajmd027", "ajmd028", "ajmd029","ajmd030",
            "ajmd031", "ajmd032", "ajmd033", "ajmd034","ajmd035",
            "ajmd036", "ajmd037", "ajmd038", "ajmd039","ajmd040",
            "ajmd041", "ajmd042", "ajmd043", "ajmd044","ajmd045",
            "ajmd046", "ajmd047", "ajmd048"
    };

    private static int[] bigIcons = {
            R.drawable.ajmd001, R.drawable.ajmd002, R.drawable.ajmd003,
            R.drawable.ajmd004, R.drawable.ajmd005, R.drawable.ajmd006,
            R.drawable.ajmd007, R.drawable.ajmd008, R.drawable.ajmd009,
            R.drawable.ajmd010, R.drawable.ajmd011, R.drawable.ajmd012,
            R.drawable.ajmd013, R.drawable.ajmd014, R.drawable.ajmd015,
            R.drawable.ajmd016, R.drawable.ajmd017, R.drawable.ajmd018,
            R.drawable.ajmd019, R.drawable.ajmd020, R.drawable.ajmd021,
            R.drawable.ajmd022, R.drawable.ajmd023, R.drawable.ajmd024,
            R.drawable.ajmd025, R.drawable.ajmd026, R.drawable.ajmd027,
            R.drawable.ajmd028, R.drawable.ajmd029, R.drawable.ajmd030,
            R.drawable.ajmd031, R.drawable.ajmd032, R.drawable.ajmd033,
            R.drawable.ajmd034, R.drawable.ajmd035, R.drawable.ajmd036,
            R.drawable.ajmd037, R.drawable.ajmd038, R.drawable.ajmd039,
            R.drawable.ajmd040, R.drawable.ajmd041, R.drawable.ajmd042,
            R.drawable.ajmd043, R.drawable.ajmd044, R.drawable.ajmd045,
            R.drawable.ajmd046, R.drawable.ajmd047, R.drawable.ajmd048
    };

    /**
     * This must be declared after both arrays. Static initializers run in textual order, so
     * placing it earlier would run createData while the arrays are still null.
     */
    private static final SysEmotionIconGroupEntity DATA = createData();

    private static SysEmotionIconGroupEntity createData() {
        SysEmotionIconGroupEntity entity = new SysEmotionIconGroupEntity();
        // The array size comes from bigIcons, so a shorter identityCodes would throw
        // ArrayIndexOutOfBoundsException, and extra codes would be ignored.
        SysEmoticon[] emoticons = new SysEmoticon[bigIcons.length];
        for (int i = 0; i < emoticons.length; i++) {
            emoticons[i] = new SysEmoticon(bigIcons[i],identityCodes[i], Types.BIG_EXPRESSION);
            emoticons[i].setBigIcon(bigIcons[i]);
            emoticons[i].setName("ajmd");
            emoticons[i].setIdentityCode(identityCodes[i]);
        }
        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing
        // through it throws UnsupportedOperationException.
        entity.setEmoticonList(Arrays.asList(emoticons));
        entity.setIcon(R.drawable.ajmd_s_highlighted);
        entity.setType(Types.BIG_EXPRESSION);
        return entity;
    }

    public static SysEmotionIconGroupEntity getData() {
        return DATA;
    }
}
