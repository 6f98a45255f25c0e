package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.SingleNumberData;

/**
 * 返回{@link com.meldemex.API.SingleNumberData}的ReceiveModel
 */
public class CustomAppListCountReceiveModel
        extends RootReceiveModel<SingleNumberData, Object, DefaultUserReceiveModel> {
}
