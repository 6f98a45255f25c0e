/*
 * Fixes UserRootReceiveModel's type parameter to UserAuthModel, declaring no members of its own.
 */
package com.meldemex.API.user;

import com.meldemex.API.UserRootReceiveModel;

public class UserRegister2ReceiveModel extends UserRootReceiveModel<UserAuthModel> {
}
