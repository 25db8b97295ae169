/*
 * Gathers class names from directories, jar files or single names and filters them through a
 * semicolon-separated pattern list. The patterns are parsed once, in the constructor. Every add
 * path sends its names through addClassName, which applies the filter. getClasses loads the
 * gathered names through the loader in m_classLoader, which this class never sets itself, and
 * builds a fresh list on each call.
 */
package com.soldania.common.util.scan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public abstract class ProjectClassScanner implements ClassScanner {

	protected ErrorHandler m_handler = null;
	protected File m_project;

	protected ClassLoader m_classLoader = null;

	private final List<String> m_entries = new ArrayList<String>();

	private final List<String> _includes = new ArrayList<String>();
	private final List<String> _excludes = new ArrayList<String>();
	private boolean _excludeAll = false;
	private boolean _includeAll = false;

	/**
	 * For example, "com.a;!com.a.test" keeps names starting with com.a except those starting with
	 * com.a.test. A "*" or "!*" stops parsing, so any patterns after it are ignored.
	 */
	ProjectClassScanner(String patterns) {
		super();

		String[] list = patterns == null ? new String[0] : patterns.split(";");
		for (String pattern : list) {

			if (pattern.equals("!*")) {
				_excludeAll = true;
				break;
			} else if (pattern.equals("*")) {
				// Include-all also bypasses every exclude, including excludes parsed before it.
				_includeAll = true;
				break;
			}

			if (pattern.startsWith("!")) {
				_excludes.add(pattern.substring(1));
			} else {
				_includes.add(pattern);
			}

		}

	}

	public ErrorHandler setErrorHandler(ErrorHandler handler) {
		ErrorHandler old = m_handler;
		m_handler = handler;
		return old;
	}

	public synchronized List<Class> getClasses() {
		List<Class> classes = new ArrayList<Class>(m_entries.size());

		if (getClassLoader() == null) {
			return classes;
		}

		for (String className : m_entries) {
			// Failures at either step are swallowed, so a class that cannot load is simply left
			// out.
			try {

				if (className == null) {
					continue;
				}

				// Only classes not visible to this scanner's own loader are collected
				try {
					getClass().getClassLoader().loadClass(className);
				} catch (Throwable t) {
					classes.add(getClassLoader().loadClass(className));
				}
			} catch (Throwable t) {
			}
		}

		return classes;
	}

	public ClassLoader getClassLoader() {
		return m_classLoader;
	}

	protected void addScanClassName(String className) {
		// Exclude-all turns every add method into a no-op, so m_entries stays empty.
		if (_excludeAll) {
			return;
		}
		if (className != null && className.length() != 0) {
			addClassName(className);
		}
	}

	protected void addScanDirectory(File directory) throws IOException {
		if (_excludeAll) {
			return;
		}
		initScanDirectory(directory, directory);
	}

	protected void addScanJar(File jarFile) throws IOException {
		if (_excludeAll) {
			return;
		}

		try (JarFile jf = new JarFile(jarFile)) {
			Enumeration<JarEntry> entriesEnum = jf.entries();

			while (entriesEnum.hasMoreElements()) {
				JarEntry je = entriesEnum.nextElement();

				if (je.getName().endsWith(".class")) {
					addEntry(je);
				}
			}
		}
	}

	private void addEntry(File top, File f) {
		String fileName = f.getPath();
		// For example, top /p/classes and file /p/classes/com/a/B.class give com/a/B.class and
		// then com.a.B; the +1 drops the separator.
		fileName = fileName.substring(top.getPath().length() + 1);
		String className = fileName.replace('\\', '.');
		className = className.replace('/', '.');
		className = className.substring(0, className.length() - 6);
		addClassName(className);
	}

	private void addEntry(JarEntry je) {
		// Jar entry names always use '/', so only that separator is replaced.
		String className = je.getName().replace('/', '.');
		className = className.substring(0, className.length() - 6);
		addClassName(className);
	}

	private void initScanDirectory(File top, File directory) throws IOException {
		try {
			File[] files = directory.listFiles();

			for (File file : files) {

				// Anything that is not a regular file, such as a subdirectory, is descended into.
				if (file == null || !file.isFile()) {
					initScanDirectory(top, file);
				} else {
					String fileName = file.getPath();
					if (fileName.endsWith(".class")) {
						addEntry(top, file);
					}
				}
			}
		} catch (Throwable t) {
			// Wrapped with the directory path so the failing location appears in the message;
			// nested failures are wrapped once per level.
			throw new RuntimeException(directory.toString(), t);
		}
	}

	private synchronized void addClassName(String className) {
		if (_includeAll) {
			m_entries.add(className);
			return;
		}

		for (String exclude : _excludes) {
			if (className.startsWith(exclude)) {
				return;
			}
		}

		// With no include patterns, every name that is not excluded is kept.
		if (_includes.size() == 0) {
			m_entries.add(className);
			return;
		}

		// A name matching several include prefixes is added once.
		for (String include : _includes) {
			if (className.startsWith(include)) {
				m_entries.add(className);
				return;
			}
		}

	}
}
