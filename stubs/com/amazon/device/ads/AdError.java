// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

public class AdError {
    public static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
