/*
 * Holds the seven text fields of one app entry in a list, every one a String, star and price
 * included, and prints them all in toString.
 */
package com.meldemex.model;

public class GooglePlayWebListItem {
    private String description;
    private String iconUrl;
    private String title;
    private String packageName;
    private String developer;
    /**
     * Has a setter but no getter, so outside code sees the price only through toString.
     */
    private String price;
    private String star;

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getStar() {
        return this.star;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStar(String star) {
        this.star = star;
    }

    /**
     * Every field is printed and quoted, so an unset field shows as 'null' in quotes rather than
     * being left out. For example, with only title set to X the output has title='X' and
     * description='null'.
     */
    @Override
    public String toString() {
        return "GooglePlayWebListItem{description='" + this.description + '\'' + ", iconUrl='" + this.iconUrl + '\'' + ", title='" + this.title + '\'' + ", packageName='" + this.packageName + '\'' + ", developer='" + this.developer + '\'' + ", price='" + this.price + '\'' + ", star='" + this.star + '\'' + '}';
    }
}
