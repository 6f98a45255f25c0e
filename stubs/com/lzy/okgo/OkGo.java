// Stand-in for the unpublished okhttputils/OkGo fork the app was built with: GET/POST over okhttp3, callbacks on the main thread, and the app's fake-DNS table.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    public static final FakeDns fakeDns = new FakeDns();
    private static Application context;
    private static OkHttpClient client;
    private static Handler handler;

    public static void init(Application app) {
        context = app;
    }

    public static void setFakeDnsEnabled(boolean enabled) {
        fakeDns.enabled = enabled;
    }

    public static void addFakeDns(String host, String ip) {
        fakeDns.hosts.put(host.toLowerCase(), ip);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) client = new OkHttpClient.Builder().dns(fakeDns).build();
        return client;
    }

    public static synchronized void runOnUiThread(Runnable r) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }
}
