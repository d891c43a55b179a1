/*
 * Holds an app-wide debug flag, a compile-time constant set to false.
 */
package com.zalnoza.medicinejd;

public class Common {
    public static final boolean ISDEBUG = false;
}
