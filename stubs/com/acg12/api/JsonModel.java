// Stand-in for the unpublished ACG12 SDK's JSON models (field names are the JSON keys, see ACG12API).
package com.acg12.api;

import java.util.ArrayList;

public class JsonModel {
    public static class Category {
        private int ID;
        private String name;

        public int getID() {
            return ID;
        }

        public String getName() {
            return name;
        }
    }

    public static class Post {
        private int id;
        private String title;
        private String content;
        private Author author;
        private Date date;
        private Thumbnail thumbnail;
        private Storage storage;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Author getAuthor() {
            return author;
        }

        public Date getDate() {
            return date;
        }

        public Thumbnail getThumbnail() {
            return thumbnail;
        }

        public Storage getStorage() {
            return storage;
        }
    }

    public static class Author {
        private String name;
        private String avatarURL;
        private String url;

        public String getName() {
            return name;
        }

        public String getAvatarURL() {
            return avatarURL;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Date {
        private String human;

        public String getHuman() {
            return human;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Storage {
        private ArrayList<Download> items = new ArrayList<>();

        public ArrayList<Download> getItems() {
            return items;
        }
    }

    public static class Download {
        private String name;
        private String url;
        private String downloadPwd;
        private String extractPwd;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDownloadPwd() {
            return downloadPwd;
        }

        public String getExtractPwd() {
            return extractPwd;
        }

        public boolean hasDownloadPwd() {
            return downloadPwd != null && !downloadPwd.isEmpty();
        }

        public boolean hasExtraPwd() {
            return extractPwd != null && !extractPwd.isEmpty();
        }
    }
}
