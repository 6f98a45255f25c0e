package com.meldemex.API.market;

import com.meldemex.API.RootSendModel;

/**
 * 向服务器发送查询请求用的{@code Model}，{@code THashMap}不需要填写
 */
public class PlayAppSearchSendModel extends RootSendModel<PlayAppSearchSendData,Object> {
}
