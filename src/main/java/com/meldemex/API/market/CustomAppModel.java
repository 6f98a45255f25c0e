/*
 * Holds one app entry from the cloud store as a mutable bean, and no method reaches outside the
 * object. The int field type is a bit set built from the TYPE_ constants. addType and deleteType
 * edit it, and hasType tests it by delegating to the static containType. Two yes/no facts are
 * stored as the ints 1 and 0 and exposed as booleans. Some getters turn a null field into an empty
 * value, so callers of those getters need no null check.
 */
package com.meldemex.API.market;

/**
 * 对应云商店中得到的应用信息。
 */
public class CustomAppModel {
    /**
     * Each flag is a distinct power of two, so any set of them can be ORed into one int without
     * overlap, for example STANDALONE|CHINESE is 1|4 = 5.
     */
    public final static int TYPE_STANDALONE = 1;
    public final static int TYPE_MOE = 2;
    public final static int TYPE_CHINESE = 4;
    public final static int TYPE_CHANGE = 8;

    private int id;
    private String packageName;
    private String title;
    private String intro;
    private String description;
    /**
     * Starts as an empty array in the constructor, but setScreenShots can store null, and
     * getScreenShots then hides that null.
     */
    private CustomAppScreenShotsModel[] screen_shots;
    private String downloadurl;
    private int downloadtime;
    /**
     * foundauthor and updateavailable hold 1 for true and 0 for false, and their getters test for
     * exactly 1, so any other stored value reads as false.
     */
    private int foundauthor;
    private int updateavailable;
    private int type;
    private String size;
    private String videourl;
    private int viewtimes;
    private String versionname;
    private int versioncode;

    private String provider;

    private int recordtime;

    public CustomAppModel() {
        super();
        screen_shots = new CustomAppScreenShotsModel[0];
    }

    /**
     * True only when every bit set in part is also set in origin: with origin 5, part 4 gives 5&4
     * = 4 and true, part 6 gives 5&6 = 4 and false, and part 0 is always true.
     */
    public static boolean containType(int origin, int part) {
        int temp = origin & part;
        return temp == part;
    }

    /**
     * 给App类型添加Flag
     *
     * @param type 类型
     */
    public void addType(int type) {
        this.type = this.type | type;
    }

    /**
     * 删除App类型
     *
     * @param type 类型
     */
    public void deleteType(int type) {
        // Clears only the given bits and keeps the rest: type 7 with deleteType(2) becomes 7 & ~2
        // = 5, and clearing a flag that is not set leaves type unchanged.
        this.type = this.type & (~type);
    }

    public String getDescription() {
        // Null comes back as an empty string, as in getPackageName and getTitle, while intro,
        // provider, size and the URL getters return null unchanged.
        return description == null ? "" : description;
    }

    /**
     * 获取一共有多少次下载
     */
    public int getDownloadTime() {
        return downloadtime;
    }

    /**
     * 获取APP下载页的URL
     */
    public String getDownloadUrl() {
        return downloadurl;
    }

    /**
     * 判断是否找到作者资料
     *
     * @return 找到返回true
     */
    public boolean getFoundAuthor() {
        return foundauthor == 1;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * 获取云商店中记录本应用的时间
     */
    public int getRecordTime() {
        return recordtime;
    }

    public CustomAppScreenShotsModel[] getScreenShots() {
        // Returns a fresh empty array instead of null, so callers can loop over the result
        // directly.
        if (screen_shots == null) return new CustomAppScreenShotsModel[0];
        return screen_shots;
    }

    /**
     * 获取应用的大小
     */
    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * 获取应用的App类型
     *
     * @return 按位取的type。
     */
    public int getType() {
        return type;
    }

    /**
     * 判断有没有可用的更新。
     *
     * @return true-有可用的更新。
     */
    public boolean getUpdateAvailable() {
        return updateavailable == 1;
    }

    /**
     * 获取应用的versioncode
     */
    public int getVersionCode() {
        return versioncode;
    }

    /**
     * 获取应用的versionname
     */
    public String getVersionName() {
        return versionname;
    }

    /**
     * 获取视频URL
     *
     * @return 视频URL
     */
    public String getVideoUrl() {
        return videourl;
    }

    public int getViewTimes() {
        return viewtimes;
    }

    /**
     * 判断App类型中是否含有特定的Flag
     *
     * @param type 类型
     * @return 如果含有Flag true，反之false
     */
    public boolean hasType(int type) {
        return containType(this.type, type);
    }

    /**
     * 是否含有视频
     *
     * @return 有true 无false
     */
    public boolean hasVideo() {
        // False for both null and the empty string, so a blank URL counts as no video.
        return !(videourl == null || videourl.length() == 0);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadTime(int downloadTime) {
        this.downloadtime = downloadTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadurl = downloadUrl;
    }

    public void setFoundAuthor(boolean foundAuthor) {
        this.foundauthor = foundAuthor ? 1 : 0;
    }

    /**
     * 设置一个APP的Id
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRecordTime(int recordTime) {
        this.recordtime = recordTime;
    }

    public void setScreenShots(CustomAppScreenShotsModel[] screenShots) {
        this.screen_shots = screenShots;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateavailable = updateAvailable ? 1 : 0;
    }

    public void setVersionCode(int versionCode) {
        this.versioncode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionname = versionName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videourl = videoUrl;
    }

    public void setViewTimes(int viewTimes) {
        this.viewtimes = viewTimes;
    }
}
