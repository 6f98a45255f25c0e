// Stand-in for the unpublished OkGo fork's POST request with form params.
package com.lzy.okgo.request;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest {
    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, String value) {
        form.add(key, value);
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(form.build()).build();
    }
}
