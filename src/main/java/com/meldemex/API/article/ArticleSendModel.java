/*
 * Request envelope whose payload is ArticleSendData, with untyped user data.
 */
package com.meldemex.API.article;

import com.meldemex.API.RootSendModel;

public class ArticleSendModel extends RootSendModel<ArticleSendData, Object> {

}
