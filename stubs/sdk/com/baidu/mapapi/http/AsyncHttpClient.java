// Stand-in for the Baidu map SDK (http): GET on a background thread, answering the callback there.
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL on its own new thread, with 10-second timeouts, and calls the callback on that
 * thread: onSuccess with the UTF-8 body, or onFailed.
 */
public class AsyncHttpClient {

    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
                            return;
                        }
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        body = out.toString("UTF-8");
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
                    return;
                }
                callback.onSuccess(body);
            }
        }).start();
    }
}
