/*
 * Injects values into the @Resource-annotated fields and methods of an object by asking an ordered
 * list of providers about each member. The list starts with a type-keyed provider and an
 * ObjectName-keyed provider, and the injector registers itself under Injector and ResourceInjector
 * so that injected objects can receive it. inject walks the object's class and each superclass,
 * then passes the object to an optional parent injector.
 */
package com.soldania.common.util.injector;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ResourceInjector implements Injector {
	protected Injector _parent = null;
	protected List<Provider> _providers = null;
	protected List<Provider> _providersCache = null;
	protected MBeanProvider _mbeanProvider = null;
	protected JavaClassProvider _javaProvider = null;

	public ResourceInjector() {
		this(null);
	}

	public ResourceInjector(Injector injector) {
		_providers = new ArrayList<Provider>();

		// The built-in providers are added first, so providers added later are asked after them
		// and win any conflict in lookupResource.
		add(_javaProvider = new JavaClassProvider());
		add(_mbeanProvider = new MBeanProvider());

		registerJavaClass(Injector.class, this);
		registerJavaClass(ResourceInjector.class, this);

		_parent = injector;
	}

	public void add(Provider provider) {
		synchronized (_providers) {
			_providers.add(provider);
			_providersCache = null;
		}
	}

	public void remove(Provider provider) {
		synchronized (_providers) {
			_providers.remove(provider);
			_providersCache = null;
		}
	}

	public void dispose() {
		synchronized (_providers) {
			_providers.clear();
			// The snapshot is dropped, not cleared: an inject may still be iterating it.
			_providersCache = null;
		}

		this._javaProvider.dispose();
		this._mbeanProvider.dispose();
	}

	public void registerMBean(String name, Object resource) {
		try {
			registerMBean(ObjectName.getInstance(name), resource);
		} catch (MalformedObjectNameException e) {
			throw new RuntimeException("Invalid ObjectName: " + name + "; " + e);
		}
	}

	public void registerMBean(ObjectName name, Object resource) {
		_mbeanProvider.register(name, resource);
	}

	public void registerJavaClass(Class clz, Object resource) {
		// A null class registers the resource under its runtime class; registerJavaClass(null,
		// "x") registers it under String.
		if (clz == null) {
			_javaProvider.register(resource.getClass(), resource);
		} else {
			_javaProvider.register(clz, resource);
		}
	}

	@Override
	public void inject(Object instance) {
		if (instance == null) {
			return;
		}

		Class clazz = instance.getClass();
		while (clazz != null) {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(Resource.class)) {
					Object resource = lookupResource(field);
					if (resource != null) {
						// Accessibility is forced for the write and restored afterwards; a failing
						// set is ignored, and the loop moves on to the next field.
						boolean accessibility = field.isAccessible();

						field.setAccessible(true);
						try {
							field.set(instance, resource);
						} catch (Throwable t) {

						} finally {
							field.setAccessible(accessibility);
						}
					}
				}
			}

			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				if (method.isAnnotationPresent(Resource.class)) {
					Object resource = lookupResource(method);
					if (resource != null) {
						boolean accessibility = method.isAccessible();

						method.setAccessible(true);
						try {
							// An Object[] from a multi-parameter lookup is spread over the
							// parameters, and anything else is passed as the single argument.
							// Invocation failures are ignored.
							if ((method.getParameterTypes().length > 1) && (resource instanceof Object[])) {
								method.invoke(instance, (Object[]) resource);
							} else {
								method.invoke(instance, new Object[] { resource });
							}

						} catch (Throwable t) {

						} finally {
							method.setAccessible(accessibility);
						}
					}
				}
			}

			// Walking up to Object reaches inherited private members, which getDeclaredFields and
			// getDeclaredMethods on the subclass do not return.
			clazz = clazz.getSuperclass();
		}

		if (_parent != null) {
			_parent.inject(instance);
		}
	}

	private Object lookupResource(Member member) {
		Object retval = null;

		// Every provider is asked, and the last non-null answer wins; a provider that throws is
		// skipped.
		for (Provider provider : getProviders()) {
			try {
				Object resource = provider.get(member);
				if (resource != null) {
					retval = resource;
				}
			} catch (Throwable t) {
			}
		}
		return retval;
	}

	/**
	 * The snapshot stays shared until the next add, remove or dispose replaces it, so callers
	 * iterate it without holding the lock.
	 */
	private List<Provider> getProviders() {
		synchronized (_providers) {
			if (_providersCache == null) {
				_providersCache = new ArrayList<Provider>(_providers);
			}
			return _providersCache;
		}
	}
}
