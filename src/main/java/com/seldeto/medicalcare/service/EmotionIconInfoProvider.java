/*
 * Looks up emoticon details by encoded string and exposes a text-to-emoticon mapping.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.SysEmoticon;

import java.util.Map;

public interface EmotionIconInfoProvider {
	SysEmoticon getEmoticonInfo(String encodeEmoticon);

	Map<String, Object> getTextEmoticonMapping();
}
