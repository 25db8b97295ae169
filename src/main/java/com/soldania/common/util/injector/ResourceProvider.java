/*
 * Base for providers keyed by the @Resource annotation: getResource returns the annotation on a
 * field or method, and throws IllegalArgumentException when the member cannot carry annotations or
 * has none.
 */
package com.soldania.common.util.injector;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Member;

import javax.annotation.Resource;

public abstract class ResourceProvider implements Provider {
	public Resource getResource(Member member) {
		if (!(member instanceof AnnotatedElement)) {
			throw new IllegalArgumentException("member " + member + " is not AnnotatedElement");
		}

		Resource annotation = ((AnnotatedElement) member).getAnnotation(Resource.class);

		if (annotation == null) {
			throw new IllegalArgumentException("cannot found Resource annotation in " + member);
		}
		return annotation;
	}
}
