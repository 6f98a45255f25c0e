/*
 * Paging parameters for list requests, with a page size that defaults to 10.
 */
package com.meldemex.API;

public class DefaultListSendData {
    private int number = 10;
    private int page;

    public int getNumber() {
        return number;
    }

    public int getPage() {
        return page;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Any page at or below zero becomes 1, e.g. setPage(-3) stores 1; until this is called, page
     * stays 0.
     */
    public void setPage(int page) {
        this.page = page <= 0 ? 1 : page;
    }
}
