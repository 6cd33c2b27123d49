// Stand-in for the Weex handle on a script callback.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls the script and keeps the callback for further calls. */
    void invokeAndKeepAlive(Object data);
}
