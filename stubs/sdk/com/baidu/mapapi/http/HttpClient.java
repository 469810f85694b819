// Stand-in for the Baidu map SDK (http): request helpers of the cloud service. The auth token is
// made once per process, as no key is checked against Baidu's server.
package com.baidu.mapapi.http;

import android.os.Build;

import java.net.URLEncoder;
import java.util.UUID;

public class HttpClient {
    private static String authToken;

    public enum HttpStateError {
        NETWORK_ERROR, SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }

    public static synchronized String getAuthToken() {
        if (authToken == null) authToken = UUID.randomUUID().toString().replace("-", "");
        return authToken;
    }

    /** Device parameters appended to each request query. */
    public static String getPhoneInfo() {
        try {
            return "&os=android" + Build.VERSION.SDK_INT + "&mb=" + URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
