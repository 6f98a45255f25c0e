/*
 * Base response envelope holding a status string, a message, a payload of type T and a user
 * section L whose data is of type K. The cache flag is set through setCache, for example by
 * ModelCache.setReceiveModel, and timeout follows the same stored-times-60 rule as ModelCache.
 */
package com.meldemex.API;

public abstract class RootReceiveModel<T, K, L extends UserRootReceiveModel<K>> {
    private static String STATUS_SUCCESS = "success";
    private static String STATUS_FAILED = "failed";
    public int VERSION = 5;
    private boolean cache;
    private int timeout = 0;
    private T data;
    private String message;
    private String status;
    private L user;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public int getTimeout() {
        return timeout;
    }

    public L getUser() {
        return user;
    }

    public boolean isCache() {
        return cache;
    }

    /**
     * Compares against the fixed success string, so a null status or any other value, including
     * the failed string, gives false.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    /**
     * True only when the stored value is nonzero and exceeds the current epoch seconds;
     * setTimeout(2) stores 120.
     */
    public boolean isTimeout() {
        return timeout != 0 && (timeout > (int) (System.currentTimeMillis() / 1000));
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout * 60;
    }

    public void setUser(L user) {
        this.user = user;
    }

}
