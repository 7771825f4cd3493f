package com.zaltatia.platform;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int layout_collapsed = 2131492926;
        public static int layout_expanded = 2131492927;
    }

    public static final class id {
        private id() {}
        public static int collapsedBG = 2131296421;
        public static int expandedBg = 2131296506;
        public static int layout = 2131296574;
    }
}
