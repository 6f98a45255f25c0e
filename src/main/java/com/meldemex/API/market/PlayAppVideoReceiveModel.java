/*
 * Binds RootReceiveModel to a PlayAppVideoModel payload of videos keyed by quality.
 */
package com.meldemex.API.market;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class PlayAppVideoReceiveModel extends RootReceiveModel<PlayAppVideoModel,Object,DefaultUserReceiveModel> {
}
