/*
 * Versioned cache holding an ArticleListReceiveModel, with the version passed on to ModelCache.
 */
package com.meldemex.API.article;

import com.meldemex.API.ModelCache;

public class ArticleListReceiveCache extends ModelCache<ArticleListReceiveModel> {
    public ArticleListReceiveCache(int VERSION) {
        super(VERSION);
    }
}
