/*
 * Describes one resource file: filename, description, md5 string, long size and a private flag
 * that defaults to false.
 */
package com.meldemex.API.index;

public class ResourcesFileItem {
    private String description;
    private String filename;
    private String md5;
    private long size;
    private boolean isPrivate = false;

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Alias of getFilename; setName likewise writes filename.
     */
    public String getName() {
        return filename;
    }

    /**
     * Drops everything from the last dot on, e.g. "a.b.zip" gives "a.b"; a filename with no dot
     * throws StringIndexOutOfBoundsException, and a null filename throws NullPointerException.
     */
    public String getShortName() {
        return filename.substring(0, filename.lastIndexOf("."));
    }

    public long getSize() {
        return size;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.filename = name;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
