/*
 * Fixes UserRootSendModel's single type parameter to UserAuthModel and adds no members.
 */
package com.meldemex.API.user;

import com.meldemex.API.UserRootSendModel;

public class UserRegister1SendModel extends UserRootSendModel<UserAuthModel> {
}
