// Stand-in for the uni-app runtime's handle on a script callback.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Calls the script once; the runtime then drops the callback. */
    void invoke(Object data);

    /** Calls the script and keeps the callback for further calls. */
    void invokeAndKeepAlive(Object data);
}
