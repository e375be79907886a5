/*
 * Looks up resource ids in the host app's package by name and type through
 * Resources.getIdentifier, so layouts, views, drawables, strings and styles can be reached without
 * compile-time R references.
 */
package cc.sylerel.framework.util;

import android.content.Context;

/**
 * Finds resources by name at run time.
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; only
        // getStringFormResouse checks for that here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The text of the string resource of this name, or "" when there is none.
     */
    public static String getStringFormResouse(Context context, String name) {
        int id = getStringId(context, name);
        // Without this check, getString(0) would throw Resources.NotFoundException.
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }
}
