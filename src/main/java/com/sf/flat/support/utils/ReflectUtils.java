package com.sf.flat.support.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    // The value of the field of that name, declared in the object's class or a superclass; null if none.
    public static Object getObjectField(Object obj, String name) {
        // Searches from the object's own class upward, so a subclass field hides a superclass
        // field of the same name; a null obj throws.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // Stops here; superclasses are not tried.
                return null;
            }
        }
        return null;
    }
}
