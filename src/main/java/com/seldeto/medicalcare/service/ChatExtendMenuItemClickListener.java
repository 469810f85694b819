/*
 * Callback for a click on a chat extension menu item, identified by its item id.
 */
package com.seldeto.medicalcare.service;

import android.view.View;

/**
 * 聊天扩展菜单项点击
 */
public interface ChatExtendMenuItemClickListener {
	void onClick(int itemId, View view);
}
