package com.bribevio.cocos2d.zalopay;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131886109;
    }

    public static final class style {
        private style() {}
        public static int AppBaseTheme = 2131951627;
        public static int AppTheme = 2131951629;
    }
}
