/*
 * Immutable uid and token pair built from the /login answer; ULUManager drops it on logout.
 */
package com.mitetor.Bean;

public class ULUUser {
    private final String uid;
    private final String token;

    public ULUUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
