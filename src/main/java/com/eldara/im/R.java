package com.eldara.im;

public final class R {

    public static final class bool {
        public static final int rc_typing_status = 2131427333;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165309;
        public static final int activity_vertical_margin = 2131165364;
        public static final int img_height = 2131165373;
        public static final int img_width = 2131165374;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837732;
        public static final int logo = 2130837954;
        public static final int rc_ic_notice = 2130838049;
    }

    public static final class integer {
        public static final int rc_audio_encoding_bit_rate = 2131558403;
        public static final int rc_image_quality = 2131558404;
        public static final int rc_image_size = 2131558405;
    }

    public static final class layout {
        public static final int activity_main = 2130903129;
    }

    public static final class string {
        public static final int action_settings = 2131100160;
        public static final int hello_world = 2131100221;
        public static final int rc_init_failed = 2131099668;
        public static final int rc_notification_contact = 2131100282;
        public static final int rc_notification_msg = 2131100283;
        public static final int rc_notification_new_msg = 2131099669;
        public static final int rc_notification_new_plural_msg = 2131099670;
        public static final int rc_notification_send = 2131100284;
        public static final int rc_notification_ticker_text = 2131099671;
        public static final int rc_quit_custom_service = 2131099672;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361831;
    }
}
