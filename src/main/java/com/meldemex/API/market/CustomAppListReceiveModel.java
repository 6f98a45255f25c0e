package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.PageListModel;
import com.meldemex.API.RootReceiveModel;

/**
 * 返回一个{@link CustomAppModel}数组
 */
public class CustomAppListReceiveModel
        extends RootReceiveModel<PageListModel<CustomAppModel>, Object, DefaultUserReceiveModel> {
}
