package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the afinal library's entity helper, which is not available: tells which declared
 * fields of an entity class are never filled from outside data (static, final or transient ones).
 */
public final class ObjectEntity {

    private ObjectEntity() {
    }

    public static List<Field> getIgoreKeyField(Class<?> clazz) {
        List<Field> ignored = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
                    || field.isSynthetic()) {
                ignored.add(field);
            }
        }
        return ignored;
    }
}
