/*
 * One article as received: title, content, writer, post and edit times, view count, optional
 * video, linked app models and a type code with a label lookup. The hide and reproduce flags are
 * stored as integers and read back as booleans by comparing them with 1.
 */
package com.meldemex.API.article;

import com.meldemex.API.market.PlayAppModel;

public class ArticleModel {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_ANNOUNCEMENT = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_EVALUATE = 3;
    private PlayAppModel[] app;
    private String content;
    /**
     * Edit time is a String while posttime is an int, and the accessors use camel-case names that
     * the fields lack.
     */
    private String edittime;
    private int hide;
    private int id;
    private int posttime;
    private int reproduce;
    private String title;
    private int type;
    private String video;
    private int viewtimes;
    private String writer;

    public PlayAppModel[] getApps() {
        return app;
    }

    public String getContent() {
        return content;
    }

    public String getEditTime() {
        return edittime;
    }

    public int getId() {
        return id;
    }

    public int getPostTime() {
        return posttime;
    }

    /**
     * True only for the stored value 1, so 0, 2 or -1 all give false; this class has no setter for
     * the field.
     */
    public boolean getReproduce() {
        return reproduce == 1;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps 1, 2 and 3 to their own labels; every other value, such as 0, 7 or a negative, ends
     * with the TYPE_OTHER label.
     */
    public String getTypeName() {
        String result;
        switch (type) {
            case TYPE_ANNOUNCEMENT:
                result = "公告";
                break;
            case TYPE_NEWS:
                result = "资讯";
                break;
            case TYPE_EVALUATE:
                result = "评测";
                break;
            // default sits before case TYPE_OTHER and falls into it, so unknown codes share that
            // label.
            default:
            case TYPE_OTHER:
                result = "其它";
                break;
        }
        return result;
    }

    public String getVideo() {
        return video;
    }

    public int getViewTimes() {
        return viewtimes;
    }

    public String getWriter() {
        return writer;
    }

    public boolean isHide() {
        return hide == 1;
    }

    public void setApps(PlayAppModel[] app) {
        this.app = app;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEditTime(String edittime) {
        this.edittime = edittime;
    }

    /**
     * Writes 1 or 0, which matches the == 1 test in isHide.
     */
    public void setHide(boolean hide) {
        this.hide = hide ? 1 : 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPostTime(int posttime) {
        this.posttime = posttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setViewTimes(int viewtimes) {
        this.viewtimes = viewtimes;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }
}
