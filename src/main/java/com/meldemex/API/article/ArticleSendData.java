/*
 * Carries one article id, which can be set but has no getter.
 */
package com.meldemex.API.article;

public class ArticleSendData {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
