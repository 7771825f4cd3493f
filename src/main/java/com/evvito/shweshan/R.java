package com.evvito.shweshan;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int default_web_client_id = 2131886184;
        public static int google_app_id = 2131886220;
        public static int facebook_id = 2131886201;
        public static int google_api_key = 2131886219;
        public static int gcm_defaultSenderId = 2131886218;
        public static int project_id = 2131886351;
        public static int app_name = 2131886109;
        public static int appsflyer_dev_key = 2131886123;
        public static int facebook_client_token = 2131886200;
        public static int fb_login_protocol_scheme = 2131886211;
        public static int google_storage_bucket = 2131886223;
        public static int line_app_id = 2131886228;
        public static int mytracker_sdk_key = 2131886329;
        public static int okru_app_id = 2131886344;
        public static int okru_app_key = 2131886345;
        public static int uxcam_app_key = 2131886368;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886141;
        public static int google_crash_reporting_api_key = 2131886221;
        public static int google_iap_key = 2131886222;
    }

    public static final class integer {
        private integer() {}
        public static int com_vk_sdk_AppId = 2131361797;
    }

    public static final class style {
        private style() {}
        public static int AppCompatNoTitleBarFullScreen = 2131951628;
    }

    public static final class array {
        private array() {}
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
        public static int ic_notification = 2131689473;
    }
}
