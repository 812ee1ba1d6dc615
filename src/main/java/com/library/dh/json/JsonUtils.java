/*
 * Fills an existing object's fields from a JSONObject by reflection, driven by three field
 * annotations. parseJson is the entry point and setValue walks the class chain. For nested objects
 * and list elements it creates instances and calls parseJson again, so nesting recurses to any
 * depth. Errors are printed and swallowed per field, so one bad field leaves the others filled.
 */
package com.library.dh.json;

import com.library.dh.json.annotation.JsonArrayValue;
import com.library.dh.json.annotation.JsonClassValue;
import com.library.dh.json.annotation.JsonPrimitiveValue;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将json转换为相应的实体
 */
public class JsonUtils {

	/**
	 * 拿到注解之后再根据注解决定要拿到那个bean的属性在给它赋值,注解分为三种,JsonPrimitiveValue的意思是jsonvalue的值为java中的原始值(string,number),JsonClassValue为实体的意思,JsonArrayValue为list的意思
	 */
	public static void parseJson(Object o, JSONObject json) {
		if (o != null && json != null) {
			try {
				setValue(o, o.getClass(), json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按照反射的规则得到所有属性包括从父类继承的(private && access level此处考虑到private)
	 */
	private static void setValue(Object o, Class<?> clz, JSONObject json) {
		if (clz != null && json != null) {
			// Recursing before reading the fields means superclass fields are set before the
			// subclass's own; the chain ends when getSuperclass returns null.
			setValue(o, clz.getSuperclass(), json);
			Field[] fs = clz.getDeclaredFields();
			if (fs != null && fs.length != 0) {
				for (Field field : fs) {
					try {
						boolean accessible = field.isAccessible();
						field.setAccessible(true);
						// 获取java基础类型
						JsonPrimitiveValue jsonPrimitiveValue = field.getAnnotation(JsonPrimitiveValue.class);
						// A field with several annotations is handled by the first match:
						// primitive, then class, then array.
						if (jsonPrimitiveValue != null) {
							Class<?> cls = field.getType();
							String key = jsonPrimitiveValue.key();
							if (cls == String.class) {
								// A missing key still overwrites the field with org.json's
								// default, such as an empty string, 0 or false.
								field.set(o, json.optString(key));
							} else if (cls == Integer.class || cls == int.class) {
								field.set(o, json.optInt(key));
							} else if (cls == Float.class || cls == float.class) {
								field.set(o, (float) json.optDouble(key));
							} else if (cls == Long.class || cls == long.class) {
								field.set(o, json.optLong(key));
							} else if (cls == Boolean.class || cls == boolean.class) {
								field.set(o, json.optBoolean(key));
							} else {
								field.set(o, json.opt(key));
							}
						} else {
							// 获取实体类
							JsonClassValue jsonClassValue = field.getAnnotation(JsonClassValue.class);
							if (jsonClassValue != null) {
								JSONObject childJson = json.optJSONObject(jsonClassValue.key());
								// A missing or non-object child leaves the field untouched.
								if (childJson == null)
									continue;
								Class<?> cls = jsonClassValue.paramClz();
								Object child = cls.newInstance();
								parseJson(child, childJson);
								field.set(o, child);
							} else {
								// 获取实体类列表
								JsonArrayValue jsonArrayValue = field.getAnnotation(JsonArrayValue.class);
								if (jsonArrayValue != null) {
									Class<?> cls = field.getType();
									Class<?> paramClz = jsonArrayValue.paramClz();
									if (List.class.isAssignableFrom(cls)) {
										JSONArray jsonArray = json.optJSONArray(jsonArrayValue.key());
										if (jsonArray == null)
											continue;
										// The declared field type itself is instantiated, so it
										// must be a concrete List class with a no-arg constructor,
										// such as ArrayList.
										List list = (List) cls.newInstance();
										boolean primitiveElements = isJavaPrimitive(paramClz);
										int len = jsonArray.length();
										for (int i = 0; i < len; i++) {
											Object element = null;
											// String, Number, Character and Boolean element
											// classes take the raw array values unconverted; other
											// classes get a new instance per element, left empty
											// when that element is not an object.
											if (primitiveElements) {
												element = jsonArray.opt(i);
											} else {
												element = paramClz.newInstance();
												parseJson(element, jsonArray.optJSONObject(i));
											}
											list.add(element);
										}
										field.set(o, list);
									}
								}
							}
						}
						field.setAccessible(accessible);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static boolean isJavaPrimitive(Class<?> cls) {
		return String.class.isAssignableFrom(cls) || Number.class.isAssignableFrom(cls) || Character.class.isAssignableFrom(cls) || Boolean.class.isAssignableFrom(cls);
	}

}
