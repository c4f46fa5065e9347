/*
 * Stand-in for Icepick (frankiesardo:icepick, which no registry serves): saves the @State fields
 * of an object (and of its superclasses) into a Bundle and restores them from it. The fields hold
 * Serializable or Parcelable values.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            // This stub reads and writes private fields through setAccessible; real Icepick fills
            // @State fields from generated code and rejects private ones at compile time.
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(State.class)) {
                    Object value = get(field, target);
                    String key = key(type, field);
                    if (value instanceof Parcelable) {
                        state.putParcelable(key, (Parcelable) value);
                    } else if (value == null || value instanceof Serializable) {
                        state.putSerializable(key, (Serializable) value);
                    } else {
                        throw new IllegalArgumentException(key + " can't be saved: " + value.getClass());
                    }
                }
            }
        }
    }

    /** A null state (a fresh start) leaves the fields as they are. */
    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String key = key(type, field);
                if (field.isAnnotationPresent(State.class) && state.containsKey(key)) {
                    field.setAccessible(true);
                    try {
                        field.set(target, state.get(key));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static String key(Class<?> type, Field field) {
        return "icepick:" + type.getName() + "." + field.getName();
    }

    private static Object get(Field field, Object target) {
        field.setAccessible(true);
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
