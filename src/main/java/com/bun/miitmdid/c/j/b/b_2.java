/*
 * Keeps all its state in static fields: a Context, a flag, a cached b_2 instance, objects of types
 * a_2 and c_2, a HandlerThread with its Handler, four strings and a lock object h created when the
 * class loads. The constructor is private, so instances come only from inside the class, such as
 * from the native static a(Context) that returns a b_2; every other method is native too.
 */
package com.bun.miitmdid.c.j.b;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b_2 {
    private static Context a;
    private static boolean b;
    private static b_2 c;
    private static a_2 d;
    private static c_2 e;
    private static c_2 f;
    private static c_2 g;
    private static HandlerThread i;
    private static Handler j;
    private static String k;
    private static String l;
    private static String m;
    private static String n;
    private static Object h = new Object();

    private b_2() {}

    public static native b_2 a(Context context);

    public static native String a(String key, String defaultValue);

    private static native void a(Context context, int code, String value);

    private native void b(int code, String value);

    static native a_2 access$6900();

    static native String access$7000(String key);

    static native Object access$7200();

    public static native void e();

    private static native void f();

    public native String a();

    public native String a(String key);

    public native void a(int code, String value);

    public native String b(String key);

    public native boolean b();
}
