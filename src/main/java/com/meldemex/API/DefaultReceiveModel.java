/*
 * Response envelope with untyped data and user data, using DefaultUserReceiveModel for the user
 * section.
 */
package com.meldemex.API;

public class DefaultReceiveModel extends RootReceiveModel<Object, Object, DefaultUserReceiveModel> {

}
