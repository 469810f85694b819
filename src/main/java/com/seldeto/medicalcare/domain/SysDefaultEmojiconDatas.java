/*
 * Builds a fixed table of the built-in emoticons once, when the class is initialized, and hands it
 * out through a static getter. Each entry ties the drawable resource ee_N to the text token
 * SmileUtils.ee_N with the same N and type NORMAL, so a lookup by picture or by text finds its
 * partner in the same element. The class keeps no instance state. Its only shared state is the
 * static array, and callers need no particular call order, because Java initializes the array
 * before the first getData call can return it.
 */
package com.seldeto.medicalcare.domain;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.SmileUtils;
import com.seldeto.medicalcare.utils.Types;

/**
 * 默认表情: SmileUtils 中每个文字表情 ee_N 对应图片 R.drawable.ee_N
 */
public class SysDefaultEmojiconDatas {
    /**
     * Holds 125 entries: ee_0 through ee_115 in order, then ee_145, then ee_160 through ee_167,
     * with numbers 116 to 144 and 146 to 159 absent. Array index equals N only up to 115. After
     * that they diverge: index 116 holds ee_145, index 117 holds ee_160 and the last index, 124,
     * holds ee_167, so code must not derive a drawable or token from a position. Every entry uses
     * the three-argument SysEmoticon constructor, so bigIcon is 0 and name, identityCode and
     * iconPath are null in all of them until some caller sets them.
     */
    private static final SysEmoticon[] DATA = {
            new SysEmoticon(R.drawable.ee_0, SmileUtils.ee_0, Types.NORMAL), new SysEmoticon(R.drawable.ee_1, SmileUtils.ee_1, Types.NORMAL), new SysEmoticon(R.drawable.ee_2, SmileUtils.ee_2, Types.NORMAL), new SysEmoticon(R.drawable.ee_3, SmileUtils.ee_3, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_4, SmileUtils.ee_4, Types.NORMAL), new SysEmoticon(R.drawable.ee_5, SmileUtils.ee_5, Types.NORMAL), new SysEmoticon(R.drawable.ee_6, SmileUtils.ee_6, Types.NORMAL), new SysEmoticon(R.drawable.ee_7, SmileUtils.ee_7, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_8, SmileUtils.ee_8, Types.NORMAL), new SysEmoticon(R.drawable.ee_9, SmileUtils.ee_9, Types.NORMAL), new SysEmoticon(R.drawable.ee_10, SmileUtils.ee_10, Types.NORMAL), new SysEmoticon(R.drawable.ee_11, SmileUtils.ee_11, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_12, SmileUtils.ee_12, Types.NORMAL), new SysEmoticon(R.drawable.ee_13, SmileUtils.ee_13, Types.NORMAL), new SysEmoticon(R.drawable.ee_14, SmileUtils.ee_14, Types.NORMAL), new SysEmoticon(R.drawable.ee_15, SmileUtils.ee_15, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_16, SmileUtils.ee_16, Types.NORMAL), new SysEmoticon(R.drawable.ee_17, SmileUtils.ee_17, Types.NORMAL), new SysEmoticon(R.drawable.ee_18, SmileUtils.ee_18, Types.NORMAL), new SysEmoticon(R.drawable.ee_19, SmileUtils.ee_19, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_20, SmileUtils.ee_20, Types.NORMAL), new SysEmoticon(R.drawable.ee_21, SmileUtils.ee_21, Types.NORMAL), new SysEmoticon(R.drawable.ee_22, SmileUtils.ee_22, Types.NORMAL), new SysEmoticon(R.drawable.ee_23, SmileUtils.ee_23, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_24, SmileUtils.ee_24, Types.NORMAL), new SysEmoticon(R.drawable.ee_25, SmileUtils.ee_25, Types.NORMAL), new SysEmoticon(R.drawable.ee_26, SmileUtils.ee_26, Types.NORMAL), new SysEmoticon(R.drawable.ee_27, SmileUtils.ee_27, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_28, SmileUtils.ee_28, Types.NORMAL), new SysEmoticon(R.drawable.ee_29, SmileUtils.ee_29, Types.NORMAL), new SysEmoticon(R.drawable.ee_30, SmileUtils.ee_30, Types.NORMAL), new SysEmoticon(R.drawable.ee_31, SmileUtils.ee_31, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_32, SmileUtils.ee_32, Types.NORMAL), new SysEmoticon(R.drawable.ee_33, SmileUtils.ee_33, Types.NORMAL), new SysEmoticon(R.drawable.ee_34, SmileUtils.ee_34, Types.NORMAL), new SysEmoticon(R.drawable.ee_35, SmileUtils.ee_35, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_36, SmileUtils.ee_36, Types.NORMAL), new SysEmoticon(R.drawable.ee_37, SmileUtils.ee_37, Types.NORMAL), new SysEmoticon(R.drawable.ee_38, SmileUtils.ee_38, Types.NORMAL), new SysEmoticon(R.drawable.ee_39, SmileUtils.ee_39, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_40, SmileUtils.ee_40, Types.NORMAL), new SysEmoticon(R.drawable.ee_41, SmileUtils.ee_41, Types.NORMAL), new SysEmoticon(R.drawable.ee_42, SmileUtils.ee_42, Types.NORMAL), new SysEmoticon(R.drawable.ee_43, SmileUtils.ee_43, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_44, SmileUtils.ee_44, Types.NORMAL), new SysEmoticon(R.drawable.ee_45, SmileUtils.ee_45, Types.NORMAL), new SysEmoticon(R.drawable.ee_46, SmileUtils.ee_46, Types.NORMAL), new SysEmoticon(R.drawable.ee_47, SmileUtils.ee_47, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_48, SmileUtils.ee_48, Types.NORMAL), new SysEmoticon(R.drawable.ee_49, SmileUtils.ee_49, Types.NORMAL), new SysEmoticon(R.drawable.ee_50, SmileUtils.ee_50, Types.NORMAL), new SysEmoticon(R.drawable.ee_51, SmileUtils.ee_51, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_52, SmileUtils.ee_52, Types.NORMAL), new SysEmoticon(R.drawable.ee_53, SmileUtils.ee_53, Types.NORMAL), new SysEmoticon(R.drawable.ee_54, SmileUtils.ee_54, Types.NORMAL), new SysEmoticon(R.drawable.ee_55, SmileUtils.ee_55, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_56, SmileUtils.ee_56, Types.NORMAL), new SysEmoticon(R.drawable.ee_57, SmileUtils.ee_57, Types.NORMAL), new SysEmoticon(R.drawable.ee_58, SmileUtils.ee_58, Types.NORMAL), new SysEmoticon(R.drawable.ee_59, SmileUtils.ee_59, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_60, SmileUtils.ee_60, Types.NORMAL), new SysEmoticon(R.drawable.ee_61, SmileUtils.ee_61, Types.NORMAL), new SysEmoticon(R.drawable.ee_62, SmileUtils.ee_62, Types.NORMAL), new SysEmoticon(R.drawable.ee_63, SmileUtils.ee_63, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_64, SmileUtils.ee_64, Types.NORMAL), new SysEmoticon(R.drawable.ee_65, SmileUtils.ee_65, Types.NORMAL), new SysEmoticon(R.drawable.ee_66, SmileUtils.ee_66, Types.NORMAL), new SysEmoticon(R.drawable.ee_67, SmileUtils.ee_67, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_68, SmileUtils.ee_68, Types.NORMAL), new SysEmoticon(R.drawable.ee_69, SmileUtils.ee_69, Types.NORMAL), new SysEmoticon(R.drawable.ee_70, SmileUtils.ee_70, Types.NORMAL), new SysEmoticon(R.drawable.ee_71, SmileUtils.ee_71, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_72, SmileUtils.ee_72, Types.NORMAL), new SysEmoticon(R.drawable.ee_73, SmileUtils.ee_73, Types.NORMAL), new SysEmoticon(R.drawable.ee_74, SmileUtils.ee_74, Types.NORMAL), new SysEmoticon(R.drawable.ee_75, SmileUtils.ee_75, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_76, SmileUtils.ee_76, Types.NORMAL), new SysEmoticon(R.drawable.ee_77, SmileUtils.ee_77, Types.NORMAL), new SysEmoticon(R.drawable.ee_78, SmileUtils.ee_78, Types.NORMAL), new SysEmoticon(R.drawable.ee_79, SmileUtils.ee_79, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_80, SmileUtils.ee_80, Types.NORMAL), new SysEmoticon(R.drawable.ee_81, SmileUtils.ee_81, Types.NORMAL), new SysEmoticon(R.drawable.ee_82, SmileUtils.ee_82, Types.NORMAL), new SysEmoticon(R.drawable.ee_83, SmileUtils.ee_83, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_84, SmileUtils.ee_84, Types.NORMAL), new SysEmoticon(R.drawable.ee_85, SmileUtils.ee_85, Types.NORMAL), new SysEmoticon(R.drawable.ee_86, SmileUtils.ee_86, Types.NORMAL), new SysEmoticon(R.drawable.ee_87, SmileUtils.ee_87, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_88, SmileUtils.ee_88, Types.NORMAL), new SysEmoticon(R.drawable.ee_89, SmileUtils.ee_89, Types.NORMAL), new SysEmoticon(R.drawable.ee_90, SmileUtils.ee_90, Types.NORMAL), new SysEmoticon(R.drawable.ee_91, SmileUtils.ee_91, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_92, SmileUtils.ee_92, Types.NORMAL), new SysEmoticon(R.drawable.ee_93, SmileUtils.ee_93, Types.NORMAL), new SysEmoticon(R.drawable.ee_94, SmileUtils.ee_94, Types.NORMAL), new SysEmoticon(R.drawable.ee_95, SmileUtils.ee_95, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_96, SmileUtils.ee_96, Types.NORMAL), new SysEmoticon(R.drawable.ee_97, SmileUtils.ee_97, Types.NORMAL), new SysEmoticon(R.drawable.ee_98, SmileUtils.ee_98, Types.NORMAL), new SysEmoticon(R.drawable.ee_99, SmileUtils.ee_99, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_100, SmileUtils.ee_100, Types.NORMAL), new SysEmoticon(R.drawable.ee_101, SmileUtils.ee_101, Types.NORMAL), new SysEmoticon(R.drawable.ee_102, SmileUtils.ee_102, Types.NORMAL), new SysEmoticon(R.drawable.ee_103, SmileUtils.ee_103, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_104, SmileUtils.ee_104, Types.NORMAL), new SysEmoticon(R.drawable.ee_105, SmileUtils.ee_105, Types.NORMAL), new SysEmoticon(R.drawable.ee_106, SmileUtils.ee_106, Types.NORMAL), new SysEmoticon(R.drawable.ee_107, SmileUtils.ee_107, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_108, SmileUtils.ee_108, Types.NORMAL), new SysEmoticon(R.drawable.ee_109, SmileUtils.ee_109, Types.NORMAL), new SysEmoticon(R.drawable.ee_110, SmileUtils.ee_110, Types.NORMAL), new SysEmoticon(R.drawable.ee_111, SmileUtils.ee_111, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_112, SmileUtils.ee_112, Types.NORMAL), new SysEmoticon(R.drawable.ee_113, SmileUtils.ee_113, Types.NORMAL), new SysEmoticon(R.drawable.ee_114, SmileUtils.ee_114, Types.NORMAL), new SysEmoticon(R.drawable.ee_115, SmileUtils.ee_115, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_145, SmileUtils.ee_145, Types.NORMAL), new SysEmoticon(R.drawable.ee_160, SmileUtils.ee_160, Types.NORMAL), new SysEmoticon(R.drawable.ee_161, SmileUtils.ee_161, Types.NORMAL), new SysEmoticon(R.drawable.ee_162, SmileUtils.ee_162, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_163, SmileUtils.ee_163, Types.NORMAL), new SysEmoticon(R.drawable.ee_164, SmileUtils.ee_164, Types.NORMAL), new SysEmoticon(R.drawable.ee_165, SmileUtils.ee_165, Types.NORMAL), new SysEmoticon(R.drawable.ee_166, SmileUtils.ee_166, Types.NORMAL),
            new SysEmoticon(R.drawable.ee_167, SmileUtils.ee_167, Types.NORMAL)
    };

    /**
     * Callers receive the entries in the order declared above, 125 long, and should read the
     * resource and text from each element rather than computing them from its index. Inserting,
     * removing or reordering an entry in the table shifts the index of every later element, so any
     * position a caller has kept from this array would then point at a different emoticon.
     * Appending at the end leaves all earlier indices unchanged.
     */
    public static SysEmoticon[] getData() {
        // Returns the static array itself, not a copy, for the life of the process. If a caller
        // replaces an element, or calls setName, setBigIcon or setIdentityCode on one of the
        // shared SysEmoticon objects, every later caller sees that change, including code that
        // expects the default table.
        return DATA;
    }
}
