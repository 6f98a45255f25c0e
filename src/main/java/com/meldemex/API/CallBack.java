package com.meldemex.API;

import f.ab;

/**
 * Result handlers are bound to RootReceiveModel subtypes, so onResponse always receives a full
 * response envelope.
 */
public interface CallBack<T extends RootReceiveModel> {
    void onResponse(T result);

    void onError(ab response, Exception e);

    void onCache();
}
