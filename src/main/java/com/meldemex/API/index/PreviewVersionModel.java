/*
 * Holder for a preview version entry: two int fields, coder and versionCode, and two String
 * fields, expert and level, each stored as given.
 */
package com.meldemex.API.index;

public class PreviewVersionModel {
    private int coder;
    private String expert;
    private String level;
    private int versionCode;

    public int getCoder() {
        return coder;
    }

    public String getExpert() {
        return expert;
    }

    public String getLevel() {
        return level;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * None of the setters checks its value; the ints default to 0 and the strings to null.
     */
    public void setCoder(int coder) {
        this.coder = coder;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
