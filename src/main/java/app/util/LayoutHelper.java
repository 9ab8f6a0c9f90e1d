/*
 * Stateless static helpers. startLabel and formatLabel split the building of a label so a caller
 * can append text between the two calls, and apply stores an id as the view's tag.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers for building row labels and tagging row views.
 */
public class LayoutHelper {
    /**
     * Starts a builder from one or more strings, for example startLabel(label, " - ").
     */
    public static StringBuilder startLabel(String... parts) {
        StringBuilder builder = new StringBuilder();
        // With no arguments the loop does nothing and an empty builder comes back. A null element
        // is appended as the text "null".
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /**
     * Finishes a label started with startLabel by appending the string resource resId.
     */
    public static String formatLabel(Context context, int resId, StringBuilder builder) {
        return builder.append(context.getString(resId)).toString();
    }

    /**
     * Tags the view with id, which click handlers read back as an Integer, and sets its layout
     * params.
     */
    public static void apply(int id, View view, ViewGroup.LayoutParams params) {
        view.setTag(Integer.valueOf(id));
        view.setLayoutParams(params);
    }
}
