// Stand-in for NetEase live streaming SDK (LSMediaCapture): log settings of the capture.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel { INFO }
}
