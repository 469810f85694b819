/*
 * Sends cloud search, detail search and reverse-geocode requests as signed HTTP GETs and delivers
 * parsed results to one CloudListener. Each request method sets the type b and the token flag d,
 * builds the URL with e and queues it with d, whose callback b routes failures to a(int) and
 * response bodies to f on the main thread. Both a(int) and f pick the result class and listener
 * method from b, so a response is dispatched by the type of the most recent request. A listener
 * must be set through a(CloudListener) first, since every callback uses c without a null check.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements ICloudCenter {
   private AsyncHttpClient f;
   private CloudListener c;
   Handler g = new Handler(Looper.getMainLooper());
   /**
    * Raw body of the latest successful response, written by b just before dispatch.
    */
   String h;
   /**
    * Guards c: both the listener swap and every listener callback run under it, so a swap cannot
    * interleave with a delivery.
    */
   protected final Lock a = new ReentrantLock();
   /**
    * Whether e appends the auth token; each request method sets it before building the URL.
    */
   private boolean d = true;
   /**
    * Never cleared in this class, so every URL that e builds carries a sign parameter.
    */
   private boolean e = true;
   /**
    * Request type 10001, 10002 or 10003, set by a(String), b or c; with any other value, including
    * 0 before the first request, a(int) and f report nothing.
    */
   private int b;

   public a() {
      this.f = new AsyncHttpClient();
   }

   // Reports an error code to the listener with an empty result of the current search type
   void a(int errorNum) {
      switch(this.b) {
      case 10001:
         CloudSearchResult result = new CloudSearchResult();
         this.a.lock();

         try {
            this.c.onGetSearchResult(result, errorNum);
         } finally {
            this.a.unlock();
         }
         break;
      case 10002:
         DetailSearchResult detailResult = new DetailSearchResult();
         this.a.lock();

         try {
            this.c.onGetDetailSearchResult(detailResult, errorNum);
         } finally {
            this.a.unlock();
         }
         break;
      case 10003:
         CloudRgcResult rgcResult = new CloudRgcResult();
         this.a.lock();

         try {
            this.c.onGetCloudRgcResult(rgcResult, errorNum);
         } finally {
            this.a.unlock();
         }
      }

   }

   final boolean a() {
      return Looper.myLooper() == Looper.getMainLooper();
   }

   /**
    * Returns false only for a null URL, which e yields on empty input or a missing token; true
    * means the GET was queued, not that it succeeded.
    */
   private boolean d(String url) {
      if(url == null) {
         return false;
      } else {
         this.f.get(url, new b(this));
         return true;
      }
   }

   // Appends token, phone info and signature to the request
   private String e(String req) {
      if(req != null && !req.equals("")) {
         String ak = HttpClient.getAuthToken();
         if(ak == null) {
            // The error reaches the listener before this method returns null, so the caller gets
            // both the callback and a false return.
            this.a(-4);
            return null;
         } else {
            String requestUrl;
            if(this.d) {
               ak = AppMD5.encodeUrlParamsValue(ak);
               requestUrl = req + "&token=" + ak;
            } else {
               requestUrl = req;
            }

            // Phone info is appended before signing so the signature covers it.
            requestUrl = requestUrl + HttpClient.getPhoneInfo();
            if(this.e) {
               Uri uri = Uri.parse(requestUrl);
               uri = uri.buildUpon().build();
               // For a query such as q=x&token=T followed by phone info, the sign is computed over
               // that whole encoded query and appended after it, so it never covers itself.
               String md5 = AppMD5.getSignMD5String(uri.getEncodedQuery());
               requestUrl = requestUrl + "&sign=" + md5;
            }

            return requestUrl;
         }
      } else {
         return null;
      }
   }

   final void f(String response) {
      JSONObject jsonObject = null;

      try {
         jsonObject = new JSONObject(response);
      } catch (JSONException ex) {
         // A body that is not valid JSON is only logged, and no listener is called.
         ex.printStackTrace();
         return;
      }

      switch(this.b) {
      case 10001:
         CloudSearchResult result = new CloudSearchResult();

         try {
            // A field-parse failure is only logged; the partly filled result is still delivered
            // with whatever status it holds.
            result.parseFromJSON(jsonObject);
         } catch (JSONException ex) {
            ex.printStackTrace();
         }

         this.a.lock();

         try {
            this.c.onGetSearchResult(result, result.status);
         } finally {
            this.a.unlock();
         }
         break;
      case 10002:
         DetailSearchResult detailResult = new DetailSearchResult();

         try {
            detailResult.parseFromJSON(jsonObject);
         } catch (JSONException ex) {
            ex.printStackTrace();
         }

         this.a.lock();

         try {
            this.c.onGetDetailSearchResult(detailResult, detailResult.status);
         } finally {
            this.a.unlock();
         }
         break;
      case 10003:
         CloudRgcResult rgcResult = new CloudRgcResult();

         try {
            rgcResult.parseFromJSON(jsonObject);
         } catch (JSONException ex) {
            ex.printStackTrace();
         }

         this.a.lock();

         try {
            this.c.onGetCloudRgcResult(rgcResult, rgcResult.status);
         } finally {
            this.a.unlock();
         }
      }

   }

   @Override
   public void a(CloudListener listener) {
      this.a.lock();
      this.c = listener;
      this.a.unlock();
   }

   @Override
   public boolean a(String searchRequest) {
      // b is set before e runs, because the missing-token path in e reports through a(int), which
      // reads b.
      this.b = 10001;
      this.d = false;
      String url = this.e(searchRequest);
      return this.d(url);
   }

   @Override
   public boolean b(String detailSearchRequest) {
      this.b = 10002;
      this.d = false;
      String url = this.e(detailSearchRequest);
      return this.d(url);
   }

   @Override
   public boolean c(String rgcRequest) {
      this.b = 10003;
      // Only the reverse-geocode request appends the token.
      this.d = true;
      String url = this.e(rgcRequest);
      return this.d(url);
   }
}
