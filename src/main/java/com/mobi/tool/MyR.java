/*
 * Resolves resource ids at run time from a type and a name, through Resources.getIdentifier in the
 * context's own package, so callers need no compiled R reference. Each public method fixes one
 * resource type string and delegates to get. Callers must check for the 0 result before using the
 * id.
 */
package com.mobi.tool;

import android.content.Context;

/**
 * Looks a resource id up by its type and name in the package of the given context. An unknown
 * name gives 0.
 */
public class MyR {

    /**
     * Looks only in context.getPackageName(), so a resource with the same name in another package
     * is not found here.
     */
    private static int get(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * For example, id(context, "title") asks for type "id" and name "title" and returns that id,
     * or 0.
     */
    public static int id(Context context, String name) {
        return get(context, "id", name);
    }

    public static int layout(Context context, String name) {
        return get(context, "layout", name);
    }

    public static int string(Context context, String name) {
        return get(context, "string", name);
    }

    public static int color(Context context, String name) {
        return get(context, "color", name);
    }

    public static int style(Context context, String name) {
        return get(context, "style", name);
    }

    public static int drawable(Context context, String name) {
        return get(context, "drawable", name);
    }

    public static int bool(Context context, String name) {
        return get(context, "bool", name);
    }

    public static int integer(Context context, String name) {
        return get(context, "integer", name);
    }

    public static int dimen(Context context, String name) {
        return get(context, "dimen", name);
    }

    public static int anim(Context context, String name) {
        return get(context, "anim", name);
    }

    public static int array(Context context, String name) {
        return get(context, "array", name);
    }

    public static int raw(Context context, String name) {
        return get(context, "raw", name);
    }

    public static int xml(Context context, String name) {
        return get(context, "xml", name);
    }

    public static int menu(Context context, String name) {
        return get(context, "menu", name);
    }
}
