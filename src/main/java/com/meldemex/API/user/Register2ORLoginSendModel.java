/*
 * Same binding as Register1SendModel: RootSendModel over Object and UserAuthModel, with no
 * members.
 */
package com.meldemex.API.user;

import com.meldemex.API.RootSendModel;

public class Register2ORLoginSendModel extends RootSendModel<Object, UserAuthModel> {
}
