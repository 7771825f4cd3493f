/*
 * Holds the string constants shared across the ads plugin: lifecycle event names, error-type
 * values, and ad-type and mediation identifiers. codeOf() turns an event name into a numeric code
 * equal to its position in ORDER.
 */
package org.cocos2dx.plugin;

public final class AdsEvent {
    private AdsEvent() {}

    /* wire identifiers */
    public static final String INIT_START  = "INIT_START";
    public static final String INIT_DONE   = "INIT_DONE";
    public static final String INIT_RESULT = "INIT_RESULT";
    public static final String INIT_TIMEOUT = "INIT_TIMEOUT";

    public static final String UMP_UPDATE_OK    = "UMP_UPDATE_OK";
    public static final String UMP_UPDATE_FAIL  = "UMP_UPDATE_FAIL";
    public static final String UMP_FORM_SHOWN   = "UMP_FORM_SHOWN";
    public static final String UMP_DONE         = "UMP_DONE";

    public static final String SDK_INIT_OK   = "SDK_INIT_OK";
    public static final String SDK_INIT_FAIL = "SDK_INIT_FAIL";

    public static final String SAFE_MODE   = "SAFE_MODE";

    public static final String REQUEST     = "REQUEST";
    public static final String LOADED      = "LOADED";
    public static final String LOAD_FAIL   = "LOAD_FAIL";
    public static final String IMPRESSION  = "IMPRESSION";
    public static final String PAID        = "PAID";
    public static final String CLICK       = "CLICK";
    public static final String CLOSE       = "CLOSE";
    public static final String EARNED      = "EARNED";
    public static final String SHOW_FAIL   = "SHOW_FAIL";

    // Error type values.
    public static final String ERR_TIMEOUT            = "TIMEOUT";
    /**
     * The values are the names without the ERR_ prefix; for example, ERR_NO_FILL is the string
     * NO_FILL.
     */
    public static final String ERR_NO_FILL            = "NO_FILL";
    public static final String ERR_NETWORK            = "NETWORK";
    public static final String ERR_INTERNAL           = "INTERNAL";
    public static final String ERR_BUSY               = "BUSY";
    public static final String ERR_NOT_READY          = "NOT_READY";

    /**
     * AdmobSource compares adType only against AD_TYPE_REWARDED, so any other value is handled as
     * an interstitial.
     */
    public static final String AD_TYPE_INTER    = "inter";
    public static final String AD_TYPE_REWARDED = "rewarded";

    public static final String MEDIATION_ADMOB = "admob";
    public static final String MEDIATION_MAX   = "max";

    /**
     * The position in this array is the numeric event code, and it differs from declaration order:
     * INIT_RESULT is 0 and INIT_START is 1. Inserting or reordering entries changes the code of
     * every later event.
     */
    private static final String[] ORDER = new String[] {
        INIT_RESULT, INIT_START, UMP_UPDATE_OK, UMP_UPDATE_FAIL, UMP_FORM_SHOWN,
        UMP_DONE, SDK_INIT_OK, SDK_INIT_FAIL, INIT_DONE, INIT_TIMEOUT, SAFE_MODE,
        REQUEST, LOADED, LOAD_FAIL, IMPRESSION, PAID, CLICK, CLOSE, EARNED, SHOW_FAIL
    };

    /**
     * Maps a wire-event name in {@link #ORDER} to its positional
     * index. Returns -1 for any name not in the table.
     */
    public static int codeOf(String name) {
        // Linear scan using equals; for example, LOADED returns 12. Error, ad-type and mediation
        // strings are not in ORDER and return -1.
        if (name == null) return -1;
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i].equals(name)) return i;
        }
        return -1;
    }
}
