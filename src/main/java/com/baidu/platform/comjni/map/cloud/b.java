/*
 * Callback for requests queued by a: failures become error codes through a(int), and successful
 * bodies are stored in h and handed to f on the main thread.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
   final a a_4;

   b(a client) {
      this.a_4 = client;
   }

   @Override
   public void onFailed(HttpClient.HttpStateError error) {
      this.a_4.a(error == HttpClient.HttpStateError.NETWORK_ERROR?-3:1);
   }

   @Override
   public void onSuccess(String response) {
      this.a_4.h = response;
      if(this.a_4.a()) {
         this.a_4.f(response);
      } else {
         this.a_4.g.post(new c(this, response));
      }

   }
}
