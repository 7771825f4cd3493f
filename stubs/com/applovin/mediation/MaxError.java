/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: just the members that
 * the plug-in calls.
 */
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final long requestLatencyMillis;

    public MaxError(int code, long requestLatencyMillis) {
        this.code = code;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public int getCode() {
        return code;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }
}
