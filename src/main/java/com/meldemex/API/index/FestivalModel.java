/*
 * Holder for festival display settings: name, image, an optional app link, and an optional video
 * with source, URL, ratio and status flag. All flags and the ratio are boxed, so each getter
 * returns null until set.
 */
package com.meldemex.API.index;

public class FestivalModel {
    private String appUrl;
    private Boolean hasApp;
    private Boolean hasVideo;
    private String image;
    private Boolean isFestival;
    private String name;
    /**
     * Double rather than double, so an absent ratio stays null instead of 0.0.
     */
    private Double videoRatio;
    private String videoSource;
    private Boolean videoStatus;
    private String videoUrl;

    public String getAppUrl() {
        return appUrl;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Double getVideoRatio() {
        return videoRatio;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public Boolean getVideoStatus() {
        return videoStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the boxed value, so testing it directly in an if unboxes a null and throws
     * NullPointerException when it is unset.
     */
    public Boolean hasApp() {
        return hasApp;
    }

    public Boolean hasVideo() {
        return hasVideo;
    }

    public Boolean isFestival() {
        return isFestival;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setHasApp(Boolean hasApp) {
        this.hasApp = hasApp;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The setters add a has or is prefix to match the getters, e.g. setIsFestival pairs with
     * isFestival().
     */
    public void setIsFestival(Boolean isFestival) {
        this.isFestival = isFestival;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoRatio(Double videoRatio) {
        this.videoRatio = videoRatio;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoStatus(Boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
