/*
 * Resolves injection values by JMX ObjectName: the name attribute of the member's @Resource
 * annotation is parsed as an ObjectName and looked up among the registered resources.
 */
package com.soldania.common.util.injector;

import java.lang.reflect.Member;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.management.ObjectName;

public class MBeanProvider extends ResourceProvider {
	private Map<ObjectName, Object> _resources = null;

	public MBeanProvider() {
		_resources = new ConcurrentHashMap<ObjectName, Object>(0);
	}

	public void register(ObjectName name, Object resource) {
		_resources.put(name, resource);
	}

	public void unregister(ObjectName name) {
		_resources.remove(name);
	}

	public void dispose() {
		_resources.clear();
	}

	public int size() {
		return _resources.size();
	}

	public Object get(Member member) {
		Resource resourceAnnotation = super.getResource(member);

		String name = resourceAnnotation.name();
		// An empty name, or one that does not parse as an ObjectName, gives null instead of an
		// error.
		if ((name != null) && (!name.equals(""))) {
			try {
				return _resources.get(ObjectName.getInstance(name));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
