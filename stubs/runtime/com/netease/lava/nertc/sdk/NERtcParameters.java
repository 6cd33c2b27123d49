// Stand-in for the NetEase RTC SDK (not served by any registry here): engine parameters by key.
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.Map;

public class NERtcParameters {
    public static final class Key {
        final String name;

        private Key(String name) {
            this.name = name;
        }

        public static Key createSpecializedKey(String name) {
            return new Key(name);
        }
    }

    public static final Key KEY_VIDEO_LOCAL_PREVIEW_MIRROR = new Key("video_local_preview_mirror");
    public static final Key KEY_AUDIO_AI_NS_ENABLE = new Key("audio_ai_ns_enable");

    private final Map<String, Object> values = new HashMap<>();

    public void set(Key key, Object value) {
        values.put(key.name, value);
    }
}
