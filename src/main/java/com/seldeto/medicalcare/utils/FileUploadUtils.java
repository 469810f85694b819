/*
 * Sends text fields and local files to a server in one multipart HTTP POST through the Apache
 * HttpClient, and reports the outcome through upLoadCallBack. Upload stores the callback, builds a
 * new client with 60-second timeouts, and adds a "file" pair to the text pairs for each path whose
 * size is at most 10 MiB. It then calls post on the calling thread. post turns each pair into a
 * form part, sends the request to the URL given to the constructor, and reads the JSON reply's
 * flag and data fields. Each instance keeps the client and callback of its latest Upload.
 */
package com.seldeto.medicalcare.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FileUploadUtils {
    private DefaultHttpClient client;
    //超时时间
    private int connectTimeout = 5000;
    /**
     * Callback from the latest Upload call; post checks it for null before each use.
     */
    private upLoadCallBack caBack;
    /**
     * Target URL, set only by the one-argument constructor.
     */
    private String serverPath;
    /**
     * 10 MiB is 10,485,760 bytes; larger files are left out of the request.
     */
    private long fileMaxSize = 10*1024*1024;

    public FileUploadUtils(){

    }

    public FileUploadUtils(String path){
        serverPath = path;
    }


    /**
     * 开始上传
     * @param valueList  字符参数
     * @param path  文件参数
     */
    public void Upload(List<NameValuePair> valueList, List<String> path,upLoadCallBack caBack){


        this.caBack = caBack;
        // A new client and connection manager are built on every Upload call.
        BaseRequest();
        List<NameValuePair> list = new ArrayList<>();
        if(valueList!=null&&valueList.size()>0){
            list.addAll(valueList);
        }
        // path must be non-null. Each accepted path becomes a pair named "file" whose value is the
        // path itself, which post recognizes in order to attach the file. A size of exactly
        // 10,485,760 bytes is still included, and an IOException while reading the size logs the
        // error and skips that path.
        for (String s:path){
            long size = 0;
            try {
                size = getFileSizes(new File(s));
                if(size<=fileMaxSize) {
                    list.add(new BasicNameValuePair("file", s));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With no text pairs and no accepted files, nothing is sent and the callback is not
        // invoked.
        if(list!=null&&list.size()>0) {
            post(list);
        }

    }


    private void BaseRequest(){
        // 5000 ms × 12 = 60,000 ms, used for the connection-manager wait, the connect and the
        // socket read.
        HttpParams params = new BasicHttpParams();
        //设置连接超时时间
        ConnManagerParams.setTimeout(params, connectTimeout * 12);
        //设置  请求超时
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout * 12);
        HttpConnectionParams.setSoTimeout(params, connectTimeout * 12);

        // Plain HTTP is registered on port 80 and HTTPS on 443 with the library's default SSL
        // socket factory. The thread-safe manager lets this client's connections be used from
        // several threads.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(manager, params);
    }

    /**
     * Blocks on the network, so it must not run on Android's main thread. On a non-200 status the
     * callback gets false once, in the catch.
     */
    private String post(List<NameValuePair> list){
        String tip = null;
        String serverPath1 = serverPath;
        HttpPost request = new HttpPost(serverPath1);
        try {
            MultipartEntity formEntity = new MultipartEntity();
            // 添加参数
            for (int i = 0; i < list.size(); i++) {
                // Pairs named "file" carry a local path and become file parts; every other pair
                // becomes a text part.
                if(list.get(i).getName().equals("file")){
                    list.get(i).getValue();
                    FileBody bin = new FileBody(new File(list.get(i).getValue()));
                    formEntity.addPart(list.get(i).getName(), bin);
                }else{
                    // Non-empty text is sent as UTF-8. An empty or null value still becomes an
                    // empty part, so the field name reaches the server.
                    if(!TextUtils.isEmpty(list.get(i).getValue())){
                        formEntity.addPart(list.get(i).getName(), new StringBody(list.get(i).getValue(), Charset.forName("UTF-8")));
                    }else {
                        formEntity.addPart(list.get(i).getName(), new StringBody(""));
                    }
                }
            }
            // Logs the total multipart body length in bytes before sending.
            Log.e("lsl","size = "+formEntity.getContentLength());
            request.setEntity(formEntity);

            // 发送请求
            HttpResponse httpResponse = client.execute(request);
            // 判断是够请求成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取返回的数据
                String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                JsonParser parser = new JsonParser();
                // A body that is not a JSON object makes parse or getAsJsonObject throw, and the
                // catch turns that into onup(false, null).
                JsonObject resultJson = parser.parse(result).getAsJsonObject();
                if (null == resultJson) {
                    tip = "服务器异常";
                    if (caBack != null) {
                        caBack.onup(false, null);
                    }
                    return tip;
                }
                // A reply without a "flag" primitive throws here and also ends in onup(false,
                // null). When flag is true, the "data" object goes to the callback, or null when
                // the reply has no "data" key.
                boolean isSuccess = resultJson.getAsJsonPrimitive("flag").getAsBoolean();
                if (isSuccess) {
                    tip = "上传成功";
                    JsonObject callJson = resultJson.getAsJsonObject("data");
                    if(callJson== null){
                        if (caBack != null) {
                            caBack.onup(true, null);
                        }
                        return tip;
                    }
                    if (caBack != null) {
                        JsonObject object = resultJson.getAsJsonObject("data");

                        caBack.onup(true, object);
                    }
                }else{
                    tip = "上传失败";
                    if (caBack != null) {
                        caBack.onup(false, null);
                    }
                }
            }else {
                throw new TimeoutException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (caBack != null) {
                caBack.onup(false, null);
            }
        }
        // Returns a status text when a 200 reply with a JSON object was read and null otherwise;
        // Upload does not use it.
        return tip;
    }




    /** 取得文件大小
     * @param f
     * @return
     * @throws IOException
     */
    public long getFileSizes(File f) throws IOException {
        // Uses FileInputStream.available(), which for a regular local file reports its length in
        // bytes. A missing file returns 0, and the stream is closed in finally.
        long size = 0;
        try {
            FileInputStream inputStream = null;
            if (f.exists()){
                inputStream = new FileInputStream(f);
                try {
                    size = inputStream.available();
                } finally {
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return size;
    }



    /**
     * flag is true only for a 200 reply whose "flag" is true; jsonObject then holds the reply's
     * "data" object, or null.
     */
    public interface upLoadCallBack{
        void onup(boolean flag,JsonObject jsonObject);
    }
}
