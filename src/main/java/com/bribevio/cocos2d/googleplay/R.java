package com.bribevio.cocos2d.googleplay;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_misconfigured = 2131886108;
        public static int fail_increment_achievement = 2131886202;
        public static int fail_show_achievements = 2131886203;
        public static int fail_show_leaderboard = 2131886204;
        public static int fail_show_leaderboards = 2131886205;
        public static int fail_submit_score_leaderboard = 2131886206;
        public static int fail_unlock_achievement = 2131886207;
        public static int gamehelper_alert = 2131886213;
        public static int gamehelper_app_misconfigured = 2131886214;
        public static int gamehelper_license_failed = 2131886215;
        public static int gamehelper_sign_in_failed = 2131886216;
        public static int gamehelper_unknown_error = 2131886217;
        public static int license_failed = 2131886227;
        public static int sign_in_failed = 2131886365;
        public static int unknown_error = 2131886367;

    }
}
