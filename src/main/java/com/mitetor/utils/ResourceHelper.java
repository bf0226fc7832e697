/*
 * init stores the context that every lookup uses, so it must run before either getter.
 */
package com.mitetor.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, since the SDK has no R class of its own.
 */
public class ResourceHelper {
    private static Context context;

    public static void init(Context context) {
        ResourceHelper.context = context;
    }

    public static int getStringId(String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(String name) {
        return context.getString(getStringId(name));
    }
}
