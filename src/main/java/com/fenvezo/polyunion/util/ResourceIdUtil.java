package com.fenvezo.polyunion.util;

import android.content.Context;

/**
 * Finds the host app's resources by name, since the SDK ships no R class of its own. A missing
 * resource gives 0.
 */
public class ResourceIdUtil {

    public static int getLayoutResId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getIdResId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStyleResId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String type) {
        // The host's package name is used because the resources are compiled into the host app. A
        // name of another type or a misspelling yields 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
