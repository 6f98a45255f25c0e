// Stand-in for the unpublished OkGo fork's StringCallback: the body is delivered as a String.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback {
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
