/*
 * Loads the "NativeTool" native library when the class is first used and exposes checkSign from
 * it, plus a per-package flag lookup that clears each flag once it has been read.
 */
package com.meldemex;

import java.util.HashMap;

public class NativeTool {
    static {
        System.loadLibrary("NativeTool");
    }

    public native static String checkSign(String data);
    private static HashMap<String,Boolean> decodeStatus = new HashMap<String, Boolean>();

    /**
     * Returns the stored flag for the package and removes it, so a second call for the same
     * package returns false until a new value is put in the map.
     */
    public static boolean getDecodeStatus(String packageName){
        boolean status = false;
        if (decodeStatus.containsKey(packageName)){
            status = decodeStatus.get(packageName);
            decodeStatus.remove(packageName);
        }
        return status;
    }
}
