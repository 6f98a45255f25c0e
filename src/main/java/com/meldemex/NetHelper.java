/*
 * Wraps HTTP calls around a lazily created shared instance. The doRequest overloads send POST
 * requests through OkGo and fill in defaults down to the six-argument version. That version saves
 * each successful body to disk gzipped, and reads it back only when a request fails. doFileRequest
 * downloads to a file and can serve a fresh copy from disk before going to the network. Both store
 * their data under a name made from the MD5 of the URL plus the JSON of the parameters.
 * directFakeDNSGetRequest is a separate GET that runs on its own thread and resolves hosts through
 * OkGo.fakeDns.
 */
package com.meldemex;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NetHelper {
    private static NetHelper instance;

    /**
     * Creates the instance on first call and returns the same one after that.
     */
    public static NetHelper getInstance(){
        if (instance == null) instance = new NetHelper();
        return instance;
    }

    /**
     * The network call runs on a new thread. The Handler is bound to the calling thread's Looper,
     * so onSuccess runs back on that thread, and so does onFailure after an IOException.
     */
    public void directFakeDNSGetRequest(final String url,final StringCallback callback){
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread; otherwise the constructor throws.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                callback.onSuccess((String) (msg.obj));
            }
        };
        new Thread(){
            @Override
            public void run() {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.dns(OkGo.fakeDns);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.header("User-Agent","Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
                Call call = clientBuilder.build().newCall(requestBuilder.build());
                try {
                    Response response = call.execute();
                    Message msg = new Message();
                    // The body is read to a string on the background thread, and only the finished
                    // string is handed to the Handler.
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                } catch (final IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null, e);
                        }
                    });
                }
            }
        }.start();
    }

    public void doFileRequest(final String url, ArrayList<RequestParam> params, final DownloadCallback callback, final boolean useCache, final int expireTime, long timeout){
        // The cache key covers both URL and parameters, so the same URL with parameters in a
        // different order or with other values maps to a different file.
        String id = DisplayUtils.md5(url+new Gson().toJson(params));
        if(useCache) {
            File exist = new File(FileUtils.cacheDirPath + "/files/" + id);
            if (exist.exists()) {
                // expireTime is in seconds and is measured from the file's last modification; 0
                // means the file never expires. For example, with 3600 and a file written two
                // hours ago, 7,200,000 ms exceeds 3,600,000 ms, so the download runs again.
                if (expireTime != 0 && System.currentTimeMillis() - exist.lastModified() > expireTime * 1000L){
                    // Cached file expired, fall through to the network request
                }else {
                    // A cache hit reports onStart then onSuccess and returns without any network
                    // request.
                    callback.onStart();
                    callback.onSuccess(exist);
                    return;
                }
            }
        }
        final PostRequest httpRequest = OkGo.post(url);
        for (int i = 0; i < params.size(); i ++){
            httpRequest.params(params.get(i).getName(), params.get(i).getValue());
        }
        if (timeout != 0){
            httpRequest.timeout(timeout);
        }
        final String finalId = id;
        // Downloads into the files cache directory under the same id, so a later call with
        // useCache finds this file.
        httpRequest.execute(new FileCallback(FileUtils.cacheDirPath + "/files", id) {
            public void onFileReady(boolean isFromCache, File file, Request httpRequest, Response httpResponse) {
                callback.onSuccess(file);
            }

            @Override
            public void downloadProgress(long progress, long total, float percent, long speedPerS) {
                callback.onProgress(progress, total, percent, speedPerS);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response httpResponse, Exception e) {
                // Fall back to a still valid downloaded copy when the request fails
                File exist = new File(FileUtils.cacheDirPath + "/files/" + finalId);
                // Uses the same expiry rule as the cache check above, so an expired file is
                // reported as a failure rather than served.
                if (exist.exists()) {
                    if (expireTime != 0 && System.currentTimeMillis() - exist.lastModified() > expireTime * 1000L){
                        callback.onFailure(httpResponse, e);
                    }else {
                        callback.onStart();
                        callback.onSuccess(exist);
                    }
                }else{
                    callback.onFailure(httpResponse, e);
                }
            }

            @Override
            public void onResponse(boolean isFromCache, Object body, Request httpRequest, Response httpResponse) {
                onFileReady(isFromCache, (File)body, httpRequest, httpResponse);
            }
        });

    }

    public void doGoogleFileRequest(final String url, final DownloadCallback callback){
        // Always caches, with no expiry, and passes 5000 as the request timeout.
        doFileRequest(url, new ArrayList<RequestParam>(), callback, true, 0, 5000);
    }

    public void doRequest(final String url, final StringCallback callback, final boolean useCache){
        doRequest(url, new ArrayList<RequestParam>(), useCache, callback);
    }

    public void doRequest(final String url, final ArrayList<RequestParam> params, final boolean useCache, final StringCallback callback){
        doRequest(url, params, useCache, callback, 0);
    }

    /**
     * Defaults the timeout to 0, which leaves the request's own timeout unchanged.
     */
    public void doRequest(final String url, final ArrayList<RequestParam> params, final boolean useCache, final StringCallback callback, final int expireTime){
        doRequest(url, params, useCache, callback, expireTime, 0);
    }

    /**
     * Returns the stored entry only when its expireTime is nonzero and later than the current Unix
     * time in seconds. Otherwise, or if reading or parsing fails, the file is deleted and null is
     * returned. An entry saved with expireTime 0 is therefore never returned.
     */
    private CacheEntry readResponseCache(String url,CacheEntry entry){
        Gson gson = new Gson();
        String id = FileUtils.cacheDirPath + "/network/" + DisplayUtils.md5(url + gson.toJson(entry.getParams()));
        String json = null;
        File cacheFile = new File(id);
        if (!cacheFile.exists()){
            return null;
        }else{
            try {
                json = DisplayUtils.gunzipToString(FileUtils.readFile(id));
                entry = gson.fromJson(json, CacheEntry.class);
                if (entry.getExpireTime() != 0 && entry.getExpireTime() > System.currentTimeMillis()/1000) {
                    return entry;
                }else{
                    new File(id).delete();
                }
            } catch (Exception e) {
                new File(id).delete();
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveResponseCache(String url,CacheEntry entry){
        Gson gson = new Gson();
        String id = DisplayUtils.md5(url + gson.toJson(entry.getParams()));
        // Writes to the network cache directory under the same MD5 name that readResponseCache
        // builds its path from.
        FileUtils.writeFile(DisplayUtils.gzipString(gson.toJson(entry)), FileUtils.cacheDirPath + "/network/", id);
    }

    public void doRequest(final String url, final ArrayList<RequestParam> params, final boolean useCache, final StringCallback callback, final int expireTime, long timeout){
        final PostRequest httpRequest = OkGo.post(url);
        for (int i = 0; i < params.size(); i ++){
            httpRequest.params(params.get(i).getName(), params.get(i).getValue());
        }
        httpRequest.headers("User-Agent","Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");
        if (timeout != 0){
            httpRequest.timeout(timeout);
        }
        httpRequest.execute(new com.lzy.okgo.callback.StringCallback() {
            // The caller gets the result before it is cached. Every successful body is saved, with
            // useCache kept only as the entry's cached flag.
            public void onStringResponse(boolean isFromCache, String result, Request httpRequest, Response httpResponse) {
                callback.onSuccess(result);
                CacheEntry entry = new CacheEntry();
                entry.setCached(useCache);
                entry.setParams(params);
                entry.setBody(result);
                entry.setExpireTime(expireTime);
                saveResponseCache(url, entry);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response httpResponse, Exception e) {
                // Fall back to the cached response when the request fails
                CacheEntry entry = new CacheEntry();
                entry.setParams(params);
                if((entry = readResponseCache(url, entry)) == null){
                    callback.onFailure(httpResponse, e);
                }else{
                    // A cached answer is reported like a fresh one, with onStart followed by
                    // onSuccess.
                    callback.onStart();
                    callback.onSuccess(entry.getBody());
                }
            }

            @Override
            public void onResponse(boolean isFromCache, Object result, Request httpRequest, Response httpResponse) {
                onStringResponse(isFromCache,(String)result,httpRequest,httpResponse);
            }
        });
    }

    /**
     * The record written to the network cache as gzipped Gson JSON, holding the body, cached flag,
     * expiry value and request parameters.
     */
    private class CacheEntry{
        private String body;
        private boolean cached;

        public String getBody() {
            return body;
        }

        public void setExpireTime(int value){
            this.expireTime = value;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        public int getExpireTime() {
            return expireTime;
        }

        public ArrayList<RequestParam> getParams() {
            return params;
        }

        public void setParams(ArrayList<RequestParam> params) {
            this.params = params;
        }

        private int expireTime;
        private ArrayList<RequestParam> params;
    }

    /**
     * One name/value pair sent as a POST form field. It is also serialized into every cache key,
     * so its values decide which cache file is used.
     */
    public class RequestParam{
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
    /**
     * Cache hits call onStart just before onSuccess.
     */
    public interface DownloadCallback{
        public void onStart();
        public void onProgress(long progress, long total, float percent, long speedPerS);
        public void onFailure(Response response, Exception ex);
        public void onSuccess(File file);
    }
    public interface StringCallback{
        public void onStart();
        public void onFailure(Response response, Exception ex);
        public void onSuccess(String body);
    }
}
