package com.altero.pugpigbolt.util;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;

public class ClassUtils {
    /**
     * Creates packageName.name with the first public constructor that takes the arguments; null
     * when the class is missing, is not a T, or has no such constructor.
     */
    @Nullable
    public static <T> T instanceFromName(String name, String packageName, Class<T> type, Object... args) {
        try {
            Class<?> found = Class.forName(packageName + "." + name);
            if (!type.isAssignableFrom(found)) {
                return null;
            }
            for (Constructor<?> constructor : found.getConstructors()) {
                if (accepts(constructor.getParameterTypes(), args)) {
                    return type.cast(constructor.newInstance(args));
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !parameterTypes[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
