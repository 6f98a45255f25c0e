/*
 * Request envelope whose payload is a PackagesSendData list of package names.
 */
package com.meldemex.API;

public class PackagesSendModel extends RootSendModel<PackagesSendData,Object> {

}
