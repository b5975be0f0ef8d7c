package com.wellatra.registrasikartusim;

public class PermissionHelper {

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
