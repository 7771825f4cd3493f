/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: just the members that
 * the plug-in calls.
 */
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
