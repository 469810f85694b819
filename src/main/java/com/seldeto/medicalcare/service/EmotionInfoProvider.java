/*
 * Looks up emoticon details by name and encoded form, and exposes a text-to-icon mapping.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.SysEmoticon;

import java.util.Map;

public interface EmotionInfoProvider {

    SysEmoticon getEmoticonInfo(String emotionName, String encodeEmotion);

    Map<String, Object> getTextEmotionIconMapping();
}
