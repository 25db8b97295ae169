/*
 * Lists the class entries of one jar file when it is constructed. It then lazily builds a
 * URLClassLoader over that jar and loads every listed class through it. The loader and the list of
 * loaded classes are each created once and then reused.
 */
package com.soldania.common.util.scan;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarScanner implements ClassScanner {
	private final File m_jarFile;
	private ClassLoader m_classLoader;
	private final List<JarEntry> m_entries;

	private List<Class> m_classes;
	private ClassLoader _parent = null;

	public JarScanner(File jarFile) throws IOException {
		super();

		m_entries = new ArrayList<JarEntry>();
		m_jarFile = jarFile;

		init();
	}

	public JarScanner(File jarFile, ClassLoader parent) throws IOException {
		this(jarFile);
		// Set after the entries are read; only getClassLoader uses it, and that runs later.
		_parent = parent;
	}

	private void init() throws IOException {

		try (JarFile jar = new JarFile(m_jarFile)) {
			Enumeration<JarEntry> entriesEnum = jar.entries();

			while (entriesEnum.hasMoreElements()) {
				JarEntry entry = entriesEnum.nextElement();

				String name = entry.getName();

				if (name.endsWith(".class")) {
					m_entries.add(entry);
				}
			}
		}
	}

	public ClassLoader getClassLoader() {
		if (m_classLoader == null) {
			URL[] urls = new URL[1];

			try {
				urls[0] = m_jarFile.getAbsoluteFile().toURL();
				if (_parent != null) {
					m_classLoader = new URLClassLoader(urls, _parent);
				} else {
					// Without a parent, the loader delegates to the system class loader.
					m_classLoader = new URLClassLoader(urls);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return m_classLoader;
	}

	public List<Class> getClasses() {
		if (m_classes == null) {
			m_classes = new ArrayList<Class>();

			if (getClassLoader() != null) {
				for (JarEntry entry : m_entries) {
					String fileName = entry.getName();
					String className = fileName.replace('\\', '.');
					className = className.replace('/', '.');
					// An entry path becomes a class name: com/x/Foo.class turns into com.x.Foo
					// once the six characters of .class are dropped.
					className = className.substring(0, className.length() - 6);

					try {
						m_classes.add(getClassLoader().loadClass(className));
					} catch (ClassNotFoundException e) {
						// A single class that fails to load makes the whole call fail.
						throw new RuntimeException(e);
					}
				}
			}
		}

		return m_classes;
	}
}
