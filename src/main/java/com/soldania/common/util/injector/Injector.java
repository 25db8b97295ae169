package com.soldania.common.util.injector;

/**
 * Populates an object's dependencies from the providers added to it; dispose removes every
 * provider.
 */
public interface Injector {
	/**
	 * Add a dependency provider to injector.
	 * 
	 * @param provider the resource provider
	 */
	public void add(Provider provider);

	/**
	 * Remove a dependency provider from injector.
	 * 
	 * @param provider the resource provider
	 */
	public void remove(Provider provider);

	/**
	 * Clear all existing providers from injector.
	 */
	public void dispose();

	/**
	 * Inject an object with resources.
	 * 
	 * @param instance the java class instance
	 */
	public void inject(Object instance);
}
