// Stand-in for the MSA device-id SDK's supplier interface (the SDK is not served): the methods
// that com.bun.miitmdid.c.d.a_2 implements.
package com.bun.supplier;

public interface InnerIdSupplier {
    void a(SupplierListener listener);

    boolean a();

    String getAAID();

    String getOAID();

    String getUDID();

    String getVAID();

    boolean isSupported();

    void shutDown();
}
