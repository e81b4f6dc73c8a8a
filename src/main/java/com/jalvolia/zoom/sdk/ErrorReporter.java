/*
 * Passes a throwable to a static one-argument reporter method found by reflection, but only when
 * SessionClient.packageName starts with a decoded prefix. reportThrowable decides whether the name
 * matches, and findReporterMethod resolves the class and method names through decryptString. The
 * shared counters flowState and flowSeed are rewritten by every method as it runs. A failed lookup
 * returns null, so the reflective call is skipped instead of raising.
 */
package com.jalvolia.zoom.sdk;

import android.util.Log;

import java.lang.reflect.Method;

final class ErrorReporter implements ZoomEncryptStrings {
    /**
     * Key mixed into every output char by decryptString.
     */
    private static long xor = -6817325450660442849L;
    private static int flowState;
    private static int flowSeed = 1;

    // Hands the throwable to a reporter method found by reflection when the package name matches.
    static void reportThrowable(Throwable th) {
        flowSeed = (flowState + 35) % 128;
        boolean matchesPackage;
        check: {
            if (flowSeed % 2 == 0) {
                String packageName = SessionClient.packageName;
                // Opaque branch: always throws.
                int trap = 99 / 0;
                if (packageName == null) {
                    matchesPackage = false;
                    break check;
                }
            } else if (SessionClient.packageName == null) {
                matchesPackage = false;
                break check;
            }
            if (SessionClient.packageName.startsWith(decryptString("").intern())) {
                flowState = (flowSeed + 115) % 128;
                matchesPackage = true;
            } else {
                matchesPackage = false;
            }
        }
        if (matchesPackage) {
            Method method = findReporterMethod();
            if (method != null) {
                // The call uses a null receiver, so the target must be static; if the call throws,
                // the exception is caught and the method returns after the same stack-trace step
                // as the normal path.
                try {
                    method.invoke(null, th);
                } catch (Exception e) {
                    decryptString("").intern();
                    Log.getStackTraceString(th);
                    return;
                }
                flowState = (flowSeed + 89) % 128;
            }
        }
        decryptString("").intern();
        Log.getStackTraceString(th);
    }

    private static Method findReporterMethod() {
        flowState = (flowSeed + 45) % 128;
        Method method;
        try {
            Class<?> reporterClass = Class.forName(decryptString("").intern());
            String methodName = decryptString("").intern();
            // getMethod only finds a public method taking exactly one Throwable parameter; any
            // other signature leads to the null return.
            method = reporterClass.getMethod(methodName, Throwable.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
        flowSeed = (flowState + 3) % 128;
        if (flowSeed % 2 != 0) {
            return method;
        }
        ((Object) null).hashCode();
        return method;
    }

    // The first char is the seed; each following char is XOR-masked with its index times the seed and the key.
    private static String decryptString(String str) {
        Object source = str;
        int i = 1;
        if (str != null) {
            flowState = (flowSeed + 87) % 128;
            source = str.toCharArray();
            flowSeed = (flowState + 1) % 128;
        }
        char[] chars = (char[]) source;
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (; i < chars.length; i++) {
            flowState = (flowSeed + 105) % 128;
            // For example, with seed 3 the char at index 2 is XORed with 6 and then with the key,
            // and the cast keeps the low 16 bits of the result.
            result[i - 1] = (char) (int) (chars[i] ^ i * seed ^ xor);
        }
        return new String(result);
    }
}
