/*
 * Resolves injection values by exact declared type: a field gets the resource registered under its
 * type, and a method gets one resource per parameter type. Registrations and lookups go through a
 * concurrent map, so they may run on different threads, and a resource registered under a subclass
 * does not match a field declared as its supertype.
 */
package com.soldania.common.util.injector;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaClassProvider implements Provider {
	private Map<Class, Object> _resources = null;

	public JavaClassProvider() {
		_resources = new ConcurrentHashMap<Class, Object>(0);
	}

	public void register(Class clazz, Object resource) {
		_resources.put(clazz, resource);
	}

	public void unregister(Class clazz) {
		_resources.remove(clazz);
	}

	public void dispose() {
		_resources.clear();
	}

	public int size() {
		return _resources.size();
	}

	public Object get(final Member member) {
		Class[] types = null;
		if (member instanceof Field) {
			types = new Class[] { ((Field) member).getType() };
		} else if (member instanceof Method) {
			Method method = (Method) member;
			types = method.getParameterTypes();

			// static method cannot inject resource
			if (Modifier.isStatic(method.getModifiers())) {
				throw new IllegalArgumentException("Cannot inject resource to static method");
			}
		}

		Object retval = null;
		// A field or a one-parameter method yields the bare resource. Several parameters yield an
		// array in parameter order, with null for each unregistered type: for (String, Integer)
		// with only String registered, the result is [s, null]. A method with no parameters yields
		// null.
		if (types.length == 1) {
			retval = _resources.get(types[0]);
		} else if (types.length > 1) {
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = _resources.get(types[i]);
			}
			retval = values;
		}
		return retval;
	}
}
