/*
 * Request envelope whose payload is DefaultListSendData, with untyped user data.
 */
package com.meldemex.API;

public class DefaultListSendModel extends RootSendModel<DefaultListSendData, Object> {

}
