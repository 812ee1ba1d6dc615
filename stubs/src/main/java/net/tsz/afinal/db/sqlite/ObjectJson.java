package net.tsz.afinal.db.sqlite;

import net.tsz.afinal.ObjectEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for the afinal library's JSON entity base, which is not available: fills an entity's
 * declared fields (those of its own class) from the JSON object keys of the same name, converting
 * to the field's type; keys that are absent leave the field as it is.
 */
public class ObjectJson {

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        JSONObject object = new JSONObject(json);
        T entity;
        try {
            entity = clazz.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + clazz.getName() + ": " + e);
        }
        List<Field> ignored = ObjectEntity.getIgoreKeyField(clazz);
        for (Field field : clazz.getDeclaredFields()) {
            String name = field.getName();
            if (ignored.contains(field) || !object.has(name) || object.isNull(name)) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = object.getString(name);
            } else if (type == int.class || type == Integer.class) {
                value = object.getInt(name);
            } else if (type == long.class || type == Long.class) {
                value = object.getLong(name);
            } else if (type == boolean.class || type == Boolean.class) {
                value = object.getBoolean(name);
            } else if (type == double.class || type == Double.class) {
                value = object.getDouble(name);
            } else {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new JSONException("cannot set " + name + ": " + e);
            }
        }
        return entity;
    }
}
