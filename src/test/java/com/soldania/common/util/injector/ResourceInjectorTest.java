/*
 * Sets up a parent and a child ResourceInjector, registers values by type and an MBean by JMX
 * name, then injects a Target whose own fields, inherited field and setters carry @Resource. The
 * assertions fix which injector's value each member ends up with when both run, and show that
 * after dispose the child's values stop arriving while the parent's still do.
 */
package com.soldania.common.util.injector;

import static org.junit.jupiter.api.Assertions.*;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class ResourceInjectorTest {

	static class Base {
		@Resource
		private Injector injector;
	}

	static class Target extends Base {
		@Resource
		private String text;
		@Resource(name = "test:type=counter")
		private Object mbean;
		@Resource(name = "not a name")
		private Object broken;
		private Integer number;
		private Long fromParent;
		String pair;

		@Resource
		void setNumber(Integer number) {
			this.number = number;
		}

		@Resource
		void setPair(String s, Integer i) {
			pair = s + i;
		}

		@Resource
		void setFromParent(Long value) {
			fromParent = value;
		}
	}

	@Test
	void injectsFieldsMethodsMBeansAndParentResources() {
		ResourceInjector parent = new ResourceInjector();
		parent.registerJavaClass(Long.class, 9L);
		ResourceInjector injector = new ResourceInjector(parent);
		injector.registerJavaClass(String.class, "hello");
		// Registered with a null type, yet setNumber(Integer) still receives 42, as the number
		// assertion shows.
		injector.registerJavaClass(null, 42);
		Object bean = new Object();
		injector.registerMBean("test:type=counter", bean);
		// The name "bad" is refused, so only the counter name is bound, and the field asking for
		// "not a name" stays null.
		assertThrows(RuntimeException.class, () -> injector.registerMBean("bad", bean));

		Target t = new Target();
		injector.inject(t);
		assertEquals("hello", t.text);
		assertEquals(42, t.number);
		assertEquals("nullnull", t.pair, "the parent answers a two-type method too, with its own nulls");
		assertSame(bean, t.mbean);
		assertNull(t.broken);
		assertSame(parent, ((Base)t).injector, "the parent injects last");
		assertEquals(9L, t.fromParent);

		Target alone = new Target();
		// With no parent, nothing runs after this injector to overwrite setPair, so it keeps
		// "hello" + 42 = "hello42".
		new ResourceInjector() {{ registerJavaClass(String.class, "hello"); registerJavaClass(Integer.class, 42); }}.inject(alone);
		assertEquals("hello42", alone.pair);

		injector.dispose();
		Target empty = new Target();
		injector.inject(empty);
		assertNull(empty.text);
		assertEquals(9L, empty.fromParent);
	}
}
