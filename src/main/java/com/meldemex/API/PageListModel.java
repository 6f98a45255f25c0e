/*
 * One page of results: the items as an array plus the current and total page numbers, all unset
 * until the setters run.
 */
package com.meldemex.API;

public class PageListModel<T> {
    private int currentPage;
    private T[] list;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public T[] getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setList(T[] list) {
        this.list = list;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
