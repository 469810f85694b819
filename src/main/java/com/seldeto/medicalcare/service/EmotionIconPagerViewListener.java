package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.SysEmoticon;

/**
 * 监听表情icon的事件, 当emotion viewpager变化或初始化时回调
 */
public interface EmotionIconPagerViewListener {

	/**
	 * 监听表情图片被点击
	 * 
	 * @param emoticon
	 *            被点击的表情
	 */
	void onExpressionClicked(SysEmoticon emoticon);

	/**
	 * 监听删除表情图标被点击
	 */
	void onDeleteImageClicked();

	/**
	 * 当前表情栏的group被发生变化, pager位置被改变时回调这个方法
	 * 
	 * @param position
	 */
	void onGroupPositionChanged(int position, int maxPageSizeInGroup);

	/**
	 * 表情栏内的group的page发生变化时回调这个方法
	 * 
	 * @param position
	 */
	void onGroupPagePostionChangedTo(int position);

	/**
	 * 改变了当前表情栏内的group的page时回调这个方法
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	void onGroupInnerPagePostionChanged(int oldPosition, int newPosition);

	/**
	 * 初始化表情栏时回调这个方法
	 * 
	 * @param groupSize
	 * @param pagerSize
	 */
	void onPagerViewInited(int groupSize, int pagerSize);

	/**
	 * 当前group内的pageSize变化时回调这个方法
	 * 
	 * @param maxPageSizeInGroup
	 */
	void onGroupMaxPageSizeChanged(int maxPageSizeInGroup);
}
