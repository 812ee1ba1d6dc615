/*
 * Marks a List field filled from the JSON array under key, each element read as a paramClz value
 * or instance.
 */
package com.library.dh.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 当json数据为json数组时可使用此注解.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ java.lang.annotation.ElementType.FIELD })
public @interface JsonArrayValue {

	Class<?> paramClz();

	String key();

}
