/*
 * Holds a login entry code and a message in static fields, so every instance reads and writes the
 * same shared values.
 */
package com.seldeto.medicalcare.domain;

/**这是记录登录页面从哪个页面进入
 */
public class LogInChoose {

    private static int LogInFrom;

    private static String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        LogInChoose.msg = msg;
    }

    public void setLogInFrom(int logInFrom) {
        LogInFrom = logInFrom;
    }

    public int getLogInFrom() {
        return LogInFrom;
    }
}
