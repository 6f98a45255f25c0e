/*
 * Request envelope whose payload and user data are both untyped Objects.
 */
package com.meldemex.API;

public class DefaultSendModel extends RootSendModel<Object, Object> {

}
