/*
 * Versioned cache whose stored model type is ArticleListReceiveModel.
 */
package com.meldemex.API.article;

import com.meldemex.API.ModelCache;

public class ArticleReceiveCache extends ModelCache<ArticleListReceiveModel> {
    public ArticleReceiveCache(int VERSION) {
        super(VERSION);
    }
}
