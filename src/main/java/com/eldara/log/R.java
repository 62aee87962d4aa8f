package com.eldara.log;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165309;
        public static final int activity_vertical_margin = 2131165364;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837732;
    }

    public static final class layout {
        public static final int activity_main = 2130903129;
    }

    public static final class string {
        public static final int action_settings = 2131100160;
        public static final int hello_world = 2131100221;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361831;
    }
}
