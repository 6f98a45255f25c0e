/*
 * User section of a response whose data is an untyped Object.
 */
package com.meldemex.API;

public class DefaultUserReceiveModel extends UserRootReceiveModel<Object> {

}
