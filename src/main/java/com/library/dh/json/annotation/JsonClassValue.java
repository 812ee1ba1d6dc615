/*
 * Marks a field set to a new paramClz instance filled recursively from the JSON object under key.
 */
package com.library.dh.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 当json数据为json对象时可使用此注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ java.lang.annotation.ElementType.FIELD })
public @interface JsonClassValue {

	Class<?> paramClz();

	String key();

}
