// Stand-in for the unpublished ACG12 article-site SDK: real HTTP (okhttp3) to a configurable server, JSON handed back as text.
// REST shape (all GET, JSON envelope {"code":0,"msg":"","data":{...}}; calls after /token send "Authorization: Bearer <token>", which /post does not need):
//   <base>/token                                   -> data: {"token":"..."}
//   <base>/categories                              -> data: {"categories":[{"ID":1276,"name":"..."}]}
//   <base>/posts?category=<ID>&page=<n>&number=<k> -> data: {"posts":[Post...]}
//   <base>/post?id=<id>                            -> data: {"post":Post}
//   Post: {"id":1,"title":"","content":"<html>","author":{"name":"","avatarURL":"","url":""},"date":{"human":""},
//          "thumbnail":{"url":""},"storage":{"items":[{"name":"","url":"","downloadPwd":"","extractPwd":""}]}}
// A failed request falls back to the last good answer cached under <cacheDir>/acg12 (onSuccess with isCache=true).
package com.acg12.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;
import okio.BufferedSource;
import okio.Okio;

public class ACG12API {
    public static String baseUrl = System.getProperty("acg12.api.url", "http://127.0.0.1:8012/acg12");
    private static ACG12API instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private String token;

    public interface Callback {
        void onFailed();

        void onSuccess(String content, boolean isCache);
    }

    private ACG12API(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static void init(Context context, String cacheDirPath) {
        instance = new ACG12API(new File(cacheDirPath != null ? cacheDirPath : context.getCacheDir().getPath(), "acg12"));
    }

    /** Before init (a post opened directly) the SDK caches under the process's temp folder, the app's cache dir on Android. */
    public static ACG12API getInstance() {
        if (instance == null) instance = new ACG12API(new File(System.getProperty("java.io.tmpdir"), "acg12"));
        return instance;
    }

    public void getToken(final Callback callback) {
        get("token", new Callback() {
            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onSuccess(String content, boolean isCache) {
                try {
                    token = new JsonParser().parse(content).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
                } catch (RuntimeException e) {
                    callback.onFailed();
                    return;
                }
                callback.onSuccess(token, isCache);
            }
        }, false);
    }

    public void getAllCategories(Callback callback) {
        get("categories", callback, true);
    }

    public void getPostsByCategory(int category, int number, int page, Callback callback) {
        get("posts?category=" + category + "&page=" + page + "&number=" + number, callback, true);
    }

    public void getPost(String id, Callback callback) {
        get("post?id=" + Uri.encode(id), callback, true);
    }

    private void get(String path, final Callback callback, final boolean useCache) {
        final File cache = new File(cacheDir, ByteString.encodeUtf8(path).md5().hex());
        Request.Builder request = new Request.Builder().url(baseUrl + "/" + path);
        if (token != null) request.header("Authorization", "Bearer " + token);
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String cached = null;
                if (useCache && cache.exists()) try (BufferedSource in = Okio.buffer(Okio.source(cache))) {
                    cached = in.readUtf8();
                } catch (IOException ignored) {
                }
                deliver(callback, cached, true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    body = response.body().string();
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                deliver(callback, body, false);
                if (useCache) try {
                    cacheDir.mkdirs();
                    Okio.buffer(Okio.sink(cache)).writeUtf8(body).close();
                } catch (IOException ignored) {
                }
            }
        });
    }

    private void deliver(final Callback callback, final String content, final boolean isCache) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (content == null) callback.onFailed();
                else callback.onSuccess(content, isCache);
            }
        });
    }
}
