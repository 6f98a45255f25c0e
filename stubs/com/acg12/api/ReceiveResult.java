// Stand-in for the unpublished ACG12 SDK's response envelopes {"code","msg","data"} (see ACG12API).
package com.acg12.api;

import com.acg12.api.JsonModel.Category;
import com.acg12.api.JsonModel.Post;

import java.util.ArrayList;

public class ReceiveResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public static class GetAllCategories extends ReceiveResult<GetAllCategories.Data> {
        public static class Data {
            private ArrayList<Category> categories = new ArrayList<>();

            public ArrayList<Category> getCategories() {
                return categories;
            }
        }
    }

    public static class GetPostsByCategoryResult extends ReceiveResult<GetPostsByCategoryResult.Data> {
        public static class Data {
            private ArrayList<Post> posts = new ArrayList<>();

            public ArrayList<Post> getPosts() {
                return posts;
            }
        }
    }

    public static class GetPostResult extends ReceiveResult<GetPostResult.Data> {
        public static class Data {
            private Post post;

            public Post getPost() {
                return post;
            }
        }
    }
}
