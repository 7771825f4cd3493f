/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;

    public FormError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
