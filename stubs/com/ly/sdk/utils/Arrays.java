/*
 * Stand-in for LYSDK's array helper (LYSDK can't be had here).
 */
package com.ly.sdk.utils;

public class Arrays {
    /** True when the array holds an element equal to value. */
    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
