package com.meldemex.API.market;

import com.meldemex.API.RootSendModel;
import com.meldemex.API.SingleNumberData;

/**
 * 向服务器发送查询请求用的{@code Model}，{@code THashMap}不需要填写
 */
public class CustomAppSendModel extends RootSendModel<SingleNumberData,Object> {
}
