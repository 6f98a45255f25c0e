/*
 * Response envelope whose payload is one page of ArticleModel items with its page numbers.
 */
package com.meldemex.API.article;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.PageListModel;
import com.meldemex.API.RootReceiveModel;

public class ArticleListReceiveModel extends RootReceiveModel<PageListModel<ArticleModel>, Object, DefaultUserReceiveModel> {
}
