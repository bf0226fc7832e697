package com.onestore.iap.api;

/**
 * Stand-in for the ONE store IAP SDK: the result codes this stand-in answers with.
 */
public enum d {
    RESULT_OK(0),
    RESULT_USER_CANCELED(1),
    RESULT_ITEM_UNAVAILABLE(4),
    RESULT_ITEM_NOT_OWNED(9),
    RESULT_NEED_LOGIN(10);

    private final int code;

    d(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
