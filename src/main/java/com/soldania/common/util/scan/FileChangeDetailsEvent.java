/*
 * Extends a single-file change event with lists of changed files grouped by change type, filled
 * through addChangedFile and read back one type at a time.
 */
package com.soldania.common.util.scan;

import com.soldania.common.util.CodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileChangeDetailsEvent extends FileChangeEvent {

	private static final long serialVersionUID = -1936479240856441222L;
	/**
	 * Keyed by change type; each list holds a given file at most once.
	 */
	private final Map<Type, List<File>> m_changes;

	public FileChangeDetailsEvent(File source, Type type) {
		super(source, type);

		m_changes = new ConcurrentHashMap<Type, List<File>>();
	}

	public Type[] getTypes() {
		return m_changes.keySet().toArray(new Type[m_changes.size()]);
	}

	public void addChangedFile(Type type, File file) {
		List<File> files = m_changes.get(type);

		if (files == null) {
			files = new ArrayList<File>();
			m_changes.put(type, files);
		}

		// A file equal to one already listed for this type is ignored.
		if (!files.contains(file)) {
			files.add(file);
		}
	}

	/**
	 * Returns a read-only view; a type with no entries yields a fresh empty list.
	 */
	public List<File> getChangedFiles(Type type) {
		List<File> files = m_changes.get(type);

		if (files == null) {
			files = new ArrayList<File>(0);
		}

		return Collections.unmodifiableList(files);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return CodeUtils.toStringByAnnotation(this);
	}
}
