/*
 * Holds the details of one listed app, such as its package name, developer, score, downloads,
 * price and category, filled in one field at a time through setters.
 */
package com.meldemex.model;

/**
 * A plain holder for one app's data. The fields are package-private, so classes in
 * com.meldemex.model can read them directly. timestamp, versionCode and size have setters but no
 * getters here. price is kept as text exactly as it was set.
 */
public class AppItem {
    /**
     * There is no constructor, so every String field starts as null and every int field as 0 until
     * its setter runs. A getter called first returns those defaults.
     */
    int score;
    String subtitle;
    int downloads;
    String packageName;
    String developer;
    String iconUrl;
    String category;
    String description;
    /**
     * Being int, timestamp, versionCode and size hold at most 2,147,483,647. A larger value has to
     * be narrowed before its setter can take it.
     */
    int timestamp;
    int versionCode;
    int size;
    String price;

    public String getPrice() {
        return price;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPackageName() {
        return packageName;
    }
}
