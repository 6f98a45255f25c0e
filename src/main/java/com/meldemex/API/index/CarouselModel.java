/*
 * Exposes the title, image URL, action and target of a carousel entry through getters only;
 * nothing in the class assigns the fields, so they start null.
 */
package com.meldemex.API.index;

public class CarouselModel {
    private String title;
    private String imageurl;
    private String action;
    private String target;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageurl;
    }

    public String getAction() {
        return action;
    }

    public String getTarget() {
        return target;
    }
}
