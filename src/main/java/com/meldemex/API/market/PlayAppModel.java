/*
 * Describes one Play app with its developer, version, media, translation and counter data, and
 * links to its articles, APK files and screenshots. Most string fields are public, so they can be
 * read or written directly as well as through the accessors, while the int fields are private.
 * Yes/no facts such as free, hasdata, hasheaderimage and hasvideo are stored as 1 or 0 and read
 * back by testing for exactly 1. The three array fields start as empty arrays. description, intro,
 * recentchanges and title read back as an empty string when null.
 */
package com.meldemex.API.market;

import com.meldemex.API.article.ArticleModel;

public class PlayAppModel {

    private int clicksum;
    private int currentversioncode;
    /**
     * A direct write to a public field and a setter call have the same effect, and neither one
     * runs any check.
     */
    public String currentversionname;
    public String developeremail;
    public String developername;
    public String developerwebsite;
    private int downloadsum;
    /**
     * The matching boolean getters test for exactly 1, so a value other than 0 or 1 held here
     * reads as false.
     */
    private int free;
    private int hasdata;
    private int hasheaderimage;
    private int hasvideo;
    private int id;
    public String packageName;
    private int playavailablestatus;
    public String price;
    private int type;
    private int updatetime;
    private int uploaddate;
    public String videourl;
    public String description;
    public String iconurl;
    public String headerurl;
    public String recentchanges;
    public String privacypolicyurl;
    public String title;
    public String intro;
    public String youku;
    public String transname;//翻译团队名
    public String translatedescription;//翻译文字描述

    /**
     * Starts empty instead of null, but setArticles and setFiles store whatever array they get,
     * including null, and getArticles and getFiles return it unchanged.
     */
    private ArticleModel[] article = new ArticleModel[0];
    private PlayApkModel[] files = new PlayApkModel[0];

    /**
     * getScreenShots returns this field as stored, while getScreenShotsCount also handles null, so
     * the count still works after setScreenShots(null).
     */
    private PlayAppScreenShotsModel[] screen_shots = new PlayAppScreenShotsModel[0];


    public ArticleModel[] getArticles() {
        return article;
    }

    public int getClickSum() {
        return clicksum;
    }

    public int getCurrentVersionCode(){
        return currentversioncode;
    }

    public String getCurrentVersionName(){
        return currentversionname;
    }

    public String getDescription() {
        // Other string getters, such as getIconUrl or getPrice, return null unchanged instead of
        // an empty string.
        return description != null ? description : "";
    }

    public String getDeveloperEmail() {
        return developeremail;
    }

    public String getDeveloperName() {
        return developername;
    }

    public String getDeveloperWebsite() {
        return developerwebsite;
    }

    public int getDownloadSum() {
        return downloadsum;
    }

    public PlayApkModel[] getFiles() {
        return files;
    }

    public String getHeaderUrl(){
        return headerurl;
    }

    public String getIconUrl() {
        return iconurl;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro != null ? intro : "";
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPlayAvailableStatus() {
        return playavailablestatus;
    }

    public String getPrice() {
        return price;
    }

    public String getPrivacyPolicyUrl(){
        return privacypolicyurl;
    }

    public String getRecentChanges() {
        return recentchanges != null ? recentchanges : "";
    }

    public PlayAppScreenShotsModel[] getScreenShots() {
        return screen_shots;
    }

    public int getScreenShotsCount() {
        // Reports 0 both for an empty array and for null, so a count of 0 does not tell which case
        // holds.
        return screen_shots == null ? 0 : screen_shots.length;
    }

    public String getTitle(){
        return title != null ? title : "";
    }

    public String getTransName(){return transname;}

    public String getTranslateDescription(){return translatedescription;}

    public int getType() {
        return type;
    }

    public int getUpdateTime() {
        return updatetime;
    }

    public int getUploadDate() {
        return uploaddate;
    }

    public String getVideoUrl() {
        return videourl;
    }

    public String getYouKu(){return youku;}

    public boolean hasData() {
        return hasdata == 1;
    }

    public boolean hasHeaderImage(){
        return hasheaderimage == 1;
    }

    public boolean hasVideo(){
        // Reads the stored flag, not videourl, so it can disagree with whether getVideoUrl returns
        // a URL.
        return hasvideo == 1;
    }

    public boolean isFree() {
        return free == 1;
    }

    public void setArticles(ArticleModel[] articles) {
        this.article = articles;
    }

    public void setCurrentVersionCode(int currentVersionCode){this.currentversioncode=currentVersionCode;}

    public void setCurrentVersionName(String currentVersionName){this.currentversionname=currentVersionName;}

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloperEmail(String developerEmail) {
        developeremail = developerEmail;
    }

    public void setDeveloperName(String developerName) {
        developername = developerName;
    }

    public void setDeveloperWebsite(String developerWebsite) {
        developerwebsite = developerWebsite;
    }

    public void setFiles(PlayApkModel[] files) {
        this.files = files;
    }

    public void setFree(boolean free) {
        // Booleans are turned into 1 or 0 here, the only form the getters read back as true or
        // false.
        this.free = free ? 1 : 0;
    }

    public void setHasData(boolean hasData) {
        this.hasdata = hasData ? 1 : 0;
    }

    public void setHasHeaderImage(boolean hasHeaderImage){
        this.hasheaderimage = hasHeaderImage ? 1 : 0 ;
    }

    public void setHasVideo(boolean hasVideo){
        this.hasvideo = hasVideo ? 1 : 0 ;
    }

    public void setHeaderUrl(String headerUrl){
        this.headerurl = headerUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconurl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlayAvailableStatus(int playAvailableStatus) {
        this.playavailablestatus = playAvailableStatus;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl){
        this.privacypolicyurl = privacyPolicyUrl;
    }

    public void setRecentChanges(String recentChanges){this.recentchanges=recentChanges;}

    public void setScreenShots(PlayAppScreenShotsModel[] screenShots) {
        this.screen_shots = screenShots;
    }

    public void setTitle(String title){this.title = title;}

    public void setTransName(String transName){this.transname=transName;}

    public void setTranslateDescription(String translateDescription){this.translatedescription=translateDescription;}

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(int updateTime) {
        this.updatetime = updateTime;
    }

    public void setUploadDate(int uploadDate) {
        this.uploaddate = uploadDate;
    }

    public void setVideoUrl(String videoUrl) {
        this.videourl = videoUrl;
    }

    public void setYouKu(String youKu){
        this.youku = youKu;
    }
}
