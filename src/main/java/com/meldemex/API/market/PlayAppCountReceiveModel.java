/*
 * Binds RootReceiveModel to a PlayAppCountModel payload holding app and game counts.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class PlayAppCountReceiveModel extends RootReceiveModel<PlayAppCountModel,Object,DefaultUserReceiveModel> {
}
