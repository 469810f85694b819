/*
 * Tag constants; FIFO and LIFO set TrilevelCacheImageLoader's task order.
 */
package com.seldeto.medicalcare.utils;

public enum Types {

    NORMAL,
    BIG_EXPRESSION, //大表情
    医生,
    患者,
    经纪人,
    满,
    healthnews,

    FIFO, //先进先出
    LIFO; //后进先出
}
