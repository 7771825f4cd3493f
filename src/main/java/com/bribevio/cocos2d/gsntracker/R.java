package com.bribevio.cocos2d.gsntracker;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int collapsedBG = 2131296421;
        public static int collapsedContent = 2131296422;
        public static int collapsedIcon = 2131296423;
        public static int collapsedImage = 2131296424;
        public static int collapsedTitle = 2131296425;
        public static int expandedBG = 2131296505;
        public static int expandedContent = 2131296507;
        public static int expandedIcon = 2131296508;
        public static int expandedImage = 2131296509;
        public static int expandedTitle = 2131296510;
        public static int layout = 2131296574;
    }

    public static final class layout {
        private layout() {}

        public static int collapsed_layout = 2131492898;
        public static int expanded_layout = 2131492921;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_notification = 2131689473;

    }
}
