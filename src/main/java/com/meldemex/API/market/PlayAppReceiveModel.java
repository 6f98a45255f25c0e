package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

/**
 * Receive model whose data is a single PlayAppModel.
 */
public class PlayAppReceiveModel extends RootReceiveModel<PlayAppModel,Object,DefaultUserReceiveModel> {
}
