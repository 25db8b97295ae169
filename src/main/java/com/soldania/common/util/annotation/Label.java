/*
 * Runtime-visible annotation for fields and methods holding a type and a text, both empty by
 * default. SUMMARYPART is a ready-made type value.
 */
package com.soldania.common.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface Label {

	public final static String SUMMARYPART = "SUMMARYPART";

	String type() default "";

	String text() default "";

}
