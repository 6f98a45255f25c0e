/*
 * Plain bean for one downloadable APK file found for a Play app, holding ids, size, version,
 * package name, title and a file name part. Getters return fields as stored, except
 * getFilenameFix, which turns null into an empty string. toString prints all eight fields.
 */
package com.meldemex.API.market;

/**
 * Play上找到的Apk列表
 */
public class PlayApkModel {

    private int id;
    private int pid;
    /**
     * Held as a long, unlike the int fields, so sizes above Integer.MAX_VALUE (about 2 GB) still
     * fit.
     */
    private long size;
    private int versioncode;
    private String packageName;
    private String title;
    private String versionname;
    private String filenamefix;

    public String getFilenameFix() {
        // Null becomes an empty string, so callers can join the result into a name without a null
        // check; the other string getters may return null.
        return filenamefix == null ? "" : filenamefix;
    }

    public int getId() {
        return id;
    }

    public String getPackageName(){
        return packageName;
    }

    public int getPid() {
        return pid;
    }

    public long getSize() {
        return size;
    }

    public String getTitle(){return title;}

    public int getVersionCode() {
        return versioncode;
    }

    public String getVersionName() {
        return versionname;
    }

    public void setFilenameFix(String filenameFix) {
        this.filenamefix = filenameFix;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title){this.title = title;}

    public void setVersionCode(int versionCode) {
        this.versioncode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionname = versionName;
    }

    @Override
    public String toString() {
        // String fields are quoted, and a null field prints as 'null' inside the quotes.
        return "PlayApkModel{" +
                "id=" + id +
                ", pid=" + pid +
                ", size=" + size +
                ", versioncode=" + versioncode +
                ", packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", versionname='" + versionname + '\'' +
                ", filenamefix='" + filenamefix + '\'' +
                '}';
    }
}
