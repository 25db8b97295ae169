/*
 * Runtime-visible field marker with an optional name. CombiningKey marks both its keys with it and
 * builds toString through CodeUtils.toStringByAnnotation.
 */
package com.soldania.common.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface StringPart {
	String name() default "";
}
