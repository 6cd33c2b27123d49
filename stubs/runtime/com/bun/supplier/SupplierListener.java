// Stand-in for the MSA device-id SDK's listener type (the SDK is not served); nothing calls it here.
package com.bun.supplier;

public interface SupplierListener {
}
