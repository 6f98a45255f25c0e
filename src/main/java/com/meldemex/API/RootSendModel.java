/*
 * Base request envelope pairing a payload of type T with a user section whose data is of type K.
 */
package com.meldemex.API;

public abstract class RootSendModel<T, K> {
    private T data;
    private UserRootSendModel<K> user;

    public T getData() {
        return data;
    }

    public UserRootSendModel<K> getUser() {
        return user;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setUser(UserRootSendModel<K> user) {
        this.user = user;
    }
}
