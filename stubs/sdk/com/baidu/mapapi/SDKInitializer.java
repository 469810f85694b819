// Stand-in for the Baidu map SDK: SDK start-up. There is no key check against Baidu's server.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
