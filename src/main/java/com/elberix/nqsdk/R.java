package com.elberix.nqsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon = 0x7f080148;

        private drawable() {
        }
    }
}
