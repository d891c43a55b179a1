package com.zalnoza.medicinejd.utils;

import android.os.Build;

import java.util.UUID;

/**
 * Device identity helpers.
 */
public class Deviceutil {
    /**
     * An id derived from fixed Build fields, the same on every call on one device.
     */
    public static String getUniquePsuedoID() {
        String info = Build.BOARD + "/" + Build.BRAND + "/" + Build.DEVICE + "/" + Build.MANUFACTURER + "/"
                + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }
}
