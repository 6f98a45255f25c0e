/*
 * Concrete user section for requests carrying untyped data, since the base class is abstract.
 */
package com.meldemex.API;

public class DefaultUserSendModel extends UserRootSendModel<Object> {

}
