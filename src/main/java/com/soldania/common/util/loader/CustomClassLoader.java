/*
 * Defines integer loader levels from -1 (unknown) up to 6 and a null unknown id. Loaders implement
 * the two accessors to report their level and id.
 */
package com.soldania.common.util.loader;

public interface CustomClassLoader
{
	public final static int LEVEL_UNKNOW = -1;
	
	public final static int LEVEL_SYSTEM = 0;
	
	public final static int LEVEL_LANUNCHER = 1;
	
	public final static int LEVEL_COMMON = 2;
	
	public final static int LEVEL_SERVER = 3;
	
	public final static int LEVEL_SHARED = 4;
	
	public final static int LEVEL_APPLICATION = 5;
	
	public final static int LEVEL_OSGI = 6;
	
	public final static String ID_UNKNOW = null;
	
	public int getLoaderLevel();
	
	public String getLoaderId();
}
