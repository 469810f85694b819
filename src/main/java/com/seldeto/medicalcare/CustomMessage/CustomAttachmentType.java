/*
 * Integer codes that CustomAttachParser switches on and that attachments write into the "type"
 * field.
 */
package com.seldeto.medicalcare.CustomMessage;

public interface CustomAttachmentType {
    /**
     * ===================================
     * ========= 自定义消息类型定义 ==========
     * ===================================
     */
    int Guess = 1;
    int SnapChat = 2;
    int Sticker = 3;
    int RTS = 4;
}
