package com.meldemex.API.market;

import com.meldemex.API.RootSendModel;

/**
 * 发送{@link CustomAppListSendData}类型数据
 */
public class CustomAppListCountSendModel extends RootSendModel<CustomAppListSendData, Object> {
}
