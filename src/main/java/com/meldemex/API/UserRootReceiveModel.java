/*
 * User section of a response: integer action and status codes plus data of type T, each zero or
 * null until set.
 */
package com.meldemex.API;

public class UserRootReceiveModel<T> {
    private int action;
    private  T data;
    private int status;

    public int getAction() {
        return action;
    }

    public T getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
