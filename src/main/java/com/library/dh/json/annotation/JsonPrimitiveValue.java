/*
 * Marks a field set from the plain JSON value under key, converted by the field's declared type.
 */
package com.library.dh.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果json数据为基础数据类型如String或Int时可使用此注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ java.lang.annotation.ElementType.FIELD })
public @interface JsonPrimitiveValue {

	String key();

}
