// Stand-in for the unpublished OkGo fork's callback base: the body is parsed on the worker thread, results arrive on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback {
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, Object body, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}
