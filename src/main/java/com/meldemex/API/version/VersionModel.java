/*
 * Holds two integer version numbers, a version name and a string-to-string map named fakeDNS, each
 * with a plain getter and setter and no validation. getFakeDNS returns the stored HashMap
 * reference itself, so a caller's changes to that map show in the model.
 */
package com.meldemex.API.version;

import java.util.HashMap;

public class VersionModel {
    private int version;
    private int apiVersion;
    private String versionName;
    private HashMap<String,String> fakeDNS;


    public int getApiVersion() {
        return apiVersion;
    }

    public HashMap<String, String> getFakeDNS() {
        return fakeDNS;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setFakeDNS(HashMap<String, String> fakeDNS) {
        this.fakeDNS = fakeDNS;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
