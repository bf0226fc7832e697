package com.onestore.iap.api;

/**
 * Stand-in for the ONE store IAP SDK: product types.
 */
public class c {
    public enum a {
        IN_APP("inapp");

        private final String type;

        a(String type) {
            this.type = type;
        }

        public String a() {
            return type;
        }
    }
}
