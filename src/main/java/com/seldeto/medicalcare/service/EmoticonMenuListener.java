package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.SysEmoticon;

/**
 * 接口对外部开放, 用于监听点击表情图标的点击事件
 */
public interface EmoticonMenuListener {

	/**
	 * 监听表情图片被点击
	 * @param emoticon 被点击的表情
	 */
	void onExpressionClicked(SysEmoticon emoticon);

	/**
	 * 监听删除表情图标被点击 
	 */
	void onDeleteImageClicked();
}
