/*
 * Binds RootReceiveModel's three type parameters to VersionModel, Object and
 * DefaultUserReceiveModel, declaring nothing else.
 */
package com.meldemex.API.version;

import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.RootReceiveModel;

public class VersionReceiveModel extends RootReceiveModel<VersionModel, Object, DefaultUserReceiveModel> {
}
