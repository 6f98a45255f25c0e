/*
 * Carries the filters for an app list query on top of the list fields from DefaultListSendData:
 * keywords that results must contain, and an int type.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultListSendData;

import java.util.ArrayList;

/**
 * {@link CustomAppListSendModel}的内容
 */
public class CustomAppListSendData extends DefaultListSendData {
    private ArrayList<String> keywords;

    private int type;

    public CustomAppListSendData() {
        super();
        // Created empty here, so addKeywords can append at once and duplicates are kept;
        // getKeywords returns this same list.
        keywords = new ArrayList<String>();
    }

    /**
     * 添加筛选结果必须含有的字符串，可叠加多次
     *
     * @param keyword 关键词
     */
    public void addKeywords(String keyword) {
        keywords.add(keyword);
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
