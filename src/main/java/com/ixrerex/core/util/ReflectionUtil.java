package com.ixrerex.core.util;

public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static boolean hasClass(String className) {
        try {
            // A class that is found is also initialized. Only a missing class gives false; other
            // errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
