/*
 * Lazily created single instance that forwards debug, info and error messages to android.util.Log
 * with the caller's tag.
 */
package com.mitetor.utils;

import android.util.Log;

public class Logger {
    private static Logger instance;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
