/*
 * Mutable list of package-name strings sent as request data, starting empty.
 */
package com.meldemex.API;

import java.util.ArrayList;

public class PackagesSendData{
public PackagesSendData() {
    packageName = new ArrayList<>();
}

/**
 * 包名列表{@link String}
 */
private ArrayList<String> packageName;

public void add(String app){
    this.packageName.add(app);
}

public ArrayList<String> getPackageName() {
    return packageName;
}

/**
 * Removes by position, while remove(String) below removes the first equal entry instead.
 */
public void remove(int index){
    packageName.remove(index);
}

public void remove(String appName){
    packageName.remove(appName);
}
/**
 * Replaces the list; after passing null, add and remove throw NullPointerException.
 */
public void setPackageName(ArrayList<String> packageName) {
    this.packageName = packageName;
}
}
