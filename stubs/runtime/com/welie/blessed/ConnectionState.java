// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): a peripheral's connection state.
package com.welie.blessed;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
}
