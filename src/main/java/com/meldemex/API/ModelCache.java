/*
 * Wraps one received model together with a version number and a timeout value; storing a model
 * marks it as a cached copy.
 */
package com.meldemex.API;

public class ModelCache<T> {
    public int VERSION = 0;

    public ModelCache(int VERSION) {
        this.VERSION = VERSION;
    }

    private T receiveModel;
    private int timeout = 0;

    public T getReceiveModel() {
        return receiveModel;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * True only when timeout is nonzero and larger than the current Unix time in seconds;
     * setTimeout stores its argument times 60, e.g. 5 becomes 300.
     */
    public boolean isTimeout() {
        return timeout != 0 && (timeout > (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * T must be a non-null RootReceiveModel subtype, or the cast or the setCache call throws.
     */
    public void setReceiveModel(T receiveModel) {
        ((RootReceiveModel) receiveModel).setCache(true);
        this.receiveModel = receiveModel;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout * 60;
    }
}
