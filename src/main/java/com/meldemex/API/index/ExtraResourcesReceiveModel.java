/*
 * Response envelope whose payload is an ExtraResourcesModel with its version.
 */
package com.meldemex.API.index;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class ExtraResourcesReceiveModel extends RootReceiveModel<
        ExtraResourcesModel, Object, DefaultUserReceiveModel> {

}
