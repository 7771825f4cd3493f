package org.cocos2dx.plugin.fcm;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int collapsedBG = 2131296421,
                collapsedContent = 2131296422,
                collapsedIcon = 2131296423,
                collapsedImage = 2131296424,
                collapsedTitle = 2131296425,
                expandedBG = 2131296505,
                expandedContent = 2131296507,
                expandedIcon = 2131296508,
                expandedImage = 2131296509,
                expandedTitle = 2131296510,
                layout = 2131296574;
    }

    public static final class layout {
        private layout() {
        }

        public static int collapsed_layout = 2131492898, expanded_layout = 2131492921;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_notification = 2131689473;
    }
}
