/*
 * Binds RootReceiveModel's three type parameters to Object, UserAuthModel and
 * UserRegister2ReceiveModel, adding nothing.
 */
package com.meldemex.API.user;

import com.meldemex.API.RootReceiveModel;

public class Register2ORLoginReceiveModel extends RootReceiveModel<Object, UserAuthModel, UserRegister2ReceiveModel> {
}
