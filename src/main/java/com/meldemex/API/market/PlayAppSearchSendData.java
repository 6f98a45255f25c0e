/*
 * Extends DefaultListSendData with a search keyword that can be set but has no getter.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultListSendData;

public class PlayAppSearchSendData extends DefaultListSendData {
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
