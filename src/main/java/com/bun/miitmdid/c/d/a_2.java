/*
 * Implements InnerIdSupplier as a holder of a Context, a listener, a flag and three strings, with
 * every interface method and helper declared native, so all behaviour, including what the getters
 * return, lives in native code. The strings start empty and the flag false, and the constructor
 * only stores the context.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a_2 implements InnerIdSupplier {
    private SupplierListener f;
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private Context a;

    public a_2(Context context) {
        this.a = context;
    }

    static native Context access$6900(a_2 supplier);

    static native String access$7000(a_2 supplier, String value);

    private native void b();

    static native void access$7200(a_2 supplier);

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean a();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();
}
