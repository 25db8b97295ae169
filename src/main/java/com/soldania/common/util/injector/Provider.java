/*
 * Looks up the value to inject into a given field or method.
 */
package com.soldania.common.util.injector;

import java.lang.reflect.Member;

public interface Provider {
	public Object get(Member member);
}
