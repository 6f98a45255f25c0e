// Stand-in for the unpublished OkGo fork's request builder: headers, timeout, async execution through okhttp3.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private long timeout;

    BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest headers(String key, String value) {
        headers.set(key, value);
        return this;
    }

    public BaseRequest cacheMode(CacheMode mode) {
        // The mode is dropped: OkGo caches as the mode says, but this stub never reads or stores a
        // cache.
        return this;
    }

    public BaseRequest timeout(long millis) {
        timeout = millis;
        return this;
    }

    protected abstract Request buildRequest(Request.Builder builder);

    public void execute(final AbsCallback callback) {
        OkHttpClient client = OkGo.getClient();
        if (timeout > 0) client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        final Request request = buildRequest(new Request.Builder().url(url).headers(headers.build()));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, null, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                    final Object body = callback.parseNetworkResponse(response);
                    OkGo.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(false, body, request, response);
                        }
                    });
                } catch (Exception e) {
                    response.close();
                    error(call, response, e);
                }
            }

            private void error(final Call call, final Response response, final Exception e) {
                OkGo.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(false, call, response, e);
                    }
                });
            }
        });
    }
}
