// Stand-in for the uni-app runtime's page instance (the runtime is not here): it holds the page's
// context and prints the global events that the runtime would deliver to the page's script.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The stand-in page lives as long as its activity. */
    public boolean isDestroy() {
        return false;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println("global event " + eventName + ": " + params);
    }
}
