/*
 * Declares static native methods backed by the "cdata" library. The static block loads that
 * library and calls init during class initialisation, before any method here can run.
 */
package com.zensarel;

public class JniApi {

    public static native void init();

    public static native int crc32(byte[] data);

    public static native String dfp1();

    public static native String dfp2();

    public static native int f5();

    public static native String f1();

    public static native int f2();

    public static native int f3();

    public static native int f4();

    public static native byte[] dataEncrypt(byte[] data, String fp);

    static {
        System.loadLibrary("cdata");
        JniApi.init();
    }
}
