/*
 * Follows the same pattern for a 20-emoticon big-expression group named lt. The parallel code and
 * drawable arrays are paired by index into SysEmoticon objects once at class load, and getData
 * returns that single shared group.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.Types;

import java.util.Arrays;

public class SysEmotionIconExampleGroupDataIt {
    /**
     * Both arrays hold 20 entries and must stay aligned by index, because the loop size comes from
     * bigIcons.
     */
    private static String[] identityCodes = {
            "lt001", "lt002", "lt003", "lt004", "lt005", "lt006",
            "lt007", "lt008", "lt009", "lt010","lt011",
            "lt012", "lt013", "lt014", "lt015",
            "lt016", "lt017", "lt018", "lt019","lt020"
    };
    private static int[] bigIcons = {
            R.drawable.lt001, R.drawable.lt002, R.drawable.lt003,
            R.drawable.lt004, R.drawable.lt005, R.drawable.lt006,
            R.drawable.lt007, R.drawable.lt008, R.drawable.lt009,
            R.drawable.lt010, R.drawable.lt011, R.drawable.lt012,
            R.drawable.lt013, R.drawable.lt014, R.drawable.lt015,
            R.drawable.lt016, R.drawable.lt017, R.drawable.lt018,
            R.drawable.lt019, R.drawable.lt020
    };
    /**
     * Declared after both arrays so that they are initialised before createData runs at class
     * load.
     */
    private static final SysEmotionIconGroupEntity DATA = createData();

    private static SysEmotionIconGroupEntity createData() {
        SysEmotionIconGroupEntity entity = new SysEmotionIconGroupEntity();
        SysEmoticon[] emoticons = new SysEmoticon[bigIcons.length];
        for (int i = 0; i < emoticons.length; i++) {
            emoticons[i] = new SysEmoticon(bigIcons[i],identityCodes[i], Types.BIG_EXPRESSION);
            emoticons[i].setBigIcon(bigIcons[i]);
            emoticons[i].setName("lt");
            emoticons[i].setIdentityCode(identityCodes[i]);
        }
        // The group tab uses the highlighted lt icon. The emoticon list is fixed-size because it
        // is backed by the array.
        entity.setEmoticonList(Arrays.asList(emoticons));
        entity.setIcon(R.drawable.lt_s_highlighted);
        entity.setType(Types.BIG_EXPRESSION);
        return entity;
    }

    public static SysEmotionIconGroupEntity getData() {
        return DATA;
    }
}
