package org.cocos2dx.plugin.qrcode;

// 扫码界面用到的 id/layout/drawable 资源常量。
public final class R {
    private R() {
    }
    public static final class id {
        private id() {
        }
        public static int previewView = 2131296718, overlayView = 2131296697,
                buttonBack = 2131296396, textBack = 2131296820, light_button = 2131296579, textCenter = 2131296821;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_qrscan = 2131492892;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int circular_button = 2131230912, baseline_arrow_back_24 = 2131230902,
                baseline_highlight_24 = 2131230903;
    }
}
