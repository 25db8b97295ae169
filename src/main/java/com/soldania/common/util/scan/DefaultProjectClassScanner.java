package com.soldania.common.util.scan;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Scans a project folder of compiled classes, or a jar, and loads the classes through a loader
 * over it.
 */
public class DefaultProjectClassScanner extends ProjectClassScanner {

	public DefaultProjectClassScanner(File project, String patterns, ClassLoader parent) throws IOException {
		super(patterns);
		m_project = project;
		if (project.isDirectory()) {
			addScanDirectory(project);
		} else {
			addScanJar(project);
		}
		m_classLoader = new URLClassLoader(new URL[] {project.toURI().toURL()}, parent);
	}
}
