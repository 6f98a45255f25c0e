/*
 * Binds RootReceiveModel to a single CustomAppModel as its payload type.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class CustomAppReceiveModel extends RootReceiveModel<CustomAppModel, Object, DefaultUserReceiveModel> {
}
