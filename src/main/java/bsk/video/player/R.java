package bsk.video.player;

public final class R {
    private R() {}

    public static final class color {
        public static int activity_bg = 2131099685;
        public static int bg_f5 = 2131099696;
        public static int black = 2131099697;
        public static int black_60 = 2131099698;
        public static int black_80 = 2131099699;
        public static int circle_small = 2131099716;
        public static int item_bg = 2131099814;
        public static int line_gray = 2131099816;
        public static int null_color = 2131099910;
        public static int purple_200 = 2131099920;
        public static int purple_500 = 2131099921;
        public static int purple_700 = 2131099922;
        public static int teal_200 = 2131099937;
        public static int teal_700 = 2131099938;
        public static int text_333 = 2131099943;
        public static int text_999 = 2131099944;
        public static int text_blue = 2131099945;
        public static int text_blue2 = 2131099946;
        public static int text_e6 = 2131099947;
        public static int white = 2131099989;

        private color() {}
    }

    public static final class drawable {
        public static int bg_item = 2131230821;
        public static int bg_item2 = 2131230822;
        public static int bg_video_bottom = 2131230823;
        public static int bg_video_top = 2131230824;
        public static int ic_launcher_background = 2131231042;
        public static int ic_launcher_foreground = 2131231043;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_line = 2131361911;
        public static int btn_control = 2131361920;
        public static int btn_full = 2131361924;
        public static int btn_fullscreen = 2131361925;
        public static int btn_play = 2131361926;
        public static int btn_set = 2131361929;
        public static int btn_speed = 2131361930;
        public static int btn_video_return = 2131361933;
        public static int btn_video_speed = 2131361934;
        public static int btn_voice = 2131361935;
        public static int cl_gesture_type = 2131361971;
        public static int cl_video_bottom = 2131361972;
        public static int cl_video_set = 2131361973;
        public static int cl_video_top = 2131361974;
        public static int control_parent = 2131361993;
        public static int cover_image = 2131361998;
        public static int cover_image2 = 2131361999;
        public static int exo_duration = 2131362107;
        public static int exo_pause = 2131362122;
        public static int exo_play = 2131362123;
        public static int exo_position = 2131362126;
        public static int exo_progress = 2131362128;
        public static int fl_player = 2131362167;
        public static int fullscreen_player_view = 2131362177;
        public static int img_gesture_type = 2131362270;
        public static int ll_fbl = 2131362316;
        public static int rv_fbl = 2131362477;
        public static int seekBar = 2131362500;
        public static int seekBar2 = 2131362501;
        public static int spinner = 2131362536;
        public static int textViewCurrentPosition = 2131362597;
        public static int textViewDuration = 2131362598;
        public static int textViewVoice = 2131362599;
        public static int textViewVoice1 = 2131362600;
        public static int thumbnail_image_view = 2131362618;
        public static int tv = 2131362637;
        public static int tv_decoration = 2131362651;
        public static int tv_msg1 = 2131362656;
        public static int tv_msg2 = 2131362657;
        public static int tv_progress = 2131362661;
        public static int tv_video_title = 2131362668;
        public static int video_view = 2131362686;
        public static int vp_layout = 2131362694;
        public static int vp_volume = 2131362695;

        private id() {}
    }

    public static final class layout {
        public static int activity_video_player = 2131558432;
        public static int exo_playback_control_view = 2131558490;
        public static int fullscreen_player_view = 2131558502;
        public static int item_layout = 2131558516;
        public static int vertical_progress_layout = 2131558611;
        public static int video_view = 2131558616;

        private layout() {}
    }

    public static final class mipmap {
        public static int fullscreen_e6 = 2131689481;
        public static int ic_launcher = 2131689482;
        public static int ic_launcher_round = 2131689483;
        public static int left_return = 2131689488;
        public static int light_64_white = 2131689489;
        public static int set = 2131689490;
        public static int speed_e6 = 2131689491;
        public static int volume_64_white = 2131689492;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {}
    }

    public static final class style {
        public static int CommonTextView = 2131951854;
        public static int FullScreenDialogTheme = 2131951896;

        private style() {}
    }
}
