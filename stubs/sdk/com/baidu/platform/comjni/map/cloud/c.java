// Stand-in for the Baidu map SDK (cloud search): hands a response that arrived off the main thread
// back to its callback (the app's b) once it runs on the main thread, where b parses it.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class c implements Runnable {
    private final HttpClient.ProtoResultCallback callback;
    private final String response;

    c(HttpClient.ProtoResultCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onSuccess(response);
    }
}
