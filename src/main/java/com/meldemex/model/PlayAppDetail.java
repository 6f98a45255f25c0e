/*
 * Collects the details of one app: text fields set one at a time, free-form name and value pairs
 * in metaInfo, and screenshot URLs in screenShots. Both collections are created with the object
 * and have no setters, so they are never null. Callers grow them through putMetaInfo and
 * addScreenShot.
 */
package com.meldemex.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayAppDetail {
    private String title;
    private String developer;
    private String description;
    private String translation;
    private String category;
    private String badgeTitle;
    private String voucher;
    private String age;
    private String score;
    private String recentChange;
    /**
     * putMetaInfo replaces the value of a name that is already present, so each name keeps its
     * last value. HashMap keeps no order, so toString may list the pairs in any order.
     */
    private HashMap<String, String> metaInfo = new HashMap<>();
    private String iconUrl;
    /**
     * Keeps insertion order and allows duplicates, so adding the same URL twice lists it twice.
     */
    private ArrayList<String> screenShots = new ArrayList<>();
    private String packageName;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void putMetaInfo(String name, String value) {
        this.metaInfo.put(name, value);
    }

    public String getDeveloper() {
        return this.developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBadgeTitle() {
        return this.badgeTitle;
    }

    public void setBadgeTitle(String badgeTitle) {
        this.badgeTitle = badgeTitle;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes to it show up in this object.
     */
    public HashMap<String, String> getMetaInfo() {
        return this.metaInfo;
    }

    /**
     * age, score and recentChange have setters but no getters, so they are read back only through
     * toString.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public String getVoucher() {
        return this.voucher;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTranslation() {
        return this.translation;
    }

    public void setRecentChange(String recentChange) {
        this.recentChange = recentChange;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /**
     * Returns the live list, so entries the caller adds or removes change this object's
     * screenshots.
     */
    public ArrayList<String> getScreenShots() {
        return this.screenShots;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void addScreenShot(String url) {
        this.screenShots.add(url);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Leaves out iconUrl and packageName and shows every other field, with null ones printed as
     * 'null'.
     */
    @Override
    public String toString() {
        return "PlayAppDetail{title='" + this.title + '\'' + ", developer='" + this.developer + '\'' + ", description='" + this.description + '\'' + ", translation='" + this.translation + '\'' + ", category='" + this.category + '\'' + ", badgeTitle='" + this.badgeTitle + '\'' + ", voucher='" + this.voucher + '\'' + ", age='" + this.age + '\'' + ", score='" + this.score + '\'' + ", recentChange='" + this.recentChange + '\'' + ", metaInfo=" + this.metaInfo + ", screenShots=" + this.screenShots + '}';
    }
}
