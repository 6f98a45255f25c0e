/*
 * Same binding as UserRegister1SendModel: UserRootSendModel over UserAuthModel, with no added
 * members.
 */
package com.meldemex.API.user;

import com.meldemex.API.UserRootSendModel;

public class UserRegister2ORLoginSendModel extends UserRootSendModel<UserAuthModel> {
}
