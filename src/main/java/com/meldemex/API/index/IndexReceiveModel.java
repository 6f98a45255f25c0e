/*
 * Response envelope whose payload is an IndexModel.
 */
package com.meldemex.API.index;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class IndexReceiveModel extends RootReceiveModel<IndexModel, Object, DefaultUserReceiveModel> {
}
