/*
 * Response envelope whose payload is a single ArticleModel.
 */
package com.meldemex.API.article;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class ArticleReceiveModel extends RootReceiveModel<ArticleModel, Object, DefaultUserReceiveModel> {
}
