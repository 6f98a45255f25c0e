/*
 * Plain bean for one screenshot of a store app, with the ints aid, id and rank plus an md5 string;
 * each field has only a getter and setter, with no checks.
 */
package com.meldemex.API.market;

public class CustomAppScreenShotsModel {

    private int aid;
    private int id;
    private String md5;
    private int rank;

    public int getAid() {
        return aid;
    }

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public int getRank() {
        return rank;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
