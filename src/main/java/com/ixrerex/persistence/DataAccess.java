package com.ixrerex.persistence;

import android.content.Context;

import com.ixrerex.commons.PersistWith;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the models of the running SDK session, one per model class, under the name of its
 * {@link PersistWith} annotation (else the class name). The store is one for the process, so a
 * model written through one context is read through any other.
 */
public final class DataAccess {

    /**
     * Memory only: everything is lost with the process, and the context arguments play no part in
     * storage.
     */
    private static final Map<String, Object> store = new HashMap<>();

    private DataAccess() {
    }

    private static String keyOf(Class<?> modelClass) {
        PersistWith persistWith = modelClass.getAnnotation(PersistWith.class);
        // Classes with the same PersistWith value share one slot; loading one while the other is
        // stored fails in the cast.
        return persistWith != null ? persistWith.value() : modelClass.getName();
    }

    public static synchronized <T> T load(Context context, Class<T> modelClass) {
        // Null when nothing is stored for the class.
        return modelClass.cast(store.get(keyOf(modelClass)));
    }

    public static synchronized <T> void update(Context context, Class<T> modelClass, T model) {
        // Storing null removes the entry.
        if (model == null) {
            store.remove(keyOf(modelClass));
        } else {
            store.put(keyOf(modelClass), model);
        }
    }

    public static synchronized void delete(Context context, Class<?>... modelClasses) {
        for (Class<?> modelClass : modelClasses) {
            store.remove(keyOf(modelClass));
        }
    }

    public static synchronized void clear() {
        store.clear();
    }
}
