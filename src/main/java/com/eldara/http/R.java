package com.eldara.http;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837732;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361831;
    }
}
