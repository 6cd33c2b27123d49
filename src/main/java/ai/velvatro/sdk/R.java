package ai.velvatro.sdk;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_baseline_arrow_back_ios_24 = 2131231036;
        public static int ic_baseline_arrow_back_ios_24_white = 2131231037;
        public static int ic_baseline_arrow_back_right_ios_24 = 2131231038;
        public static int ic_baseline_arrow_back_right_ios_24_white = 2131231039;
        public static int no_wifi = 2131231084;

        private drawable() {}
    }

    public static final class id {
        public static int errorView = 2131362091;
        public static int imageView = 2131362265;
        public static int progressBar = 2131362436;
        public static int retryBtn = 2131362461;
        public static int textView = 2131362596;
        public static int titleBack = 2131362621;
        public static int velvatroActionBar = 2131362636;
        public static int tvTitle = 2131362643;
        public static int webView = 2131362699;

        private id() {}
    }

    public static final class layout {
        public static int actionbar_night_velvatro = 2131558428;
        public static int actionbar_velvatro = 2131558429;
        public static int error_page = 2131558488;
        public static int webview_velvatro = 2131558618;

        private layout() {}
    }

    public static final class style {
        public static int Theme_VelvaTroWebTheme = 2131952145;
        public static int Theme_VelvaTroWebThemeNight = 2131952146;

        private style() {}
    }
}
