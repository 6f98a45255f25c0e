/*
 * Response envelope whose payload is a single FestivalModel.
 */
package com.meldemex.API.index;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class FestivalReceiveModel extends RootReceiveModel<FestivalModel, Object, DefaultUserReceiveModel> {

}
