/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: just the error codes
 * that the plug-in and the stand-in use.
 */
package com.applovin.mediation;

public interface MaxErrorCode {
    int UNSPECIFIED = -1;
    int NO_FILL = 204;
    int NETWORK_ERROR = -1000;
    int NETWORK_TIMEOUT = -1001;
    int NO_NETWORK = -1009;
}
