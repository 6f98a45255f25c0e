/*
 * Read-only outline: a title, description, icon and a list of items, each with an article id and
 * an optional head title.
 */
package com.meldemex.API.article;

import java.util.ArrayList;

public class LearnAndroidModel {
    /**
     * Starts as an empty list rather than null, and no setter in this class replaces it.
     */
    private ArrayList<ClassItem> content = new ArrayList<>();
    private String description;
    private String icon;
    private String title;

    public ArrayList<ClassItem> getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing LearnAndroidModel.
     */
    public class ClassItem {
        private int articleId;
        private String description;
        private String headTitle;
        private String title;

        public int getArticleId() {
            return articleId;
        }

        public String getDescription() {
            return description;
        }

        public String getHeadTitle() {
            return headTitle;
        }

        public String getTitle() {
            return title;
        }

        /**
         * An empty string counts as absent, but whitespace such as " " counts as present.
         */
        public boolean hasHeadTitle() {
            return headTitle != null && !headTitle.equals("");
        }
    }
}
