/*
 * Callback with three outcomes: a parsed result, a failure with its OkHttp response, or cache.
 */
package com.meldemex.API;

import okhttp3.Response;

public interface CallBack<T extends RootReceiveModel> {
    void onResponse(T result);

    void onError(Response response, Exception e);

    void onCache();
}
