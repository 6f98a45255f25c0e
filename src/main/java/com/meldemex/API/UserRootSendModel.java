/*
 * Abstract user section for requests, holding an action code, data of type T and the session
 * string.
 */
package com.meldemex.API;

import com.meldemex.ApiClient;

public abstract class UserRootSendModel<T> {

    /**
     * Protected, and the class is abstract, so instances come only from subclasses.
     */
    protected UserRootSendModel() {

    }

    private int action;
    private T data;
    /**
     * Read from ApiClient.session once, when the instance is created.
     */
    private String session = ApiClient.session;

    public int getAction() {

        return action;
    }

    public T getData() {
        return data;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(T data) {
        this.data = data;
    }
}
