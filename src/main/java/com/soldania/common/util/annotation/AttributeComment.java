/*
 * Runtime-visible method annotation holding a description, a pattern and an Effect. The Effect
 * defaults to RUNTIME and both strings default to empty.
 */
package com.soldania.common.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttributeComment {

	public String description() default "";

	public String pattern() default "";

	public Effect effect() default Effect.RUNTIME;

	public static enum Effect {
		RUNTIME, NEED_RESTART, DELAY
	};

}
