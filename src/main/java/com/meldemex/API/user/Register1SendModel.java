/*
 * Binds RootSendModel's type parameters to Object and UserAuthModel and adds no members.
 */
package com.meldemex.API.user;

import com.meldemex.API.RootSendModel;

public class Register1SendModel extends RootSendModel<Object, UserAuthModel> {
}
