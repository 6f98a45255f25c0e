/*
 * Plain holder for one configurable button: action and target strings, an image URL and image
 * source code, rank, type, a default flag and enable settings. The fields use lowercase names
 * while the accessors are camel-case, and toString prints every field.
 */
package com.meldemex.API.index;

public class ActionButtonModel {
        private String action;
        private int id;
        /**
         * enableway, imagesource, rank and type are plain int codes that stay 0 until set.
         */
        private int enableway;
        private int imagesource;
        private int isdefault;
        private int rank;
        private int type;

        private String enabletarget;
        private String expert;
        private String imageurl;
        private String target;
        private String title;

    public String getAction(){
        return action;
    }
    public String getEnableTarget(){
        return enabletarget;
    }
    public int getEnableWay(){
        return enableway;
    }
    public String getExpert(){
        return expert;
    }
    public int getId(){
        return id;
    }
    public int getImageSource(){
        return imagesource;
    }
    public String getImageUrl(){
        return imageurl;
    }
    /**
     * Reads the int flag as true only when it equals 1; the setter takes the raw int, so after
     * setIsDefault(2) this reads false.
     */
    public boolean getIsDefault(){
        return isdefault == 1;
    }
    public int getRank(){
        return rank;
    }
    public String getTarget(){
        return target;
    }
    public String getTitle(){
        return title;
    }

    public int getType(){
        return type;
    }

    /**
     * Setters store their values unchanged, with no range or null checks.
     */
    public void setAction(String action){
            this.action = action;
    }
    public void setEnableTarget(String enableTarget){
            this.enabletarget = enableTarget;
    }
    public void setEnableWay(int enableWay){
            this.enableway = enableWay;
    }
    public void setExpert(String expert){
            this.expert = expert;
    }
    public void setId(int id){
            this.id = id;
    }
    public void setImageSource(int imageSource){
            this.imagesource = imageSource;
    }
    public void setImageUrl(String imageUrl){
            this.imageurl = imageUrl;
    }
    public void setIsDefault(int isDefault){
            this.isdefault = isDefault;
    }
    public void setRank(int rank){
            this.rank = rank;
    }
    public void setTarget(String target){
            this.target = target;
    }
    public void setTitle(String title){
            this.title = title;
    }
    public void setType(int type){
            this.type = type;
    }

    /**
     * Builds a one-line dump with string fields in single quotes; a null string prints as 'null',
     * and isDefault shows the raw int rather than the boolean.
     */
    @Override
    public String toString() {
        return "ActionButtonModel{" +
                "action='" + action + '\'' +
                ", id=" + id +
                ", enableWay=" + enableway +
                ", imageSource=" + imagesource +
                ", isDefault=" + isdefault +
                ", rank=" + rank +
                ", type=" + type +
                ", enableTarget='" + enabletarget + '\'' +
                ", expert='" + expert + '\'' +
                ", imageUrl='" + imageurl + '\'' +
                ", target='" + target + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
