package renverex.util;

import java.lang.reflect.Method;

/**
 * Runs a check that the platform offers as a static method, found by reflection.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /**
     * Calls the static no-argument method of that name on the class and returns its answer. An
     * answer of true is also kept in the results under the method's name.
     */
    public static Object scan(String methodName, Class<?> owner, ScanResults results) throws ReflectiveOperationException {
        // getMethod finds public methods only, inherited ones too; a missing one throws
        // NoSuchMethodException.
        Method method = owner.getMethod(methodName);
        // A null receiver works only for static methods; an instance method throws
        // NullPointerException here.
        Object answer = method.invoke(null);
        // A null or non-Boolean answer is returned but not recorded.
        if (Boolean.TRUE.equals(answer)) {
            results.findings.add(owner.getName() + "." + methodName);
        }
        return answer;
    }
}
