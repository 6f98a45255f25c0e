/*
 * Plain bean for one screenshot of a Play app, with ids, rank, an auto value, a file name and a
 * source URL.
 */
package com.meldemex.API.market;

public class PlayAppScreenShotsModel {

    private int id;
    private int pid;
    private int rank;
    private int auto;
    private String filename;
    private String sourceurl;

    public int getAuto() {
        return auto;
    }

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public int getRank() {
        return rank;
    }

    public String getSourceUrl() {
        return sourceurl;
    }

    public boolean hasSourceUrl(){
        // False for null or the empty string, while a string of only spaces still counts as a URL.
        return !(sourceurl == null || sourceurl.equals(""));
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceurl = sourceUrl;
    }

    @Override
    public String toString() {
        // Labels the sourceurl field as sourceUrl. String fields appear quoted, and null prints as
        // 'null'.
        return "PlayAppScreenShotsModel{" +
                "id=" + id +
                ", pid=" + pid +
                ", rank=" + rank +
                ", auto=" + auto +
                ", filename='" + filename + '\'' +
                ", sourceUrl='" + sourceurl + '\'' +
                '}';
    }
}
