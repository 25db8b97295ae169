package com.soldania.common.util.scan;

import java.util.List;

/**
 * Supplies a set of classes together with the loader that loaded them.
 */
public interface ClassScanner {
	
	/**
	 * get the class loader used by this scanner
	 * @return the classLoader
	 */
	ClassLoader getClassLoader();

	List<Class> getClasses();
}
