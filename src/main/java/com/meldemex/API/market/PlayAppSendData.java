/*
 * Carries one package name, which can be set but has no getter.
 */
package com.meldemex.API.market;

public class PlayAppSendData {
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
