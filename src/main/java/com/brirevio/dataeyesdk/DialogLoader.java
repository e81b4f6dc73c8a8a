package com.brirevio.dataeyesdk;

import android.content.Context;

/**
 * Loads a dialog class by name with the app's class loader; null if there is none.
 */
class DialogLoader {

    static Class<?> getClass(Context context, String className) {
        try {
            // Runs the class's static initialisers; a missing class gives null instead of an
            // exception.
            return Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
