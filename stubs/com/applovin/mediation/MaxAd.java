/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: just the members that
 * the plug-in calls.
 */
package com.applovin.mediation;

import java.util.UUID;

/** A filled ad; the stand-in is the network that filled it. */
public class MaxAd {
    private final String creativeId = UUID.randomUUID().toString();
    private final long requestLatencyMillis;

    public MaxAd(long requestLatencyMillis) {
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public String getNetworkName() {
        return "AppLovin stand-in";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }
}
