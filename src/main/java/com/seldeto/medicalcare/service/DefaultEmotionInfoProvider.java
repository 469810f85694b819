/*
 * Resolves a big emoticon from its group name and code by scanning the three built-in emoticon
 * groups.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupData;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupDataIt;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupDataXxy;
import com.seldeto.medicalcare.domain.SysEmotionIconGroupEntity;

import java.util.Map;

/**
 * 在表情菜单提供的大表情组里查找贴图: emotionName 是组名(catalog), encodeEmotion 是 identityCode 或其文件名 identityCode.png
 */
public class DefaultEmotionInfoProvider implements EmotionInfoProvider {

	@Override
	public SysEmoticon getEmoticonInfo(String emotionName, String encodeEmotion) {
		// The groups are rebuilt through getData on each call and searched in this order. The
		// first emoticon whose name equals emotionName is returned if its identityCode equals
		// encodeEmotion, or equals it once ".png" is added; for example, "abc.png" matches code
		// "abc". The result is null when nothing matches.
		SysEmotionIconGroupEntity[] groups = {SysEmotionIconExampleGroupData.getData(),
				SysEmotionIconExampleGroupDataIt.getData(), SysEmotionIconExampleGroupDataXxy.getData()};
		for (SysEmotionIconGroupEntity group : groups) {
			for (SysEmoticon emoticon : group.getEmoticonList()) {
				if (emoticon.getName().equals(emotionName) && (emoticon.getIdentityCode().equals(encodeEmotion)
						|| (emoticon.getIdentityCode() + ".png").equals(encodeEmotion))) {
					return emoticon;
				}
			}
		}
		return null;
	}

	/**
	 * 大表情不由文字替换, 没有额外的文字表情
	 */
	@Override
	public Map<String, Object> getTextEmotionIconMapping() {
		return null;
	}
}
