/*
 * Looks up a drawable resource id by name in the given context's own package, giving 0 when no
 * such drawable exists.
 */
package com.velvato.game;

import android.content.Context;

public class ResUtils {

    public static int getDrawableResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
